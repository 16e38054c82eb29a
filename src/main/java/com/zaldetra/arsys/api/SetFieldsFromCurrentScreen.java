package com.zaldetra.arsys.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Set fields active link action that reads values from the current screen.
 *
 */
public class SetFieldsFromCurrentScreen extends SetFieldsAction implements ActiveLinkAction, Cloneable, Serializable {
	private static final long serialVersionUID = -3900257526767435755L;

	public SetFieldsFromCurrentScreen() {
		this(new ArrayList<FieldAssignInfo>());
	}
	
	/**
	 * Creates a set fields action with a list of field assign info.
	 * 
	 * @param assignFieldList The list of field assign info.
	 */
	public SetFieldsFromCurrentScreen(List<FieldAssignInfo> assignFieldList) {
		// Both the server and the value source are fixed to "CURRENT SCREEN". buildSetFieldsAction
		// later overwrites them.
		super(assignFieldList);
		super.setFromServer("CURRENT SCREEN");
		super.setReadValuesFrom("CURRENT SCREEN");
	}

	@Override
	void fromVariant(Object[] v, ARServerUser arServerUser) {
		if (v == null) return;
		super.fromVariant(v, arServerUser);
	}

	@Override
	Object toVariant(ARServerUser arServerUser) {
		return super.toVariant(arServerUser);
	}

	/**
	 * Rejects any other subclass before the shared comparison in SetFieldsAction.
	 */
	public boolean equals(Object otherObj) {
		if (!(otherObj instanceof SetFieldsFromCurrentScreen)) {
			return false;
		}
		
		return super.equals(otherObj);
	}

	void fixFieldAssignments(ARServerUser arServerUser) {
		// "*" for server and form is the marker buildSetFieldsAction reads as the current screen.
		SetFieldsFromForm.fixARAssignFieldStruct(getSetFieldsList(), "*", "*", null, "", "", 1, 4, arServerUser);
	} 
}
