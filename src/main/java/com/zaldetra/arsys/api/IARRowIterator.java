package com.zaldetra.arsys.api;

/**
 * Receives the entries of a block-wise entry list one at a time.
 */
public interface IARRowIterator {
    void iteratorCallback(Entry row);
}
