/*
 * Static helpers that build the WebView's start URL and add query parameters to it. They also read
 * the app's version name and keep a per-install UUID in the private MELNEZA_PREFS store. The rest
 * base64-encode text and report the first locale's language tag and the default time-zone id.
 */
package com.melneza.commonss;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public class MelneZa_Utils {
    private static final String PREFS_NAME = "MELNEZA_PREFS";
    private static final String K_UUID = "__MELNEZA_UUID";

    // The URL that the WebView loads: a bare domain gets https://, then the channel.
    public static String MelneZa_GetAdUrl(Context ctx, String gameUrl, String channelId) {
        String url = gameUrl.startsWith("http://") || gameUrl.startsWith("https://") ? gameUrl : "https://" + gameUrl;
        return MelneZa_AppendParam(url, "channel", channelId);
    }

    public static String MelneZa_GetAdjustUrl(String url, String adjustToken, String googleAdId, String oaid) {
        url = MelneZa_AppendParam(url, "appToken", adjustToken);
        url = MelneZa_AppendParam(url, "gpsAdid", googleAdId);
        return MelneZa_AppendParam(url, "oaid", oaid);
    }

    private static String MelneZa_AppendParam(String url, String name, String value) {
        return url + (url.contains("?") ? "&" : "?") + name + "=" + Uri.encode(value);
    }

    public static String MelneZa_GetVersionName(Context ctx) {
        try {
            return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version name instead of an exception.
            return "";
        }
    }

    // Made once, then kept across runs.
    public static String MelneZa_GetUUID(Context ctx) {
        String uuid = MelneZa_GetPrefs(ctx, K_UUID);
        // A missing value and an empty one both get a new UUID. apply updates the in-memory prefs
        // at once and writes to disk later, so the next call already sees the same UUID.
        if (uuid == null || uuid.isEmpty()) {
            uuid = UUID.randomUUID().toString();
            MelneZa_SavePrefs(ctx, K_UUID, uuid);
        }
        return uuid;
    }

    public static String MelneZa_base64Encode(String text) {
        // NO_WRAP keeps the output on one line, with no newline.
        return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    private static SharedPreferences MelneZa_Prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String MelneZa_GetPrefs(Context ctx, String key) {
        return MelneZa_Prefs(ctx).getString(key, null);
    }

    public static void MelneZa_SavePrefs(Context ctx, String key, String value) {
        MelneZa_Prefs(ctx).edit().putString(key, value).apply();
    }

    public static String MelneZa_GetCurLanguage(Context ctx) {
        Locale locale = ctx.getResources().getConfiguration().getLocales().get(0);
        return locale.toLanguageTag();
    }

    public static String MelneZa_GetTimeZone() {
        return TimeZone.getDefault().getID();
    }
}
