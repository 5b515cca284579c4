/*
 * Robolectric tests for the app's smaller services: push handling, encryption, HTTP requests, the
 * wake lock, context lookups and the reconnect back-off. Foreground state and permissions are set
 * through shadows. Outcomes are read from shadow managers, from log output and from a queue filled
 * by callbacks, and private members are reached by reflection.
 */
package com.melneza.commonss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.alibaba.fastjson.JSON;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MelneZaPartsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Fakes foreground or background by listing the app's process as IMPORTANCE_FOREGROUND, or by
     * listing no process at all. It then starts the messaging service with an intent carrying
     * from, title and body extras, as a delivered message would.
     */
    private void push(boolean foreground) {
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(foreground ? Collections.singletonList(process) : Collections.emptyList());
        Intent message = new Intent(app, MelneZa_FirebaseMessagingService.class)
                .putExtra("from", "push-server").putExtra("title", "Daily gift").putExtra("body", "Come back");
        Robolectric.buildService(MelneZa_FirebaseMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushMessageInTheBackgroundPostsANotificationOnTheAppChannel() throws Exception {
        MelneZaStartTest.started();
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        push(false);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        push(true);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        push(false);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(MelneZaContext.GetMetaData(MelneZaConst.K_META_CHANNEL_ID), n.getChannelId());
        assertTrue(nm.getNotificationChannel(n.getChannelId()) != null);
        assertEquals("Daily gift", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", n.extras.getString(Notification.EXTRA_TEXT));

        // A separate service instance receives the new token and logs it as refreshed.
        ServiceController<MelneZa_FirebaseMessagingService> service = Robolectric.buildService(MelneZa_FirebaseMessagingService.class).create();
        service.get().onNewToken("token-7");
        String log = JSON.toJSONString(ShadowLog.getLogsForTag("MELNEZA_APP_DATA"));
        assertTrue(log.contains("fcm foreground:Come back") && log.contains("Refreshed token: token-7"));
    }

    @Test
    public void encryptUtilRoundTripsWithTheKeyPrefixAndGivesEmptyOnAShortKey() {
        String key = "melneza-app-key-0001";
        // Decryption works with a key that shares "melneza-app-key-" and differs only in its last
        // four characters, and gives "" when the start differs. Encryption gives "" for the
        // too-short key "short".
        String secret = MelneZa_EncryptUtil.MelneZa_encrypt("{\"ver\":\"1.0.0\"}", key);
        assertNotEquals("", secret);
        assertEquals("{\"ver\":\"1.0.0\"}", MelneZa_EncryptUtil.MelneZa_decrypt(secret, "melneza-app-key-9999"));
        assertEquals("", MelneZa_EncryptUtil.MelneZa_decrypt(secret, "another-app-key-0001"));
        assertEquals("", MelneZa_EncryptUtil.MelneZa_encrypt("x", "short"));
        // getMD5 returns the digest as 32 lowercase hex characters.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MelneZa_EncryptUtil.getMD5("abc"));
    }

    @Test
    public void httpUtilsReportsSuccessHttpErrorAndIoFailure() throws Exception {
        BlockingQueue<String> results = new LinkedBlockingQueue<>();
        // The callbacks run off the test thread, so each one pushes a string into a queue that the
        // test polls with a 10 s limit.
        MelneZa_HttpUtils.HttpCallback cb = new MelneZa_HttpUtils.HttpCallback() {
            public void OnSuccess(String body) { results.add("success " + body); }
            public void OnError(int code, String message) { results.add("error " + code); }
            public void OnFailure(IOException e) { results.add("failure"); }
        };
        MelneZa_HttpUtils http = new MelneZa_HttpUtils();
        // Port 18443 answers with the body "1", 18444 with HTTP 500 (OnError), and 18446 can't be
        // reached (OnFailure).
        http.MelneZa_sendGetRequest("https://localhost:18443/check", cb);
        assertEquals("success 1", results.poll(10, TimeUnit.SECONDS));
        http.MelneZa_sendGetRequest("https://localhost:18444/check", cb);
        assertEquals("error 500", results.poll(10, TimeUnit.SECONDS));
        http.MelneZa_sendGetRequest("https://localhost:18446/check", cb);
        assertEquals("failure", results.poll(10, TimeUnit.SECONDS));
        http.MelneZa_sendPostRequest("https://localhost:18443/v1/auth/client/event", "{\"appId\":7}", cb);
        // A body carrying code 403 still reaches OnSuccess; the body's own code doesn't turn it
        // into an error.
        assertTrue(results.poll(10, TimeUnit.SECONDS).startsWith("success {\"code\":403"));
        http.MelneZa_sendPostRequest("https://localhost:18444/v1/auth/client/event", "{}", cb);
        assertEquals("error 500", results.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void wakeLockIsHeldUntilReleased() {
        MelneZaMainActivity act = Robolectric.buildActivity(MelneZaMainActivity.class).setup().get();
        // initWakeLock acquires a lock that stays held until releaseWakeLock is called.
        act.initWakeLock();
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        act.releaseWakeLock();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void contextLooksUpResourcesAndMetaData() {
        assertEquals("localhost:18443/game", MelneZaContext.GetMetaData(MelneZaConst.K_META_GAME_URL));
        assertEquals(1001, (int) MelneZaContext.GetMetaDataInt(MelneZaConst.K_META_DEFAULT_CHANNEL));
        assertEquals("OK", MelneZaContext.MelneZa_GetResString("ok"));
        // A missing string gives "" and a missing array gives an empty array, not an exception;
        // layout and mipmap lookups return non-zero ids for names that exist.
        assertEquals("", MelneZaContext.MelneZa_GetResString("no_such_string"));
        assertEquals(0, MelneZaContext.MelneZa_GetResStringArray("no_such_array").length);
        assertNotEquals(0, MelneZaContext.MelneZa_GetLayoutResourceId("activity_main"));
        assertNotEquals(0, MelneZaContext.MelneZa_GetMipmapResourceId("ic_launcher"));
    }

    @Test
    public void reconnectWaitsLongerAsFailuresGrow() throws Exception {
        MelneZaBasicView view = new MelneZaBasicView(Robolectric.buildActivity(MelneZaMainActivity.class).setup().get());
        // _failNum and MelneZa_GetDelay are private, so they are opened by reflection.
        Field failNum = MelneZaBasicView.class.getDeclaredField("_failNum");
        Method delay = MelneZaBasicView.class.getDeclaredMethod("MelneZa_GetDelay");
        failNum.setAccessible(true);
        delay.setAccessible(true);
        int[] fails = {1, 3, 4, 10, 11, 30, 31};
        // Delay by failure count: 1 to 3 give 1000 ms, 4 to 10 give 3000, 11 to 30 give 10000, and
        // 31 gives 30000. The pairs sit on the edges of each band.
        long[] delays = {1000, 1000, 3000, 3000, 10000, 10000, 30000};
        for (int i = 0; i < fails.length; i++) {
            failNum.setInt(view, fails[i]);
            assertEquals("after " + fails[i] + " failures", delays[i], delay.invoke(view));
        }
    }
}
