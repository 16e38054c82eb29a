package com.zaldetra.arsys.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The display properties of a field in each view: view (VUI) id to its properties. Variant:
 * {vui ids (Integer[]), DisplayPropertyMap variants}.
 * <p>
 * The server keeps no empty display property: {@link #fixDisplayPropsForAR} drops the properties
 * whose value is NULL from a variant about to be sent, {@link #fixARDisplayProps} drops them from a
 * map received.
 */
public class DisplayInstanceMap extends TreeMap<Integer, DisplayPropertyMap> {
    private static final long serialVersionUID = -6813337244590575015L;

    /** Value of property tag in view vuiId, or null. */
    public Value getProperty(int vuiId, Integer tag) {
        DisplayPropertyMap props = get(vuiId);
        return props == null ? null : props.get(tag);
    }

    Object toVariant(ARServerUser context) {
        Object[] ids = new Object[size()];
        Object[] props = new Object[size()];
        int i = 0;
        for (Map.Entry<Integer, DisplayPropertyMap> e : entrySet()) {
            ids[i] = e.getKey();
            props[i++] = e.getValue() == null ? null : e.getValue().toVariant(context);
        }
        return new Object[] { ids, props };
    }

    void fromVariant(Object[] v, ARServerUser context) {
        Object[] ids = (Object[]) v[0];
        Object[] props = (Object[]) v[1];
        for (int i = 0; i < ids.length; i++) {
            DisplayPropertyMap map = null;
            if (props[i] != null) {
                map = new DisplayPropertyMap();
                map.fromVariant((Object[]) props[i], context);
            }
            put(((Number) ids[i]).intValue(), map);
        }
    }

    /** See {@link #fixDisplayPropsForAR(String, Object[])}; a variant that is no array is left alone. */
    public static int fixDisplayPropsForAR(String typeName, Object variant) {
        return variant instanceof Object[] ? fixDisplayPropsForAR(typeName, (Object[]) variant) : 0;
    }

    /**
     * Drops, in place, the NULL-valued properties from a "DisplayInstanceMap" variant or from slot 1
     * of a "DisplayPropertyMap" wrapper; returns how many were dropped.
     */
    public static int fixDisplayPropsForAR(String typeName, Object[] variant) {
        if (variant == null) {
            return 0;
        }
        if ("DisplayPropertyMap".equals(typeName)) {
            return variant.length > 1 && variant[1] instanceof Object[] ? dropNullProps((Object[]) variant[1]) : 0;
        }
        int dropped = 0;
        if ("DisplayInstanceMap".equals(typeName) && variant.length > 1 && variant[1] instanceof Object[]) {
            for (Object props : (Object[]) variant[1]) {
                if (props instanceof Object[]) {
                    dropped += dropNullProps((Object[]) props);
                }
            }
        }
        return dropped;
    }

    /** Drops the NULL-valued properties of every view of map; null is ignored. */
    public static void fixARDisplayProps(DisplayInstanceMap map) {
        if (map == null) {
            return;
        }
        for (DisplayPropertyMap props : map.values()) {
            if (props == null) {
                continue;
            }
            for (Iterator<Value> it = props.values().iterator(); it.hasNext();) {
                Value value = it.next();
                if (value == null || value.getDataType() == DataType.NULL) {
                    it.remove();
                }
            }
        }
    }

    private static int dropNullProps(Object[] props) {
        Object[] tags = (Object[]) props[0];
        Object[] values = (Object[]) props[1];
        List<Object> keptTags = new ArrayList<Object>();
        List<Object> keptValues = new ArrayList<Object>();
        for (int i = 0; i < tags.length; i++) {
            Object[] value = (Object[]) values[i];
            if (value != null && ((Number) value[0]).intValue() != DataType.NULL.toInt()) {
                keptTags.add(tags[i]);
                keptValues.add(value);
            }
        }
        props[0] = keptTags.toArray();
        props[1] = keptValues.toArray();
        return tags.length - keptTags.size();
    }
}
