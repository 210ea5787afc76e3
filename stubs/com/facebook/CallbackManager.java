/*
 * Stand-in for the Facebook SDK's CallbackManager (made by CallbackManager.Factory.create()):
 * the activity hands its results to onActivityResult(...), which passes each to the callback
 * registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;

public class CallbackManager {

    private final HashMap<Integer, Callback> callbacks = new HashMap<>();

    private CallbackManager() {

    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory {

        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
