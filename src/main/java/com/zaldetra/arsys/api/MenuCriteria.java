package com.zaldetra.arsys.api;

/**
 * Which properties of a {@link Menu} a get retrieves; index i is the Menu's property i.
 */
public class MenuCriteria extends ObjectBaseCriteria {
    private static final long serialVersionUID = 12937908763579L;

    public MenuCriteria() {
        super(Menu.PROPERTY_COUNT);
    }
}
