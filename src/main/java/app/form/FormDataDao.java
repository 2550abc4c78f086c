package app.form;

import C5.d_2;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormData;
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView;

import java.util.List;

/**
 * Contract for form data storage. withDefaults is the only method without a d_2 argument and the
 * only one with a typed result.
 */
public interface FormDataDao {

    Object insertFormData(DapFormData formData, d_2 continuation);

    Object getFormData(String uid, d_2 continuation);

    Object getFormDataByUid(String uid, d_2 continuation);

    Object deleteFormData(String uid, d_2 continuation);

    Object deleteAll(d_2 continuation);

    Object getAllFormData(d_2 continuation);

    Object deleteFormDataByUid(String uid, d_2 continuation);

    Object updateFormViews(String formDataUid, String formUid, List list, d_2 continuation);

    Object updateFormData(String key, DapFormData formData, DapFormView formView, d_2 continuation);

    DapFormData withDefaults(DapFormData formData);
}
