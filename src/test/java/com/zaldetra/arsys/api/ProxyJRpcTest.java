/*
 * Checks login verification, the group flags it fills in, and server settings that are written and
 * read back through StandIn users. Each test logs its users out at the end.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.ClassRule;
import org.junit.Test;

public class ProxyJRpcTest {
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:secret:Administrator,Struct Admin", "Joe::Customize");

    private static ARServerUser user(String name, String password) {
        return STAND_IN.user(name, password);
    }

    @Test
    public void verifyUserFillsTheGroupFlagsFromTheUsersGroups() throws Exception {
        ARServerUser demo = user("Demo", "secret");
        // The flags below are only checked after verifyUser, which reads them from the user's
        // groups.
        demo.verifyUser();
        assertTrue(demo.isAdministrator());
        assertTrue(demo.isStructAdmin());
        assertFalse(demo.isSubAdministrator());
        assertFalse(demo.isMemberOfCustomizeGroup());
        ARServerUser joe = user("Joe", "");
        joe.verifyUser();
        assertTrue(joe.isMemberOfCustomizeGroup());
        assertFalse(joe.isAdministrator());
        demo.logout();
        joe.logout();
    }

    @Test
    public void wrongPasswordAndUnknownUserAreRefused() {
        // A wrong password and an unknown user both fail with 350, and the appended text is the
        // user name.
        for (ARServerUser u : new ARServerUser[] {user("Demo", "wrong"), user("Nobody", "secret")}) {
            try {
                u.verifyUser();
                fail();
            } catch (ARException e) {
                assertEquals(350, e.getLastStatus().get(0).getMessageNum());
                assertEquals(u.getUser(), e.getLastStatus().get(0).getAppendedText());
            }
        }
    }

    @Test
    public void serverInfoSetIsReadBack() throws Exception {
        ARServerUser demo = user("Demo", "secret");
        ServerInfoMap map = new ServerInfoMap();
        map.put(Integer.valueOf(20), new Value("stand-in"));
        map.put(Integer.valueOf(21), new Value(42));
        // Values set for 20 and 21 are read back. 4 was never set and returns the reported server
        // version.
        demo.setServerInfo(map);
        ServerInfoMap read = demo.getServerInfo(new int[] {20, 21, 4});
        assertEquals("stand-in", read.get(Integer.valueOf(20)).getValue());
        assertEquals(Integer.valueOf(42), read.get(Integer.valueOf(21)).getValue());
        assertEquals("9.1.00", read.get(Integer.valueOf(4)).getValue());
        demo.logout();
    }
}
