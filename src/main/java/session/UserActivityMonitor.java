package session;

import android.os.SystemClock;

/**
 * Records when the user last touched the app, for the idle-session check.
 */
public final class UserActivityMonitor {

    private static final UserActivityMonitor INSTANCE = new UserActivityMonitor();

    private volatile long lastInteraction = SystemClock.elapsedRealtime();

    private UserActivityMonitor() {
    }

    public static UserActivityMonitor getInstance() {
        return INSTANCE;
    }

    public void recordInteraction() {
        lastInteraction = SystemClock.elapsedRealtime();
    }

    /**
     * Milliseconds since the last recorded interaction.
     */
    public long getIdleMillis() {
        return SystemClock.elapsedRealtime() - lastInteraction;
    }
}
