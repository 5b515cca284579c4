// Stand-in for AndroidX FileProvider: builds content:// URIs from the provider's
// cache-path / files-path roots declared in meta-data "android.support.FILE_PROVIDER_PATHS".
package androidx.core.content;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.IOException;

public class FileProvider extends ContentProvider {
    private static final String META_DATA_FILE_PROVIDER_PATHS = "android.support.FILE_PROVIDER_PATHS";

    public static Uri getUriForFile(Context context, String authority, File file) {
        PackageManager pm = context.getPackageManager();
        ProviderInfo info = pm.resolveContentProvider(authority, PackageManager.GET_META_DATA);
        if (info == null) {
            throw new IllegalArgumentException("No provider found for authority " + authority);
        }
        XmlResourceParser parser = info.loadXmlMetaData(pm, META_DATA_FILE_PROVIDER_PATHS);
        if (parser == null) {
            throw new IllegalArgumentException("Missing " + META_DATA_FILE_PROVIDER_PATHS + " meta-data");
        }
        String bestName = null;
        String bestRoot = null;
        String filePath;
        try {
            filePath = file.getCanonicalPath();
            int type;
            while ((type = parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                File base;
                // Only cache-path and files-path roots count here; AndroidX FileProvider also
                // reads root-path and the external roots, so a file under those throws here but
                // not there.
                if ("cache-path".equals(parser.getName())) {
                    base = context.getCacheDir();
                } else if ("files-path".equals(parser.getName())) {
                    base = context.getFilesDir();
                } else {
                    continue;
                }
                String name = parser.getAttributeValue(null, "name");
                String path = parser.getAttributeValue(null, "path");
                String root = (path == null ? base : new File(base, path)).getCanonicalPath();
                if (name != null && contains(root, filePath)
                        && (bestRoot == null || root.length() > bestRoot.length())) {
                    bestName = name;
                    bestRoot = root;
                }
            }
        } catch (IOException | XmlPullParserException e) {
            throw new IllegalArgumentException("Failed to read file provider paths for " + authority, e);
        } finally {
            parser.close();
        }
        if (bestRoot == null) {
            throw new IllegalArgumentException("Failed to find configured root that contains " + filePath);
        }
        Uri.Builder builder = new Uri.Builder().scheme("content").authority(authority).appendPath(bestName);
        for (String segment : filePath.substring(bestRoot.length()).split("/")) {
            if (!segment.isEmpty()) {
                builder.appendPath(segment);
            }
        }
        return builder.build();
    }

    private static boolean contains(String root, String filePath) {
        if (filePath.equals(root)) {
            return true;
        }
        String prefix = root.endsWith("/") ? root : root + "/";
        return filePath.startsWith(prefix);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * query and getType give null and delete gives 0 without deleting; AndroidX answers name, size
     * and MIME type and deletes the file. openFile is not overridden, so reading a URI fails.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
