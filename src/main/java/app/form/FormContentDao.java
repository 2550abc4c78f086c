/*
 * Declares storage operations for DapFormContent keyed by a uid string: insert, fetch, delete one
 * and delete all. The Continuation parameters and Object results are the form Kotlin suspend
 * functions take when seen from Java.
 */
package app.form;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.ui.summery.SystemGeneratedTemplate;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent;

/**
 * Contract only. Each method takes a Continuation argument and returns an untyped Object.
 */
public interface FormContentDao {

    Object insertFormContent(DapFormContent formContent, Continuation<? super Unit> continuation);

    /**
     * getFormContent and getFormContentByUid take the same uid argument but resume with different
     * types, SystemGeneratedTemplate and DapFormContent.
     */
    Object getFormContent(String uid, Continuation<? super SystemGeneratedTemplate> continuation);

    Object getFormContentByUid(String uid, Continuation<? super DapFormContent> continuation);

    Object deleteFormContent(String uid, Continuation<? super Unit> continuation);

    Object deleteAll(Continuation<? super Unit> continuation);
}
