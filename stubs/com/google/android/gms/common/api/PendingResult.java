/*
 * Stand-in for Google Play services' PendingResult: the result of a call, handed to the callback
 * set with setResultCallback(callback). The stand-in's calls are done at once.
 */
package com.google.android.gms.common.api;

public class PendingResult<R> {

    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
