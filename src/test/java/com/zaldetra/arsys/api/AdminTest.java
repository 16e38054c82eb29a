/*
 * Runs administrative calls through ARServerUser against the server of the STAND_IN class rule,
 * which knows two users: Demo in Administrator, and Joe in Sales and Support. All tests share one
 * user logged in as Demo, made before any test runs. They cover user, group and role lists,
 * licence refusals, alert registration, events and message decoding, localized values by locale,
 * currency ratio sets by date, and application states with entry points. Expected refusals are
 * checked through assertRefused with the message number.
 */
package com.zaldetra.arsys.api;

import static com.zaldetra.arsys.api.StandIn.assertRefused;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.zaldetra.arstub.AdminCalls;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;

/** Jobs 19, 20, 23 and 24 (users, alerts, localized values and currency, application states) through the stand-in. */
public class AdminTest {
    /**
     * Each string is name, password and comma separated groups; getListGroup("Joe", "jp") below
     * returns exactly Sales and Support.
     */
    @ClassRule
    public static final StandIn STAND_IN = new StandIn("Demo:pw:Administrator", "Joe:jp:Sales,Support");
    /**
     * Shared by every test, so a test that changes its locale restores it.
     */
    private static ARServerUser user;

    @BeforeClass
    public static void start() throws Exception {
        user = STAND_IN.classUser("Demo", "pw");
    }

    /**
     * A user renders as its name, and a group or role as id followed by name, as in "2Sales" or
     * role "-3Support"; any other element type fails the RoleInfo cast.
     */
    private static List<String> names(List<?> infos) {
        List<String> out = new ArrayList<String>();
        for (Object o : infos) {
            out.add(o instanceof UserInfo ? ((UserInfo) o).getUserName() : o instanceof GroupInfo
                ? ((GroupInfo) o).getId() + ((GroupInfo) o).getName() : ((RoleInfo) o).getId() + ((RoleInfo) o).getName());
        }
        return out;
    }

    /**
     * Takes pairs of field id and value: an Integer value becomes an integer Value and anything
     * else is cast to String; an odd count fails on the missing value.
     */
    private static Entry entry(Object... idsAndValues) {
        Entry e = new Entry();
        for (int i = 0; i < idsAndValues.length; i += 2) {
            Object v = idsAndValues[i + 1];
            e.put((Integer) idsAndValues[i], v instanceof Integer ? new Value((Integer) v) : new Value((String) v));
        }
        return e;
    }

    @Test
    public void usersGroupsAndRoles() throws Exception {
        // Type 1 lists both registered users, while the no-argument form and type 0 list only
        // Demo, the one connected.
        assertEquals(Arrays.asList("Demo", "Joe"), names(user.getListUser(1)));
        List<UserInfo> current = user.getListUser();
        assertEquals(Arrays.asList("Demo"), names(current));
        assertTrue(current.get(0).getLastAccess().getValue() >= current.get(0).getConnectTime().getValue());
        assertEquals(Arrays.asList("Demo"), names(user.getListUser(0)));
        // The cut-off is in seconds since 1970 and lies an hour ahead, so no user qualifies.
        assertEquals(0, user.getListUser(2, System.currentTimeMillis() / 1000 + 3600).size());
        // An unknown list type is refused with 363.
        assertRefused(363, () -> user.getListUser(7));

        // Without a user all groups come back in id order; with Joe's name and password only his,
        // and a wrong password gives 350.
        assertEquals(Arrays.asList("1Administrator", "2Sales", "3Support"), names(user.getListGroup(null, null)));
        assertEquals(Arrays.asList("2Sales", "3Support"), names(user.getListGroup("Joe", "jp")));
        assertRefused(350, () -> user.getListGroup("Joe", "wrong"));
        Container app = new Container();
        app.setName("AT:App");
        app.setType(1);
        // The application references two groups and a form; Joe belongs only to Support, so his
        // one role is Support with the negated group id, -3.
        app.setReferences(new ArrayList<String>(Arrays.asList("Support", "Administrator", "AT:Form")));
        user.createContainer(app);
        assertEquals(Arrays.asList("-3Support"), names(user.getListRole("AT:App", "Joe", "jp")));
        assertRefused(350, () -> user.getListRole("AT:App", "Nobody", ""));
        // An unknown user gives 350 and an unknown application 390.
        assertRefused(390, () -> user.getListRole("AT:None", "Joe", "jp"));
    }

    @Test
    public void connectedUsersFollowLoginsAndLogouts() throws Exception {
        ARServerUser joe = STAND_IN.user("Joe", "jp");
        // Joe shows among connected users only between his login and logout.
        joe.login();
        assertTrue(names(user.getListUser()).contains("Joe"));
        joe.logout();
        assertFalse(names(user.getListUser()).contains("Joe"));
    }

    @Test
    public void licencesAreAlwaysRefused() throws Exception {
        // No licences are listed and validation is refused with 361.
        assertEquals(0, user.getListLicense("AR User Fixed").size());
        assertRefused(361, () -> user.validateLicense("AR User Fixed"));
        try {
            user.validateMultipleLicense(Arrays.asList("A", "B"));
            fail("accepted");
        } catch (ARException e) {
            // Each requested licence gets its own status, and its appended text names that
            // licence, "B" for the second.
            assertEquals(2, e.getLastStatus().size());
            assertEquals("B", e.getLastStatus().get(1).getAppendedText());
        }
    }

    @Test
    public void alertsRegisterCountDeleteAndDecode() throws Exception {
        // Two registrations list Demo once; removing registration 1 keeps Demo listed until
        // registration 3 goes too, and removing 1 again is refused with 364.
        user.registerForAlerts(1, 5);
        user.registerForAlerts(3, 0);
        assertEquals(Arrays.asList("Demo"), user.getListAlertUser());
        user.deregisterForAlerts(1);
        assertRefused(364, () -> user.deregisterForAlerts(1));
        assertEquals(Arrays.asList("Demo"), user.getListAlertUser());
        user.deregisterForAlerts(3);
        assertEquals(0, user.getListAlertUser().size());

        // The event is stored as an entry of ALERT_FORM under the returned id.
        String id = user.createAlertEvent("Disk", "Ops", 4, "rack 1", "srvA", "almost full", "h1");
        user.createAlertEvent("Load", "Ops", 1, "rack 2", "srvB", "busy", "h2");
        Entry stored = user.getEntry(AdminCalls.ALERT_FORM, id, null);
        assertEquals("almost full", stored.get(AdminCalls.ALERT_TEXT).getValue());
        assertEquals(2, user.getAlertCount(null));
        // Severity > 2 matches only the event raised with 4, so the count is 1 while the null
        // qualifier counts both.
        QualifierInfo severe = new QualifierInfo(new RelationalOperationInfo(RelationalOperationInfo.AR_REL_OP_GREATER,
            new ArithmeticOrRelationalOperand(ArithmeticOrRelationalOperand.AR_FIELD, AdminCalls.ALERT_SEVERITY),
            new ArithmeticOrRelationalOperand(new Value(2))));
        assertEquals(1, user.getAlertCount(severe));
        // Removing the srvA event drops the severe count to 0 and the total to 1.
        user.deleteAlert("srvA");
        assertEquals(0, user.getAlertCount(severe));
        assertEquals(1, user.getAlertCount(null));

        // Each field is written as its length, a colon and that many characters, so "11:almost
        // full" carries 11 characters; the nine fields follow the order of the AlertMessageInfo
        // constructor.
        String message = "10:1700000000" + "1:2" + "1:4" + "11:almost full" + "4:disk" + "4:srvA" + "9:127.0.0.1"
            + "5:Alert" + "3:007";
        AlertMessageInfo all = user.decodeAlertMessage(new AlertMessageCriteria(), message, 0);
        assertEquals(new AlertMessageInfo(1700000000, 2, 4, "almost full", "disk", "srvA", "127.0.0.1", "Alert", "007"),
            all);
        // Only the text and the priority, 4, are decoded; every other field stays 0 or null, and
        // the byte form is accepted like the string.
        AlertMessageInfo part = user.decodeAlertMessage(new AlertMessageCriteria(AlertMessageCriteria.ALERT_TEXT
            | AlertMessageCriteria.PRIORITY), message.getBytes("UTF-8"), 0);
        assertEquals(new AlertMessageInfo(0, 0, 4, "almost full", null, null, null, null, null), part);
        // A length longer than what follows, or text left over after the last field, is refused
        // with 362.
        assertRefused(362, () -> user.decodeAlertMessage(new AlertMessageCriteria(), "99:short", 0));
        assertRefused(362, () -> user.decodeAlertMessage(new AlertMessageCriteria(), message + "x", 0));
    }

    @Test
    public void localizedValuesByLocale() throws Exception {
        String form = AdminCalls.MESSAGE_FORM;
        // Fields 10, 11 and 12 carry the three parts of a LocalizedRequestInfo, 13 the locale, ""
        // for the fallback, and 14 the text.
        user.createEntry(form, entry(10, "Orders", 11, 4, 12, 0, 13, "", 14, "Order form"));
        user.createEntry(form, entry(10, "Orders", 11, 4, 12, 0, 13, "de", 14, "Auftragsformular"));
        user.createEntry(form, entry(10, "Orders", 11, 4, 12, 1, 13, "fr_FR", 14, "Commandes"));
        LocalizedValueCriteria both = new LocalizedValueCriteria(true, true);
        LocalizedRequestInfo help = new LocalizedRequestInfo("Orders", 4, 0);
        String old = user.getLocale();
        try {
            user.setLocale("de_DE");
            // de_DE finds the "de" entry by its language; fr_FR has no entry for 0, so the ""
            // entry is returned with locale "".
            assertEquals(new LocalizedValueInfo("Auftragsformular", "de"), user.getLocalizedValue(both, help));
            user.setLocale("fr_FR");
            assertEquals(new LocalizedValueInfo("Order form", ""), user.getLocalizedValue(both, help));
            // With the second criterion false the locale comes back null, and an unknown name
            // yields a null element.
            List<LocalizedValueInfo> many = user.getMultipleLocalizedValues(new LocalizedValueCriteria(true, false),
                Arrays.asList(new LocalizedRequestInfo("Orders", 4, 1), help, new LocalizedRequestInfo("None", 4, 0)));
            assertEquals(new LocalizedValueInfo("Commandes", null), many.get(0));
            assertEquals(new LocalizedValueInfo("Order form", null), many.get(1));
            assertNull(many.get(2));
        } finally {
            user.setLocale(old);
        }
    }

    @Test
    public void currencyRatioSetsByDate() throws Exception {
        String form = AdminCalls.CURRENCY_FORM;
        // Field 10 is the source currency, 11 the target, 12 the ratio and 13 the date it takes
        // effect.
        user.createEntry(form, entry(10, "USD", 11, "EUR", 12, "0.90", 13, 1000));
        user.createEntry(form, entry(10, "USD", 11, "EUR", 12, "0.92", 13, 2000));
        user.createEntry(form, entry(10, "EUR", 11, "USD", 12, "1.087", 13, 1000));
        // For each date the latest ratio dated no later than it is taken per pair, and the pairs
        // are joined sorted with "/". At 1500 USD to EUR is 0.90; at 2500 it is 0.92 from date
        // 2000; at 500 nothing applies, so the set is "".
        List<String> sets = user.getMultipleCurrencyRatioSets(
            Arrays.asList(new Timestamp(1500), new Timestamp(2500), new Timestamp(500)));
        assertEquals(Arrays.asList("EURUSD1.087/USDEUR0.90", "EURUSD1.087/USDEUR0.92", ""), sets);
        assertEquals(new BigDecimal("0.92"), user.getCurrencyRatio(sets.get(1), "USD", "EUR"));
        // A pair missing from the set gives null.
        assertNull(user.getCurrencyRatio(sets.get(1), "USD", "GBP"));
    }

    @Test
    public void applicationStatesAndEntryPoints() throws Exception {
        // A second set for Billing replaces its state, names list in sorted order, and an unknown
        // application is refused with 360.
        user.setApplicationState("Billing", "test");
        user.setApplicationState("Audit", "open");
        user.setApplicationState("Billing", "live");
        assertEquals("live", user.getApplicationState("Billing"));
        assertEquals(Arrays.asList("Audit", "Billing"), user.getListApplicationState());
        assertRefused(360, () -> user.getApplicationState("Nothing"));

        ActiveLink link = new ActiveLink("AT:Start");
        link.setFormList(new ArrayList<String>(Arrays.asList("AT:Orders")));
        user.createActiveLink(link);
        // Only the existing active link comes back, with the 2 passed in and its first form; the
        // unknown name is left out.
        List<EntryPointInfo> points = user.getListEntryPoint(0, Arrays.asList("AT:Start", "AT:None"), null, 2, null,
            false);
        assertEquals(Arrays.asList(new EntryPointInfo("AT:Start", 2, "AT:Orders")), points);
    }
}
