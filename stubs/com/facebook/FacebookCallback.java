/*
 * Stand-in for the Facebook SDK's FacebookCallback: onSuccess(result), onCancel() or
 * onError(error).
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
