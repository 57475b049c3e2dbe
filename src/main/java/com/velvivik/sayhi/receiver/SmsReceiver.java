package com.velvivik.sayhi.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsReceiver extends BroadcastReceiver {

    /**
     * Static so setSmsListener applies without a receiver instance. While it is null, matching
     * messages are ignored.
     */
    private static SmsListener mListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle data = intent.getExtras();

        Object[] pdus = (Object[]) data.get("pdus"); // the pdus extra holds an array of raw messages

        for (int i = 0; i < pdus.length; i++) {

            SmsMessage smsMessage = SmsMessage.createFromPdu((byte[]) pdus[i]);

            String sender = smsMessage.getDisplayOriginatingAddress();

            String messageBody = smsMessage.getMessageBody(); //the message body that contains the OTP

            int frontIndex = messageBody.indexOf("OTP : "); // index of the prefix right before the otp number starts

            // The bounds check keeps substring in range. The prefix is 6 characters, so with the
            // prefix at index 0 the text "OTP : 1234" yields "1234".
            if (messageBody.contains("SayHiApp") && mListener != null
                    && frontIndex >= 0 && frontIndex + 10 <= messageBody.length()) {

                String otp = messageBody.substring(frontIndex + 6, frontIndex + 10); //the 4 characters following the prefix, i.e. the otp

                mListener.onOtpReceived(otp);
            }
        }
    }

    public static interface SmsListener {
        public void onOtpReceived(String otp);
    }

    public static void setSmsListener(SmsListener listener) {
        mListener = listener;
    }
}
