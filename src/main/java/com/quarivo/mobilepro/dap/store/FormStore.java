package com.quarivo.mobilepro.dap.store;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.coroutines.Continuation;

/**
 * Methods taking a Continuation are Kotlin suspend functions seen from Java. Each returns its
 * result as Object, or returns the suspension marker while it is suspended.
 */
public interface FormStore {

    void clearStore();

    Object getFormDataByKeys(String uid, String formUid, String type, Continuation continuation);

    Object getFormViewByKeys(String uid, String formUid, String type, Continuation continuation);

    Object getFormsByIdSet(Set idset, Continuation continuation);

    Object getFormsByList(List forms, Continuation continuation);

    Object getFormsByMap(Map idset, Continuation continuation);

    Object getFormsByPageEnd(int pageSize, String uid, String type, Continuation continuation);

    Object getFormsByPageStart(int pageSize, String uid, String type, Continuation continuation);

    Object getFormsByUids(List uids, Continuation continuation);
}
