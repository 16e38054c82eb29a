package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;

public class StatusHistoryValueTest {
    @Test
    public void encodeThenDecodeKeepsItemsAndGaps() throws ARException {
        StatusHistoryValue history = new StatusHistoryValue();
        history.add(new StatusHistoryItem("Joe", new Timestamp(1000L)));
        history.add(null);
        history.add(new StatusHistoryItem("Ann", new Timestamp(3000L)));

        StatusHistoryValue back = StatusHistoryValue.decode(history.encode());
        assertEquals(history, back);
        assertNull(back.get(1));
        assertEquals(3000L, back.get(2).getTimestamp().getValue());
    }

    @Test
    public void unreachedStatusesAtTheEndStay() throws ARException {
        StatusHistoryValue history = new StatusHistoryValue();
        history.add(new StatusHistoryItem("Joe", new Timestamp(1000L)));
        history.add(null);
        history.add(null);
        StatusHistoryValue back = StatusHistoryValue.decode(history.encode());
        assertEquals(history, back);
        assertEquals(history, back.clone());
        assertEquals(0, StatusHistoryValue.decode("").size());
    }

    @Test
    public void itemWithoutUserIsRefused() {
        try {
            StatusHistoryValue.decode("1000\u0003");
            fail();
        } catch (ARException e) {
            assertEquals(340, e.getLastStatus().get(0).getMessageNum());
        }
    }
}
