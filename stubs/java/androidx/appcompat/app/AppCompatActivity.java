// Stand-in for AndroidX AppCompatActivity: hands on to android.app.Activity and keeps
// activity-result registrations, each with its own request code (REQUEST_CODE_BASE + index).
package androidx.appcompat.app;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

import java.util.ArrayList;
import java.util.List;

public class AppCompatActivity extends Activity {
    static final int REQUEST_CODE_BASE = 0xA000;

    private final List<Registration<?, ?>> registrations = new ArrayList<>();

    public boolean supportRequestWindowFeature(int featureId) {
        return requestWindowFeature(featureId);
    }

    /**
     * Registration works at any point in the lifecycle here, unlike AndroidX, which throws
     * IllegalStateException once the activity is STARTED; results come back by request code
     * through onActivityResult rather than through an ActivityResultRegistry.
     */
    public <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract<I, O> contract,
            ActivityResultCallback<O> callback) {
        final int requestCode = REQUEST_CODE_BASE + registrations.size();
        registrations.add(new Registration<>(contract, callback));
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                startActivityForResult(contract.createIntent(AppCompatActivity.this, input), requestCode);
            }
        };
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int index = requestCode - REQUEST_CODE_BASE;
        if (index >= 0 && index < registrations.size()) {
            registrations.get(index).deliver(resultCode, data);
        }
    }

    private static final class Registration<I, O> {
        private final ActivityResultContract<I, O> contract;
        private final ActivityResultCallback<O> callback;

        Registration(ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
            this.contract = contract;
            this.callback = callback;
        }

        void deliver(int resultCode, Intent data) {
            callback.onActivityResult(contract.parseResult(resultCode, data));
        }
    }
}
