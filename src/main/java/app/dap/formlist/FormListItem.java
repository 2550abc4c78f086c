/*
 * A list entry for a detail card. Its list holds the strings that FormViewHolder reads by position
 * 0 to 9, one per text view. equals and hashCode use only that list, so inherited fields such as
 * formUid, title or the flags never make two entries differ.
 */
package app.dap.formlist;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class FormListItem extends FormListItemBase {

    private final List items;

    /**
     * Kotlin default-argument bridge: when bit 0 of mask is set, a new empty ArrayList replaces
     * the list argument, giving a card whose ten texts are all empty.
     */
    public FormListItem(List list, int mask, DefaultConstructorMarker marker) {
        this((mask & 1) != 0 ? new ArrayList() : list);
    }

    public FormListItem(List list) {
        Intrinsics.checkNotNullParameter(list, "params");
        this.items = list;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FormListItem)) {
            return false;
        }
        return Intrinsics.areEqual(this.items, ((FormListItem)obj).items);
    }

    @Override
    public int hashCode() {
        return this.items.hashCode();
    }

    public final List getItems() {
        return this.items;
    }

    @Override
    public String toString() {
        // Shows only the inherited formUid, not the item strings.
        return "FormListItem(formUid='" + getFormUid() + "')";
    }
}
