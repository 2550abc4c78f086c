package app.form;

import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.metadata.FormSpecificLookupEntity;

/**
 * Each call takes a Continuation completion and returns Object, like the other DAOs in this package.
 */
public interface FormSpecificLookupDao {

	Object clearAll(Continuation $completion);

	Object insertLookup(FormSpecificLookupEntity formSpecificLookupEntity, Continuation continuation);

	Object findByFormId(String formId, Continuation $completion);

	Object deleteByFormId(String formId, Continuation continuation);

	Object findByKey(String key, Continuation continuation);

}
