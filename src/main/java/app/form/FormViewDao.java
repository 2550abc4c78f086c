/*
 * Declares storage operations for DapFormView records: insert one, fetch one by uid or all views
 * for a form uid, delete one or all, and look up a default view uid. Each method resumes with the
 * type given by its Continuation parameter.
 */
package app.form;

import java.util.List;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormView;

/**
 * Form view storage. Every method takes a Continuation argument and returns a plain Object.
 */
public interface FormViewDao {

    Object insertFormView(DapFormView formView, Continuation<? super Unit> continuation);

    Object getFormViewByUid(String uid, Continuation<? super DapFormView> continuation);

    Object getFormViewsByFormUid(String uid, Continuation<? super List<DapFormView>> continuation);

    Object deleteFormView(String uid, Continuation<? super Unit> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);

    Object getDefaultFormViewUid(String uid, Continuation<? super String> continuation);
}
