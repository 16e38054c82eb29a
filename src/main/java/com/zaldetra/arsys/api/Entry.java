/*
 * Maps field ids to values for one entry and carries the entry id alongside. It converts to and
 * from a three-slot variant whose id and value arrays run in parallel in ascending field-id order,
 * since the TreeMap iterates sorted.
 */
package com.zaldetra.arsys.api;

import java.util.Map;
import java.util.TreeMap;

/**
 * The field values of one entry, by field id, with the entry's id. Variant: {entry id,
 * field ids (Integer[]), value variants}.
 */
public class Entry extends TreeMap<Integer, Value> {
    private static final long serialVersionUID = 7347658410519587063L;
    private String m_entryId;

    public Entry() {
    }

    public String getEntryId() {
        return m_entryId;
    }

    public void setEntryId(String entryId) {
        m_entryId = entryId;
    }

    Object toVariant(ARServerUser context) {
        Object[] ids = new Object[size()];
        Object[] values = new Object[size()];
        int i = 0;
        for (Map.Entry<Integer, Value> e : entrySet()) {
            ids[i] = e.getKey();
            values[i++] = e.getValue() == null ? null : e.getValue().toVariant(context);
        }
        return new Object[] { m_entryId, ids, values };
    }

    /**
     * Adds to whatever the map already holds without clearing it, so fields missing from v keep
     * their earlier values and repeated ids overwrite them.
     */
    void fromVariant(Object[] v, ARServerUser context) {
        m_entryId = (String) v[0];
        Object[] ids = (Object[]) v[1];
        Object[] values = (Object[]) v[2];
        for (int i = 0; i < ids.length; i++) {
            put(((Number) ids[i]).intValue(), Value.createInstance((Object[]) values[i], context));
        }
    }

    public boolean equals(Object obj) {
        return super.equals(obj) && obj instanceof Entry
                && (m_entryId == null ? ((Entry) obj).m_entryId == null : m_entryId.equals(((Entry) obj).m_entryId));
    }

    public int hashCode() {
        // Combines the map's hash with the id's; for example a map hash of 10 and entry id "A"
        // (hash 65) give 10 * 31 + 65 = 375.
        return super.hashCode() * 31 + (m_entryId == null ? 0 : m_entryId.hashCode());
    }
}
