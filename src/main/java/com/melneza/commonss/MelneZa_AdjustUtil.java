/*
 * Starts the Adjust attribution tracker from app manifest metadata and keeps the device
 * identifiers it collects in static fields, which the getters read. MelneZa_InitAdjust must run
 * first. It loads the token and the OAID flag. When the token is non-empty, it configures and
 * starts the tracker, optionally starts both OAID readers, and then requests the Google
 * advertising id. The Google id and the OAID arrive later from other threads, so their getters
 * return an empty string until a value lands. OnResume and OnPause pass lifecycle events to Adjust
 * only when a token was loaded.
 */
package com.melneza.commonss;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnDeviceIdsRead;
import com.adjust.sdk.oaid.AdjustOaid;
import com.huawei.hms.ads.identifier.AdvertisingIdClient;

import java.io.IOException;

public class MelneZa_AdjustUtil
{
    /**
     * Starts as an empty string, so MelneZa_HasAdjust reports false and the lifecycle hooks do
     * nothing until MelneZa_InitAdjust has read the metadata.
     */
    public static String adjustToken = "";
    public static boolean  useOaid = false;
    public static String gadid;
    public static String oaid;
    public static String adjustId;

    public static void MelneZa_InitAdjust()
    {
        adjustToken = MelneZaContext.GetMetaData(MelneZaConst.K_META_ADJUST_TOKEN);
        // Only the metadata value 1 turns OAID reading on; a missing key or any other number
        // leaves it off.
        useOaid = MelneZaContext.GetMetaDataInt(MelneZaConst.K_META_ADJUST_USE_OAID) == 1;
        if(MelneZa_HasAdjust())
        {
            AdjustConfig config = new AdjustConfig(MelneZaContext.MelneZa_App, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            config.setLogLevel(LogLevel.ERROR);
            // The OAID readers are started before Adjust.onCreate; the Huawei reader finishes
            // later on its own thread.
            if(useOaid)
            {
                MelneZa_InitAdjustOaid();
                MelneZa_InitHuaWeiOaid();
            }

            Adjust.onCreate(config);
            adjustId = Adjust.getAdid();
            Adjust.getGoogleAdId(MelneZaContext.MelneZa_App, new OnDeviceIdsRead() {
                @Override
                public void onGoogleAdIdRead(String gpsId)
                {
                    // A null or empty id is ignored and gadid stays as it was, so
                    // MelneZa_GetGoogleAdId keeps returning "" until a real id arrives.
                    if(gpsId != null && !gpsId.isEmpty())
                    {
                        gadid = gpsId;
                        return;
                    }
                }
            });

        }
    }

    public static void MelneZa_InitAdjustOaid()
    {
        try
        {
            AdjustOaid.readOaid(MelneZaContext.MelneZa_App);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static String MelneZa_GetAdjustToken()
    {
        if(adjustToken == null) return "";
        return adjustToken;
    }

    public static String MelneZa_GetGoogleAdId()
    {
        if(gadid == null) return "";
        return gadid;
    }

    public static String MelneZa_GetAdjustId()
    {
        // The id comes from the tracker after start, so it is read again until it is there.
        if(adjustId == null) adjustId = Adjust.getAdid();
        if(adjustId == null) return "";
        return adjustId;
    }

    public static boolean MelneZa_HasAdjust()
    {
        return !adjustToken.isEmpty();
    }

    public static String MelneZa_GetOaid()
    {
        if(oaid == null) return "";
        return oaid;
    }

    public static void MelneZa_InitHuaWeiOaid()
    {
        if (!useOaid)
        {
            return;
        }

        // The lookup runs on its own thread, so oaid stays null and MelneZa_GetOaid returns ""
        // until it finishes; an IOException is only logged and leaves oaid unset.
        Thread oaidThread = new Thread() {
            @Override
            public void run() {
                try {
                    //use ads sdk
                    AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(MelneZaContext.MelneZa_App);
                    if (info != null) {
                        Log.i("MELNEZA_APP_DATA", "getAdvertisingIdInfo id=" + info.getId()
                                + ", isLimitAdTrackingEnabled=" + info.isLimitAdTrackingEnabled());
                        oaid = info.getId();
                    }

                } catch (IOException e) {
                    Log.i("MELNEZA_APP_DATA", "getAdvertisingIdInfo Exception: " + e.toString());
                }
            }
        };

        oaidThread.start();
    }

    public static void OnResume()
    {
        if (!MelneZa_HasAdjust())
        {
            return;
        }
        Adjust.onResume();
    }

    public static void OnPause()
    {
        if (!MelneZa_HasAdjust())
        {
            return;
        }
        Adjust.onPause();
    }
}
