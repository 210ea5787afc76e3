package com.jalnoria.eber.driver.interfaces;

/**
 * Gets a server reply with the request code it was sent with.
 */
public interface ResponseListener {
    void onResponse(String response, int serviceCode);
}
