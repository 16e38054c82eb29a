/*
 * Starts a loopback ONC RPC TCP server that answers from prepared lists, and checks that
 * ARServerUser gathers a reply sent over several rounds and sends a large import over several
 * calls. The handler records the control done flag of every import and variant call in
 * requestDone. The round index is the count of recorded calls minus one, so replies are picked in
 * call order. Procedure 97 is answered with an empty server-info reply and is not recorded.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;

import com.zaldetra.arsys.arrpc.ArBoolean;
import com.zaldetra.arsys.arrpc.ArFieldValueList;
import com.zaldetra.arsys.arrpc.ArFieldValueStruct;
import com.zaldetra.arsys.arrpc.ArGetMultipleEntries12Out;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12In;
import com.zaldetra.arsys.arrpc.ArGetServerInfo12Out;
import com.zaldetra.arsys.arrpc.ArImport15In;
import com.zaldetra.arsys.arrpc.ArRpcProcedures;
import com.zaldetra.arsys.arrpc.ArValueStruct;
import com.zaldetra.arsys.arrpc.ArVariantCallIn;
import com.zaldetra.arsys.arrpc.ArVariantCallOut;

import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.acplt.oncrpc.server.OncRpcTcpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The chunk rounds of ProxyJRpc against a server that answers in pieces. */
public class ProxyJRpcChunkTest {
    /**
     * One piece per round for buffer replies; only the reply to the last round is marked done.
     */
    private static final String[] CHUNKS = {"<entry>", "text", "</entry>"};
    private static final int DIARY = 536870914;

    /**
     * Replies to multiple-entries calls, by round; entryChunk fills them before the test makes its
     * call.
     */
    private final List<ArGetMultipleEntries12Out> entryChunks = new ArrayList<ArGetMultipleEntries12Out>();

    /**
     * Done flag of each recorded call, in arrival order; the tests compare the whole list.
     */
    private final List<Integer> requestDone = new ArrayList<Integer>();
    private OncRpcTcpServer server;
    private ARServerUser user;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which is read back with getPort below.
        server = new OncRpcTcpServer((program, version, procedure, in, out) -> {
            if (procedure == 97) {
                new ArGetServerInfo12In().xdrDecode(in);
                return new ArGetServerInfo12Out();
            }
            ArVariantCallOut reply = new ArVariantCallOut();
            // Import calls are decoded with their own type. Their flag is recorded and an empty
            // reply is returned, with no round lookup.
            if (procedure == ArRpcProcedures.AR_IMPORT) {
                ArImport15In call = new ArImport15In();
                call.xdrDecode(in);
                requestDone.add(Integer.valueOf(call.control.done.value));
                return reply;
            }
            ArVariantCallIn call = new ArVariantCallIn();
            call.xdrDecode(in);
            requestDone.add(Integer.valueOf(call.control.done.value));
            // The third recorded call gives size 3 and round 2, so CHUNKS[2] is sent with done set
            // to 1.
            int round = requestDone.size() - 1;
            if (procedure == ArRpcProcedures.AR_GET_MULTIPLE_ENTRIES) {
                return entryChunks.get(round);
            }
            reply.result = CHUNKS[round].getBytes(StandardCharsets.UTF_8);
            reply.control.done = new ArBoolean((byte) (round == CHUNKS.length - 1 ? 1 : 0));
            return reply;
        }, InetAddress.getLoopbackAddress(), 0, 65536);
        server.start();
        // Connects as Demo with an empty password to the port the server picked.
        user = new ARServerUser("Demo", "", "", "127.0.0.1", server.getPort());
    }

    @After
    public void stopServer() throws Exception {
        server.close();
    }

    @Test
    public void bufferReplyIsGatheredRoundByRound() throws Exception {
        assertEquals("<entry>text</entry>", user.xmlGetEntry("schema", "item", "", null));
        // The first call carries done 1 and the two follow-up calls carry 0.
        assertEquals(Arrays.asList(1, 0, 0), requestDone);
    }

    /**
     * Only the value slot for the given type is filled; the other stays null.
     */
    private static ArFieldValueStruct field(int id, int type, String text) {
        ArFieldValueStruct f = new ArFieldValueStruct();
        f.fieldId.value = id;
        f.value = new ArValueStruct(type);
        f.value.charVal = type == ArValueStruct.TYPE_CHAR ? text : null;
        f.value.diaryVal = type == ArValueStruct.TYPE_DIARY ? text : null;
        return f;
    }

    /** A reply chunk of one entry's fields, grouped four at a time. */
    private void entryChunk(boolean done, ArFieldValueStruct... fields) {
        // Each chunk holds one entry, with fieldPerEntry 4, and totalSent is the number of fields
        // in this chunk alone.
        ArGetMultipleEntries12Out out = new ArGetMultipleEntries12Out();
        out.existList.value = new ArBoolean[] {new ArBoolean((byte) 1)};
        out.fieldList.value = new ArFieldValueList[] {new ArFieldValueList(fields)};
        out.fieldPerEntry = 4;
        out.totalSent = fields.length;
        out.control.done = new ArBoolean((byte) (done ? 1 : 0));
        entryChunks.add(out);
    }

    @Test
    public void diaryCutAcrossShortChunksIsJoined() throws Exception {
        DiaryListValue diary = new DiaryListValue();
        diary.add(new DiaryItem("Joe", new Timestamp(1000L), "printer jams on every second page"));
        String text = diary.encode();
        // The diary text is cut after 20 characters, so its two pieces end one chunk and start the
        // next. The client must join them into one field value.
        entryChunk(false, field(1, ArValueStruct.TYPE_CHAR, "000000000000001"),
            field(DIARY, ArValueStruct.TYPE_DIARY, text.substring(0, 20)));
        entryChunk(false, field(DIARY, ArValueStruct.TYPE_DIARY, text.substring(20)),
            field(8, ArValueStruct.TYPE_CHAR, "Printer"));
        entryChunk(true, field(2, ArValueStruct.TYPE_CHAR, "Joe"));

        // The call must come back with one entry that holds the whole diary and the fields from
        // all three chunks.
        Entry entry = user.getListEntryObjects("schema", Arrays.asList("000000000000001"), null).get(0);
        assertEquals(diary, entry.get(DIARY).getValue());
        assertEquals("Printer", entry.get(8).getValue());
        assertEquals("Joe", entry.get(2).getValue());
        assertEquals(Arrays.asList(1, 0, 0), requestDone);
    }

    @Test
    public void largeImportIsSentInChunksUntilTheLastOneSaysDone() throws Exception {
        // 1,200,000 letters from a seeded Random give the same text on every run.
        char[] text = new char[1200000];
        Random random = new Random(5);
        for (int i = 0; i < text.length; i++) {
            text[i] = (char) ('a' + random.nextInt(26));
        }
        user.importDefFromBuffer(new String(text), 1, null);
        // Two import calls are made: the first says not done and the second says done.
        assertEquals(Arrays.asList(0, 1), requestDone);
    }
}
