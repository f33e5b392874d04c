/*
 * Stand-in for the host framework's Retrofit service: a Retrofit for a base URL, sharing the
 * interceptors that the host and its plug-ins add.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IRetrofitService {

    Retrofit getRetrofit(String baseUrl);

    void addInterceptor(Interceptor interceptor);

    /** The host's own object. */
    class Impl implements IRetrofitService {
        private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

        @Override
        public Retrofit getRetrofit(String baseUrl) {
            return new Retrofit(baseUrl, interceptors);
        }

        @Override
        public void addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
        }
    }
}
