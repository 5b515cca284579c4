/*
 * Bridges JavaScript in the main WebView to native features: opening links in the system browser
 * or in an in-app pop-up view, Google sign-in and FCM token lookup through the Firebase helper,
 * analytics, sharing, image saving, screen orientation and attribution IDs. Bridge methods run on
 * a background thread, so every WebView load, pause and dismissal here is posted with
 * runOnUiThread. Results go back to the page as a javascript: URL that calls the page-supplied
 * global function name with one single-quoted string argument.
 */
package com.melneza.commonss;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

  public class MelneZa_JSA {
    /**
     * Used to post work to the UI thread, start intents and build the pop-up view.
     */
    private final Activity MelneZa_activity;
    private WebView _MelneZa_wv;
    /**
     * Null until the first openWebView or openWebViewWithOption call creates it, then reused for
     * every later call; closeWebView relies on that null state.
     */
    private MelneZa_PopView _MelneZa_popView;
    private MelneZa_Firebase _MelneZa_firebase;


    public MelneZa_JSA(Activity activity, WebView wv, MelneZa_Firebase firebase) {
      MelneZa_activity = activity;
      _MelneZa_wv = wv;
      _MelneZa_firebase  = firebase;
    }

    @JavascriptInterface
    public void openAndroid(String url) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.openAndroid");
      this.openSystemBrowser(url);
    }


    @JavascriptInterface
    public void openWebView(final String url) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.openWebView");
      // The pop-up is built on the bridge thread before the task is posted, so the posted task
      // never sees it null; it gets the main WebView reference.
      if (_MelneZa_popView == null) {
        _MelneZa_popView = new MelneZa_PopView(MelneZa_activity);
        _MelneZa_popView.MelneZa_mainWV = this._MelneZa_wv;
      }
      MelneZa_activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The main page is paused before the pop-up loads its URL.
          MelneZa_JSA.this._MelneZa_wv.onPause();
          MelneZa_JSA.this._MelneZa_popView.MelneZa_LoadPopView(url);
        }
      });
    }

    @JavascriptInterface
    public void openWebViewWithOption(final String url, final String opt) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.openWebViewWithOption="+url+"---opt="+opt);
      if (_MelneZa_popView == null) {
        _MelneZa_popView = new MelneZa_PopView(MelneZa_activity);
        _MelneZa_popView.MelneZa_mainWV = this._MelneZa_wv;
      }

      // jo may be null, so each orientation defaults to an empty string when jo is null or lacks
      // the key; for example {"enterOrientation":"landscape"} gives enter "landscape" and exit "".
      JSONObject jo = JSON.parseObject(opt);

      String enterOrientation = ((jo != null) && jo.containsKey("enterOrientation")) ? jo.getString("enterOrientation") : "";
      String exitOrientation = ((jo != null) && jo.containsKey("exitOrientation")) ? jo.getString("exitOrientation") : "";

      // Both values are stored on the app activity before posting, and the posted task reads the
      // enter value back from there; the exit value is only stored here.
      MelneZaContext.MelneZa_AppActivity.SetEnterOrientation(enterOrientation);
      MelneZaContext.MelneZa_AppActivity.SetExitOrientation(exitOrientation);

      MelneZa_activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {

          MelneZa_JSA.this._MelneZa_wv.onPause();
          // Calls the bridge method directly, so it logs and delegates exactly as a page call
          // would.
          MelneZa_JSA.this.setOrientation(MelneZaContext.MelneZa_AppActivity.enterOrientation);
          MelneZa_JSA.this._MelneZa_popView.MelneZa_LoadPopView(url);
        }
      });
    }

    @JavascriptInterface
    public void closeWebView() {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.closeWebView");
      // Nothing to close if no pop-up was ever opened.
      if (_MelneZa_popView == null) {
        return;
      }
      MelneZa_activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          MelneZa_JSA.this._MelneZa_popView.MelneZa_Dismiss();
        }
      });
    }

    @JavascriptInterface
    public void eventTracker(String event, String data) {
      // Only logs the event; nothing is forwarded.
      Log.d("MELNEZA_APP_DATA", "call: window.Android.eventTracker: " + event + "_____" + data);
    }

    @JavascriptInterface
    public void googleLogin(String callback) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.googleLogin");
      // The token is spliced in as text: callback "onLogin" with token "abc" loads
      // javascript:window.onLogin('abc').
      _MelneZa_firebase.MelneZa_ShowLogin((idToken) -> {
        MelneZa_activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            _MelneZa_wv.loadUrl(String.format("javascript:window.%s('%s')", callback, idToken));
          }
        });
      });
    }


    @JavascriptInterface
    public void getFcmToken(String callback) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.getFcmToken");
      // Same reply pattern as googleLogin, with the FCM token as the argument.
      _MelneZa_firebase.MelneZa_GetToken((fcmToken) -> {
        MelneZa_activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            _MelneZa_wv.loadUrl(String.format("javascript:window.%s('%s')", callback, fcmToken));
          }
        });
      });
    }

    @JavascriptInterface
    public void logFirebaseEvent(String event, String data) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.logFirebaseEvent"+event);
      // data must be non-null; an empty string logs the event with no parameters, anything else
      // must parse as a JSON object.
      if(data.isEmpty())
        MelneZa_FirebaseAnalytics.MelneZa_FirebaseLogEvent(event, null);
      else
        MelneZa_FirebaseAnalytics.MelneZa_FirebaseLogEvent(event, JSON.parseObject(data));
    }
    @JavascriptInterface
    public void setFirebaseUserProperty(String name, String value) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.setFirebaseUserProperty"+name);
      MelneZa_FirebaseAnalytics.MelneZa_SetFirebaseUserProperty(name, value);
    }
    @JavascriptInterface
    public void setFirebaseUserId(String id) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.setFirebaseUserId"+id);
      MelneZa_FirebaseAnalytics.MelneZa_SetFirebaseUserId(id);
    }

    @JavascriptInterface
    public void share(final String text, final String title, final String base64Data, final String mimetype, final String callback) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.share");
      // If either the data or the MIME type is empty, only the text and title are shared.
      if (base64Data.isEmpty() || mimetype.isEmpty()) {
        final MelneZa_Response response = MelneZaContext.MelneZa_AppActivity.ShareText(title, text);
        MelneZa_activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            MelneZa_JSA.this._MelneZa_wv.loadUrl(String.format("javascript:window.%s('%s')", callback, JSON.toJSONString(response)));
          }
        });
      } else {
        // The file name takes what follows the first slash: "image/png" gives "share.png"; with no
        // slash, indexOf returns -1, so "png" also gives "share.png".
        final MelneZa_Response response = MelneZaContext.MelneZa_AppActivity.ShareFile(title, text, "share." + mimetype.substring(mimetype.indexOf('/') + 1), base64Data);
        MelneZa_activity.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            MelneZa_JSA.this._MelneZa_wv.loadUrl(String.format("javascript:window.%s('%s')", callback, JSON.toJSONString(response)));
          }
        });
      }
    }

    @JavascriptInterface
    public void setOrientation(String dire) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.setOrientation = " + dire);
      MelneZaContext.MelneZa_AppActivity.setOrientation(dire);
    }

    @JavascriptInterface
    public void canUrlScheme(final String callback) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.canUrlScheme");
      MelneZa_activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Always answers true; String.format renders the boolean as the text "true".
          MelneZa_JSA.this._MelneZa_wv.loadUrl(String.format("javascript:window.%s('%s')", callback, true));
        }
      });
    }

    @JavascriptInterface
    public void saveBase64PNG(final String base64Data, final String suggestPhotoName, final String callback) {
      // The save runs synchronously on the bridge thread; only the reply moves to the UI thread.
      final MelneZa_Response response = MelneZa_SaveImg.MelneZa_saveBase64PNG(base64Data, suggestPhotoName);
      MelneZa_activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          MelneZa_JSA.this._MelneZa_wv.loadUrl(String.format("javascript:window.%s('%s')", callback, JSON.toJSONString(response)));
        }
      });
    }

    @JavascriptInterface
    public void getAdjustInfo(final String callback) {
      Log.d("MELNEZA_APP_DATA", "call: window.Android.getAdjustInfo");
      // The page receives one JSON object with keys appToken, gpsAdid and oaid.
      final JSONObject adjustInfo = new JSONObject();
      adjustInfo.put("appToken", MelneZa_AdjustUtil.MelneZa_GetAdjustToken());
      adjustInfo.put("gpsAdid", MelneZa_AdjustUtil.MelneZa_GetGoogleAdId());
      adjustInfo.put("oaid", MelneZa_AdjustUtil.MelneZa_GetOaid());

      MelneZa_activity.runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // The JSON text is placed inside the single-quoted argument of the callback.
          MelneZa_JSA.this._MelneZa_wv.loadUrl(String.format("javascript:window.%s('%s')", callback, adjustInfo.toJSONString()));
        }
      });
    }

    private void openSystemBrowser(String url) {
      try{
        // A chooser lets the user pick the app for the URL; any exception, such as no app handling
        // it, is logged and not passed back to JavaScript.
        Intent intent = Intent.createChooser(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), "Choose browser");
        MelneZa_activity.startActivity(intent);
        Log.i("MELNEZA_APP_DATA", "打开网页：" + url);
      }catch (Exception ex) {
        Log.e("MELNEZA_APP_DATA", "openSystemBrowser failure: ", ex);
      }
    }

  }
