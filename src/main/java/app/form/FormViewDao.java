package app.form;

import C5.d_2;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView;

/**
 * Form view storage. Every method takes a d_2 argument and returns a plain Object.
 */
public interface FormViewDao {

    Object insertFormView(DapFormView formView, d_2 continuation);

    Object getFormViewByUid(String uid, d_2 continuation);

    Object getFormViewsByFormUid(String uid, d_2 continuation);

    Object deleteFormView(String uid, d_2 continuation);

    Object deleteAll(d_2 continuation);

    Object getFormViewCount(String uid, d_2 continuation);
}
