package com.quarivo.mobilepro.dap

import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.quarivo.mobilepro.dap.ui.summery.EmailCopyData
import java.util.ArrayList
import java.util.HashMap

/**
 * Summary, form and email operations keyed by document id. Progress and email status are exposed
 * as observable holders.
 */
interface DapSummaryService {
    fun copyEmailContent(data: EmailCopyData, onResult: (ResponseData?) -> Unit)

    suspend fun saveSummary(formUid: String)

    /**
     * activity may be null, because the default path passes null.
     */
    suspend fun downloadFormContent(formUid: String, activity: FragmentActivity? = null)

    suspend fun checkFormStatus(formUid: String)

    suspend fun deleteSummary(formUid: String)

    suspend fun loadSummary(formUid: String)

    suspend fun downloadAndStoreForm(formUid: String)

    suspend fun removeInvalidFileAttachments()

    suspend fun downloadSingleFormDataSources(formUid: String): Boolean

    /**
     * The three booleans are positional, so callers must keep their order.
     */
    fun openDocument(formUid: String, recordUid: String, shouldOpen: Boolean, activity: FragmentActivity?, isNew: Boolean, isEdit: Boolean)

    fun initialize(mcontext: Context)

    fun getProgressEvents(): SingleLiveEvent<String>

    fun observeProgress(): SingleLiveEvent<String>

    fun sendEmailCopy(data: EmailCopyData, onEmailCopySuccess: (Boolean) -> Unit)

    fun showSummaryDialog(uids: ArrayList<String>, formUid: String, searchText: String, activity: FragmentActivity?, arrayDataSource: HashMap<String, Any>, searchColumnUids: ArrayList<String>)

    fun uploadAttachments(list: List<String>, onSyncCompleted: () -> Unit)
}
