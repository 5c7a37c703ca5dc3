/*
 * After a sync request labelled "Webview" succeeds, hands the caller a
 * MagazineWebViewPresenter.Builder for the stored magazine URL; an empty or missing URL goes to
 * notifyFailure instead.
 */
package com.evririo.magazinesdk;

import android.content.Context;
import android.text.TextUtils;

import com.evririo.magazinesdk.config.SyncUrl;
import com.evririo.magazinesdk.synchronization.SyncRequest;

import java.util.NoSuchElementException;

final class WebviewOpener extends SyncRequest<MagazineWebViewPresenter.Builder> {

    public WebviewOpener(
        final Magazine.Callback<MagazineWebViewPresenter.Builder> callback,
        final Context context,
        final Magazine.OpenMethod successMethod

    ) {
        super(callback, context, "Webview", successMethod);
    }

    @Override
    public final void onSuccess() {
        final Magazine.Callback<MagazineWebViewPresenter.Builder> callback = callbackRef.get();
        boolean failure = false;
        if (null != callback) {
            final String url = SyncUrl.load(context).url;
            if (TextUtils.isEmpty(url)) {
                notifyFailure(new NoSuchElementException("Magazine URL is empty or missing"));
                failure = true;
            } else {
                callback.success(new MagazineWebViewPresenter.Builder(url));
            }
        }
        // Success is reported when the builder was delivered or when no callback remained, and
        // skipped after notifyFailure, so a failed request is not also reported as a success.
        if (!failure) {
            reportResult(true, null);
        }
    }
}
