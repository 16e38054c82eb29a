package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class ExtendedClassRegistryTest {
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
            fieldsSet++;
        }

        public void afterInstanceConstructed() {
            constructed = true;
        }
    }

    @Test
    public void registeredClassReceivesADeepCopy() {
        ExtendedClassRegistry registry = new ExtendedClassRegistry();
        registry.registerExtendedClass(Form.class, MyForm.class);
        assertTrue(registry.isExtendingClassRegistered(Form.class));

        Form form = new Form();
        form.setName("HelpDesk");
        form.setSortList(new ArrayList<SortInfo>(Arrays.asList(new SortInfo(3, 1))));

        Form copy = registry.newInstance(form);
        assertEquals(MyForm.class, copy.getClass());
        assertEquals(form, copy);
        assertNotSame(form.getSortList(), copy.getSortList());
        assertTrue(((MyForm) copy).constructed);
        assertTrue(((MyForm) copy).fieldsSet > 0);
        assertEquals(MyForm.class, registry.newInstance(Form.class).getClass());
    }

    @Test
    public void sameExtendingClassTwiceIsRefused() {
        ExtendedClassRegistry registry = new ExtendedClassRegistry();
        registry.registerExtendedClass(Form.class, MyForm.class);
        try {
            registry.registerExtendedClass(Form.class, MyForm.class);
            fail();
        } catch (IllegalArgumentException expected) {
            assertEquals(MyForm.class, registry.newInstance(Form.class).getClass());
        }
    }
}
