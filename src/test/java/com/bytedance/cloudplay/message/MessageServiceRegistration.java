package com.bytedance.cloudplay.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPackageManager;

/**
 * Installs the message service stand-in under Robolectric as the cloud device would: started with
 * the launch data and room, the one service answering its action, and bound to whoever binds it.
 */
public final class MessageServiceRegistration {

    private MessageServiceRegistration() {
    }

    public static ByteMsgService register(Application app, String launchExtra, String roomInfo) {
        Intent start = new Intent(app, ByteMsgService.class)
                .putExtra(ByteMsgService.EXTRA_LAUNCH, launchExtra)
                .putExtra(ByteMsgService.EXTRA_ROOM, roomInfo);
        ByteMsgService service = Robolectric.buildService(ByteMsgService.class, start).create().startCommand(0, 1).get();
        ComponentName component = new ComponentName("com.bytedance.cloudplay.message", ByteMsgService.class.getName());
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addServiceIfNotPresent(component);
        packages.addIntentFilterForService(component, new IntentFilter(ByteMsgService.ACTION));
        Intent bind = new Intent(ByteMsgService.ACTION).setComponent(component);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, component, service.onBind(bind));
        return service;
    }
}
