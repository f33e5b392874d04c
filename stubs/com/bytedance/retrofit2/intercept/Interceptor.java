/*
 * Stand-in for the Retrofit fork's interceptor: it sees each request on its way out and hands it
 * on (changed or not) through the chain.
 */
package com.bytedance.retrofit2.intercept;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;

public interface Interceptor {

    SsResponse<?> intercept(Chain chain) throws Exception;

    interface Chain {
        Request request();

        SsResponse<?> proceed(Request request) throws Exception;
    }
}
