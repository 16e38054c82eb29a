package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class DiaryListValueTest {
    @Test
    public void encodeThenDecodeGivesTheSameEntries() throws ARException {
        DiaryListValue diary = new DiaryListValue();
        diary.add(new DiaryItem("Joe", new Timestamp(1000L), "first, with: punctuation"));
        diary.add(new DiaryItem("Ann", new Timestamp(2000L), ""));

        String encoded = diary.encode();
        assertEquals(diary, DiaryListValue.decode(encoded));
        assertEquals(0, DiaryListValue.decode(null).size());
    }

    @Test
    public void malformedTextIsRefused() {
        for (String bad : new String[] { "1000\u0004Joe\u0003", "x\u0004Joe\u0004t\u0003", "1000\u0004Joe\u0004t" }) {
            try {
                DiaryListValue.decode(bad);
                fail(bad);
            } catch (ARException e) {
                assertEquals(341, e.getLastStatus().get(0).getMessageNum());
            }
        }
    }
}
