/*
 * Mutable record of one document: creator and updater ids and dates, form and document uids, a
 * location, permissions and a list of control values. A new instance marks itself as synced and
 * stamps both dates with the current time through formatDate. Setters can overwrite every field
 * except the synced flag and the value list. The value list is filled in place through getValues.
 * EmailCopyData holds one of these.
 */
package com.quarivo.mobilepro.dap.ui.summery;

import com.quarivo.mobilepro.dap.store.entities.metadata.UserPermissions;

import app.extensions.ExtensionsKt;

import java.util.ArrayList;
import java.util.Date;

public final class Document {

    /**
     * Set only in the constructor and never changed, so it is always true.
     */
    private final boolean IsSynced;

    private long CreatedBy;

    /**
     * Held as a formatted string, not a Date; the default is the construction time.
     */
    private String CreatedDate;

    private long UpdatedBy;

    private String UpdatedDate;

    private long LocationId;

    private String FormUid = "";

    private String Uid = "";

    /**
     * Starts as a new instance, so the getter returns null only if null is passed to the setter.
     */
    private UserPermissions UserPermissions = new UserPermissions();

    /**
     * Final, with no setter; callers add entries to the list returned by getValues.
     */
    private final ArrayList<EmailCopyValue> Values = new ArrayList<>();

    public Document() {
        this.IsSynced = true;
        // Each date gets its own new Date(), so the two stamps are taken a moment apart.
        this.CreatedDate = ExtensionsKt.formatDate(new Date());
        this.UpdatedDate = ExtensionsKt.formatDate(new Date());
    }

    public final long getCreatedBy() {
        return this.CreatedBy;
    }

    public final String getCreatedDate() {
        return this.CreatedDate;
    }

    public final String getFormUid() {
        return this.FormUid;
    }

    public final boolean getIsSynced() {
        return this.IsSynced;
    }

    public final long getLocationId() {
        return this.LocationId;
    }

    public final String getUid() {
        return this.Uid;
    }

    public final long getUpdatedBy() {
        return this.UpdatedBy;
    }

    public final String getUpdatedDate() {
        return this.UpdatedDate;
    }

    public final UserPermissions getUserPermissions() {
        return this.UserPermissions;
    }

    public final ArrayList<EmailCopyValue> getValues() {
        return this.Values;
    }

    public final void setCreatedBy(long j) {
        this.CreatedBy = j;
    }

    public final void setCreatedDate(String str) {
        this.CreatedDate = str;
    }

    public final void setFormUid(String str) {
        this.FormUid = str;
    }

    public final void setLocationId(long j) {
        this.LocationId = j;
    }

    public final void setUid(String str) {
        this.Uid = str;
    }

    public final void setUpdatedBy(long j) {
        this.UpdatedBy = j;
    }

    public final void setUpdatedDate(String str) {
        this.UpdatedDate = str;
    }

    public final void setUserPermissions(UserPermissions userPermissions) {
        this.UserPermissions = userPermissions;
    }
}
