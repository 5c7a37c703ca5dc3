/*
 * A pending request answered when a main sync pass ends, pairing a caller's callback with
 * analytics events. Construction immediately sends a magazineRequest event. The outcome goes out
 * as a magazineResponse event through reportResult, which notifyFailure calls for failures.
 * Subclasses supply onSuccess.
 */
package com.evririo.magazinesdk.synchronization;

import android.content.Context;

import com.evririo.magazinesdk.Magazine;
import com.evririo.magazinesdk.reporting.ReportingManager;

import java.lang.ref.WeakReference;

public abstract class SyncRequest<T> {

    /**
     * Held weakly, so a queued request does not keep the caller's callback reachable; it may be
     * cleared before the sync finishes.
     */
    public WeakReference<Magazine.Callback<T>> callbackRef;
    public Context context;
    protected String requestType;
    protected Magazine.OpenMethod openMethod;

    public SyncRequest(Magazine.Callback<T> syncCallBack, Context context, String requestType, Magazine.OpenMethod openMethod) {
        this.callbackRef = new WeakReference<>(syncCallBack);
        this.context = context;
        this.requestType = requestType;
        this.openMethod = openMethod;

        ReportingManager.EventBuilder eventBuilder = ReportingManager.startEvent(this.context, "magazineRequest")
                .put("request_type", this.requestType);
        if (this.openMethod != null) {
            eventBuilder.put("open_method", this.openMethod.getOpenMethod());
        }
        eventBuilder.send();
    }

    abstract public void onSuccess();

    /**
     * If the callback has been collected, only the response event is sent.
     */
    public final void notifyFailure(Exception em) {
        Magazine.Callback<T> callback = callbackRef.get();
        if (callback != null) {
            callback.error(em);
        }
        reportResult(Boolean.FALSE, em);
    }

    public final void reportResult(Boolean result, Exception e) {
        ReportingManager.EventBuilder eventBuilder = ReportingManager.startEvent(context, "magazineResponse").put("request_type", requestType).put("result", result.toString());
        if (openMethod != null)
            eventBuilder.put("open_method", openMethod.getOpenMethod());
        // Only failures with a non-null exception carry its simple class name.
        if (Boolean.FALSE.equals(result) && e != null)
            eventBuilder.put("failure_error", e.getClass().getSimpleName());
        eventBuilder.send();
    }
}
