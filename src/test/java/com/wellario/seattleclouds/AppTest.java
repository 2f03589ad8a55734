/*
 * Base class for the Robolectric tests of the app. Before each test it resets App's static state,
 * which outlives a single test within the process, and runs the main method of the AppServer class
 * on the stubs/server/data folder. Its helpers open an app in a tab activity and wait for its
 * tabs, pass intents through a Parcel, write files into the app folder, parse config XML, and
 * register audio files with the media player shadow.
 */
package com.wellario.seattleclouds;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.LayoutInflater;
import android.widget.TabHost;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

// Each test is a new start of the app, with the server stand-in running on the sample data
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected App app;

    @Before
    public void startApp() throws Exception {
        // Every test begins as the client app with no user, app or config; tests change these
        // fields before opening an app.
        App.isSeattleClouds = true;
        App.syncDisabled = App.isAuthenticated = false;
        App.username = App.password = App.appid = null;
        App.appConfig = null;
        app = (App) RuntimeEnvironment.getApplication();
        try {
            // Loaded by name at run time; its main takes the data folder as its one argument.
            Class.forName("AppServer").getMethod("main", String[].class).invoke(null, (Object) new String[] {"stubs/server/data"});
        } catch (InvocationTargetException ex) {
            if (!(ex.getCause() instanceof BindException)) throw ex; // an earlier test started it
        }
    }

    protected static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, running pending main-thread tasks and sleeping 10 ms each round,
        // about five seconds in all, then fails if the condition still does not hold.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    // Opens an app as SCMyAppsActivity does and waits for its tabs
    protected MyAppTabActivity openApp(String appid, Intent intent) throws Exception {
        // The user is always demo, so the app folder is the files folder plus demo followed by a
        // dot and the app id.
        App.username = "demo";
        App.appid = appid;
        ActivityController<MyAppTabActivity> controller = Robolectric.buildActivity(MyAppTabActivity.class, intent);
        // Robolectric's TabActivity has a bare TabHost of its own: give it one set up from the layout
        TabHost tabs = (TabHost) LayoutInflater.from(app).inflate(R.layout.main, null);
        tabs.setup();
        // The shadow's tabhost field is private, so it is replaced by reflection before setup
        // creates the activity.
        ReflectionHelpers.setField(shadowOf(controller.get()), "tabhost", tabs);
        controller.setup();
        // Waits until a tab tagged tab1.html exists; tabs are looked up by such page names
        // throughout the tests.
        waitFor(() -> shadowOf(tabs).getSpecByTag("tab1.html") != null);
        return controller.get();
    }

    protected static ShadowTabHost.ShadowTabSpec tab(MyAppTabActivity activity, int tab) {
        // Tab number n is found by the tag tabn.html, so tab 2 is tab2.html.
        return shadowOf(shadowOf(activity.getTabHost()).getSpecByTag("tab" + tab + ".html"));
    }

    protected static Intent tabIntent(MyAppTabActivity activity, int tab) {
        return tab(activity, tab).getContentAsIntent();
    }

    // The intent as the started activity gets it, its extras carried through a Parcel
    protected static Intent delivered(Intent intent) {
        Parcel parcel = Parcel.obtain();
        // Writing and reading back re-creates Parcelable extras such as mosaic images and feedback
        // fields as new objects, as the started activity would receive them.
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Intent.CREATOR.createFromParcel(parcel);
    }

    protected File writeAppFile(String name, String text) throws Exception {
        File file = new File(app.getAppFilePath(), name);
        file.getParentFile().mkdirs();
        // Creates parent folders first, then writes the text and returns the file.
        return Files.writeString(file.toPath(), text).toFile();
    }

    protected static void config(String xml) throws Exception {
        App.appConfig = new MyAppConfig();
        // Replaces App.appConfig with one parsed from the given XML, bypassing app.xml on disk.
        App.appConfig.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    // An app file that the media player can play
    protected File audioFile(String name) throws Exception {
        File file = writeAppFile(name, "la la");
        // Registers the file's path with the media player shadow as 60 seconds long with no
        // preparation delay, so prepare and start succeed on it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file;
    }
}
