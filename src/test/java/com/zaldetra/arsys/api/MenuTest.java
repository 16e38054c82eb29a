/*
 * Checks that MenuItem.decode turns tab-indented character menu text into nested items, and that
 * an SQL menu is read from its variant array and survives toVariant and createInstance.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class MenuTest {

    @Test
    public void characterMenuStringDecodesIntoNestedItems() {
        // A backslash splits label from value, leading tabs set depth, and a carriage return and a
        // blank line also appear.
        String menu = "Hardware\n\tLaptop\\LT\n\tStorage\n\t\tDisk\n\t\t\t\tTape\\T\nSoftware\\SW\r\n\nNone";
        List<MenuItem> items = MenuItem.decode(menu);
        // The blank line adds no item, so only Hardware, Software and None are at the top.
        assertEquals(3, items.size());

        MenuItem hardware = items.get(0);
        assertNull(hardware.getValue());
        assertEquals(new MenuItem("Laptop", "LT"), hardware.getSubMenu().get(0));
        MenuItem storage = hardware.getSubMenu().get(1);
        assertNull(storage.getValue());
        MenuItem disk = storage.getSubMenu().get(0);
        // a line several tabs deeper counts as one level deeper
        assertEquals(Arrays.asList(new MenuItem("Tape", "T")), disk.getSubMenu());

        assertEquals(new MenuItem("Software", "SW"), items.get(1));
        // A line with no backslash uses its label as its value.
        assertEquals(new MenuItem("None", "None"), items.get(2));
        assertEquals(0, MenuItem.decode(null).size());
    }

    @Test
    public void sqlMenuComesFromItsVariant() {
        // The nested array at index 5 is tagged 2 and holds the server, SQL command, label column
        // list and value column.
        Object[] v = { "Users", null, "Demo", "help", null,
                new Object[] { 2, new Object[] { "srv", "select a, b from t", new Object[] { 2, 1 }, 1 } }, 0 };
        SqlMenu menu = (SqlMenu) Menu.createInstance(v, null);
        assertEquals("Users", menu.getName());
        assertEquals("srv", menu.getServer());
        assertEquals("select a, b from t", menu.getSQLCommand());
        assertEquals(Arrays.asList(2, 1), menu.getLabelIndex());
        assertEquals(1, menu.getValueIndex());

        // toVariant must produce an array that createInstance turns back into an equal menu.
        assertEquals(menu, Menu.createInstance((Object[]) menu.toVariant(null), null));
    }
}
