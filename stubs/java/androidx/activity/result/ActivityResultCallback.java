// Stand-in for AndroidX ActivityResultCallback: receives the parsed activity result.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
