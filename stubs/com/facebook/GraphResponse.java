/*
 * Stand-in for the Facebook SDK's GraphResponse, handed to a GraphRequest callback.
 */
package com.facebook;

public class GraphResponse {
}
