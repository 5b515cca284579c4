/*
 * Holds the constants shared across the package. They are request codes matched in the main
 * activity's result callbacks, the orientation names that setOrientation accepts, the names of
 * manifest meta-data entries read through MelneZaContext, and pool type numbers.
 */
package com.melneza.commonss;

public class MelneZaConst {
    /**
     * Sent with the chooser intent in onShowFileChooser and matched in onActivityResult, so the
     * two must stay equal.
     */
    public static final int FILE_CHOOSER_RESULT_CODE = 170001;
    public static final int CAMERA_REQUEST_CODE = 170002;
    public static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 170003;

    /**
     * setOrientation compares against these exactly, case-sensitively; any other string leaves the
     * orientation unchanged.
     */
    public static final String ORIENTATION_PORTRAIT = "PORTRAIT";
    public static final String ORIENTATION_LANDSCAPE = "LANDSCAPE";
    public static final String ORIENTATION_AUTO = "AUTO";

    public static final String K_STRING_POOL_DATA = "pool_data";
    /**
     * The K_META_ values are names of meta-data entries in the application manifest, read with
     * MelneZaContext.GetMetaData or GetMetaDataInt.
     */
    public static final String K_META_POOL_FILE_NAME = "pool_name";
    public static final String K_META_ADJUST_USE_OAID = "adjust_use_oaid";
    public static final String K_META_ADJUST_TOKEN = "adjust_token";
    public static final String K_META_EVENT_APP_ID = "event_app_id";
    public static final String K_META_EVENT_APP_KEY = "event_app_key";
    public static final String K_META_CHANNEL_ID = "channel_id";
    public static final String K_META_CHANNEL_NAME = "channel_name";
    public static final String K_META_FALLBACK_URL = "fallback_url";
    // meta-data for loading game url
    public static final String K_META_GAME_URL = "game_url";
    // meta-data for setting default channel
    public static final String K_META_DEFAULT_CHANNEL = "default_channel";
    public static final int POOL_TYPE_GAME = 1;
    public static final int POOL_TYPE_API = 2;
    public static final int POOL_TYPE_TRACK_EVENT_API = 3;
}
