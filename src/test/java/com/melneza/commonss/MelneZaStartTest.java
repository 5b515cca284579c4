/*
 * Runs the app's start paths under Robolectric and checks what the game WebView ends up with. Each
 * test launches an activity through MelneZaHost, runs the main looper until the WebView has loaded
 * a URL, then checks that URL, the JavaScript bridge, the user agent and the notification channel,
 * or calls the WebView's client, chrome client and download listener by hand and checks the
 * intents, dialogs and callbacks that follow. Tests that change the manifest meta-data do so
 * before launching, because the app reads it during start.
 */
package com.melneza.commonss;

import static com.melneza.commonss.MelneZaHost.awaitUrl;
import static com.melneza.commonss.MelneZaHost.idleUntil;
import static com.melneza.commonss.MelneZaHost.webView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MelneZaStartTest {
    /**
     * The query every game URL must carry right after its path. It stops at gpsAdid= because the
     * ad id that follows differs from run to run.
     */
    static final String PARAMS = "?channel=1001&appToken=mzadjusttoken01&gpsAdid=";

    /**
     * A dynamic proxy answers true for isForMainFrame and the parsed Uri for every other method,
     * so callers may use only getUrl; a method with another return type, such as hasGesture, would
     * fail with ClassCastException.
     */
    static WebResourceRequest request(String url) {
        return (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> method.getName().equals("isForMainFrame") ? Boolean.TRUE : Uri.parse(url));
    }

    /**
     * Returns the installed package's own meta-data Bundle from the package manager shadow, so
     * putString on it changes what the app later reads from its manifest. Robolectric gives each
     * test a fresh package manager, so such a change lasts only for that test.
     */
    static Bundle metaData() {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        return shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).applicationInfo.metaData;
    }

    // Starts the app as the launcher does and lets its pool check end, so that no check runs on into the next test.
    static Activity started() throws Exception {
        Activity act = MelneZaHost.launch();
        awaitUrl(act, 20000);
        return act;
    }

    @Test
    public void appStartLoadsTheGameDomainThatThePoolCheckFound() throws Exception {
        Activity act = MelneZaHost.launch();
        String url = awaitUrl(act, 20000);
        // The second check fails when the ad id is empty and more parameters follow it; url is the
        // failure message.
        assertTrue(url, url.startsWith("https://localhost:18443" + PARAMS) && !url.contains("gpsAdid=&"));
        WebView wv = webView(act);
        assertTrue(shadowOf(wv).getJavascriptInterface("Android") instanceof MelneZa_JSA);
        // The user agent must end with a space, "uuid/" and the id that MelneZa_Utils returns for
        // this activity.
        assertTrue(wv.getSettings().getUserAgentString().endsWith(" uuid/" + MelneZa_Utils.MelneZa_GetUUID(act)));
        assertNotNull(act.getSystemService(NotificationManager.class).getNotificationChannel("melneza_channel"));
        assertTrue(MelneZa_Pool.MelneZa_CheckTrackEventFlag());
        // the page, which has the bridge, stays on the game's origin; a link to another site opens in the browser
        assertFalse(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, request("https://localhost:18443/level/2")));
        assertTrue(shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, request("https://help.example/faq")));
        assertEquals("https://help.example/faq", shadowOf(act).getNextStartedActivity().getDataString());
    }

    @Test
    public void refusedStartupEventLoadsTheManifestGameUrl() throws Exception {
        // Any key other than the app's own is used here; with it the start ends on the manifest's
        // /game URL and the track-event flag stays false.
        metaData().putString(MelneZaConst.K_META_EVENT_APP_KEY, "not-the-app-key-0001");
        String url = awaitUrl(MelneZaHost.launch(), 20000);
        assertTrue(url, url.startsWith("https://localhost:18443/game" + PARAMS));
        assertFalse(MelneZa_Pool.MelneZa_CheckTrackEventFlag());
    }

    @Test
    public void directStartLoadsTheManifestGameUrlAfterItsDelayWithoutProbing() {
        // Builds MelneZaMainActivity directly, not the manifest's launcher activity.
        WebView wv = webView(Robolectric.buildActivity(MelneZaMainActivity.class).setup().get());
        // Nothing is loaded after 1400 ms of looper time, but the URL is there after 1500 ms, so
        // the app posts the load with a delay above 1400 and at most 1500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(wv).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("https://localhost:18443/game" + PARAMS));
        // No MELNEZA_APP_DATA log line starting with CheckApi shows that no domain probe ran.
        assertTrue(ShadowLog.getLogsForTag("MELNEZA_APP_DATA").stream().noneMatch(l -> l.msg.startsWith("CheckApi")));
    }

    @Test
    public void loadErrorsOnTheTargetBlankThePageAndReloadIt() throws Exception {
        Activity act = MelneZaHost.launch();
        String url = awaitUrl(act, 20000);
        WebView wv = webView(act);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP. The client must load about:blank at once and the
        // failed URL again within 3000 ms.
        shadowOf(wv).getWebViewClient().onReceivedError(wv, -2, "refused", url);
        assertEquals("about:blank", shadowOf(wv).getLastLoadedUrl());
        idleUntil(() -> url.equals(shadowOf(wv).getLastLoadedUrl()), 3000);
        // An HTTP error with a null response must take the same blank-then-reload path.
        shadowOf(wv).getWebViewClient().onReceivedHttpError(wv, request(url), null);
        assertEquals("about:blank", shadowOf(wv).getLastLoadedUrl());
        idleUntil(() -> url.equals(shadowOf(wv).getLastLoadedUrl()), 3000);
    }

    @Test
    public void backKeyGoesBackInTheWebView() throws Exception {
        Activity act = started();
        WebView wv = webView(act);
        // Two history entries make canGoBack true, so the back key must step the WebView back
        // instead of finishing the activity.
        shadowOf(wv).pushEntryToHistory("https://localhost:18443/a");
        shadowOf(wv).pushEntryToHistory("https://localhost:18443/b");
        assertTrue(act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(wv).getGoBackInvocations());
    }

    @Test
    public void deepLinkCallsThePageAtStartAndOnANewIntent() throws Exception {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("melneza://login/done?param=abc"));
        // The manifest must route the melneza scheme to MelneZa_PoolMainActivity.
        assertEquals(MelneZa_PoolMainActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        ActivityController<MelneZa_PoolMainActivity> controller = Robolectric.buildActivity(MelneZa_PoolMainActivity.class, link).setup();
        WebView wv = webView(controller.get());
        // at start the page gets the call once it has loaded
        assertNull(shadowOf(wv).getLastEvaluatedJavascript());
        String url = awaitUrl(controller.get(), 20000);
        // onPageFinished is called by hand because Robolectric's WebView loads no real page.
        shadowOf(wv).getWebViewClient().onPageFinished(wv, url);
        // The callback key is host, then underscore, then the path (login_done), and the param
        // value is Base64-encoded: "abc" gives YWJj.
        assertEquals("javascript:window.urlSchemeCB[\"login_done\"]('YWJj');", shadowOf(wv).getLastEvaluatedJavascript());
        // A link on a new intent is passed at once, as the page has already finished loading; "ok"
        // gives b2s=.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("melneza://daily-gift/open?param=ok")));
        assertEquals("javascript:window.urlSchemeCB[\"daily-gift_open\"]('b2s=');", shadowOf(wv).getLastEvaluatedJavascript());
    }

    @Test
    public void pageAlertShowsANativeDialogWithOk() throws Exception {
        WebView wv = webView(started());
        // A JsResult with an empty receiver, since the test only checks the dialog.
        JsResult result = new JsResult(r -> { });
        // true means the app shows its own dialog for the page alert.
        assertTrue(shadowOf(wv).getWebChromeClient().onJsAlert(wv, "https://localhost:18443", "hello", result));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("hello", shadowOf(dialog).getMessage().toString());
        assertEquals("OK", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void pageWindowOpensTheLinkInTheSystemBrowser() throws Exception {
        Activity act = started();
        WebView wv = webView(act);
        // The transport hands the new window's WebView back through the message to the caller.
        WebView.WebViewTransport transport = wv.new WebViewTransport();
        assertTrue(shadowOf(wv).getWebChromeClient().onCreateWindow(wv, false, true, Message.obtain(new Handler(Looper.getMainLooper()), 0, transport)));
        WebView window = transport.getWebView();
        // Even a link on the game's own host, opened from the new window, goes to the system
        // browser as a browsable VIEW intent.
        assertTrue(shadowOf(window).getWebViewClient().shouldOverrideUrlLoading(window, request("https://localhost:18443/news")));
        Intent browser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://localhost:18443/news", browser.getDataString());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void pageFileInputHandsThePickedImageOrNullBack() throws Exception {
        Activity act = started();
        WebView wv = webView(act);
        WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
        List<Uri[]> values = new ArrayList<>();
        // values::add serves as the ValueCallback, and the FileChooserParams are null.
        assertTrue(chrome.onShowFileChooser(wv, values::add, null));
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());
        // RESULT_OK with a data Uri must reach the callback as a one-element array.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/7")));
        chrome.onShowFileChooser(wv, values::add, null);
        // A cancelled pick must call back with null, not with an empty array.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Two values show that each chooser was answered exactly once.
        assertEquals(2, values.size());
        assertEquals(Uri.parse("content://media/external/images/7"), values.get(0)[0]);
        assertNull(values.get(1));
    }

    @Test
    public void pageDownloadEnqueuesADownloadManagerRequest() throws Exception {
        Activity act = started();
        // Empty content disposition and a length of 10 bytes; one request must reach the
        // DownloadManager.
        shadowOf(webView(act)).getDownloadListener().onDownloadStart("https://localhost:18443/a.jpg", "ua", "", "image/jpeg", 10);
        DownloadManager dm = act.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
    }
}
