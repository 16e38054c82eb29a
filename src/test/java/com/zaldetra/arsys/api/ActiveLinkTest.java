/*
 * Exercises ActiveLink and Image conversion to and from variants. A link with both action lists
 * and a DDE action survives the round trip, and its group list comes back sorted after
 * postprocessing. An Image sends change flags only for properties altered since its hash was taken
 * on get. The open-window sample info property is held outside the property map except between
 * preprocessInActiveLink and postprocessInActiveLink.
 */
package com.zaldetra.arsys.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class ActiveLinkTest {

    @Test
    public void linkWithItsActionsSurvivesTheVariant() {
        ActiveLink link = new ActiveLink("Open Details");
        link.setFormList(Arrays.asList("Main", "Other"));
        link.setActionList(Arrays.<ActiveLinkAction>asList(new WaitAction("Go on"), new ExitGuideAction(true)));
        // parse trims the blanks around each part; format writes DDE in upper case with no blanks,
        // and a text with only two parts parses to null.
        DDEAction dde = DDEAction.parse(" dde(Excel; Sheet1 ;R1C1)");
        link.setElseList(Arrays.<ActiveLinkAction>asList(dde));
        // Given unsorted; postprocessGroupListInActiveLink leaves it as 1, 3.
        link.setGroupList(Arrays.asList(3, 1));

        ActiveLink back = ActiveLink.createInstance((Object[]) link.toVariant(null), null);
        assertEquals(link, back);
        // The primary form is the first entry of the form list.
        assertEquals("Main", back.getPrimaryForm());
        assertEquals("DDE(Excel;Sheet1;R1C1)", ((DDEAction) back.getElseList().get(0)).format());
        assertNull(DDEAction.parse("DDE(Excel;Sheet1)"));

        back.postprocessGroupListInActiveLink(null);
        assertEquals(Arrays.asList(1, 3), back.getGroupList());
    }

    @Test
    public void onlyPropertiesChangedSinceTheGetAreFlaggedAndSent() {
        // The content byte {1} sits at index 7, and the last element, 0, is the change flag word.
        Image image = Image.createInstance(new Object[] { "logo", null, null, null, null, "png", "d", new byte[] { 1 }, 0 }, null);
        image.calculateHashCodeOnGet(new ImageCriteria());
        // The content array is changed in place, so only its hash differs from the one taken on
        // get, and only the CONTENT_INDEX bit is set.
        image.getContent()[0] = 2;
        image.calculateChangeFlagsOnSet();
        Object[] v = (Object[]) image.toVariant(null);
        assertEquals(1 << Image.CONTENT_INDEX, v[v.length - 1]);

        // After the reset the same check yields 0, although the content still differs from what
        // was read.
        image.resetChangeFlags();
        image.calculateChangeFlagsOnSet();
        v = (Object[]) image.toVariant(null);
        assertEquals(0, v[v.length - 1]);
    }

    @Test
    public void openWindowSampleInfoLeavesThePropertiesExceptWhileSent() {
        ActiveLink link = new ActiveLink("Open");
        ObjectPropertyMap props = new ObjectPropertyMap();
        props.put(ActiveLink.ACTION_SAMPLE_INFO_PROPERTY, new Value("srv\\SampleForm"));
        props.put(90, new Value("mine"));
        link.setProperties(props);

        // Parsing moves the property out of the map, leaving only key 90, and keeps its value for
        // getOpenWindowSampleInfo.
        link.parseOpenWindowSampleInfo(ActiveLink.ACTION_SAMPLE_INFO_PROPERTY);
        assertEquals(Arrays.asList(90), new java.util.ArrayList<Integer>(link.getProperties().keySet()));
        assertEquals("srv\\SampleForm", link.getOpenWindowSampleInfo(ActiveLink.ACTION_SAMPLE_INFO_PROPERTY));

        // The property goes back in after key 90 for sending; postprocessing removes it again and
        // applies the new name.
        link.preprocessInActiveLink();
        List<Integer> sent = new java.util.ArrayList<Integer>(link.getProperties().keySet());
        assertEquals(Arrays.asList(90, ActiveLink.ACTION_SAMPLE_INFO_PROPERTY), sent);
        link.setNewName("Opened");
        link.postprocessInActiveLink(null);
        assertEquals(1, link.getProperties().size());
        assertEquals("Opened", link.getName());
    }
}
