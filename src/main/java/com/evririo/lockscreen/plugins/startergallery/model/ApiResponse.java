/*
 * Models the JSON envelope of the gallery API, with the payload in a nullable data field, and
 * provides one shared function that extracts that payload.
 */
package com.evririo.lockscreen.plugins.startergallery.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.evririo.lockscreen.utils.KeepClass;
import com.google.common.base.Function;

/**
 * POJO class of the API response
 */
public class ApiResponse<DataType> implements KeepClass {

    @Nullable
    private DataType data;

    @NonNull
    @SuppressWarnings("unchecked")
    public static <EnclosedType>  Function<ApiResponse<EnclosedType>,EnclosedType> responseExtractor() {
        // The raw cast lets a single instance serve every element type. apply only reads the data
        // field and never inspects its type.
        return (Function) API_RESPONSE_EXTRACTOR;
    }

    private static final Function<? extends ApiResponse<?>, Object> API_RESPONSE_EXTRACTOR =  new Function<ApiResponse<Object>, Object>() {
        @Nullable
        @Override
        public Object apply(ApiResponse<Object> input) {
            // A null response gives null rather than throwing, just as a response with no data
            // does.
            return (input == null) ? null : input.getData();
        }
    };

    @Nullable
    public DataType getData() {
        return data;
    }
}
