/*
 * Tests of opening an app in MyAppTabActivity: tab labels and icons from the server data,
 * first-start copying of bundled files, the sync switch and sync menu, stopping audio on close,
 * and how app.xml is read into pages.
 */
package com.wellario.seattleclouds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.admob.android.ads.AdManager;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLog;

public class MyAppTabActivityTest extends AppTest {

    private static boolean logged(String tag, String text) {
        // Matches by prefix, so a message that goes on with details still counts.
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(text));
    }

    @Test
    public void opensAnAppFromTheServer() throws Exception {
        MyAppTabActivity activity = openApp("tour", null);
        // A file that only the sync brings shows the download was unpacked into the app folder.
        assertTrue(new File(app.getAppFilePath(), "page2.html").exists());
        // AdManager must hold the publisher id set from the opened app.
        assertEquals("a14demo0000001", AdManager.getPublisherId());
        String[] labels = {"Home", "Photos", "Contact", "About"};
        for (int i = 1; i <= 4; i++) {
            assertEquals(labels[i - 1], tab(activity, i).getIndicatorLabel());
            assertNotNull(tab(activity, i).getIndicatorIcon());
        }
        // Tab 4's intent points at the app folder's tab4.html as a file URL.
        assertEquals(app.getAppFileURL("tab4.html"), tabIntent(activity, 4).getStringExtra("url"));
    }

    // The server does not know this app: its sync fails, and what the folder holds is shown
    @Test
    public void publishedAppCopiesItsFilesOnFirstStartOnly() throws Exception {
        App.isSeattleClouds = false;
        // Welcome is the first tab label of the bundled copy, and the default publisher id shows
        // that no downloaded config replaced it.
        assertEquals("Welcome", tab(openApp("bundled", null), 1).getIndicatorLabel());
        assertTrue(logged("MyAppTabActivity", "First app start"));
        assertTrue(logged("SyncContentAsyncTask", "Sync failed"));
        assertEquals("YOUR_ADMOB_PUBLISHER_ID", AdManager.getPublisherId());

        // Logs are cleared so the second start's checks see only its own messages.
        ShadowLog.clear();
        // Overwriting app.xml and seeing it on the next start shows the assets are not copied
        // again.
        writeAppFile("app.xml", "<app><prop name=\"tab1text\" value=\"Changed\"/></app>");
        assertEquals("Changed", tab(openApp("bundled", null), 1).getIndicatorLabel());
        assertFalse(logged("MyAppTabActivity", "First app start"));
    }

    @Test
    public void syncDisabledShowsTheFolderWithoutSyncMenu() throws Exception {
        App.isSeattleClouds = false;
        App.syncDisabled = true;
        App.username = "demo";
        App.appid = "tour";
        // Written before opening; with sync off, this is the config the activity shows.
        writeAppFile("app.xml", "<app><prop name=\"tab1text\" value=\"Kept\"/></app>");
        MyAppTabActivity activity = openApp("tour", null);
        assertEquals("Kept", tab(activity, 1).getIndicatorLabel());
        // page2.html would only be there after a sync.
        assertFalse(new File(app.getAppFilePath(), "page2.html").exists());
        // False means no options menu is shown.
        assertFalse(activity.onCreateOptionsMenu(new RoboMenu(activity)));
    }

    @Test
    public void syncMenuReopensOnTheCurrentTab() throws Exception {
        MyAppTabActivity activity = openApp("tour", null);
        // Tab index 3 is the fourth tab; the sync restart must return to it.
        activity.getTabHost().setCurrentTab(3);
        assertTrue(activity.onCreateOptionsMenu(new RoboMenu(activity)));
        shadowOf(activity).clickMenuItem(R.id.sync);
        Intent sync = shadowOf(activity).getNextStartedActivity();
        // The sync intent carries CLEAR_TOP, and opening with it must land on the same tab.
        assertTrue((sync.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertEquals(3, openApp("tour", sync).getTabHost().getCurrentTab());
    }

    @Test
    public void closingStopsTheAudio() throws Exception {
        App.username = "demo";
        App.appid = "tour";
        audioFile("song.mp3");
        // Plays through the shared player before any activity exists.
        App.mediaPlayer.playAudioFile("song.mp3");
        assertTrue(App.mediaPlayer.isPlaying());
        // Creating and then destroying the activity must stop the shared player.
        Robolectric.buildActivity(MyAppTabActivity.class).setup().destroy();
        assertFalse(App.mediaPlayer.isPlaying());
    }

    @Test
    public void appXmlRules() throws Exception {
        // a.html has a top ad only, m.html has two images and no fields, and f.html's single field
        // label comes from its name attribute.
        config("<app><prop name='tab1text' value='Home'/><page pageid='a.html' topadtype='1'/><page pageid='m.html' pagetype='mosaic'"
            + " bottomadtype='1'><image src='1.png' link='a.html'/><image src='2.png' link='b.html'/></page><page pageid='f.html'"
            + " pagetype='feedback' headerimage='h.png' sendtoaddress='a@b.example'><field name='Name'/></page></app>");
        assertEquals("Home", App.appConfig.getProps().get("tab1text"));
        assertNull(App.appConfig.getAdMobPublisherId());
        Page html = App.appConfig.getPages().get("a.html");
        // No pagetype defaults to html, topadtype 1 parses to 1, and a missing bottomadtype gives
        // 0.
        assertEquals("html 1 0", html.getPagetype() + " " + html.getTopAdType() + " " + html.getBottomAdType());
        Page mosaic = App.appConfig.getPages().get("m.html");
        assertEquals("mosaic 0 1 0", mosaic.getPagetype() + " " + mosaic.getTopAdType() + " " + mosaic.getBottomAdType() + " " + mosaic.fields.size());
        // Images keep document order, so index 1 is the second image element.
        assertEquals("2.png b.html", mosaic.mosaicImages.get(1).getImage() + " " + mosaic.mosaicImages.get(1).getLink());
        Page feedback = App.appConfig.getPages().get("f.html");
        assertEquals("feedback h.png a@b.example Name", String.join(" ", feedback.getPagetype(), feedback.getHeaderimage(),
            feedback.getSendtoaddress(), feedback.fields.get(0).getLabel()));
    }
}
