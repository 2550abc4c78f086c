/*
 * One labelled value inside a default form row. rowPosition, columnPosition and order place it in
 * the two-column layout that DefaultFormViewHolder builds, and value is shown as HTML text. The
 * constructor null-checks its four string arguments, so a null fails when the item is built rather
 * than when the row binds. equals and hashCode cover all eight own fields but none inherited from
 * FormListItemBase, such as the title that the holder hashes into view ids.
 */
package app.dap.formlist;

import kotlin.jvm.internal.Intrinsics;

public final class DefaultListItem extends FormListItemBase {
    private final String controlUid;
    private final int columnPosition;
    private final String dataType;
    private final boolean visible;
    private final int order;
    private final String name;
    private final int rowPosition;
    private final String value;

    public DefaultListItem(String controlUid, String dataType, int order, boolean visible, String name, int rowPosition, int columnPosition, String value) {
        super();
        Intrinsics.checkNotNullParameter(controlUid, "controlUid");
        Intrinsics.checkNotNullParameter(dataType, "dataType");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(value, "value");
        this.controlUid = controlUid;
        this.dataType = dataType;
        this.order = order;
        this.visible = visible;
        this.name = name;
        this.rowPosition = rowPosition;
        this.columnPosition = columnPosition;
        this.value = value;
    }

    public int hashCode() {
        // Uses the usual 31-multiplier chain in the same field order that equals checks. Adding or
        // removing a field needs the same change in both methods, or equal items could hash
        // differently.
        return (((((((((((((this.controlUid.hashCode() * 31) + this.dataType.hashCode()) * 31) + Integer.hashCode(this.order)) * 31) + Boolean.hashCode(this.visible)) * 31) + this.name.hashCode()) * 31) + Integer.hashCode(this.rowPosition)) * 31) + Integer.hashCode(this.columnPosition)) * 31) + this.value.hashCode();
    }

    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof DefaultListItem)) {
            return false;
        }
        DefaultListItem defaultListItem = (DefaultListItem) o;
        if (!Intrinsics.areEqual(this.controlUid, defaultListItem.controlUid)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.dataType, defaultListItem.dataType)) {
            return false;
        }
        if (this.order != defaultListItem.order) {
            return false;
        }
        if (this.visible != defaultListItem.visible) {
            return false;
        }
        if (!Intrinsics.areEqual(this.name, defaultListItem.name)) {
            return false;
        }
        if (this.rowPosition != defaultListItem.rowPosition) {
            return false;
        }
        return this.columnPosition == defaultListItem.columnPosition && Intrinsics.areEqual(this.value, defaultListItem.value);
    }

    /**
     * In the holder, a value above 0 means the right column and 0 or below means the left.
     */
    public final int getColumnPosition() {
        return this.columnPosition;
    }

    /**
     * Secondary sort key in the holder; it only orders items that share a rowPosition.
     */
    public final int getOrder() {
        return this.order;
    }

    /**
     * Primary sort key in the holder; lower rows come first and the first left entry is drawn
     * bold.
     */
    public final int getRowPosition() {
        return this.rowPosition;
    }

    /**
     * May contain HTML and the word null. The holder hides items that are blank apart from "null",
     * and strips whole-word "null" before parsing.
     */
    public final String getValue() {
        return this.value;
    }

    public String toString() {
        return "DefaultListItem(controlUid=" + this.controlUid + ", dataType=" + this.dataType + ", order=" + this.order + ", visible=" + this.visible + ", name=" + this.name + ", rowPosition=" + this.rowPosition + ", columnPosition=" + this.columnPosition + ", value=" + this.value + ")";
    }

}
