package com.zaldetra.arsys.api;

/**
 * Which properties of a {@link Escalation} a get retrieves; index i is the Escalation's property i.
 */
public class EscalationCriteria extends ObjectBaseCriteria {
    private static final long serialVersionUID = 804923420014L;

    public EscalationCriteria() {
        super(Escalation.PROPERTY_COUNT);
    }
}
