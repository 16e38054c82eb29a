/*
 * Exercises active links, filters, escalations and menus end to end: each test builds objects,
 * stores them through one shared ARServerUser, reads them back, compares them and deletes them.
 * All tests share the class user logged in by start and the forms it creates, while the StandIn
 * class rule keeps the server up for the whole class. Refusals are checked by message number
 * through assertRefused: 370 for reading, changing or deleting an absent object, 371 for a
 * duplicate create, and 372 for an escalation action that can't be applied.
 */
package com.zaldetra.arsys.api;

import static com.zaldetra.arsys.api.StandIn.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldetra.arstub.WorkflowCalls;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Jobs 12 (active links, filters, escalations) and 13 (menus) through ARServerUser and the stand-in. */
public class WorkflowTest {
    /**
     * Started before start runs and stopped after the last test; the single user is in group
     * Administrator.
     */
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator");
    private static ARServerUser user;

    @BeforeClass
    public static void start() throws Exception {
        // Obtained through classUser so the rule logs it out before it stops the server.
        user = STAND_IN.classUser("Demo", "pw");
        // Entries can only be created in forms that exist, so these are made once for every test.
        StandIn.createForms(user, "WT:Orders", "WT:Stock");
    }

    /**
     * Returns a mutable ArrayList instead of the fixed-size view Arrays.asList gives, so code
     * handed these lists may change them.
     */
    private static <T> List<T> list(T... items) {
        return new ArrayList<T>(Arrays.asList(items));
    }

    /**
     * A set-fields action that gives field fieldId a constant string value.
     */
    private static SetFieldsFromCurrentTransaction setValue(int fieldId, String value) {
        return new SetFieldsFromCurrentTransaction(
            list(new FieldAssignInfo(fieldId, new AssignInfo(new Value(value)))));
    }

    @Test
    public void activeLinkRoundTripSetRenameAndDelete() throws Exception {
        ActiveLink link = new ActiveLink("WT:Link");
        link.setFormList(list("WT:Form", "WT:Other"));
        link.setActionList(list((ActiveLinkAction) new WaitAction("Go on"), new ExitGuideAction(true)));
        link.setElseList(list((ActiveLinkAction) new ExitGuideAction(false)));
        link.setGroupList(list(3, 1, 3));
        link.setHelpText("help");
        user.createActiveLink(link);
        // The group list 3, 1, 3 reads 1, 3 after the create, with the duplicate dropped and the
        // ids sorted, and the change shows in the caller's own object.
        assertEquals(Arrays.asList(1, 3), link.getGroupList());

        ActiveLink got = user.getActiveLink("WT:Link");
        assertEquals(link.getFormList(), got.getFormList());
        assertEquals(link.getActionList(), got.getActionList());
        assertEquals(link.getElseList(), got.getElseList());
        assertEquals(Arrays.asList(1, 3), got.getGroupList());
        // Creating the same name a second time is refused with 371.
        assertRefused(371, () -> user.createActiveLink(link));

        // a set sends only the changed help text and the new name
        got.setHelpText("changed");
        got.setNewName("WT:Link2");
        user.setActiveLink(got);
        ActiveLink renamed = user.getActiveLink("WT:Link2");
        assertEquals("changed", renamed.getHelpText());
        assertEquals(link.getActionList(), renamed.getActionList());
        // After the rename the old name is gone, with 370, while the actions carried over to the
        // new name.
        assertRefused(370, () -> user.getActiveLink("WT:Link"));

        // criteria: only the asked properties come back
        ActiveLinkCriteria criteria = new ActiveLinkCriteria();
        // Only the form list flag is set, so the action list and help text come back null.
        criteria.setParameter(WorkflowObject.FORM_LIST_INDEX, true);
        ActiveLink part = user.getActiveLink("WT:Link2", criteria);
        assertEquals(link.getFormList(), part.getFormList());
        assertNull(part.getActionList());
        assertNull(part.getHelpText());

        user.deleteActiveLink("WT:Link2", 0);
        assertRefused(370, () -> user.getActiveLink("WT:Link2"));
        // A second delete of the same name is refused as well.
        assertRefused(370, () -> user.deleteActiveLink("WT:Link2", 0));
    }

    @Test
    public void filtersAndEscalationsListedByFormAndChangeTime() throws Exception {
        Filter filter = new Filter("WT:Filter");
        filter.setFormList(list("WT:Orders"));
        // A set-fields-from-form action with "@" as server, reading from WT:Source, with no-match
        // option 2.
        SetFieldsFromForm fromForm = new SetFieldsFromForm();
        fromForm.setFromServer("@");
        fromForm.setReadValuesFrom("WT:Source");
        fromForm.setSampleServer("sample");
        fromForm.setSampleForm("WT:Source");
        fromForm.setNoMatchOption(2);
        fromForm.setSetFieldsList(list(new FieldAssignInfo(8,
            new AssignInfo(new AssignFieldInfo(536870913, "@", "WT:Source", null)))));
        // The action list mixes a constant-value action, an exit guide and the from-form action,
        // in that order.
        filter.setActionList(list((FilterAction) setValue(8, "set by filter"), new ExitGuideAction(true), fromForm));
        user.createFilter(filter);
        Filter other = new Filter("WT:Filter2");
        other.setFormList(list("WT:Stock"));
        ObjectPropertyMap tagged = new ObjectPropertyMap();
        tagged.put(90001, new Value("stock"));
        other.setProperties(tagged);
        user.createFilter(other);

        Filter got = user.getFilter("WT:Filter");
        // The last two actions compare whole; the first is compared only by its assignment list,
        // cast to the transaction subclass the server sends back.
        assertEquals(filter.getActionList().subList(1, 3), got.getActionList().subList(1, 3));
        assertEquals(((SetFieldsAction) filter.getActionList().get(0)).getSetFieldsList(),
            ((SetFieldsFromCurrentTransaction) got.getActionList().get(0)).getSetFieldsList());
        // The form name lookup ignores case: "wt:orders" finds the filter on WT:Orders.
        assertEquals(Arrays.asList("WT:Filter"), user.getListFilter("wt:orders"));
        assertTrue(user.getListFilter().containsAll(Arrays.asList("WT:Filter", "WT:Filter2")));
        // A time one hour ahead, in seconds since the epoch: no filter has changed after it, so
        // the list is empty.
        long future = System.currentTimeMillis() / 1000 + 3600;
        assertEquals(Collections.emptyList(), user.getListFilter(null, future));
        // Passing the property map selects only the filters whose properties match it, here
        // WT:Filter2 alone.
        assertEquals(Arrays.asList("WT:Filter2"), user.getListFilter(null, 0, tagged));
        List<Filter> objects = user.getListFilterObjects("WT:Stock");
        assertEquals(1, objects.size());
        assertEquals("WT:Filter2", objects.get(0).getName());
        // Names that don't exist are skipped, so three names give two objects.
        assertEquals(2, user.getListFilterObjects(Arrays.asList("WT:Filter", "WT:Filter2", "WT:None")).size());

        Escalation esc = new Escalation("WT:Esc");
        esc.setFormList(list("WT:Orders"));
        esc.setTimeModel(new EscalationTime(5, 2, 1 << 9, 30));
        esc.setActionList(list((FilterAction) setValue(8, "escalated")));
        user.createEscalation(esc);
        // Listing escalation objects by form with change time 0 returns the one just created.
        Escalation gotEsc = user.getListEscalationObjects("WT:Orders", 0L, null).get(0);
        assertEquals(esc.getTimeModel(), gotEsc.getTimeModel());
        assertEquals(((SetFieldsAction) esc.getActionList().get(0)).getSetFieldsList(),
            ((SetFieldsAction) gotEsc.getActionList().get(0)).getSetFieldsList());
        assertEquals(Collections.emptyList(), user.getListEscalation("WT:Stock"));

        // The set stores the new time model, as the week day mask read back afterwards shows.
        gotEsc.setTimeModel(new EscalationTime(0, 127, 1, 0));
        user.setEscalation(gotEsc);
        assertEquals(127, ((EscalationTime) user.getEscalation("WT:Esc").getTimeModel()).getWeekDayMask());
        // One entry on WT:Orders, which the escalation's form list covers, and one on WT:Stock,
        // which it doesn't.
        Entry order = new Entry();
        order.put(8, new Value("new"));
        String id = user.createEntry("WT:Orders", order);
        Entry stock = new Entry();
        stock.put(8, new Value("untouched"));
        String stockId = user.createEntry("WT:Stock", stock);
        // The run changes only WT:Orders entries; field 5 shows the change was made as
        // AR_ESCALATOR, and the server's workflow state records a last run.
        user.runEscalation("WT:Esc");
        Entry escalated = user.getEntry("WT:Orders", id, null);
        assertEquals("escalated", escalated.get(8).getValue());
        assertEquals("AR_ESCALATOR", escalated.get(5).getValue());
        assertEquals("untouched", user.getEntry("WT:Stock", stockId, null).get(8).getValue());
        assertTrue(STAND_IN.server().getState().area(WorkflowCalls.class).getLastRun("WT:Esc") != null);
        assertRefused(370, () -> user.runEscalation("WT:None"));
        // Removed so that later listings of filters and escalations don't see these objects.
        user.deleteEscalation("WT:Esc", 0);
        user.deleteFilter("WT:Filter", 0);
        user.deleteFilter("WT:Filter2", 0);
        assertRefused(370, () -> user.getEscalation("WT:Esc"));
    }

    @Test
    public void escalationCopiesAFieldOfEachEntryAndRefusesWhatItCannotApply() throws Exception {
        // WT:Copy is made here because start only creates the other two forms.
        StandIn.createForms(user, "WT:Copy");
        Escalation copy = new Escalation("WT:CopyEsc");
        copy.setFormList(list("WT:Copy"));
        // Field 8 of each entry is copied into field 536870913 of the same entry, with "@" as both
        // server and form.
        copy.setActionList(list((FilterAction) new SetFieldsFromCurrentTransaction(list(
            new FieldAssignInfo(536870913, new AssignInfo(new AssignFieldInfo(8, "@", "@", null)))))));
        user.createEscalation(copy);
        List<String> ids = new ArrayList<String>();
        for (String text : new String[] {"a", "b"}) {
            Entry e = new Entry();
            e.put(8, new Value(text));
            ids.add(user.createEntry("WT:Copy", e));
        }
        // One run handles every entry on the form, each getting its own text.
        user.runEscalation("WT:CopyEsc");
        assertEquals("a", user.getEntry("WT:Copy", ids.get(0), null).get(536870913).getValue());
        assertEquals("b", user.getEntry("WT:Copy", ids.get(1), null).get(536870913).getValue());

        // A process assignment: the escalation holding it can be created, but running it is
        // refused with 372.
        AssignInfo process = new AssignInfo();
        process.setAssignType(AssignInfo.AR_ASSIGN_TYPE_PROCESS);
        process.setProcess("echo x");
        Escalation run = new Escalation("WT:RunEsc");
        run.setFormList(list("WT:Copy"));
        run.setActionList(list((FilterAction) new SetFieldsFromCurrentTransaction(list(new FieldAssignInfo(8, process)))));
        user.createEscalation(run);
        assertRefused(372, () -> user.runEscalation("WT:RunEsc"));
    }

    @Test
    public void menusStoredListedExpandedAndChanged() throws Exception {
        ListMenu menu = new ListMenu();
        menu.setName("WT:Menu");
        // The text has one item per line, a tab before each sub-item and a backslash before each
        // value, so Hardware gets two children.
        menu.setContent(user.convertStringToListMenu("Hardware\n\tLaptop\\LT\n\tDesk\\DK\nSoftware\\SW\n"));
        user.createMenu(menu);
        // Labels come from columns 1 and 2 and the value from column 3, as the expansion test
        // below shows.
        SqlMenu sql = new SqlMenu("", "select 'Hardware', 'Laptop', 'LT' union all select 'Hardware', 'Desk', 'DK'"
            + " union all select 'Software', 'Editor', 'ED' order by 1, 2", list(1, 2, 0, 0, 0), 3);
        sql.setName("WT:Sql");
        user.createMenu(sql);

        MenuCriteria nameOnly = new MenuCriteria();
        // Setting only parameter 0 returns the menu without its content.
        nameOnly.setParameter(0, true);
        ListMenu bare = (ListMenu) user.getMenu("WT:Menu", nameOnly);
        assertNull(bare.getContent());
        Menu got = user.getMenu("WT:Menu", null);
        assertEquals(menu.getContent(), got.getContent());
        List<MenuItem> items = user.expandMenu("WT:Menu");
        assertEquals("Hardware", items.get(0).getLabel());
        assertEquals(new MenuItem("Desk", "DK"), items.get(0).getSubMenu().get(1));
        SqlMenu gotSql = (SqlMenu) user.getMenu("WT:Sql", null);
        assertEquals(sql.getSQLCommand(), gotSql.getSQLCommand());
        assertEquals(Arrays.asList(1, 2, 0, 0, 0), gotSql.getLabelIndex());

        // Name patterns ignore case, and the third argument excludes names matching "*Menu". Type
        // 2 selects only the SQL menu, while type 1 selects only the list menu.
        assertEquals(Arrays.asList("WT:Menu", "WT:Sql"), user.getListMenu(0, list("wt:*"), null));
        assertEquals(Arrays.asList("WT:Sql"), user.getListMenu(0, list("WT:*"), list("*Menu")));
        assertEquals(Arrays.asList("WT:Sql"), user.getListMenu(2, null, null));
        List<Menu> objects = user.getListMenuObjects(1, list("WT:*"), null, null);
        assertEquals(1, objects.size());
        assertEquals(menu.getContent(), objects.get(0).getContent());

        ((ListMenu) got).setContent(user.convertStringToListMenu("Only\\O"));
        // Replacing the content through setMenu changes what expandMenu returns.
        user.setMenu(got);
        assertEquals(Arrays.asList(new MenuItem("Only", "O")), user.expandMenu("WT:Menu"));

        user.deleteMenu("WT:Menu", 0);
        user.deleteMenu("WT:Sql", 0);
        assertRefused(370, () -> user.getMenu("WT:Menu", null));
        // Setting a deleted menu is refused just like reading it.
        assertRefused(370, () -> user.setMenu(got));
    }

    @Test
    public void sqlMenuExpandedFromItsRowsByLabelLevels() throws Exception {
        SqlMenu sql = new SqlMenu("", "select 'Hardware', 'Laptop', 'LT' union all select 'Hardware', 'Desk', 'DK'"
            + " union all select 'Software', 'Editor', 'ED' order by 1, 2", list(1, 2, 0, 0, 0), 3);
        // Rows are grouped under their column 1 label, and within a group items keep the SQL
        // order, so Desk comes before Laptop.
        List<MenuItem> rows = user.expandMenu(sql);
        assertEquals(Arrays.asList(new MenuItem("Desk", "DK"), new MenuItem("Laptop", "LT")),
            rows.get(0).getSubMenu());
        assertEquals(new MenuItem("Software", list(new MenuItem("Editor", "ED"))), rows.get(1));
        OutputInteger count = new OutputInteger(0);
        // With at most 1 item, one top-level item comes back while count reports 2, the number of
        // groups found.
        assertEquals(1, user.expandMenu(sql, null, null, 1, count).size());
        assertEquals(2, count.intValue());
    }

    @Test
    public void sqlMenuExpandedInTheClientLikeOnTheServer() throws Exception {
        // An empty command yields no items; with label index 0 and value column 2, each item uses
        // the value column for both label and value.
        assertEquals(0, new SqlMenu("@", "", 1, 1).expandMenu(user).size());
        SqlMenu valuesOnly = new SqlMenu("@", "select 'Laptop', 'LT' union all select 'Desk', 'DK'", 0, 2);
        assertEquals(Arrays.asList(new MenuItem("LT", "LT"), new MenuItem("DK", "DK")), user.expandMenu(valuesOnly));
        // Expanding in the client gives the same items as expanding through the server.
        assertEquals(user.expandMenu(valuesOnly), valuesOnly.expandMenu(user));
    }
}
