/*
 * Forwards events, user properties and user ids to Firebase Analytics, converting fastjson objects
 * into Bundles. MelneZa_InitFirebaseAnalytics must be called first; until then every other call
 * silently does nothing.
 */
package com.melneza.commonss;

import android.content.Context;
import android.os.Bundle;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.math.BigDecimal;

public class MelneZa_FirebaseAnalytics
{
    private static FirebaseAnalytics mFirebaseAnalytics;
    private static boolean MelneZa_IsReady()
    {
        return mFirebaseAnalytics != null;
    }

    public static void MelneZa_InitFirebaseAnalytics(Context ctx)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(ctx);
    }

    public static void MelneZa_FirebaseLogEvent(String eventName, JSONObject eventData)
    {
        if(!MelneZa_IsReady()) return;
        // A JSONException from the conversion is caught and ignored, so the event is dropped
        // without any log.
        try
        {
            if(eventData != null)
            {
                Bundle params = _ConvertToBundle(eventData);
                mFirebaseAnalytics.logEvent(eventName, params);
            }
            else
            {
                mFirebaseAnalytics.logEvent(eventName, null);
            }
        }
        catch (JSONException e)
        {
        }
    }

    public static void MelneZa_SetFirebaseUserProperty(String property, String value)
    {
        if(!MelneZa_IsReady()) return;
        // An empty value string is still sent; only a null value, or a null or empty property
        // name, is skipped.
        if(property == null || property.isEmpty() || value == null) return;
        mFirebaseAnalytics.setUserProperty(property, value);
    }

    public static void MelneZa_SetFirebaseUserId(String UserId)
    {
        if(!MelneZa_IsReady()) return;
        if(UserId == null || UserId.isEmpty()) return;
        mFirebaseAnalytics.setUserId(UserId);
    }

    /**
     * Copies only String, Integer, Boolean, Double, BigDecimal, Long and nested JSONObject values;
     * anything else, such as arrays or nulls, is dropped without notice. Nested objects are
     * converted recursively, so {"a":{"b":1}} becomes a Bundle that holds another Bundle under
     * "a".
     */
    private static Bundle _ConvertToBundle(JSONObject jsonObject) {
        Bundle bundle = new Bundle();
        for (String key : jsonObject.keySet()) {
            Object value = jsonObject.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Boolean) {
                bundle.putBoolean(key, (Boolean) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof BigDecimal) {
                // BigDecimal is stored as a double, so a value such as 0.1 becomes the nearest
                // double rather than an exact decimal.
                bundle.putDouble(key, ((BigDecimal) value).doubleValue());
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof JSONObject) {
                bundle.putBundle(key, _ConvertToBundle((JSONObject) value));
            }
        }
        return bundle;
    }
}
