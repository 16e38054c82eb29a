package com.zaldetra.arsys.api;

import java.util.TreeMap;

/** The object properties of a server object: property tag to value; variant as DisplayPropertyMap. */
public class ObjectPropertyMap extends TreeMap<Integer, Value> {
    private static final long serialVersionUID = -3964633785934452706L;

    Object toVariant(ARServerUser context) {
        return DisplayPropertyMap.toVariant(this, context);
    }

    void fromVariant(Object[] v, ARServerUser context) {
        DisplayPropertyMap.fromVariant(this, v, context);
    }
}
