package com.zaldetra.arsys.api;

/**
 * Which properties a get returns: one flag per property of the object, in the object's property
 * order. Variant: the flags as a Long bit mask.
 */
public abstract class ObjectBaseCriteria extends CriteriaFlags {
    private static final long serialVersionUID = 8416318950860390335L;

    protected ObjectBaseCriteria(int propertyCount) {
        super(propertyCount);
    }

    /** Asks for every property (or for none). */
    public void setRetrieveAll(boolean retrieveAll) {
        setAll(retrieveAll);
    }

    Object toVariant(ARServerUser context) {
        return Long.valueOf(toMask());
    }
}
