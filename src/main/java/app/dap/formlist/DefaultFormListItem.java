/*
 * A list entry for a default form row, holding the child items that DefaultFormViewHolder sorts in
 * place and renders into two text columns. equals and hashCode use only that list, so two entries
 * with different formUid, title or flags but equal item lists compare equal.
 */
package app.dap.formlist;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class DefaultFormListItem extends FormListItemBase {
    private final List items;

    /**
     * Kotlin default-argument bridge: when bit 0 of mask is set, the list argument is ignored and
     * a fresh empty ArrayList is used, so mask 1 with any list gives an entry with no items.
     */
    public DefaultFormListItem(List list, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : list);
    }

    public DefaultFormListItem(List list) {
        Intrinsics.checkNotNullParameter(list, "params");
        this.items = list;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultFormListItem)) {
            return false;
        }
        return Intrinsics.areEqual(this.items, ((DefaultFormListItem) o).items);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    public final List getItems() {
        return this.items;
    }

    public String toString() {
        return "DefaultFormListItem(formUid='" + getFormUid() + "')";
    }

}
