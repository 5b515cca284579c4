package com.melneza.commonss;

import android.content.Context;
import android.webkit.WebSettings;

public class MelneZa_UserAgent {
    // The WebView's own user agent, followed by the app, its version and the install's uuid.
    public static String MelneZa_getUseragent(Context ctx, String versionName, String uuid) {
        // For example "<default agent> com.example.app/1.2.0 uuid/<uuid>". An empty versionName
        // leaves "com.example.app/ uuid/...".
        return WebSettings.getDefaultUserAgent(ctx) + " " + ctx.getPackageName() + "/" + versionName + " uuid/" + uuid;
    }
}
