package app.form;

import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView;

import java.util.List;

/**
 * Contract for form data storage. withDefaults is the only method without a Continuation argument and the
 * only one with a typed result.
 */
public interface FormDataDao {

    Object insertFormData(DapFormData formData, Continuation continuation);

    Object getFormData(String uid, Continuation continuation);

    Object getFormDataByUid(String uid, Continuation continuation);

    Object deleteFormData(String uid, Continuation continuation);

    Object deleteAll(Continuation continuation);

    Object getAllFormData(Continuation continuation);

    Object deleteFormDataByUid(String uid, Continuation continuation);

    Object updateFormViews(String formDataUid, String formUid, List list, Continuation continuation);

    Object updateFormData(String key, DapFormData formData, DapFormView formView, Continuation continuation);

    DapFormData withDefaults(DapFormData formData);
}
