/*
 * Immutable payloads that form screens pass to one another, held in the MutableLiveData maps of
 * ParametersViewModel; every variant names its control by controlUid.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import java.util.ArrayList

/**
 * Being sealed, a `when` over Parameter can be exhaustive without an else branch.
 */
sealed class Parameter {

    data class FileAnnotationHolder constructor(
        val formDataWithContent: FormDataWithContent,
        val controlUid: String,
        val repeaterUid: String?,
        val position: Int,
        val repeaterRecord: Int?
    ) : Parameter()

    /**
     * Column lists require java.util.ArrayList, so a read-only List cannot be passed.
     */
    data class RelatedDataRequestHolder(
        val formUid: String,
        val excludeUids: List<String>,
        val displayColumns: ArrayList<String>,
        val searchColumns: ArrayList<String>,
        val countOfRecords: Int?,
        val controlUid: String,
        val repeaterUid: String?,
        val repeaterRecord: Int?
    ) : Parameter()

    data class RelatedDataResponseHolder(
        val formUid: String,
        val selectedUids: List<String>,
        val controlUid: String,
        val repeaterUid: String?,
        val repeaterRecord: Int?
    ) : Parameter()

    /**
     * Omitting position gives -1.
     */
    data class ActionItemHolder(
        val formDataWithContent: FormDataWithContent,
        val position: Int = -1,
        val controlUid: String,
    ) : Parameter()

}
