/*
 * Holds the settings for the cloud game client: app id, region, an adqt listener, an aehz event
 * config and three boolean switches. Outside this class a config comes from
 * ClientConfigBuilder.build(), which copies every builder field onto a new object. The builder
 * starts with a default event config from aehz.ake().akq(), flag1 and flag2 true, and flag3 false.
 * After build, the config's own setters still change fields in place. setListener, builder() and
 * build() first call PatchProxy with changeQuickRedirect, and return its result instead of running
 * their body when that result is non-null.
 */
package jaldalix.optional.cloudgame;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class ClientConfig {
    /**
     * Passed to every PatchProxy.proxy call on this class; the builder has its own separate field.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private String appId;
    private String region;
    private adqt listener;
    private boolean flag1;
    private boolean flag2;
    private aehz eventConfig;
    private boolean flag3;

    /**
     * Private, so a config comes only from the builder; the defaults here match the builder's, but
     * eventConfig stays null.
     */
    private ClientConfig() {
        this.flag1 = true;
        this.flag2 = true;
        this.flag3 = false;
    }

    public boolean isFlag1() {
        return this.flag1;
    }

    public boolean isFlag2() {
        return this.flag2;
    }

    public aehz getEventConfig() {
        return this.eventConfig;
    }

    public String getAppId() {
        return this.appId;
    }

    public String getRegion() {
        return this.region;
    }

    public adqt getListener() {
        return this.listener;
    }

    /**
     * Unlike the other setters this returns nothing, so it cannot sit in a setter chain.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    public ClientConfig setListener(adqt listener) {
        // A non-null PatchProxy result replaces the whole method, so in that case the listener is
        // neither wrapped nor stored.
        PatchProxyResult result = PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "e68cf175bb3bc78f255a509206eb6c73");
        if (result != null) {
            return (ClientConfig) result.result;
        }
        // The argument is passed through ZeusTransformUtils with the cloudgame plugin name, and
        // the returned object, not the original argument, is what gets stored.
        listener = (adqt) ZeusTransformUtils.wrapperContextForParams(listener, adqt.class, "jaldalix.plugin.cloudgame");
        this.listener = listener;
        return this;
    }

    public ClientConfig setRegion(String region) {
        this.region = region;
        return this;
    }

    public ClientConfig setEventConfig(aehz eventConfig) {
        this.eventConfig = eventConfig;
        return this;
    }

    public ClientConfig setFlag1(boolean flag) {
        this.flag1 = flag;
        return this;
    }

    public ClientConfig setFlag2(boolean flag2) {
        this.flag2 = flag2;
        return this;
    }

    public boolean isFlag3() {
        return this.flag3;
    }

    public ClientConfig setFlag3(boolean flag) {
        this.flag3 = flag;
        return this;
    }

    public static ClientConfigBuilder builder() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "11e9eb4d1109f9353d1dc4e0c4b44493");
        if (result != null) {
            return (ClientConfigBuilder) result.result;
        }
        return new ClientConfigBuilder();
    }

    public static final class ClientConfigBuilder {
        public static ChangeQuickRedirect changeQuickRedirect;
        private String appId;
        private String region;
        private adqt listener;
        private boolean flag1;
        private boolean flag2;
        private aehz eventConfig;
        private boolean flag3;

        private ClientConfigBuilder() {
            // Builder default: a config built without calling eventConfig(...) gets this value,
            // while eventConfig(null) clears it.
            this.eventConfig = aehz.ake().akq();
            this.flag1 = true;
            this.flag2 = true;
            this.flag3 = false;
        }

        public ClientConfigBuilder listener(adqt listener) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{listener}, this, changeQuickRedirect, false, "5ebf8d432ca73ff55a83f81eea1af179");
            if (result != null) {
                return (ClientConfigBuilder) result.result;
            }
            listener = (adqt) ZeusTransformUtils.wrapperContextForParams(listener, adqt.class, "jaldalix.plugin.cloudgame");
            this.listener = listener;
            return this;
        }

        public ClientConfigBuilder setAppId(String appId) {
            this.appId = appId;
            return this;
        }

        public ClientConfigBuilder setRegion(String region) {
            this.region = region;
            return this;
        }

        public ClientConfigBuilder eventConfig(aehz eventConfig) {
            this.eventConfig = eventConfig;
            return this;
        }

        public ClientConfigBuilder setFlag1(boolean flag1) {
            this.flag1 = flag1;
            return this;
        }

        public ClientConfigBuilder setFlag2(boolean flag2) {
            this.flag2 = flag2;
            return this;
        }

        public ClientConfigBuilder setFlag3(boolean flag3) {
            this.flag3 = flag3;
            return this;
        }

        public ClientConfig build() {
            PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "cc3fd06eeac15abd9165cd57f11f01e1");
            if (result != null) {
                return (ClientConfig) result.result;
            }
            // Overrides the constructor defaults with every builder field; the builder keeps its
            // values, so each build() call yields a new config sharing the same listener and event
            // config references.
            ClientConfig self = new ClientConfig();
            self.flag2 = this.flag2;
            self.appId = this.appId;
            self.eventConfig = this.eventConfig;
            self.listener = this.listener;
            self.region = this.region;
            self.flag1 = this.flag1;
            self.flag3 = this.flag3;
            return self;
        }
    }
}
