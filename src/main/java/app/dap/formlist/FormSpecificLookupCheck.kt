/*
 * Puts the form's lookup record into result, then resets result to null when the deleteByFormId
 * entity is missing or its LookUpUsed is empty or "[]".
 */
package app.dap.formlist

import app.form.FormSpecificLookupDao
import com.quarivo.mobilepro.dap.store.entities.metadata.FormSpecificLookupEntity
import kotlin.jvm.internal.Ref

/*
 * function for checking whether the form is utilising form specific lookups
 */
internal suspend fun formSpecificLookupCheck(
    result: Ref.ObjectRef<Any?>,
    formSpecificLookupDao: FormSpecificLookupDao,
    formId: String,
) {
    result.element = formSpecificLookupDao.findByFormId(formId)
    val entity =
        formSpecificLookupDao.deleteByFormId(formId) as FormSpecificLookupEntity?
    if (entity == null || entity.LookUpUsed.isNullOrEmpty() || entity.LookUpUsed == "[]") {
        // So a non-null element afterwards means LookUpUsed held real content.
        result.element = null
    }
}
