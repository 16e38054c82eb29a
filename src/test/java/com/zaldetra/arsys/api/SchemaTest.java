/*
 * Runs form, field and view definitions through a StandIn administrator: create, read, rename,
 * list by kind, change and delete. Error numbers are checked with refused. ARException is checked,
 * so r wraps each call in a Runnable that rethrows it inside a RuntimeException, and refused
 * compares the cause's message number. Each test deletes the forms it created once its checks
 * pass.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

public class SchemaTest {
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator");

    private static ARServerUser user() {
        return STAND_IN.user("Demo", "pw");
    }

    private static Field field(String form, String name, int id, int dataType) {
        Field f = new Field();
        f.setForm(form);
        f.setName(name);
        f.setFieldID(id);
        f.setDataType(dataType);
        return f;
    }

    /**
     * A call that returns normally fails the test with "no error"; otherwise the first status of
     * the wrapped ARException must carry the number.
     */
    private static void refused(int number, Runnable call) {
        try {
            call.run();
            fail("no error");
        } catch (RuntimeException e) {
            ARException ae = (ARException) e.getCause();
            assertEquals(number, ae.getLastStatus().get(0).getMessageNum());
        }
    }

    private interface Call {
        void run() throws ARException;
    }

    /**
     * Adapts a Call that throws ARException to Runnable, keeping the exception as the cause.
     */
    private static Runnable r(Call c) {
        return () -> {
            try {
                c.run();
            } catch (ARException e) {
                throw new RuntimeException(e);
            }
        };
    }

    @Test
    public void formsAreStoredRenamedListedByKindAndDeleted() throws Exception {
        ARServerUser u = user();
        Form f = new Form();
        f.setName("Tickets");
        f.setHelpText("help");
        f.setDefaultVUI("Tix");
        u.createForm(f);
        Form d = new Form();
        d.setName("Panel");
        d.setFormType(Form.DISPLAY_ONLY);
        u.createForm(d);
        ViewForm v = new ViewForm();
        v.setName("Ext");
        v.setTableName("T_EXT");
        v.setKeyField("ID");
        u.createForm(v);
        // Looking up "tickets" finds "Tickets", so form names match without regard to case.
        Form got = u.getForm("tickets");
        assertEquals("help", got.getHelpText());
        assertEquals("T_EXT", ((ViewForm) u.getForm("Ext")).getTableName());
        assertTrue(u.getListForm().containsAll(Arrays.asList("Ext", "Tickets")));
        assertTrue(u.getListRegularForm(0).contains("Tickets"));
        assertEquals(Arrays.asList("Ext"), u.getListViewForm(0));
        assertEquals(0, u.getListJoinForm(0).size());
        assertEquals(Arrays.asList("Panel"), u.getListDisplayOnlyForm(0));
        assertEquals(Form.DISPLAY_ONLY, u.getListFormObjects(0, 1024, "panel", null, null).get(0).getFormType());
        assertEquals(new FormAliasInfo("Tickets", "Tix"), u.getListFormAliases(0, 1025, "Tickets", null, null).get(0));
        // A list with 1029 as the second argument is refused with 367.
        refused(367, r(() -> u.getListForm(0, 1029)));
        // Five seconds in the future nothing has changed yet, so the changed-since list is empty.
        long later = System.currentTimeMillis() / 1000 + 5;
        assertEquals(0, u.getListForm(later).size());

        // setNewName renames on setForm. The old name is then refused with 365, and creating Ext
        // again fails with 366.
        got.setNewName("Cases");
        got.setHelpText("changed");
        u.setForm(got);
        assertEquals("changed", u.getForm("Cases").getHelpText());
        refused(365, r(() -> u.getForm("Tickets")));
        refused(366, r(() -> u.createForm(v)));
        u.deleteForm("Ext", 0);
        u.deleteForm("Cases", 0);
        u.deleteForm("Panel", 0);
        assertTrue(!u.getListForm().contains("Ext"));
        // Deleting a form that is already gone is refused with 365.
        refused(365, r(() -> u.deleteForm("Ext", 0)));
    }

    @Test
    public void entriesFollowTheirFormsRenameAndDelete() throws Exception {
        ARServerUser u = user();
        StandIn.createForms(u, "Notes");
        Entry e = new Entry();
        e.put(8, new Value("kept"));
        String id = u.createEntry("Notes", e);
        Form f = u.getForm("Notes");
        f.setNewName("Memos");
        u.setForm(f);
        // The entry moves with the rename and can be read under the new name.
        assertEquals("kept", u.getEntry("Memos", id, null).get(8).getValue());
        u.deleteForm("Memos", 0);
        StandIn.createForms(u, "Memos");
        assertEquals(0, u.getListEntryObjects("Memos", null, 0, 0, null, null, false, null).size());
        // A new form with the old name starts empty, and its first entry gets the same id as
        // before.
        assertEquals(id, u.createEntry("Memos", e));
        u.deleteForm("Memos", 0);
    }

    @Test
    public void fieldsGetIdsChangeAndFilterForms() throws Exception {
        ARServerUser u = user();
        Form f = new Form();
        f.setName("People");
        u.createForm(f);
        // Field id 0 lets the server assign ids; Name gets the first, read back as ids.get(0).
        u.createField(field("People", "Name", 0, 4), false);
        u.createMultipleFields(Arrays.asList(field("People", "Age", 0, 2), field("People", "Box", 0, 32)));
        List<Integer> ids = u.getListField("People", 1, 0);
        assertEquals(2, ids.size());
        assertEquals(Arrays.asList(536870915), u.getListField("People", 4, 0));
        Field name = u.getField("People", ids.get(0));
        assertEquals("Name", name.getName());
        name.setHelpText("who");
        u.setField(name);
        assertEquals("who", u.getListFieldObjects("People").get(0).getHelpText());
        refused(366, r(() -> u.createField(field("People", "Name", 0, 4), false)));
        // Filtering the form list by a field id returns the form that holds it.
        assertEquals(Arrays.asList("People"), u.getListForm(0, 0, null, new int[] {ids.get(1)}));
        u.deleteField("People", ids.get(0), 0);
        refused(365, r(() -> u.getField("People", ids.get(0))));
        // The call with missing id 7 is refused and deletes nothing, because ids.get(1) can still
        // be deleted right after.
        refused(365, r(() -> u.deleteFields("People", new int[] {ids.get(1), 7}, 0)));
        u.deleteFields("People", new int[] {ids.get(1)}, 0);
        assertEquals(1, u.getListFieldObjects("People").size());

        List<ExtFormCandidatesInfo> tables = u.getListExtFormCandidates(3);
        assertEquals("People", tables.get(0).getTableName());
        List<ExtFieldCandidatesInfo> cols = u.getListViewFormFieldCandidates("People");
        // People has no view field candidates until City is added.
        assertEquals(0, cols.size());
        u.createField(field("People", "City", 0, 4), false);
        cols = u.getListViewFormFieldCandidates("People");
        assertEquals("City", ((ViewFieldMapping) cols.get(0).getFieldMappingInfo()).getFieldName());
        assertEquals(1, u.getListVendorFormFieldCandidates("People", "acme").size());
        refused(365, r(() -> u.getListViewFormFieldCandidates("Nobody")));
        // Candidate kind 9 is refused with 367, while kind 3 lists People.
        refused(367, r(() -> u.getListExtFormCandidates(9)));
        u.deleteForm("People", 0);
    }

    @Test
    public void multipleFieldsAreSetWithAStatusPerField() throws Exception {
        ARServerUser u = user();
        StandIn.createForms(u, "Staff");
        u.createMultipleFields(Arrays.asList(field("Staff", "First", 0, 4), field("Staff", "Last", 0, 4)));
        List<Field> fields = u.getListFieldObjects("Staff");
        fields.get(0).setHelpText("given");
        fields.get(1).setHelpText("family");
        u.setMultipleFields(fields);
        // After setMultipleFields there is one status per field sent.
        assertEquals(fields.size(), u.getMultiLastStatus().size());
        assertEquals("family", u.getListFieldObjects("Staff").get(1).getHelpText());
        u.deleteForm("Staff", 0);
    }

    @Test
    public void viewsAreStoredChangedListedAndDeleted() throws Exception {
        ARServerUser u = user();
        Form f = new Form();
        f.setName("Orders");
        u.createForm(f);
        View v = new View();
        v.setForm("Orders");
        v.setName("Default");
        v.setLocale("en");
        u.createView(v);
        View w = new View();
        w.setForm("Orders");
        w.setName("Web");
        w.setVUIId(7);
        u.createView(w);
        // Web keeps the id 7 it was given; Default, which had none, gets 536870913.
        assertEquals(Arrays.asList(7, 536870913), u.getListView("Orders", 0));
        View got = u.getView("Orders", 536870913);
        assertEquals("en", got.getLocale());
        got.setLocale("de");
        u.setView(got);
        // Index 1 is Default, which follows Web's id 7 in the listing.
        assertEquals("de", u.getListViewObjects("Orders", 0, null).get(1).getLocale());
        // Creating Web again is refused with 366; after its deletion, reading it gives 365.
        refused(366, r(() -> u.createView(w)));
        u.deleteView("Orders", 7);
        refused(365, r(() -> u.getView("Orders", 7)));
        u.deleteForm("Orders", 0);
    }
}
