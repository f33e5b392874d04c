/*
 * Stand-in for the Zeus plug-in framework's ZeusTransformUtils, which its build step writes around
 * every context, cast, resource id and inflation of a plug-in. Here the plug-in's classes and
 * resources are the app's own, so each call hands its value on or makes the plain Android call.
 */
package com.volcengine.zeus.transform;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ZeusTransformUtils {

    private ZeusTransformUtils() {
    }

    public static Object wrapperContextForParams(Object value, Class<?> type, String pluginPkg) {
        return value;
    }

    public static Object wrapperContext(Object context, String pluginPkg) {
        return context;
    }

    public static Object preCheckCast(Object value, Class<?> type, String pluginPkg) {
        return value;
    }

    public static boolean instanceOf(Object value, Class<?> type) {
        return type.isInstance(value);
    }

    public static Class<?> forName(String className, String pluginPkg) throws ClassNotFoundException {
        return Class.forName(className);
    }

    /** The id is the app's own; the type and name would only matter to a separate plug-in package. */
    public static int mapRes(int id, String type, String name) {
        return id;
    }

    public static Resources getResources(Object owner, String pluginPkg) {
        if (owner instanceof View) {
            return ((View) owner).getResources();
        }
        return ((Context) owner).getResources();
    }

    public static View inflate(LayoutInflater inflater, int layout, ViewGroup root, String pluginPkg) {
        return inflater.inflate(layout, root);
    }

    public static View inflate(LayoutInflater inflater, int layout, ViewGroup root, boolean attachToRoot,
                               String pluginPkg) {
        return inflater.inflate(layout, root, attachToRoot);
    }

    public static boolean bindService(Context context, Intent intent, ServiceConnection connection, int flags,
                                      String pluginPkg) {
        return context.bindService(intent, connection, flags);
    }

    public static void unbindService(Context context, ServiceConnection connection, String pluginPkg) {
        context.unbindService(connection);
    }
}
