/*
 * Checks that a display property holding an argument-less Value is dropped in both directions.
 * This happens when an instance map or a view property map is turned into its variant form for
 * sending, and when a received map is cleaned.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class DisplayInstanceMapTest {
    private static DisplayInstanceMap withEmptyLabel() {
        DisplayPropertyMap props = new DisplayPropertyMap();
        props.put(20, new Value("Label"));
        props.put(21, new Value());
        DisplayInstanceMap map = new DisplayInstanceMap();
        map.put(0, props);
        return map;
    }

    @Test
    public void nullPropertiesAreDroppedOnTheWayToAndFromTheServer() {
        ARTypeMgr mgr = ARTypeMgr.getInstance();
        Object v = mgr.ObjectToVariant(withEmptyLabel(), null);
        // The returned 1 counts the single property, 21, that is dropped; only 20 survives the
        // round trip.
        assertEquals(1, DisplayInstanceMap.fixDisplayPropsForAR("DisplayInstanceMap", v));
        DisplayInstanceMap sent = mgr.ObjectFromVariant(DisplayInstanceMap.class, v, null);
        assertEquals("Label", sent.getProperty(0, 20).toString());
        assertNull(sent.getProperty(0, 21));
        assertEquals(1, sent.get(0).size());

        Object view = mgr.ObjectToVariant(withEmptyLabel().get(0), null);
        assertEquals(1, DisplayInstanceMap.fixDisplayPropsForAR("DisplayPropertyMap", new Object[] { 0, view }));
        assertEquals(1, mgr.ObjectFromVariant(ViewDisplayPropertyMap.class, view, null).size());

        // Cleaning a freshly built map must give the same result as the map converted for sending.
        DisplayInstanceMap received = withEmptyLabel();
        DisplayInstanceMap.fixARDisplayProps(received);
        assertEquals(sent, received);
    }
}
