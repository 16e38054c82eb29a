package com.zaldetra.arsys.api;

/** Which properties of a {@link View} a get retrieves; index i is the View's property i. */
public class ViewCriteria extends ObjectBaseCriteria {
    private static final long serialVersionUID = -1813702573622226208L;

    public ViewCriteria() {
        super(View.PROPERTY_COUNT);
    }
}
