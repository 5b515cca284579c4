/*
 * Robolectric tests for how MelneZa_PoolHandler picks API and game domains from the cached pool,
 * the last-used URLs and the configured lists. They run against local ports that answer in
 * different ways. Each check runs one handler step and waits for its callback. It then reads the
 * saved URLs and counts MELNEZA_APP_DATA log lines by prefix. The configured lists are reloaded
 * from XML before and after every test.
 */
package com.melneza.commonss;

import static com.melneza.commonss.MelneZa_Pool.*;
import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class MelneZaPoolRulesTest {
    /**
     * LIVE answers with success, ERR with HTTP 500, and DOWN can't be reached; REFUSE is the
     * address whose answer sends the API check straight to the fallback pool.
     */
    private static final String LIVE = "localhost:18443", ERR = "localhost:18444", REFUSE = "localhost:18445", DOWN = "localhost:18446";

    private static final Consumer<MelneZa_PoolHandler> API = MelneZa_PoolHandler::MelneZa_CheckApi;

    @Before
    @After
    public void initConfig() {
        MelneZa_InitConfigFromXML();
    }

    // Runs one step on a fresh handler and returns "F url" (OnFinish) or "A url" (OnAFinish).
    private String check(int appId, String appKey, Consumer<MelneZa_PoolHandler> step) throws Exception {
        // Clears the log so that the counts cover only this step.
        ShadowLog.clear();
        BlockingQueue<String> q = new LinkedBlockingQueue<>();
        step.accept(new MelneZa_PoolHandler(appId, appKey, new MelneZa_PoolHandler.MelneZa_CheckPoolCallback() {
            public void OnFinish(String url) { q.add("F " + url); }
            public void OnAFinish(String url) { q.add("A " + url); }
        }));
        // Waits up to 20 s, since retries and fallbacks may make several requests before a
        // callback fires; null means neither callback fired.
        String r = q.poll(20, TimeUnit.SECONDS);
        assertNotNull("no result", r);
        return r;
    }

    private static long logs(String prefix) {
        return ShadowLog.getLogsForTag("MELNEZA_APP_DATA").stream().filter(l -> l.msg.startsWith(prefix)).count();
    }

    // items are "type:domain"
    private static String pool(int code, String... items) {
        List<String> l = new ArrayList<>();
        for (String i : items) {
            // pool(200, "2:a.example") gives
            // {"code":200,"message":"","data":{"_MELNEZA_lists":[{"domainType":2,"domain":"a.example","isFallback":0}]}}.
            // The type is taken as one character, so only single-digit types fit.
            l.add(String.format("{\"domainType\":%s,\"domain\":\"%s\",\"isFallback\":0}", i.substring(0, 1), i.substring(2)));
        }
        return "{\"code\":" + code + ",\"message\":\"\",\"data\":{\"_MELNEZA_lists\":[" + String.join(",", l) + "]}}";
    }

    @Test
    public void apiPoolTriesLastFirstRetriesIoFailuresOnlyAndMovesOn() throws Exception {
        // With LIVE as the last API, it is tried first and succeeds, with one Start line and no
        // failure.
        MelneZa_SaveCachePool(pool(200, "2:" + DOWN, "1:" + LIVE));
        MelneZa_SaveLastApiUrl(LIVE);
        assertEquals("F " + LIVE, check(0, "", API));
        assertEquals(1, logs("CheckOneApi Start"));
        assertEquals(0, logs("CheckOneApi OnFailure"));

        // With DOWN as the last API, the IO failure is logged three times at index 0. LIVE then
        // succeeds and becomes the last API.
        MelneZa_SaveLastApiUrl(DOWN);
        assertEquals("F " + LIVE, check(0, "", API));
        assertEquals(3, logs("CheckOneApi OnFailure!!  apiPoolSize=2, index=0"));
        assertEquals(1, logs("CheckOneApi OnSuccess"));
        assertEquals(LIVE, MelneZa_GetLastApiUrl());

        // The HTTP error from ERR is logged once and not retried: there are two Start lines in
        // all, ending on LIVE.
        MelneZa_SaveLastApiUrl(ERR);
        assertEquals("F " + LIVE, check(0, "", API));
        assertEquals(1, logs("CheckOneApi OnError"));
        assertEquals(2, logs("CheckOneApi Start"));
        assertEquals(LIVE, MelneZa_GetLastApiUrl());
    }

    @Test
    public void non200CodeGoesStraightToFallbackPoolAndKeepsLastApi() throws Exception {
        MelneZa_SaveCachePool(pool(200, "2:" + ERR, "1:" + LIVE));
        MelneZa_SaveLastApiUrl(REFUSE);
        // The non-200 answer skips the rest of the pool after one Start line; the fallback request
        // succeeds, and the last API stays REFUSE.
        assertEquals("F " + LIVE, check(0, "", API));
        assertEquals(1, logs("CheckOneApi Start"));
        assertEquals(1, logs("CheckOneFallbackApi OnSuccess"));
        assertEquals(REFUSE, MelneZa_GetLastApiUrl());
        // Afterwards the cached pool holds LIVE as its only API domain, plus one track-event API
        // entry.
        List<MelneZa_PoolListItem> api = MelneZa_GetApiDomain();
        assertEquals(1, api.size());
        assertEquals(LIVE, api.get(0).domain);
        assertEquals(1, MelneZa_GetCachePool().getData().MelneZa_GetTrackEventApiList().size());
    }

    @Test
    public void gameCheckTriesLastGameUrlThenCachedPool() throws Exception {
        MelneZa_SaveCachePool(pool(200, "1:" + REFUSE));
        // A last game URL that answers is accepted without consulting the cached pool.
        MelneZa_SaveLastGameUrl(LIVE);
        assertEquals("F " + LIVE, check(0, "", MelneZa_PoolHandler::MelneZa_CheckGameUrl));
        assertEquals(0, logs("CheckCacheGameUrl"));
        assertEquals(LIVE, MelneZa_GetLastGameUrl());

        MelneZa_SaveCachePool(pool(200, "1:" + LIVE));
        // When the last game URL fails its value check, the cached pool is tried, and the domain
        // that answers is saved as the new last game URL.
        MelneZa_SaveLastGameUrl(REFUSE);
        assertEquals("F " + LIVE, check(0, "", MelneZa_PoolHandler::MelneZa_CheckGameUrl));
        assertEquals(1, logs("CheckLastGameUrl Check Value not Equal"));
        assertEquals(1, logs("CheckCacheGameUrl"));
        assertEquals(LIVE, MelneZa_GetLastGameUrl());
    }

    @Test
    public void allGameDomainsFailingUseFallbackUrlElseLastOrFirstDomain() throws Exception {
        // REFUSE fails the value check once and DOWN fails with IO three times. The meta-data
        // fallback_url is then given, but it isn't saved as the last game URL.
        MelneZa_SaveCachePool(pool(200, "1:" + REFUSE, "1:" + DOWN));
        assertEquals("F localhost:18443/fallback", check(0, "", MelneZa_PoolHandler::MelneZa_CheckCacheGameUrl));
        assertEquals(3, logs("CheckOneCacheGameUrl OnFailure"));
        assertEquals(1, logs("CheckOneCacheGameUrl Check Value not Equal"));
        assertEquals("", MelneZa_GetLastGameUrl());

        // With fallback_url emptied, the saved last game URL is given instead.
        MelneZaStartTest.metaData().putString("fallback_url", "");
        assertEquals("", MelneZaContext.GetMetaData("fallback_url"));
        MelneZa_SaveLastGameUrl("old.example");
        assertEquals("F old.example", check(0, "", MelneZa_PoolHandler::MelneZa_CheckCacheGameUrl));
        assertEquals("old.example", MelneZa_GetLastGameUrl());

        // With neither a fallback_url nor a last game URL, a domain from the pool is given and
        // saved; the test accepts either one.
        MelneZa_SaveLastGameUrl("");
        String r = check(0, "", MelneZa_PoolHandler::MelneZa_CheckCacheGameUrl).substring(2);
        assertTrue(r, r.equals(REFUSE) || r.equals(DOWN));
        assertEquals(r, MelneZa_GetLastGameUrl());
    }

    @Test
    public void startupEventIsSentOncePerInstallAndNeedsTheRightKey() throws Exception {
        int id = MelneZaContext.GetMetaDataInt("event_app_id");
        String key = MelneZaContext.GetMetaData("event_app_key");
        // A wrong key still finishes, through OnAFinish with the game URL from meta-data. It sets
        // no event flag and saves no game URL.
        assertEquals("A localhost:18443/game", check(id, "wrong-app-key-9999", API));
        assertFalse(MelneZa_CheckTrackEventFlag());
        assertEquals("", MelneZa_GetLastGameUrl());

        // App id 0 skips the startup event: there are no CheckTrackEvent lines and no flag is set.
        assertEquals("F " + LIVE, check(0, key, API));
        assertEquals(0, logs("CheckTrackEvent"));
        assertFalse(MelneZa_CheckTrackEventFlag());

        // The right id and key send the event once and set the flag, so the next run sends
        // nothing.
        assertEquals("F " + LIVE, check(id, key, API));
        assertEquals(1, logs("CheckOneTrackEvent OnSuccess!!"));
        assertTrue(MelneZa_CheckTrackEventFlag());

        assertEquals("F " + LIVE, check(id, key, API));
        assertEquals(0, logs("CheckTrackEvent"));
    }

    @Test
    public void poolListsComeFromAValidCacheElseFromConfig() throws Exception {
        // With no cache, each list comes from the config.
        assertNull(MelneZa_GetCachePool());
        List<MelneZa_PoolListItem> api = MelneZa_GetApiDomain();
        assertEquals(1, api.size());
        assertFalse(api.get(0).MelneZa_isFallback());
        assertEquals(LIVE, MelneZa_GetGameDomain().get(0).domain);

        // A valid cache is split by type: 2 fills the API list, 1 the game list and 3 the
        // track-event list.
        MelneZa_SaveCachePool(pool(200, "2:a.example", "1:g.example", "3:t.example"));
        assertEquals("a.example", MelneZa_GetApiDomain().get(0).domain);
        assertEquals("g.example", MelneZa_GetGameDomain().get(0).domain);
        assertEquals("t.example", MelneZa_GetTrackEventApiDomain().get(0).domain);

        // A cache with code 500, or with an empty list, isn't kept, and the config lists are used
        // instead.
        for (String ignored : new String[]{pool(500, "2:a.example", "1:g.example"), pool(200)}) {
            MelneZa_SaveCachePool(ignored);
            assertNull(MelneZa_GetCachePool());
            assertEquals(LIVE, MelneZa_GetApiDomain().get(0).domain);
            assertEquals(LIVE, MelneZa_GetGameDomain().get(0).domain);
        }

        // A cache lacking a type takes that list from the config, here both the game list and the
        // track-event list.
        MelneZa_SaveCachePool(pool(200, "2:a.example"));
        assertEquals(LIVE, MelneZa_GetGameDomain().get(0).domain);
        assertTrue(MelneZa_GetTrackEventApiDomain().get(0).MelneZa_isTrackEventApiDomain());
        // no type-3 entry in cache or config: the configured API list is used
        Field f = MelneZa_Pool.class.getDeclaredField("_MelneZa_configTrackEventApiList");
        f.setAccessible(true);
        // Empties the static config track list; the @After reload restores it for later tests.
        f.set(null, new ArrayList<>());
        List<MelneZa_PoolListItem> track = MelneZa_GetTrackEventApiDomain();
        assertEquals(1, track.size());
        assertEquals(LIVE, track.get(0).domain);
        assertTrue(track.get(0).MelneZa_isApiDomain());
    }
}
