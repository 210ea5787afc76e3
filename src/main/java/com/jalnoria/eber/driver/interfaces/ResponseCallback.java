package com.jalnoria.eber.driver.interfaces;

/**
 * Gets the text of an SMS from the expected sender.
 */
public interface ResponseCallback {
    void onOtpReceived(String message);
}
