/*
 * Once a sync request labelled "URL" succeeds, wraps the stored magazine URL in a MagazineUrl for
 * the caller.
 */
package com.evririo.magazinesdk;

import android.content.Context;
import android.text.TextUtils;

import com.evririo.magazinesdk.config.SyncUrl;
import com.evririo.magazinesdk.synchronization.SyncRequest;

import java.util.NoSuchElementException;

final class UrlOpener extends SyncRequest<MagazineUrl> {

    public UrlOpener(
        final Magazine.Callback<MagazineUrl> callback,
        final Context context,
        final Magazine.OpenMethod successMethod

    ) {
        super(callback, context, "URL", successMethod);
    }

    @Override
    public final void onSuccess() {
        final Magazine.Callback<MagazineUrl> callback = callbackRef.get();
        boolean failure = false;
        // If no callback is left, nothing is loaded, yet the request still reports success below.
        if (null != callback) {
            final String url = SyncUrl.load(context).url;
            // TextUtils.isEmpty rejects both null and "", so either missing form of the URL ends
            // in notifyFailure instead of a MagazineUrl.
            if (TextUtils.isEmpty(url)) {
                notifyFailure(new NoSuchElementException("Magazine URL is empty or missing"));
                failure = true;
            } else {
                callback.success(new MagazineUrl(url));
            }
        }
        if (!failure) {
            reportResult(true, null);
        }
    }
}
