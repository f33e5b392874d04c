/*
 * Stand-in for the APM event SDK's init config: keeps what its builder is given. It knows no
 * endpoints of its own, so its request and upload URL lists are empty.
 */
package com.apmplus.sdk.event;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class SDKEventInitConfig {
    final String aid;
    final String token;
    final Context context;
    final SDKEventIDynamicParams dynamicParams;

    private SDKEventInitConfig(Builder b) {
        aid = b.aid;
        token = b.token;
        context = b.context;
        dynamicParams = b.dynamicParams;
    }

    public static Builder builder() {
        return new Builder();
    }

    public List<String> getEventRequestUrls() {
        return new ArrayList<>();
    }

    public List<String> getEventUploadUrls() {
        return new ArrayList<>();
    }

    public static final class Builder {
        private String aid;
        private String token;
        private Context context;
        private SDKEventIDynamicParams dynamicParams;

        public Builder aid(String aid) {
            this.aid = aid;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder setDynamicParams(SDKEventIDynamicParams params) {
            this.dynamicParams = params;
            return this;
        }

        public SDKEventInitConfig build() {
            return new SDKEventInitConfig(this);
        }
    }
}
