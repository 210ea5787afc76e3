/*
 * Stand-in for the Facebook SDK's FacebookCallback: a(result) on success, a() on cancel,
 * a(error) on error.
 */
package com.facebook;

public interface e<RESULT> {

    void a(RESULT result);

    void a();

    void a(FacebookException error);
}
