package com.zaldetra.arsys.api;

/**
 * Marks an {@link Action} that an active link can run.
 */
public interface ActiveLinkAction {
}
