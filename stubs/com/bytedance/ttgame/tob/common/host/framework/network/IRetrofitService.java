/*
 * Stand-in for the host framework's Retrofit service: a Retrofit for a base URL, sharing the
 * interceptors that the host and its plug-ins add. A base URL whose host is named in the host
 * setting "host_map" ({"host": "http://127.0.0.1:port"}) goes to the address given there.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public interface IRetrofitService {

    Retrofit getRetrofit(String baseUrl);

    void addInterceptor(Interceptor interceptor);

    /** The host's own object. */
    class Impl implements IRetrofitService {
        private final List<Interceptor> interceptors = new CopyOnWriteArrayList<>();

        @Override
        public Retrofit getRetrofit(String baseUrl) {
            URI uri = URI.create(baseUrl);
            Map<?, ?> hostMap = SettingsJsonParser.parse(Map.class, "host_map");
            Object address = hostMap == null || uri.getHost() == null ? null : hostMap.get(uri.getHost());
            String path = uri.getRawPath() == null ? "" : uri.getRawPath();
            return new Retrofit(address == null ? baseUrl : address + path, interceptors);
        }

        @Override
        public void addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
        }
    }
}
