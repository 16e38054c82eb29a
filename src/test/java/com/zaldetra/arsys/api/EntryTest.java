/*
 * Exercises entry calls on forms created once for the class. These cover create, read, set, merge
 * and delete; qualified, sorted and paged lists; multi-id reads; statistics and joined queries;
 * attachments; bulk and client-managed transactions; and XML and service calls. start() fills List
 * with 150 entries, n0 to n149, whose NUM value is i % 7, and most expected counts below follow
 * from that pattern. The other forms only get entries inside the tests that read them, and no test
 * changes List.
 */
package com.zaldetra.arsys.api;

import static com.zaldetra.arsys.api.StandIn.assertRefused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.arsys.utils.CatalogReader;

import java.lang.reflect.Constructor;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Jobs 6 (entries), 7 (transactions) and 8 (XML and services) through the stand-in. */
public class EntryTest {
    /**
     * Field id that entry() fills with the number; NUM + 1 to NUM + 3 serve as extra fields for
     * typed values and attachments.
     */
    private static final int NUM = 536870913;
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator");
    private static ARServerUser u;

    @BeforeClass
    public static void start() throws Exception {
        u = STAND_IN.classUser("Demo", "pw");
        StandIn.createForms(u, "List", "Basic", "Owner", "Files", "Bulk", "Txn", "Xml");
        // Entry i gets text n<i> and number i % 7, so n149 has 2 and n42 has 0.
        for (int i = 0; i < 150; i++) {
            u.createEntry("List", entry("n" + i, i % 7));
        }
    }

    private static Entry entry(String text, int num) {
        Entry e = new Entry();
        e.put(8, new Value(text));
        e.put(NUM, new Value(num));
        return e;
    }

    /**
     * Builds a qualifier with a single comparison: field fieldId on the left, the constant on the
     * right, and op passed through unchanged.
     */
    private static QualifierInfo rel(int op, int fieldId, Value value) {
        return new QualifierInfo(new RelationalOperationInfo(op, new ArithmeticOrRelationalOperand(1, fieldId),
            new ArithmeticOrRelationalOperand(value)));
    }

    @Test
    public void entriesAreCreatedReadSetMergedAndDeleted() throws Exception {
        String id = u.createEntry("Basic", entry("first", 1));
        // The value at field 1 of the read entry equals the id that createEntry returned.
        assertEquals(id, u.getEntry("Basic", id, null).get(1).getValue());
        Timestamp before = new Timestamp(1);
        u.setEntry("Basic", id, entry("second", 2), null, 0);
        // Field 9 is never set, so asking for it gives a value of DataType.NULL.
        Entry got = u.getEntry("Basic", id, new int[] {8, 9});
        assertEquals("second", got.get(8).getValue());
        assertEquals(DataType.NULL, got.get(9).getDataType());
        // A timestamp of 1 is older than the set just made, and the call is refused with 381.
        assertRefused(381, () -> u.setEntry("Basic", id, entry("third", 3), before, 0));
        Entry merged = entry("merged", 4);
        // With the id in field 1, mergeEntry updates that entry and returns its id; the next
        // merge, without an id, creates an entry whose id sorts after it.
        merged.put(1, new Value(id));
        assertEquals(id, u.mergeEntry("Basic", merged, 0));
        assertEquals("merged", u.getEntry("Basic", id, null).get(8).getValue());
        String other = u.mergeEntry("Basic", entry("new", 5), 0);
        assertTrue(other.compareTo(id) > 0);
        u.deleteEntry("Basic", id, 0);
        assertRefused(380, () -> u.getEntry("Basic", id, null));
        assertRefused(380, () -> u.deleteEntry("Basic", id, 0));
    }

    @Test
    public void callersMakeValuesOfOtherTypes() throws Exception {
        // getConstructor only finds public constructors, so this also checks that callers can
        // reach Value(DataType, Object).
        Constructor<Value> make = Value.class.getConstructor(DataType.class, Object.class);
        Entry e = entry("typed", 1);
        e.put(NUM + 1, make.newInstance(DataType.REAL, 2.5));
        e.put(NUM + 2, make.newInstance(DataType.TIME, new Timestamp(1700000000L)));
        e.put(NUM + 3, make.newInstance(DataType.DECIMAL, new BigDecimal("1.25")));
        Entry got = u.getEntry("Basic", u.createEntry("Basic", e), null);
        assertEquals(2.5, got.get(NUM + 1).getValue());
        // The time value comes back as the same count that was passed to Timestamp.
        assertEquals(1700000000L, got.get(NUM + 2).getTimestampValue());
        assertEquals(new BigDecimal("1.25"), got.get(NUM + 3).getValue());
    }

    @Test
    public void listsFilterSortAndChunk() throws Exception {
        OutputInteger total = new OutputInteger(0);
        // total receives the match count. The first list field is shown five characters wide with
        // a bar after it, so entry 149 reads n149, a space, the bar and then 149 % 7 = 2.
        List<EntryListInfo> all = u.getListEntry("List", null, 0, 0, null,
            Arrays.asList(new EntryListFieldInfo(8, 5, "|"), new EntryListFieldInfo(NUM, 0, "")), false, total);
        assertEquals(150, all.size());
        assertEquals(150, total.intValue());
        assertEquals("n149 |2", all.get(149).getDescription());
        QualifierInfo q = new QualifierInfo(QualifierInfo.AR_COND_OP_AND, rel(3, NUM, new Value(5)),
            new QualifierInfo(QualifierInfo.AR_COND_OP_NOT, rel(7, 8, new Value("n1%")), null));
        List<Entry> found = u.getListEntryObjects("List", q, 0, 0,
            Arrays.asList(new SortInfo(NUM, 2), new SortInfo(8, 1)), new int[] {8, NUM}, false, total);
        // The loop gives 25: 42 of the 150 numbers are 5 or 6, less 3 in n10 to n19 (12, 13 and
        // 19) and 14 in n100 to n149.
        int expected = 0;
        for (int i = 0; i < 150; i++) {
            expected += i % 7 >= 5 && !("n" + i).startsWith("n1") ? 1 : 0;
        }
        assertEquals(expected, total.intValue());
        assertEquals(expected, found.size());
        assertEquals("n20", found.get(0).get(8).getValue());
        assertEquals(6, found.get(0).get(NUM).getValue());
        assertEquals(5, found.get(found.size() - 1).get(NUM).getValue());
        // Starting at 2 and taking at most 5 of the 25 matches returns exactly 5.
        assertEquals(5, u.getListEntryObjects("List", q, 2, 5, null, null, false, null).size());
        Value nul = new Value(DataType.KEYWORD, Keyword.NULL);
        // The first branch matches the ten texts n0 to n9; the second needs NUM to equal 99, which
        // no entry has, so the total stays 10.
        QualifierInfo or = new QualifierInfo(QualifierInfo.AR_COND_OP_OR, rel(7, 8, new Value("n_")),
            new QualifierInfo(QualifierInfo.AR_COND_OP_AND, rel(6, NUM, nul), rel(1, NUM, new Value(99))));
        assertEquals(10, u.getListEntry("List", or, 0, 0, null, null, false, null).size());
        // Field 9 is unset on every entry, so comparing it with the NULL keyword matches all 150.
        assertEquals(150, u.getListEntry("List", rel(1, 9, nul), 0, 0, null, null, false, null).size());
        // n42 has 42 % 7 = 0, and total reports the single match.
        Entry one = u.getOneEntryObject("List", rel(1, 8, new Value("n42")), null, new int[] {NUM}, false, total);
        assertEquals(0, one.get(NUM).getValue());
        assertEquals(1, total.intValue());
        QualifierInfo user = rel(1, 2, new Value(DataType.KEYWORD, Keyword.USER));
        final List<Entry> rows = new ArrayList<Entry>();
        // Each row is handed to rows::add. The qualifier compares field 2 with the USER keyword
        // and is expected to match every List entry, so starting at 140 leaves the ten rows n140
        // to n149.
        u.getListEntryObjects("List", user, 140, 0, null, new int[] {8}, false, total, rows::add);
        assertEquals(10, rows.size());
        assertEquals("n140", rows.get(0).get(8).getValue());
        // Using the VUI keyword in a qualifier is refused with 382.
        assertRefused(382, () -> u.getListEntry("List", rel(1, 8, new Value(DataType.KEYWORD, Keyword.VUI)),
            0, 0, null, null, false, null));
    }

    @Test
    public void multipleEntriesComeInChunksWithNullForMissingIds() throws Exception {
        List<EntryListInfo> all = u.getListEntry("List", null, 0, 0, null, null, false, null);
        List<String> ids = new ArrayList<String>();
        for (EntryListInfo e : all) {
            ids.add(e.getEntryID());
        }
        // The unknown id inserted at index 3 shifts the rest, so 151 results come back, with null
        // at 3 and n149 last.
        ids.add(3, "999999999999999");
        List<Entry> got = u.getListEntryObjects("List", ids, new int[] {1, 8, NUM});
        assertEquals(151, got.size());
        assertNull(got.get(3));
        assertEquals("n149", got.get(150).get(8).getValue());
        assertEquals(149 % 7, got.get(150).get(NUM).getValue());
        assertEquals(ids.get(100), got.get(100).get(1).getValue());
    }

    @Test
    public void statisticsGroupAndMultiFormQueriesJoin() throws Exception {
        // Grouping by NUM and summing it, the second group is number 1; entries 1, 8, ... 148 have
        // it, 22 of them, so the sum is 22.
        List<StatisticsResultInfo> stats = u.getEntryStatistics("List", rel(4, NUM, new Value(2)),
            new ArithmeticOrRelationalOperand(1, NUM), StatisticsResultInfo.AR_STAT_OP_SUM, new int[] {NUM});
        assertEquals(2, stats.size());
        assertEquals(1, stats.get(1).getGroupByValues().get(0).getValue());
        assertEquals(22, stats.get(1).getResult().getValue());
        u.createEntry("Owner", entry("n3", 100));
        u.createEntry("Owner", entry("zz", 101));
        // Joins List as a with Owner as b on equal text; only n3 exists in both, so one row comes
        // back carrying Owner's number 100.
        QuerySourceForm a = new QuerySourceForm("List", "a");
        QuerySourceForm b = new QuerySourceForm("Owner", "b");
        ArithmeticOrRelationalOperand fa = new ArithmeticOrRelationalOperand(1, 8);
        fa.setSource(a);
        ArithmeticOrRelationalOperand fb = new ArithmeticOrRelationalOperand(1, NUM);
        fb.setSource(b);
        ArithmeticOrRelationalOperand fb8 = new ArithmeticOrRelationalOperand(1, 8);
        fb8.setSource(b);
        RegularQuery rq = new RegularQuery(Arrays.<IQuerySource>asList(a, b), Arrays.asList(fa, fb),
            new QualifierInfo(new RelationalOperationInfo(1, fa, fb8)));
        OutputInteger total = new OutputInteger(0);
        List<QuerySourceValues> rows = u.getListEntryObjects(rq, 0, 0, false, total);
        assertEquals(1, total.intValue());
        assertEquals("n3", rows.get(0).get(a).get(8).getValue());
        assertEquals(100, rows.get(0).get(b).get(NUM).getValue());
    }

    @Test
    public void blobsAndSetGetEntry() throws Exception {
        Entry e = entry("file", 0);
        e.put(NUM + 1, new Value(DataType.ATTACH, new AttachmentValue("a.txt", "content".getBytes("UTF-8"))));
        String id = u.createEntry("Files", e);
        assertArrayEquals("content".getBytes("UTF-8"), u.getEntryBlob("Files", id, NUM + 1));
        // Field 8 is not an attachment, so asking for its blob is refused with 385.
        assertRefused(385, () -> u.getEntryBlob("Files", id, 8));
        Entry got = u.setGetEntry("Files", id, entry("changed", 7), null, 0, new int[] {8});
        assertEquals("changed", got.get(8).getValue());
        // With option 3 the set part reports nothing, and only the get part fails with 380.
        try {
            u.setGetEntry("Files", id, entry("x", 1), null, 3, null);
            fail();
        } catch (ARSetGetEntryException ex) {
            assertTrue(ex.getSeStatus().isEmpty());
            assertEquals(380, ex.getGeStatus().get(0).getMessageNum());
        }
        // An unknown id fails in the set part with 380.
        try {
            u.setGetEntry("Files", "000000000000099", entry("x", 1), null, 0, null);
            fail();
        } catch (ARSetGetEntryException ex) {
            assertEquals(380, ex.getSeStatus().get(0).getMessageNum());
        }
    }

    @Test
    public void bulkCallsRunAtCommitOrAreDropped() throws Exception {
        // Calls inside the bulk transaction are only queued, so the form stays empty until ending
        // with 1. That call returns one result per queued call, and the XML call's result is an
        // XMLEntryReturn.
        u.beginBulkEntryTransaction();
        u.createEntry("Bulk", entry("a", 1));
        u.xmlCreateEntry(null, "Bulk", "<Entry><Field id='8'>b</Field></Entry>", null);
        assertEquals(0, u.getListEntry("Bulk", null, 0, 0, null, null, false, null).size());
        List<BulkEntryReturn> done = u.endBulkEntryTransaction(1);
        assertEquals(2, done.size());
        assertTrue(((XMLEntryReturn) done.get(1)).getOutputDoc().contains(">b</Field>"));
        assertEquals(2, u.getListEntry("Bulk", null, 0, 0, null, null, false, null).size());
        u.beginBulkEntryTransaction();
        u.createEntry("Bulk", entry("c", 1));
        u.deleteEntry("Bulk", "000000000000077", 0);
        // The delete of an unknown id makes the end call throw ARBulkException pointing at call
        // index 1; the create queued with it is not kept either, as the count of 2 further down
        // shows.
        try {
            u.endBulkEntryTransaction(1);
            fail();
        } catch (ARBulkException ex) {
            assertEquals(1, ex.getBulkEntryReturn().get(1).getEntryIndex());
            assertEquals(380, ex.getLastStatus().get(0).getMessageNum());
        }
        u.beginBulkEntryTransaction();
        u.createEntry("Bulk", entry("d", 1));
        // Ending with 2 returns nothing and keeps d out; another end call with no transaction open
        // is refused with 383.
        assertTrue(u.endBulkEntryTransaction(2).isEmpty());
        assertEquals(2, u.getListEntry("Bulk", null, 0, 0, null, null, false, null).size());
        assertRefused(383, () -> u.endBulkEntryTransaction(1));
    }

    @Test
    public void bulkMergeKeepsTheEntryId() throws Exception {
        Entry merged = entry("m", 1);
        merged.setEntryId("000000000000001");
        u.beginBulkEntryTransaction();
        // The merge only runs at the end call, and the entry object passed in still carries the id
        // that was set on it.
        u.mergeEntry("Bulk", merged, 0);
        u.endBulkEntryTransaction(2);
        assertEquals("000000000000001", merged.getEntryId());
    }

    @Test
    public void statusesInsideBulkAndSetGetErrorsCarryTheCatalogText() throws Exception {
        // The catalog text of message 380 must appear both in bulk call statuses and in
        // setGetEntry failures.
        String text = CatalogReader.getInstance().getMessage(380);
        u.beginBulkEntryTransaction();
        u.deleteEntry("Bulk", "000000000000078", 0);
        try {
            u.endBulkEntryTransaction(1);
            fail();
        } catch (ARBulkException ex) {
            assertEquals(text, ex.getBulkEntryReturn().get(0).getCallStatus().get(0).getMessageText());
        }
        try {
            u.setGetEntry("Files", "000000000000098", entry("x", 1), null, 0, null);
            fail();
        } catch (ARSetGetEntryException ex) {
            assertEquals(text, ex.getSeStatus().get(0).getMessageText());
        }
    }

    @Test
    public void clientManagedTransactionsCommitOrRollBack() throws Exception {
        // The handle stays on the session until ending with 1 commits; the second transaction ends
        // with 2, which undoes both the set and the create.
        String handle = u.beginClientManagedTransaction();
        assertEquals(handle, u.getTransactionHandle());
        String id = u.createEntry("Txn", entry("kept", 1));
        u.endClientManagedTransaction(1);
        assertNull(u.getTransactionHandle());
        u.beginClientManagedTransaction();
        u.setEntry("Txn", id, entry("undone", 2), null, 0);
        u.createEntry("Txn", entry("gone", 3));
        u.endClientManagedTransaction(2);
        assertEquals(1, u.getListEntry("Txn", null, 0, 0, null, null, false, null).size());
        assertEquals("kept", u.getEntry("Txn", id, null).get(8).getValue());
        // An unknown handle makes the next call fail with 383, and removeClientManagedTransaction
        // clears the handle.
        u.setClientManagedTransaction("TXN-unknown");
        assertRefused(383, () -> u.createEntry("Txn", entry("x", 1)));
        u.removeClientManagedTransaction();
        assertNull(u.getTransactionHandle());
    }

    @Test
    public void xmlCallsAndServicesAnswerFromTheEntries() throws Exception {
        String created = u.xmlCreateEntry(null, "Xml", "<Entry><Field id='8'>hello</Field>"
            + "<Field id='" + NUM + "' type='2'>5</Field></Entry>", null);
        // The regex keeps only the digits of the id attribute on the returned Entry element.
        String id = created.replaceAll("(?s)^<Entry[^>]* id=\"(\\d+)\".*", "$1");
        assertEquals(5, u.getEntry("Xml", id, null).get(NUM).getValue());
        String set = u.xmlSetEntry(null, "Xml", "<Entry id='" + id + "'><Field id='8'>bye</Field></Entry>", null,
            null, null);
        assertTrue(set.contains(">bye</Field>"));
        String read = u.xmlGetEntry(null, "Xml", "<Entry id='" + id + "'><Field id='8'/></Entry>", null);
        // Only field 8 was asked for, so the output has no field carrying type="2".
        assertTrue(read.contains(">bye</Field>") && !read.contains("type=\"2\""));
        // Unparseable XML is refused with 384.
        assertRefused(384, () -> u.xmlGetEntry(null, "Xml", "<Entry", null));
        // The reply combines the stored text bye with the 9 sent in; the executeService call below
        // must also leave the stored number at 5.
        String served = u.xmlExecuteService("Xml", "p", null, id,
            "<Entry><Field id='" + NUM + "' type='2'>9</Field></Entry>", null);
        assertTrue(served.contains(">bye</Field>") && served.contains(">9</Field>"));
        Entry in = entry("asked", 11);
        in.put(1, new Value(id));
        Entry out = u.executeService("Xml", "p", in, new int[] {8, NUM});
        assertEquals("asked", out.get(8).getValue());
        assertEquals(5, u.getEntry("Xml", id, null).get(NUM).getValue());
    }
}
