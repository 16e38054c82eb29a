package com.zaldetra.arsys.api;

/**
 * Receives the server log text (status 8914) that calls return.
 */
public interface IARServerLogInterface {
    void log(String text);
}
