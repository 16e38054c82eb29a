/*
 * Tests server information and statistics, SQL and process calls, qualification parsing and the
 * workflow debugger of ARServerUser against the StandIn class rule, with an administrator and a
 * Support user. start() runs once before any test. It creates PT:Orders with two fields and three
 * entries, then two active links: PT:Sql has an SQL set-fields action and PT:Run runs a process.
 * Tests call these links by name, and the counts and values they assert rest on what start()
 * created. Some tests add objects (PT:Gone, PT:F1) to the same server, so the state is shared.
 */
package com.zaldetra.arsys.api;

import static com.zaldetra.arsys.api.StandIn.assertRefused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Jobs 5 (the rest), 21 (SQL, processes), 22 (application commands) and 25 (workflow debugger) through the stand-in. */
public class ProcessTest {
    /**
     * Every object in this class is attached to this form; its name holds a colon, so the SQL
     * below quotes it as an identifier.
     */
    private static final String FORM = "PT:Orders";
    /**
     * Each argument reads name:password:groups, so Demo is in Administrator and Joe in Support.
     */
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator", "Joe:pw:Support");
    /**
     * Session users from classUser; start() sets them and all tests share them.
     */
    private static ARServerUser admin;
    private static ARServerUser plain;
    /**
     * Epoch seconds at class start; startTimeAndDeleteTimeAreKept checks that the server start
     * time is not later than this.
     */
    private static long setUp;

    @BeforeClass
    public static void start() throws Exception {
        // Integer division truncates to whole seconds, the unit of the timestamps it is compared
        // against.
        setUp = System.currentTimeMillis() / 1000;
        admin = STAND_IN.classUser("Demo", "pw");
        plain = STAND_IN.classUser("Joe", "pw");
        Form form = new Form();
        form.setName(FORM);
        admin.createForm(form);
        // Field 8 holds the item text and 536870913 the amount; entry() fills exactly these two
        // ids.
        admin.createField(field(8, "Item", DataType.CHAR), false);
        admin.createField(field(536870913, "Amount", DataType.INTEGER), false);
        admin.createEntry(FORM, entry("pen", 2));
        admin.createEntry(FORM, entry("ink", 5));
        admin.createEntry(FORM, entry("pad", 9));
        SetFieldsFromSQL sql = new SetFieldsFromSQL();
        // $536870913$ and $8$ are replaced by the values passed to the active-link call. The
        // second is inside quotes, so it compares as text. With values 9 and "pen", the rows for
        // pad and pen match, which is why sqlRunsOnTheFormsAndEntries expects two rows.
        sql.setSqlCommand("select C8 from \"" + FORM + "\" where C536870913 = $536870913$ or C8 = '$8$'");
        sql.setSetFieldsList(new ArrayList<FieldAssignInfo>(Arrays.asList(
            new FieldAssignInfo(8, new AssignInfo(new AssignSQLInfo(null, null, 1))))));
        link("PT:Sql", sql);
        AssignInfo process = new AssignInfo();
        process.setAssignType(AssignInfo.AR_ASSIGN_TYPE_PROCESS);
        // The command is filled from the link's values, so "pen" and 2 yield "echo pen-2" and the
        // output "pen-2".
        process.setProcess("echo $8$-$536870913$");
        link("PT:Run", new SetFieldsFromCurrentTransaction(new ArrayList<FieldAssignInfo>(
            Arrays.asList(new FieldAssignInfo(8, process)))));
        // a second passes before the first call of the statistics' area
        Thread.sleep(1100);
    }

    /**
     * Builds a field definition on FORM, turning the enum data type into the int that Field
     * stores.
     */
    private static Field field(int id, String name, DataType type) {
        Field f = new Field();
        f.setForm(FORM);
        f.setFieldID(id);
        f.setName(name);
        f.setDataType(type.toInt());
        return f;
    }

    /**
     * Builds an entry whose two values line up with the two fields start() creates.
     */
    private static Entry entry(String item, int amount) {
        Entry e = new Entry();
        e.put(8, new Value(item));
        e.put(536870913, new Value(amount));
        return e;
    }

    /**
     * Wraps one set-fields action in an active link attached only to FORM.
     */
    private static void link(String name, SetFieldsAction action) throws ARException {
        ActiveLink link = new ActiveLink(name);
        link.setFormList(new ArrayList<String>(Arrays.asList(FORM)));
        // The cast makes Arrays.asList infer List<ActiveLinkAction>; without it the list type
        // would be List<SetFieldsAction>, which the ArrayList constructor here cannot take.
        link.setActionList(new ArrayList<ActiveLinkAction>(Arrays.asList((ActiveLinkAction) action)));
        admin.createActiveLink(link);
    }

    @Test
    public void serverInformationSignalsAndCacheEvents() throws Exception {
        assertEquals("UTF-8", admin.getServerCharSet());
        assertEquals("Login failed: unknown user or wrong password", admin.getTextForErrorMessage(350));
        // A message number with no text is refused with 420 instead of returning an empty string.
        assertRefused(420, () -> admin.getTextForErrorMessage(99999));

        // Reads statistics 3 and 6 in one call, before the signal, so statistic 6 can be compared
        // afterwards.
        ServerInfoMap before = admin.getServerStatistics(new int[] {3, 6});
        assertEquals(3, before.get(3).getValue());
        Map<SignalType, String> signals = new EnumMap<SignalType, String>(SignalType.class);
        signals.put(SignalType.RECACHE, "");
        admin.signalServer(signals);
        // Recaching through signalServer must raise statistic 6 by exactly one, e.g. from 4 to 5.
        int count = (Integer) before.get(6).getValue();
        assertEquals(count + 1, admin.getServerStatistics(new int[] {6}).get(6).getValue());
        assertRefused(421, () -> admin.getServerStatistics(new int[] {99}));

        OutputInteger now = new OutputInteger();
        // Asking from position count returns event 1 only and moves now to count + 1. A second
        // call starting at now then finds nothing, so now works as a cursor.
        assertEquals(Arrays.asList(1), admin.getCacheEvent(new int[] {1, 2}, count, now));
        assertEquals(count + 1, now.intValue());
        assertEquals(Collections.emptyList(), admin.getCacheEvent(new int[] {1}, now.intValue(), now));

        HashMap<Integer, ObjectOperationTimes> times = admin.getObjectChangeTimes();
        long seconds = System.currentTimeMillis() / 1000;
        // The 60-second delta absorbs clock drift between start() creating the links and this
        // read.
        assertEquals(seconds, times.get(StructItemInfo.ACTIVE_LINK).getCreateTime().getValue(), 60d);
        assertTrue(times.containsKey(StructItemInfo.SCHEMA));
        // No escalation has been created, so that kind has no times.
        assertFalse("no escalation", times.containsKey(StructItemInfo.ESCALATION));
        ValidateFormCacheInfo cache = admin.getValidateFormCache(FORM, null, null, null);
        // The two links are PT:Sql and PT:Run, both created in start().
        assertEquals(2, cache.getNumActiveLinks());
        assertEquals(seconds, cache.getFormLastModified().getValue(), 60d);

        // The GUID keeps the given prefix; the second call must return a different value.
        String guid = admin.generateGUID("PT");
        assertTrue(guid, guid.startsWith("PT") && guid.length() > 20);
        assertNotEquals(guid, admin.generateGUID("PT"));
    }

    @Test
    public void startTimeAndDeleteTimeAreKept() throws Exception {
        // Statistic 1 is a timestamp and must not be later than the moment the class started.
        assertTrue(admin.getServerStatistics(new int[] {1}).get(1).getTimestampValue() <= setUp);
        // Creating and deleting a form here makes the form delete time current, so it lands within
        // 60 seconds of now.
        StandIn.createForms(admin, "PT:Gone");
        admin.deleteForm("PT:Gone", 0);
        ObjectOperationTimes forms = admin.getObjectChangeTimes().get(StructItemInfo.SCHEMA);
        assertEquals(System.currentTimeMillis() / 1000, forms.getDeleteTime().getValue(), 60d);
        assertTrue(forms.getCreateTime().getValue() <= forms.getDeleteTime().getValue());
    }

    @Test
    public void sqlRunsOnTheFormsAndEntries() throws Exception {
        // The second argument caps the rows at 1 and true asks for the match count. Amounts above
        // 3 are ink (5) and pad (9), so the total is 2 while only ink, first by name, is returned.
        SQLResult r = admin.getListSQL("select C8, C536870913 from \"" + FORM + "\" where C536870913 > 3 order by C8", 1, true);
        assertEquals(2, r.getTotalMatches());
        assertEquals(Arrays.asList(new Value("ink"), new Value(5)), r.getContents().get(0));
        assertEquals(1, r.getContents().size());
        assertRefused(422, () -> admin.getListSQL("select nothing from nowhere", 0, false));
        // A CLOB result comes back as a plain character Value.
        assertEquals(new Value("pen"), admin.getListSQL("select cast('pen' as clob)", 0, false).getContents().get(0).get(0));

        // The values fill $536870913$ with 9 and $8$ with "pen". The last argument is false, so
        // the rows arrive but the match total stays 0.
        SQLResult al = admin.getListSQLForActiveLink("PT:Sql", 0, 0, new Timestamp(0), null,
            Arrays.asList(new Value(9), new Value("pen")), 0, false);
        assertEquals(2, al.getContents().size());
        assertEquals(0, al.getTotalMatches());
        // The same link with 3 as the second argument is refused with 426, and an unknown link
        // name with 370.
        assertRefused(426, () -> admin.getListSQLForActiveLink("PT:Sql", 3, 0, new Timestamp(0), null, null, 0, false));
        assertRefused(370, () -> admin.getListSQLForActiveLink("PT:None", 0, 0, new Timestamp(0), null, null, 0, false));
    }

    @Test
    public void processesTheStandInKnows() throws Exception {
        // The shell-style double quotes are removed, and the two spaces inside them survive.
        ProcessResult r = admin.executeProcess("echo \"a  b\"");
        assertEquals(0, r.getStatus());
        assertEquals("a  b", r.getOutput());
        // With false as the second argument no output is returned, only null.
        assertEquals(null, admin.executeProcess("echo x", false).getOutput());
        // A command that is not accepted is refused with 423 before any output.
        assertRefused(423, () -> admin.executeProcess("rm -rf /"));

        // Only the values "pen" and 2 reach the link's process, giving "pen-2".
        ProcessResult run = admin.executeProcessForActiveLink("PT:Run", 0, 2, 0, new Timestamp(0),
            Arrays.asList(new Value("pen"), new Value(2)), null);
        assertEquals("pen-2", run.getOutput());
    }

    @Test
    public void applicationCommandsParseFormatAndConfirm() throws Exception {
        String text = "('Item' = \"pen\") AND ('Amount' > 3)";
        // Both users parse and format the same text, so these calls work for a non-administrator
        // too.
        for (ARServerUser u : new ARServerUser[] {admin, plain}) {
            QualifierInfo q = u.parseQualification(FORM, text);
            assertEquals(QualifierInfo.AR_COND_OP_AND, q.getOperation());
            // The right operand of the AND is the Amount comparison; its left side must resolve to
            // field 536870913.
            assertEquals(536870913, q.getRightOperand().getRelationalOperation().getOperandLeft().getFieldId());
            String formatted = u.formatQualification(FORM, q);
            // Formatting and parsing again must give an equal qualifier; field names, not ids, are
            // written back.
            assertEquals(q, u.parseQualification(FORM, formatted));
            assertTrue(formatted, formatted.contains("'Amount'"));
        }
        // A field name unknown on the form is refused with 9372.
        assertRefused(9372, () -> admin.parseQualification(FORM, "'Colour' = 1"));
        // Demo is in group 1 but not group 2, while Joe is in group 2.
        assertEquals(Arrays.asList(true, false), Arrays.asList(admin.isMemberOfGroup(1), admin.isMemberOfGroup(2)));
        assertTrue(plain.isMemberOfGroup(2));
        // The special command rewrites quoted field ids in the third argument into the form's
        // field names.
        assertEquals("'Item' = 'Amount'",
            admin.executeSpecialCommand("Application-Map-Ids-To-Names", FORM, "'8' = '536870913'").getOutput());
    }

    @Test
    public void commandsWithoutTemplateReachTheServer() throws Exception {
        // This special command, called without a form, is refused with 423.
        assertRefused(423, () -> admin.executeSpecialCommand("Application-Command", "x"));
    }

    @Test
    public void nullArgumentKeepsItsPlace() throws Exception {
        String text = "UPPER($Item$) + \"x y\"";
        // A null third argument is accepted, and the round trip returns the text unchanged,
        // including the quoted space.
        assertEquals(text, admin.formatAssignment(FORM, 8, null, admin.parseAssignment(FORM, 8, null, text)));
    }

    @Test
    public void workflowDebuggerSteps() throws Exception {
        // A real filter on FORM, whose name matches breakpoint 1 below.
        Filter filter = new Filter("PT:F1");
        filter.setFormList(new ArrayList<String>(Arrays.asList(FORM)));
        admin.createFilter(filter);
        // Debug mode is kept per user: setting it for admin leaves plain at 0.
        admin.wfdSetDebugMode(1);
        assertEquals(1, admin.wfdGetDebugMode());
        assertEquals(0, plain.wfdGetDebugMode());
        admin.wfdSetBreakpoint(1, new WfdBreakpoint(1, "PT:F1", FORM, 2, 0, false, 0));
        admin.wfdSetBreakpoint(2, new WfdBreakpoint(2, "PT:F2", FORM, 4, 1, true, 0));
        admin.wfdSetBreakpoint(3, new WfdBreakpoint(3, "PT:F3", FORM, 8, 2, false, 0));
        // Clearing breakpoint 3 a second time is refused with 424, and two remain until it is set
        // again.
        admin.wfdClearBreakpoint(3);
        assertRefused(424, () -> admin.wfdClearBreakpoint(3));
        assertEquals(2, admin.wfdListBreakpoints().size());
        admin.wfdSetBreakpoint(3, new WfdBreakpoint(3, "PT:F3", FORM, 8, 2, false, 0));

        // The first step returns {1, 1} and stops at a location on FORM in PT:F1; the qualifier
        // result is then forced to false.
        assertArrayEquals(new int[] {1, 1}, admin.wfdExecute(0));
        admin.wfdSetQualifierResult(false);
        assertEquals(new WfdDebugLocation(2, FORM, "PT:F1", 0, true), admin.wfdGetDebugLocation(0));
        assertEquals(FORM, admin.wfdGetKeywordValue(Keyword.SCHEMA.toInt()).toString());
        // At this stop there is no filter qualifier, so null is returned.
        assertNull(admin.wfdGetFilterQual());
        // The next step returns {1, 3}. After it, reading the qualifier is refused with 370, and
        // one more step returns {0, 0}, after which there is no location (425).
        assertArrayEquals("disabled 2 skipped", new int[] {1, 3}, admin.wfdExecute(0));
        assertRefused(370, () -> admin.wfdGetFilterQual());
        assertArrayEquals(new int[] {0, 0}, admin.wfdExecute(0));
        assertRefused(425, () -> admin.wfdGetDebugLocation(0));
        // Stepping again starts over with {1, 1}; wfdTerminateAPI then ends it, and the location
        // is refused once more.
        assertArrayEquals(new int[] {1, 1}, admin.wfdExecute(0));
        admin.wfdTerminateAPI(0);
        assertRefused(425, () -> admin.wfdGetDebugLocation(0));

        List<Entry> values = Arrays.asList(entry("pen", 2));
        // Field values set through the debugger are read back as the same list.
        admin.wfdSetFieldValues(values);
        assertEquals(values, admin.wfdGetFieldValues(0));
        // The USER keyword and the user context report the calling session's user; admin is
        // flagged as administrator and plain is not.
        assertEquals("Demo", admin.wfdGetKeywordValue(Keyword.USER.toInt()).toString());
        WfdUserContext ctx = admin.wfdGetUserContext(0);
        assertEquals("Demo", ctx.getUser());
        assertTrue(ctx.isAdmin());
        assertFalse(plain.wfdGetUserContext(0).isAdmin());
        // After clearing all breakpoints the list is empty. Plain, whose debug mode was never set,
        // is refused with 425 on execute.
        admin.wfdClearAllBreakpoints();
        assertEquals(0, admin.wfdListBreakpoints().size());
        assertRefused(425, () -> plain.wfdExecute(0));
    }
}
