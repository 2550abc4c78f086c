/*
 * Translates between the outbox enums and dates and the plain int, String and Long values they are
 * stored as. Each to-method decodes a stored value and the matching from-method encodes it back.
 * Unknown codes and strings decode to the Undefined or UNDEFINED constant rather than failing.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class DapOutboxConverters {
    public final BatchStatus toBatchStatus(int i) {
        return BatchStatus.Companion.fromInt(i);
    }

    public final int fromBatchStatus(BatchStatus batchStatus) {
        Intrinsics.checkNotNullParameter(batchStatus, "status");
        return batchStatus.getValue();
    }

    public final BinaryOutboxStatus toBinaryOutboxStatus(int i) {
        return BinaryOutboxStatus.Companion.fromInt(i);
    }

    public final int fromBinaryOutboxStatus(BinaryOutboxStatus status) {
        Intrinsics.checkNotNullParameter(status, "status");
        return status.getValue();
    }

    public final OutboxAction toOutboxAction(String str) {
        Intrinsics.checkNotNullParameter(str, "action");
        return OutboxAction.Companion.fromString(str);
    }

    public final String fromOutboxAction(OutboxAction outboxAction) {
        Intrinsics.checkNotNullParameter(outboxAction, "action");
        return outboxAction.getAction();
    }

    /**
     * A null timestamp stays null in both directions; otherwise the Long is epoch milliseconds,
     * the same unit Date.getTime returns.
     */
    public final Date toDate(Long l) {
        if (l != null) {
            return new Date(l.longValue());
        }
        return null;
    }

    public final Long fromDate(Date date) {
        if (date != null) {
            return Long.valueOf(date.getTime());
        }
        return null;
    }
}
