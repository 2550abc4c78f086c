/*
 * Landing row layouts, each with the number the adapter returns as its RecyclerView view type.
 */
package app.dap.landing;

public enum LandingItemViewType {
    ACTION_ITEM(89),
    ACTION_ITEM_COLLAPSIBLE(85),
    HEADER(87);

    private final int value;

    LandingItemViewType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
