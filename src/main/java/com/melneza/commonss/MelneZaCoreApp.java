/*
 * Registers the Application in MelneZaContext before any activity starts, then initialises Adjust.
 */
package com.melneza.commonss;

import android.app.Application;

public class MelneZaCoreApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        MelneZaContext.MelneZa_SetApp(this);
        MelneZaContext.MelneZa_SetContext(this);
        MelneZa_AdjustUtil.MelneZa_InitAdjust();
    }
}
