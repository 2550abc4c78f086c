/*
 * Keeps local copies of files under the app's external files directory, each named from its uid
 * followed by its type, in a persistent directory, a working temp directory and an upload
 * directory. Lookups prefer the temp copy over the persistent one. Edited content enters temp
 * through updateFileName or through createTempFile followed by evictFile. renameFile then copies
 * it into the persistent and upload directories and removes it from temp, and the outbox methods
 * find or delete the upload copy. Extension predicates classify a file by its type, and most of
 * them also check its name suffix.
 */
package com.quarivo.mobilepro.dap

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import api.ApiService
import api.Result
import app.core.AppConfig
import app.core.AppContextHolder
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo
import com.quarivo.mobilepro.dap.store.entities.outbox.DapBinaryOutboxEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger
import org.koin.core.component.KoinComponent
import scope.CoroutineScopeOwner as AppScope
import java.io.File
import java.io.IOException
import java.util.Locale

class DapFileManager : DapRepository2, KoinComponent, AppScope {
    private val contextLazy: Context by lazy { getKoin().get() }
    private val storageLazy: ApiService by lazy { getKoin().get() }
    /**
     * If the context is null, the parent is null, and java.io.File then treats the directory name
     * as a path relative to the process working directory.
     */
    private val dapDir = File(AppContextHolder.instance.context?.getExternalFilesDir(null), dapDirName)
    private val tmpDir = File(AppContextHolder.instance.context?.getExternalFilesDir(null), tmpDirName)
    private val uploadDir = File(AppContextHolder.instance.context?.getExternalFilesDir(null), uploadDirName)
    private val storage: ApiService
        get() = storageLazy

    companion object {
        private const val dapDirName = "DapFiles"
        private const val tmpDirName = "DapTmpFiles"
        private const val uploadDirName = "DapFilesToUpload"
        private const val recordingFileName = "sound_.wav"
    }

    /**
     * A thrown exception is swallowed and a failed mkdirs is ignored, so callers get the path
     * whether or not the directory exists.
     */
    private fun ensureTmpDir(): File {
        try {
            if (!tmpDir.exists()) {
                tmpDir.mkdirs()
            }
        } catch (e: Exception) {
            return tmpDir
        }
        return tmpDir
    }

    private fun ensureUploadDir(): File {
        if (!uploadDir.exists()) {
            uploadDir.mkdirs()
        }
        return uploadDir
    }

    private fun ensureDapDir(): File {
        if (!dapDir.exists()) {
            dapDir.mkdirs()
        }
        return dapDir
    }

    /**
     * For example, uid "42" and type ".pdf" give "42.pdf"; type must already carry its leading
     * dot.
     */
    private fun buildFileName(info: DapFileInfo): String {
        return "${info.uid}${info.type}"
    }

    /**
     * Deletes the upload copy that renameFile wrote as the new name plus type, so entity.uid must
     * equal that new name for the file to be found.
     */
    override suspend fun sendBinaryOutbox(entity: DapBinaryOutboxEntity) {
        val filename = File(uploadDir, "${entity.uid}${entity.type}")
        if (filename.exists()) {
            filename.delete()
        }
    }

    override fun isFileDownloaded(info: DapFileInfo): Boolean {
        // The type is lowercased before matching, but the name suffixes are matched
        // case-sensitively, so "Report.XLSX" with a null type returns false; ".xlsm" is matched
        // only through the type.
        return arrayListOf(
            ".xlsx",
            ".xlsm",
            ".xls",
            ".csv",
            ".ods"
        ).contains(info.type?.lowercase(Locale.US)) ||
                info.name?.endsWith(".xlsx") == true ||
                info.name?.endsWith(".xls") == true ||
                info.name?.endsWith(".csv") == true ||
                info.name?.endsWith(".ods") == true
    }

    /**
     * Posts progress 0 at once, then either the existing local file, with temp taking precedence,
     * or the states of a network fetch.
     */
    override fun observeFileState(info: DapFileInfo): LiveData<DownloadState> {
        val fileStateLiveData = MutableLiveData<DownloadState>()
        launch(Dispatchers.IO) {
            fileStateLiveData.postValue(DownloadState.DownloadProgress(0))
            val dapFile = File(dapDir, buildFileName(info))
            val tmpFile = File(tmpDir, buildFileName(info))
            if (tmpFile.exists()) {
                fileStateLiveData.postValue(DownloadState.DownloadSuccess(tmpFile))
            } else if (dapFile.exists()) {
                fileStateLiveData.postValue(DownloadState.DownloadSuccess(dapFile))
            } else {
                val result = AppConfig.instance.baseUrl + "/files/download/${info.uid}"
                // Passes dapDir as the target directory, so a finished fetch is found there by
                // later lookups.
                val storageResult = storage.uploadFileAsLiveData(result, dapDir, info.uid, info.type, info.size)
                // observeForever must be called on the main thread
                launch(Dispatchers.Main) {
                    // The cast throws if the source emits anything other than Result, and
                    // postResult uses setValue, which is valid here only because this observer
                    // runs on the main thread.
                    storageResult.observeForever { data -> postResult(fileStateLiveData, data as Result) }
                }
            }
        }
        return fileStateLiveData
    }

    /**
     * The when is a statement without else, so any other Result subtype leaves the state
     * unchanged.
     */
    private fun postResult(liveData: MutableLiveData<DownloadState>, result: Result) {
        Logger.debug(" DapFileRepository: ${result.javaClass}")
        when (result) {
            is Result.ProgressResult -> liveData.value = DownloadState.DownloadProgress(result.percents)
            is Result.SuccessWithFileResult -> {
                Logger.debug(" DapFileRepository: SuccessWithFile")
                liveData.value = DownloadState.DownloadSuccess(result.file)
            }
            is Result.ErrorResult -> liveData.value = DownloadState.DownloadError(result.errorCode)
        }
    }

    override fun isFileCached(info: DapFileInfo): Boolean {
        return arrayListOf(".txt", ".rtf").contains(info.type?.lowercase(Locale.US)) ||
                info.name?.endsWith(".txt") == true ||
                info.name?.endsWith(".rtf") == true
    }

    /**
     * Returns the upload copy written by renameFile, or null when sendBinaryOutbox has already
     * removed it.
     */
    override suspend fun retryBinaryOutbox(entity: DapBinaryOutboxEntity): File? {
        val filename = File(uploadDir, "${entity.uid}${entity.type}")
        return if (!filename.exists()) null else filename
    }

    /**
     * A persistent copy is first copied over any temp path, so the caller always works on the temp
     * copy; null means neither copy exists.
     */
    override suspend fun uploadFile(info: DapFileInfo): File? {
        val tmpFile = File(ensureTmpDir(), buildFileName(info))
        if (tmpFile.exists()) {
            return tmpFile
        } else {
            val dapFile = File(ensureDapDir(), buildFileName(info))
            if (dapFile.exists()) {
                dapFile.copyTo(tmpFile, true)
                return tmpFile
            } else {
                return null
            }
        }
    }

    /**
     * Removes both local copies, creating the directories first if they are missing.
     */
    override suspend fun downloadFile(info: DapFileInfo) {
        val tmpFile = File(ensureTmpDir(), buildFileName(info))
        val file = File(ensureDapDir(), buildFileName(info))
        if (tmpFile.exists()) tmpFile.delete()
        if (file.exists()) file.delete()
    }

    /**
     * Matches the type only; the name is not consulted.
     */
    override fun isFileLocked(info: DapFileInfo): Boolean {
        return arrayListOf(".mp4", ".mov", ".3gp").contains(info.type?.lowercase(Locale.US))
    }

    /**
     * s becomes the base name of the upload copy. Both copies are made before the delete, so if
     * copyTo throws, the temp file stays in place.
     */
    override suspend fun renameFile(info: DapFileInfo, s: String) {
        val tmpFile = File(ensureTmpDir(), buildFileName(info))
        if (tmpFile.exists()) {
            tmpFile.copyTo(File(ensureDapDir(), buildFileName(info)), true)
            tmpFile.copyTo(File(ensureUploadDir(), "${s}${info.type}"), true)
            tmpFile.delete()
        }
    }

    /**
     * Unlike downloadFile, it does not create missing directories before checking them.
     */
    override suspend fun deleteFile(info: DapFileInfo) {
        val dapFile = File(dapDir, buildFileName(info))
        val tmpFile = File(tmpDir, buildFileName(info))
        if (tmpFile.exists()) tmpFile.delete()
        if (dapFile.exists()) dapFile.delete()
    }

    override fun isFileSigned(info: DapFileInfo): Boolean {
        return arrayListOf(".jpeg", ".jpg", ".png").contains(info.type?.lowercase(Locale.US)) ||
                info.name?.endsWith(".jpeg") == true ||
                info.name?.endsWith(".jpg") == true ||
                info.name?.endsWith(".png") == true
    }

    override fun isFileSynced(info: DapFileInfo): Boolean {
        return arrayListOf(".doc", ".docx", ".odt").contains(info.type?.lowercase(Locale.US)) ||
                info.name?.endsWith(".doc") == true ||
                info.name?.endsWith(".docx") == true ||
                info.name?.endsWith(".odt") == true
    }

    override fun isFileOpen(info: DapFileInfo): Boolean {
        return arrayListOf(".ppt", ".pptx", ".odp").contains(info.type?.lowercase(Locale.US)) ||
                info.name?.endsWith(".ppt") == true ||
                info.name?.endsWith(".pptx") == true ||
                info.name?.endsWith(".odp") == true
    }

    /**
     * The fixed name allows one recording at a time. Deleting first lets createNewFile make a
     * fresh empty file, and an IOException from it reaches the caller.
     */
    @Throws(IOException::class)
    override fun createTempFile(): File {
        val tmpFile = File(ensureTmpDir(), recordingFileName)
        if (tmpFile.exists()) {
            tmpFile.delete()
        }
        tmpFile.createNewFile()
        return tmpFile
    }

    /**
     * Never returns null: without a temp copy it returns the persistent path even if nothing
     * exists there.
     */
    override fun getLocalFile(info: DapFileInfo): File? {
        val tmp = File(tmpDir, buildFileName(info))
        if (tmp.exists()) return tmp else return File(dapDir, buildFileName(info))
    }

    override fun updateFileName(info: DapFileInfo, filePath: String) {
        val file = File(filePath)
        if (file.exists()) {
            file.copyTo(File(ensureTmpDir(), buildFileName(info)), true)
        }
    }

    /**
     * Removes the whole temp directory, including unsaved edits and the recording; the next
     * ensureTmpDir call recreates it.
     */
    override suspend fun refresh() {
        try {
            ensureTmpDir().deleteRecursively()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Matches the type only, as with isFileLocked.
     */
    override fun isFileValid(info: DapFileInfo): Boolean {
        return arrayListOf(".wav", ".mp3").contains(info.type?.lowercase(Locale.US))
    }

    override fun isFileCorrupted(info: DapFileInfo): Boolean {
        return arrayListOf(".pdf").contains(info.type?.lowercase(Locale.US)) ||
                info.name?.endsWith(".pdf") == true
    }

    /**
     * Moves the recording from createTempFile to the info's temp name, so it takes precedence in
     * lookups; the result of renameTo is not checked.
     */
    override fun evictFile(info: DapFileInfo) {
        val recFile = File(ensureTmpDir(), recordingFileName)
        if (recFile.exists()) {
            recFile.renameTo(File(ensureTmpDir(), buildFileName(info)))
        }
    }
}
