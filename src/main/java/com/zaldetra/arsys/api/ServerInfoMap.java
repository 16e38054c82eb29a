/*
 * Maps server information ids to values in ascending id order, and converts the map to and from an
 * array of {id, value} pairs.
 */
package com.zaldetra.arsys.api;

import com.zaldetra.arsys.api.internal.ConversionUtil;

import java.util.TreeMap;

/**
 * Server information or statistics: values by their id, sorted by id.
 */
public class ServerInfoMap extends TreeMap<Integer, Value> {
    private static final long serialVersionUID = 4633027290271455128L;

    public ServerInfoMap() {
    }

    /** Pairs of id and value, in id order. */
    Object toVariant(ARServerUser ctx) {
        Object[] v = new Object[size()];
        int i = 0;
        for (java.util.Map.Entry<Integer, Value> e : entrySet()) {
            v[i++] = new Object[] {e.getKey(), ARTypeMgr.getInstance().ObjectToVariant(e.getValue(), ctx)};
        }
        return v;
    }

    void fromVariant(Object[] v, ARServerUser ctx) {
        // Cleared first, so that the map holds only the pairs in v. If an id appears twice, the
        // later pair wins.
        clear();
        for (int i = 0; i < v.length; i++) {
            put(Integer.valueOf(ConversionUtil.getIntValue(ARTypeMgr.GetAt(v, new int[] {i, 0}))),
                ARTypeMgr.getInstance().ObjectFromVariant(Value.class,
                    ARTypeMgr.GetAt(v, new int[] {i, 1}), ctx));
        }
    }

    /**
     * Returns null for a null variant; otherwise returns a map built through the type manager and
     * filled from v.
     */
    static ServerInfoMap createInstance(Object[] v, ARServerUser ctx) {
        if (v == null) {
            return null;
        }
        ServerInfoMap map = ARTypeMgr.getInstance().NewObject(ServerInfoMap.class, ctx);
        map.fromVariant(v, ctx);
        return map;
    }
}
