/*
 * Tells Gson to leave out any field named userPermissions, formVersion, relatedDocuments or
 * systemGeneratedControlUid, or any of the four created-by and updated-by name fields, in whatever
 * class it appears. No whole class is ever skipped.
 */
package com.quarivo.mobilepro.dap.store.entities.outbox;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;

import kotlin.jvm.internal.Intrinsics;

public final class DapOutboxExclusionStrategy implements ExclusionStrategy {

    @Override
    public boolean shouldSkipClass(Class<?> cls) {
        return false;
    }

    @Override
    public boolean shouldSkipField(FieldAttributes fieldAttributes) {
        // Matching uses the field name only, and a null attribute is never skipped.
        return fieldAttributes != null && (Intrinsics.areEqual(fieldAttributes.getName(), "userPermissions") || Intrinsics.areEqual(fieldAttributes.getName(), "formVersion") || Intrinsics.areEqual(fieldAttributes.getName(), "relatedDocuments") || Intrinsics.areEqual(fieldAttributes.getName(), "systemGeneratedControlUid") || Intrinsics.areEqual(fieldAttributes.getName(), "createdByUserName") || Intrinsics.areEqual(fieldAttributes.getName(), "createdByFullName") || Intrinsics.areEqual(fieldAttributes.getName(), "updatedByFullName") || Intrinsics.areEqual(fieldAttributes.getName(), "updatedByUserName"));
    }
}
