/*
 * Hosts the app's web content in one full-screen WebView that is layered over the activity's own
 * layout, and keeps it pointed at a single target URL. InitBasicView must run first, because it
 * builds the WebView, its clients, the download listener and the "Android" JavaScript bridge, and
 * every later method uses the WebView field. MelneZa_LoadUrl records the target URL, which the
 * navigation filter, both error callbacks and the retry timer all read. Deep-link callbacks wait
 * in a one-slot queue until a real page finishes loading. Failures of the target URL lead to
 * retries whose delay grows with the failure count.
 */
package com.melneza.commonss;

import android.app.Activity;
import android.app.DownloadManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.alibaba.fastjson.JSON;

import java.util.TimerTask;

public class MelneZaBasicView {
    private Activity _act;
    private WebView _wv;
    private View _wvParent;
    private String _targetUrl;
    /**
     * Becomes true on the first onPageStarted, so the WebView container is brought to the front
     * once only.
     */
    private boolean _isCloseSplash = false;
    private boolean _autoReconnect = false;
    /**
     * Counts reload attempts; it is only ever incremented here, so the retry delay keeps stepping
     * up for the life of this object.
     */
    private int _failNum = 0;
    private boolean _isPageLoaded = false;
    /**
     * Holds one pending callback script, so a second deep link that arrives before the page is
     * ready replaces the first.
     */
    private String _pendingUrlSchemeJs;

    /**
     * Every download is saved in the public Pictures folder as "downloaded_image.jpg", whatever
     * the URL or MIME type, and a notification is shown when it completes.
     */
    private class MyWebViewDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle("Downloading Image");
            request.setDescription("Image is downloading...");
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, "downloaded_image.jpg");
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

            DownloadManager dm = ContextCompat.getSystemService(_act, DownloadManager.class);
            dm.enqueue(request);
        }
    }

    /**
     * Only stores the activity; InitBasicView must be called before any other method, because they
     * all use the WebView it creates.
     */
    public MelneZaBasicView(AppCompatActivity act) {
        _act = act;
    }

    public void InitBasicView(MelneZa_Firebase firebase) {
        FrameLayout wvParent = new FrameLayout(_act);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 0, 0);
        // addContentView layers the frame on top of the layout set by setContentView instead of
        // replacing that layout.
        _act.addContentView(wvParent, params);
        _wvParent = wvParent;

        WebView wv = new WebView(_act);
        wvParent.addView(wv, params);
        _wv = wv;

        WebSettings wvSettings = wv.getSettings();
        // A text zoom of 100 keeps page text at its authored size whatever the system font scale
        // is.
        wvSettings.setTextZoom(100);
        wvSettings.setJavaScriptEnabled(true);
        wvSettings.setDefaultTextEncodingName("UTF-8");
        wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        wvSettings.setDomStorageEnabled(true);
        // With the wide viewport and overview mode, the page is laid out at the width its viewport
        // meta tag asks for and is then zoomed out to fit the screen.
        wvSettings.setUseWideViewPort(true);
        wvSettings.setLoadWithOverviewMode(true);
        Log.e("MELNEZA_APP_DATA", MelneZa_UserAgent.MelneZa_getUseragent(_act, MelneZa_Utils.MelneZa_GetVersionName(_act), MelneZa_Utils.MelneZa_GetUUID(_act)));
        // The user agent is built from the version name and UUID twice, once for the log line
        // above and once here.
        wvSettings.setUserAgentString(MelneZa_UserAgent.MelneZa_getUseragent(_act, MelneZa_Utils.MelneZa_GetVersionName(_act), MelneZa_Utils.MelneZa_GetUUID(_act)));

        // Multiple windows must be enabled for window.open to reach
        // MelneZaChromeClients.onCreateWindow.
        wvSettings.setSupportMultipleWindows(true);
        MelneZaChromeClients chromeClients = new MelneZaChromeClients(_act);
        wv.setWebChromeClient(chromeClients);

        WebViewClient wvc = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (!_isCloseSplash) {
                    _isCloseSplash = true;
                    // On the first load the WebView container moves above the "area" layout, which
                    // InitBasicView placed on top.
                    _wvParent.bringToFront();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A deep link that came before the page had loaded is handed to it now.
                if (!_isReloading && !url.equals("about:blank")) {
                    // about:blank is the placeholder loaded by MelneZa_ReloadUrl, and _isReloading
                    // is still true at that point, so a placeholder finishing does not mark the
                    // page as ready.
                    _isPageLoaded = true;
                    if (_pendingUrlSchemeJs != null) {
                        view.evaluateJavascript(_pendingUrlSchemeJs, null);
                        // The queued script is cleared so that it runs once only.
                        _pendingUrlSchemeJs = null;
                    }
                }
            }

            // Only the game's own origin is loaded here, where the page has the native bridge;
            // a page on another web origin opens in the system browser.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                Uri url = request.getUrl();
                Uri game = Uri.parse(_targetUrl);
                // Subframe requests and non-http(s) schemes return false and stay in the WebView.
                // Ports are compared as Uri.getPort values, which are -1 when no port is written,
                // so a link that spells out :443 against a target without a port gives 443 vs -1
                // and opens in the browser.
                if (!request.isForMainFrame() || !("http".equals(url.getScheme()) || "https".equals(url.getScheme()))
                        || (url.getScheme().equals(game.getScheme()) && url.getHost().equalsIgnoreCase(game.getHost()) && url.getPort() == game.getPort())) {
                    return false;
                }
                chromeClients.openSystemBrowser(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (failingUrl.equals(_targetUrl) || failingUrl.equals(_targetUrl + "/")) {
                    MelneZa_ReloadUrl();
                }
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                if (request.getUrl().toString().equals(_targetUrl) || request.getUrl().toString().equals(_targetUrl + "/")) {
                    MelneZa_ReloadUrl();
                }
            }
        };
        // The transparent background lets the views underneath show through until the page paints.
        wv.setBackgroundColor(Color.TRANSPARENT);
        wv.setWebViewClient(wvc);
        wv.setDownloadListener(new MyWebViewDownloadListener());

        MelneZa_JSA jsInterface = new MelneZa_JSA(_act, wv, firebase);
        // The bridge object is exposed to page scripts as window.Android.
        wv.addJavascriptInterface(jsInterface, "Android");

        ConstraintLayout uiLayout = _act.findViewById(MelneZaContext.MelneZa_GetIdResourceId("area"));
        ConstraintLayout splashLayout = _act.findViewById(MelneZaContext.MelneZa_GetIdResourceId("Splash"));
        // This brings the native "area" layout above the WebView frame; it stays there until the
        // first onPageStarted raises the frame again.
        uiLayout.bringToFront();
    }

    /**
     * The URL is stored before loading because the retry timer reloads it and the navigation
     * filter compares origins against it.
     */
    public void MelneZa_LoadUrl(String url, boolean autoReconnect) {
        _targetUrl = url;
        _autoReconnect = autoReconnect;
        _wv.loadUrl(url);
    }

    public void MelneZa_SetUrlSchemeCallback(String host, String path, String param) {
        // Example: host "login" and path "/auth/" give the command "login_auth", and
        // JSON.toJSONString turns it into a quoted JavaScript string used as the key of
        // window.urlSchemeCB.
        String command = host + "_" + path.replace("/", "");
        String rawJs = "javascript:window.urlSchemeCB[" + JSON.toJSONString(command) + "]('" + MelneZa_Utils.MelneZa_base64Encode(param) + "');";
        // Before the first real page has finished loading, the script is queued for onPageFinished
        // instead of being run.
        if (!_isPageLoaded) {
            _pendingUrlSchemeJs = rawJs;
            return;
        }
        _wv.evaluateJavascript(rawJs, null);
    }

    /**
     * Stops retries from overlapping and makes onPageFinished ignore the about:blank placeholder.
     */
    private boolean _isReloading = false;

    // Wait longer before retrying as failures accumulate
    private long MelneZa_GetDelay() {
        // _failNum is incremented before this is read, so failures 1–3 wait 1000 ms, 4–10 wait
        // 3000 ms, 11–30 wait 10000 ms and anything above 30 waits 30000 ms.
        if (_failNum > 3 && _failNum <= 10) {
            return 3000;
        } else if (_failNum > 10 && _failNum <= 30) {
            return 10000;
        } else if (_failNum > 30) {
            return 30000;
        }
        return 1000;
    }

    public void MelneZa_ReloadUrl() {
        // The method does nothing when auto-reconnect is off or a retry is already scheduled.
        if (!_autoReconnect)
            return;
        if (_isReloading)
            return;

        _isReloading = true;
        // Loading about:blank clears the failed page while the timer runs.
        _wv.loadUrl("about:blank");

        _failNum++;

        MelneZa_Timer timer = new MelneZa_Timer();
        timer.MelneZa_scheduleTask(new TimerTask() {
            @Override
            public void run() {
                // The flag is cleared on the timer thread before the load is posted, so an error
                // on the reloaded page can schedule the next retry.
                _isReloading = false;
                // WebView calls must run on the UI thread, so the load is posted there from the
                // timer thread.
                _act.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        _wv.loadUrl(_targetUrl);
                    }
                });
            }
        }, MelneZa_GetDelay());
    }

    /**
     * When there is no history this does nothing; combined with onKeyDown, the back key never
     * closes the activity.
     */
    public void MelneZa_GoBack() {
        if (_wv.canGoBack()) {
            _wv.goBack();
        }
    }
}
