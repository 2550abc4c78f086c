/*
 * Declares an asynchronous store of form records and lookups. Every method except clearStore takes
 * a Continuation and returns Object, the shape Kotlin suspend functions have when seen from Java,
 * so each result comes back either as the return value or later through the continuation. Callers
 * fetch by key triples, id sets, lists, maps or page bounds, with results typed String, Boolean or
 * Unit.
 */
package com.quarivo.mobilepro.dap.store;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import com.quarivo.mobilepro.dap.store.entities.DapCustomLookup;
import com.quarivo.mobilepro.dap.store.entities.DapFormLookupEntity;
import kotlin.coroutines.Continuation;

public interface FormStore {

    void clearStore();

    Object getFormDataByKeys(String uid, String formUid, String type, Continuation<? super String> continuation);

    Object getFormViewByKeys(String uid, String formUid, String type, Continuation<? super Boolean> continuation);

    Object getFormsByIdSet(Set<String> idset, Continuation<? super Unit> continuation);

    Object getFormsByList(List<DapCustomLookup> forms, Continuation<? super Unit> continuation);

    Object getFormsByMap(Map<String, String> idset, Continuation<? super Unit> continuation);

    Object getFormsByPageEnd(int pageSize, String uid, String type, Continuation<? super String> continuation);

    Object getFormsByPageStart(int pageSize, String uid, String type, Continuation<? super Boolean> continuation);

    Object getFormsByUids(List<DapFormLookupEntity> uids, Continuation<? super Unit> continuation);
}
