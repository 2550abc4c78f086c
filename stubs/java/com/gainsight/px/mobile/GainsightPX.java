/*
 * Stand-in for the Gainsight PX mobile SDK (com.gainsight.px.mobile), which is not served to this build.
 * Only the members app.core.LocationResetManager calls. It sends nothing anywhere: it keeps the
 * singleton, its enabled flag and the last identified user and account in memory.
 */
package com.gainsight.px.mobile;

import android.content.Context;

public class GainsightPX {

    public enum PXHost { US, EU }

    private static GainsightPX singleton;

    private final Context context;
    private final String apiKey;
    private final PXHost host;
    private boolean enabled;
    private String userId;
    private User user;
    private Account account;

    GainsightPX(Context context, String apiKey, PXHost host) {
        this.context = context;
        this.apiKey = apiKey;
        this.host = host;
    }

    /** The singleton; before one is set, an idle disabled instance. */
    public static synchronized GainsightPX with() {
        if (singleton == null) {
            singleton = new GainsightPX(null, null, PXHost.US);
        }
        return singleton;
    }

    public static synchronized void setSingletonInstance(GainsightPX instance) {
        singleton = instance;
    }

    public boolean enabled() {
        return enabled;
    }

    public void setEnable(boolean enable) {
        this.enabled = enable;
    }

    public void identify(String userId) {
        this.userId = userId;
    }

    public void identify(User user) {
        this.user = user;
        this.userId = user.getIde();
    }

    public void identify(User user, Account account) {
        identify(user);
        this.account = account;
    }

    public static class Builder {
        private final Context context;
        private final String apiKey;
        private PXHost host = PXHost.US;

        public Builder(Context context, String apiKey) {
            this.context = context;
            this.apiKey = apiKey;
        }

        public Builder pxHost(PXHost host) {
            this.host = host;
            return this;
        }

        public GainsightPX build() {
            return new GainsightPX(context, apiKey, host);
        }
    }
}
