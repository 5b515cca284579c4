/*
 * Serves as the activity that hosts the web app. onCreate registers it statically, reads channel
 * meta-data, inflates activity_main and builds MelneZaBasicView, then dispatches any launching
 * deep link before the game URL is loaded after a short delay. Lifecycle events go to Adjust, the
 * back key goes to WebView history, and file-chooser results go back to the callback stored by
 * MelneZaChromeClients. It also offers sharing helpers, a wake lock, navigation-bar detection and
 * orientation setters for other classes to call.
 */
package com.melneza.commonss;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.ViewConfiguration;
import android.view.Window;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;

public class MelneZaMainActivity extends AppCompatActivity {
    /**
     * Set in OnCoreCreate and used as the Context when the delayed load builds the game URL.
     */
    public static MelneZaMainActivity self;
    public String enterOrientation = "";
    public String exitOrientation = "";

    public void OnCoreCreate() {
        self = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnCoreCreate();
        MelneZaContext.MelneZa_SetActivity(this);
        Init();
    }

    /**
     * Stored by MelneZaChromeClients.onShowFileChooser, then answered and cleared in
     * onActivityResult.
     */
    public ValueCallback<Uri[]> filePathCallback;
    protected MelneZaBasicView _basicView;

    /**
     * The order matters. The title feature must be requested before setContentView, and
     * setContentView must come before InitBasicView, which overlays the content and looks up the
     * "area" view. handleIntent runs after the view exists, so a launching deep link is queued
     * until the page loads.
     */
    protected void Init() {
        String channelId = MelneZaContext.GetMetaData(MelneZaConst.K_META_CHANNEL_ID);
        String channelName = MelneZaContext.GetMetaData(MelneZaConst.K_META_CHANNEL_NAME);
        String adjustToken = MelneZaContext.GetMetaData(MelneZaConst.K_META_ADJUST_TOKEN);
        Log.i("MELNEZA_APP_DATA", String.format("OnGetMetaData, channelId=%s, channelName=%s, adjustToken=%s", channelId, channelName, adjustToken));

        MelneZa_Firebase._act = this;
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(MelneZaContext.MelneZa_GetLayoutResourceId("activity_main"));

        _basicView = new MelneZaBasicView(this);
        MelneZa_Firebase firebase = new MelneZa_Firebase();

        MelneZa_FirebaseAnalytics.MelneZa_InitFirebaseAnalytics(this);
        MelneZa_FirebaseAnalytics.MelneZa_SetFirebaseUserProperty("my_app_package_name", getPackageName());

        _basicView.InitBasicView(firebase);

        handleIntent(getIntent());

        loadUrl(firebase);

        // Notification channels exist only from API 26, so they are created only there, using the
        // id and name from meta-data.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    protected void loadUrl(MelneZa_Firebase firebase) {
        String gameUrl = MelneZaContext.GetMetaData(MelneZaConst.K_META_GAME_URL);
        // default_channel is read as an int; when it is absent the result is the string "0".
        String channelId = MelneZaContext.GetMetaDataInt(MelneZaConst.K_META_DEFAULT_CHANNEL).toString();

        int delayTime = 800;
        // The URL is built after 1500 ms when MelneZa_HasAdjust returns true, otherwise after 800
        // ms.
        if (MelneZa_AdjustUtil.MelneZa_HasAdjust()) delayTime = 1500;

        // new Handler() binds to the current thread's looper, the main thread here, so
        // runOnUiThread runs its body immediately.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MelneZaContext.MelneZa_AppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = MelneZa_Utils.MelneZa_GetAdUrl(self, gameUrl, channelId);
                        String adjustToken = MelneZa_AdjustUtil.MelneZa_GetAdjustToken();
                        String googleAdId = MelneZa_AdjustUtil.MelneZa_GetGoogleAdId();
                        String oaid = MelneZa_AdjustUtil.MelneZa_GetOaid();
                        // The ad URL is passed through MelneZa_GetAdjustUrl together with the
                        // Adjust token, Google ad id and OAID before loading.
                        url = MelneZa_Utils.MelneZa_GetAdjustUrl(url, adjustToken, googleAdId, oaid);
                        Log.d("MELNEZA_APP_DATA", url.replace("https://", ""));
                        MelneZa_FirebaseAnalytics.MelneZa_FirebaseLogEvent("login", null);
                        // Auto-reconnect is on, so failures of this URL are retried with growing
                        // delays.
                        _basicView.MelneZa_LoadUrl(url, true);
                        firebase.MelneZa_GetToken(null);
                    }
                });
            }
        }, delayTime);
    }

    private PowerManager.WakeLock wakeLock;

    protected void initWakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (powerManager != null) {
            // The lock is taken without a timeout and is held until releaseWakeLock;
            // ACQUIRE_CAUSES_WAKEUP turns the screen on when it is acquired.
            wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "MyApp::ScreenOnTag");
            wakeLock.acquire();
        }
    }

    protected void releaseWakeLock() {
        // The isHeld check makes release safe to call before acquire or more than once.
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MelneZa_AdjustUtil.OnResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MelneZa_AdjustUtil.OnPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A deep link that arrives while the activity is alive takes the same path as at launch
        // and runs at once if the page has already loaded.
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    protected void handleIntent(Intent intent) {
        // Only URIs with a "param" query parameter are dispatched. For example, host "login", path
        // "/auth" and param "abc" call urlSchemeCB["login_auth"] with "abc" base64-encoded.
        Uri data = intent.getData();
        if (data != null) {
            String path = data.getPath();
            String host = data.getHost();
            String oauthParams = data.getQueryParameter("param");
            Log.d("URLSCHEME", "host: " + host);
            Log.d("URLSCHEME", "path: " + path);
            if (oauthParams != null) {
                Log.d("URLSCHEME", "Param1: " + oauthParams);
                _basicView.MelneZa_SetUrlSchemeCallback(host, path, oauthParams);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed, even with no WebView history; other keys return false
        // without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            _basicView.MelneZa_GoBack();
            return true;
        }

        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public static String getNavBarOverride() {
        String sNavBarOverride = null;
        try {
            // Reads the "qemu.hw.mainkeys" system property through reflection on
            // android.os.SystemProperties; any failure leaves the result null.
            Class c = Class.forName("android.os.SystemProperties");
            Method m = c.getDeclaredMethod("get", String.class);
            m.setAccessible(true);
            sNavBarOverride = (String) m.invoke(null, "qemu.hw.mainkeys");
        } catch (Throwable e) {
        }
        return sNavBarOverride;
    }


    public static boolean hasNavBar(Context context) {
        Resources res = context.getResources();
        // Starts from the framework's config_showNavigationBar, where a property value of "1"
        // forces false and "0" forces true. If the resource is absent, a nav bar is assumed
        // whenever there is no permanent menu key.
        int resourceId = res.getIdentifier("config_showNavigationBar", "bool", "android");
        if (resourceId != 0) {
            boolean hasNav = res.getBoolean(resourceId);
            // check override flag
            String sNavBarOverride = getNavBarOverride();
            if ("1".equals(sNavBarOverride)) {
                hasNav = false;
            } else if ("0".equals(sNavBarOverride)) {
                hasNav = true;
            }
            return hasNav;
        } else { // fallback
            return !ViewConfiguration.get(context).hasPermanentMenuKey();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MelneZaConst.CAMERA_REQUEST_CODE && grantResults.length > 0) {
            int grantResult = grantResults[0];
        }
    }

    public MelneZa_Response ShareFile(String title, String subject, String fileName, String base64Data) {
        try {
            // The decoded bytes go to a cache file named fileName, replacing any file with that
            // name. The file is shared through the FileProvider authority
            // "<package>.fileprovider", which the manifest must declare.
            byte[] data = Base64.decode(base64Data, Base64.DEFAULT);

            File file = new File(getCacheDir(), fileName);
            try (FileOutputStream fos = new FileOutputStream(file)) {
                fos.write(data);
            }

            Uri photoURI = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);

            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
            shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
            startActivity(Intent.createChooser(shareIntent, title));
        } catch (IOException e) {
            e.printStackTrace();
            // Only an IOException becomes an error response, with the exception's hash code as the
            // code; other exceptions propagate.
            return MelneZa_Response.MelneZa_CreateError(e.hashCode(), e.getMessage());
        }
        return MelneZa_Response.MelneZa_CreateSuccess("", null);
    }

    public MelneZa_Response ShareText(String title, String subject) {
        // 创建一个 Intent
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");

        // The title fills both the subject and the chooser title, while the subject argument
        // becomes the shared body text.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, subject);
        // 使用 Intent.createChooser 创建分享对话框
        startActivity(Intent.createChooser(shareIntent, title));
        return MelneZa_Response.MelneZa_CreateSuccess("", null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or empty result sends null, which tells the WebView the chooser closed with
        // no file. The callback is then cleared so that the next chooser starts fresh.
        if (requestCode == MelneZaConst.FILE_CHOOSER_RESULT_CODE) {
            if (filePathCallback == null) {
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
            Uri[] results = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                String dataString = data.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void setOrientation(String orientation) {
        // An orientation string not listed in MelneZaConst leaves the current orientation
        // unchanged.
        if (orientation.equals(MelneZaConst.ORIENTATION_PORTRAIT)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (orientation.equals(MelneZaConst.ORIENTATION_LANDSCAPE)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation.equals(MelneZaConst.ORIENTATION_AUTO)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    public void SetEnterOrientation(String orientation) {
        enterOrientation = orientation;
    }

    public void SetExitOrientation(String orientation) {
        exitOrientation = orientation;
    }
}
