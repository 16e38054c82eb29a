package com.zaldetra.arsys.api;

/**
 * Workflow that runs on the server when an operation on one of its forms occurs. Its actions are
 * {@link FilterAction}s. The variant has {@link WorkflowObject}'s slots.
 */
public class Filter extends WorkflowObject<FilterAction> {
    private static final long serialVersionUID = -5101860713906548064L;

    static final int PROPERTY_COUNT = WORKFLOW_PROPERTY_COUNT;

    public Filter() {
        super(PROPERTY_COUNT);
    }

    public Filter(String name) {
        this();
        setName(name);
    }

    int variantLength() {
        return PROPERTY_COUNT + 1;
    }

    static Filter createInstance(Object[] v, ARServerUser context) {
        if (v == null) {
            return null;
        }
        Filter filter = ARTypeMgr.getInstance().NewObject(Filter.class, context);
        filter.fromVariant(v, context);
        return filter;
    }
}
