/*
 * Acts as the WebChromeClient that MelneZaBasicView installs on its WebView. It shows page alerts
 * as native dialogs and turns window.open popups into system-browser launches. File-chooser
 * requests go to MelneZaMainActivity, and their result comes back through that activity's
 * onActivityResult. openSystemBrowser is shared with the main WebView client for off-origin links.
 */
package com.melneza.commonss;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class MelneZaChromeClients extends WebChromeClient {
    private ValueCallback<Uri[]> uploadMessage;
    private Context _ctx;

    public MelneZaChromeClients(Context activity) {
        _ctx = activity;
    }

    @Override
    public boolean onJsAlert(WebView webView, String url, String message, final android.webkit.JsResult result) {
        new AlertDialog.Builder(_ctx)
                .setMessage(message)
                .setPositiveButton(MelneZaContext.MelneZa_GetStringResourceId("ok"), (dialog, which) -> {
                    dialog.dismiss();
                })
                .show();
        result.cancel();
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, final Message resultMsg) {

        WebView webView = new WebView(_ctx);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                openSystemBrowser(request.getUrl());
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        transport.setWebView(webView);
        resultMsg.sendToTarget();

        return true;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only one chooser can be pending; an earlier unanswered callback is given null first so
        // that the page's previous request ends.
        if (MelneZaContext.MelneZa_AppActivity.filePathCallback != null) {
            MelneZaContext.MelneZa_AppActivity.filePathCallback.onReceiveValue(null);
        }
        MelneZaContext.MelneZa_AppActivity.filePathCallback = filePathCallback;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);

        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        // The result arrives in MelneZaMainActivity.onActivityResult, matched by
        // FILE_CHOOSER_RESULT_CODE.
        MelneZaContext.MelneZa_AppActivity.startActivityForResult(intent, MelneZaConst.FILE_CHOOSER_RESULT_CODE);

        return true;
    }

    void openSystemBrowser(Uri uri) {
        try {
            // URI_INTENT_SCHEME lets intent: URIs be parsed as well as plain web links. The
            // browsable category is added and any explicit component is cleared, and a parse error
            // or missing handler is only logged.
            Intent intent = Intent.parseUri(uri.toString(), Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            _ctx.startActivity(intent);
        } catch (Exception e) {
            Log.e("MELNEZA_APP_DATA", "openSystemBrowser failure: ", e);
        }
    }

}
