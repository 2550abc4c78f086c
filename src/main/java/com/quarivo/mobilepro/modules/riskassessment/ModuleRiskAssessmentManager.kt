/*
 * Keeps the risk assessment module's local data in step with the server and fetches its files.
 * Lookup sync streams a JSON object of arrays into lookup and department rows, then replaces both
 * tables and broadcasts a local notification. Search posts the caller's JSON and hands the parsed
 * "Data" list to a SearchListener. Attachments and PDF reports are saved to disk, with thumbnails
 * made for images and videos, and small queries read lookups, status and department names back
 * from the database. Each HTTP callback object keeps its own fields: onResponse handles the body
 * and sets them, and onComplete reads them to choose which listener call to make, so the code
 * relies on onResponse running first.
 */
package com.quarivo.mobilepro.modules.riskassessment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.core.AppConfig
import app.core.AppContextHolder
import app.core.AttachmentProvider
import app.core.DatabaseManager
import app.core.HttpClient
import app.core.ModuleSyncManager
import app.core.SecureSettings
import logging.Logger
import app.riskassessment.attachment.RiskAssessmentListFragment
import app.riskassessment.attachment.SearchListener
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.google.gson.stream.JsonReader
import com.google.gson.stream.JsonToken
import com.quarivo.mobilepro.data.common.DepartmentsListEntity
import com.quarivo.mobilepro.data.riskassessment.DepartmentsEntity
import com.quarivo.mobilepro.data.riskassessment.RiskAssessmentLookupEntity
import com.quarivo.mobilepro.data.riskassessment.SearchResultEntity
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper
import org.json.JSONException
import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.lang.reflect.Type
import java.util.Date
import kotlinx.coroutines.runBlocking

/**
 * Singleton object: its init block runs once, on first access, before any of the methods below can
 * run.
 */
object ModuleRiskAssessmentManager: BbsSyncHelper() {

    private const val COMMON_TAG = "ModuleRiskAssessmentManager"

    /**
     * Set at the end of init; while it is true the init body is skipped.
     */
    private var initialized : Boolean = false
    /**
     * Loaded in init from the "lastSyncRiskAssessment" config date.
     */
    private var lastSyncDate : Date? = null
    /**
     * Written by downloadReport on each successful response, choosing one of two report
     * directories; a later download overwrites the value.
     */
    private var syncDirectory: String? = null

    /**
     * App-specific external files directory, taken once in init and possibly null. It is the base
     * for attachment files and for the containment checks on their names.
     */
    private var externalFilesDirectory: File? = null


    /**
     * Builds the report URL from the query parameters in a fixed order, e.g. id 42, path
     * "RiskAssessment", lang "English" gives baseUrl +
     * "/ra/assessments/assessmentreport?assessmentId=42&reportPath=RiskAssessment&language=English".
     */
    private fun buildReportUrl(id:Long, path:String, lang:String): String {
        val builder = StringBuilder()
        val args = "assessmentId=$id&"
        builder.append(args)
        builder.append("reportPath=$path&")
        builder.append("language=$lang")
        val requestUrl = builder.toString()

        val urlBuilder = StringBuilder()
        urlBuilder.append(AppConfig.getInstance().baseUrl)
        urlBuilder.append("/ra/assessments/assessmentreport")
        urlBuilder.append("?")
        urlBuilder.append(requestUrl)

        return urlBuilder.toString()
    }

    /**
     * Creates the lookup and department tables through their create statements and caches the
     * files directory. AppContextHolder must already hold a context here, or the !! on the context
     * throws.
     */
    init {
        if(!initialized) {
            lastSyncDate = SecureSettings.getInstance().getConfigDate("lastSyncRiskAssessment")

            val db = DatabaseManager.getInstance()
            db.execSql(RiskAssessmentLookupEntity.Companion.createStatement)
            db.execSql(DepartmentsEntity.Companion.createStatement)

            val appContext = AppContextHolder.getInstance().context!!
            externalFilesDirectory = appContext.getExternalFilesDir(null)

            initialized = true
        }
    }

    @JvmStatic
    fun syncLookups() {
        startLookupsSync()
    }

    /**
     * Counts in-flight searches: raised just before the post and lowered in onComplete. While it
     * is non-zero, new searches are refused.
     */
    private var searchSyncsRunning: Int = 0
    /**
     * Returns true only when a request was actually sent. It returns false, without calling the
     * listener, if a search is already running or there is no network.
     */
    fun syncSearchResults(requestJson: String, searchResponseListener: SearchListener): Boolean {
        if (searchSyncsRunning == 0) {
            if (HttpClient.getInstance().isNetworkAvailable) {
                searchSyncsRunning++
                val requestUrl = String.format("%s%s", AppConfig.getInstance().baseUrl, "/ra/assessments/assessments")

                Log.v(COMMON_TAG, "Sync RiskAssessment Lookups URL: $requestUrl")
                // Both locals are captured by the callback: onResponse writes them and onComplete
                // reads them.
                var resultList: List<SearchResultEntity> = ArrayList()
                var parseFailed = false

                HttpClient.getInstance().post(requestUrl, requestJson, object : HttpClient.ResponseCallback {
                    override fun onComplete(code: Int, data: String, error: String) {
                        // The counter drops before the listener is told, so a listener that starts
                        // another search from its callback is not refused.
                        searchSyncsRunning--
                        Log.v("ModuleRiskAssessmentManager", "searchRiskAssessments response: $data, Code: $code")
                        // onBody fills resultList before this runs. If parsing failed, the search
                        // is reported as failed.
                        if(code == 200 && !parseFailed){
                            searchResponseListener.onSearchResults(resultList,requestJson)
                        }else{
                            searchResponseListener.onSearchFailed()
                        }
                    }

                    // Only a 200 body is parsed. For any other code the list stays empty and
                    // onComplete reports failure because the code is not 200.
                    override fun onResponse(code: Int, data: String, error: String) {
                        Log.v(COMMON_TAG, "Sync RiskAssessment Search Results, begin response processing.")
                        if (code == 200) {
                            try {
                                val responseJson = JSONObject(data)
                                // getJSONArray throws JSONException when "Data" is missing or is
                                // not an array, which sets parseFailed. For {"Data":[...]} only
                                // the array is handed to Gson.
                                val dataArray = responseJson.getJSONArray("Data")
                                val dataListJson = dataArray.toString()
                                // The TypeToken keeps the generic element type, which Gson needs
                                // in order to build SearchResultEntity items rather than raw maps.
                                val listType: Type = object : TypeToken<List<SearchResultEntity?>?>() {}.type
                                val gson = Gson()
                                resultList = gson.fromJson<List<SearchResultEntity>>(dataListJson, listType)
                            } catch (e: JSONException) {
                                e.printStackTrace()
                                parseFailed = true
                            }
                        }
                    }
                })
                return true
            }
            return false
        }
        return false
    }


    /**
     * Gates lookup syncs the same way the search counter does; it is lowered in onComplete
     * whatever the response code.
     */
    private var lookupSyncsRunning: Int = 0
    fun startLookupsSync() {
        Log.v(COMMON_TAG, "Sync RiskAssessment Lookups started")
        if (lookupSyncsRunning == 0) {
            // With no network the method returns without touching the counter, so nothing is left
            // marked as running.
            if (!HttpClient.getInstance().isNetworkAvailable) return
            lookupSyncsRunning++


            val requestUrl = String.format("%s%s", AppConfig.getInstance().baseUrl, "/ra/assessments/lookups")
            Log.v(COMMON_TAG, "Sync RiskAssessment Lookups URL: $requestUrl")

            HttpClient.getInstance().get(requestUrl, object : HttpClient.DownloadCallback {
                // Callback fields live from onResponse into onComplete: lookups collects every
                // parsed row, and insertedRecords is non-zero only after a successful insert.
                var insertedRecords = 0L
                var lookups: ArrayList<Any> = ArrayList<Any>()
                override fun onResponse(code: Int, stream: InputStream, error: String) {
                    Log.v(COMMON_TAG, "Sync RiskAssessment Lookups, begin response processing.")
                    // On a non-200 code nothing is read, and onComplete then sends no broadcast.
                    if (code != 200) return

                    val input = InputStreamReader(stream)
                    val reader = JsonReader(input)
                    try {
                        // The body must be one object whose keys each hold an array. "Departments"
                        // fills DepartmentsEntity rows, and every other key is treated as a lookup
                        // list whose type code comes from getCodeForJsonName.
                        reader.beginObject()
                        while(reader.hasNext()) {
                            val name: String = reader.nextName()
                            // A key whose value is null is skipped whole, and parsing goes on with
                            // the next key.
                            if (reader.peek() === JsonToken.NULL) {
                                reader.skipValue()
                                continue
                            }
                            if(name == "Departments"){
                                reader.beginArray()
                                val departments = ArrayList<Any>()
                                while (reader.hasNext()) {
                                    reader.beginObject()
                                    // The caller opens and closes each department object, so
                                    // ParseFromJsonStream must read every name inside it;
                                    // otherwise endObject throws.
                                    val deparmentsEntity : DepartmentsEntity = DepartmentsEntity.Companion.ParseFromJsonStream(reader)
                                    departments.add(deparmentsEntity)
                                    reader.endObject()
                                }
                                reader.endArray()
                                lookups.addAll(departments)
                                continue
                            }
                            val type = RiskAssessmentLookupEntity.Companion.getCodeForJsonName(name)
                            reader.beginArray()
                            while (reader.hasNext()) {
                                reader.beginObject()
                                
                                val lookUpentity = RiskAssessmentLookupEntity()
                                lookUpentity.Type = type
                                // Only the id, description and color columns are read. Any other
                                // field is skipped, so extra server fields do not break parsing.
                                while (reader.hasNext()) {
                                    val objectName = reader.nextName()
                                    if(objectName == RiskAssessmentLookupEntity.Companion.getCOLUMN_ID()){
                                        lookUpentity.Id  = reader.nextLong()
                                    } else if(objectName == RiskAssessmentLookupEntity.Companion.getCOLUMN_DESCRIPTION()){
                                        lookUpentity.Description = reader.nextString()
                                    } else if(objectName == RiskAssessmentLookupEntity.Companion.getCOLUMN_COLOR()){
                                        // A null color is skipped and the loop moves to the next
                                        // name, leaving the entity's color unset.
                                        if (reader.peek() === JsonToken.NULL) {
                                            reader.skipValue()
                                            continue
                                        }
                                        lookUpentity.setColor(reader.nextString())
                                    } else {
                                        reader.skipValue()
                                    }
                                }
                                // Entities whose IsActive is still null after parsing are stored
                                // as active.
                                if (lookUpentity.IsActive == null) lookUpentity.IsActive = true
                                lookups.add(lookUpentity)

                                reader.endObject()
                            }
                            reader.endArray()
                        }

                        // Both tables are cleared only when at least one row was parsed, so an
                        // empty body keeps the old data. Lookup and department rows go into one
                        // insertAll call.
                        if (lookups.size > 0){
                            val db = DatabaseManager.getInstance()
                            db.execSql(RiskAssessmentLookupEntity.Companion.clearStatement)
                            db.execSql(DepartmentsEntity.Companion.clearStatement)
                            val numSuccess: Boolean = db.insertAll(lookups)
                            // Records are counted only when the insert succeeds. onComplete
                            // reads the count to decide whether to broadcast.
                            if (numSuccess) insertedRecords = insertedRecords + lookups.size
                            Log.v(COMMON_TAG, "Sync RiskAssessment Lookups Result of Insert Transaction: $numSuccess")
                            Log.v(COMMON_TAG, "Sync RiskAssessment Lookups totally inserted: $insertedRecords")
                        }

                        // The insert runs before the closing brace is consumed, so a malformed end
                        // of the body is logged after the rows are already stored.
                        reader.endObject()

                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        Logger.instance.tag(COMMON_TAG).exception(ex)
                    }
                }

                // Receivers are notified only when the code is 200 and rows were inserted. The
                // counter is lowered in every case so the next sync can start.
                override fun onComplete(code: Int, data: String, error: String) {
                    if(code == 200) {
                        if (insertedRecords > 0) {
                            Logger.instance.tag(COMMON_TAG).debug("RiskAssessment SyncLookups Post Execute")
                            // Delivered through LocalBroadcastManager, so only receivers
                            // registered there for this action string get it.
                            val intent = Intent("com.quarivo.raentity.notification.lookupsupdated")
                            val context = AppContextHolder.getInstance().context!!
                            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
                        }
                    }
                    lookupSyncsRunning--
                }
            })
        }
    }


    /**
     * An indexOf of 0 is a case-sensitive prefix test: "image/png" and "jpg" match, but
     * "application/jpg" and "JPG" do not.
     */
    private fun isImageAttachment(attachmentEntity:SearchResultEntity.Attachment): Boolean {
        return (attachmentEntity.fileType.indexOf("image") == 0) || (attachmentEntity.fileType.indexOf("jpg") == 0) || (attachmentEntity.fileType.indexOf("jpeg") == 0) || (attachmentEntity.fileType.indexOf("png") == 0)
    }

    /**
     * Same prefix test for video types, e.g. "mp4" and "mov".
     */
    private fun isVideoAttachment(attachmentEntity:SearchResultEntity.Attachment): Boolean {
        return (attachmentEntity.fileType.indexOf("mp4") == 0) || (attachmentEntity.fileType.indexOf("mov") == 0)
    }

    /**
     * Canonical paths resolve ".." and symbolic links, e.g. base /data/x with name "../y" gives
     * /data/y, which is rejected. The appended separator stops /data/xy from matching /data/x. A
     * null base falls back to File(""), and an IOException counts as outside.
     */
    private fun isInsideDirectory(base: File?, file: File): Boolean {
        return try {
            val basePath = (base ?: File("")).canonicalPath
            file.canonicalPath.startsWith(basePath + File.separator)
        } catch (ex: IOException) {
            false
        }
    }

    /**
     * Only image and video types reach AttachmentProvider.loadBitmap with the attachment name;
     * every other type returns null.
     */
    fun getThumbnail(attachment:SearchResultEntity.Attachment): Bitmap? {
        return if(isImageAttachment(attachment) || isVideoAttachment(attachment)){
            return AttachmentProvider.loadBitmap(attachment.name)
        }else null
    }

    /**
     * onStart(0) is called synchronously before the request is made. onReady or onFailure follows
     * from the download's onComplete.
     */
    interface StreamAttachmentListener {
        fun onStart(read: Int)
        fun onFailure(code: Int, error: String)
        fun onReady(attachmentEntity: SearchResultEntity.Attachment?, inputStream: InputStream?)
    }



    /**
     * Same contract as StreamAttachmentListener, except that onReady receives the saved file.
     */
    interface FileAttachmentListener {
        fun onStart(read: Int)
        fun onFailure(code: Int, error: String)
        fun onReady(attachmentEntity: SearchResultEntity.Attachment?, inputStream: File?)
    }

    /**
     * Saves the body to the external files directory under the attachment name, makes a thumbnail,
     * then reports through the listener. The listener may be null, in which case only the file and
     * thumbnail are produced.
     */
    fun downloadAttachment(attachmentEntity:SearchResultEntity.Attachment, listener: StreamAttachmentListener?) {
        val httpClient = HttpClient.getInstance()
        listener?.onStart(0)
        Log.v("AttachmentProvider", "Begin download file " + attachmentEntity.name)
        // URL is baseUrl + "/files/download/" + uid, e.g. uid "ab12" gives
        // baseUrl/files/download/ab12.
        val url = String.format("%s%s%s", AppConfig.getInstance().baseUrl, "/files/download/", attachmentEntity.uid)

        Log.v("AttachmentProvider", " RA Attachment url $url")

        httpClient.get(url, object : HttpClient.DownloadCallback {
            var input: InputStream? = null
            private var file: File? = null
            var bytesDownloaded: Long = 0
            var totalBytes: Long? = null
            private var downloadSucceeded = false
            override fun onResponse(code: Int, stream: InputStream, error: String) {
                Log.v("AttachmentProvider", "RA Download response code $code")
                if (code != 200) return
                if (totalBytes == null) totalBytes = 0
                input = stream
                var data = ByteArray(4096)
                var read = 0
                bytesDownloaded = 0
                var output: OutputStream? = null
                val target = File(externalFilesDirectory, attachmentEntity.name)
                // A name that escapes the directory returns before downloadSucceeded is set, so
                // onComplete reports failure and nothing is written.
                if (!isInsideDirectory(externalFilesDirectory, target)) {
                    Log.v("AttachmentProvider", "RA Invalid attachment name " + attachmentEntity.name)
                    return
                }
                file = target
                try {
                    val input = BufferedInputStream(stream)
                    output = FileOutputStream(file)
                    // Copies in 4096-byte chunks until read returns -1, adding each chunk size to
                    // bytesDownloaded.
                    while (input.read(data).also { read = it } != -1) {
                        bytesDownloaded += read
                        output.write(data, 0, read)
                    }
                    downloadSucceeded = true
                    Log.v("AttachmentProvider", " RA End download file " + attachmentEntity.name)
                } catch (exFile: IOException) {
                    exFile.printStackTrace()
                    downloadSucceeded = false
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    downloadSucceeded = false
                } finally {
                    try {
                        output?.close()
                        // A failed copy deletes the partial file, so a truncated file is never
                        // used for a thumbnail.
                        if (!downloadSucceeded) file!!.delete()
                    } catch (ex: IOException) {
                    }
                }
                // The thumbnail is made only after the whole file is on disk, because
                // createThumbnail reads that file.
                if (downloadSucceeded) {
                    createThumbnail(attachmentEntity)
                }
            }

            override fun onComplete(code: Int, data: String, error: String) {
                if (listener != null) {
                    if (downloadSucceeded) {
                        // onReady receives the stream object kept from onResponse. If onResponse
                        // never stored one, no listener call is made.
                        input?.let { listener.onReady(attachmentEntity, input) }
                    } else {
                        listener.onFailure(code, error)
                    }
                }
            }
        })
    }


    /**
     * Saves to SecureSettings.raDirectory as "<title>_<id>.<fileType>", e.g. title "Site", id 7,
     * fileType "pdf" gives Site_7.pdf. The outer catch only covers errors raised while starting
     * the request, and it does not notify the listener.
     */
    fun downloadAttachmentFile(attachmentEntity:SearchResultEntity.Attachment, listener: FileAttachmentListener?) {
        try {
            val httpClient = HttpClient.getInstance()
            listener?.onStart(0)
            Log.v("AttachmentProvider", "Begin download file " + attachmentEntity.name)
            val url = String.format("%s%s%s", AppConfig.getInstance().baseUrl, "/files/download/", attachmentEntity.uid)
            val fileName = attachmentEntity.title + "_" + attachmentEntity.id
            val fileType = attachmentEntity.fileType
            Log.v("AttachmentProvider", "RA Attachment url $url")
            httpClient.get(url, object : HttpClient.DownloadCallback {
                var input: InputStream? = null
                var downloaded = false
                var file: File? = null
                var totalBytes: Long? = null
                override fun onResponse(code: Int, stream: InputStream, error: String) {
                    Log.v("AttachmentProvider", "RA Download response code $code")
                    if (code != 200) return
                    if (totalBytes == null) totalBytes = 0
                    try {
                        input = stream
                        val data = ByteArray(1024 * 5)
                        val inputStream = BufferedInputStream(stream, 1024 * 5)
                        val path = SecureSettings.raDirectory
                        val myDir = File(path)
                        if (!myDir.exists()) {
                            myDir.mkdirs()
                        }
                        var read = 0
                        // File with a parent ignores the leading slash in the child name, and the
                        // check that follows rejects titles containing "../".
                        val target = File(myDir, "/$fileName.$fileType")
                        if (!isInsideDirectory(myDir, target)) throw IOException("Invalid attachment file name")
                        file = target
                        // An existing file with the same name is replaced.
                        if (file!!.exists()) file!!.delete()
                        file!!.createNewFile()
                        FileOutputStream(file).use { output ->
                            while (inputStream.read(data).also { read = it } != -1) {
                                output.write(data, 0, read)
                            }
                            output.flush()
                        }
                        inputStream.close()
                        downloaded = true
                        Log.v("AttachmentProvider", "RA End download file " + attachmentEntity.name)
                    } catch (exFile: IOException) {
                        exFile.printStackTrace()
                        downloaded = false
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        downloaded = false
                    } finally {
                        // On failure any partial file is removed. file is still null if the
                        // failure came before the target was chosen.
                        if (!downloaded) file?.delete()
                    }
                }

                override fun onComplete(code: Int, data: String, error: String) {
                    if (listener != null) {
                        if (downloaded) {
                            file?.let { listener.onReady(attachmentEntity, it) }
                        } else {
                            listener.onFailure(code, error)
                        }
                    }
                }
            })
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Decodes the saved image in two passes: first only its bounds, then a downsampled bitmap.
     * That bitmap is written to internal storage as "tn_" + name. Returns true only when the write
     * finished.
     */
    private fun createImageThumbnail(attachmentEntity:SearchResultEntity.Attachment):Boolean{
        val imageSizePixels = 256F
        var thumbnailStream: java.io.OutputStream? = null
        var result = false
        try{
            val sourceImage = File(externalFilesDirectory, attachmentEntity.name)
            if (!isInsideDirectory(externalFilesDirectory, sourceImage)) return false

            val sizeOptions = BitmapFactory.Options()
            // Decode the image size
            sizeOptions.inJustDecodeBounds = true
            // With inJustDecodeBounds set, no pixels are allocated and only outWidth and outHeight
            // are filled. A file that cannot be decoded leaves them below 1, which the checks
            // below turn into false.
            BitmapFactory.decodeFile(sourceImage.absolutePath, sizeOptions)

            // Find the correct scale value. It should be the power of 2.
            if (sizeOptions.outHeight < 1) return false
            if (sizeOptions.outWidth < 1) return false

            // Both terms reduce to width / 256, e.g. width 1024 and height 768 give 4.0, and width
            // 200 gives 0.78.
            val sampleSize = Math.min(sizeOptions.outWidth / imageSizePixels, sizeOptions.outHeight / (imageSizePixels * (sizeOptions.outHeight.toFloat() / sizeOptions.outWidth)))
            var inSampleSize = 1
            // Picks the smallest power of two not below sampleSize: 4.0 stays at 4, 3.9 becomes 4,
            // and 0.78 stays at 1, meaning full size.
            while (inSampleSize < sampleSize) {
                inSampleSize *= 2
            }

            val thumbnailOptions = BitmapFactory.Options()
            thumbnailOptions.inSampleSize = inSampleSize
            thumbnailOptions.inJustDecodeBounds = false
            val thumbnailBitmap = BitmapFactory.decodeFile(sourceImage.absolutePath, thumbnailOptions)

            val appContext = AppContextHolder.getInstance().context!!
            // MODE_PRIVATE writes to the app's internal files directory and replaces any earlier
            // thumbnail of the same name.
            thumbnailStream = appContext.openFileOutput("tn_" + attachmentEntity.name, Context.MODE_PRIVATE)
            // A "png" type (case ignored) is re-encoded as PNG, which is lossless and keeps alpha;
            // every other type becomes JPEG at quality 100.
            if(attachmentEntity.fileType.equals("png", true)){
                thumbnailBitmap.compress(Bitmap.CompressFormat.PNG, 100, thumbnailStream)
            }else{
                thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, thumbnailStream)
            }
            // Frees the bitmap's pixel memory once it has been written.
            thumbnailBitmap.recycle()
            result = true
        }catch (ex2:Exception){
            ex2.printStackTrace()
        }finally {
            try {
                thumbnailStream?.close()
            } catch (ioe: IOException) {
            }
        }
        return result

    }

    /**
     * Chooses by file type: images go to createImageThumbnail, and videos get a MINI_KIND frame
     * from ThumbnailUtils saved as a JPEG "tn_" file. Other types, names outside the directory and
     * errors return false.
     */
    fun createThumbnail(attachmentEntity:SearchResultEntity.Attachment):Boolean{
        try {
            if (isImageAttachment(attachmentEntity)) {
                return createImageThumbnail(attachmentEntity)
            } else if (isVideoAttachment(attachmentEntity)) {
                val videoFile = File(externalFilesDirectory, attachmentEntity.name)
                if (!isInsideDirectory(externalFilesDirectory, videoFile)) return false
                var thumbnailStream: java.io.OutputStream? = null
                try {
                    val thumbnailBitmap = ThumbnailUtils.createVideoThumbnail(videoFile.absolutePath, MediaStore.Images.Thumbnails.MINI_KIND)
                    val appContext = AppContextHolder.getInstance().context!!
                    thumbnailStream = appContext.openFileOutput("tn_" + attachmentEntity.name, Context.MODE_PRIVATE)
                    // A null frame throws on !!, is caught as NullPointerException, and the method
                    // returns false.
                    thumbnailBitmap!!.compress(Bitmap.CompressFormat.JPEG, 100, thumbnailStream)
                    return true
                } catch (fne: FileNotFoundException) {
                    fne.printStackTrace()
                } catch (npe: NullPointerException) {
                    npe.printStackTrace()
                } finally {
                    try {
                        thumbnailStream?.close()
                    } catch (ioe: IOException) {
                    }
                }
            }
        }catch (ex:Exception){
            ex.printStackTrace()
        }
        return false
    }

    /**
     * Requests the report with reportPath + "Assessment" in English, e.g. "Risk" becomes
     * RiskAssessment. The file goes to the RA or the risk-assessment directory, depending on
     * isRaSection.
     */
    fun downloadReport(isRaSection: Boolean,id:Long, assessmentTitle:String, reportPath:String, responseListener: RiskAssessmentListFragment.DownloadListener) {
        val requestUrl = buildReportUrl(id, reportPath+"Assessment","English")
        HttpClient.getInstance().get(requestUrl, object : HttpClient.DownloadCallback {
            lateinit var pdfFile : File
            var saved = false
            override fun onResponse(code: Int, stream: InputStream?, error: String?) {
                Logger.instance.tag(COMMON_TAG).debug("Sync RiskAssessment Search Results, begin response processing.")
                if (code == 200) {
                    syncDirectory = if(isRaSection) SecureSettings.raDirectory else SecureSettings.riskAssessmentDirectory
                    val directory = File(syncDirectory)
                    if (!directory.exists()) directory.mkdirs()
                    // Removes everything but ASCII letters, digits and spaces, e.g. "Site #3/A"
                    // gives "Site 3A.pdf", which keeps the name inside the directory.
                    val regex = "[^A-Za-z0-9 ]".toRegex()
                    val validatedTitle = assessmentTitle.replace(regex, "")
                    pdfFile = File(directory, "/$validatedTitle.pdf")
                    val input = stream
                    try {
                        FileOutputStream(pdfFile).use { output ->
                            val data = ByteArray(4096)
                            var read: Int? = 0

                            // Each read fills up to 4096 bytes and writes only the count returned;
                            // -1 ends the loop.
                            while (input?.read(data).also { read = it } != -1) read?.let { output.write(data, 0, it) }
                        }
                        saved = true
                    } catch (ex: IOException) {
                        Logger.instance.tag(COMMON_TAG).exception(ex)
                    }
                }
            }

            override fun onComplete(code: Int, data: String?, error: String?) {
                Logger.instance.tag(COMMON_TAG).debug("searchRiskAssessments response: $data, Code: $code")
                // pdfFile is lateinit and set only on a 200 response; saved becomes true only
                // after that, so onDownloaded never sees it uninitialized.
                if(code == 200 && saved){
                    responseListener.onDownloaded(pdfFile)
                }else{
                    responseListener.onFailure()
                }
            }
        })
    }

    /**
     * runBlocking makes this a blocking call on the caller's thread. The last matching row wins,
     * and null is returned when none match.
     */
    fun getLookupByIdAndType(id:Long,type:Long): RiskAssessmentLookupEntity?{
        return runBlocking {
            val sql = RiskAssessmentLookupEntity.Companion.sqlStatementToGetLookUpByIdAndType(id.toString(),type.toString())
            val cursor = DatabaseManager.getInstance().rawQuery(sql)
            var entity : RiskAssessmentLookupEntity? = null
            try {
                while (cursor.moveToNext()) {
                    entity = RiskAssessmentLookupEntity(cursor)
                }
            } finally {
                cursor.close()
            }
            entity
        }

    }

    /**
     * Returns the first column of the last matching row, or "" when nothing matches.
     */
    fun getStatusName(id:String):String{
        val sql = RiskAssessmentLookupEntity.Companion.sqlStatementToGetStatusName(id)
        val cursor = DatabaseManager.getInstance().rawQuery(sql)
        var statusname = ""
        try {
            while (cursor.moveToNext()) {
                statusname = cursor.getString(0)
            }
        } finally {
            cursor.close()
        }
        return statusname
    }

    /**
     * Each flag reads its setting with the numeric argument 23L and a default of "No", and is true
     * only for "Yes" in any case. The Triple order is department, status, then assessment date.
     */
    fun getDisplaySettings(): Triple<Boolean, Boolean, Boolean>{
        var showDepartmentValue = ModuleSyncManager.getInstance().getSettingOrDefault("ShowDepartment", 23L, "No").equals("Yes",true)
        var showStatusValue = ModuleSyncManager.getInstance().getSettingOrDefault("ShowStatus", 23L, "No").equals("Yes",true)
        var showAssessmentDateValue = ModuleSyncManager.getInstance().getSettingOrDefault("ShowAssessmentDate", 23L, "No").equals("Yes",true)

        return Triple(showDepartmentValue,showStatusValue,showAssessmentDateValue)
    }

    /**
     * Joins names with ", " and drops the trailing separator, e.g. rows A and B give "A, B, " and
     * then "A, B". No rows, or an error that is logged, give "".
     */
    fun getDepartmentNames(departments : ArrayList<Long>): String{
        var departmentNames = ""
        var sql = DepartmentsEntity.Companion.sqlStatementToGetDepartmentName(departments)

        val cursor = DatabaseManager.getInstance().rawQuery(sql)
        try {
            val departments = StringBuilder()
            if(cursor != null ) {
                while (cursor.moveToNext()){
                    departments.append(cursor.getString(0)).append(", ")
                }
            }
                if(cursor?.count!! > 0) {
                    departmentNames = departments.dropLast(2).toString()
                }
        }catch(ex:Exception){
            Logger.instance.error(ex.toString())
        }finally {
            cursor.close()
        }
        return departmentNames
    }

    /**
     * Both tables are cleared inside one transaction, which commits because it is marked
     * successful before endTransaction.
     */
    @JvmStatic
    fun clearLocalData(){
        val db = DatabaseManager.getInstance()
        db.beginTransaction()
        db.execSql(DepartmentsEntity.Companion.clearStatement)
        db.execSql(RiskAssessmentLookupEntity.Companion.clearStatement)
        db.markTransactionSuccessful()
        db.endTransaction()
    }
}
