package app.form;

import C5.d_2;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFormContent;

/**
 * Contract only. Each method takes a d_2 argument and returns an untyped Object.
 */
public interface FormContentDao {

    Object insertFormContent(DapFormContent formContent, d_2 continuation);

    Object getFormContent(String uid, d_2 continuation);

    Object getFormContentByUid(String uid, d_2 continuation);

    Object deleteFormContent(String uid, d_2 continuation);

    Object deleteAll(d_2 continuation);
}
