/*
 * Mutable state shared by both kinds of list entry: an id string, a title, enabled and visible
 * switches, flag and urgency marks, and the open and overdue counts shown in capsules. It has no
 * constructor arguments, so every value comes from the defaults below or from a setter. The
 * holders and FormItemBindingKt read these fields only through the getters. A new entry starts
 * enabled and visible, unflagged and not urgent, with no capsules and both counts zero.
 */
package app.dap.formlist;

import kotlin.jvm.internal.Intrinsics;

public abstract class FormListItemBase {

    private String formUid = "";
    private String title = "";
    private boolean hasCapsules;
    private boolean isFlagged;
    /**
     * Takes effect only together with isFlagged; it turns the flag icon red.
     */
    private boolean isUrgent;
    private boolean isVisible = true;
    /**
     * Both counts are longs, shown as decimal text in the capsules, and are read only when
     * hasCapsules is true.
     */
    private long openCount;
    private long overdueCount;
    /**
     * A disabled entry shows the chevron or sync icon and the cardDisabled colour in the holders.
     */
    private boolean isEnabled = true;

    public final boolean isVisible() {
        return isVisible;
    }

    public final String getFormUid() {
        return formUid;
    }

    public final boolean hasCapsules() {
        return hasCapsules;
    }

    public final boolean isFlagged() {
        return isFlagged;
    }

    public final boolean isUrgent() {
        return isUrgent;
    }

    public final long getOpenCount() {
        return openCount;
    }

    public final long getOverdueCount() {
        return overdueCount;
    }

    public final String getTitle() {
        return title;
    }

    public final boolean isEnabled() {
        return isEnabled;
    }

    public final void setVisible(boolean visible) {
        isVisible = visible;
    }

    public final void setFormUid(String uid) {
        Intrinsics.checkNotNullParameter(uid, "<set-?>");
        formUid = uid;
    }

    public final void setHasCapsules(boolean flag) {
        hasCapsules = flag;
    }

    public final void setFlagged(boolean flagged) {
        isFlagged = flagged;
    }

    public final void setUrgent(boolean urgent) {
        isUrgent = urgent;
    }

    public final void setOpenCount(long count) {
        openCount = count;
    }

    public final void setOverdueCount(long count) {
        overdueCount = count;
    }

    public final void setEnabled(boolean enabled) {
        isEnabled = enabled;
    }

    /**
     * Rejects null. FormViewHolder copies this value into its formUid field, and
     * DefaultFormViewHolder hashes a child item's title into that text view's id.
     */
    public final void setTitle(String value) {
        Intrinsics.checkNotNullParameter(value, "<set-?>");
        title = value;
    }
}
