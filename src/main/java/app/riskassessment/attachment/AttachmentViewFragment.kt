/*
 * Shows the attachments of one search result entity, read from the fragment arguments, one at a
 * time; the previous and next buttons move an index through the list. For each position it fills
 * in the title and description of the JSA, hazard or action item that owns the attachment, and
 * shows either an image thumbnail or a file type icon. Tapping the image checks storage permission
 * first. Attachments other than png or jpg are then opened from a local cache directory, or
 * downloaded through ModuleRiskAssessmentManager, and handed to an outside viewer through a
 * FileProvider URI. One shared progress dialog covers each load, and the home action deletes the
 * cache directory.
 */
package app.riskassessment.attachment

import android.Manifest
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.AppContextHolder
import app.core.AttachmentManager
import app.core.LabelManager
import app.core.SecureSettings
import logging.Logger
import app.res2.LayoutIds
import app.res2.ResourceIds
import com.quarivo.mobilepro.data.riskassessment.SearchResultEntity
import com.quarivo.mobilepro.modules.riskassessment.ModuleRiskAssessmentManager
import com.quarivo.mobilepro.ui.main.JsonFilterFragment
import java.io.File
import java.io.InputStream
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking

class AttachmentViewFragment : JsonFilterFragment() {

    private var attachmentsRecyclerView: RecyclerView? = null
    /**
     * Set once in onCreateView from the size of the attachments list. With zero or one attachment,
     * moveAttachment does nothing.
     */
    private var attachmentCount = 0
    private lateinit var selectedEntity: SearchResultEntity
    /**
     * Zero-based position in selectedEntity.attachments. It stays within 0..attachmentCount-1
     * because moveAttachment only steps when there is a neighbour in that direction.
     */
    private var currentIndex = 0

    private lateinit var descriptionTitleTextView: TextView
    private lateinit var descriptionTextView: TextView
    private lateinit var attachmentTitleTextView: TextView
    private lateinit var attachmentImageView: ImageView
    private lateinit var progressDialog: Dialog

    /**
     * onRequestPermissionsResult checks this code, so only this fragment's own request leads on to
     * openAttachment.
     */
    private val PERMISSION_REQUEST_CODE = 1001
    private val storagePermissions = arrayOf(
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )
    /**
     * Requested on API 33 (TIRAMISU) and later, where the separate media permissions apply;
     * storagePermissions is used below that level.
     */
    private val mediaPermissions = arrayOf(
        Manifest.permission.READ_MEDIA_VIDEO,
        Manifest.permission.READ_MEDIA_IMAGES,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    )

    /**
     * The cached copy is named title_id.fileType under raDirectory, so title "Plan", id 7 and type
     * "pdf" give raDirectory/Plan_7.pdf. An existing copy opens at once; otherwise the progress
     * dialog is shown and the download starts. png and jpg attachments do nothing here.
     */
    private fun openAttachment() {
        val selectedAttachment = selectedEntity.attachments[currentIndex]
        if (!(selectedAttachment.fileType == "png" || selectedAttachment.fileType == "jpg")) {
            val file = File(SecureSettings.raDirectory + "/" + selectedAttachment.title + "_" + selectedAttachment.id + "." + selectedAttachment.fileType)
            if (file.exists()) {
                openFile(file)
            } else {
                progressDialog.show()
                val downloadedFile = downloadAttachment(
                    selectedAttachment,
                    selectedAttachment.title + "_" + selectedAttachment.id,
                    selectedAttachment.fileType
                )
                // The listener's onReady opens the file once it is delivered.
            }
        }
    }

    /**
     * Children are removed before their directory, because File.delete fails on a directory that
     * is not empty. If listFiles returns null, the !! throws, the exception is logged and that
     * directory stays.
     */
    private fun deleteRecursively(file: File) {
        try {
            if (file.isDirectory) {
                for (child in file.listFiles()!!) {
                    deleteRecursively(child)
                }
            }
            file.delete()
        } catch (e: Exception) {
            Logger.logger.logError(e)
        }
    }

    /**
     * The ObjectRef lets onReady hand the delivered file back to downloadAttachment. Both outcomes
     * dismiss the dialog that openAttachment showed.
     */
    private inner class AttachmentFetchListener(private val holder: Ref.ObjectRef<File>) : ModuleRiskAssessmentManager.FileAttachmentListener {
        override fun onFailure(errorCode: Int, status: String) {
            progressDialog.dismiss()
        }

        override fun onStart(totalLen: Int) {}

        /**
         * A null file only dismisses the dialog; a real file is stored and opened straight away.
         */
        override fun onReady(entity: SearchResultEntity.Attachment?, file: File?) {
            progressDialog.dismiss()
            holder.element = file
            if (file != null) {
                openFile(file)
            }
        }
    }

    private fun downloadAttachment(selectedAttachment: SearchResultEntity.Attachment, attachmentTitle: String, attachmentTag: String): File? {
        // Returns whatever file the listener has delivered by the time the download call returns
        return runBlocking {
            val holder = Ref.ObjectRef<File>()
            // If downloadAttachmentFile throws, the dialog is dismissed here, because no listener
            // callback would do it.
            try {
                ModuleRiskAssessmentManager.downloadAttachmentFile(selectedAttachment, AttachmentFetchListener(holder))
            } catch (e: Exception) {
                e.printStackTrace()
                progressDialog.dismiss()
            }
            holder.element
        }
    }

    private fun onPreviousClick(view: View) {
        moveAttachment(101)
    }

    private fun onNextClick(view: View) {
        moveAttachment(102)
    }

    /**
     * When permission is missing, checkStoragePermission asks for it and returns false. The open
     * then resumes in onRequestPermissionsResult.
     */
    private fun onImageClick(view: View) {
        if (checkStoragePermission()) {
            openAttachment()
        }
    }

    // 101 moves to the previous attachment, 102 to the next one
    private fun moveAttachment(action: Int) {
        // Example with 3 attachments: at index 2, next returns without any refresh; previous sets
        // the index to 1 and then refreshes the info and the preview. An unknown action code also
        // returns.
        if (attachmentCount > 1) {
            when (action) {
                101 -> {
                    if (currentIndex > 0) {
                        currentIndex = currentIndex - 1
                    } else {
                        return
                    }
                }
                102 -> {
                    if (currentIndex < attachmentCount - 1) {
                        currentIndex = currentIndex + 1
                    } else {
                        return
                    }
                }
                else -> return
            }
            // The info is built from currentIndex, which has already moved, so the "(n/count)"
            // counter matches the preview.
            showAttachmentInfo(currentIndex)
            showAttachmentPreview(selectedEntity.attachments[currentIndex])
        }
    }

    /**
     * The dialog is shown first, and every path dismisses it: the icon branch, onFailure, onReady
     * and the catch. png, jpg and jpeg get a thumbnail; other types get an icon from
     * AttachmentManager.
     */
    private fun showAttachmentPreview(previewAttachment: SearchResultEntity.Attachment) {
        try {
            progressDialog.show()
            if (!(previewAttachment.fileType == "png" || previewAttachment.fileType == "jpg" || previewAttachment.fileType == "jpeg")) {
                attachmentImageView.setImageDrawable(activity?.let {
                    ContextCompat.getDrawable(
                        it,
                        AttachmentManager.getFileTypeIcon(previewAttachment.fileType)
                    )
                })
                // CENTER leaves the icon at its own size, while thumbnails below use FIT_CENTER to
                // scale into the view.
                attachmentImageView.scaleType = ImageView.ScaleType.CENTER
                progressDialog.dismiss()
                return
            }
            ModuleRiskAssessmentManager.downloadAttachment(previewAttachment, object : ModuleRiskAssessmentManager.StreamAttachmentListener {
                override fun onFailure(errorCode: Int, status: String) {
                   progressDialog.dismiss()
                }

                override fun onStart(totalLen: Int) {

                }

                override fun onReady(attachmentEntity: SearchResultEntity.Attachment?, inputStream: InputStream?) {

                    // The bitmap comes from getThumbnail for the delivered attachment entity.
                    attachmentImageView.setImageBitmap(ModuleRiskAssessmentManager.getThumbnail(attachmentEntity!!))
                    attachmentImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    progressDialog.dismiss()
                }
            })
        } catch (e: Exception) {
            Logger.logger.logError(e)
            progressDialog.dismiss()
        }
    }

    /**
     * sourceType decides where the text comes from. "JSA" uses the entity itself, while "Hazard"
     * and "ActionItem" search their lists by sourceId, and a later match overwrites an earlier
     * one. An unknown type or no match leaves both fields empty.
     */
    private fun showAttachmentInfo(index: Int) {
        var entityTitle = ""
        var entityDescription = ""
        val sourceId = selectedEntity.attachments[index].sourceId
        when (selectedEntity.attachments[index].sourceType) {
            "JSA" -> {
                entityTitle = selectedEntity.title
                entityDescription = selectedEntity.description
            }
            "Hazard" -> {
                for (hazard in selectedEntity.hazards) {
                    if (sourceId == hazard.id) {
                        entityTitle = hazard.title
                        entityDescription = hazard.description
                    }
                }
            }
            "ActionItem" -> {
                for (actionItem in selectedEntity.actionItems) {
                    if (sourceId == actionItem.id) {
                        entityTitle = actionItem.title
                        entityDescription = actionItem.description
                    }
                }
            }
        }

        descriptionTitleTextView.text = entityTitle
        descriptionTextView.text = entityDescription
        val attachmentTitle = selectedEntity.attachments[index].title
        // The counter is one-based, so index 0 of 4 attachments titled "Plan" shows "Plan (1/4)".
        attachmentTitleTextView.text = String.format("%s (%s/%s)", attachmentTitle, currentIndex + 1, attachmentCount)
    }

    /**
     * Only WRITE_EXTERNAL_STORAGE is checked. A missing activity gives a null result, which counts
     * as not granted. It returns false right after asking, and the caller waits for the callback.
     */
    private fun checkStoragePermission(): Boolean {
        val result = activity?.let {
            ContextCompat.checkSelfPermission(
                it,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
        if (result == null || result != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                requestPermissions(mediaPermissions, PERMISSION_REQUEST_CODE)
            } else {
                requestPermissions(storagePermissions, PERMISSION_REQUEST_CODE)
            }
            return false
        }
        return true
    }

    private fun openFile(file: File) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            // getUriForFile needs this authority to match a provider declared in the manifest. It
            // throws IllegalArgumentException for files outside that provider's paths, which the
            // outer catch turns into the "Unable to open" toast.
            val uri = rootView?.context?.let { FileProvider.getUriForFile(it, "com.quarivo.mobilepro.provider", file) }
            // The MIME type is worked out from the URI's extension, so ".../Plan_7.pdf" gives
            // "pdf" and then "application/pdf". An unknown extension or a null URI leads to the
            // "not found" toast.
            val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            val mimetype = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
            if (mimetype != null && uri != null) {
                intent.setDataAndType(uri, mimetype)
                // These flags let the app the user picks read the content URI, which it could not
                // reach otherwise.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                val openIntent = Intent.createChooser(intent, LabelManager.instance.getLabel("lblChooseApplicationToOpen", 9)
                )
                try {
                    startActivity(openIntent)
                } catch (e: Exception) {
                   // If no activity can take the chooser, the original intent is passed to
                   // AttachmentManager.showNoAppDialog.
                   AttachmentManager.showNoAppDialog(intent, activity)
                }
            } else {
                Toast.makeText(activity!!, "Attachment Not found", Toast.LENGTH_LONG).show()
            }
        } catch (e: Throwable) {
            Toast.makeText(activity!!, "Unable to open", Toast.LENGTH_LONG).show()
        }
    }

    /**
     * The transparent window shows only the layout's own content. Because the dialog cannot be
     * cancelled, it stays until code dismisses it. It replaces the Dialog created earlier in
     * onCreateView.
     */
    private fun setupProgressbar() {
        progressDialog = Dialog(activity!!)
        progressDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progressDialog.setContentView(LayoutIds.progressDialogLayout)
        progressDialog.setCancelable(false)
    }

    /**
     * Sent through LocalBroadcastManager to the toolbar update action. The title that arrives is
     * the attachments label plus the count, so 3 attachments give "<label> (3) ".
     */
    private fun updateTitleBar() {
        val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
        val localBroadcastManager = LocalBroadcastManager.getInstance(AppContextHolder.instance.context!!)
        intent.putExtra("ra_title", LabelManager.instance.getLabel("lblAttachments", 23))
        intent.putExtra("ra_title", String.format("%s (%s) ", LabelManager.instance.getLabel("lblAttachments", 23), attachmentCount))
        intent.putExtra("bottom_bar", false)
        localBroadcastManager.sendBroadcast(intent)
    }

    /**
     * Binds the views, reads the required "selectedEntity" parcelable and sets the count. This
     * must run before onViewCreated, which uses all of these. A missing argument throws at the !!.
     */
    override fun onCreateView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View? {
        val view = layoutInflater.inflate(LayoutIds.attachmentViewLayout, viewGroup, false)
        rootView = view
        attachmentsRecyclerView = view.findViewById(ResourceIds.resourceId2131362987)
        val btnPrevious = view.findViewById<View>(ResourceIds.resourceId2131362679)
        val btnNext = view.findViewById<View>(ResourceIds.resourceId2131362971)
        attachmentTitleTextView = view.findViewById(ResourceIds.resourceId2131363256)
        attachmentTitleTextView.typeface = regularType
        descriptionTitleTextView = view.findViewById(ResourceIds.resourceId2131363254)
        descriptionTitleTextView.typeface = boldType
        descriptionTextView = view.findViewById(ResourceIds.resourceId2131363255)
        descriptionTextView.typeface = regularType
        attachmentImageView = view.findViewById(ResourceIds.resourceId2131363377)
        selectedEntity = arguments?.getParcelable<SearchResultEntity>("selectedEntity")!!
        attachmentCount = selectedEntity.attachments.size
        progressDialog = Dialog(activity!!)
        setupProgressbar()
        btnPrevious?.setOnClickListener { onPreviousClick(it) }
        btnNext?.setOnClickListener { onNextClick(it) }
        attachmentImageView.setOnClickListener { onImageClick(it) }
        return view
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            try {
                // Removing the whole cache directory means later opens download their files again.
                deleteRecursively(File(SecureSettings.raDirectory))
            } catch (e: Exception) {
                Logger.logger.logError(e)
            }
            navigateBack("risk.assessment.list.fragment")
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is checked. That is READ_MEDIA_VIDEO on API 33 and later, and
        // READ_EXTERNAL_STORAGE below that. A grant retries the open for currentIndex.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == PERMISSION_REQUEST_CODE) {
            openAttachment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        enableBackArrow = true
        // Retaining the instance keeps currentIndex and the other fields across configuration
        // changes.
        super.setRetainInstance(true)
        isEnableBackArrow = true
        updateTitleBar()
        attachmentsRecyclerView?.layoutManager = LinearLayoutManager(activity)
        attachmentsRecyclerView?.setHasFixedSize(true)
        // Shows the attachment at the current index as soon as the view exists; on first creation
        // that is the first attachment.
        showAttachmentInfo(currentIndex)
        showAttachmentPreview(selectedEntity.attachments[currentIndex])
    }

    companion object
}
