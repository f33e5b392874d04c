/*
 * Stand-in for the host game framework's service registry (the maker's own framework, not rebuilt):
 * a map from service type to the one object serving it. The host's own services are there from the
 * start; a plug-in adds its services with registerService.
 */
package com.bytedance.ttgame.tob.framework.service.common;

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi;
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService;
import com.bytedance.ttgame.tob.common.host.base.api.core.CoreDataService;
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService;
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceManager {

    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();

    static {
        SERVICES.put(ICoreDataService.class, CoreDataService.getInstance());
        SERVICES.put(IRetrofitService.class, new IRetrofitService.Impl());
        SERVICES.put(IAppLogService.class, new IAppLogService.Impl());
        SERVICES.put(GBCommonApi.class, new GBCommonApi.Impl());
    }

    private ServiceManager() {
    }

    /** The object serving the type, or null when nothing has registered one. */
    public static <T> T getService(Class<T> type) {
        return type.cast(SERVICES.get(type));
    }

    public static <T> void registerService(Class<T> type, T service) {
        SERVICES.put(type, service);
    }
}
