package com.zaldetra.arsys.api;

/**
 * When an {@link Escalation} runs; {@link EscalationTime} is the kind kept here.
 */
public interface EscalationTimeCriteria {
}
