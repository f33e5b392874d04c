/*
 * Stand-in for the host framework's init interceptor: a plug-in step the host runs while it starts,
 * which answers through the callback whether it succeeded, with a message.
 */
package com.bytedance.ttgame.tob.common.host.base.api.core;

import android.app.Activity;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

public interface InitInterceptor {

    void intercept(Activity activity, Function2<? super Boolean, ? super String, Unit> callback);
}
