/*
 * Declares storage operations for DapFormData keyed by uid strings, plus two update methods that
 * also take a form uid with a string list, or a key with a DapFormView. Callers should go by the
 * Continuation types: getFormData and getFormDataByUid resume with Unit, deleteFormData with
 * DapFormData, and getAllFormData, updateFormViews and updateFormData with a List of String.
 */
package app.form;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView;

import java.util.List;

/**
 * Contract for form data storage. withDefaults is the only method without a Continuation argument and the
 * only one with a typed result.
 */
public interface FormDataDao {

    Object insertFormData(DapFormData formData, Continuation<? super Unit> continuation);

    Object getFormData(String uid, Continuation<? super Unit> continuation);

    Object getFormDataByUid(String uid, Continuation<? super Unit> continuation);

    Object deleteFormData(String uid, Continuation<? super DapFormData> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);

    Object getAllFormData(Continuation<? super List<String>> continuation);

    Object deleteFormDataByUid(String uid, Continuation<? super Unit> continuation);

    Object updateFormViews(String formDataUid, String formUid, List<String> list, Continuation<? super List<String>> continuation);

    Object updateFormData(String key, DapFormData formData, DapFormView formView, Continuation<? super List<String>> continuation);

    DapFormData withDefaults(DapFormData formData);
}
