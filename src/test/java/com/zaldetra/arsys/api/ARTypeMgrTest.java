package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.math.BigDecimal;
import java.util.Arrays;

import org.junit.Test;

public class ARTypeMgrTest {
    private final ARTypeMgr mgr = ARTypeMgr.getInstance();

    private <T> T roundTrip(Class<T> clazz, Object obj) {
        Object v = mgr.ObjectToVariant(obj, null);
        assertTrue(v instanceof Object[]);
        return mgr.ObjectFromVariant(clazz, v, null);
    }

    @Test
    public void entryWithEveryValueKindComesBackUnchanged() throws Exception {
        Entry entry = new Entry();
        entry.setEntryId("000000000000001");
        entry.put(1, new Value("text"));
        entry.put(2, new Value(42));
        entry.put(3, new Value(DataType.REAL, 2.5));
        entry.put(4, new Value(DataType.TIME, new Timestamp(1700000000L)));
        entry.put(5, new Value(DataType.DECIMAL, new BigDecimal("12.340")));
        entry.put(6, new Value(DataType.KEYWORD, Keyword.USER));
        entry.put(7, new Value(DataType.DIARY, DiaryListValue.decode("100\u0004joe\u0004hello\u0003")));
        entry.put(8, new Value(DataType.ATTACH, new AttachmentValue("a.txt", new byte[] { 1, 2 })));
        entry.put(9, new Value(DataType.CURRENCY, new CurrencyValue(new BigDecimal("9.99"), "EUR", new Timestamp(5))));
        entry.put(10, new Value());

        assertEquals(entry, roundTrip(Entry.class, entry));
        assertEquals("000000000000001", roundTrip(Entry.class, entry).getEntryId());
    }

    @Test
    public void fieldComesBackUnchanged() {
        Field field = new Field();
        field.setName("Short Description");
        field.setKey(new FieldKey("HelpDesk", 8));
        field.setDataType(DataType.CHAR.toInt());
        field.setDefaultValue(new Value("none"));
        field.setFieldLimit(new ViewFieldLimit(128));
        field.setFieldMap(new ViewFieldMapping("SHORT_DESC"));
        DisplayPropertyMap props = new DisplayPropertyMap();
        props.put(20, new Value("Summary"));
        DisplayInstanceMap display = new DisplayInstanceMap();
        display.put(536870912, props);
        field.setDisplayInstance(display);

        Field back = roundTrip(Field.class, field);
        assertEquals(field, back);
        assertEquals("Summary", back.getDisplayInstance().getProperty(536870912, 20).toString());
        assertEquals(ViewFieldLimit.class, back.getFieldLimit().getClass());
    }

    @Test
    public void formComesBackUnchangedAndAsItsKind() {
        ViewForm form = new ViewForm("HD_TABLE", "ID");
        form.setName("HelpDesk");
        form.setOwner("Demo");
        form.setSortList(Arrays.asList(new SortInfo(3, 2)));
        form.setEntryListFields(Arrays.asList(new EntryListFieldInfo(1, 15, " ")));

        Form back = roundTrip(Form.class, form);
        assertEquals(ViewForm.class, back.getClass());
        assertEquals(form, back);

        Form plain = new Form();
        plain.setName("Plain");
        assertEquals(Form.class, roundTrip(Form.class, plain).getClass());
        assertEquals(plain, roundTrip(Form.class, plain));
    }

    @Test
    public void pathsAndNullsFollowTheVariant() {
        Object v = new Object[] { 1, new Object[] { "a", null } };
        assertEquals("a", ARTypeMgr.GetAt(v, new int[] { 1, 0 }));
        assertNull(ARTypeMgr.GetAt(v, new int[] { 1, 1, 0 }));
        assertEquals(0, ARTypeMgr.GetArrayLength(null));
        assertNull(mgr.ObjectFromVariant(Form.class, null, null));
        assertNull(ARTypeMgr.getElementClassFromList(Arrays.asList()));
    }
}
