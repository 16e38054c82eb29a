package com.zaldetra.arsys.api;

/**
 * Marks an {@link Action} that a filter or an escalation can run.
 */
public interface FilterAction {
}
