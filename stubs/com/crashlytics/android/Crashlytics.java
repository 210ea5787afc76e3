/*
 * Stand-in for the Crashlytics kit (crash reporting). It reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {
}
