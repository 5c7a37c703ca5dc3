package com.brilerex.plugin.js;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.JavascriptInterface;

import com.evririo.lockscreen.Application;
import com.evririo.lockscreen.utils.KeepClass;

/**
 * JavaScript interface "SMSSender" of the in-app browser: a page asks for a text message to a number,
 * and the messaging app opens with it for the user to send.
 */
public class SMSSender implements KeepClass {

    @JavascriptInterface
    public void sendSMS(String phoneNumber, String message) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + Uri.encode(phoneNumber)));
        intent.putExtra("sms_body", message);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            Application.getInstance().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // no messaging app: nothing to open
        }
    }
}
