// Stand-in for the Android host: Robolectric creates the app and the manifest's launcher activity and runs their
// lifecycle as Android does; start() then prints the URL that the WebView loaded. Run: mvn -q test -Dtest=MelneZaHost
package com.melneza.commonss;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MelneZaHost {
    @Test
    public void start() throws Exception {
        System.out.println("WebView loaded: " + awaitUrl(launch(), 30000));
    }

    // Starts the activity that the manifest names as the launcher.
    public static Activity launch() throws ClassNotFoundException {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    public static WebView webView(Activity activity) {
        return find(activity.getWindow().getDecorView());
    }

    private static WebView find(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView wv = find(((ViewGroup) view).getChildAt(i));
            if (wv != null) {
                return wv;
            }
        }
        return null;
    }

    // Runs the main looper, its clock moving on, until the game view has loaded a URL.
    public static String awaitUrl(Activity activity, long timeoutMs) throws InterruptedException {
        WebView wv = webView(activity);
        idleUntil(() -> shadowOf(wv).getLastLoadedUrl() != null, timeoutMs);
        return shadowOf(wv).getLastLoadedUrl();
    }

    public static void idleUntil(BooleanSupplier done, long timeoutMs) throws InterruptedException {
        for (long end = System.currentTimeMillis() + timeoutMs; !done.getAsBoolean(); Thread.sleep(20)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done in " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }
}
