/*
 * Stand-in for the Facebook SDK's FacebookException, the error a Facebook login callback gets.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
}
