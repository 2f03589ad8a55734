/*
 * Tests SCMyAppsActivity under Robolectric. The signIn helper fills in the form and clicks login.
 * Each test then waits for the asynchronous result: the web view of the user's apps, or a toast.
 * It checks the static fields of App (isAuthenticated, username, password, appid), which are the
 * state the activity shares with the rest of the app. The last test calls Requester.sendRequest
 * directly to see how a failed connection is reported.
 */
package com.wellario.seattleclouds;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.wellario.util.asyncrequester.Requester;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class SCMyAppsActivityTest extends AppTest {

    /**
     * The username is always "demo". The activity is returned right after the click, before any
     * answer arrives, so callers must poll with waitFor before asserting.
     */
    private SCMyAppsActivity signIn(String password) throws Exception {
        SCMyAppsActivity activity = Robolectric.setupActivity(SCMyAppsActivity.class);
        ((EditText) activity.findViewById(R.id.usernameTextEdit)).setText("demo");
        EditText passwordEdit = (EditText) activity.findViewById(R.id.passwordTextEdit);
        passwordEdit.setText(password);
        shadowOf(activity).setCurrentFocus(passwordEdit);
        activity.findViewById(R.id.loginBtn).performClick();
        return activity;
    }

    /**
     * findViewById gives null while the apps web view is not in the current layout, and the tests
     * wait on exactly that.
     */
    private static WebView myApps(SCMyAppsActivity activity) {
        return (WebView) activity.findViewById(R.id.myappsWebView);
    }

    @Test
    public void signInLoadsTheUsersApps() throws Exception {
        SCMyAppsActivity activity = signIn("secret");
        // The web view appearing marks that sign-in succeeded.
        waitFor(() -> myApps(activity) != null);
        assertTrue(App.isAuthenticated);
        // Both stored credentials are checked in one comparison.
        assertEquals("demo secret", App.username + " " + App.password);
        // Only the username is sent to the apps page, as a query parameter.
        assertEquals("http://apps.example/myapps.aspx?username=demo", shadowOf(myApps(activity)).getLastLoadedUrl());
    }

    @Test
    public void wrongPasswordIsToldAndTheFormStays() throws Exception {
        // An empty password is expected to be rejected.
        SCMyAppsActivity activity = signIn("");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Wrong username or password", ShadowToast.getTextOfLatestToast());
        // The login button is still found, so the sign-in form was not replaced.
        assertNotNull(activity.findViewById(R.id.loginBtn));
        assertFalse(App.isAuthenticated);
    }

    @Test
    public void appLinkStartsTheAppAndOtherNavigationLoadsInPlace() {
        // These App fields are set before the activity is created, so it opens straight on the
        // apps web view without a sign-in request.
        App.isAuthenticated = true;
        App.username = "demo";
        SCMyAppsActivity activity = Robolectric.setupActivity(SCMyAppsActivity.class);
        WebView web = myApps(activity);
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.ANCHOR_TYPE, "app://demo/tour"));
        client.shouldOverrideUrlLoading(web, "app://demo/tour");
        assertEquals("tour", App.appid);
        assertEquals(MyAppTabActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // With an unknown hit type and no extra, the URL is expected to load in the same web view,
        // and no activity should start.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.UNKNOWN_TYPE, null));
        client.shouldOverrideUrlLoading(web, "http://apps.example/x");
        assertEquals("http://apps.example/x", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // A new start of App opens where the user left: signed in, then signed out
    @Test
    public void signInAndSignOutAreRemembered() throws Exception {
        SCMyAppsActivity activity = signIn("secret");
        waitFor(() -> myApps(activity) != null);
        // After App is created again, the new activity still shows the apps list, so sign-in must
        // be restored by App.onCreate and not kept only in memory.
        startApp();
        app.onCreate();
        SCMyAppsActivity again = Robolectric.setupActivity(SCMyAppsActivity.class);
        assertNotNull(myApps(again));

        again.findViewById(R.id.logoutBtn).performClick();
        assertFalse(App.isAuthenticated);
        assertNotNull(again.findViewById(R.id.loginBtn));
        startApp();
        app.onCreate();
        assertNotNull(Robolectric.setupActivity(SCMyAppsActivity.class).findViewById(R.id.loginBtn));
    }

    @Test
    public void failedRequestHandsOnWhy() throws Exception {
        // A one-element array lets the lambda store the response, because a lambda can only
        // capture effectively final locals.
        HttpResponse[] received = new HttpResponse[1];
        // Nothing listens on localhost port 1, so the connection is refused. Requester is still
        // expected to call back, with a response whose body holds the error text.
        Requester.sendRequest(new HttpGet("http://localhost:1/"), response -> received[0] = response);
        waitFor(() -> received[0] != null);
        assertTrue(EntityUtils.toString(received[0].getEntity()).contains("refused"));
    }
}
