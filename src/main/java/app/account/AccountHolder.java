/*
 * Creates one shared instance on the first getInstance call, bound to the application context, and
 * keeps three values in the private preferences file named account. Setters use apply(), so the
 * write to disk is asynchronous while reads made right after already see the new value.
 */
package app.account;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account of the single sign-on login: whether it is logged in and its tokens, kept in the
 * app's preferences.
 */
public final class AccountHolder {
    private static AccountHolder instance;
    private final SharedPreferences prefs;

    private AccountHolder(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("account", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two first calls cannot both create an instance; once it exists, the context
     * argument of later calls is ignored.
     */
    public static synchronized AccountHolder getInstance(Context context) {
        if (instance == null) {
            instance = new AccountHolder(context);
        }
        return instance;
    }

    public boolean isLoggedIn() {
        return prefs.getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        prefs.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public String getAccessToken() {
        // Returns an empty string, not null, while no token has been stored; getSessionToken does
        // the same.
        return prefs.getString("accessToken", "");
    }

    public void setAccessToken(String token) {
        prefs.edit().putString("accessToken", token).apply();
    }

    public String getSessionToken() {
        return prefs.getString("sessionToken", "");
    }

    public void setSessionToken(String token) {
        prefs.edit().putString("sessionToken", token).apply();
    }
}
