/*
 * Holds static references to the Application, a Context and the main activity so that any class
 * can reach them. MelneZaCoreApp.onCreate sets the application and context, and
 * MelneZaMainActivity.onCreate sets the activity. Resource IDs are looked up by name at runtime,
 * and manifest meta-data is read from the application info. Every helper reads these fields, so it
 * only works after they are set.
 */
package com.melneza.commonss;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public class MelneZaContext {
    public static Application MelneZa_App;
    public static Context MelneZa_AppContext;
    public static MelneZaMainActivity MelneZa_AppActivity;
    
    public static void MelneZa_SetApp(Application app) {
        MelneZa_App = app;
    }

    public static void MelneZa_SetActivity(MelneZaMainActivity activity) {
        MelneZa_AppActivity = activity;
    }
    
    public static void MelneZa_SetContext(Context ctx) {
        MelneZa_AppContext = ctx;
    }

    public static int MelneZa_GetResourceId(String resName, String resType) {
        // getIdentifier returns 0 when no resource matches; the string helpers below turn 0 into
        // "" or an empty array, while the ID helpers pass 0 through.
        return MelneZa_AppContext.getResources().getIdentifier(resName, resType, MelneZa_AppContext.getPackageName());
    }

    public static int MelneZa_GetLayoutResourceId(String resName) {
        return MelneZa_GetResourceId(resName, "layout");
    }
    
    public static int MelneZa_GetIdResourceId(String resName) {
        return MelneZa_GetResourceId(resName, "id");
    }

    public static int MelneZa_GetMipmapResourceId(String resName) {
        return MelneZa_GetResourceId(resName, "mipmap");
    }

    public static int MelneZa_GetStringResourceId(String resName) {
        return MelneZa_GetResourceId(resName, "string");
    }

    public static int MelneZa_GetStringArrayResourceId(String resName) {
        return MelneZa_GetResourceId(resName, "array");
    }

    public static String MelneZa_GetResString(String rid) {
        int resId = MelneZa_GetStringResourceId(rid);
        if (resId != 0) {
            return MelneZa_AppContext.getResources().getString(resId);
        } else {
            return "";
        }
    }

    public static String[] MelneZa_GetResStringArray(String rid) {
        int resId = MelneZa_GetStringArrayResourceId(rid);
        if (resId != 0) {
            return MelneZa_AppContext.getResources().getStringArray(resId);
        } else {
            return new String[0];
        }
    }

    /**
     * Returns "" only when the package lookup fails; a key missing from the meta-data bundle
     * yields null from Bundle.getString.
     */
    public static String GetMetaData(String name) {
        String value = "";
        try {
            PackageManager packageManager = MelneZa_App.getPackageManager();
            ApplicationInfo app = packageManager.getApplicationInfo(MelneZa_App.getPackageName(), PackageManager.GET_META_DATA);
            value = app.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Missing keys give 0, and the result is boxed so that callers can call toString on it, for
     * example a missing default_channel becomes "0".
     */
    public static Integer GetMetaDataInt(String name) {
        int value = 0;
        try {
            PackageManager packageManager = MelneZa_App.getPackageManager();
            ApplicationInfo app = packageManager.getApplicationInfo(MelneZa_App.getPackageName(), PackageManager.GET_META_DATA);
            value = app.metaData.getInt(name, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
