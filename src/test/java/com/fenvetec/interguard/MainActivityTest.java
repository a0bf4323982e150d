/*
 * Robolectric tests of the main screen, which shows the site in a WebView behind a login form.
 * Each test builds the activity with DisplayLogin set, then drives it from outside: typing into
 * fields, clicking, replaying WebView callbacks through finishPage and client(), and switching the
 * network through the shadow ConnectivityManager. Results are read back from views, saved
 * preferences, started intents, reload and goBack counts, dialogs, download requests and
 * permission requests. Within a test, preference values written before showLogin decide what the
 * activity does on creation.
 */
package com.fenvetec.interguard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.c.al;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Opens the same private preference file as the activity, so flags and credentials written
     * here are what it reads, and what it saves can be checked here.
     */
    private final LoginPreferences preferences = new LoginPreferences(context);
    private final ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private WebView webView;

    private void showLogin() {
        // setup() runs create, start and resume, so work done on creation, such as a remembered
        // sign-in or the storage permission request, has happened when this returns.
        controller = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("DisplayLogin", true)).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
    }

    // Returns the connection that was active
    private NetworkInfo goOffline() {
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network is what NetworkUtils.isNetworkConnected reads as offline; a test
        // can pass the returned info back to reconnect.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        return online;
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private WebViewClient client() {
        return shadowOf(webView).getWebViewClient();
    }

    // The site shows a page: WebView's own callbacks for the given address
    private void finishPage(String url) {
        // Pushing the address first puts it in the WebView's history before the callbacks, which
        // then run in the order a real load produces them.
        shadowOf(webView).pushEntryToHistory(url);
        client().onPageStarted(webView, url, null);
        client().onLoadResource(webView, url);
        client().onPageFinished(webView, url);
    }

    private String lastNoInternetMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null means no dialog since the last ShadowAlertDialog.reset.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    private void remember(String email, String password) {
        // Stores credentials as a successful sign-in would: remember flag set and password
        // reversed, so secret is kept as terces.
        preferences.saveCredentials(true, email, NetworkUtils.reverseString(password));
    }

    private int createdFrom(int id) {
        // Reports the drawable resource the field's background was created from, which tells the
        // error frame from the normal one.
        return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void emptyFieldsShowTheirErrorsUntilTyped() {
        showLogin();
        assertEquals(View.VISIBLE, visibility(R.id.activityLogin));
        // With both fields empty the click must show both errors, switch to the error background
        // and load nothing.
        activity.findViewById(R.id.btnLogin).performClick();

        assertEquals(View.VISIBLE, visibility(R.id.tvUserNameError));
        assertEquals(View.VISIBLE, visibility(R.id.tvPasswordError));
        assertEquals(R.drawable.edit_text_error, createdFrom(R.id.etEmail));
        assertNull(shadowOf(webView).getLastLoadData());

        // Typing alone clears each error and restores the normal background, with no further
        // click.
        type(R.id.etEmail, "user@mail.example");
        type(R.id.etPassword, "secret");
        assertEquals(View.GONE, visibility(R.id.tvUserNameError));
        assertEquals(View.GONE, visibility(R.id.tvPasswordError));
        assertEquals(R.drawable.edit_text, createdFrom(R.id.etPassword));
    }

    @Test
    public void signInPostsTheFormAndSavesTheCredentialsAfterTheLogonsPage() {
        showLogin();
        type(R.id.etEmail, "user@mail.example");
        // The quote and angle bracket check that the password is HTML-escaped inside the generated
        // form.
        type(R.id.etPassword, "sec\"r<et");
        activity.findViewById(R.id.btnLogin).performClick();

        // The sign-in is a generated page given to loadData, with a form whose action is the login
        // URL.
        String page = shadowOf(webView).getLastLoadData().data;
        assertTrue(page.contains("action=\"" + ServerConfig.getLoginUrl() + "\""));
        assertTrue(page.contains("value=\"user@mail.example\""));
        // Escaped, " becomes &quot; and < becomes &lt;, keeping the value attribute intact.
        assertTrue(page.contains("value=\"sec&quot;r&lt;et\""));

        // The credentials and the cleared IsFirstLaunch are checked after the logons page
        // finishes, the point at which the sign-in counts as successful.
        finishPage(ServerConfig.getBaseUrl() + ServerConfig.getLogonsPath());
        assertFalse(preferences.getBooleanOrDefault("IsFirstLaunch", true));
        assertTrue(preferences.getBoolean("RememberMe"));
        assertEquals("user@mail.example", preferences.getString("Email"));
        // Stored reversed: sec"r<et read backwards is te<r"ces, unescaped.
        assertEquals("te<r\"ces", preferences.getString("ReversedPassword"));
        assertEquals(View.GONE, visibility(R.id.activityLogin));
        // On success the form is hidden and the password field is emptied.
        assertEquals("", ((TextView) activity.findViewById(R.id.etPassword)).getText().toString());
    }

    @Test
    public void theLoginPageAgainShowsTheErrorAndForgetsTheCredentials() {
        remember("user@mail.example", "secret");
        showLogin();
        type(R.id.etEmail, "user@mail.example");
        type(R.id.etPassword, "wrong");
        // Finishing the login page itself counts as a rejected sign-in.
        finishPage(ServerConfig.getLoginUrl());

        assertEquals(View.VISIBLE, visibility(R.id.activityLogin));
        assertEquals(View.VISIBLE, visibility(R.id.tvError));
        // The rejection turns RememberMe off and the e-mail reads back as the empty string.
        assertFalse(preferences.getBoolean("RememberMe"));
        assertEquals("", preferences.getString("Email"));
    }

    @Test
    public void offlineSignInAndLostPasswordShowTheDialog() {
        showLogin();
        // Offline only after setup, so only the click and the link meet the missing connection.
        goOffline();
        type(R.id.etEmail, "user@mail.example");
        type(R.id.etPassword, "secret");
        activity.findViewById(R.id.btnLogin).performClick();
        assertEquals(context.getString(R.string.err_no_internet), lastNoInternetMessage());
        // reset clears the recorded dialog, so the next check proves the lost-password link shows
        // its own.
        ShadowAlertDialog.reset();

        activity.findViewById(R.id.tvLostPassword).performClick();
        assertEquals(context.getString(R.string.err_no_internet), lastNoInternetMessage());
        // Offline, neither a generated page nor the forgot-password URL reaches the WebView.
        assertNull(shadowOf(webView).getLastLoadData());
        assertNull(shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void lostPasswordOpensItsPageAndBackReturnsToTheLogin() {
        showLogin();
        activity.findViewById(R.id.tvLostPassword).performClick();
        // The link loads its address directly rather than through a generated page.
        assertEquals(ServerConfig.getForgotPasswordUrl(), shadowOf(webView).getLastLoadedUrl());

        finishPage(ServerConfig.getForgotPasswordUrl());
        assertEquals(View.GONE, visibility(R.id.activityLogin));
        // Back from the forgot-password page brings the form back instead of finishing the
        // activity.
        activity.onBackPressed();
        assertEquals(View.VISIBLE, visibility(R.id.activityLogin));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void rememberedSignInUsesTheSavedCredentials() {
        remember("user@mail.example", "secret");
        // With RememberMe saved, creation signs in by itself: the generated form carries the
        // password reversed back, and the login form stays hidden.
        showLogin();

        String page = shadowOf(webView).getLastLoadData().data;
        assertTrue(page.contains("value=\"user@mail.example\""));
        assertTrue(page.contains("value=\"secret\""));
        assertEquals(View.GONE, visibility(R.id.activityLogin));
        // No permission request happens on this path, unlike the plain login, which asks for
        // storage with code 3 on creation.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void rememberedSignInOfflineShowsTheErrorAndOkSignsInAgain() {
        remember("user@mail.example", "secret");
        // Offline before setup, so the remembered sign-in meets no connection during creation.
        NetworkInfo online = goOffline();
        showLogin();
        assertNull(shadowOf(webView).getLastLoadData());
        // Instead of a page load, the llError panel is shown.
        assertEquals(View.VISIBLE, visibility(R.id.llError));

        // OK while still offline loads nothing and keeps the panel; once the saved network info is
        // restored, the same button retries the remembered sign-in and hides it.
        activity.findViewById(R.id.btnOkError).performClick();
        assertNull(shadowOf(webView).getLastLoadData());
        shadowOf(connectivity).setActiveNetworkInfo(online);
        activity.findViewById(R.id.btnOkError).performClick();
        assertTrue(shadowOf(webView).getLastLoadData().data.contains("value=\"secret\""));
        assertEquals(View.GONE, visibility(R.id.llError));
    }

    @Test
    public void aPageErrorAfterTheFirstPageShowsRetryWhichReloads() {
        showLogin();
        // A site page finishes first, so the error comes after the initial load.
        finishPage(ServerConfig.getBaseUrl() + "devices");
        // -2 is WebViewClient.ERROR_HOST_LOOKUP; such an error shows the rlError retry panel, not
        // llError.
        client().onReceivedError(webView, -2, "offline", ServerConfig.getBaseUrl() + "devices");
        assertEquals(View.VISIBLE, visibility(R.id.rlError));
        assertEquals(View.GONE, visibility(R.id.llError));

        int reloads = shadowOf(webView).getReloadInvocations();
        activity.findViewById(R.id.btnRetry).performClick();
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
        // Advancing the main looper three seconds lets any delayed step run before the panel is
        // checked as hidden.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, visibility(R.id.rlError));
    }

    @Test
    public void outsideLinksOpenOutsideAndReloadOnResume() {
        showLogin();
        finishPage(ServerConfig.getBaseUrl() + "devices");
        // Each row pairs an address outside the site with its expected action: web as VIEW, mailto
        // as SENDTO, tel as DIAL.
        String[][] links = {
                {"https://www.product-one.example/buy", Intent.ACTION_VIEW},
                {"mailto:support@vendor.example", Intent.ACTION_SENDTO},
                {"tel:5550100", Intent.ACTION_DIAL}};
        for (String[] link : links) {
            // Only onPageStarted is called; the expected hand-off to another app happens from
            // there.
            client().onPageStarted(webView, link[0], null);
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(link[1], started.getAction());
            assertEquals(link[0], started.getDataString());
            // DoReload is set when the address goes outside, so the next resume reloads once and
            // clears it.
            assertTrue(preferences.getBoolean("DoReload"));

            int reloads = shadowOf(webView).getReloadInvocations();
            // pause then resume runs onResume, where the reload is expected.
            controller.pause().resume();
            assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());
            assertFalse(preferences.getBoolean("DoReload"));
        }
    }

    @Test
    public void backStepsThroughTheSiteAndTwiceForAnchors() {
        showLogin();
        finishPage(ServerConfig.getBaseUrl() + "devices");
        // With history behind it, back calls goBack once.
        shadowOf(webView).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        // A current address ending in # counts as an anchor: back calls goBack twice, moving the
        // count from 1 to 3.
        shadowOf(webView).pushEntryToHistory(ServerConfig.getBaseUrl() + "devices#");
        activity.onBackPressed();
        assertEquals(3, shadowOf(webView).getGoBackInvocations());

        shadowOf(webView).pushEntryToHistory(ServerConfig.getBaseUrl() + ServerConfig.getLogonsPath());
        preferences.setBoolean("IsFirstLaunch", false);
        // On the logons page with IsFirstLaunch false, back leaves goBack at 3 and finishes with
        // RESULT_OK.
        activity.onBackPressed();
        assertEquals(3, shadowOf(webView).getGoBackInvocations());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pullToRefreshIsSwitchedByTheBroadcast() {
        showLogin();
        SwipeRefreshLayout refresh = activity.findViewById(R.id.swiperefresh);
        Intent broadcast = new Intent("com.fenvetec.interguard.action.pulltorefresh");
        // sendBroadcastSync delivers to the receiver before returning, so the state can be checked
        // on the next line.
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(broadcast.putExtra("bPullToRefresh", false));
        assertFalse(refresh.isEnabled());
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(broadcast.putExtra("bPullToRefresh", true));
        assertTrue(refresh.isEnabled());

        // After destroy the receiver is expected to be unregistered, so a later broadcast leaves
        // the enabled state as it was.
        controller.pause().stop().destroy();
        LocalBroadcastManager.getInstance(context).sendBroadcastSync(broadcast.putExtra("bPullToRefresh", false));
        assertTrue(refresh.isEnabled());
    }

    @Test
    public void progressShowsWhileASitePageLoads() {
        showLogin();
        shadowOf(webView).pushEntryToHistory(ServerConfig.getBaseUrl() + "devices");
        // While a site page loads the bar shows and the WebView is disabled; finishing reverses
        // both.
        client().onPageStarted(webView, ServerConfig.getBaseUrl() + "devices", null);
        assertEquals(View.VISIBLE, visibility(R.id.horizontalProgress));
        assertFalse(webView.isEnabled());
        client().onPageFinished(webView, ServerConfig.getBaseUrl() + "devices");
        assertEquals(View.GONE, visibility(R.id.horizontalProgress));
        assertTrue(webView.isEnabled());
    }

    @Test
    public void fullscreenVideoCoversTheWindowUntilHidden() {
        showLogin();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        View video = new View(activity);
        boolean[] hidden = {false};
        // The callback passed here is the one that hiding must call.
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The video is attached directly to the window's decor view, covering the page.
        assertSame(decor, video.getParent());

        chrome.onHideCustomView();
        assertNull(video.getParent());
        assertTrue(hidden[0]);
    }

    @Test
    public void onlyTheSitesPagesGetWhatTheyAskFor() {
        showLogin();
        StringBuilder granted = new StringBuilder();
        // The foreign origin comes first and must be denied; only the base URL's request reaches
        // grant, so granted holds just that origin.
        for (String origin : new String[]{"https://other.example/", ServerConfig.getBaseUrl()}) {
            shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_PROTECTED_MEDIA_ID}; }
                public void grant(String[] resources) { granted.append(origin); }
                public void deny() { }
            });
        }
        assertEquals(ServerConfig.getBaseUrl(), granted.toString());
    }

    @Test
    public void downloadWaitsForTheStoragePermission() {
        showLogin();
        // Creation has already asked for storage with request code 3.
        assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
        shadowOf(webView).pushEntryToHistory(ServerConfig.getBaseUrl() + "reports");
        String url = ServerConfig.getBaseUrl() + "reports/week.pdf";
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=week.pdf", "application/pdf", 100);
        DownloadManager downloads = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        // Without the permission answer, the download start enqueues nothing.
        assertEquals(0, shadowOf(downloads).getRequestCount());

        int reloads = shadowOf(webView).getReloadInvocations();
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // A denial starts no download but reloads the page once.
        activity.onRequestPermissionsResult(3, permission, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertEquals(reloads + 1, shadowOf(webView).getReloadInvocations());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // With the permission held and a GRANTED answer, the held download is enqueued for the
        // same URL.
        activity.onRequestPermissionsResult(3, permission, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(url, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());

        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment; filename=week.pdf", "application/pdf", 100);
        // Once the permission is held, a new download is enqueued immediately.
        assertEquals(2, shadowOf(downloads).getRequestCount());

        // A file that the server sends without a content-disposition header
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", null, "application/pdf", 100);
        // A null content disposition still enqueues, taking the count to 3.
        assertEquals(3, shadowOf(downloads).getRequestCount());
    }

    @Test
    public void thePageGetsTheAnalyticsBridge() {
        showLogin();
        // The bridge is exposed to the page's JavaScript under this name; calling it directly
        // checks that events reach analytics.
        Object bridge = shadowOf(webView).getJavascriptInterface("WebWatcherAnalyticsInterface");
        ((AnalyticsBridge) bridge).logEvent("DeviceOpened", new Bundle());
        assertTrue(al.a(context).m().names.contains("DeviceOpened"));
    }
}
