/*
 * Tests ExtendedClassRegistry, which maps a base class to a registered subclass and builds copies
 * of objects. The tests cover several cases. A registered subclass receives a deep copy of a base
 * object's fields and runs its callbacks. A second registration of the same pair is refused. A
 * session given the registry returns entries, values, list info and form candidates as the
 * registered classes. Integers, enums, values, maps and cyclic objects with no registered subclass
 * still come out equal, or the same object.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.ClassRule;
import org.junit.Test;

public class ExtendedClassRegistryTest {
    /**
     * Each colon-separated string gives an account name, its password and a third part; the tests
     * log in as Demo with pw.
     */
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator");

    public static class MyEntry extends Entry {
        private static final long serialVersionUID = 1L;
    }

    public static class MyEntryListInfo extends EntryListInfo {
        private static final long serialVersionUID = 1L;
    }

    public static class MyValue extends Value {
        private static final long serialVersionUID = 1L;
    }

    public static class MyFormCandidate extends ExtFormCandidatesInfo {
        private static final long serialVersionUID = 1L;
    }

    /**
     * Implements the callback hooks so the copy test can see that newInstance drove them: it
     * counts finished fields and notes construction, and the other hooks do nothing.
     */
    public static class MyForm extends Form implements ExtendedClassCallbackHandler {
        private static final long serialVersionUID = 1L;
        int fieldsSet;
        boolean constructed;

        public void beforeFieldsSet(Class<?> superClass) {
        }

        public void afterFieldsSet(Class<?> superClass) {
        }

        public void beforeFieldSet(java.lang.reflect.Field field) {
        }

        public void afterFieldSet(java.lang.reflect.Field field) {
            // Runs once for each field copied, so a count above zero shows at least one field went
            // through the hook.
            fieldsSet++;
        }

        public void afterInstanceConstructed() {
            constructed = true;
        }
    }

    /**
     * The parent and child links form a cycle, which checks that copying maps an object it has
     * already seen to its copy.
     */
    public static class Node {
        Node parent;
        Node child;
    }

    @Test
    public void registeredClassReceivesADeepCopy() {
        ExtendedClassRegistry registry = new ExtendedClassRegistry();
        registry.registerExtendedClass(Form.class, MyForm.class);
        assertTrue(registry.isExtendingClassRegistered(Form.class));

        Form form = new Form();
        form.setName("HelpDesk");
        form.setSortList(new ArrayList<SortInfo>(Arrays.asList(new SortInfo(3, 1))));

        // Form is registered, so this builds a MyForm and fills it from the original's fields.
        Form copy = registry.newInstance(form);
        assertEquals(MyForm.class, copy.getClass());
        assertEquals(form, copy);
        // The sort list must be a new list, so a change to one form's list cannot reach the other.
        assertNotSame(form.getSortList(), copy.getSortList());
        assertTrue(((MyForm) copy).constructed);
        assertTrue(((MyForm) copy).fieldsSet > 0);
        // Given only the base class, newInstance also returns the registered subclass.
        assertEquals(MyForm.class, registry.newInstance(Form.class).getClass());
    }

    @Test
    public void sameExtendingClassTwiceIsRefused() {
        ExtendedClassRegistry registry = new ExtendedClassRegistry();
        registry.registerExtendedClass(Form.class, MyForm.class);
        try {
            // Registering the same pair a second time must throw IllegalArgumentException.
            registry.registerExtendedClass(Form.class, MyForm.class);
            fail();
        } catch (IllegalArgumentException expected) {
            // The refused call leaves the first registration working.
            assertEquals(MyForm.class, registry.newInstance(Form.class).getClass());
        }
    }

    @Test
    public void entriesValuesAndCandidatesFromTheServerUseTheRegisteredClasses() throws Exception {
        ExtendedClassRegistry registry = new ExtendedClassRegistry();
        registry.registerExtendedClass(Entry.class, MyEntry.class);
        registry.registerExtendedClass(EntryListInfo.class, MyEntryListInfo.class);
        registry.registerExtendedClass(Value.class, MyValue.class);
        registry.registerExtendedClass(ExtFormCandidatesInfo.class, MyFormCandidate.class);
        ARServerUser u = STAND_IN.user("Demo", "pw");
        // Set before any query, so each result below is built through the registry.
        u.setExtendedClassRegistry(registry);
        // Gives the session a form named Ext to write the entry to and read it back from.
        StandIn.createForms(u, "Ext");
        Entry e = new Entry();
        e.put(8, new Value("x"));
        u.createEntry("Ext", e);
        List<EntryListInfo> ids = u.getListEntry("Ext", null, 0, 0, null, null, false, null);
        // The single entry created above is the first one listed.
        assertEquals(MyEntryListInfo.class, ids.get(0).getClass());
        // Only field 8 is fetched, and its Value comes back as MyValue inside a MyEntry.
        Entry got = u.getListEntryObjects("Ext", Arrays.asList(ids.get(0).getEntryID()), new int[] {8}).get(0);
        assertEquals(MyEntry.class, got.getClass());
        assertEquals(MyValue.class, got.get(8).getClass());
        // Form candidates also come back as their registered class.
        assertEquals(MyFormCandidate.class, u.getListExtFormCandidates(3).get(0).getClass());
        u.logout();
    }

    @Test
    public void copiesKeepValuesTheRegistryCannotBuild() {
        // Nothing is registered here, so each copy keeps its own class.
        ExtendedClassRegistry registry = new ExtendedClassRegistry();
        Integer five = Integer.valueOf(5);
        // An Integer comes back as the very same object.
        assertSame(five, registry.newInstance(five));
        // A Value comes back as an equal copy.
        assertEquals(new Value(5), registry.newInstance(new Value(5)));
        assertEquals(Arrays.asList(DataType.CHAR, DataType.INTEGER),
                registry.copyList(Arrays.asList(DataType.CHAR, DataType.INTEGER), false));
        Entry e = new Entry();
        e.put(8, new Value("x"));
        assertEquals(e, registry.newInstance(e));
    }

    @Test
    public void mapValuesAreCopiedByTheirOwnClass() throws Exception {
        ExtendedClassRegistry registry = new ExtendedClassRegistry();
        Map<String, Value> byName = new HashMap<String, Value>();
        byName.put("a", new Value("x"));
        // copyMap returns Object, so the result is cast before comparing.
        Map<?, ?> copy = (Map<?, ?>) registry.copyMap(byName, false);
        assertEquals(byName, copy);
        // The Value in the copied map is a new object, equal to the original but not the same one.
        assertNotSame(byName.get("a"), copy.get("a"));
        Map<DataType, String> byType = new HashMap<DataType, String>();
        byType.put(DataType.CHAR, "text");
        // Enum keys and String values copy to an equal map.
        assertEquals(byType, registry.copyMap(byType, false));
    }

    @Test
    public void backReferenceGetsTheCopy() {
        Node root = new Node();
        root.child = new Node();
        root.child.parent = root;
        // Node has no registered subclass, yet newInstance still copies it and follows both links.
        Node copy = new ExtendedClassRegistry().newInstance(root);
        assertNotSame(root, copy);
        // The copied child's parent is the copied root, not the original, so the cycle is rebuilt
        // inside the copy.
        assertSame(copy, copy.child.parent);
    }
}
