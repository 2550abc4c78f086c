package app.form;

import C5.d_2;

import com.quarivo.mobilepro.dap.store.entities.metadata.FormSpecificLookupEntity;

/**
 * Each call takes a d_2 completion and returns Object, like the other DAOs in this package.
 */
public interface FormSpecificLookupDao {

	Object clearAll(d_2 $completion);

	Object insertLookup(FormSpecificLookupEntity formSpecificLookupEntity, d_2 continuation);

	Object findByFormId(String formId, d_2 $completion);

	Object deleteByFormId(String formId, d_2 continuation);

	Object findByKey(String key, d_2 continuation);

}
