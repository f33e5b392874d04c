/*
 * Stand-in for the host framework's app-log service; flush sends the queued events (here: counts).
 */
package com.bytedance.ttgame.tob.common.host.base.api.applog;

public interface IAppLogService {

    void flush();

    /** The host's own object. */
    class Impl implements IAppLogService {
        public int flushes;

        @Override
        public void flush() {
            flushes++;
        }
    }
}
