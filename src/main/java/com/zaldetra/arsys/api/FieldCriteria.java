package com.zaldetra.arsys.api;

/** Which properties of a {@link Field} a get retrieves; index i is the Field's property i. */
public class FieldCriteria extends ObjectBaseCriteria {
    private static final long serialVersionUID = -4718305271606338436L;

    public FieldCriteria() {
        super(Field.PROPERTY_COUNT);
    }
}
