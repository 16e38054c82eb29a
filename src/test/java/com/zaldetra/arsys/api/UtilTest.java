/*
 * Checks two Util helpers. equalsFieldAssignInfo compares assignment lists after filling blank
 * server, form and SQL parts from defaults passed as arguments. isFieldIdPresent spots numeric
 * field ids in formatted qualification text.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class UtilTest {
    /**
     * A one-item list that assigns field 1 of the given server and form to field 8.
     */
    private static List<FieldAssignInfo> fromField(String server, String form) {
        return Arrays.asList(new FieldAssignInfo(8, new AssignInfo(new AssignFieldInfo(1, server, form, null))));
    }

    @Test
    public void blankPartsOfAssignmentsTakeTheDefaults() {
        // A blank server "" and a null form match "srv" and "HelpDesk" because those are the
        // defaults passed; a different form on the other side doesn't match.
        assertTrue(Util.equalsFieldAssignInfo(fromField("", null), fromField("srv", "HelpDesk"), "srv", "HelpDesk",
                null, null));
        assertFalse(Util.equalsFieldAssignInfo(fromField("", null), fromField("srv", "Other"), "srv", "HelpDesk",
                null, null));
        // A null server and an empty command take "srv" and "select 1" from the defaults; against
        // an empty list the comparison fails.
        List<FieldAssignInfo> sql = Arrays.asList(new FieldAssignInfo(8, new AssignInfo(new AssignSQLInfo(null, "", 1))));
        List<FieldAssignInfo> given = Arrays.asList(new FieldAssignInfo(8,
                new AssignInfo(new AssignSQLInfo("srv", "select 1", 1))));
        assertTrue(Util.equalsFieldAssignInfo(sql, given, "srv", "HelpDesk", "select 1", null));
        assertFalse(Util.equalsFieldAssignInfo(sql, given.subList(0, 0), "srv", "HelpDesk", "select 1", null));
        // the caller's assignments are left as they were
        assertTrue(sql.get(0).getAssignment().getSql().getServer() == null);
    }

    @Test
    public void fieldIdsAreSeenInFormattedText() {
        // An id counts inside single quotes or between dollar signs, but not inside a
        // double-quoted string. Negative ids and keywords don't count, and null gives false.
        assertTrue(Util.isFieldIdPresent("'536870913' = \"x\""));
        assertFalse(Util.isFieldIdPresent("'Short Description' = \"536870913\""));
        assertTrue(Util.isFieldIdPresent("$536870913$ + 1"));
        assertFalse(Util.isFieldIdPresent("$-3$ + $USER$"));
        assertFalse(Util.isFieldIdPresent(null));
    }
}
