/*
 * Checks that ARQualifierHelper resolves qualification text against the field maps it builds from
 * a field list. Each test builds its fields with field(), calls generateFieldMaps, and only then
 * parses or looks fields up. The first test looks fields up by view label and reads a status
 * history reference through a suffixed label. The second builds the maps with an empty system list
 * and checks that finalizing a clone leaves the original's lookups working.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ARQualifierHelperTest {

	/**
	 * Sets the id and name and stores the label as display property 20 of display instance 1; the
	 * parse below finds field 8 by its label 'Urgency', not by its name 'Priority'.
	 */
	private static <F extends Field> F field(F f, int id, String name, String label) {
		f.setFieldID(id);
		f.setName(name);
		// A data type of 0 counts as unset here and becomes CHAR; a type set before the call is
		// kept.
		if (f.getDataType() == 0)
			f.setDataType(DataType.CHAR.toInt());
		DisplayPropertyMap props = new DisplayPropertyMap();
		props.put(20, new Value(label));
		DisplayInstanceMap display = new DisplayInstanceMap();
		display.put(1, props);
		f.setDisplayInstance(display);
		return f;
	}

	@Test
	public void parsesByViewLabelAfterGeneratingMaps() throws ARException {
		// The enum items take their list positions, so Open is value 1, as the asserts on the
		// history operand and on getEnumAliasFromValue expect.
		SelectionField status = field(new SelectionField(), 7, "Status", "State");
		status.setEnumItems(Arrays.asList("New", "Open"));
		List<Field> fields = new ArrayList<Field>(Arrays.asList(status, field(new Field(), 8, "Priority", "Urgency"),
				field(new Field(), 15, "Status History", "History")));

		ARQualifierHelper helper = new ARQualifierHelper();
		// 1 is the display instance key that field() fills, and "-Log" is the suffix the second
		// comparison appends to the label State.
		helper.generateFieldMaps(fields, 1, "-Log", null);
		// 'State-Log.Open.USER' resolves to field 15 (Status History) with enum value 1 for Open;
		// the AND puts the first comparison in the left operand and this one in the right.
		QualifierInfo q = helper.parseQualification("Form", "'Urgency' = 3 AND 'State-Log.Open.USER' = $USER$");

		RelationalOperationInfo urgency = q.getLeftOperand().getRelationalOperation();
		assertEquals(8, urgency.getOperandLeft().getFieldId());
		ArithmeticOrRelationalOperand history = q.getRightOperand().getRelationalOperation().getOperandLeft();
		assertEquals(15, history.getFieldId());
		assertEquals(1, history.getStatusHistory().getEnumValue());
		assertEquals("Open", helper.getEnumAliasFromValue("7", 1));
		ARTypeMgr mgr = ARTypeMgr.getInstance();
		// The selection field, enum list included, comes back equal after a variant round trip
		// through ARTypeMgr.
		assertEquals(status, mgr.ObjectFromVariant(Field.class, mgr.ObjectToVariant(status, null), null));
	}

	@Test
	public void mapsSurviveAnEmptySystemListAndAFinalizedClone() throws Throwable {
		List<Field> fields = Arrays.asList(field(new Field(), 7, "Status", "State"),
				field(new Field(), 8, "Priority", "Urgency"), field(new Field(), 15, "Status History", "History"));

		ARQualifierHelper helper = new ARQualifierHelper();
		helper.generateFieldMaps(fields, 0, null, new ArrayList<Field>());
		// With these arguments getField finds nothing for id 8, while getLocalField below does.
		assertNull(helper.getField("8"));
		((ARQualifierHelper) helper.clone()).finalize();
		assertEquals("Priority", helper.getLocalField("8").getName());
		// The space in the name 'Status History' is matched by a hyphen.
		assertEquals(15, helper.getLocalField("Status-History").getFieldID());
	}
}
