/*
 * Runs qualification and assignment parsing, formatting and encoding, diary encoding,
 * status-history parsing, call recording and extended-class results through ARServerUser sessions
 * from the StandIn class rule. fields() builds an enum Status field with the items New, Open and
 * Fixed, plus three character fields, so qualification text can name them in quotes. Some tests
 * parse against that local list. Others parse against a form created on the server from the same
 * fields, and must give the same results.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.arsys.api.internal.ApiRecorder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.ClassRule;
import org.junit.Test;

/** Jobs 16, 17, 18, 26 and 27 as a caller runs them through ARServerUser. */
public class LocalJobsTest {
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator");

    public static class MyEntry extends Entry {
        private static final long serialVersionUID = 1L;
    }

    private static ARServerUser user() {
        return STAND_IN.user("Demo", "pw");
    }

    /**
     * Sets the id and name, sets the type to CHAR, and returns the field itself, so a caller can
     * cast the result back to the subclass it passed in.
     */
    private static Field field(Field f, int id, String name) {
        f.setFieldID(id);
        f.setName(name);
        f.setDataType(DataType.CHAR.toInt());
        return f;
    }

    private static List<Field> fields() {
        SelectionField status = (SelectionField) field(new SelectionField(), 7, "Status");
        status.setEnumItems(Arrays.asList("New", "Open", "Fixed"));
        // The type is switched to ENUM after field() has set it to CHAR.
        status.setDataType(DataType.ENUM.toInt());
        // Each call builds new Field objects, so separate lists carry the same ids and names.
        return Arrays.asList(status, field(new Field(), 2, "Submitter"), field(new Field(), 8, "Priority"),
                field(new Field(), 15, "Status History"));
    }

    @Test
    public void qualificationsParseFormatAndEncode() throws ARException {
        ARServerUser u = user();
        String text = "'Status' = \"Fixed\" AND ('Priority' > 2 OR 'Submitter' LIKE \"a%\")";
        // With the final argument true, an unknown field name throws; with false, as at the end of
        // this test, the same text returns null.
        QualifierInfo q = u.parseQualification(text, fields(), null, 0, true);
        // AND is at the top because the parenthesised OR is its right operand.
        assertEquals(QualifierInfo.AR_COND_OP_AND, q.getOperation());
        // The right operand is the OR, whose left operand is 'Priority' > 2, whose left side is
        // field 8.
        assertEquals(8, q.getRightOperand().getLeftOperand().getRelationalOperation().getOperandLeft().getFieldId());
        // Formatting gives back exactly the input text, so spacing, quoting and the parentheses
        // round-trip.
        assertEquals(text, u.formatQualification(q, fields(), null, 0, false));
        assertEquals(q, u.decodeQualification(u.encodeQualification(q)));
        assertEquals(q, u.decodeARQualifierStruct(u.encodeARQualifierStruct(q)));
        // Empty text yields no qualifier at all.
        assertNull(u.parseQualification("", fields(), null, 0, true));
        try {
            u.parseQualification("'Nope' = 1", fields(), null, 0, true);
            fail();
        } catch (ARException e) {
            assertEquals(9372, e.getLastStatus().get(0).getMessageNum());
        }
        assertNull(u.parseQualification("'Nope' = 1", fields(), null, 0, false));
    }

    @Test
    public void theServerParsesAndFormatsAgainstTheFieldsOfAForm() throws ARException {
        ARServerUser u = user();
        Form form = new Form();
        form.setName("QualForm");
        u.createForm(form);
        List<Field> fields = fields();
        // Each field is tied to QualForm, so createMultipleFields adds it to that form.
        for (Field f : fields) {
            f.setForm("QualForm");
        }
        u.createMultipleFields(fields);

        String text = "'Status' = \"Fixed\" AND 'Priority' > 2";
        QualifierInfo q = u.parseQualification("QualForm", text);
        // Parsing by form name must match parsing against the local field list.
        assertEquals(u.parseQualification(text, fields(), null, 0, true), q);
        assertEquals(q, u.parseFilterQualification("QualForm", text));
        assertEquals(text, u.formatQualification("QualForm", q));
        // A set-if qualification names two forms and may refer to a field value with $...$.
        QualifierInfo setIf = u.parseSetIfQualification("QualForm", "QualForm", "'Priority' = $Priority$");
        assertEquals("'Priority' = $Priority$", u.formatSetIfQualification("QualForm", "QualForm", setIf));
        AssignInfo a = u.parseAssignment("QualForm", 2, "here", "UPPER($Submitter$)");
        // A function call such as UPPER parses as a function assignment.
        assertEquals(AssignInfo.AR_ASSIGN_TYPE_FUNCTION, a.getAssignType());
        assertEquals("UPPER($Submitter$)", u.formatAssignment("QualForm", 2, "here", a));
        try {
            // A form that does not exist makes the call throw rather than return null.
            u.parseQualification("NoForm", text);
            fail();
        } catch (ARException e) {
            assertEquals(365, e.getLastStatus().get(0).getMessageNum());
        }
        u.logout();
    }

    @Test
    public void encodedSetIfQualificationReadsBack() throws ARException {
        ARServerUser u = user();
        QualifierInfo q = u.parseQualification("'Priority' > 2", fields(), null, 0, true);
        // With no such form, formatting returns text starting with encoded:, and parsing accepts
        // that text in place of readable text.
        String encoded = u.formatSetIfQualification("NoForm", "NoForm", q);
        assertTrue(encoded, encoded.startsWith("encoded:"));
        assertEquals(q, u.parseSetIfQualification("NoForm", "NoForm", encoded));
        u.logout();
    }

    @Test
    public void assignmentsParseFormatAndEncode() throws ARException {
        ARServerUser u = user();
        // The top-level + makes the whole expression arithmetic, with the function call as one
        // operand.
        AssignInfo a = u.parseAssignment("UPPER($Submitter$) + \" x\"", null, fields().get(1), fields(), null, null,
                null, 0, false, false, false, 0);
        assertEquals(AssignInfo.AR_ASSIGN_TYPE_ARITH, a.getAssignType());
        assertEquals("UPPER($Submitter$) + \" x\"", u.formatAssignment(a, fields(), null, false));
        // Each of the three encode and decode pairs must round-trip to an equal assignment.
        assertEquals(a, u.decodeAssignment(u.encodeAssignment(a)));
        assertEquals(a, u.decodeARAssignStruct(u.encodeARAssignStruct(a)));
        assertEquals(a, u.decodeDSOPoolAssignment(u.encodeDSOPoolAssignment(a)));
        try {
            // Malformed encoded text throws rather than returning a partial assignment.
            u.decodeAssignment("X1;");
            fail();
        } catch (ARException e) {
            assertEquals(9373, e.getLastStatus().get(0).getMessageNum());
        }
    }

    @Test
    public void diaryAndStatusHistoryRoundTrip() throws ARException {
        ARServerUser u = user();
        DiaryListValue diary = new DiaryListValue();
        diary.add(new DiaryItem("Joe", new Timestamp(1000L), "fixed it"));
        // encodeDiary is static, while decoding goes through the session.
        assertEquals(diary, u.decodeDiary(ARServerUser.encodeDiary(diary)));

        // Open is the second Status item, so the enum value is 1 (New is 0), and the TIME part
        // reads as type 2.
        QualifierInfo q = u.parseQualification("'Status-History.Open.TIME' > 5", fields(), null, 0, true);
        StatusHistoryValueIndicator ind = q.getRelationalOperation().getOperandLeft().getStatusHistory();
        assertEquals(1, ind.getEnumValue());
        assertEquals(2, ind.getType());
    }

    @Test
    public void recordingWritesTheCallsBetweenStartAndStop() throws Exception {
        ARServerUser u = user();
        // startRecording returns the paths it writes to, and the first one is read back below.
        List<String> files = u.startRecording(ApiRecorder.LEVEL_CALLS, "localjobs");
        File file = new File(files.get(0));
        try {
            u.verifyUser();
            u.stopRecording();
            // This call comes after stopRecording, so it must not appear in the file.
            u.getServerInfo(new int[] {4});
            String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains("[localjobs] call ARVerifyUser (ver)"));
            assertTrue(text, text.contains("[localjobs] status OK"));
            assertFalse(text, text.contains("ARGetServerInfo"));
        } finally {
            // The file is deleted and the session logged out even when an assertion fails.
            file.delete();
            u.logout();
        }
    }

    @Test
    public void registeredExtendingClassIsBuiltForResults() throws ARException {
        ARServerUser u = user();
        StandIn.createForms(u, "Ext");
        Entry entry = new Entry();
        entry.put(8, new Value("extended"));
        String id = u.createEntry("Ext", entry);
        // With no registry set, a plain Entry comes back.
        assertEquals(Entry.class, u.getEntry("Ext", id, null).getClass());

        ExtendedClassRegistry registry = new ExtendedClassRegistry();
        registry.registerExtendedClass(Entry.class, MyEntry.class);
        // The registry is set after the entry was stored, so the result class is chosen when
        // results are built.
        u.setExtendedClassRegistry(registry);
        Entry back = u.getEntry("Ext", id, new int[] {8});
        assertEquals(MyEntry.class, back.getClass());
        assertEquals("extended", back.get(8).getValue());
        u.logout();
    }
}
