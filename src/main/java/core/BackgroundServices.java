package core;

import app.core.BinaryOutboxManager;
import app.core.OutboxManager;

/**
 * Starts the background work that runs while the user is signed in. The outbox managers register
 * their status-check receivers when first made, so MainActivity's periodic status-check broadcast
 * then uploads whatever is pending.
 */
public final class BackgroundServices {

    private BackgroundServices() {
    }

    public static void start() {
        OutboxManager.getInstance();
        BinaryOutboxManager.getInstance();
    }
}
