/*
 * Drives container, image, support-file, definition export and import, and overlay calls on one
 * ARServerUser that logs in once per class through the StandIn class rule. Each check reads back
 * what was stored. Every test creates its own CT: objects and deletes them again at its end. The
 * type-filtered container list and the empty image list therefore assume that no other test has
 * left objects behind. Refusals are checked by status number through assertRefused. Several tests
 * read objects back before deleting them, so the later comparisons run against the fetched copies.
 */
package com.zaldetra.arsys.api;

import static com.zaldetra.arsys.api.StandIn.assertRefused;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zaldetra.arsys.api.internal.ApiRecorder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Jobs 14 (containers, images, support files) and 15 (definitions, overlays) through the stand-in. */
public class ContainerTest {
    /**
     * Class rule shared by all tests; its colon-separated spec carries the same name and password
     * that start() passes to classUser.
     */
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator");
    /**
     * One session for the whole class, set in start() before any test runs; because every test
     * shares it, a test that fails midway can leave objects that later list checks would see.
     */
    private static ARServerUser user;

    @BeforeClass
    public static void start() throws Exception {
        user = STAND_IN.classUser("Demo", "pw");
    }

    /**
     * Builds an unsaved container that is always owned by Demo; the varargs become its reference
     * list in the given order, which the getReferences assertions compare against.
     */
    private static Container container(String name, int type, String... refs) {
        Container c = new Container();
        c.setName(name);
        c.setType(type);
        c.setOwner("Demo");
        c.setReferences(Arrays.asList(refs));
        return c;
    }

    /**
     * The fixed seed gives identical bytes on every run, so read-back content can be compared with
     * assertArrayEquals; seeds 1, 2 and 3 keep the three large payloads different.
     */
    private static byte[] random(int size, long seed) {
        byte[] b = new byte[size];
        new Random(seed).nextBytes(b);
        return b;
    }

    @Test
    public void containersStoredSetListedAndDeleted() throws Exception {
        user.createContainer(container("CT:Guide", 2, "CT:Link1", "CT:Link2"));
        user.createContainer(container("CT:Service", Container.TYPE_WEB_SERVICE));
        Container got = user.getContainer("CT:Guide");
        assertEquals(Arrays.asList("CT:Link1", "CT:Link2"), got.getReferences());
        assertEquals("Demo", got.getOwner());
        // A container made with TYPE_WEB_SERVICE is expected to come back as the WebService
        // subclass.
        assertTrue(user.getContainer("CT:Service") instanceof WebService);

        got.setReferences(Arrays.asList("CT:Link3"));
        // setNewName renames the container when setContainer runs: afterwards the new references
        // are read under CT:Guide2, and the old name is refused with 390.
        got.setNewName("CT:Guide2");
        user.setContainer(got);
        assertEquals(Arrays.asList("CT:Link3"), user.getContainer("CT:Guide2").getReferences());
        assertRefused(390, () -> user.getContainer("CT:Guide"));

        // Only CT:Guide2 has type 2, so the type filter leaves out CT:Service; this list would
        // grow if another test left a type-2 container behind.
        assertEquals(Arrays.asList("CT:Guide2"), user.getListContainer(0, new int[] {2}, true, null, null));
        // An owner condition naming Nobody matches neither container, since container() always
        // sets Demo as owner.
        List<Container> byOwner = user.getListContainerObjects(0, null, true,
            Collections.singletonList(new ContainerOwner(1, "Nobody")), null, null);
        assertTrue(byOwner.isEmpty());
        // Results follow the requested order, so index 0 is CT:Service even though it was created
        // second.
        List<Container> many = user.getListContainerObjects(Arrays.asList("CT:Service", "CT:Guide2"));
        assertEquals(2, many.size());
        assertEquals(Container.TYPE_WEB_SERVICE, many.get(0).getType());

        // Reusing an existing name is refused with 391, even when the type differs.
        assertRefused(391, () -> user.createContainer(container("CT:Service", 1)));
        user.deleteContainer("CT:Service", 0);
        user.deleteContainer("CT:Guide2", 0);
        // A second delete of the same name gives the same 390 as reading a missing one.
        assertRefused(390, () -> user.deleteContainer("CT:Service", 0));
    }

    @Test
    public void imageObjectsKeepTheirObjectProperties() throws Exception {
        Image image = new Image("CT:Props", "png", new byte[] {4, 5});
        ObjectPropertyMap props = new ObjectPropertyMap();
        props.put(90, new Value("tagged"));
        image.setProperties(props);
        user.createImage(image);
        // The list is fetched before the delete and compared only afterwards, so the image is
        // removed even when the properties turn out to differ.
        List<Image> got = user.getListImageObjects(Arrays.asList("CT:Props"));
        user.deleteImage("CT:Props", false);
        assertEquals(props, got.get(0).getProperties());
    }

    @Test
    public void imagesComeBackInChunkedRounds() throws Exception {
        byte[] big = random(200000, 1);
        Image a = new Image("CT:Big", "png", big);
        a.setDescription("large");
        user.createImage(a);
        user.createImage(new Image("CT:Small", "jpg", new byte[] {1, 2, 3}), "area1");

        // The missing name in the middle keeps its slot as null, so the results line up with the
        // requested names; the 200000-byte image is then compared whole.
        List<Image> got = user.getListImageObjects(Arrays.asList("CT:Small", "CT:None", "CT:Big"));
        assertArrayEquals(new byte[] {1, 2, 3}, got.get(0).getContent());
        assertNull(got.get(1));
        assertArrayEquals(big, got.get(2).getContent());
        assertEquals("large", got.get(2).getDescription());

        // Changing only the description through setImage must leave the stored bytes as they were,
        // which the next two reads check.
        Image small = user.getImage("CT:Small");
        small.setDescription("set");
        user.setImage(small);
        assertEquals("set", user.getImage("CT:Small").getDescription());
        assertArrayEquals(new byte[] {1, 2, 3}, user.getImage("CT:Small").getContent());
        // Only CT:Small was created with area1, so the filtered list excludes CT:Big.
        assertEquals(Arrays.asList("CT:Small"), user.getListImage("area1"));
        user.deleteImage("CT:Small", false);
        user.deleteImage("CT:Big", false);
        // This list is empty only if no other test left an image behind.
        assertTrue(user.getListImage().isEmpty());
        assertRefused(390, () -> user.getImage("CT:Big"));
    }

    @Test
    public void supportFilesSentAndFetchedInSeveralRounds() throws Exception {
        File dir = Files.createTempDirectory("ct").toFile();
        // Fetched support files are written into this output directory; the final loop empties it
        // so the directory itself can be removed.
        user.setDefaultOutputDirectory(dir.getPath());
        File in = new File(dir, "in.bin");
        byte[] content = random(1200000, 2);
        Files.write(in.toPath(), content);
        // A file id of 0 in the key lets the server number the file, and the two creates get 1 and
        // 2 in order.
        int first = user.createSupportFile(new SupportFile(new SupportFileKey(1, "CT:Form", 0, 0), in.getPath()));
        File small = new File(dir, "small.txt");
        Files.write(small.toPath(), "abc".getBytes("UTF-8"));
        int second = user.createSupportFile(new SupportFile(new SupportFileKey(1, "CT:Form", 0, 0), small.getPath()));
        assertEquals(1, first);
        assertEquals(2, second);

        SupportFile got = user.getSupportFile("CT:Form", 1);
        assertArrayEquals(content, Files.readAllBytes(new File(got.getFilePath()).toPath()));
        // The key's last argument, 1, targets the first file and replaces its 1200000 bytes with
        // the three-byte file.
        user.setSupportFile(new SupportFile(new SupportFileKey(1, "CT:Form", 0, 1), small.getPath()));
        got = user.getSupportFile("CT:Form", 1);
        assertEquals("abc", new String(Files.readAllBytes(new File(got.getFilePath()).toPath()), "UTF-8"));

        assertEquals(Arrays.asList(1, 2), user.getListSupportFile(1, "CT:Form", 0, 0));
        // The second object in the list is file 2, matching the id list above.
        assertEquals(2, user.getListSupportFileObjects(1, "CT:Form", 0, 0).get(1).getKey().getFileId());
        user.deleteSupportFile(new SupportFileKey(1, "CT:Form", 0, 2));
        assertEquals(Arrays.asList(1), user.getListSupportFile(1, "CT:Form", 0, 0));
        assertRefused(390, () -> user.getSupportFile("CT:Form", 2));
        // Setting an id that was never created is refused with the same 390 as reading the deleted
        // file 2.
        assertRefused(390, () -> user.setSupportFile(new SupportFile(new SupportFileKey(1, "CT:Form", 0, 9),
            small.getPath())));
        user.deleteSupportFile(new SupportFileKey(1, "CT:Form", 0, 1));
        // The results of File.delete are ignored; dir.delete only succeeds once the loop has
        // emptied the directory.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        dir.delete();
    }

    @Test
    public void exportedDefinitionsImportBack() throws Exception {
        byte[] big = random(600000, 3);
        user.createImage(new Image("CT:ExpImage", "png", big));
        user.createContainer(container("CT:ExpGuide", 1, "CT:ExpImage"));
        Filter filter = new Filter("CT:ExpFilter");
        filter.setFormList(Arrays.asList("CT:Form"));
        filter.setActionList(Arrays.asList((FilterAction) new ExitGuideAction(true)));
        user.createFilter(filter);
        Form form = new Form();
        form.setName("CT:ExpForm");
        form.setHelpText("exported");
        user.createForm(form);
        Field field = new Field();
        field.setName("CT:Text");
        field.setForm("CT:ExpForm");
        field.setDataType(4);
        user.createField(field, false);
        // The container and image are named by type, while the filter and form are passed as
        // objects; all four go into one export.
        List<StructItemInfo> items = Arrays.asList(new StructItemInfo(StructItemInfo.CONTAINER, "CT:ExpGuide"),
            new StructItemInfo(StructItemInfo.IMAGE, "CT:ExpImage"), new StructItemInfo(filter, false),
            new StructItemInfo(form, false));
        // The export also saves its text under ct.def, which exportFile reads back unchanged.
        String text = user.exportDef(items, false, "ct.def", 0, null);
        // 11 is the length of CT:ExpGuide, the count written before the name in the export text.
        assertTrue(text.contains("s11:CT:ExpGuide"));
        assertEquals(text, user.exportFile("ct.def"));
        File file = File.createTempFile("ctdef", ".def");
        user.exportDefToFile(items, false, file.getPath(), true);

        // Deleting all four objects first lets each of the two imports show what it restores.
        user.deleteContainer("CT:ExpGuide", 0);
        user.deleteImage("CT:ExpImage", false);
        user.deleteFilter("CT:ExpFilter", 0);
        user.deleteForm("CT:ExpForm", 0);
        // Importing the buffer with a one-item list restores only the container, with its
        // reference to CT:ExpImage, while the image itself stays missing.
        user.importDefFromBuffer(text, Collections.singletonList(
            new StructItemInfo(StructItemInfo.CONTAINER, "CT:ExpGuide")));
        assertEquals(Arrays.asList("CT:ExpImage"), user.getContainer("CT:ExpGuide").getReferences());
        assertRefused(390, () -> user.getImage("CT:ExpImage"));

        // The file import carries all four items, so the image bytes, the filter's actions and
        // forms, the form's help text and the field created on the form all return.
        user.importDefFromFile(file.getPath());
        file.delete();
        assertArrayEquals(big, user.getImage("CT:ExpImage").getContent());
        assertEquals(filter.getActionList(), user.getFilter("CT:ExpFilter").getActionList());
        assertEquals(Arrays.asList("CT:Form"), user.getFilter("CT:ExpFilter").getFormList());
        assertEquals("exported", user.getForm("CT:ExpForm").getHelpText());
        assertEquals("CT:Text", user.getListFieldObjects("CT:ExpForm").get(0).getName());

        assertRefused(390, () -> user.exportDef(Arrays.asList(new StructItemInfo(StructItemInfo.CONTAINER, "CT:No"))));
        assertRefused(390, () -> user.exportFile("none.def"));
        // Text that is not a valid definition is refused with 392.
        assertRefused(392, () -> user.importDefFromBuffer("object i6;"));
        user.deleteContainer("CT:ExpGuide", 0);
        user.deleteImage("CT:ExpImage", false);
        user.deleteFilter("CT:ExpFilter", 0);
        user.deleteForm("CT:ExpForm", 0);
    }

    @Test
    public void exportToFileSendsTheExportOptions() throws Exception {
        user.createContainer(container("CT:Options", 1));
        List<StructItemInfo> items = Arrays.asList(new StructItemInfo(StructItemInfo.CONTAINER, "CT:Options"));
        File file = File.createTempFile("ctopt", ".def");
        // startRecording returns the log path as its first element; calls are logged at
        // LEVEL_CALLS while both exports run.
        File log = new File(user.startRecording(ApiRecorder.LEVEL_CALLS, "ctoptions").get(0));
        try {
            user.exportDefToFile(items, false, file.getPath(), true, 2);
            // The overload that takes a WorkflowLockInfo must pass its option value, 4, the same
            // way the plain overload passes 2; the log shows each value right before the file-name
            // marker.
            user.exportDefToFile(items, false, new WorkflowLockInfo(0, ""), file.getPath(), true, 4);
            String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
            assertTrue(text, text.contains(", null, 2, ** FILE NAME **"));
            assertTrue(text, text.contains(", null, 4, ** FILE NAME **"));
        } finally {
            // The finally block stops the recorder before the log is deleted, and the cleanup runs
            // even when an assertion fails.
            user.stopRecording();
            log.delete();
            file.delete();
            user.deleteContainer("CT:Options", 0);
        }
    }

    @Test
    public void lockedDefinitionsNeedTheirKey() throws Exception {
        user.createContainer(container("CT:Locked", 1));
        List<StructItemInfo> items = Arrays.asList(new StructItemInfo(StructItemInfo.CONTAINER, "CT:Locked"));
        // The export carries this lock, and after the import the container stays locked, so any
        // later export must present the same key.
        WorkflowLockInfo lock = new WorkflowLockInfo(1, "secret");
        String text = user.exportDef(items, lock);
        user.deleteContainer("CT:Locked", 0);
        user.importDefFromBuffer(text);
        // Exporting without the lock, or with a different key, is refused with 393.
        assertRefused(393, () -> user.exportDef(items));
        assertRefused(393, () -> user.exportDef(items, new WorkflowLockInfo(1, "other")));
        // 6 is the key's length, written before the key in the export text.
        assertTrue(user.exportDef(items, lock).contains("s6:secret"));
        user.deleteContainer("CT:Locked", 0);
    }

    @Test
    public void overlaysCopyOrLinkAnObjectOnce() throws Exception {
        user.createContainer(container("CT:Base", 1, "CT:A"));
        user.createContainer(container("CT:Other", 1));
        // A copy overlay takes the base name plus __o and copies the reference list; a second
        // overlay of the same base is refused with 391, and a missing base gives 390.
        OverlayPropInfo made = user.createOverlay(new OverlaidInfo("CT:Base", StructItemInfo.CONTAINER, null, 0, null));
        assertEquals("CT:Base__o", made.getName());
        assertEquals(Arrays.asList("CT:A"), user.getContainer("CT:Base__o").getReferences());
        assertRefused(391, () -> user.createOverlay(new OverlaidInfo("CT:Base", StructItemInfo.CONTAINER, null, 0, null)));
        assertRefused(390, () -> user.createOverlay(new OverlaidInfo("CT:No", StructItemInfo.CONTAINER, null, 0, null)));

        // Linking CT:Other as the overlay of CT:Base keeps the base name and fills the overlay
        // group; the label travels on the second argument.
        OverlayPropInfo linked = user.createOverlayFromObject(
            new OverlaidInfo("CT:Other", StructItemInfo.CONTAINER, null, 0, null),
            new OverlaidInfo("CT:Base", StructItemInfo.CONTAINER, null, 0, "label"));
        assertEquals("CT:Base", linked.getName());
        assertFalse(linked.getOverlayGroup().isEmpty());
        for (String name : new String[] {"CT:Base", "CT:Base__o", "CT:Other"}) {
            user.deleteContainer(name, 0);
        }
    }
}
