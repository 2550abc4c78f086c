package app.core;

import com.quarivo.mobilepro.data.common.BinaryOutboxEntity;
import com.quarivo.mobilepro.data.common.OutboxEntity;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import logging.Logger;

/**
 * Channels for reporting events the user does not see. OutboxSender reports an outbox entry
 * (a queued change, or a queued file) that has failed to sync too often: it is logged and
 * recorded as a non-fatal report with its batch, version and body, so support can follow it up.
 */
public final class EventChannel {

    private EventChannel() {
    }

    public static final class OutboxSender {

        private OutboxSender() {
        }

        /**
         * @param batchId     the batch (or file entity) id the entry was sent under
         * @param json        the entry's JSON body
         * @param version     the app version that queued it
         * @param outboxEntry the queued change, or null for a queued file
         * @param fileEntry   the queued file, or null for a queued change
         */
        public static void send(String batchId, String json, String version, OutboxEntity outboxEntry, BinaryOutboxEntity fileEntry) {
            String kind = outboxEntry != null ? "outbox entry" : "file upload";
            String message = "Unsynced " + kind + " " + batchId + " (version " + version + "): " + json;
            Logger.error(message);
            try {
                FirebaseCrashlytics.getInstance().recordException(new IllegalStateException(message));
            } catch (IllegalStateException notInitialised) {
                // No Firebase app in this process (tests, stand-in runs): the log line is the report.
            }
        }
    }
}
