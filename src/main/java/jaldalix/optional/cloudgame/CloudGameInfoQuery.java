/*
 * Sends the asynchronous cloud game info request and hands the reply to CloudGameInfoCallback,
 * which may show a prompt on the given context.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;

public class CloudGameInfoQuery {
    /**
     * <p>请求云游戏信息</p>
     * <p>目前只使用 mini_apk_package_name</p>
     * */
    public static void queryCloudGameInfo(final Context context) {
        final Context pluginContext = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        Map<String, String> params = new HashMap<>();
        // The game id and sub channel are joined with "###". For example, game id 123 and sub
        // channel "ch1" give "123###ch1".
        params.put("game_id",
                ByteCloudGameSdk.inst().getSdkConfig().getGameId() + "###" + ByteCloudGameSdk.inst().getSdkConfig().getSubChannel());

        NetworkClient.inst().getAsync(Api.getFullUrl("/game_query/cloud_game_info/query"), params, new CloudGameInfoCallback(pluginContext));
    }
}
