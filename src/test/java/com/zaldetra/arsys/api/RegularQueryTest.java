/*
 * Converts a two-form query, and a row of values per query source, to variants with ARTypeMgr and
 * back, then checks both for equality.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class RegularQueryTest {

	@Test
	public void queryAndRowsTravelAsVariants() {
		QuerySourceForm a = new QuerySourceForm("HelpDesk", "a");
		QuerySourceForm b = new QuerySourceForm("People", "b");
		ArithmeticOrRelationalOperand name = new ArithmeticOrRelationalOperand(ArithmeticOrRelationalOperand.AR_FIELD, 8);
		// Ties field 8 to source b, so the selected field and the qualifier refer to People.
		name.setSource(b);
		RegularQuery query = new RegularQuery(Arrays.<IQuerySource>asList(a, b), Arrays.asList(name),
				new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_EQUAL, name,
						new ArithmeticOrRelationalOperand(new Value("Joe")))));
		ARTypeMgr mgr = ARTypeMgr.getInstance();
		assertEquals(query, mgr.ObjectFromVariant(RegularQuery.class, mgr.ObjectToVariant(query, null), null));

		QuerySourceValues row = new QuerySourceValues();
		Map<Integer, Value> values = new HashMap<Integer, Value>();
		values.put(8, new Value("Joe"));
		// An empty Value and an empty map for source a check that empty contents also survive the
		// round trip.
		values.put(1, new Value());
		row.put(b, values);
		row.put(a, Collections.<Integer, Value>emptyMap());
		List<QuerySourceValues> rows = mgr.ObjectListFromVariant(QuerySourceValues.class,
				mgr.ObjectListToVariant(Arrays.asList(row), null), null);
		assertEquals(Arrays.asList(row), rows);
	}
}
