/*
 * Stand-in for the Facebook SDK's CallbackManager (made by d.a_2.a()): the activity hands its
 * results to a(...), which passes each to the callback registered for its request code.
 */
package com.facebook;

import android.content.Intent;

import java.util.HashMap;

public class d {

    private final HashMap<Integer, Callback> callbacks = new HashMap<>();

    private d() {

    }

    public void registerCallback(int requestCode, Callback callback) {
        callbacks.put(requestCode, callback);
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        Callback callback = callbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }

    public interface Callback {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class a_2 {

        public static d a() {
            return new d();
        }
    }
}
