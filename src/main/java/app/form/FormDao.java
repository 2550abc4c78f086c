/*
 * Declares storage for DapForm records looked up by uid or by name. Methods taking a Continuation
 * are suspend functions, while getAllForms and getForm return their results synchronously.
 */
package app.form;

import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapForm;

import java.util.List;

import kotlin.Unit;

public interface FormDao {
    Object insertForm(DapForm form, Continuation<? super Unit> continuation);

    List<DapForm> getAllForms();

    DapForm getForm(String formUid);

    Object findFormByName(String formName, Continuation<? super DapForm> continuation);

    Object deleteByUid(String uid, Continuation<? super Unit> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
