package com.ez08.net.http;

/**
 * Builds Retrofit interfaces whose answers are raw Strings.
 */
public class RestAdapterUtils {

    /**
     * Same client, converter and 403 handling as {@link RestApiCreater#createRestApi}.
     */
    public static <T> T getRestAPIForString(String endPoint, Class<T> cls) {
        return RestApiCreater.createRestApi(endPoint, cls);
    }
}
