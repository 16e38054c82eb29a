/*
 * Checks that an EscalationTime built from month-day, weekday and hour bit masks plus a minute
 * reads each value back unchanged, that setting month days to -1 reads as all month days, and that
 * an Escalation holding it keeps its name and time model through toVariant and createInstance.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EscalationTimeTest {

    @Test
    public void masksReadBackAndSurviveTheEscalationVariant() {
        // days 1 and 15, Monday and Friday, 8 am and 5 pm, at minute 30
        EscalationTime et = new EscalationTime((1 << 0) | (1 << 14), (1 << 1) | (1 << 5), (1 << 8) | (1 << 17), 30);
        assertEquals((1 << 0) | (1 << 14), et.getMonthDayMask());
        assertEquals((1 << 1) | (1 << 5), et.getWeekDayMask());
        assertEquals((1 << 8) | (1 << 17), et.getHourMask());
        assertEquals(30, et.getMinute());

        // -1 has every bit of the int set, which the next assertion expects to read as all month
        // days.
        et.setMonthDays(-1);
        assertTrue(et.isAllMonthDays());

        Escalation esc = new Escalation("Nightly");
        esc.setTimeModel(et);
        Escalation back = Escalation.createInstance((Object[]) esc.toVariant(null), null);
        assertEquals(et, back.getTimeModel());
        assertEquals("Nightly", back.getName());
    }
}
