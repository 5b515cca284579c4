/*
 * Robolectric tests that start the game activity, take the object its WebView registered under the
 * name Android, and call its methods as the page would. Answers come back as javascript: URLs
 * loaded into the game WebView, so the helpers idle the main looper and read the last loaded URL.
 * Other checks look at started intents, view state, content-resolver writes and log output.
 */
package com.melneza.commonss;

import static com.melneza.commonss.MelneZaHost.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

// Each call goes through the object that the WebView holds as window.Android, as the page calls it.
@RunWith(RobolectricTestRunner.class)
public class MelneZaBridgeTest {
    private Activity act;
    private WebView wv;
    private MelneZa_JSA page;

    /**
     * Each test gets a freshly started activity and its own bridge object.
     */
    @Before
    public void startTheGame() throws Exception {
        act = MelneZaStartTest.started();
        wv = MelneZaHost.webView(act);
        page = (MelneZa_JSA) shadowOf(wv).getJavascriptInterface("Android");
    }

    private String called() {
        // Idles the main looper first, so any work the bridge posted there, such as loading the
        // callback URL, has already run.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(wv).getLastLoadedUrl();
    }

    private JSONObject response(String callback) {
        String js = called();
        String prefix = "javascript:window." + callback + "('";
        assertTrue(js, js.startsWith(prefix));
        // Keeps what lies between "javascript:window.<callback>('" and the closing "')", cutting
        // two characters from the end, and parses that text as JSON.
        return JSON.parseObject(js.substring(prefix.length(), js.length() - 2));
    }

    private static String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        // Joins the messages logged under the tag, one per line, so a test can search them as a
        // single string.
        ShadowLog.getLogsForTag(tag).forEach(l -> sb.append(l.msg).append('\n'));
        return sb.toString();
    }

    @Test
    public void openAndroidOffersABrowserChooser() {
        page.openAndroid("https://localhost:18443/help");
        // The URL isn't opened directly: a chooser intent wraps an ACTION_VIEW intent that carries
        // it.
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://localhost:18443/help", view.getDataString());
    }

    @Test
    public void popUpWebViewPausesTheGameAndAppliesTheExitOrientationOnClose() {
        page.openWebViewWithOption("https://localhost:18443/shop", "{\"enterOrientation\":\"LANDSCAPE\",\"exitOrientation\":\"PORTRAIT\"}");
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup content = act.findViewById(android.R.id.content);
        // The pop-up layout is the last child added to android.R.id.content. Its child 0 is the
        // WebView and child 1 the Close button, the order in which MelneZa_LoadPopView adds them.
        ViewGroup pop = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        WebView popWv = (WebView) pop.getChildAt(0);
        assertEquals("https://localhost:18443/shop", shadowOf(popWv).getLastLoadedUrl());
        // Opening pauses the game WebView and applies enterOrientation from the option JSON.
        assertTrue(shadowOf(wv).wasOnPauseCalled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        page.closeWebView();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, pop.getVisibility());
        assertTrue(shadowOf(wv).wasOnResumeCalled());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, act.getRequestedOrientation());

        // The same pop layout becomes visible again, showing that its views are reused rather than
        // rebuilt; clicking its Close button hides it directly.
        page.openWebView("https://localhost:18443/news");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, pop.getVisibility());
        assertEquals("https://localhost:18443/news", shadowOf(popWv).getLastLoadedUrl());
        pop.getChildAt(1).performClick();
        assertEquals(View.GONE, pop.getVisibility());
    }

    @Test
    public void setOrientationTurnsTheScreen() {
        page.setOrientation("LANDSCAPE");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, act.getRequestedOrientation());
        page.setOrientation("AUTO");
        // "AUTO" maps to SCREEN_ORIENTATION_UNSPECIFIED.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, act.getRequestedOrientation());
    }

    @Test
    public void shareSendsTextOrAFileThroughTheFileProvider() throws Exception {
        // With empty data and type, plain text is sent: the text and subject go into the inner
        // intent, and the subject also titles the chooser.
        page.share("Play with me", "Invite", "", "", "onShare");
        Intent chooser = shadowOf(act).getNextStartedActivity();
        Intent text = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", text.getType());
        assertEquals("Play with me", text.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Invite", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Invite", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals(MelneZa_ErrorCode.Success, response("onShare").getIntValue("code"));

        // With data and a type, the decoded bytes are written to share.png in the cache folder and
        // shared as a FileProvider content URI; the file is expected to hold "hello".
        page.share("Play with me", "Invite", "aGVsbG8=", "image/png", "onShare");
        chooser = shadowOf(act).getNextStartedActivity();
        Intent file = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invite", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE).toString());
        assertEquals("Play with me", file.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Invite", file.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(Uri.parse("content://com.melneza.commonss.fileprovider/shared/share.png"), file.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("hello", new String(Files.readAllBytes(new File(act.getCacheDir(), "share.png").toPath())));
        assertEquals(MelneZa_ErrorCode.Success, response("onShare").getIntValue("code"));
    }

    @Test
    public void saveBase64PngWritesTheImageToTheGallery() {
        ShadowContentResolver resolver = shadowOf(act.getApplicationContext().getContentResolver());
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        // The stream is registered for the images URI with id 1, the one the first insert is
        // expected to return, so the written bytes land in saved.
        resolver.registerOutputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), saved);
        page.saveBase64PNG("data:image/png;base64,iVBORw0=", "shot", "onSave");
        assertEquals(MelneZa_ErrorCode.Success, response("onSave").getIntValue("code"));
        // Only the part after the comma reaches the file.
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r'}, saved.toByteArray());
        ContentValues row = resolver.getInsertStatements().get(0).getContentValues();
        assertEquals("shot.png", row.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
        assertEquals("image/png", row.getAsString(MediaStore.Images.Media.MIME_TYPE));
    }

    @Test
    public void shareAndSaveAnswerTheCallbackWithAnErrorOnBadInput() {
        // The odd type "image/x/y" still gets an answer on the callback, but with a code other
        // than 0.
        page.share("text", "title", "aGVsbG8=", "image/x/y", "onShare");
        String js = called();
        assertTrue(js.startsWith("javascript:window.onShare('{\"code\":"));
        assertFalse(js.contains("\"code\":0"));
        // This text has no comma, so it is decoded whole and fails; the catch in
        // MelneZa_saveBase64PNG then answers Unknown.
        page.saveBase64PNG("%%% not base64 %%%", "shot", "onSave");
        assertTrue(called().startsWith("javascript:window.onSave('{\"code\":" + MelneZa_ErrorCode.Unknown + ","));
    }

    @Test
    public void getAdjustInfoGivesTheTokenAndIds() {
        page.getAdjustInfo("onAdjust");
        JSONObject info = response("onAdjust");
        assertEquals("mzadjusttoken01", info.getString("appToken"));
        assertEquals(MelneZa_AdjustUtil.MelneZa_GetGoogleAdId(), info.getString("gpsAdid"));
        // gpsAdid must be non-empty, and an oaid key must be present even if its value is empty.
        assertTrue(!info.getString("gpsAdid").isEmpty() && info.containsKey("oaid"));
    }

    @Test
    public void googleLoginGivesTheIdTokenOrEmptyWhenCancelled() throws Exception {
        page.googleLogin("onLogin");
        // The sign-in screen is answered with RESULT_OK. The token arrives asynchronously, so
        // idleUntil gets 2000 ms for the matching callback URL to be loaded.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        String token = FirebaseAuth.getInstance().getCurrentUser().getIdToken(false).getResult().getToken();
        idleUntil(() -> ("javascript:window.onLogin('" + token + "')").equals(shadowOf(wv).getLastLoadedUrl()), 2000);
        page.googleLogin("onLogin");
        // A cancelled sign-in answers the callback with an empty string.
        shadowOf(act).receiveResult(shadowOf(act).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("javascript:window.onLogin('')", called());
    }

    @Test
    public void getFcmTokenGivesThePushToken() {
        page.getFcmToken("onToken");
        assertEquals("javascript:window.onToken('" + MelneZa_Firebase.FirebaseToken + "')", called());
        assertTrue(MelneZa_Firebase.MelneZa_HasToken());
    }

    @Test
    public void analyticsCallsReachFirebaseAnalytics() {
        page.logFirebaseEvent("level_up", "{\"level\":3,\"hero\":\"mage\"}");
        // An empty parameter string still logs the event, which shows as "quit (no parameters)".
        page.logFirebaseEvent("quit", "");
        page.setFirebaseUserProperty("vip", "gold");
        page.setFirebaseUserId("player-9");
        String log = logs("FirebaseAnalytics");
        assertTrue(log, log.contains("level_up") && log.contains("level=3") && log.contains("hero=mage"));
        assertTrue(log, log.contains("quit (no parameters)") && log.contains("vip") && log.contains("gold") && log.contains("player-9"));
    }

    @Test
    public void canUrlSchemeAnswersTrueAndEventTrackerLogs() {
        page.canUrlScheme("onScheme");
        assertEquals("javascript:window.onScheme('true')", called());
        page.eventTracker("purchase", "{\"sku\":\"gems\"}");
        // The event name and its parameter JSON are logged joined by five underscores.
        assertTrue(logs("MELNEZA_APP_DATA").contains("eventTracker: purchase_____{\"sku\":\"gems\"}"));
    }
}
