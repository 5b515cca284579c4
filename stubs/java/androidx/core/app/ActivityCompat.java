// Stand-in for AndroidX ActivityCompat: hands on to Context.checkSelfPermission.
package androidx.core.app;

import android.content.Context;

public class ActivityCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
