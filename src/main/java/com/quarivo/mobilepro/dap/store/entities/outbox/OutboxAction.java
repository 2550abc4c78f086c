/*
 * Maps outbox actions to the text stored and sent for them, and maps that text back. fromString
 * compares case-sensitively against each constant's text in declaration order, so "add" or any
 * unknown text yields UNDEFINED. A null argument fails the not-null check.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.Iterator;

public enum OutboxAction {

    ADD("Add"),
    DELETE("Delete"),
    UPDATE("Update"),
    /**
     * UNDEFINED holds the empty string, so fromString("") matches it directly rather than through
     * the fallback.
     */
    UNDEFINED("");

    private static final EnumEntries<OutboxAction> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public final static Companion Companion = new Companion(null);

    private final String action;

    OutboxAction(String action) {
        this.action = action;
    }

    public static EnumEntries<OutboxAction> getEntries() {
        return $ENTRIES;
    }

    /**
     * Converters and the serializer write this text, not name(), so renaming a constant leaves
     * stored values unchanged.
     */
    public final String getAction() {
        return action;
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final OutboxAction fromString(String str) {
            Object obj;
            Intrinsics.checkNotNullParameter(str, "value");
            Iterator<OutboxAction> it = OutboxAction.getEntries().iterator();
            while (true) {
                if (!it.hasNext()) {
                    obj = null;
                    break;
                }
                obj = it.next();
                if (Intrinsics.areEqual(((OutboxAction) obj).getAction(), str)) {
                    break;
                }
            }
            OutboxAction outboxAction = (OutboxAction) obj;
            return outboxAction == null ? OutboxAction.UNDEFINED : outboxAction;
        }
    }
}
