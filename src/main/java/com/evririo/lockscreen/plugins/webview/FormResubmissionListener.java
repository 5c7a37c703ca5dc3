/*
 * Declares WebViewClient's onFormResubmission callback, passing the messages for not resending and
 * resending.
 */
package com.evririo.lockscreen.plugins.webview;

import android.os.Message;

interface FormResubmissionListener {
    void onFormResubmission(android.webkit.WebView view, Message dontResend, Message resend);
}
