/*
 * Stand-in for the APM event SDK's provider of per-report values (device id, user id).
 */
package com.apmplus.sdk.event;

public interface SDKEventIDynamicParams {
    String getDid();

    String getUserId();
}
