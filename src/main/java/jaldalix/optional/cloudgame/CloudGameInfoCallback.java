/*
 * Handles the reply to the cloud game info request. A reply counts only when the HTTP call
 * succeeded, the body code is 0 and the data holds "mini_apk_package_name". If PackageUtil.isExist
 * accepts that package, a task is posted to the main looper, and it shows a MiniApkPrompt for it.
 * getType gives the network client the generic body type for parsing the reply. The context handed
 * to the constructor must be an Activity, because the prompt is shown on it.
 */
package jaldalix.optional.cloudgame;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.bytedance.cloudplay.gamesdk.impl.utils.PackageUtil;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.lang.reflect.Type;
import java.util.Optional;

public final class CloudGameInfoCallback implements NetworkClient.CallBack<JsonObject> {
    final Context context;

    CloudGameInfoCallback(final Context context) {
        this.context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void onResult(NetworkClient.HttpResponse<JsonObject> response) {
        if (response.isSuccess()) {
            final NetworkClient.Body<JsonObject> body = response.getBody();
            // Any nonzero code ends the callback quietly. A null data object also ends it, since
            // it becomes an empty Optional, and so does a missing package field.
            if (body.getCode() == 0) {
                final Optional<JsonObject> opt = Optional.ofNullable(
                        (JsonObject) ZeusTransformUtils.preCheckCast(body.getData(), JsonObject.class, "jaldalix.plugin.cloudgame"));

                // 游戏包名
                opt.map(e -> e.get("mini_apk_package_name"))
                        .map(JsonElement::getAsString)
                        .ifPresent(pkg -> launchIfInstalled(context, pkg));
            }
        }
    }

    private static void launchIfInstalled(Context context, String pkg) {
        final Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        if (PackageUtil.isExist(pluginContext, pkg)) {
            try {
                // The prompt is built inside the posted task, so it is created on the main thread
                // whichever thread delivered the network result.
                new Handler(Looper.getMainLooper()).post(() -> launchMiniApp(pluginContext, pkg));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static void launchMiniApp(Context context, String pkg) {
        final Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        // The cast to Activity means the context passed in from the query must be an Activity, or
        // the prompt cannot be shown.
        new MiniApkPrompt(pluginContext, pkg).show((Activity) ZeusTransformUtils.preCheckCast(pluginContext, Activity.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public Type getType() {
        // The anonymous TypeToken subclass keeps the full generic type Body<JsonObject> at
        // runtime, which a plain class literal would lose.
        return new TypeToken<NetworkClient.Body<JsonObject>>() {}.getType();
    }
}
