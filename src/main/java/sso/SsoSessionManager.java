package sso;

import android.content.Context;

import app.core.SecureSettings;
import login.SingletonHolder;

/**
 * Session of the single sign-on login (auth type 22): whether the user is signed in and the
 * tokens the sign-on returned, kept in the secure settings so they survive a restart.
 */
public class SsoSessionManager {

    public static final SingletonHolder<SsoSessionManager, Context> holder = new SingletonHolder<>(SsoSessionManager::new);

    private static final String KEY_SIGNED_IN = "ssoSignedIn";
    private static final String KEY_ACCESS_TOKEN = "ssoAccessToken";
    private static final String KEY_ID_TOKEN = "ssoIdToken";

    private SsoSessionManager(Context context) {
    }

    public boolean isSignedIn() {
        return SecureSettings.getInstance().isConfigEnabled(KEY_SIGNED_IN);
    }

    public void setSignedIn(boolean signedIn) {
        SecureSettings.getInstance().setConfigFlag(KEY_SIGNED_IN, signedIn);
    }

    public String getAccessToken() {
        return SecureSettings.getInstance().getConfigValue(KEY_ACCESS_TOKEN);
    }

    public void setAccessToken(String token) {
        SecureSettings.getInstance().setConfigValue(KEY_ACCESS_TOKEN, token);
    }

    public String getIdToken() {
        return SecureSettings.getInstance().getConfigValue(KEY_ID_TOKEN);
    }

    public void setIdToken(String token) {
        SecureSettings.getInstance().setConfigValue(KEY_ID_TOKEN, token);
    }
}
