/* Stand-in for the Facebook Android SDK (com.facebook.android:facebook-login): a sign-in service,
 * not rebuilt here. The login dialog is an activity started for a result (played by the device or a
 * test); the Graph "me" request answers with the profile that result handed over. */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new Impl();
        }
    }

    /** Hands an activity result to the callback registered for its request code. */
    final class Impl implements CallbackManager {
        public interface Callback {
            void onActivityResult(int resultCode, Intent data);
        }

        private final Map<Integer, Callback> callbacks = new HashMap<>();

        public void registerCallback(int requestCode, Callback callback) {
            callbacks.put(requestCode, callback);
        }

        @Override
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            Callback callback = callbacks.get(requestCode);
            if (callback == null) {
                return false;
            }
            callback.onActivityResult(resultCode, data);
            return true;
        }
    }
}
