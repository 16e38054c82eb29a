/*
 * Checks that SetFieldsAction.createInstance picks its subclass from the server and form of the
 * first field assignment in a variant array. The array holds the assignment list, a sample server
 * and a sample form. Each case builds that array through variant, then asserts the class returned
 * and the values its getters hand back. The user's current-object setting is changed between the
 * first two cases. The last two asserts show that equal input yields instances that compare equal.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SetFieldsActionTest {

    /**
     * Wraps one assignment to field 536870913 into the list form ARTypeMgr produces, followed by
     * the sample server and form names; the form name later comes back from getSampleForm.
     */
    private static Object[] variant(AssignInfo assign, ARServerUser user) {
        Object list = ARTypeMgr.getInstance().ObjectListToVariant(Arrays.asList(new FieldAssignInfo(536870913, assign)), user);
        return new Object[] { list, "sampleServer", "SampleForm" };
    }

    /**
     * An assignment of type 8 reading from the given server and form; the cases below pass "*",
     * "@" or real names here.
     */
    private static AssignInfo fromField(String server, String form) {
        return new AssignInfo(new AssignFieldInfo(8, server, form, null));
    }

    @Test
    public void kindFollowsTheFirstAssignment() {
        ARServerUser user = new ARServerUser();
        user.setCurrentObj(6);
        // With "*" as server and form, and current object 6, the screen subclass is expected; "@"
        // with current object 5 gives the transaction subclass.
        assertTrue(SetFieldsAction.createInstance(variant(fromField("*", "*"), user), user) instanceof SetFieldsFromCurrentScreen);
        user.setCurrentObj(5);
        assertTrue(SetFieldsAction.createInstance(variant(fromField("@", "@"), user), user) instanceof SetFieldsFromCurrentTransaction);

        // Any other form name means reading from that form: getReadValuesFrom returns it, while
        // the sample form stays the one given in the array.
        SetFieldsAction form = SetFieldsAction.createInstance(variant(fromField("srv", "Other"), user), user);
        assertTrue(form instanceof SetFieldsFromForm);
        assertEquals("Other", form.getReadValuesFrom());
        assertEquals("SampleForm", form.getSampleForm());

        // An SQL assignment of type 7: its command comes back unchanged, the read-from value is
        // the literal "SQL", and the server comes from the SQL info.
        AssignInfo sql = new AssignInfo();
        sql.setAssignType(7);
        sql.setSql(new AssignSQLInfo("srv", "select 1", 1));
        SetFieldsAction fromSql = SetFieldsAction.createInstance(variant(sql, user), user);
        assertEquals("select 1", ((SetFieldsFromSQL) fromSql).getSqlCommand());
        assertEquals("SQL", fromSql.getReadValuesFrom());
        assertEquals("srv", fromSql.getFromServer());

        // Two instances built from equal input compare equal, so equals compares content rather
        // than identity.
        assertEquals(fromSql, SetFieldsAction.createInstance(variant(sql, user), user));
        assertEquals(form, SetFieldsAction.createInstance(variant(fromField("srv", "Other"), user), user));
    }
}
