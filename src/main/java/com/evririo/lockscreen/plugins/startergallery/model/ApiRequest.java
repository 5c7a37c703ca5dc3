package com.evririo.lockscreen.plugins.startergallery.model;

import android.content.Context;
import android.support.annotation.WorkerThread;

import com.evririo.lockscreen.customization.CustomizationConnector;
import com.evririo.lockscreen.utils.AdIdentifierProvider;

import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * A map containing params to be sent in a request to the gallery API
 */
public class ApiRequest extends HashMap<String, String> {

    /**
     * Extends HashMap so it can be passed straight to FieldMap. A repeated name keeps the last
     * value put. A parameter without a value (no installer, no e-mail) is left out, since FieldMap
     * refuses null values.
     */
    private ApiRequest(List<NameValuePair> params){
        for (final NameValuePair p : params) {
            if (p.getValue() != null) {
                put(p.getName(), p.getValue());
            }
        }
    }

    @WorkerThread
    public static ApiRequest create(Context context) {
        // Defaults are put before whatever CustomizationConnector adds to the list, so a name it
        // repeats overrides the default.
        List<NameValuePair> params = AdIdentifierProvider.getInstance().getDefaultParams();
        CustomizationConnector.addRequestParams(params, context);
        return new ApiRequest(params);
    }
}
