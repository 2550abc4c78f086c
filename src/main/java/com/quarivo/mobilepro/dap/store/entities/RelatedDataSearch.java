/*
 * A list of related-search items whose untyped Object methods check the argument's type first.
 * Matching arguments go to typed overloads, which reach the ArrayList code through super. An
 * argument of any other type, null included, gives false or -1 without touching the list.
 */
package com.quarivo.mobilepro.dap.store.entities;

import java.util.ArrayList;

public final class RelatedDataSearch extends ArrayList<RelatedSearchForStringValuesItem> {
    public boolean contains(RelatedSearchForStringValuesItem relatedSearchForStringValuesItem) {
        return super.contains((Object) relatedSearchForStringValuesItem);
    }

    public int indexOf(RelatedSearchForStringValuesItem relatedSearchForStringValuesItem) {
        return super.indexOf((Object) relatedSearchForStringValuesItem);
    }

    public int lastIndexOf(RelatedSearchForStringValuesItem relatedSearchForStringValuesItem) {
        return super.lastIndexOf((Object) relatedSearchForStringValuesItem);
    }

    @Override
    public final RelatedSearchForStringValuesItem remove(int i) {
        return removeAt(i);
    }

    @Override
    public final boolean contains(Object obj) {
        // A null argument fails the instanceof test, so this returns false even when the list
        // holds null entries.
        if (obj instanceof RelatedSearchForStringValuesItem) {
            return contains((RelatedSearchForStringValuesItem) obj);
        }
        return false;
    }

    public int getSize() {
        return super.size();
    }

    @Override
    public final int indexOf(Object obj) {
        if (obj instanceof RelatedSearchForStringValuesItem) {
            return indexOf((RelatedSearchForStringValuesItem) obj);
        }
        return -1;
    }

    @Override
    public final int lastIndexOf(Object obj) {
        if (obj instanceof RelatedSearchForStringValuesItem) {
            return lastIndexOf((RelatedSearchForStringValuesItem) obj);
        }
        return -1;
    }

    @Override
    public final boolean remove(Object obj) {
        // Null or a foreign type returns false and leaves the list unchanged. For a match, the
        // cast selects the typed overload, which calls super.remove(Object).
        if ((obj instanceof RelatedSearchForStringValuesItem ? (RelatedSearchForStringValuesItem) obj : null) != null) {
            return remove((RelatedSearchForStringValuesItem) obj);
        }
        return false;
    }

    @Override
    public final int size() {
        // Delegates to getSize, which must keep calling super.size(), because calling size() from
        // there would recurse without end.
        return getSize();
    }

    public boolean remove(RelatedSearchForStringValuesItem relatedSearchForStringValuesItem) {
        return super.remove((Object) relatedSearchForStringValuesItem);
    }

    public RelatedSearchForStringValuesItem removeAt(int i) {
        return super.remove(i);
    }
}
