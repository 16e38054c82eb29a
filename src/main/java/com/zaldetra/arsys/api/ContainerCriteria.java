package com.zaldetra.arsys.api;

/**
 * Which properties of a {@link Container} a get retrieves; index i is the Container's property i.
 */
public class ContainerCriteria extends ObjectBaseCriteria {
    private static final long serialVersionUID = 5106612385411L;

    public ContainerCriteria() {
        super(Container.PROPERTY_COUNT);
    }
}
