/*
 * Supplies the monitor SDK with extra parameters for its reports: fixed host and channel values,
 * plus open_app_id and game_id read from the map that MonitorManager.init passes in.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.framwork.core.apm.SDKMonitor;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;

public class CommonParamsProvider implements SDKMonitor.IGetExtendParams {

    final Map params;
    final MonitorManager owner;

    CommonParamsProvider(MonitorManager owner, Map params) {
        params = (Map) ZeusTransformUtils.wrapperContextForParams(params, Map.class, "jaldalix.plugin.cloudgame");

        this.owner = owner;
        this.params = params;
    }

    @Override
    public Map<String, String> getCommonParams() {
        Map map = new HashMap<>();
        map.put("host_aid", "YOUR_HOST_AID");
        map.put("channel", "cloud");
        // A key that is absent from the constructor map yields a null value here, for this key and
        // for game_id.
        map.put("open_app_id", params.get("open_app_id"));
        map.put("game_id", params.get("game_id"));
        return map;
    }

    @Override
    public String getSessionId() {

        return null;
    }
}
