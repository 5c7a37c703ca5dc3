/*
 * Turns a finished sync into an intent builder for the magazine screen. onSuccess reads the stored
 * magazine URL and hands a MagazineActivity.IntentBuilder to the caller's callback, or reports a
 * failure when no URL is stored. The constructor passes the callback, the context, the label
 * "Activity" and the success method on to SyncRequest.
 */
package com.evririo.magazinesdk;

import android.content.Context;
import android.text.TextUtils;

import com.evririo.magazinesdk.config.SyncUrl;
import com.evririo.magazinesdk.synchronization.SyncRequest;

import java.util.NoSuchElementException;

final class ActivityOpener extends SyncRequest<MagazineActivity.IntentBuilder> {

    public ActivityOpener(
        final Magazine.Callback<MagazineActivity.IntentBuilder> callback,
        final Context context,
        final Magazine.OpenMethod successMethod
    ) {
        super(callback, context, "Activity", successMethod);
    }

    @Override
    public final void onSuccess() {
        final Magazine.Callback<MagazineActivity.IntentBuilder> callback = callbackRef.get();
        // This is set only after notifyFailure has run, so a failed lookup is never also reported
        // as a success.
        boolean failure = false;
        if (null != callback) {
            final String url = SyncUrl.load(context).url;
            if (TextUtils.isEmpty(url)) {
                notifyFailure(new NoSuchElementException("Magazine URL is empty or missing"));
                failure = true;
            } else {
                callback.success(new MagazineActivity.IntentBuilder(url));
            }
        }
        if (!failure) {
            reportResult(true, null);
        }
    }
}
