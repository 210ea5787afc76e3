/*
 * Stand-in for Google Play services' ResultCallback: onResult(result) gets the result of a call.
 */
package com.google.android.gms.common.api;

public interface ResultCallback<R> {

    void onResult(R result);
}
