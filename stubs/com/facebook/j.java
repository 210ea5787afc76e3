/*
 * Stand-in for the Facebook SDK's GraphResponse, handed to a GraphRequest callback (see g).
 */
package com.facebook;

public class j {
}
