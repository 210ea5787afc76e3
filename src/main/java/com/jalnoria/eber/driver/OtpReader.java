package com.jalnoria.eber.driver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsMessage;

import com.jalnoria.eber.driver.interfaces.ResponseCallback;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Receives SMS and hands the text of one from the bound sender to the bound listener.
 */
public class OtpReader extends BroadcastReceiver {

    private static ResponseCallback listener;
    private static String sender;

    public static void bind(ResponseCallback callback, String smsSender) {
        listener = callback;
        sender = smsSender;
    }

    /**
     * The first run of at least four digits in the message, or "" when there is none.
     */
    public static String getOtpFromMessage(String message) {
        Matcher matcher = Pattern.compile("\\d{4,}").matcher(message == null ? "" : message);
        return matcher.find() ? matcher.group() : "";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener == null
                || !Telephony.Sms.Intents.SMS_RECEIVED_ACTION.equals(intent.getAction())) {
            return;
        }
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null) {
            return;
        }
        for (SmsMessage message : messages) {
            if (message != null
                    && PhoneNumberUtils.compare(sender, message.getOriginatingAddress())) {
                listener.onOtpReceived(message.getMessageBody());
            }
        }
    }
}
