/*
 * Tests of the page screens. WebViewActivity is opened with a URL extra and checked for what it
 * loads, where ads go, how each kind of link, touch and key is handled, and how a download is
 * handed to a viewer; MosaicActivity and FeedbackActivity are started with the tab intents of the
 * tour sample app passed through a Parcel.
 */
package com.wellario.seattleclouds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.wellario.feedback.FeedbackActivity;
import com.wellario.seattleclouds.mosaic.MosaicActivity;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

public class PagesTest extends AppTest {
    /**
     * Hit type of a plain link, the common case in the link tests.
     */
    private static final int LINK = WebView.HitTestResult.ANCHOR_TYPE;
    /**
     * The activity last opened by page, used by follow and touch.
     */
    private WebViewActivity page;

    private WebViewActivity page(String url) throws Exception {
        App.username = "demo";
        App.appid = "tour";
        // A config set earlier in the test is kept, so tests call config before page.
        if (App.appConfig == null) config("<app/>");
        Intent intent = new Intent(app, WebViewActivity.class);
        // With no url the intent has no extra at all, the case in which showsAPage expects the
        // activity to finish.
        return page = Robolectric.buildActivity(WebViewActivity.class, url == null ? intent : intent.putExtra("url", url)).setup().get();
    }

    private static ShadowWebView web(WebViewActivity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.web_view));
    }

    private static View content(Activity activity) {
        // The first child of the content frame, which is the root view the activity set.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void showsAPage() throws Exception {
        // Without a url the page closes at once.
        assertTrue(page(null).isFinishing());
        String url = app.getAppFileURL("tab1.html");
        writeAppFile("tab1.html", "<p>Hi</p><iframe src=\"http://www.youtube.com/embed/abc\"></iframe>");
        ShadowWebView.LoadDataWithBaseURL loaded = web(page(url)).getLastLoadDataWithBaseURL();
        // An app file is loaded as data with its own URL as both base and history URL.
        assertEquals(url + " " + url, loaded.baseUrl + " " + loaded.historyUrl);
        // The iframe embed has been replaced by a watch link around its thumbnail, as
        // YouTubeEmbedProcessor does.
        assertTrue(loaded.data.startsWith("<p>Hi</p><a href=\"http://www.youtube.com/watch?v=abc\"><img src=\"http://i.ytimg.com/vi/abc/"));
        // Not among the app's files: read from its URL
        String elsewhere = writeAppFile("../elsewhere.html", "<p>Far</p>").toURI().toString();
        ShadowWebView far;
        synchronized (Looper.getMainLooper().getQueue()) { // keeps the fetched page back
            // While the lock is held the first load seen is empty data; the fetched text comes
            // after release, which waitFor polls for.
            assertEquals("", (far = web(page(elsewhere))).getLastLoadDataWithBaseURL().data);
        }
        waitFor(() -> far.getLastLoadDataWithBaseURL().data.equals("<p>Far</p>"));
        // A video URL is not rewritten: it goes to the web view as a plain URL load.
        assertEquals("http://apps.example/clip.mp4", web(page("http://apps.example/clip.mp4")).getLastLoadedUrl());
    }

    @Test
    public void adsGoAboveAndBelowThePage() throws Exception {
        config("<app><page pageid=\"tab1.html\" topadtype=\"1\" bottomadtype=\"1\"/></app>");
        LinearLayout layout = (LinearLayout) page(app.getAppFileURL("tab1.html")).findViewById(R.id.web_view_layout);
        // Ads sit at index 0 and 2, with the third child between them.
        assertEquals(3, layout.getChildCount());
        assertTrue(layout.getChildAt(0) instanceof AdView && layout.getChildAt(2) instanceof AdView);
    }

    private Intent follow(int hit, String extra, String url) {
        WebView view = (WebView) page.findViewById(R.id.web_view);
        // The shadow reports this hit test result to the web view client.
        shadowOf(view).setHitTestResult(ShadowWebView.createHitTestResult(hit, extra));
        // Every followed link must be taken over by the client, not loaded by the web view.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
        // Null when the link started no activity.
        return shadowOf(page).getNextStartedActivity();
    }

    private String viewed(String link) {
        Intent intent = follow(LINK, null, link);
        // The type is appended only when set, so a result reads as action, data and optional type.
        return intent.getAction() + " " + intent.getData() + (intent.getType() == null ? "" : " " + intent.getType());
    }

    @Test
    public void linksOpenWhatTheyName() throws Exception {
        config("<app><page pageid='tab2.html' pagetype='mosaic'><image src='a.png' link='b.html'/></page>"
            + "<page pageid='tab3.html' pagetype='feedback' sendtoaddress='a@b.example'/></app>");
        page(app.getAppFileURL("tab1.html"));
        // Every entry of links is a link followed by what it must view: a data URI, then a type
        // when one is set.
        String view = Intent.ACTION_VIEW + " ";
        // A phone hit passes its tel URI through.
        assertEquals("tel:555", follow(WebView.HitTestResult.PHONE_TYPE, "555", "tel:555").getDataString());
        // An image link to a thumbnail opens the video watch URL.
        assertEquals("http://www.youtube.com/watch?v=abc", follow(WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE,
            "http://img.youtube.com/vi/abc/0.jpg", "http://www.youtube.com/watch?v=abc").getDataString());
        // sendmail links start a chooser; the mail intent inside it is addressed to the link's
        // address.
        Intent mail = follow(LINK, null, "sendmail:a@b.example").getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"a@b.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        String[] links = {"map://1 Main St", "geo:0,0?q=1 Main St", "latlong://47.6,-122.3", "geo:47.6,-122.3",
            "google.streetview:cbll=1,2", "google.streetview:cbll=1,2", "external://h.example/", "http://h.example/",
            "movie://clip.mp4", App.internalFileContentProviderUri + app.getAppFilePath() + "/clip.mp4 video/*",
            "xaudio://http://h.example/a.mp3", "http://h.example/a.mp3 audio/*", "xvideo://http://h.example/v.mp4", "http://h.example/v.mp4 video/*"};
        // Steps by two over the pairs of link and expected view.
        for (int i = 0; i < links.length; i += 2) assertEquals(view + links[i + 1], viewed(links[i]));
        // An escaped .. path that leaves the app folder starts nothing.
        assertNull(follow(LINK, null, "movie://%2E%2E/demo.other/clip.mp4"));
        // A link naming a mosaic page opens it with that page's one image.
        assertEquals(1, follow(LINK, null, "tab2.html").getParcelableArrayListExtra("mosaicimages").size());
        // Folders and query are ignored: x/tab3.html?p=1 is matched to the tab3.html feedback
        // page.
        assertEquals("a@b.example", follow(LINK, null, "x/tab3.html?p=1").getStringExtra("sendtoaddress"));
        // Other file links open in a new page screen with the link as its url.
        assertEquals("file:///x/page2.html", follow(LINK, null, "file:///x/page2.html").getStringExtra("url"));
        // With an unknown hit type a file link still opens a page screen.
        assertEquals("file:///x/a.pdf", follow(WebView.HitTestResult.UNKNOWN_TYPE, null, "file:///x/a.pdf").getStringExtra("url"));
        // An unknown-type web link starts nothing and is loaded in place instead.
        assertNull(follow(WebView.HitTestResult.UNKNOWN_TYPE, null, "http://h.example/"));
        assertEquals("http://h.example/", web(page).getLastLoadedUrl());
        audioFile("song.mp3");
        assertNull(follow(LINK, null, "sound://song.mp3"));
        assertTrue(App.mediaPlayer.isPlaying());
    }

    private void touch(View.OnTouchListener listener, int action, int y) {
        // Builds an event at x 1 and the given y and passes it to the listener as if it came from
        // the web view.
        listener.onTouch(page.findViewById(R.id.web_view), MotionEvent.obtain(0, 0, action, 1, y, 0));
    }

    @Test
    public void youTubeThumbnailOpensTheVideoOnATapButNotADrag() throws Exception {
        ShadowWebView web = web(page(app.getAppFileURL("tab1.html")));
        // A plain image hit whose source is a video thumbnail.
        web.setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://i.ytimg.com/vi/abc/0.jpg"));
        touch(web.getOnTouchListener(), MotionEvent.ACTION_DOWN, 1);
        // Down and up at the same place count as a tap and open the video.
        touch(web.getOnTouchListener(), MotionEvent.ACTION_UP, 1);
        String video = "http://www.youtube.com/watch?v=abc";
        assertEquals(video, shadowOf(page).getNextStartedActivity().getDataString());
        touch(web.getOnTouchListener(), MotionEvent.ACTION_DOWN, 1);
        // Moves in ten-pixel steps up to 60 and a release at 70 make a drag, which opens nothing.
        for (int y = 0; y < 70; y += 10) touch(web.getOnTouchListener(), MotionEvent.ACTION_MOVE, y);
        touch(web.getOnTouchListener(), MotionEvent.ACTION_UP, 70);
        assertNull(shadowOf(page).getNextStartedActivity());

        View view = page.findViewById(R.id.web_view);
        // The key listener has no public getter, so it is read from the view's private listener
        // info.
        View.OnKeyListener key = ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
        // The center key on the thumbnail opens the video too.
        key.onKey(view, KeyEvent.KEYCODE_DPAD_CENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER));
        assertEquals(video, shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void downloadOpensAViewerThroughTheProvider() throws Exception {
        page(app.getAppFileURL("tab1.html"));
        audioFile("song.mp3");
        // A download of an app file with type audio/mpeg.
        web(page).getDownloadListener().onDownloadStart(app.getAppFileURL("song.mp3"), "", "", "audio/mpeg", 5);
        Intent viewer = shadowOf(page).getNextStartedActivity();
        assertEquals("audio/*", viewer.getType());
        // Reading the viewer's URI through the content resolver yields the file's text, so the
        // file is served by the internal provider.
        try (InputStream in = app.getContentResolver().openInputStream(viewer.getData())) {
            assertEquals("la la", new String(in.readAllBytes(), "UTF-8"));
        }
        // The page screen closes after handing off the download.
        assertTrue(page.isFinishing());
    }

    @Test
    public void mosaicShowsItsImagesAndOpensTheirPages() throws Exception {
        // Tab 2 of the tour app is a mosaic page; its intent is parcelled as on a real start.
        Intent tab = delivered(tabIntent(openApp("tour", null), 2));
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, tab).setup().get();
        GridView grid = (GridView) content(mosaic);
        // The sample mosaic page has two images.
        assertEquals(2, grid.getAdapter().getCount());
        View image = grid.getAdapter().getView(0, null, grid);
        assertNotNull(((ImageView) image).getDrawable());
        grid.performItemClick(image, 0, 0);
        // Tapping the first image opens page2.html in the app folder.
        assertEquals(app.getAppFileURL("page2.html"), shadowOf(mosaic).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void feedbackMailsTheFilledInForm() throws Exception {
        Intent tab = delivered(tabIntent(openApp("tour", null), 3));
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, tab).setup().get();
        // The content is the ScrollView; its first child is the form.
        ViewGroup form = (ViewGroup) ((ViewGroup) content(feedback)).getChildAt(0);
        assertNotNull(((ImageView) form.getChildAt(0)).getDrawable());
        // Form children are the header image, then a label and a box per field, then the button,
        // so index 1 is the first label and 2 and 4 are the boxes.
        assertEquals("Your name", ((TextView) form.getChildAt(1)).getText().toString());
        ((TextView) form.getChildAt(2)).setText("Ann");
        ((TextView) form.getChildAt(4)).setText("Hello");
        TextView send = (TextView) form.getChildAt(5);
        assertEquals("Send", send.getText().toString());
        send.performClick();

        // The chooser wraps the mail intent in EXTRA_INTENT.
        Intent mail = shadowOf(feedback).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[] {"owner@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // Each field gives one line of label, colon and answer.
        assertEquals("Your name: Ann\nMessage: Hello\n", mail.getStringExtra(Intent.EXTRA_TEXT));
        // The toast text comes from the page's confirmmessage.
        assertEquals("Thank you", ShadowToast.getTextOfLatestToast());
    }
}
