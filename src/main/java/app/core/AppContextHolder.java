/*
 * Keeps one shared application Context; initialize stores it once, ignoring later calls until
 * reset, and getContext returns null beforehand.
 */
package app.core;

import android.content.Context;

public class AppContextHolder {
    public static final AppContextHolder instance = new AppContextHolder();
    private boolean initialized = false;
    private Context context = null;

    private AppContextHolder() {
    }

    public static AppContextHolder getInstance() {
        return instance;
    }

    public void reset() {
        initialized = false;
    }


    public Context getContext() {
        return context;
    }

    public void initialize(Context context) {
        // A null context is stored and the flag set before the throw, so retries do nothing until
        // reset.
        if(!initialized) {
            this.context = context;
            initialized = true;

            if(this.context == null) {
                throw new RuntimeException("Application context is empty");
            }

        }
    }
}
