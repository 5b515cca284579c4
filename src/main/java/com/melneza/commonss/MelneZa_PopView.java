/*
 * Shows a second, full-screen WebView with a white background and a Close button over the
 * activity's content. It builds these views on the first load and reuses them for each later URL.
 * Loading makes the layout visible, raises it and loads the URL. Dismissing blanks the page and
 * hides the layout, resumes MelneZa_mainWV when one is set, and applies the exit orientation held
 * by MelneZaContext's activity.
 */
package com.melneza.commonss;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

// A WebView over the game, with a button that closes it.
public class MelneZa_PopView {
    private final Activity _act;
    private FrameLayout _layout;
    private WebView _popWV;
    /**
     * Set from outside; while it is null, dismissing skips the resume step.
     */
    public WebView MelneZa_mainWV;

    public MelneZa_PopView(Activity act) {
        _act = act;
    }

    public void MelneZa_LoadPopView(String url) {
        // Only the first call builds the views and calls addContentView, so the layout is added to
        // the activity once, however many URLs are shown.
        if (_layout == null) {
            _layout = new FrameLayout(_act);
            _layout.setBackgroundColor(Color.WHITE);
            _popWV = new WebView(_act);
            _popWV.getSettings().setJavaScriptEnabled(true);
            _popWV.getSettings().setDomStorageEnabled(true);
            _popWV.setWebViewClient(new WebViewClient());
            _layout.addView(_popWV, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            Button close = new Button(_act);
            close.setText("Close");
            close.setOnClickListener(v -> MelneZa_Dismiss());
            _layout.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            _act.addContentView(_layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        _layout.setVisibility(View.VISIBLE);
        // Raised on every load so it stays above any view added to the content after it was built.
        _layout.bringToFront();
        _popWV.loadUrl(url);
    }

    // Hides the pop-up, resumes the game view and applies the exit orientation.
    public void MelneZa_Dismiss() {
        // A second dismiss, or one before any load, returns here, so onResume and the orientation
        // change run once per shown page.
        if (_layout == null || _layout.getVisibility() != View.VISIBLE) {
            return;
        }
        // Blanks the page so the old one doesn't stay loaded while the layout is hidden.
        _popWV.loadUrl("about:blank");
        _layout.setVisibility(View.GONE);
        if (MelneZa_mainWV != null) {
            MelneZa_mainWV.onResume();
        }
        MelneZaContext.MelneZa_AppActivity.setOrientation(MelneZaContext.MelneZa_AppActivity.exitOrientation);
    }
}
