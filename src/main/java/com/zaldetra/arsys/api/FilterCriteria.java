package com.zaldetra.arsys.api;

/**
 * Which properties of a {@link Filter} a get retrieves; index i is the Filter's property i.
 */
public class FilterCriteria extends ObjectBaseCriteria {
    private static final long serialVersionUID = 11153636231686L;

    public FilterCriteria() {
        super(Filter.PROPERTY_COUNT);
    }
}
