/*
 * Stand-in for the host framework's executors: a small pool of daemon threads for network calls.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AppExecutors {

    private static final AppExecutors INSTANCE = new AppExecutors();

    private final ExecutorService networkIO = Executors.newFixedThreadPool(3, r -> {
        Thread t = new Thread(r, "host-network-io");
        t.setDaemon(true);
        return t;
    });

    public static AppExecutors getInstance() {
        return INSTANCE;
    }

    public Executor networkIO() {
        return networkIO;
    }
}
