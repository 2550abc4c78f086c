/*
 * Pairs each binary outbox state with an integer code and maps codes back to states, using the
 * same numbers as the BatchStatus constants of the same name. fromInt scans the entries in
 * declaration order and returns Undefined when no code matches.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.Iterator;

public enum BinaryOutboxStatus {

    /**
     * Codes 2 and 3 have no constant here, so fromInt maps them to Undefined, as it does any other
     * unknown code.
     */
    ReadyToUpload(1),
    Completed(4),
    Declined(5),
    Undefined(0);

    /**
     * Built once in declaration order, so each fromInt lookup iterates the same list without
     * calling values() again.
     */
    private static final EnumEntries<BinaryOutboxStatus> $ENTRIES = EnumEntriesKt.enumEntries(values());

    private final int value;

    BinaryOutboxStatus(int value) {
        this.value = value;
    }

    public static EnumEntries<BinaryOutboxStatus> getEntries() {
        return $ENTRIES;
    }

    public final int getValue() {
        return value;
    }

    public static final Companion Companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final BinaryOutboxStatus fromInt(int i) {
            Object obj;
            Iterator<BinaryOutboxStatus> it = BinaryOutboxStatus.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                if (((BinaryOutboxStatus) obj).getValue() == i) {
                    break;
                }
            }
            BinaryOutboxStatus sqlBinaryOutboxStatus = (BinaryOutboxStatus) obj;
            return sqlBinaryOutboxStatus == null ? Undefined : sqlBinaryOutboxStatus;
        }
    }
}
