/*
 * Exports a form as a PDF file. getPDFReport builds the email-copy payload, sends it through
 * DapSummaryService.copyEmailContent, and in the service callback names a file from the form title
 * and the current epoch seconds under the app's external "DAP_Exported_PDF" directory. The
 * returned body is then copied to that file by writeResponseBodyToDisk on an IO coroutine.
 * onResult receives the absolute path after a successful copy, or null; the copy outcome is posted
 * on the Main dispatcher.
 */
package com.quarivo.mobilepro.dap.ui.summery

import android.util.Log
import app.core.AppContextHolder
import com.quarivo.mobilepro.dap.DapSummaryService
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody
import org.koin.java.KoinJavaComponent
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

object ExportPDFManager {


    /**
     * Copies the body in 4 KB chunks until read returns -1, and returns true only after the whole
     * stream is written and flushed. Any exception during the copy is logged and gives false. The
     * nested finally closes the output even when closing the input throws, and an IOException from
     * closing is caught by the outer try and also gives false.
     */
    fun writeResponseBodyToDisk(body: ResponseBody, file: File?): Boolean {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            try {
                val fileReader = ByteArray(4096)
                // OkHttp reports -1 here when the length is unknown; the value is used only in the
                // progress log.
                val fileSize = body.contentLength()
                var fileSizeDownloaded: Long = 0
                inputStream = body.byteStream()
                outputStream = FileOutputStream(file)
                while (true) {
                    val read = inputStream!!.read(fileReader)
                    if (read == -1) {
                        break
                    }
                    outputStream!!.write(fileReader, 0, read)
                    fileSizeDownloaded += read.toLong()
                    Log.d(
                        ExportPDFManager::class.java.simpleName,
                        "file download: $fileSizeDownloaded of $fileSize",
                    )
                }
                outputStream.flush()
                return true
            } catch (e: Exception) {
                Log.d(
                    ExportPDFManager::class.java.simpleName,
                    Log.getStackTraceString(e),
                )
                return false
            } finally {
                try {
                    inputStream?.close()
                } finally {
                    outputStream?.close()
                }
            }
        } catch (e: IOException) {
            return false
        }
    }


    /**
     * The payload build, the service call and the callback all run on the caller's thread until
     * the IO copy starts. Any exception caught here is logged and reported as onResult(null).
     */
    fun getPDFReport(
        formDataWithContent: FormDataWithContent,
        formDataViewModel: FormDataViewModel,
        onResult: (String?) -> Unit,
    ) {
        try {
            val emailCopyData = EmailCopyManager.getEmailCopyData(
                formDataWithContent,
                formDataViewModel,
            )

            KoinJavaComponent.inject<DapSummaryService>(DapSummaryService::class.java).value.copyEmailContent(
                emailCopyData,
                onResult = { body ->

                    // Write the returned PDF to the app's external files directory
                    val formContent = formDataWithContent.content
                    val strPDFName = formContent?.title ?: ""
                    val postFix = strPDFName.replace("\\s".toRegex(), "_")
                    val postFix1 = postFix.replace("/".toRegex(), "_")
                    val postfix2 = System.currentTimeMillis() / 1000
                    val filename = "${postFix1}_$postfix2.pdf"

                    val context = AppContextHolder.getInstance().context
                    val outputFile = File(context?.getExternalFilesDir(null), "DAP_Exported_PDF")
                    if (!outputFile.exists()) {
                        outputFile.mkdirs()
                    }

                    val targetAbsolutePath = outputFile.absolutePath
                    val outputFullPath = "$targetAbsolutePath/$filename"
                    val file = File(outputFullPath)
                    if (!file.exists()) {
                        file.createNewFile()
                    }

                    if (body != null) {
                        // A new scope is created per export and is not tied to any lifecycle; the
                        // result is switched back to Main before onResult runs.
                        val scope = CoroutineScope(Dispatchers.IO)
                        scope.launch {
                            val isDownloaded = writeResponseBodyToDisk(body, file)
                            withContext(Dispatchers.Main) {
                                if (isDownloaded) {
                                    onResult(file.absolutePath)
                                } else {
                                    onResult(null)
                                }
                            }
                        }
                    } else {
                        onResult(null)
                    }
                },
            )
        } catch (e: Exception) {
            Log.d("onExportPDF", "exception$e")
            onResult(null)
        }
    }

}
