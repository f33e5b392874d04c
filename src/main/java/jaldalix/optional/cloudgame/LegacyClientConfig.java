/*
 * Deprecated holder for app id, region and an aehz event config, with chaining setters and no
 * builder; eventConfig stays null until init() or setEventConfig runs.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

@Deprecated
public class LegacyClientConfig {
    public static ChangeQuickRedirect changeQuickRedirect;
    private String appId;
    private String region;
    private aehz eventConfig;

    /**
     * Creates the default event config through new aehz().akf(), a different path from the builder
     * default in ClientConfig; a non-null PatchProxy result is returned instead and skips that
     * step.
     */
    public LegacyClientConfig init() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "1acfc9de71bc2a6e6d87cae2656e1bc3");
        if (result != null) {
            return (LegacyClientConfig) result.result;
        }
        this.eventConfig = new aehz().akf();
        return this;
    }

    public String getAppId() {
        return this.appId;
    }

    public LegacyClientConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getRegion() {
        return this.region;
    }

    public LegacyClientConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public aehz getEventConfig() {
        return this.eventConfig;
    }

    public LegacyClientConfig setEventConfig(aehz eventConfig) {
        this.eventConfig = eventConfig;
        return this;
    }
}
