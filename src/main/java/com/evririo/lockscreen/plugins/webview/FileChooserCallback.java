package com.evririo.lockscreen.plugins.webview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.Nullable;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

/**
 * Holds whichever upload callback the WebView supplied; either one may be null.
 */
public class FileChooserCallback {
    private ValueCallback<Uri[]> multiUriCallback;
    private ValueCallback<Uri> uriCallback;

    public FileChooserCallback(@Nullable  ValueCallback<Uri[]> uriMultiCallback, @Nullable ValueCallback<Uri> uriCallback) {
        this.multiUriCallback = uriMultiCallback;
        this.uriCallback = uriCallback;
    }

    /**
     * Call the proper method depending on android version. Cause api after lollipop provide
     * multiselection of resources to upload.
     *
     * @param resultCode operation result
     * @param data intent with resource uri
     */
    public void onActivityResult(int resultCode, Intent data) {
        // From Lollipop on, the platform parses the result into the array callback. Below it, the
        // single callback gets the picked uri, or null on cancel or missing data. The callback for
        // the branch taken must be non-null.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Uri[] resultUris = WebChromeClient.FileChooserParams.parseResult(resultCode, data);
            multiUriCallback.onReceiveValue(resultUris);
        } else {
            Uri result = data == null || resultCode != Activity.RESULT_OK ? null: data.getData();
            uriCallback.onReceiveValue(result);
        }
    }
}
