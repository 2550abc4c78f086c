/*
 * Pairs each batch state with a fixed integer code and turns stored codes back into states. The
 * companion's fromInt walks the cached entry list in declaration order, returns the first state
 * whose code matches, and falls back to Undefined when none does.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Iterator;

public enum BatchStatus {

    /**
     * Codes do not follow declaration order, and Undefined holds 0 although it is declared last.
     * Codes must stay distinct, since fromInt only ever returns the first state with a given code.
     */
    ReadyToUpload(1),
    Uploaded(2),
    InProgress(3),
    Completed(4),
    Declined(5),
    Undefined(0);

    private static final EnumEntries<BatchStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int value;

    BatchStatus(int value) {
        this.value = value;
    }

    public static final Companion Companion = new Companion(null);

    public static EnumEntries<BatchStatus> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return value;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        /**
         * For example, 3 yields InProgress, while 9 matches nothing, leaves obj null and so yields
         * Undefined.
         */
        public final BatchStatus fromInt(int i) {
            Object obj;
            Iterator<BatchStatus> it = BatchStatus.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                if (((BatchStatus) obj).getValue() == i) {
                    break;
                }
            }
            BatchStatus batchStatus = (BatchStatus) obj;
            return batchStatus == null ? Undefined : batchStatus;
        }
    }
}
