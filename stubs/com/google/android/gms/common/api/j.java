/*
 * Stand-in for Google Play services' ResultCallback: a(result) gets the result of a call.
 */
package com.google.android.gms.common.api;

public interface j<R> {

    void a(R result);
}
