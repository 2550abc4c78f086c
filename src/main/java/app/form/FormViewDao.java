package app.form;

import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView;

/**
 * Form view storage. Every method takes a Continuation argument and returns a plain Object.
 */
public interface FormViewDao {

    Object insertFormView(DapFormView formView, Continuation continuation);

    Object getFormViewByUid(String uid, Continuation continuation);

    Object getFormViewsByFormUid(String uid, Continuation continuation);

    Object deleteFormView(String uid, Continuation continuation);

    Object deleteAll(Continuation continuation);

    Object getFormViewCount(String uid, Continuation continuation);
}
