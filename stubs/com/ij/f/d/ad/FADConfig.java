package com.ij.f.d.ad;

import android.content.Context;

/**
 * Stand-in for the platform-4 ad SDK's configuration, built with its Builder and handed to
 * {@link FADSDK#init}.
 */
public class FADConfig {
    private final Context context;
    private final String appId;
    private final boolean debug;
    private final String mediaCode;
    private final String serialNo;

    private FADConfig(Builder builder) {
        this.context = builder.context;
        this.appId = builder.appId;
        this.debug = builder.debug;
        this.mediaCode = builder.mediaCode;
        this.serialNo = builder.serialNo;
    }

    public static class Builder {
        private final Context context;
        private String appId;
        private boolean debug;
        private String mediaCode;
        private String serialNo;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Builder debug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder mediaCode(String mediaCode) {
            this.mediaCode = mediaCode;
            return this;
        }

        public Builder serialNo(String serialNo) {
            this.serialNo = serialNo;
            return this;
        }

        public FADConfig build() {
            return new FADConfig(this);
        }
    }
}
