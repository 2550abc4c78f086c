/*
 * Runs an image editing screen. Once the view exists, it binds the toolbar, builds a PhotoEditor
 * over photoEditorView and loads a picture into it. The picture comes from the view model's file
 * for a new image, or from the attachment's local file when isEditing is set, so isEditing and
 * attachment must be set before onViewCreated. The tool and filter adapters, the slider and the
 * font and sticker dialogs all call back into this fragment, which passes each choice to
 * photoEditor and updates statusText. Saving first goes through ensurePermission, and a granted
 * request re-enters saveImage. A successful save either updates the attachment records and goes
 * back, or clears the view model session, may send a summary broadcast and pops the back stack.
 */
package app.editor

import android.Manifest
import android.app.ProgressDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnticipateOvershootInterpolator
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.ChangeBounds
import androidx.transition.TransitionManager
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.data.common.AttachmentEntity
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.squareup.picasso.MemoryPolicy
import com.squareup.picasso.Picasso
import app.core.AppContextHolder
import app.core.AttachmentProvider
import app.core.LabelManager
import ja.burhanrashid52.photoeditor.OnPhotoEditorListener
import ja.burhanrashid52.photoeditor.PhotoEditor
import ja.burhanrashid52.photoeditor.PhotoEditorView
import ja.burhanrashid52.photoeditor.PhotoFilter
import ja.burhanrashid52.photoeditor.SaveSettings
import ja.burhanrashid52.photoeditor.TextStyleBuilder
import ja.burhanrashid52.photoeditor.ViewType
import ja.burhanrashid52.photoeditor.shape.ShapeBuilder
import java.io.File
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import logging.Logger
import options.FilterAdapter
import options.ToolType
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.core.component.KoinComponent
import tools.ToolAdapter
import tools.ToolAdapterListener

/**
 * Serves as the listener for every callback source it creates: the editor, the click targets, the
 * slider, the emoji and sticker dialogs, and both adapters.
 */
class ImageEditorFragment : BaseFragment(), OnPhotoEditorListener, View.OnClickListener,
    SliderFragment.SliderListener, FontPickerDialog.OnFontSelectedListener, StickerDialog.OnStickerSelectedListener,
    FilterAdapter.Listener, ToolAdapterListener, KoinComponent {
    /**
     * Read only on the editing path: LocalFilename picks the file to load, and EntityId keys the
     * record updates after a save.
     */
    var attachment: AttachmentEntity? = null
    private var statusText: TextView? = null

    private var filterRecycler: RecyclerView? = null
    private var toolRecycler: RecyclerView? = null

    private var rootLayout: ConstraintLayout? = null
    private var isPanelVisible = false
    private var progressDialog: ProgressDialog? = null
    private var emojiFragment: FontPickerDialog? = null
    private var stickerFragment: StickerDialog? = null
    /** Set by the attachment screens (setEditingExisting) when an existing attachment is opened. */
    @set:JvmName("setEditingExisting")
    var isEditing = false
    /**
     * Read only after a successful save in editing mode, where true also sets
     * imageUpdatedForIncidentEmployee.
     */
    var isImageUpdated = false

    var entityId:Long = 0
    /**
     * The file a save writes to, set by whichever load path runs in onViewCreated. While it is
     * null, saveImage shows no progress and writes nothing.
     */
    private var imagePath: File? = null
    private lateinit var fragmentView: View

    private var photoEditor: PhotoEditor? = null

    private var photoEditorView: PhotoEditorView? = null

    private var slider: SliderFragment? = null
    val imageEditorViewModel: LoginViewModelHolder by activityViewModel()

    /**
     * Set only by a successful save, so shareImage always sends the last saved file, not the
     * current canvas.
     */
    private var savedImagePath: Uri? = null
    private val CAMERA_REQUEST = 52
    private val ALBUM_REQUEST = 53
    /**
     * Request code for permission requests; onRequestPermissionsResult ignores results carrying
     * any other code.
     */
    private val decision = 52

    /**
     * FileProvider.getUriForFile throws IllegalArgumentException unless a provider with this
     * authority is declared for the app.
     */
    private val FILE_PROVIDER_AUTHORITY =
        "com.burhanrashid52.photoeditor.fileprovider"
    private val TAG = ImageEditorFragment::class.java.simpleName

    /**
     * Both adapters take this fragment as listener at construction; onViewCreated attaches them to
     * their recyclers.
     */
    private val filterAdapter = FilterAdapter(this)
    private val toolAdapter = ToolAdapter(this)

    /**
     * Reused across setPanelVisible calls, which re-clone it from the live layout each time so
     * earlier edits do not carry over.
     */
    private val constraintSet = ConstraintSet()

    private fun initialize() {
    }



    /**
     * Needs fragmentView, so it must run after onCreateView. The !! calls throw if the layout
     * lacks any of the seven buttons, and all of those buttons route to onClick.
     */
    private fun bindViews() {
        photoEditorView = fragmentView.findViewById(R.id.photoEditorView)
        statusText = fragmentView.findViewById(R.id.statusText)
        statusText?.typeface = regularType
        filterRecycler = fragmentView.findViewById(R.id.filterRecycler)
        toolRecycler = fragmentView.findViewById(R.id.toolRecycler)
        rootLayout = fragmentView.findViewById<ConstraintLayout>(R.id.rootLayout)
        fragmentView.findViewById<ImageView>(R.id.imgUndo)!!.setOnClickListener(this)
        fragmentView.findViewById<ImageView>(R.id.imgRedo)!!.setOnClickListener(this)
        fragmentView.findViewById<ImageView>(R.id.imgCamera)!!.setOnClickListener(this)
        fragmentView.findViewById<ImageView>(R.id.imgGallery)!!.setOnClickListener(this)
        fragmentView.findViewById<ImageView>(R.id.imgSave)!!.setOnClickListener(this)
        fragmentView.findViewById<ImageView>(R.id.imgClose)!!.setOnClickListener(this)
        fragmentView.findViewById<ImageView>(R.id.imgShare)!!.setOnClickListener(this)
    }

    /**
     * For example, a device on API 34 gets READ_MEDIA_IMAGES, and one on API 29 gets
     * WRITE_EXTERNAL_STORAGE.
     */
    private val storagePermission: String
        get() = // Required permission based on Android version
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) Manifest.permission.READ_MEDIA_IMAGES
        else Manifest.permission.WRITE_EXTERNAL_STORAGE

    /**
     * A grant re-runs saveImage, which checks the permission again and then writes. A denial drops
     * the save without any message.
     */
    private fun onPermissionResult(isGranted: Boolean, permission: String?) {
        if (isGranted) {
            saveImage()
        }
    }



    /**
     * Returns the current grant state. When the permission is missing, it starts the system
     * request and returns false so the caller stops; the answer arrives later in
     * onRequestPermissionsResult. activity!! throws if the fragment is detached.
     */
    fun ensurePermission(permission: String): Boolean {
        val granted = PackageManager.PERMISSION_GRANTED ==
                ContextCompat.checkSelfPermission(activity!!, permission)
        if (!granted) {
            requestPermissions(
                arrayOf(permission), decision
            )
        }
        return granted
    }


    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>,
        grantResults: IntArray
    ) {
        // Both arrays are empty when the request was interrupted
        if (requestCode == decision && grantResults.isNotEmpty()) {
            // Only one permission is ever requested, so only the first entry is read.
            onPermissionResult(grantResults[0] == PackageManager.PERMISSION_GRANTED, permissions[0])
        }
    }

    /**
     * Called by the editor when the user taps text already placed. The dialog opens prefilled with
     * that text and colour, and its callback rewrites the same rootView through editText.
     */
    override fun onEditTextChangeListener(rootView: View, text: String, colorCode: Int) {
        val textDialogFragment = TextEntryDialog.newInstance(activity as AppCompatActivity, text, colorCode)
        textDialogFragment.setCallback { inputText, newColorCode ->
            val styleBuilder = TextStyleBuilder()
            styleBuilder.withTextColor(newColorCode)
            photoEditor?.editText(rootView, inputText!!, styleBuilder)
            statusText?.setText(R.string.label_text)
            statusText?.typeface = regularType
        }
    }


    /**
     * Writes the canvas to imagePath. When permission is missing, it returns at once and is called
     * again from the permission result.
     */
    private fun saveImage() {
        if (ensurePermission(storagePermission)) {
            // Both flags are set before the null check on imagePath, so they change even when
            // nothing is written.
            setModifiedTrue = true

            modified = true
            val file = imagePath

            file?.let {
                showProgress("Saving...")
                try {

                    // createNewFile returns false for an existing file without failing, so an
                    // existing image is overwritten. Only an IOException reaches the catch below.
                    file.createNewFile()
                    // With clearViews enabled, the library removes the added views from the canvas
                    // after writing. Transparency keeps transparent pixels in the output.
                    val saveSettings = SaveSettings.Builder()
                        .setClearViewsEnabled(true)
                        .setTransparencyEnabled(true)
                        .build()

                    Log.d("Path", file.absolutePath)
                    photoEditor!!.saveAsFile(file.absolutePath,
                        saveSettings,
                        object : PhotoEditor.OnSaveListener {
                            // Resets isFormSummery so that a later successful save does not send
                            // the summary broadcast.
                            override fun onFailure(exception: Exception) {
                                dismissProgress()
                                isFormSummery=false
                                val label =
                                    LabelManager.getInstance().getLabel("lblFailedToSaveImage", 9)

                                label?.let { showToast(it) }
                            }

                            // The imagePath parameter here is the path the library wrote, and it
                            // shadows the field of the same name.
                            override fun onSuccess(imagePath: String) {
                                dismissProgress()
                                savedImagePath = Uri.fromFile(File(imagePath))
                                if (isEditing) {
                                    val filePath = File(imagePath)
                                    // The record updates run in order on an IO coroutine. First
                                    // the backend flag is set, then the record is marked saved,
                                    // then the new file name is stored, and last the entity is
                                    // reloaded so the thumbnail is built from the updated record.
                                    // goBackStack below runs at once and does not wait for this
                                    // coroutine.
                                    GlobalScope.launch(Dispatchers.IO) {
                                        AttachmentProvider.getInstance()
                                            .updateShouldSaveToBackend(attachment?.EntityId, "1")
                                        AttachmentProvider.getInstance()
                                            .markAsSaved(attachment?.EntityId)
                                        AttachmentProvider.getInstance()
                                            .updateFileName(filePath.name, attachment?.EntityId)
                                        val attachmentEntity =
                                            AttachmentProvider.getInstance()
                                                .findByEntityId(attachment?.EntityId)
                                        if (attachmentEntity != null) {
                                            AttachmentProvider.getInstance()
                                                .createThumbnail(attachmentEntity)
                                        }
                                        delay(100)
                                    }

                                    if (isImageUpdated) {
                                        // Runs right after the coroutine is launched, so the flag
                                        // is set whether or not the record updates have finished.
                                        imageUpdatedForIncidentEmployee = true
                                    }

                                    goBackStack()
                                } else {
                                    // On the new-image path, the session is cleared after a short
                                    // delay on the main thread. isFormSummery is reset before the
                                    // broadcast so the broadcast is sent at most once per flag
                                    // set.
                                    GlobalScope.launch(Dispatchers.Main) {
                                        delay(100)
                                        imageEditorViewModel.clearSession()
                                        if (isFormSummery) {
                                            isFormSummery = false
                                            val intent =
                                                Intent("com.quarivo.mobilepro.summery")
                                            LocalBroadcastManager.getInstance(
                                                AppContextHolder.getInstance().context!!
                                            ).sendBroadcast(intent)
                                        }
                                        activity?.supportFragmentManager?.popBackStack()
                                    }
                                }

                                // Shown on both paths as soon as the write succeeds, before either
                                // coroutine has run.
                                val label =
                                    LabelManager.getInstance().getLabel("lblSave", 9)

                                label?.let { showToast(it) }
                            }
                        })
                } catch (e: IOException) {
                    // Only failures from createNewFile or the saveAsFile call itself land here;
                    // write errors reported later go to onFailure.
                    e.printStackTrace()
                    dismissProgress()
                    showToast(e.message!!)

                }
            }

        }
    }

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    /**
     * This callback and the four after it only log. They change no state.
     */
    override fun onAddViewListener(viewType: ViewType, numberOfAddedViews: Int) {
        Logger.instance
            .log("onAddViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]")
    }

    override fun onRemoveViewListener(viewType: ViewType, numberOfAddedViews: Int) {
        Logger.instance
            .log("onRemoveViewListener() called with: viewType = [" + viewType + "], numberOfAddedViews = [" + numberOfAddedViews + "]")
    }

    override fun onStartViewChangeListener(viewType: ViewType) {
        Logger.instance
            .log("onStartViewChangeListener() called with: viewType = [" + viewType + "]")
    }

    override fun onStopViewChangeListener(viewType: ViewType) {
        Logger.instance
            .log("onStopViewChangeListener() called with: viewType = [" + viewType + "]")
    }

    override fun onTouchSourceImage(event: MotionEvent) {
        Logger.instance
            .log("onTouchSourceImage() called ")
    }

    /**
     * A null filter is ignored. The panel stays open until handleBackPress hides it.
     */
    override fun onFilterSelected(filterType: PhotoFilter?) {
        filterType?.let {
            photoEditor?.setFilterEffect(it)
        }
    }

    /**
     * Each call sets a fresh ShapeBuilder that carries only the new size taken from the slider.
     */
    override fun onSizeChanged(size: Int) {
        photoEditor?.setShape(ShapeBuilder().withShapeSize(size.toFloat()))
        statusText?.setText(R.string.label_brush)
    }

    override fun onOpacityChanged(opacity: Int) {
        photoEditor?.setOpacity(opacity)
        statusText?.setText(R.string.label_brush)
    }

    /**
     * The constraints are cloned from the live layout so the other views keep their positions.
     * When visible, filterRecycler is pinned between the parent's start and end. When hidden, its
     * start is tied to the parent's end and its end is cleared, which pushes it off the right
     * edge.
     */
    fun setPanelVisible(visible: Boolean) {
        // Recorded first so that handleBackPress knows to close the panel before doing anything
        // else.
        isPanelVisible = visible
        constraintSet.clone(rootLayout)
        if (visible) {
            // Clearing START first removes the hidden state's link to the parent's end before
            // START is tied to the parent's start.
            constraintSet.clear(filterRecycler!!.id, ConstraintSet.START)
            constraintSet.connect(filterRecycler!!.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START)
            constraintSet.connect(filterRecycler!!.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        } else {
            constraintSet.connect(filterRecycler!!.id, ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.END)
            constraintSet.clear(filterRecycler!!.id, ConstraintSet.END)
        }
        // The 350 ms ChangeBounds with tension 1.0 lets the panel move back slightly before
        // sliding and overshoot past its target. beginDelayedTransition must come before applyTo,
        // or the change would jump without animation.
        val transition = ChangeBounds()
        transition.setDuration(350)
        transition.setInterpolator(AnticipateOvershootInterpolator(1.0f))
        TransitionManager.beginDelayedTransition(rootLayout!!, transition)
        constraintSet.applyTo(rootLayout)
    }

    override fun onToolSelected(toolType: ToolType?) {
        // A null or unlisted tool falls through to the empty else branch and does nothing.
        when (toolType) {
            ToolType.BRUSH -> {
                // Brush mode stays on until another tool changes it. The slider that opens here
                // sends size, opacity and colour back through its listener methods.
                photoEditor?.setBrushDrawingMode(true)
                statusText?.setText(R.string.label_brush)
                slider?.show(activity?.supportFragmentManager!!, slider?.tag)
            }

            ToolType.TEXT -> {
                // A new dialog is built on each selection, and its callback adds a new text view
                // instead of editing an existing one.
                val textDialogFragment = TextEntryDialog.newInstance(activity as AppCompatActivity)
                textDialogFragment.setCallback { inputText, colorCode ->
                    val styleBuilder = TextStyleBuilder()
                    styleBuilder.withTextColor(colorCode)
                    photoEditor?.addText(inputText!!, styleBuilder)
                    statusText?.setText(R.string.label_text)
                }
            }

            ToolType.ERASER -> {
                photoEditor?.brushEraser()
                statusText?.setText(R.string.label_eraser)
            }

            ToolType.FILTER -> {
                statusText?.setText(R.string.label_filter)
                setPanelVisible(true)
            }

            // The dialogs are created in onViewCreated. Before that they are null and the
            // selection is ignored.
            ToolType.EMOJI -> emojiFragment?.let {
                it.show(
                    activity?.supportFragmentManager!!,
                    it.tag
                )
            }

            ToolType.STICKER -> stickerFragment?.let {
                it.show(
                    activity?.supportFragmentManager!!,
                    it.tag
                )
            }
            else ->{

            }
        }
    }

    /**
     * The selected string is handed to addEmoji as the emoji to place.
     */
    override fun onFontSelected(emojiUnicode: String) {
        photoEditor?.addEmoji(emojiUnicode)
        statusText?.setText(R.string.label_emoji)
    }

    /**
     * A null bitmap adds nothing, but the status label still changes.
     */
    override fun onStickerSelected(bitmap: Bitmap?) {
        bitmap?.let {
            photoEditor?.addImage(it)
        }
        statusText?.setText(R.string.label_sticker)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
    }

    override fun onColorChanged(colorCode: Int) {
        photoEditor?.setShape(ShapeBuilder().withShapeColor(colorCode))
        statusText?.setText(R.string.label_brush)
    }

    /**
     * Builds a new dialog on each call and overwrites the reference, so dismissProgress closes
     * only the most recent one. The dialog is not cancelable, so the user cannot dismiss it while
     * a save runs.
     */
    protected fun showProgress(msg: String) {
        progressDialog = ProgressDialog(activity)
        progressDialog!!.setMessage(msg)
        progressDialog?.setProgressStyle(ProgressDialog.STYLE_SPINNER)
        progressDialog?.setCancelable(false)
        progressDialog?.show()
    }

    protected fun dismissProgress() {
        progressDialog?.dismiss()
    }


    /**
     * Dispatches on the clicked view's id. The camera and gallery buttons launch outside
     * activities with CAMERA_REQUEST and ALBUM_REQUEST as request codes.
     */
    override fun onClick(v: View?) {

        val id = v!!.id

        if (id == R.id.imgUndo) {
            photoEditor?.undo()
        } else if (id == R.id.imgRedo) {
            photoEditor?.redo()
        } else if (id == R.id.imgSave) {
            saveImage()
        } else if (id == R.id.imgClose) {
            handleBackPress()
        } else if (id == R.id.imgShare) {
            shareImage()
        } else if (id == R.id.imgCamera) {
            val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            startActivityForResult(cameraIntent, CAMERA_REQUEST)
        } else if (id == R.id.imgGallery) {
            val intent = Intent()
            intent.type = "image/*"
            intent.action = Intent.ACTION_GET_CONTENT

            startActivityForResult(Intent.createChooser(intent, "Select Picture"), ALBUM_REQUEST)
        }
    }

    /**
     * Turns the file URI saved in savedImagePath into a content URI that other apps can open.
     * path!! assumes a file-scheme URI.
     */
    private fun toContentUri(path: Uri): Uri {
        return FileProvider.getUriForFile(
            context!!,
            FILE_PROVIDER_AUTHORITY,
            File(path.path!!)
        )
    }

    /**
     * Refuses to share until the first successful save. After that it shares the last written
     * file, so edits made since then are not included.
     */
    private fun shareImage() {
        if (savedImagePath == null) {
            LabelManager.getInstance().getLabel("lblPleaseSaveImageToShare", 9)?.let { showToast(it) }
            return
        }
        val intent = Intent(Intent.ACTION_SEND)
        intent.setType("image/*")
        intent.putExtra(Intent.EXTRA_STREAM, toContentUri(savedImagePath!!))
        startActivity(Intent.createChooser(intent, getString(R.string.label_share_image)))
    }

    /**
     * The first back press only closes an open panel. After that, the result of isCacheEmpty decides
     * between leaving at once and asking whether to save, cancel or discard. Both flags are reset
     * first so that leaving this way starts no summary broadcast.
     */
    fun handleBackPress() {
        setModifiedTrue = false
        isFormSummery = false
        if (isPanelVisible) {
            setPanelVisible(false)
            statusText!!.setText(R.string.label_editor)
        } else {
            // When the editor reports an empty cache, the screen is left at once. Otherwise Save
            // calls saveImage, which leaves only after a successful write. Cancel just closes the
            // dialog, and Discard pops the back stack without writing.
            if (!photoEditor!!.isCacheEmpty) {

                val alertDialog = AlertDialog.Builder(activity!!)
                val label = LabelManager.getInstance()
                alertDialog.setMessage(
                    label.getLabel(
                        "lblAreYouWantToExitWithoutSavingImage",
                        9
                    )
                )
                alertDialog.setPositiveButton(label.getLabel("lblSave", 9)) { dialog, which ->
                    saveImage()

                }
                alertDialog.setNegativeButton(
                    label.getLabel("lblCancel", 9)
                ) { dialog, which -> dialog.dismiss() }

                alertDialog.setNeutralButton(label.getLabel("lblDiscard", 9)) { dialog, which ->
                    activity?.supportFragmentManager?.popBackStack()
                }
                alertDialog.create().show()
            } else {
                activity?.supportFragmentManager?.popBackStack()
            }
        }
    }

    /**
     * Reads the hosting activity's launch intent. Only an image type with a non-null data URI
     * changes the view; any other intent leaves it as it is.
     */
    private fun loadIntentImage(imageView: ImageView) {
        val intent = activity?.intent
        if (intent != null) {
            val type = intent.type
            if (type != null && type.startsWith("image/")) {
                val imageUri = intent.data
                if (imageUri != null) {
                    imageView.setImageURI(imageUri)

                }
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        initialize()
        super.onCreate(savedInstanceState)
    }

    /**
     * Sets fragmentView, which bindViews and the lateinit access depend on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        fragmentView = inflater.inflate(R.layout.fragment_image_editor, container, false)

        return fragmentView
    }

    /**
     * Every menu item, including the up arrow, goes through handleBackPress before the default
     * handling.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        handleBackPress()
        return super.onOptionsItemSelected(item)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first, since every later step uses the views it binds.
        bindViews()
        // Any picture set here is replaced when the Picasso load below completes into the same
        // source view.
        loadIntentImage(photoEditorView!!.source)

        // The three pickers are recreated with each view and get this fragment as listener so
        // their choices come back here.
        slider = SliderFragment()
        emojiFragment = FontPickerDialog()
        stickerFragment = StickerDialog()
        stickerFragment!!.setListener(this)
        emojiFragment?.setListener(this)
        slider?.setListener(this)

        filterRecycler!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        filterRecycler!!.adapter = filterAdapter
        toolRecycler!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
        toolRecycler!!.adapter = toolAdapter

        // photoEditor stays null if the fragment has no activity, and then every photoEditor?.
        // call is skipped.
        photoEditor = activity?.let {
            PhotoEditor.Builder(it, photoEditorView!!)
                .setPinchTextScalable(true)
                .build()
        }


        photoEditor?.setOnPhotoEditorListener(this)
        if (!isEditing) {
            // Observed with viewLifecycleOwner, so observation stops when the view is destroyed.
            // Each non-null file becomes the save target and is loaded. NO_CACHE and NO_STORE make
            // Picasso read the file fresh each time, so an overwritten file is never shown from
            // memory.
            imageEditorViewModel.getImageFile().observe(viewLifecycleOwner
            ) { file ->
                if (file != null) {
                    imagePath = file
                    Picasso
                        .get()
                        .load(file)
                        .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                        .into(photoEditorView?.source)
                }
            }
        }else{

            // Resolves the attachment's LocalFilename inside the app's external files directory.
            // Saving writes back to this same file.
            val  file =
                File(AppContextHolder.getInstance().
                    context!!.getExternalFilesDir(null), attachment?.LocalFilename)
            imagePath = file
            file.absolutePath?.let { Log.d("Path", it) }
            Picasso
                .get()
                .load(file)
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .into(photoEditorView?.source)

        }
        setTitle2("")
        // Needed for onOptionsItemSelected to be called for this fragment.
        setHasOptionsMenu(true)
    }
}
