package com.zaldetra.arsys.api;

/**
 * Which properties of a {@link ActiveLink} a get retrieves; index i is the ActiveLink's property i.
 */
public class ActiveLinkCriteria extends ObjectBaseCriteria {
    private static final long serialVersionUID = 6243204586037L;

    public ActiveLinkCriteria() {
        super(ActiveLink.PROPERTY_COUNT);
    }
}
