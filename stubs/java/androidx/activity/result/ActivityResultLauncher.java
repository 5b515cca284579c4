// Stand-in for AndroidX ActivityResultLauncher: starts the activity of one registration.
package androidx.activity.result;

public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
