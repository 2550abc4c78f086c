/*
 * Holds the values of one landing row: icon resource, title, count, id, view type and a to-do
 * visibility flag. Equality, hashing and the text form all cover these six fields, so two rows
 * built from the same values compare and hash alike.
 */
package app.dap.landing;

import java.util.Objects;

public final class LandingItem {

    public LandingItem(int icon, String title, long count, LandingItemId id, LandingItemViewType itemViewType, boolean myTodoStatusVisibility) {
        this.icon = icon;
        this.title = title;
        this.count = count;
        this.id = id;
        this.itemViewType = itemViewType;
        this.myTodoStatusVisibility = myTodoStatusVisibility;
    }

    /**
     * Number shown for the row; the builder uses -1 for rows that carry no count.
     */
    public final long getCount() {
        return count;
    }

    public final int getIcon() {
        return icon;
    }

    public final LandingItemId getId() {
        return id;
    }

    /**
     * The enum's number is what the adapter reports as the RecyclerView view type.
     */
    public final LandingItemViewType getViewType() {
        return itemViewType;
    }

    public final boolean getMyTodoStatusVisibility() {
        return myTodoStatusVisibility;
    }

    public final String getTitle() {
        return title;
    }

    /**
     * Value equality over all six fields; id and view type are enums, so they are compared by
     * identity.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LandingItem)) {
            return false;
        }
        LandingItem landingItem = (LandingItem) other;
        if (this.icon != landingItem.icon) {
            return false;
        }
        if (!Objects.equals(this.title, landingItem.title)) {
            return false;
        }
        if (this.count != landingItem.count) {
            return false;
        }
        if (this.id != landingItem.id) {
            return false;
        }
        if (this.itemViewType != landingItem.itemViewType) {
            return false;
        }
        return this.myTodoStatusVisibility == landingItem.myTodoStatusVisibility;
    }

    /**
     * Combines the same six fields as equals with the usual multiply-by-31 scheme; title must be
     * non-null here, because its hashCode is called directly.
     */
    @Override
    public int hashCode() {
        return ((((Integer.hashCode(this.icon) * 31 + this.title.hashCode()) * 31 + Long.hashCode(this.count)) * 31
                + this.id.hashCode()) * 31 + this.itemViewType.hashCode()) * 31 + Boolean.hashCode(this.myTodoStatusVisibility);
    }

    @Override
    public String toString() {
        int icon = this.icon;
        String title = this.title;
        long count = this.count;
        LandingItemId id = this.id;
        LandingItemViewType viewType = this.itemViewType;
        boolean visibility = this.myTodoStatusVisibility;
        return "DAPLandingItem(icon=" + icon + ", title=" + title + ", count=" + count + ", id=" + id + ", itemViwType=" + viewType + ", myTodoStatusVisibility=" + visibility + ")";
    }

    private final int icon;

    private final String title;
    private final long count;
    private final LandingItemId id;
    private final LandingItemViewType itemViewType;
    private boolean myTodoStatusVisibility;

}
