/*
 * Turns base64 image text into a PNG row in the shared images collection and reports the outcome
 * as a MelneZa_Response, with the file name as the message and the content URI as the data. Any
 * exception from decoding, inserting or writing is logged and returned as an Unknown error
 * carrying the exception's message.
 */
package com.melneza.commonss;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import java.io.OutputStream;

public class MelneZa_SaveImg {
    // Saves the PNG through MediaStore, so that the gallery sees it. Data URLs keep only what follows the comma.
    public static MelneZa_Response MelneZa_saveBase64PNG(String base64Data, String suggestPhotoName) {
        try {
            // With no comma, indexOf gives -1, so decoding starts at 0 and uses the whole string;
            // for "data:image/png;base64,iVBORw0=" only "iVBORw0=" is decoded.
            byte[] data = Base64.decode(base64Data.substring(base64Data.indexOf(',') + 1), Base64.DEFAULT);
            // "shot" becomes "shot.png" and "shot.png" is kept; the check is case-sensitive, so
            // "shot.PNG" becomes "shot.PNG.png".
            String name = suggestPhotoName.endsWith(".png") ? suggestPhotoName : suggestPhotoName + ".png";

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
            // The RELATIVE_PATH column exists only from API 29 (Android 10), so older releases
            // leave it out.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES);
            }
            ContentResolver resolver = MelneZaContext.MelneZa_AppContext.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            try (OutputStream os = resolver.openOutputStream(uri)) {
                os.write(data);
            }
            return MelneZa_Response.MelneZa_CreateSuccess(name, uri.toString());
        } catch (Exception e) {
            Log.e("MELNEZA_APP_DATA", "saveBase64PNG failure: ", e);
            return MelneZa_Response.MelneZa_CreateError(MelneZa_ErrorCode.Unknown, e.getMessage());
        }
    }
}
