package app.form;

import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent;

/**
 * Contract only. Each method takes a Continuation argument and returns an untyped Object.
 */
public interface FormContentDao {

    Object insertFormContent(DapFormContent formContent, Continuation continuation);

    Object getFormContent(String uid, Continuation continuation);

    Object getFormContentByUid(String uid, Continuation continuation);

    Object deleteFormContent(String uid, Continuation continuation);

    Object deleteAll(Continuation continuation);
}
