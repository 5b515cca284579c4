/*
 * Starts the domain lookup when the activity loads its page, then shows the result in the web
 * view. loadUrl builds a MelneZa_PoolHandler with the event app id and key from meta data, loads
 * the pool config and starts MelneZa_CheckApi. Both callbacks turn the address they receive into a
 * tracked URL and load it on the UI thread.
 */
package com.melneza.commonss;

import android.util.Log;

public class MelneZa_PoolMainActivity extends MelneZaMainActivity {
    @Override
    protected void loadUrl(MelneZa_Firebase firebase){
        // Read once here and captured by both callbacks.
        String defaultChannel = MelneZaContext.GetMetaDataInt(MelneZaConst.K_META_DEFAULT_CHANNEL).toString();
        MelneZa_PoolHandler handler = new MelneZa_PoolHandler(MelneZaContext.GetMetaDataInt(MelneZaConst.K_META_EVENT_APP_ID),
                MelneZaContext.GetMetaData(MelneZaConst.K_META_EVENT_APP_KEY), new MelneZa_PoolHandler.MelneZa_CheckPoolCallback() {
            @Override
            public void OnFinish(String gameUrl) {
                // runOnUiThread moves the web view work onto the UI thread, whatever thread the
                // HTTP callback ran on.
                MelneZaContext.MelneZa_AppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The game address gets channel parameters first, then the attribution
                        // token and advertising ids are appended.
                        String url = MelneZa_Utils.MelneZa_GetAdUrl(self, gameUrl, defaultChannel);

                        url = MelneZa_Utils.MelneZa_GetAdjustUrl(url, MelneZa_AdjustUtil.MelneZa_GetAdjustToken(),
                                MelneZa_AdjustUtil.MelneZa_GetGoogleAdId(), MelneZa_AdjustUtil.MelneZa_GetOaid());

                        // Logged with the https scheme stripped.
                        Log.d("MELNEZA_APP_DATA", url.replace("https://", ""));

                        MelneZa_FirebaseAnalytics.MelneZa_FirebaseLogEvent("login", null);

                        _basicView.MelneZa_LoadUrl(url,true);

                        firebase.MelneZa_GetToken(null);
                    }
                });
            }

            @Override
            public void OnAFinish(String aUrl) {
                MelneZaContext.MelneZa_AppActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        String url = MelneZa_Utils.MelneZa_GetAdUrl(self, aUrl, defaultChannel);

                        url = MelneZa_Utils.MelneZa_GetAdjustUrl(url, MelneZa_AdjustUtil.MelneZa_GetAdjustToken(),
                                MelneZa_AdjustUtil.MelneZa_GetGoogleAdId(), MelneZa_AdjustUtil.MelneZa_GetOaid());

                        Log.d("MELNEZA_APP_DATA", url.replace("https://", ""));

                        MelneZa_FirebaseAnalytics.MelneZa_FirebaseLogEvent("login", null);

                        _basicView.MelneZa_LoadUrl(url,true);

                        firebase.MelneZa_GetToken(null);
                    }
                });
            }
        });

        // Config must be loaded before MelneZa_CheckApi reads the pools.
        MelneZa_Pool.MelneZa_InitConfigFromXML();

        handler.MelneZa_CheckApi();
    }
}
