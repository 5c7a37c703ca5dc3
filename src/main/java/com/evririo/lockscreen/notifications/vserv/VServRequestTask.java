package com.evririo.lockscreen.notifications.vserv;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.evririo.lockscreen.utils.RequestQueueHolder;

/**
 * Fetches the VServ notification JSON from its source URL through the shared Volley queue; the
 * listener is called on the main thread.
 */
public class VServRequestTask implements Runnable {
    private final String mUrl;
    private final VServResponseListener mListener;
    private final RequestQueueHolder mQueueHolder;

    public VServRequestTask(final String url, final VServResponseListener listener, final RequestQueueHolder queueHolder) {
        mUrl = url;
        mListener = listener;
        mQueueHolder = queueHolder;
    }

    @Override
    public void run() {
        mQueueHolder.add(new StringRequest(Request.Method.GET, mUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                mListener.onEntityLoaded(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                mListener.onEntityLoadFailed(String.valueOf(error));
            }
        }));
    }
}
