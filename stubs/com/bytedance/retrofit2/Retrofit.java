/*
 * Stand-in for the Retrofit fork (ByteDance's own, not on Maven Central): create makes an object
 * for an annotated interface whose calls are real HTTP requests to the base URL. A request passes
 * the interceptors in order before it is sent; the answer's JSON is read with Gson into the body
 * type. A method returns a Call (sent on execute) or a LiveData of the host's ApiResponse (sent at
 * once on the host's network threads, answered on the main thread).
 */
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse;
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jaldalix.android.arch.lifecycle.LiveData;

/**
 * Every call goes out through a plain HttpURLConnection, and every body is read with Gson. No
 * converter or call-adapter factories are involved, so a service method can only return a Call or
 * a LiveData of ApiResponse.
 */
public final class Retrofit {

    private static final Gson GSON = new Gson();

    private final String baseUrl;
    private final List<Interceptor> interceptors;

    public Retrofit(String baseUrl, List<Interceptor> interceptors) {
        this.baseUrl = baseUrl;
        this.interceptors = interceptors;
    }

    @SuppressWarnings("unchecked")
    public <T> T create(Class<T> service) {
        return (T) Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[]{service}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            Request request = buildRequest(method, args);
            Type returnType = method.getGenericReturnType();
            if (rawType(returnType) == Call.class) {
                Type bodyType = typeArgument(returnType);
                return (Call<Object>) () -> execute(request, bodyType);
            }
            Type bodyType = typeArgument(typeArgument(returnType));
            LiveData<ApiResponse<Object>> data = new LiveData<>();
            AppExecutors.getInstance().networkIO().execute(() -> {
                ApiResponse<Object> response;
                try {
                    response = new ApiResponse<>(execute(request, bodyType));
                } catch (Exception e) {
                    response = new ApiResponse<>(e);
                }
                data.postValue(response);
            });
            return data;
        });
    }

    private Request buildRequest(Method method, Object[] args) throws Exception {
        String httpMethod = method.isAnnotationPresent(POST.class) ? "POST" : "GET";
        String path = httpMethod.equals("POST") ? method.getAnnotation(POST.class).value()
                : method.getAnnotation(GET.class).value();
        StringBuilder query = new StringBuilder();
        StringBuilder form = new StringBuilder();
        List<Header> headers = new ArrayList<>();
        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < annotations.length; i++) {
            for (Annotation a : annotations[i]) {
                if (a instanceof Query && args[i] != null) {
                    append(query, ((Query) a).value(), String.valueOf(args[i]));
                } else if (a instanceof FieldMap) {
                    for (Map.Entry<?, ?> e : ((Map<?, ?>) args[i]).entrySet()) {
                        append(form, String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                } else if (a instanceof com.bytedance.retrofit2.http.Header && args[i] != null) {
                    headers.add(new Header(((com.bytedance.retrofit2.http.Header) a).value(), String.valueOf(args[i])));
                }
            }
        }
        String url = (baseUrl.endsWith("/") && path.startsWith("/") ? baseUrl.substring(0, baseUrl.length() - 1) : baseUrl)
                + path + (query.length() > 0 ? "?" + query : "");
        boolean formBody = method.isAnnotationPresent(FormUrlEncoded.class);
        return new Request(httpMethod, url, headers, formBody ? "application/x-www-form-urlencoded" : null,
                formBody ? form.toString().getBytes(StandardCharsets.UTF_8) : null);
    }

    private static void append(StringBuilder to, String name, String value) throws Exception {
        if (to.length() > 0) {
            to.append('&');
        }
        to.append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }

    @SuppressWarnings("unchecked")
    private SsResponse<Object> execute(Request request, Type bodyType) throws Exception {
        SsResponse<Object> response = (SsResponse<Object>) new RealChain(0, request).proceed(request);
        if (response.isSuccessful() && response.text() != null && !response.text().isEmpty()) {
            response.body = GSON.fromJson(response.text(), bodyType);
        }
        return response;
    }

    private final class RealChain implements Interceptor.Chain {
        private final int index;
        private final Request request;

        RealChain(int index, Request request) {
            this.index = index;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public SsResponse<?> proceed(Request next) throws Exception {
            if (index < interceptors.size()) {
                return interceptors.get(index).intercept(new RealChain(index + 1, next));
            }
            return send(next);
        }
    }

    private static SsResponse<?> send(Request request) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        connection.setConnectTimeout(10_000);
        connection.setReadTimeout(10_000);
        connection.setRequestMethod(request.getMethod());
        for (Header h : request.getHeaders()) {
            connection.addRequestProperty(h.getName(), h.getValue());
        }
        if (request.getBody() != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", request.getContentType());
            try (OutputStream out = connection.getOutputStream()) {
                out.write(request.getBody());
            }
        }
        int code = connection.getResponseCode();
        List<Header> headers = new ArrayList<>();
        for (Map.Entry<String, List<String>> e : connection.getHeaderFields().entrySet()) {
            if (e.getKey() != null) {
                for (String v : e.getValue()) {
                    headers.add(new Header(e.getKey(), v));
                }
            }
        }
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        if (in != null) {
            try (InputStream stream = in) {
                byte[] buffer = new byte[4096];
                for (int n; (n = stream.read(buffer)) > 0; ) {
                    text.write(buffer, 0, n);
                }
            }
        }
        connection.disconnect();
        return new SsResponse<>(request, code, headers, text.toString("UTF-8"));
    }

    private static Class<?> rawType(Type type) {
        return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    }

    private static Type typeArgument(Type type) {
        Type arg = ((ParameterizedType) type).getActualTypeArguments()[0];
        return arg instanceof WildcardType ? ((WildcardType) arg).getUpperBounds()[0] : arg;
    }
}
