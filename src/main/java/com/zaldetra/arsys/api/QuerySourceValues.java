/*
 * Holds one result row keyed by source, where each source maps field ids to values. toVariant and
 * fromVariant turn it into an array of three-slot arrays and back.
 */
package com.zaldetra.arsys.api;

import java.util.HashMap;
import java.util.Map;

/**
 * One row of a multi-form query: for each source, the values read by field id.
 */
public class QuerySourceValues extends HashMap<IQuerySource, Map<Integer, Value>> {
	private static final long serialVersionUID = -6235848566409203474L;

	public QuerySourceValues() {
	}

	/**
	 * Variant: one {source, field ids, values} for each source.
	 */
	Object toVariant(ARServerUser context) {
		ARTypeMgr mgr = ARTypeMgr.getInstance();
		Object[] v = new Object[size()];
		int i = 0;
		for (Map.Entry<IQuerySource, Map<Integer, Value>> e : entrySet()) {
			Map<Integer, Value> values = e.getValue();
			// The key array and the value array come from the same unmodified map, so their
			// elements line up by index: the id at position i belongs to the value at position i.
			v[i++] = new Object[] { mgr.ObjectToVariant(e.getKey(), context), values.keySet().toArray(),
					mgr.ObjectToVariant(values.values().toArray(), context) };
		}
		return v;
	}

	void fromVariant(Object[] v, ARServerUser context) {
		ARTypeMgr mgr = ARTypeMgr.getInstance();
		for (Object o : v) {
			Object[] source = (Object[]) o;
			Object[] ids = (Object[]) source[1];
			Map<Integer, Value> values = new HashMap<Integer, Value>();
			for (int i = 0; i < ids.length; i++)
				values.put((Integer) ids[i], mgr.ObjectFromVariant(Value.class, ARTypeMgr.GetAt(source[2], i), context));
			// Every key is rebuilt as a QuerySourceForm. Entries already in this map are kept
			// unless the same source arrives again, in which case the new values replace them.
			put(mgr.ObjectFromVariant(QuerySourceForm.class, source[0], context), values);
		}
	}
}
