/*
 * Uniqueness settings: an ApplyFilters flag that starts false, a string list UniqueControls that
 * starts empty, and Filters. Filters is typed Void, so it can only ever hold null. The setters
 * store the given references unchanged.
 */
package com.quarivo.mobilepro.dap.store.entities.metadata;

import java.util.ArrayList;

public final class uniqness {
    private boolean ApplyFilters;
    private Void Filters;
    private ArrayList<String> UniqueControls = new ArrayList<>();

    public final boolean getApplyFilters() {
        return this.ApplyFilters;
    }

    public final Void getFilters() {
        return this.Filters;
    }

    public final ArrayList<String> getUniqueControls() {
        return this.UniqueControls;
    }

    public final void setApplyFilters(boolean applyFilters) {
        this.ApplyFilters = applyFilters;
    }

    public final void setFilters(Void filters) {
        this.Filters = filters;
    }

    public final void setUniqueControls(ArrayList<String> arrayList) {
        this.UniqueControls = arrayList;
    }
}
