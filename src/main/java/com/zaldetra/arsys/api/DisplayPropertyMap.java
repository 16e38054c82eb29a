package com.zaldetra.arsys.api;

import java.util.Map;
import java.util.TreeMap;

/** Display properties: property tag to value. Variant: {tags (Integer[]), value variants}. */
public class DisplayPropertyMap extends TreeMap<Integer, Value> {
    private static final long serialVersionUID = -1228409012412633593L;

    Object toVariant(ARServerUser context) {
        return toVariant(this, context);
    }

    void fromVariant(Object[] v, ARServerUser context) {
        fromVariant(this, v, context);
    }

    /** The variant of any tag-to-value map. */
    static Object[] toVariant(Map<Integer, Value> map, ARServerUser context) {
        Object[] tags = new Object[map.size()];
        Object[] values = new Object[map.size()];
        int i = 0;
        for (Map.Entry<Integer, Value> e : map.entrySet()) {
            tags[i] = e.getKey();
            values[i++] = e.getValue() == null ? null : e.getValue().toVariant(context);
        }
        return new Object[] { tags, values };
    }

    /** Puts the pairs of a tag-to-value variant into map. */
    static void fromVariant(Map<Integer, Value> map, Object[] v, ARServerUser context) {
        Object[] tags = (Object[]) v[0];
        Object[] values = (Object[]) v[1];
        for (int i = 0; i < tags.length; i++) {
            map.put(((Number) tags[i]).intValue(), Value.createInstance((Object[]) values[i], context));
        }
    }
}
