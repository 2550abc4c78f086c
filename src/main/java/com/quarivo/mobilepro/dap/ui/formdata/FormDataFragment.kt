/*
 * Shows one form as a list of cells in a RecyclerView and turns user actions into view model calls
 * and fragment replacements. Actions include saving, pickers, tree views, attachments, audio,
 * action items, related documents and PDF export. onViewCreated wires the list, observes the
 * outbox state LiveData forever and calls loadData. loadData observes the view model's cell list;
 * applyFormDataList cleans duplicated copies and hands the list to setRecycleViewDataHolder, which
 * posts it to the adapter after 500 ms and recounts progress. onResume re-queries the form,
 * applies picker selections the activity holds, and registers local broadcast receivers that
 * onPause unregisters. Saves return LiveData of SaveResult; for forms with unique controls,
 * navigation waits until onOutboxUpdated sees a 200 for the saved entry uid, and a 409 shows a
 * uniqueness alert.
 */
package com.quarivo.mobilepro.dap.ui.formdata

import android.Manifest
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import app.calendar.actionitem.ActionItemsFragment
import app.core.AttachmentManager
import app.core.HttpClient
import app.dap.landing.ActionItemLandingFragment
import app.filter.FilterFragment
import app.filter.OptionFilterFragment
import logging.Logger
import app.ui.bindings.ListScreenBinding
import com.quarivo.mobilepro.dap.SingleLiveEvent
import com.quarivo.mobilepro.dap.store.DapDatabase
import com.quarivo.mobilepro.dap.store.entities.metadata.SaveResult
import com.quarivo.mobilepro.dap.store.entities.outbox.BinaryDapOutboxResponse
import com.quarivo.mobilepro.dap.store.entities.outbox.DapOutboxUpdatedEntityInfo
import com.quarivo.mobilepro.dap.ui.formdata.holders.ControlViewHolder
import com.quarivo.mobilepro.dap.ui.formdata.holders.DapCell
import com.quarivo.mobilepro.ui.main.BaseFragment
import com.quarivo.mobilepro.ui.main.MainActivity
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.activityViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.qualifier.named
import app.actionitem.ActionItemFilter
import android.app.AlertDialog
import android.os.Handler
import android.widget.Button
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import app.calendar.CalendarActionItemRepository
import com.quarivo.mobilepro.dap.store.entities.metadata.FormDataWithContent
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.res2.ResourceIds
import android.content.DialogInterface
import android.view.MenuItem
import common.MediaTypeHelper
import app.core.SecureSettings
import fileio.FileHelper
import app.incident2.IncidentDataManager
import unnamed.RecordFlags
import java.io.File
import java.util.ArrayList
import java.util.HashMap
import android.widget.Toast
import app.core.LabelManager
import app.dap.formlist.FormListViewModel
import app.dap.formlist.OneShotValue
import app.form.FormContentDao
import com.quarivo.mobilepro.R
import com.quarivo.mobilepro.dap.DapAnalytics
import com.quarivo.mobilepro.dap.DapObservableFacade
import com.quarivo.mobilepro.dap.DapRepository2
import com.quarivo.mobilepro.dap.DapTextResolver
import com.quarivo.mobilepro.dap.DapViewModelBase
import com.quarivo.mobilepro.dap.FormProgressCalculator
import com.quarivo.mobilepro.dap.ui.summery.ExportPDFManager
import android.content.ActivityNotFoundException
import android.graphics.drawable.ColorDrawable
import android.media.MediaRecorder
import android.view.KeyEvent
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.TextView
import androidx.core.content.FileProvider
import app.core.DatabaseManager
import app.extensions.observeOnce
import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo
import com.quarivo.mobilepro.dap.ui.summery.FormSummeryFragment
import com.quarivo.mobilepro.data.calendar.OrphanActionItemEntity
import java.io.IOException
import android.content.pm.PackageManager
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.calendar.actionitem.ActionItemForm
import app.core.AppContextHolder
import com.quarivo.mobilepro.dap.setProgressWithTint
import com.quarivo.mobilepro.model.Option
import com.quarivo.mobilepro.ui.components.MultiSelect
import unnamed.FormSessionHelper
import android.graphics.Rect
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.quarivo.mobilepro.dap.DapAction
import app.extensions.observeOnce as observeOnceWithOwner
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.withContext
import android.app.Activity
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import app.editor.LoginViewModelHolder
import app.res2.ColorIds
import app.res2.MenuIds
import app.util.AppUtils
import app.util.ImageCompressor
import app.util.StyledTypefaceSpan
import app.util.UriFileResolver
import android.content.IntentFilter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.quarivo.mobilepro.ui.main.barcode.BarcodeFragment
import app.core.HttpClient as NetworkManager
import android.graphics.Color
import androidx.fragment.app.Fragment

/**
 * modelName is the Koin qualifier for this fragment's FormDataViewModel and also picks behaviour.
 * Only "primary" shows the progress bar, reports the saved uid to the list view model and may open
 * the summary after saving. The action item and file annotation screens use "subcontrol", which
 * gets its content from request parameters instead.
 */
class FormDataFragment(
  private val modelName: String
) : BaseFragment() {


  /**
   * Created anew for each camera request and kept so that the camera result can read photoFile and
   * the permission callback can rebuild the intent; it stays null until a camera method runs.
   */
  private var attachmentManager: AttachmentManager? = null

  private var fragmentView: View? = null

  /**
   * Activity-scoped, so it carries request and response parameters keyed by viewModel.uid between
   * this fragment and the sub screens it opens, such as action items, file annotation and related
   * data.
   */
  private val parametersViewModel: ParametersViewModel by activityViewModel()

  /**
   * Resolved by the qualifier built from the constructor's modelName, so a "primary" fragment and
   * a "subcontrol" fragment get their view models from different definitions.
   */
  val viewModel: FormDataViewModel by viewModel(named(modelName))

  private val imageEditorViewModel: ImageEditorViewModel by activityViewModel()

  /**
   * Activity-scoped list state whose formUid and dataUid identify the record being shown; related
   * data navigation overwrites both and goBackToRDForm restores them from rdLinkedMap.
   */
  val listViewModel: FormListViewModel by activityViewModel()

  private lateinit var dapFragmentFormDataBinding: ListScreenBinding

  /**
   * The adapter reaches this fragment only through a WeakReference, so the adapter does not keep
   * the fragment reachable by itself.
   */
  protected val recyclerAdapter = FormDataRecyclerAdapter(WeakReference(this))

  private val fileRepository: DapRepository2 by inject()

  private val logger: DapAnalytics by inject()

  internal val labels: DapTextResolver by inject()

  /**
   * Dialog for the PDF export, built once by showProgressDialog and reused; setPd can replace it.
   */
  private var pd: Dialog? = null

  /**
   * Centered spinner built by showCenterProgressDialog. It is shown during saves of forms with
   * unique controls and after picker values are applied. Dismissal comes from the dismiss
   * broadcasts, outbox responses, setRecycleViewDataHolder and the alert OK button.
   */
  var progressDialog: Dialog? = null

  /**
   * Loader shown while a duplicated record's cells load; applyFormDataList dismisses it at once,
   * or after loopercount milliseconds when masking controls exist.
   */
  private var spinner: Dialog? = null

  private var pbFormProgress: ProgressBar? = null

  /**
   * The last successful save result of a form with unique controls, held until onOutboxUpdated
   * confirms the same entry uid and passes it to executeAfterGetResponse.
   */
  private var storeResult: SaveResult? = null

  private val outboxUploader: DapObservableFacade by inject()

  private val binaryUploader: DapViewModelBase by inject()

  /**
   * Outbox state LiveData; it is observed with observeForever in onViewCreated, so the matching
   * removeObserver in onDestroyView is what stops callbacks for this fragment.
   */
  private val syncNotification = outboxUploader.state

  private val binarySyncNotification = binaryUploader.loadingState

  /**
   * doBack reloads the landing fragment on tablets only while this is true; the multi-select and
   * tree view receivers set it to false before opening their screens.
   */
  var openingFragment: Boolean = false

  /** Set by the picker and summary flows, cleared by the progress receivers. */
  var comingBackFromDAP: Boolean = false

  /**
   * Uid of the control whose picker was opened last, taken from the CONTROL_ID extra.
   * dismissSpinner acts only on broadcasts for this uid, and onValueUpdated resets the picker
   * flags when the updated control matches it.
   */
  var changedControlId: String = ""

  /**
   * Repeater position from the picker broadcast's "Position" extra, -1 when absent; both
   * picker-result checks in onResume unwrap it with !!, so a broadcast must have set it before a
   * picker round completes.
   */
  var repeaterPosition: Int? = null

  /**
   * Set when the single-select picker opens and cleared once onResume has applied the activity's
   * selection, so each picker round is applied at most once.
   */
  var clickedOnSingleSelect = false

  var clickedOnMultiSelect = false

  var getToKnowMaskedField = false

  /**
   * Number of masking controls in a duplicated record; more than 5 makes the copy loader stay up
   * for 30000 ms instead of 5000 ms.
   */
  var counofMaskingFields = 0

  /**
   * Set by the save menu item; validateSectionField's observer validates only while it is true,
   * and the alert OK button clears it so later list emissions do not validate again.
   */
  var saveChange: Boolean = false

  /**
   * Fires true on every scroll callback of the list.
   */
  internal val scrollLiveEvent = SingleLiveEvent<Boolean>()

  /** The control the form was last asked to scroll to, and the position within it. */
  private class ScrollTarget { var itemId: String? = null; var position: Int = 0 }

  /**
   * Filled by handleSelectionResult with the related data header's control uid and position 2
   * after a selection result is applied.
   */
  private val scrollTarget = ScrollTarget()

  internal val mModelName = modelName

  /**
   * False while a multi-select result is waiting to be applied;
   * checkIfMultipickListValuesAreUpdated sets it true so later resumes skip it, and onValueUpdated
   * resets it for the matching control.
   */
  var multipickListUpdated: Boolean? = false

  /**
   * Single-select counterpart of multipickListUpdated, with the same life cycle driven by
   * checkifSinglevaluesAreChanged and onValueUpdated.
   */
  var SinglepickListUpdated: Boolean? = false

  /**
   * Set through setEditMode; while true, doBack never reloads the tablet landing fragment and
   * navigates back instead.
   */
  private var isEditMode: Boolean = false

  /**
   * Once true, removeActionItemsAndRelatedData keeps the related document cards of a duplicated
   * record instead of deleting them.
   */
  private var addRelatedDataClicked = false

  /**
   * Makes removeSignatureForDuplicateCopy run at most once per fragment: it is set true on the
   * first run, and a caller can preset it through setAddSignatureClicked.
   */
  private var addSignatureClicked = false

  /**
   * Once true, removeActionItemsAndRelatedData keeps the action item cards of a duplicated record;
   * addActionItem sets it.
   */
  private var addActionItemClicked = false

  /**
   * Set in onResume when the fragment returns from a picker or tree view after at least one list
   * load; onValueUpdated then runs cancelSpinner for the selection control types.
   */
  private var isSelectionControl = false

  /**
   * Control uids from the form content's unique configuration, loaded in onViewCreated; a 409
   * response turns them into label names for the uniqueness alert.
   */
  private var UniqueControls: ArrayList<String> = ArrayList()

  /**
   * Routes the next gallery result: true adds the file to section secUid, false adds it to
   * repeater record repeaterRecordId.
   */
  private var isSectionRecord: Boolean = false

  /**
   * True only when onViewCreated found the device connected and the form content lists unique
   * controls. It moves saves to the wait-for-outbox path and blocks offline submission.
   */
  private var isuniqunessProperty: Boolean = false

  /**
   * Mirrors savedRecord of the loaded content through the observers in getSavedRecordStatus and
   * checkActionItemsArrayCreate; setRecordSaved can also set it.
   */
  private var isRecordSaved: Boolean = false

  /**
   * Marks a fragment opened to create a record for a related data control. createRelatedDocuments
   * and navigateAfterSave set it on the new fragment before replacing, and after a save it makes
   * the fragment write the created uid to SecureSettings.
   */
  internal var isRecordCreateFromRelatedDataControl: Boolean = false

  /**
   * Set on fragments opened from a related document card by updateRelatedData; it turns on the
   * phone back key handler in onResume and is passed into every save.
   */
  private var isBackToRelatedData = false

  /** The data source download the cancelable spinner waits on. */
  private var dataSourcesDownload: Deferred<Unit>? = null

  /**
   * Opens the child form for a related data header, downloading that form's data sources first
   * when needed. The download path is taken only when hasFormbasedLookups returns false (not null)
   * and the device is online. For example, false while online shows the cancelable spinner, starts
   * the download and waits on the selection result; null, true or offline calls
   * createRelatedDocuments at once.
   */
  fun downloadChildFormLookupsIfAvailable(control: DapCell.RelatedDocumentsHeader) {
    val loaded = listViewModel.hasFormbasedLookups(
        DapDatabase.getInstance().getFormSpecificLookupDao(),
        viewModel.getRelatedDocumentFormUid(control))

    val wasWaitingForNetwork = loaded != null && HttpClient.getInstance().isOnline() && !loaded
    if (!wasWaitingForNetwork) {
      createRelatedDocuments(control)
    } else {
      showCancelableSpinner()
      // The Deferred is stored so the spinner's cancel button can cancel the download; the second
      // argument is an empty list.
      dataSourcesDownload = listViewModel.downloadSingleFormDataSources(viewModel.getRelatedDocumentFormUid(control), ArrayList())
      // Only the header is passed, so the selection result handler later works on this header
      // without a card.
      observeLivedataToPerformAction(control, null, null)
    }
  }

  /**
   * Card variant of the header method: with the same decision rule, it opens the card's document
   * through updateRelatedData, or downloads first and then observes the selection result with
   * isSection passed on as the duplicate flag.
   */
  fun downloadChildFormLookupsIfAvailable(cardControl: DapCell.RelatedDocumentCard, isSection: Boolean) {
    val loaded = listViewModel.hasFormbasedLookups(
        DapDatabase.getInstance().getFormSpecificLookupDao(),
        cardControl.relatedDocumentInfo.formUid)
    val wasWaitingForNetwork = loaded != null && HttpClient.getInstance().isOnline() && !loaded
    if (!wasWaitingForNetwork) {
      updateRelatedData(cardControl, isSection)
    } else {
      showCancelableSpinner()
      dataSourcesDownload = listViewModel.downloadSingleFormDataSources(cardControl.relatedDocumentInfo.formUid, ArrayList())
      Logger.log("QRSCAN-3")
      observeLivedataToPerformAction(null, cardControl, isSection)
    }
  }

  /**
   * Target of a related record created in another form: the repeater uid, the record below and the
   * control uid. onResume hands them to addRelatedDocumentsToControlthroughAnotherForm once the
   * child form reports its created record.
   */
  private var repeaterUID = ""

  private var repeaterRecordId: Int = 0

  private var repeaterRecord: Int? = null

  private var isRelatedDataControlUID = ""

  /**
   * Receives the downloaded metadata string through postValue, so it may be called off the main
   * thread.
   */
  internal val metadata: MutableLiveData<Any> = MutableLiveData()

  private var downloadedMetaData: String = ""

  /**
   * Uid of the record the child form created, read from SecureSettings "RelatedDateAdd" in
   * onViewCreated.
   */
  private var related_control_record_uid: String = ""

  /**
   * Holds the "RelatedDataRecordCreated" setting read in onViewCreated; onResume links the new
   * record only when it is "YES" and then sets it to "".
   */
  private var isRecord_Created_to_related_control: String = ""

  /**
   * When non-empty, updateValueForControl also re-initialises the static icon of the holder stored
   * under this key.
   */
  var controlId: String = ""

  /**
   * Read from the view model after each list emission and used by onPrepareOptionsMenu to decide
   * whether the PDF item may show.
   */
  private var isPDFIconVisible: Boolean = false

  /**
   * Copied into the view model in onViewCreated, together with isDuplicateData.
   */
  private var isDuplicateCheck = false

  private var stringsSingleSelectedItems = ArrayList<String>()

  /**
   * Uid of the loaded content, written by the observer in checkActionItemsArrayCreate.
   */
  var documentId = ""

  private val formContentDao: FormContentDao by inject()

  /**
   * Prevents stacked uniqueness alerts: it is set true when the alert shows and false when OK is
   * pressed, and a 409 only shows the alert while it is false.
   */
  private var isAlertDisaplying = false

  /**
   * Section or repeater uid that the pending camera, gallery or permission result is attached to.
   */
  private var secUid = ""

  /**
   * Set by dispatchedTouchEvent when a focused EditText loses focus; the next list emission runs
   * updateValueForControl while it is true.
   */
  private var updateValueControl = false

  /**
   * Set from the list view model's isContainsActionItem callback; the picker receivers and
   * onValueUpdated set it back to false.
   */
  var isShowing = false

  /**
   * maxCount is the countLoad value seen at the previous cancelSpinner check; countLoad counts
   * list emissions handled by applyFormDataList, so the two differ while emissions keep arriving.
   */
  private var maxCount: Int = 0

  private var countLoad: Int = 0

  /**
   * Uid of a record the outbox rejected with 409, or one set through setRecordUIDFromTheResponse.
   * Cancel paths remove that record when it was never saved or the list has no data uid, and the
   * related data flow clears it before navigating.
   */
  private var recordUIDFromTheResponse: String = ""

  /**
   * Repeater record for the next camera photo; -1 sends the photo to section secUid instead.
   */
  private var repeaterRecIdCamera: Int = -1

  internal var stringsSelectedItems = ArrayList<String>()

  /**
   * Set when the tree view opens; while true, onResume neither reloads the form nor applies picker
   * selections, and onValueUpdated clears it.
   */
  var treeViewClicked = false

  /**
   * True while the shown cells are a copy of another record; the removal steps in
   * applyFormDataList and the copy loader act only then, and the attachment and recording methods
   * clear it first.
   */
  private var isDuplicateData = false

  /**
   * Entry uid of the last save of a form with unique controls; onOutboxUpdated acts on a response
   * only when its dataUid equals this value, and a 409 clears it.
   */
  private var entryUid = ""

  /**
   * Section uid to either "noValue" or the string value of a true Toggle in that section, sent
   * with the Root Cause Checklist investigation section.
   */
  private val toggleMap = HashMap<String, String>()

  /**
   * Control uids already auto-populated, so each control's default value is applied at most once
   * per fragment.
   */
  private val autoPopulateValue = ArrayList<Any>()

  private var SaveButton = ""

  /**
   * Held as a field so onDestroyView can remove exactly the instance that onViewCreated registered
   * with observeForever.
   */
  private val outboxObserver = Observer<DapOutboxUpdatedEntityInfo> {
    onOutboxUpdated(it)
  }

  private val binaryOutboxObserver = Observer<BinaryDapOutboxResponse> {
    binaryOutboxListener(this, it)
  }

  /**
   * Acts only when the device is offline: it dismisses the shared cancelable dialog and stops
   * listening for the lookup selection result.
   */
  private val mConnectivityUpdated = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (!HttpClient.getInstance().isOnline()) {
        Logger.log("mConnectivityUpdated")
        BaseFragment.cancelableDialog?.dismiss()
        listViewModel.selectionResultData.removeObservers(viewLifecycleOwner)
      }
    }
  }

  // dismisses the progress dialog when the broadcast belongs to the changed control
  private val dismissSpinner = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      if (intent?.getStringExtra("ControlId") == changedControlId) {
        progressDialog?.dismiss()
        comingBackFromDAP = false
      }
    }
  }

  /**
   * Opens the multi-select picker when the broadcast's "Dropdown" extra equals "Dropdown". Before
   * replacing, it stores the control uid, repeater position and flags, which onResume later uses
   * to apply the selection held by the activity.
   */
  private val openMultiSelect = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

      when (intent.getStringExtra("Dropdown")) {

        "Dropdown" -> {

          val multiSelect = FilterFragment()
          val items = arrayListOf<Any>()
          val optionsList = intent.getParcelableArrayListExtra<MultiSelect.Item>("GetOptions")
          multiSelect.enableBackArrow = true
          // The options extra is required; a broadcast without "GetOptions" throws here.
          multiSelect.setAllItems(optionsList!!)
          multiSelect.screenTitle = intent.getStringExtra("hint")
          isShowing = false

          // CONTROL_ID and GET_SELECTED_ITEMS are also required by !!.
          multiSelect.changedControlId = intent.getStringExtra("CONTROL_ID")!!
          changedControlId = intent.getStringExtra("CONTROL_ID")!!
          repeaterPosition = intent.getIntExtra("Position", -1)
          multipickListUpdated = false
          clickedOnMultiSelect = true
          multiSelect.highlighted = intent.getBooleanExtra("isRequired", false)
          comingBackFromDAP = true
          multiSelect.selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS")!!
          multiSelect.formDataViewModel = viewModel
          openingFragment = false
          // On tablets, replaceFragmentWithToolbar is used when the landing fragment is present or primary or
          // secondary mode is active. Phones always use replaceFragment.
          if (checkifDeviceIsTablet()) {

            val landingFragment =
              fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)

              if (landingFragment as? ActionItemLandingFragment != null || listViewModel.isFilterActive || listViewModel.isSearchActive){
                replaceFragmentWithToolbar(multiSelect, "com.quarivo.app.multiselectpicker", true)
            } else {
                replaceFragment(multiSelect, "com.quarivo.app.multiselectpicker", true)
            }
          } else {
              replaceFragment(multiSelect, "com.quarivo.app.multiselectpicker", true)
          }
          Log.v("MultiSelectDropdown", "value")

        }
      }
    }
  }

  /**
   * Single-select counterpart of openMultiSelect using OptionFilterFragment; unlike the
   * multi-select receiver it leaves openingFragment unchanged.
   */
  private val openSingleSelect = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      when (intent.getStringExtra("Dropdown")) {
        "Dropdown" -> {
          val singleSelect = OptionFilterFragment()
          val singleSelectitems = arrayListOf<Any>()
          val optionsList = intent.getParcelableArrayListExtra<Option>("GetOptions")
          singleSelect.enableBackArrow = true
          singleSelect.allOptions = optionsList!!
          singleSelect.setTitle2(intent.getStringExtra("hint"))
          isShowing = false

          // changedControlId must match the CONTROL_ID of later dismiss broadcasts for
          // dismissSpinner to close the progress dialog.
          singleSelect.changedControlId = intent.getStringExtra("CONTROL_ID")!!
          changedControlId = intent.getStringExtra("CONTROL_ID")!!
          repeaterPosition = intent.getIntExtra("Position", -1)
          SinglepickListUpdated = false
          clickedOnSingleSelect = true
          singleSelect.showHighlight = intent.getBooleanExtra("isRequired", false)
          comingBackFromDAP = true
          singleSelect.selectedIds = intent.getStringArrayListExtra("GET_SELECTED_ITEMS")!!
          singleSelect.viewModel = viewModel
          if (checkifDeviceIsTablet()) {

            val landingFragment =
              fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)

            if (landingFragment as? ActionItemLandingFragment != null || listViewModel.isFilterActive || listViewModel.isSearchActive){
            replaceFragmentWithToolbar(singleSelect, "com.quarivo.app.multiselectpicker", true)
            } else {
              replaceFragment(singleSelect, "com.quarivo.app.multiselectpicker", true)
            }
          } else {
              replaceFragment(singleSelect, "com.quarivo.app.multiselectpicker", true)
          }
          Log.v("MultiSelectDropdown", "value")

        }
      }
    }
  }

  // dismisses the progress dialog on every broadcast it receives
  private val dismissSigleSelectSpinner = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      progressDialog?.dismiss()
      comingBackFromDAP = false
    }
  }

  /**
   * Counts the filled controls of the form and reports them to the progress bar.
   */
  private val dapFormProgressManager: FormProgressCalculator by lazy {
    // The calculator receives updateProgressBar as its callback and calls it with its counts when
    // startCounting runs.
    FormProgressCalculator(::updateProgressBar)
  }

  /**
   * Control key to view; dispatchedTouchEvent scans it for EditTexts, and updateValueForControl
   * uses its keys.
   */
  internal val viewsMap = ConcurrentHashMap<String, View>()

  /**
   * Control key to view holder, keyed like viewsMap, so a key found in one is looked up in the
   * other.
   */
  internal val mapHolder = ConcurrentHashMap<String, ControlViewHolder>()

  // opens the tree view fragment for the selected control
  private val onTreeViewClickEvent = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      // Calling toString on a missing string extra gives the text "null", so absent extras reach
      // the tree view as "null" rather than as null.
      val treeViewControl = TreeVIewControl()
      treeViewControl.dataSourceName = intent.getStringExtra("dataSourceName").toString()
      treeViewControl.displayedValue = intent.getStringExtra("dataSourceDiaplyedValue").toString()
      treeViewControl.isCustomDataSource = intent.getBooleanExtra("isCustomDtaSorce", false)
      treeViewControl.FilterString = intent.getStringExtra("Filters").toString()
      treeViewControl.Uid = intent.getStringExtra("Uid").toString()
      treeViewControl.SelectionId = intent.getStringExtra("SectionId").toString()
      treeViewControl.DependancyValue = intent.getStringExtra("DependancyValue").toString()
      treeViewControl.DependancyFiled = intent.getStringExtra("DependancyFiled").toString()
      treeViewControl.Repeater_Position = intent.getStringExtra("Repeater_Position").toString()
      treeViewControl.Hierarchy_ids = intent.getStringExtra("Hierarchy_ids").toString()
      treeViewClicked = true
      openingFragment = false
      (activity as MainActivity?)!!.hideKeyboard()
      if (checkifDeviceIsTablet()) {
        val landingFragment =
          fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)

        if (landingFragment as? ActionItemLandingFragment != null || listViewModel.isFilterActive || listViewModel.isSearchActive) {
          replaceFragmentWithToolbar(treeViewControl, "dap.tree.view.fragment", true)
        } else {
          replaceFragment(treeViewControl, "dap.tree.view.fragment", true)
        }
      } else {
          replaceFragment(treeViewControl, "dap.tree.view.fragment", true)
      }
    }
  }

  /**
   * Delay in milliseconds before dismissLoader closes the copy loader; applyFormDataList sets it
   * to 5000 or 30000.
   */
  private var loopercount: Long = 1000

  private val permissionsMic = arrayOf<String>(
      Manifest.permission.RECORD_AUDIO)

  /**
   * ActionItemsFragment shown after an auto-save completes for a form with unique controls;
   * addActionItem and setFragmentForAutoSave replace it.
   */
  private var fragmentForAutoSave: ActionItemsFragment? = ActionItemsFragment()

    /**
     * Keeps the cancelable spinner up while list emissions keep arriving. Every 2500 ms it
     * compares countLoad with maxCount: a change stores the new count and repeats, and an
     * unchanged count dismisses the spinner and clears isSelectionControl. For example, countLoad
     * 3 and maxCount 0 give one more round, and a second check still seeing 3 dismisses.
     */
    private fun cancelSpinner() {
        showCancelableSpinner()
        // Without a dialog from the base class there is nothing to wait on; the cancel button is
        // hidden so only this timer closes it.
        val cancelableDialog = cancelableDialog ?: return
        val cancelButton: Button? = cancelableDialog.findViewById(ResourceIds.cancelButton) as Button?
        cancelButton?.visibility = View.GONE
        val handler = Handler()
        // keeps the spinner up until the load count stops changing between checks
        handler.postDelayed({
            activity?.runOnUiThread {
                if (maxCount != countLoad) {
                    maxCount = countLoad
                    cancelSpinner()
                } else {
                    BaseFragment.cancelableDialog?.let {
                        it.dismiss()
                        isSelectionControl = false
                    }
                }
            }
        }, 2500)
    }

    /**
     * Registers an observer that keeps documentId, isRecordSaved and a local parent uid in sync
     * with the loaded content. The repository lookup runs right after registering, with whatever
     * uid the observer has written by then, and each action item found goes to
     * changeActionItemsValues.
     */
    private fun checkActionItemsArrayCreate() {
        var actionItemParentDocumentUid = ""
        viewModel.formDataContentLiveData.observe(viewLifecycleOwner, Observer { content ->
            if(content != null) {
                actionItemParentDocumentUid = content.data?.uid.toString()
                documentId = content.data?.uid.toString()
                isRecordSaved = content.savedRecord
            }
        })
        val resultCAIs = CalendarActionItemRepository.getInstance().getActionItemsByControlId(actionItemParentDocumentUid)
        if(resultCAIs.size > 0)
            resultCAIs.forEach { cai ->
                if (cai.NewActionItem) {
                }
                viewModel.changeActionItemsValues(cai)
            }
    }

    /**
     * Applies default values to controls marked autopopulate. A control qualifies only if its
     * record is not yet created, its uid is not in autoPopulateValue and its default is neither
     * null nor "". Each one is stored through setAutoPopulateControl with save requested,
     * remembered, and then checked by checkForAutoPopulate. Exceptions are printed and end the
     * pass.
     */
    private fun autoPopulateControl(list: ArrayList<DapCell>) {
        try {
            val autoPopulateCells = list.filterTo(ArrayList()) { cell ->
                cell is DapCell.Control && cell.control.properties.autopopulate.value
            }
            if (autoPopulateCells.isNotEmpty()) {
                for (cell in autoPopulateCells) {
                    val control = cell as? DapCell.Control
                    if (control != null
                        && !control.isRecordAlreadyCreated
                        && !autoPopulateValue.contains(control.control.uid)
                        && control.control.properties.defaultValue.value != null
                        && control.control.properties.defaultValue.value != "") {
                        setAutoPopulateControl(control, true)
                        autoPopulateValue.add(control.control.uid)
                        checkForAutoPopulate(control)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shows a non-cancelable message on the main thread. OK dismisses both dialogs, clears
     * saveChange and, while the fragment is added, detaches and re-attaches it so its view is
     * rebuilt and onViewCreated runs again.
     */
    internal fun alertMessage(message:String){
        CoroutineScope(Dispatchers.Main).launch {
            val fragment = this@FormDataFragment
            val builder = AlertDialog.Builder(requireActivity())
            builder.setMessage(message)
                .setCancelable(false)
                .setPositiveButton(labels.resolveText("Ok")){
                        dialog, id ->
                    dialog.dismiss()
                    fragment.progressDialog?.dismiss()
                    fragment.saveChange = false

                    if (fragment.isAdded) {
                        val fragmentManager: FragmentManager? = fragment.requireActivity().supportFragmentManager
                        val ft : FragmentTransaction? = fragmentManager?.beginTransaction()
                        ft?.detach(fragment)?.attach(fragment)?.commit()
                    }
                }
            val alertDialog = builder.create()
            alertDialog.setTitle("")
            alertDialog.show()
        }
    }

    /**
     * Shows the back arrow when a filter or search is active or the fragment creates a related
     * data record. When the base class marks a return from a picker, it shows progressDialog;
     * after an action item navigation it dismisses it and resets that mark.
     */
    private fun backButtonVisible() {
        if (listViewModel.isFilterActive || listViewModel.isSearchActive || isRecordCreateFromRelatedDataControl) {
            enableBackArrow = true
            isEnableBackArrow = true
            invalidateOptionsMenu()
        }
        if(isComingBackFromDAP){
            progressDialog?.show()
        } else if (isNavigationFromDapAI) {
            progressDialog?.dismiss()
            isNavigationFromDapAI = false
        }
    }

    /**
     * Saves the form and reacts to every SaveResult emitted. With unique controls, a success only
     * stores the result for onOutboxUpdated. Without them, it publishes the response parameter,
     * reports the uid, handles the IMS checklist, navigates back and may open the summary. A
     * failure shows validation errors and scrolls to the first matching cell.
     */
    internal fun checkApply(itemSave: MenuItem,arrayList: ArrayList<DapCell>,isRecordCreateFromRelatedDataControl:Boolean=false) {
        // Reset so onOutboxUpdated runs executeAfterGetResponse once for this save.
        viewModel.executeOnceAfterRecordResponse = 0
        CoroutineScope(Dispatchers.Main).launch {
            val saveResult = viewModel.save(
                isRecordCreateFromRelatedDataControl,
                isBackToRelatedData,
                navigatedFromAuditScreen,
                navigatedFromImsScreen,
                false
            )

            saveResult.observe(viewLifecycleOwner) {
                    result ->
                    if(result.saved) {
                        if(isuniqunessProperty) {
                            entryUid = result.entryUID
                            storeResult = result
                            viewModel.executeOnceAfterRecordResponse = 0
                        }else {
                            result.parameter?.let {
                                val rws = parametersViewModel.getParentResponseParameterLiveData(viewModel.uid)
                                rws?.value = it
                            }
                            // Only the primary form reports the saved uid to the list; onResult is
                            // then replaced by a no-op, so a later save does not call the earlier
                            // callback.
                            val isPrimaryForm = mModelName == "primary"

                            if(isPrimaryForm) {
                                val record = result.entryUID ?: ""
                                with(listViewModel) {
                                    Log.d(
                                        "listViewModel",
                                        "listViewModel = $listViewModel" + Thread.currentThread().name
                                    )
                                    onResult(record)
                                    onResult = {
                                    }
                                }
                            }
                            if(navigatedFromImsScreen) {
                                // For the Root Cause Checklist section, toggleMap is rebuilt from
                                // the visible, non-system sections. Each gets "noValue" unless it
                                // is titled "Final Root Cause Statement", and a visible Toggle
                                // whose value parses as true overwrites it with that value. For
                                // example, a section with toggles false and true maps to "true",
                                // and one with only false maps to "noValue".
                                if (SectionName == "Root Cause Checklist") {
                                    toggleMap.clear()
                                    val sectionList = ArrayList<DapCell>()
                                    for (item in arrayList) {
                                        when (item) {
                                            is DapCell.SectionHeader -> {
                                                sectionList.add(item)
                                            }
                                            else -> {}
                                        }
                                    }
                                    if (!sectionList.isNullOrEmpty()) {
                                        for(dapCell in sectionList) {
                                            // One observer per section; each emission refills
                                            // toggleMap, and saveInvestigationSection below reads
                                            // the map as it stands when it runs.
                                            viewModel.formDataContentLiveData.observe(viewLifecycleOwner) { formDataWithContent ->
                                                if (formDataWithContent != null) {
                                                    when (dapCell) {
                                                        is DapCell.SectionHeader -> {
                                                            if (!dapCell.section.isSystemDefined) {
                                                                val changeableProperties =
                                                                    formDataWithContent.getIndividualProperties(
                                                                        dapCell.section.uid
                                                                    )
                                                                if (changeableProperties?.visible == true) {
                                                                    if (dapCell.section.properties.title.value.toString() != "Final Root Cause Statement") {
                                                                        toggleMap[dapCell.section.uid] =
                                                                            "noValue"
                                                                    }
                                                                }
                                                            }
                                                            for (dapControl in dapCell.section.controls) {
                                                                when (dapControl.controlType) {
                                                                    "Toggle" -> {
                                                                        val changeableProperties =
                                                                            formDataWithContent.getIndividualProperties(
                                                                                dapControl.uid
                                                                            )
                                                                        if (changeableProperties?.visible == true) {
                                                                            val value =
                                                                                formDataWithContent.getDapControlValue(
                                                                                    dapControl.uid
                                                                                )
                                                                            val stringValue =
                                                                                value?.value.toString()

                                                                            // parseBoolean is true only for "true" in any case,
                                                                            // so a missing value, whose string form is "null",
                                                                            // never marks the section.
                                                                            if (java.lang.Boolean.parseBoolean(
                                                                                    stringValue
                                                                                )
                                                                            ) {
                                                                                toggleMap[dapCell.section.uid] =
                                                                                    stringValue
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }

                                                        }
                                                        else -> {}
                                                    }

                                                }

                                            }

                                        }
                                    }

                                }


                                val formDataUid = listViewModel.formUid
                                IncidentDataManager.getInstance().saveInvestigationSection(
                                    imsEntityId, imsTypeList,
                                    SectionName, toggleMap, formDataUid, result.entryUID
                                )
                            }
                            // Companion flag reset after the save; loadData sets it again from
                            // navigatedFromImsScreen.
                            NAVIGATED_FROM_IMS = false



                            parametersViewModel.clearParameters(viewModel.uid)
                            // The second argument makes a tablet skip the landing reload when this
                            // fragment created a related record; the third sets the landing's
                            // autoSelectPending to false.
                            doBack(true,isRecordCreateFromRelatedDataControl,true)
                            // The summary opens only for a primary form that has data, is not
                            // refreshing, did not create a related record and has no rdLinkedMap
                            // level open.
                            if(!listViewModel.refreshing && !listViewModel.empty && modelName == "primary" && !isRecordCreateFromRelatedDataControl && rdLinkedMap.size == 0){
                                startFormSummeryFragment(result.entryUID)
                            }
                            goBackToRDForm(true)
                            // These settings tell the parent form that a related record was
                            // created and which uid to link; the parent reads them in
                            // onViewCreated and onResume.
                            if(isRecordCreateFromRelatedDataControl) {
                                SecureSettings.getInstance()
                                    .setConfigValue("RelatedDataRecordCreated", "YES")
                                SecureSettings.getInstance()
                                    .setConfigValue("RelatedDateAdd",result.entryUID
                                        ?: "")
                                SecureSettings.getInstance().setConfigValue("ParentFormUID",viewModel.formUid)
                            }
                        }
                    }else {
                        // A failed save re-enables the save item, gives the errors to the adapter
                        // and reposts the list so the cells can mark invalid fields.
                        itemSave.isEnabled = true
                         recyclerAdapter.validationErrors = result.validationErrors
                        setRecycleViewDataHolder(recyclerAdapter.dataHolder)
                        recyclerAdapter.notifyDataSetChanged()

                        // Scroll to the first cell that matches a validation error
                        run loop@{
                            result.validationErrors?.forEach { validationError ->
                                var itemCount = 0
                                recyclerAdapter.dataHolder.forEach {
                                    if (it is DapCell.Control
                                        && it.control.uid == validationError.uid
                                        && it.repeaterUid == validationError.repeaterUid
                                        && it.position == validationError.position
                                    ) {
                                        dapFragmentFormDataBinding.list.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    if (it is DapCell.SectionHeader && it.section.uid == validationError.uid) {
                                        dapFragmentFormDataBinding.list.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    if (it is DapCell.RepeaterRecordHeader &&
                                        it.repeaterUid == validationError.uid &&
                                        it.position == validationError.position
                                    ) {
                                        dapFragmentFormDataBinding.list.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    if (it is DapCell.MultipleActionItemHeader &&
                                        it.controlUid == validationError.uid
                                    ) {
                                        dapFragmentFormDataBinding.list.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    if (it is DapCell.RelatedDocumentsHeader && it.controlUid == validationError.uid){
                                        dapFragmentFormDataBinding.list.layoutManager?.scrollToPosition(itemCount)
                                        return@loop
                                    }
                                    itemCount++
                                }
                            }
                        }
                        // Detach and attach rebuild the view after the scroll.
                        if(isAdded) {
                            requireActivity().supportFragmentManager.beginTransaction()
                                .detach(this@FormDataFragment).attach(this@FormDataFragment).commit()
                        }
                    }
            }
            // Runs right after the save is started, not when its result arrives.
            RecordFlags().setNewRecord(false)
        }

    }

    /**
     * Asks before leaving a form opened through rdLinkedMap. Yes deletes unsaved data, restores
     * the previous level and navigates back, while No only closes the dialog. Each text falls back
     * to its default when the configured string is null.
     */
    private fun checkCancelRD() {
        try {
            val dialogClickListener =
                DialogInterface.OnClickListener { dialog, which ->
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        deleteUnsaved()
                        goBackToRDForm(false)
                        navigateBack(null)
                    }
                }
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(if(cancelString != null) cancelString else cancelAction).setMessage(if(cancelMsgString != null) cancelMsgString else cancelMessage)
                .setPositiveButton(if(yesString != null) yesString else selectYes, dialogClickListener)
                .setNegativeButton(if(noString != null) noString else selectNo, dialogClickListener).show()
        }catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Compresses images whose size argument is above 10; the caller passes whole megabytes and the
     * extension as the name. The compressed file is returned, and !! throws if the compressor
     * returns null; other files come back unchanged.
     */
    private fun checkifImageandCompress(file: File, fileName: String, fileSize: Long): File {
        var resultFile = file
        if (MediaTypeHelper.getInstance().isImage(fileName) && fileSize > 10L) {
            val compressedFile = ImageCompressor(context).compress(resultFile)
            FileHelper.transfer(compressedFile, resultFile)
            resultFile = compressedFile!!
        }
        return resultFile
    }

    /**
     * Applies the single-select picker result once per round, skipped while a tree view result is
     * pending. The activity's selected items replace the stored list when not null and are written
     * to its control uid at repeaterPosition. The progress dialog then shows until a dismiss
     * broadcast, and the flags stop it from running again.
     */
    private fun checkifSinglevaluesAreChanged(){

        // Applies the single-select picklist values chosen in the activity
        if (clickedOnSingleSelect == true && !SinglepickListUpdated!! && !treeViewClicked) {
            val items = (activity as MainActivity).getSingleSelectedItems() //list of selected items

            val controlUidUpdatedSingleMultiPicklist =
                (activity as MainActivity).getSingleSelectControlUid()  //uid of the control which was last clicked

            if (items != null) {
                stringsSingleSelectedItems = items
            }


            if (controlUidUpdatedSingleMultiPicklist != null) {
                viewModel.changeValueBasedOnControlUid(
                    controlUidUpdatedSingleMultiPicklist,
                    stringsSingleSelectedItems,
                    repeaterPosition!!
                )
            }

            progressDialog?.show()
            clickedOnSingleSelect = false
            SinglepickListUpdated = true
        }

    }

    /**
     * Multi-select counterpart with the activity's multi-select getters; a null control uid only
     * shows the dialog and sets the flags.
     */
    private fun checkIfMultipickListValuesAreUpdated() {
        // Applies the multi-select picklist values chosen in the activity

        if (clickedOnMultiSelect == true && !multipickListUpdated!! && !treeViewClicked) {

            val items = (activity as MainActivity).getMultiSelectedItems() //list of selected items

            val controlUidUpdatedSingleMultiPicklist =
                (activity as MainActivity).getMultiSelectControlUid()  //uid of the control which was last clicked

            if (items != null) {
                stringsSelectedItems = items
            }

            if (controlUidUpdatedSingleMultiPicklist != null ) {
                viewModel.changeValueBasedOnControlUid(
                    controlUidUpdatedSingleMultiPicklist,
                    stringsSelectedItems,
                    repeaterPosition!!
                )
            }

            progressDialog?.show()
            clickedOnMultiSelect = false
            multipickListUpdated = true
        }
    }

    private fun checkIsActionItemControlIsAvailable(): Boolean? {
        return viewModel.hasActionItems
    }

    // Progress callback of the form progress manager; the bar is updated on the UI thread.
    private fun postFormProgress(progress: Int, max: Int) {
        activity?.runOnUiThread {
            updateProgressBar(progress, max)
        }
    }

    /**
     * Tablets use the tablet confirmation; phones with an rdLinkedMap level use checkCancelRD;
     * otherwise the base class checkCancel runs.
     */
    private fun doCheckAndCancel(){

        if (checkifDeviceIsTablet()) {
            doTabViewCancel()
        } else if (BaseFragment.rdLinkedMap.size != 0) {
            checkCancelRD()
        } else {
            checkCancel()
        }
    }

    /**
     * Exports the content to PDF behind a cancellable dialog. Cancel sets flagHolder to false, so
     * a report that arrives later only dismisses the dialogs. A null report path shows an error
     * toast instead of opening a viewer.
     */
    private fun doExportPDF(content: FormDataWithContent){
        var flagHolder = true
        showProgressDialog {
            flagHolder = false
            dismissProgressDialog()
        }

        ExportPDFManager.getPDFReport(content,  viewModel) {
            dismissProgressDialog()
            if (flagHolder) {
                // skip when the progress dialog was cancelled
                if (it != null) {
                    showPDF(it)
                } else {
                    Toast.makeText(activity,
                        LabelManager.getInstance().getLabel("lblErrorPreviewIsNotAvailable", 9),
                        Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Dismisses both the center spinner and the PDF dialog, whichever exists.
     */
    private fun dismissProgressDialog() {
        progressDialog?.dismiss()
        pd?.dismiss()
    }

    /**
     * Leaves the form; when isCancelClicked is false, unsaved data is deleted first. On a tablet
     * without countSCAvliable, a primary, non-edit fragment with openingFragment set reloads the
     * landing fragment in place, with autoSelectPending set to the opposite of test. Every other
     * case navigates back.
     */
    private fun doBack(isCancelClicked: Boolean, countSCAvliable: Boolean = false,test:Boolean = false) {
        hideSoftKeyboard()

        if (!isCancelClicked) {
            deleteUnsaved()
        }
        if (checkifDeviceIsTablet() && !countSCAvliable) {
            val fm = this.fragmentManager

            val f = fm?.findFragmentByTag(ActionItemLandingFragment::class.java.name)
            val landingFragment = f as? ActionItemLandingFragment
            if(landingFragment !=null && mModelName == "primary" && !isEditMode && openingFragment){
                landingFragment.autoSelectPending = !test
                landingFragment.loadFormData()
            }else{
                navigateBack(null)
            }
        } else {
            navigateBack(null)
        }

    }

    /**
     * Tablet cancel confirmation. Yes removes the 409-tagged record when it was never saved or the
     * list has no data uid, goes back, restores any rdLinkedMap level and hides the main pane.
     */
    private fun doTabViewCancel() {
        val dialogClickListener = DialogInterface.OnClickListener { _, which ->
            when (which) {
                android.content.DialogInterface.BUTTON_POSITIVE -> {
                    if ((!isRecordSaved || listViewModel.dataUid.isNullOrEmpty()) && recordUIDFromTheResponse.isNotEmpty()
                    ) {
                        listViewModel.removeRecord(recordUIDFromTheResponse)
                    }
                    doBack(false, isRecordCreateFromRelatedDataControl)
                    goBackToRDForm(false)
                    if (checkifDeviceIsTablet()) {
                        val mainActivity = activity as MainActivity
                        mainActivity.setMainVisible(false)
                    }
                }
            }
        }

        AlertDialog.Builder(activity)
            .setTitle(cancelString ?: cancelAction)
            .setMessage(cancelMsgString ?: cancelMessage)
            .setPositiveButton(yesString ?: selectYes, dialogClickListener)
            .setNegativeButton(noString ?: selectNo, dialogClickListener).show()

    }

    /**
     * After time milliseconds the divider is hidden and the copy loader is dismissed on the UI
     * thread.
     */
    private fun dismissLoader(time: Long) {
        Handler().postDelayed({
            dapFragmentFormDataBinding.divider.visibility = View.GONE
            activity?.runOnUiThread {
                spinner?.dismiss()
            }
        }, time)
    }

    /**
     * Runs once, from onOutboxUpdated, after the server confirms a save of a form with unique
     * controls. It publishes the response parameter and reports a primary form's uid. It then
     * navigates: to the stored action item screen after an action item auto-save, to the related
     * data creation after a related data auto-save, or to the summary.
     */
    private fun executeAfterGetResponse(storeResult : SaveResult) {

        storeResult.parameter?.let { result ->
            val fragmentResult = parametersViewModel.getParentResponseParameterLiveData(viewModel.uid)
            fragmentResult?.value = result
        }

        if (mModelName == "primary") {
            val dataUid2 = storeResult.entryUID
            val dataUid = dataUid2 ?: ""
            Log.d( "listViewModel", "listViewModel = $listViewModel${Thread.currentThread().name}")
            listViewModel.onResult(dataUid)
            listViewModel.onResult = { }
        }
        parametersViewModel.clearParameters(viewModel.uid)

        // After an auto-save the fragment stays, because the follow-up screen is opened below
        // instead of going back.
        if (!viewModel.backNavigationAfterAutosave) {
            doBack(true, isRecordCreateFromRelatedDataControl)
        }

            if (!listViewModel.refreshing && !listViewModel.empty && modelName == "primary" && !isRecordCreateFromRelatedDataControl  && BaseFragment.rdLinkedMap.size == 0) {
            // The three branches are auto-save for an action item, auto-save for a related data
            // add (the flag is cleared and the stored header is used), and a plain save that opens
            // the summary.
            if (viewModel.backNavigationAfterAutosave && !viewModel.isRelatedDataAddClickbtn) {
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(fragmentForAutoSave, "capa.list.fragment", true)
                } else {
                    replaceFragment(fragmentForAutoSave, "capa.list.fragment", true)
                }
            } else {
                if (viewModel.isRelatedDataAddClickbtn) {
                    viewModel.isRelatedDataAddClickbtn = false
                    recordUIDFromTheResponse = ""
                    viewModel.cellForRelatadData?.let { navigateAfterSave(it)
                    }
                } else {
                    startFormSummeryFragment(storeResult.entryUID)
                }

            }

        }
        goBackToRDForm(true)
        if (isRecordCreateFromRelatedDataControl){
            SecureSettings.getInstance().setConfigValue("RelatedDataRecordCreated", "YES")
            SecureSettings.getInstance().setConfigValue("RelatedDateAdd", storeResult.entryUID ?: "")
            SecureSettings.getInstance().setConfigValue("ParentFormUID", viewModel.formUid)
        }
    }

    /**
     * Returns the extension with its dot, or "" when the file is null or does not exist.
     */
    private fun getFileExtension(f: File?): String {
        try {
            return if (f != null && f.exists()) {
                val name = f.name
                // The extension starts at the last '.', so "a.tar.gz" gives ".gz". A name
                // without a dot makes lastIndexOf return -1, substring throws, and the catch returns
                // "".
                name.substring(name.lastIndexOf("."))
            } else ""
        } catch (e: Exception) {
            return ""
        }
    }

    /**
     * Keeps isRecordSaved in sync with every content emission while the view is alive.
     */
    private fun getSavedRecordStatus() {
        viewModel.formDataContentLiveData.observe(viewLifecycleOwner) {
            updateSavedRecordStatus(it)
        }
    }

    private fun updateSavedRecordStatus(content: FormDataWithContent?) {
       content?.let {
            isRecordSaved = it.savedRecord
        }
    }

    /**
     * Restores the form and record from the last entry of rdLinkedMap and removes that entry,
     * unless this fragment creates a related record. For example, "details:1" mapped to {"F:1":
     * "D"} sets formUid "F", dataUid "D" and the level name "details". An inner key without ":" is
     * skipped. With fromSummary and level name "summery", the summary of the restored record
     * opens; exceptions are printed.
     */
    private fun goBackToRDForm(fromSummary: Boolean) {
        try {
            if (BaseFragment.rdLinkedMap.size != 0 && !isRecordCreateFromRelatedDataControl) {
                var modelName = ""
                var keyObject: Any = ""
                var count = 0
                for ((key, value) in BaseFragment.rdLinkedMap) {
                    count ++
                    if(BaseFragment.rdLinkedMap.size == count) {
                        keyObject = key

                        if (key.toString().contains(":") && key.toString().isNotEmpty()) {
                            val keys = key.toString().split(":")
                            val modelName1 = keys[0]
                            modelName = modelName1
                        }
                        for (innerMap in value) {
                            if (!innerMap.key.toString().contains(":") || innerMap.key.toString().isEmpty()) {
                                continue
                            }
                            val keys1 = innerMap.key.toString().split(":")
                            val formUid = keys1[0]
                            listViewModel.formUid = formUid
                            val dataUid = innerMap.value.toString()
                            listViewModel.dataUid = dataUid

                        }
                    }
                }
                BaseFragment.rdLinkedMap.remove(keyObject)
                if (fromSummary) {
                    if (modelName == "summery") {
                        startFormSummeryFragment(listViewModel.dataUid)
                    }
                }
            }
        }catch (e:Exception){
            e.printStackTrace()
        }
    }

    /**
     * The form progress bar is visible only for the primary form.
     */
    private fun initViews(root: View) {
        pbFormProgress = root.findViewById<View>(R.id.pb_dap_form_progress) as? ProgressBar
        if(mModelName == "primary"){
            pbFormProgress?.visibility = View.VISIBLE
        }else{
            pbFormProgress?.visibility = View.GONE
        }

    }

    /**
     * Sets the companion IMS flag, dismisses a showing cancelable dialog when coming from IMS, and
     * observes the cell list. onOutboxUpdated can call this again, which adds another observer.
     */
    private fun loadData() {
        NAVIGATED_FROM_IMS = navigatedFromImsScreen
        if (NAVIGATED_FROM_IMS){
            cancelableDialog?.let {
                if (it.isShowing){
                    it.dismiss()
                }
            }
        }
        viewModel.listViewModel = WeakReference<FormListViewModel>(listViewModel)
        viewModel.formDataWithContentLiveData.observe(viewLifecycleOwner) {
            applyFormDataList(it)
        }
    }

    /**
     * Handles one emission of the cell list. An empty or null list shows the not-found text only
     * on the first load after a "complete form" click; otherwise it is posted. A non-empty list
     * goes through the removal steps for duplicated copies (each checks isDuplicateData itself),
     * auto-population and held-view updates, and only then reaches the adapter. Every emission
     * refreshes the PDF flag and save label and increments countLoad.
     */
    private fun applyFormDataList(dataHolder: ArrayList<DapCell>?) {
        updateTitleAndBottomBar()
        if((dataHolder != null && dataHolder.size == 0) || dataHolder == null || dataHolder?.isEmpty() == true ){
            backButtonVisible()
            progressDialog?.hide()
            if(isCompleteFormClick && countLoad == 0 ){
                dapFragmentFormDataBinding.emptyText.text = labels.resolveText("Form you are looking for may be inactive or deleted")
                dapFragmentFormDataBinding.emptyText.visibility = View.VISIBLE
                isCompleteFormClick = false
            } else {
                dataHolder?.let {
                    setRecycleViewDataHolder(it)
                }
            }
        } else {

            if(isDuplicateData){
                if(viewModel.checkMaskingControlsAreAvaialbleOrNot(dataHolder)) {
                    counofMaskingFields = viewModel.checkMaskingControlsAreAvaialbleOrNotCount(dataHolder)
                    // For example, 7 masking controls keep the copy loader up for 30000 ms and 3
                    // keep it for 5000 ms.
                    loopercount = if (counofMaskingFields > 5) {
                        30000
                    } else {
                        5000
                    }
                    dismissLoader(loopercount)
                }else{
                    spinner?.dismiss()
                    dapFragmentFormDataBinding.divider.visibility = View.GONE
                }
            }else{
                dapFragmentFormDataBinding.emptyText.visibility = View.GONE
            }
            viewModel.removeAllMaskingControlValues(dataHolder,isDuplicateData)
            removeSignatureForDuplicateCopy(dataHolder)
            removeAttachmentForDuplicateCopy(dataHolder)
            removeSystemIdForDuplicateCopy(dataHolder)
            removeActionItemsAndRelatedData(dataHolder)
            viewModel.removeSectionWiseField(dataHolder,isDuplicateData)
            autoPopulateControl(dataHolder)
            updateValueForControl(dataHolder)
            // The adapter gets the list at once and again when setRecycleViewDataHolder's delayed
            // post runs.
            recyclerAdapter.dataHolder = dataHolder
            setRecycleViewDataHolder(dataHolder)
        }
        isPDFIconVisible = viewModel.getPdfButtonVisibleorNot()
        SaveButton = viewModel.getSaveButtonName()
        dapFragmentFormDataBinding.emptyText.setTypeface(boldType)
        countLoad += 1
        invalidateOptionsMenu()
    }

    // Runs when the lookup download has finished; acts only if the event still carries its value.
    private fun performActionAfterLookupDownload(
        header: DapCell.RelatedDocumentsHeader?,
        card: DapCell.RelatedDocumentCard?,
        updateFlag: Boolean?,
        event: OneShotValue
    ) {
        // The flag is set even when the event value was already taken, but the navigation runs
        // only for the first taker.
        BaseFragment.isLookUpdaownloadedFinished = true
        if (event.take() != null) {
            cancelSpinnerBackToHomeScreen(false)
            header?.let {
                createRelatedDocuments(it)
            }
            if (card != null && updateFlag != null) {
                updateRelatedData(card, updateFlag)
            }
        }
    }

    /**
     * Stores whether the form has action items and, if it does, syncs the action items from the
     * calendar repository.
     */
    private fun onResumeActionItemsChanged(hasActionItems: Boolean?) {
        viewModel.hasActionItems = hasActionItems
        if (viewModel.hasActionItems==true){
            checkActionItemsArrayCreate()
        }
    }

    /**
     * Key listener for phone forms opened from a related document card. Only the key-up event
     * counts: back returns true, and with an rdLinkedMap level open it either asks first
     * (modified) or restores the level and pops the back stack. Other keys and key-down events
     * return false.
     */
    private fun onResumeBackKey(view: View, keyCode: Int, event: KeyEvent): Boolean {

        if (event.action != KeyEvent.ACTION_UP) return false
        var goBack = true
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (rdLinkedMap.size != 0){
                if(modified){
                    checkCancelRD()
                }else{
                    goBackToRDForm(false)
                    goBackStack()
                }
            }
            goBack = true
        } else {
            goBack = false
        }
        return goBack
    }

    private fun onViewCreatedActionItemsChanged(hasActionItems: Boolean?) {
        viewModel.hasActionItems = hasActionItems
    }

    /**
     * Stores and posts the metadata, then shows the form dialog once if the view model's alert
     * event reports true.
     */
    private fun onViewCreatedMetaDataReceived(md:String) {
        downloadedMetaData = md
        metadata.postValue(md)
        viewModel.notifyAlertDialog.observeOnce { alert ->
            onMetaDataAlertShown(alert)
        }
    }

    private fun onMetaDataAlertShown(alert:Boolean) {
        if(alert) {
            showDialogFormDap("FormFragment")
        }
    }

    /**
     * Handles outbox responses and always dismisses the progress dialog. A 200 reloads the form
     * after child form navigation when there are no unique controls; for the saved entry uid it
     * clears orphan action items and runs executeAfterGetResponse once per save. A 409 for the
     * saved uid keeps that uid for removal, disables save while unsaved, and shows one uniqueness
     * alert. Exceptions are printed.
     */
    private fun onOutboxUpdated(entityInfo: DapOutboxUpdatedEntityInfo) {
        try{

            if (entityInfo.responseCode == 200){
                if (SecureSettings.getInstance().getConfigValue("ChildFormNavigation").toString() == "YES" && isuniqunessProperty == false) {
                    loadData()
                }
                if (entryUid == entityInfo.dataUid) {
                    progressDialog?.dismiss()
                    // The counter starts at 0 for each save, so the first matching 200 raises it
                    // to 1 and later ones for the same save are ignored.
                    if (viewModel.executeOnceAfterRecordResponse == 0) {
                        viewModel.executeOnceAfterRecordResponse += 1
                        DatabaseManager.getInstance().execSql(OrphanActionItemEntity.getClearStatement())
                        storeResult?.let { executeAfterGetResponse(it) }
                    }
                } else {
                    progressDialog?.dismiss()
                }
            }
            else if (entityInfo.responseCode == 409) {
                if (entryUid == entityInfo.dataUid) {
                    entryUid = ""
                    recordUIDFromTheResponse = entityInfo.dataUid
                    progressDialog?.dismiss()
                    val labelNames = viewModel.getLablesFromUid(UniqueControls)
                    val datauid1 = listViewModel.dataUid
                    if (!isRecordSaved || datauid1 == null || datauid1.length == 0) {
                        viewModel.saveEnabletofalse()
                    }
                    if (!isAlertDisaplying) {
                        uniquenessAlertMessage(labels.resolveText("Data already exists with the same value for")+" "+labelNames)
                    }
                } else {
                    progressDialog?.dismiss()
                }
            } else {
                progressDialog?.dismiss()
            }
        } catch (e:Exception) {
            e.printStackTrace()
            progressDialog?.dismiss()
        }

    }

    /**
     * For a duplicated record, deletes every action item card unless addActionItemClicked is set,
     * and every related document card unless addRelatedDataClicked is set.
     */
    private fun removeActionItemsAndRelatedData(items: ArrayList<DapCell>) {
            if (isDuplicateData) {
                // Collect the action item cards to be deleted
                val actionitemviews = items.filterIsInstance<DapCell.ActionItemCard>().toMutableList()

                // Delete the action items of the duplicate copy
                for (cell in actionitemviews) {
                    if (actionitemviews.isNotEmpty() && !addActionItemClicked) {
                        viewModel.deleteActionItem(cell as DapCell.ActionItemCard)
                    }
                }
                val relatedDataViews = items.filterIsInstance<DapCell.RelatedDocumentCard>().toMutableList()
                for (cell in relatedDataViews) {
                    if (relatedDataViews.isNotEmpty() && !addRelatedDataClicked) {
                        viewModel.deleteRelatedDocument(cell as DapCell.RelatedDocumentCard)
                    }
                }
            }
    }

    /**
     * For a duplicated record, deletes every attached file, including stored files, and refreshes
     * the bar after each.
     */
    private fun removeAttachmentForDuplicateCopy(items: ArrayList<DapCell>) {
        if (isDuplicateData) {
            // Collect the FileControl cells to be deleted
            val attachmentViews = items.filterIsInstance<DapCell.FileControl>().toMutableList()
            if (attachmentViews.isNotEmpty()) {
                // Delete the file attachments of the duplicate copy
                attachmentViews.forEach {
                    if (it is DapCell.FileControl) {
                        deleteFile(it, true)
                    }
                }
            }
        }
    }

    /**
     * Clears each signature control of a duplicated record (adapter view type 18) and pushes the
     * cleared value through updateValue, once per fragment.
     */
    private fun removeSignatureForDuplicateCopy(items: ArrayList<DapCell>) {
        if (isDuplicateData && !addSignatureClicked) {
            addSignatureClicked = true
                // Collect the signature controls (item view type 18)
                val SignatureViews = items.filterIsInstance<DapCell.Control>().filter { FormDataRecyclerAdapter.getItemViewType(it.control.controlType) == 18 }.toMutableList()

                // Clear the signature values of the duplicate copy
                SignatureViews.forEach {
                    if (it is DapCell.Control) {
                        it.value.value = null

                    }
                    updateValue(it as DapCell.Control)
                }

        }
    }

    /**
     * Clears each system id control of a duplicated record (adapter view type 16) and lets the
     * view model apply the null to that control.
     */
    private fun removeSystemIdForDuplicateCopy(items: ArrayList<DapCell>) {
        if (isDuplicateData) {
            // Collect the system id controls (item view type 16)
            val SystemIdsViews = items.filterIsInstance<DapCell.Control>().filter { FormDataRecyclerAdapter.getItemViewType(it.control.controlType) == 16 }.toMutableList()
            // Clear the system ids of the duplicate copy
            SystemIdsViews.forEach {
                if (it is DapCell.Control) {
                    it.value.value = null
                    viewModel.checkUpdateNullsToSystemIdforaDuplicateRecord(it.control.uid,it.control)

                }
            }
        }
    }

    /**
     * Cancels waiting for the lookup selection result; observers are removed only while the
     * fragment still has a view.
     */
    private fun showCancelableSpinnerCancelClicked(view: View) {
        cancelableDialog?.dismiss()
        if (getView() != null) {
            val owner = viewLifecycleOwner
            listViewModel.selectionResultData.removeObservers(owner)
        }
    }

    /**
     * Opens the PDF in an external viewer through the FileProvider authority, with a read grant
     * and a new task. If no app handles application/pdf, a toast appears instead.
     */
    private fun showPDF(pathToPDFFile: String) {
        val activity = activity ?: return

        val pdfFile = File(pathToPDFFile)

        val target = Intent(Intent.ACTION_VIEW)
        target.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
        target.setDataAndType(
            FileProvider.getUriForFile(
                activity,
                "com.quarivo.mobilepro.provider",
                pdfFile
            ), "application/pdf"
        )
        target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            activity.startActivity(target)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                activity,
                LabelManager.getInstance()
                    .getLabel("lblPreviewIsNotAvailableToFormat", 9),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * The dialog is built once; each call rewires its button to the latest cancel callback before
     * showing it.
     */
    private fun showProgressDialog(onCancelDapFln: () -> Unit) {
        if(pd==null) {
            activity?.let {
                pd = Dialog(it)
                pd?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
                pd?.setContentView(R.layout.dialog_progress)
                pd?.setCancelable(false)
            }
        }
        pd?.apply {
            findViewById<Button>(R.id.button)?.visibility=View.VISIBLE
        }
        pd?.apply {
            findViewById<Button>(R.id.button)?.typeface = regularType
        }
        pd?.apply {
            findViewById<Button>(R.id.button)?.text = LabelManager.getInstance().getLabel("lblCancel", 9)
        }
        pd?.apply {
            findViewById<Button>(R.id.button)?.setOnClickListener {
                onCancelDapFln()
            }
        }
        pd?.show()
    }

    /**
     * Audio recording dialog driven by viewModel.recording: 0 idle, 1 recording, 2 stopped. The
     * first tap starts recording and a once-a-second timer, and a failed start sets 2. A second
     * tap stops, closes the dialog and calls onStopResult. Cancel removes pending timer updates
     * and stops a running recording without calling onStopResult.
     */
    private fun showRecordDialog(onStopResult: () -> Unit) {
        val handler = Handler()
        val listenerOnCancel = DialogInterface.OnClickListener { _, _ ->
            handler.removeCallbacksAndMessages(null)
            if (viewModel.recording == 1) {
                viewModel.recording = 2
                stopRecording()
            }
        }
        val startAnimation = AnimationUtils.loadAnimation(activity,R.anim.record_button)
        val layoutRecord = layoutInflater.inflate(R.layout.dialog_record, null)
        val builderRecord = AlertDialog.Builder(activity)
            .setView(layoutRecord).setNegativeButton(LabelManager.getInstance().getLabel("lblCancel", 9), listenerOnCancel)
        val alertDialogRecord: AlertDialog = builderRecord.create()
        val btnRecord = layoutRecord.findViewById<ImageButton>(R.id.btn_record)
        val lblTimer = layoutRecord.findViewById<TextView>(R.id.lbl_timer)
        verifyMicPermissions(3)
        lblTimer.text = "00:00"
        viewModel.recording=0
        btnRecord.setOnClickListener {
            if(viewModel.recording==0) {
                Logger.instance.info("On record clicked - start record")
                btnRecord.startAnimation(startAnimation)
                viewModel.recording = 1
                btnRecord.setImageResource(R.drawable.ic_recording)
                if(startRecording()){
                    val startTime = System.currentTimeMillis()
                    // Updates the elapsed time label once a second while recording
                    handler.postDelayed(object : Runnable {
                        override fun run() {
                            // For example, 65000 ms after the start the label reads "01:05".
                            val elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000
                            lblTimer.text = String.format("%02d:%02d", elapsedSeconds / 60, elapsedSeconds % 60)
                            handler.postDelayed(this, 1000)
                        }
                    }, 1000)
                }
                else{
                    viewModel.recording=2
                }
            }
            else if(viewModel.recording==1) {
                Logger.instance.info("On record clicked - stop record")
                btnRecord.startAnimation(startAnimation)
                viewModel.recording=2
                stopRecording()
                alertDialogRecord.dismiss()
                onStopResult()
                handler.removeCallbacksAndMessages(null)
            }
        }
        alertDialogRecord.show()
    }

    /**
     * If a summary fragment already exists under its class-name tag, only its dataUid changes and
     * nothing is replaced. Otherwise a new summary replaces the current fragment, which for null
     * gets "".
     */
    private fun startFormSummeryFragment(dataUid: String?) {
        val existingSummeryFragment = fragmentManager?.findFragmentByTag(
            FormSummeryFragment::class.java.name
        )

        if (existingSummeryFragment is BaseFragment) {
            if (existingSummeryFragment is FormSummeryFragment) {
                existingSummeryFragment
            } else {
                null
            }?.dataUid = dataUid.orEmpty()
        } else {

            // hasActionItems!! throws if it is still null. Tablets with action items use
            // replaceFragmentWithToolbar, and all other cases use replaceFragment.
            if(checkifDeviceIsTablet() && viewModel.hasActionItems!!) {
                replaceFragmentWithToolbar(FormSummeryFragment("dap_form_summery_view_model").apply {
                    this.dataUid = dataUid.orEmpty()
                }, FormSummeryFragment::class.java.name, true)
            }
            else {
                replaceFragment(FormSummeryFragment("dap_form_summery_view_model").apply {
                    this.dataUid = dataUid.orEmpty()
                }, FormSummeryFragment::class.java.name, true)
            }
        }
    }

    /**
     * Sets up a MediaRecorder for MPEG-4/AAC audio into a new temp file, whose path is kept in the
     * view model. A setup or start failure releases the recorder, clears it and returns false, so
     * the dialog marks the recording stopped.
     */
    private fun startRecording() : Boolean {
        viewModel.mRecorder = MediaRecorder()
        try {
            viewModel.mRecorder?.setAudioSource(MediaRecorder.AudioSource.MIC)
            viewModel.mRecorder?.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            viewModel.mFileName = fileRepository.createTempFile().absolutePath
            viewModel.mRecorder?.setOutputFile(viewModel.mFileName)
            viewModel.mRecorder?.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
        }catch(ex : RuntimeException)
        {
            Logger.instance.error("audio record setup failed")
            viewModel.mRecorder?.release()
            viewModel.mRecorder = null
            return false
        }catch(ex : IOException)
        {
            Logger.instance.error("audio record setup failed")
            viewModel.mRecorder?.release()
            viewModel.mRecorder = null
            return false
        }

        try {
            viewModel.mRecorder?.prepare()
            viewModel.mRecorder?.start()
            return true
        } catch (e: Exception) {
            Logger.instance.error("prepare() or start() failed")
            viewModel.mRecorder?.release()
            viewModel.mRecorder = null
            return false
        }
    }

    /**
     * MediaRecorder.stop throws a RuntimeException when nothing usable was recorded; that is
     * ignored and the recorder is released and cleared either way.
     */
    private fun stopRecording() {
        viewModel.mRecorder?.let {
            try {

                it.stop()

            } catch (e: RuntimeException) {
            }
            it.release()
            viewModel.mRecorder = null
        }
    }

    private fun subscribeToImageEditing() {
        imageEditorViewModel.editedFileInfo().observe(viewLifecycleOwner) { onImageEdited(it) }
    }

    /**
     * A non-null edited file goes to the view model, and the form is marked modified.
     */
    private fun onImageEdited(info: DapFileInfo?) {
        if (info != null) {
            viewModel.notifyImageEdited(info)
            refreshBar()
        }
    }

    private fun subscribeToSubFormDataResult() {
        // Observe the response parameters for this form's uid
        parametersViewModel.getResponseParameterLiveData(viewModel.uid)
            ?.observe(viewLifecycleOwner) { handleSubFormDataResult(this, it) }
    }

    /**
     * Applies a sub screen's response. Action item and file annotation holders write the sub
     * form's values back to their control and position. Related data holders add the documents and
     * start an auto-save. The response LiveData is then set to null, so a later observe does not
     * apply the same parameter again.
     */
    private fun handleSubFormDataResult(fragment: FormDataFragment, parameter: Parameter?) {
        if (parameter != null) {
            when (parameter) {
                is Parameter.ActionItemHolder -> {
                    val data = parameter.formDataWithContent.data?.values ?: ArrayList()
                    val uid = parameter.formDataWithContent.data?.uid ?: ""
                    val editedFile = parameter.formDataWithContent.modifiedFiles
                    fragment.viewModel.editActionItem(
                        parameter.controlUid,
                        parameter.position,
                        data,
                        editedFile,
                        uid
                    )
                    fragment.refreshBar()
                }
                is Parameter.FileAnnotationHolder -> {
                    val data = parameter.formDataWithContent.data?.values ?: ArrayList()
                    fragment.viewModel.editDapFileAnnotation(
                        parameter.controlUid,
                        parameter.position,
                        parameter.repeaterUid,
                        parameter.repeaterRecord,
                        data
                    )
                    fragment.refreshBar()
                }

                is Parameter.RelatedDataResponseHolder -> {
                    fragment.viewModel.addRelatedDocumentsToControl(parameter)
                    fragment.refreshBar()
                    fragment.viewModel.save(
                        fragment.isRecordCreateFromRelatedDataControl,
                        fragment.isBackToRelatedData,
                        fragment.navigatedFromAuditScreen,
                        fragment.navigatedFromImsScreen,
                        true
                    )

                }
                else -> {}
            }
            fragment.parametersViewModel.getResponseParameterLiveData(fragment.viewModel.uid)?.value = null

        }
    }

    /**
     * Shows the non-cancelable uniqueness alert; isAlertDisaplying stays true until OK, which
     * stops onOutboxUpdated from stacking alerts. Exceptions are ignored.
     */
    private fun uniquenessAlertMessage(s: String) {
        try {
            val view = view
            val dialog: AlertDialog.Builder =
                AlertDialog.Builder(requireActivity())


            dialog.setTitle(
                labels.resolveText("Unique Criteria Violation")
            )
            dialog.setMessage(s).setCancelable(false)
                .setPositiveButton(
                    labels.resolveText("Ok")
                ) { ds, _ ->
                    isAlertDisaplying=false
                    ds.dismiss()
                }
            val alert = dialog.create()
            isAlertDisaplying=true
            alert.show()
        } catch (e: Exception) {

        }

    }

    /**
     * For sub screens, an action item or file annotation request parameter becomes the view
     * model's request value and its content is loaded as the cells; other parameter types are
     * ignored.
     */
    private fun applyParameterUpdate(fragment: FormDataFragment, reload: Boolean, parameter: Parameter?) {
        if (parameter != null) {
            when (parameter) {
                is Parameter.ActionItemHolder -> {
                    fragment.viewModel.requestParameterValue = parameter
                    fragment.viewModel.queryFormDataWithContentAsCells(reload, parameter.formDataWithContent)
                }
                else -> {}
            }
            when (parameter) {
                is Parameter.FileAnnotationHolder -> {
                    fragment.viewModel.requestParameterValue = parameter
                    fragment.viewModel.queryFormDataWithContentAsCells(reload, parameter.formDataWithContent)
                }
                else -> {}
            }
        }
    }

    /**
     * Queries the cells with the audit and IMS context held by the base class, follows the
     * parent's request parameter for sub screens, and disables the form when it is the audit
     * acknowledge form.
     */
    private fun updateDataWithContent(reload: Boolean) {
        viewModel.queryFormDataWithContentAsCells(
            reload,
            null,
            navigatedFromAuditScreen,
            typeString,
            employeeList as ArrayList<String>,
            auditProgramEntity,
            LeadAuditorList as ArrayList<String>,
            navigatedFromImsScreen,

            incidentIsLocked,
            imsEntityId,
            imsTypeList as ArrayList<Int>,
            SectionName
        )
        parametersViewModel.getParentRequestParameterLiveData(viewModel.uid)?.observe(viewLifecycleOwner) {
            applyParameterUpdate(this, reload, it)
        }
        viewModel.disableFormDataWithContent(auditAcknowladgeFormUID, disableauditAcknowladgeForm)
    }

    private fun updateProgressBar(maxProgressCount: Int, progressCount: Int) {
        Log.d("ProgressLog", "maxProgressCount: $maxProgressCount  | progressCount: $progressCount")
        pbFormProgress?.let { progressBar ->
            progressBar.setProgressWithTint(
                maxProgressCount,
                progressCount
            )
        }
    }

    /**
     * Progress is counted only for the primary form, over the adapter's current cells.
     */
    private fun updateProgressCount() {

        if (mModelName == "primary") {
            dapFormProgressManager.startCounting(recyclerAdapter.dataHolder, formContentDao)
        }
    }

    /**
     * Broadcasts the toolbar title and hides the bottom bar. The audit program title wins when
     * coming from audit and non-empty, then a non-empty IMS title, else the form title.
     */
    private fun updateTitleAndBottomBar() {
        val context = AppContextHolder.getInstance().context
        if (context != null) {
            val intent = Intent("com.quarivo.mainactivity.updatetoolbar")
            val title = auditProgramTitle
            val metadataTitle = imsTitle
            when {
                navigatedFromAuditScreen && title.isNotEmpty() -> {
                    intent.putExtra("ra_title", auditProgramTitle)
                }

                (navigatedFromImsScreen && metadataTitle != null && metadataTitle.isNotEmpty()) -> intent.putExtra("ra_title", imsTitle)
                else -> {
                    intent.putExtra("ra_title", viewModel.title)
                }
            }

            intent.putExtra("bottom_bar", false)
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
        }
    }

    private fun updateTitleBar() {
        // update bottom bar
        val searchItem = (activity as AppCompatActivity?)?.supportActionBar?.customView?.findViewById<SearchView>(ResourceIds.searchView)
        searchItem?.visibility = View.GONE
        updateTitleAndBottomBar()
    }

    /**
     * Runs once per updateValue result. A change refreshes the bar, runs cancelSpinner for
     * selection control types after a picker return, and clears dependent controls when the value
     * became null. The picker flags reset when the control matches changedControlId, and
     * treeViewClicked is always cleared.
     */
    private fun onValueUpdated(fragment: FormDataFragment, control: DapCell.Control, changed: Boolean) {
        if(changed) {
            if(fragment.isSelectionControl && (control.control.controlType == "TreeView" || control.control.controlType == "MultipleChoice" || control.control.controlType == "SingleAutoComplete" || control.control.controlType == "MultiAutoComplete")) {
                fragment.cancelSpinner()
            }
            fragment.refreshBar()
            if(control.value.value==null){
                fragment. setClearDepenedentControls(control)
            }
        }
        if (control.control.uid == fragment.changedControlId){
            fragment.SinglepickListUpdated = false
            fragment.multipickListUpdated = false
            fragment.isShowing = false
        }
        fragment.treeViewClicked = false
    }

    /**
     * When updateValueControl is set, every tracked holder receives each control cell in turn. The
     * holder keyed by controlId also re-initialises its static icon, and the flag is cleared
     * during the pass. Exceptions are ignored.
     */
    private fun updateValueForControl(list:ArrayList<DapCell>){
        try {
            if (updateValueControl==true){
                for (item in list){
                    if (item is DapCell.Control){
                        val keys = viewsMap.keys
                        for ( key in keys){
                            if (controlId != "" && key==controlId)
                                mapHolder[key]?.initStaticIcon(item.properties,false)

                            mapHolder[key]?.updateValue(item)
                            updateValueControl=false
                        }
                    }
                }
            }
        }catch (e:Exception){}
    }

    /**
     * Resets the companion repeater flag and validates on the IO dispatcher only while saveChange
     * is true.
     */
    private fun handleSectionFieldsLoaded(fragment: FormDataFragment, item: MenuItem, list: ArrayList<*>?) {
        KEY_REPEATER = false
        if(list != null && fragment.saveChange){
            CoroutineScope(Dispatchers.IO).launch {
                @Suppress("UNCHECKED_CAST")
                SectionFieldValidation(fragment, list as ArrayList<DapCell>, item).validate()
            }
        }
    }

    /**
     * The observer stays registered, so each later emission while saveChange is true validates
     * again.
     */
    private fun validateSectionField(item: MenuItem) {
        viewModel.formDataWithContentLiveData.observe(viewLifecycleOwner) {
            handleSectionFieldsLoaded(this, item, it)
        }
    }

    /**
     * Requests microphone permission with the given code when it is not granted or there is no
     * context, and reports whether it was already granted.
     */
    private fun verifyMicPermissions(requestCode: Int): Boolean {
        val permissionState = context?.let { ContextCompat.checkSelfPermission(it, Manifest.permission.RECORD_AUDIO) }
        if (permissionState == null || permissionState != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(permissionsMic, requestCode)
            return false
        }
        return true
    }

    /**
     * Opens ActionItemsFragment to add an action item to a multiple action item control. Position
     * -1 in the holder marks a new item. The filter's data source is the card record when formUid
     * equals dataUid, else the list's dataUid, else this form's uid; when editing it comes from
     * the loaded content. Offline with unique controls shows an alert; a saved, unmodified record
     * navigates at once; otherwise the form is auto-saved first.
     */
    fun addActionItem(cell: DapCell.MultipleActionItemHeader) {
        val dataWithContent = viewModel.getDataWithContentForActionItem(cell)
        addActionItemClicked = true
        val holder = Parameter.ActionItemHolder(dataWithContent, -1, cell.controlUid)
        parametersViewModel.setRequestParameter(viewModel.uid, holder)

        val fragment = ActionItemsFragment()
        fragment.readOnly = false
        fragment.sourceModule = ActionItemForm.DAP_MODULE
        fragment.moduleId = 75L
        fragment.enableBackArrow = true
        fragment.sourceUid = viewModel.formUid
        fragment.sourceIdUi = viewModel.uid
        fragment.dapMode = true
        fragment.formData = dataWithContent
        fragment.recordFlag = true
        if(viewModel.formUid == listViewModel.dataUid) {
            fragment.sourceFindingUid = cell.recordUid
        } else {
            fragment.sourceFindingUid = listViewModel.dataUid
        }
        val filter = ActionItemFilter()
        if (listViewModel.isEditingData()){
            val stringHolder = Ref.ObjectRef<String>()
            stringHolder.element = ""
            viewModel.formDataContentLiveData.observe(this.viewLifecycleOwner) {
                addActionItemListener(fragment, stringHolder, filter, holder, it)
            }


        }else{
            if(viewModel.formUid == listViewModel.dataUid) {
                filter.dataSourceUid = cell.recordUid
                fragment.sourceFindingUid = cell.recordUid
            } else if (!listViewModel.dataUid.equals("", true)) {
                filter.dataSourceUid = listViewModel.dataUid
                fragment.sourceFindingUid = listViewModel.dataUid
            } else {
                filter.dataSourceUid = viewModel.uid
                fragment.sourceFindingUid = viewModel.uid
            }

            filter.controlUid = holder.controlUid
            filter.moduleId = 75L
            fragment.setFilter(filter)
        }
        // isOnline is checked here, while the save menu checks isConnected.
        if ((!HttpClient.instance.isOnline() && isuniqunessProperty)) {

            alertMessage(labels.resolveText("This form doesn't support offline data submission"))
        }else if(isRecordSaved && !modified){

            if(isRecordSaved && !modified){
                if(checkifDeviceIsTablet()){
                    replaceFragmentWithToolbar(fragment, "capa.list.fragment", true)

                }else{ replaceFragment(fragment, "capa.list.fragment", true)}


            }
        }else{
            if (isuniqunessProperty){
                showCenterProgressDialog()
                progressDialog?.show()
            }
            viewModel.save(isRecordCreateFromRelatedDataControl, isBackToRelatedData, navigatedFromAuditScreen, navigatedFromImsScreen, true).observe(viewLifecycleOwner) {
                checkForAddActionItemListener(this, it)
            }
            // With unique controls the navigation waits for the outbox: executeAfterGetResponse
            // later opens fragmentForAutoSave.
            fragmentForAutoSave = fragment
            viewModel.backNavigationAfterAutosave = true
            if (!isuniqunessProperty){
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(fragment, "capa.list.fragment", true)
                } else {
                    replaceFragment(fragment, "capa.list.fragment", true)
                }
            }
            }
    }

    /**
     * Starts the camera for a repeater record; the result arrives with request code 2, where
     * repeaterRecIdCamera picks the record.
     */
    fun addImageFromCameraToRepeaterRecord(repeaterUid: String,repeaterRecIdCamera: Int) {
        isDuplicateData=false
        secUid = repeaterUid
        this.repeaterRecIdCamera = repeaterRecIdCamera
        this.attachmentManager = AttachmentManager(activity, this, 75)
        val intent = attachmentManager!!.createCameraIntent(activity)
        if(checkifDeviceIsTablet()){
            (activity as MainActivity).setLocationChangeAllowed(true)
        }
        intent?.let {
            startActivityForResult(intent, 2)
            Log.v("CAM315", "Start external Camera app")
        }
    }

    fun addImageFromCameraToSection(sectionUid: String) {
        isDuplicateData=false
        this.attachmentManager = AttachmentManager(activity, this, 75)
        // -1 makes the camera result go to the section rather than a repeater record.
        repeaterRecIdCamera = -1 // Resetting the value to -1

        val intent = attachmentManager!!.createCameraIntent(activity)
        secUid = sectionUid
        if (checkifDeviceIsTablet()) {
            (activity as MainActivity).setLocationChangeAllowed(true)
        }
        intent?.let {
            startActivityForResult(intent, 2)
            Log.v("CAM315", "Start external Camera app")
        }
    }

    /**
     * Opens the file picker for a repeater record with request code 1. When storage permission is
     * missing, nothing opens here; a grant for code 1 later re-enters addImageFromGalleryToSection
     * with secUid.
     */
    fun addImageFromGalleryToRepeaterRecord(sectionUid: String,repeaterRecordId: Int) {
        isDuplicateData = false
        val am = AttachmentManager(activity, this, 75)
        val hasPermission = am.checkStoragePermissions(activity as MainActivity, 1)
        secUid = sectionUid
        if (hasPermission) {
            val intent = am.createFilePickerIntent(activity)
            intent?.let {
                isSectionRecord = false
                this.repeaterRecordId = repeaterRecordId

                intent.putExtra(Intent.EXTRA_MIME_TYPES, AttachmentManager.getSupportedMimeTypes())
                startActivityForResult(intent, 1)
            }
        }
    }

    fun addImageFromGalleryToSection(sectionUid: String) {
        isDuplicateData = false
        val am = AttachmentManager(activity, this, 75)
        val hasPermission = am.checkStoragePermissions(activity as MainActivity, 1)
        secUid = sectionUid
        if (hasPermission) {
            val intent = am.createFilePickerIntent(activity)
            intent?.let {
                isSectionRecord = true
                intent.putExtra(Intent.EXTRA_MIME_TYPES, AttachmentManager.getSupportedMimeTypes())
                startActivityForResult(intent, 1)
            }
        }
    }

    /**
     * Adds a repeater record unless the audit acknowledge form is disabled, clearing the stored
     * repeater and section session states first.
     */
    fun addRecordToRepeater(repeaterUid: String) {
        if(!disableauditAcknowladgeForm) {
            FormSessionHelper().setRepeaterState("")
            FormSessionHelper().setSectionState("")

            viewModel.addRecordToRepeater(repeaterUid)
            refreshBar()
        }
    }

    /**
     * Discards this session's unsaved work. In the background it removes the 409-tagged record
     * when unsaved, cleans temp files unless this is a related data flow, and syncs action items
     * for saved forms with unique controls. On the calling thread it clears the parameters and
     * selection and logs the close event. Any exception navigates back.
     */
    override fun deleteUnsaved() {
        try {
            GlobalScope.launch(Dispatchers.IO) {
                if ((!isRecordSaved || listViewModel.dataUid.isNullOrEmpty()) && recordUIDFromTheResponse.isNotEmpty()) {
                    listViewModel.removeRecord(recordUIDFromTheResponse)
                }
                if (!isRecordCreateFromRelatedDataControl && !isBackToRelatedData) {
                    viewModel.cleanupTmpFileDirectory()
                }
                if (isuniqunessProperty && isRecordSaved) {
                    CalendarActionItemRepository.getInstance().syncInBackground()
                }
            }
            parametersViewModel.getParentResponseParameterLiveData(viewModel.uid)?.value = null
            parametersViewModel.clearParameters(viewModel.uid)
            stringsSelectedItems.clear()

            logger.logEvent(
                DapAction.DapCloseDocumentWithoutSave,
                 viewModel.formUid,
                 "00000000-0000-0000-0000-000000000000"
            )
        } catch (e: Exception) {
            navigateBack(null)
        }
    }

    fun getControlInformationOfUnMasking(changedCell: DapCell.Control, unmaskedValue: Boolean) {
        viewModel.updateValueForMasking(changedCell,unmaskedValue)
    }

    fun getControlInformationOfUnMaskingFileUpload(changedCell: DapCell.FileControl) {
        viewModel.updateValueForMaskingFileUpload(changedCell)
    }

    /**
     * A null status from the view model counts as masked.
     */
    fun getFiledIsUnmaskedOrNot(changedCell: DapCell.Control): Boolean {
            return viewModel.getStatusOfFieldUnMask(changedCell) == true
    }

    fun getFiledIsUnmaskedOrNotFileUpload(changedCell: DapCell.FileControl): Boolean {
        return viewModel.getStatusOfFieldUnMaskFileUpload(changedCell) == true
    }

    fun getAutoPopulateControlIsOrNot(changedCell: DapCell.Control): Boolean {
        return viewModel.getStatusOfControl(changedCell) == true
    }

    /**
     * Observes the auto-populate refresh once and refreshes the bar only when it reports true.
     */
    fun checkForAutoPopulate(changedCell: DapCell.Control){

        val autoPopulateLiveData = viewModel.refreshControlsonRecordCreation(changedCell)
        autoPopulateLiveData.observeOnceWithOwner(viewLifecycleOwner) { isAutoPopulate: Boolean ->
            if (isAutoPopulate) {
                refreshBar()
            }
        }
    }

    /**
     * Returns the view model's answer for whether the value changed; the bar is refreshed only
     * when it reports no change.
     */
    fun checkIfPreviousMatchesCurrentControlValue(changedCell: DapCell.Control,currentValue:String):Boolean{
        val controlValueIsDifferent = viewModel.checkIfValueInControlIsChanged(changedCell,currentValue)
       if (!controlValueIsDifferent) {
            refreshBar()
       }

        return controlValueIsDifferent
    }

    /**
     * Passes the file's content to a new "subcontrol" FormDataFragment through the request
     * parameter; its applyParameterUpdate loads it, and the response comes back through
     * handleSubFormDataResult.
     */
    fun editFileAnnotation(fileCell: DapCell.FileControl) {
        val dataWithContent = viewModel.getDataWithContentForFileAnnotation(fileCell)
        val parameter = Parameter.FileAnnotationHolder(
            dataWithContent,
            fileCell.control.uid,
            fileCell.repeaterUid,
            fileCell.position,
            fileCell.repeaterRecord
        )
        parametersViewModel.setRequestParameter(viewModel.uid, parameter)

        // On a tablet, replaceFragment is used only when no ActionItemLandingFragment is found and
        // the list is neither refreshing nor empty. Otherwise replaceFragmentWithToolbar is used. Phones always
        // use replaceFragment.
        if (checkifDeviceIsTablet()){
            val fm = fragmentManager
            val actionItemLandingDetailFragmentTag =
                ActionItemLandingFragment::class.java.name
            val frag =
                fm?.findFragmentByTag(actionItemLandingDetailFragmentTag)
            val feedback =
                frag as? ActionItemLandingFragment
            if (feedback == null && !listViewModel.refreshing && !listViewModel.empty) {
                replaceFragment(
                    FormDataFragment("subcontrol"),
                    "FormDataFragment",
                    true
                )
            } else {
                replaceFragmentWithToolbar(
                    FormDataFragment("subcontrol"),
                    "FormDataFragment",
                    true
                )
            }
        } else {
            replaceFragment(
                FormDataFragment("subcontrol"),
                "FormDataFragment",
                true
            )
        }

    }

    /**
     * Blocked while the audit acknowledge form is disabled.
     */
    fun deleteRecordFromRepeater(repeaterUid: String, position: Int) {
        if (!disableauditAcknowladgeForm) {
            viewModel.deleteRecordInRepeater(repeaterUid, position)
            refreshBar()
        }
    }

    fun deleteFile(fileCell: DapCell.FileControl, deleteStored: Boolean) {
        viewModel.deleteFile(fileCell, deleteStored)
        refreshBar()
    }

    fun deleteRelatedDocument(relatedDocumentCard: DapCell.RelatedDocumentCard) {
        viewModel.deleteRelatedDocument(relatedDocumentCard)
        refreshBar()
    }

    /**
     * Opens the related data list with a request holding the linked form, existing selections,
     * columns and the control's record limit. Summary parameters are cleared and the data uid
     * emptied first.
     */
    fun addRelatedDocuments(relatedDataHeader: DapCell.RelatedDocumentsHeader) {
        val parameter = Parameter.RelatedDataRequestHolder(
            viewModel.getRelatedDocumentFormUid(relatedDataHeader),
            viewModel.getAlreadySelectedRelatedDocuments(relatedDataHeader),
            viewModel.getRelatedDocumentDisplayColumns(relatedDataHeader),
            viewModel.getRelatedDocumentSearchColumns(relatedDataHeader),
            relatedDataHeader.properties.numberOfRecords.value,
            relatedDataHeader.controlUid,
            relatedDataHeader.repeaterUid,
            relatedDataHeader.repeaterRecord
        )
        addRelatedDataClicked = true
        // Removes all pre-existing parameters saved in FormSummaryFragment,
        // leaving the one corresponding to this FormDataFragment

        parametersViewModel.clearParameters(FormSummeryFragment::class.java.name)
        parametersViewModel.setRequestParameter(viewModel.uid, parameter)

        viewModel.setDataUid("")

        if (checkifDeviceIsTablet()) {
            val fm = fragmentManager
            val actionItemLandingDetailFragmentTag =
                ActionItemLandingFragment::class.java.name
            val frag =
                fm?.findFragmentByTag(actionItemLandingDetailFragmentTag)
            val feedback =
                frag as? ActionItemLandingFragment
            if (feedback == null && !listViewModel.refreshing && !listViewModel.empty) {
                replaceFragment(
                    RelatedDataListFragment(),
                    "RelatedDataListFragment",
                    true
                )
            } else {
                replaceFragmentWithToolbar(
                    RelatedDataListFragment(),
                    "RelatedDataListFragment",
                    true
                )
            }
        } else {
            replaceFragment(
                RelatedDataListFragment(),
                "RelatedDataListFragment",
                true
            )
        }
        }

    /**
     * Creates a record for a related data control. Offline with unique controls shows an alert. A
     * saved, unmodified record goes to navigateAfterSave, and any other record is auto-saved
     * first. Without unique controls the second block then also prepares the child form at once,
     * which with unique controls happens after the outbox confirms the save.
     */
    fun createRelatedDocuments(relatedDataHeader: DapCell.RelatedDocumentsHeader) {

        if (!HttpClient.getInstance().isOnline() && isuniqunessProperty) {
            alertMessage(labels.resolveText("This form doesn't support offline data submission"))
        } else {
            if (isRecordSaved && !modified) {
                if (isRecordSaved && !modified)
                    navigateAfterSave(relatedDataHeader)
            } else {
                if (isuniqunessProperty) {
                    viewModel.cellForRelatadData = relatedDataHeader
                    showCenterProgressDialog()
                    progressDialog?.show()
                }
                // observe, not a one-shot observer, so checkForAddActionItemListener runs on every emission
                // while the view is alive.
                viewModel.save(
                    isRecordCreateFromRelatedDataControl,
                    isBackToRelatedData,
                    navigatedFromAuditScreen,
                    navigatedFromImsScreen,
                    true
                )
                    .observe(viewLifecycleOwner) { checkForAddActionItemListener(this, it) }
                viewModel.backNavigationAfterAutosave = true
                viewModel.isRelatedDataAddClickbtn = true
            }
        }

        if (!isuniqunessProperty) {
            SecureSettings.getInstance().setConfigValue("RelatedDataControlUID", "")
            val parameter = Parameter.RelatedDataRequestHolder(
                viewModel.getRelatedDocumentFormUid(relatedDataHeader),
                viewModel.getAlreadySelectedRelatedDocuments(relatedDataHeader),
                viewModel.getRelatedDocumentDisplayColumns(relatedDataHeader),
                viewModel.getRelatedDocumentSearchColumns(relatedDataHeader),
                0,
                relatedDataHeader.controlUid,
                relatedDataHeader.repeaterUid,
                relatedDataHeader.repeaterRecord
            )
            viewModel.setDataUid("")
            addRelatedDataClicked = true
            // Removes all pre-existing parameters saved in FormSummaryFragment,
            // leaving the one corresponding to this FormDataFragment
            parametersViewModel.clearParameters(FormSummeryFragment::class.java.name)
            parametersViewModel.setRequestParameter(viewModel.uid, parameter)
            val formdata = FormDataFragment("primary")
            viewModel.parentFormUId = listViewModel.formUid

            // When the related form is the current form, the list is cleared and a reload is
            // marked pending; otherwise the list switches to the linked form, which is also stored
            // in SecureSettings.
            if (viewModel.getRelatedDocumentFormUid(relatedDataHeader) == listViewModel.formUid) {
                listViewModel.dataUid = ""
                listViewModel.loadPending = true
            } else {
                listViewModel.formUid = relatedDataHeader.properties?.linkedForm?.value.toString()
                SecureSettings.getInstance()
                    .setConfigValue("LinkedFormUID", relatedDataHeader.properties?.linkedForm?.value.toString())
                logger.logEvent(DapAction.DapOpenDocumentList, listViewModel.formUid, "00000000-0000-0000-0000-000000000000")
            }

            SecureSettings.getInstance()
                .setConfigValue("RelatedDataControlUID",relatedDataHeader.controlUid)

            repeaterUID = relatedDataHeader.repeaterUid ?: ""
            repeaterRecord = relatedDataHeader.repeaterRecord
            isRelatedDataControlUID = relatedDataHeader.controlUid
            FormSessionHelper().setSessionActive(false)
            FormSessionHelper().clearSession()
            formdata.enableBackArrow = true
            formdata.isRecordCreateFromRelatedDataControl = true
            SecureSettings.getInstance()
                .setConfigValue("ChildFormNavigation", "YES")
            if (checkifDeviceIsTablet()) {
                val fm = fragmentManager
                if (fm != null) {
                    val actionItemLandingDetailFragmentTag =
                        ActionItemLandingFragment::class.java.name
                    val frag = fm.findFragmentByTag(actionItemLandingDetailFragmentTag)
                    val feedback = frag as? ActionItemLandingFragment
                    // When a tablet landing fragment exists, only its autoSelectPending is turned
                    // off and no fragment replaces this one.
                    if (feedback != null) {
                        feedback.autoSelectPending = false

                    } else {
                        replaceFragment(formdata, "Swipe2DeleteFragment", true)
                    }
                } else {
                    replaceFragment(formdata, "Swipe2DeleteFragment", true)
                }
            } else {
                replaceFragment(formdata, "Swipe2DeleteFragment", true)
            }
        }
    }

    /**
     * The recording is attached to the control only after the user stops it in the dialog.
     */
    fun addSoundRecordToSection(controlUid: String) {
        isDuplicateData = false
        showRecordDialog { addSoundRecordToSectionListener(this, controlUid) }
    }

    fun addSoundRecordToRepeaterRecord(repeaterUid: String, position: Int) {
        isDuplicateData = false
        showRecordDialog { addSoundRecordToRepeaterRecordListener(this, repeaterUid, position) }
    }

    fun deleteActionItem(actionItemCard: DapCell.ActionItemCard) {
        viewModel.deleteActionItem(actionItemCard)
        refreshBar()
    }

    /**
     * Opens an existing action item in a "subcontrol" FormDataFragment through the request
     * parameter, keeping the card's position so the response updates that item.
     */
    fun editActionItem(actionItemCard: DapCell.ActionItemCard) {
        val dataWithContent = viewModel.getDataWithContentForActionItem(actionItemCard)
        val parameter = Parameter.ActionItemHolder(
            dataWithContent,
            actionItemCard.position,
            actionItemCard.controlUid
        )
        parametersViewModel.setRequestParameter(viewModel.uid, parameter)
        if (checkifDeviceIsTablet()) {
            val fm = fragmentManager
            val actionItemLandingDetailFragmentTag =
                ActionItemLandingFragment::class.java.name
            val frag =
                fm?.findFragmentByTag(actionItemLandingDetailFragmentTag)
            val feedback =
                frag as? ActionItemLandingFragment
            if (feedback == null && !listViewModel.refreshing && !listViewModel.empty) {
                replaceFragment(
                    FormDataFragment("subcontrol"),
                    "FormDataFragment",
                    true
                )
            } else {
                replaceFragmentWithToolbar(
                    FormDataFragment("subcontrol"),
                    "FormDataFragment",
                    true
                )
            }

        } else {
            replaceFragment(
                FormDataFragment("subcontrol"),
                "FormDataFragment",
                true
            )
        }

    }

    /**
     * On ACTION_DOWN outside the bounds of a focused EditText, focus moves to the container, the
     * holder is told focus cleared, the keyboard hides and updateValueControl is set for the next
     * list emission.
     */
    fun dispatchedTouchEvent(ev: MotionEvent) {
      Log.d("TouchEvent",mModelName)
        if (ev.action == MotionEvent.ACTION_DOWN) {
            // Get touch coordinates
            val x = ev.rawX
            val y = ev.rawY
            for (entry in viewsMap.entries ){
                val key = entry.key
                val value = entry.value
                if ( value is EditText ) {
                    val rect = Rect()
                    value.getGlobalVisibleRect(rect)
                    if (!rect.contains(x.toInt(), y.toInt())  ) {
                        if (value.isFocused) {
                            updateValueControl = true
                            dapFragmentFormDataBinding.container.requestFocus()
                            mapHolder[key]?.onClearFocus()
                            val imm =
                                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager
                            imm?.hideSoftInputFromWindow(value.windowToken, 0)
                        }
                    }


                }
            }
        }
    }

    fun editNotesInRelatedDocument(
        relatedDocumentCard: DapCell.RelatedDocumentCard,
        newNotes: String?,
        isAllForms: Boolean
    ) {
        viewModel.editNotesInRelatedDocument(relatedDocumentCard, newNotes)
        refreshBar()
    }

    /**
     * Prepares a new primary fragment to create a record for the related data control and opens
     * it. It performs the same request, list view model and session steps as
     * createRelatedDocuments. On a tablet with a landing fragment, the landing's create form opens
     * instead.
     */
    fun navigateAfterSave(cell:DapCell.RelatedDocumentsHeader){
        SecureSettings.getInstance().setConfigValue("RelatedDataControlUID", "")
        val displayColumns = viewModel.getRelatedDocumentDisplayColumns(cell)
        val searchColumns = viewModel.getRelatedDocumentSearchColumns(cell)
        val filter = viewModel.getRelatedDocumentFormUid(cell)
        val existingUids = viewModel.getAlreadySelectedRelatedDocuments(cell)
        val request = Parameter.RelatedDataRequestHolder(filter, existingUids, displayColumns, searchColumns, 0, cell.controlUid, cell.repeaterUid, cell.repeaterRecord)
        viewModel.setDataUid("")
        addRelatedDataClicked=true
        parametersViewModel.clearParameters(FormSummeryFragment::class.java.name)
        parametersViewModel.setRequestParameter(viewModel.uid,request)
        val relatedDataFragment = FormDataFragment("primary")

        viewModel.parentFormUId = listViewModel.formUid
        val similarform=viewModel.getRelatedDocumentFormUid(cell) == listViewModel.formUid

        if (similarform){
            listViewModel.dataUid = ""
            listViewModel.loadPending = true

        }else{
            listViewModel.formUid = cell.properties?.linkedForm?.value.toString()
            SecureSettings.getInstance().setConfigValue("LinkedFormUID", cell.properties?.linkedForm?.value.toString())
            logger.logEvent(DapAction.DapOpenDocumentList,listViewModel.formUid,"00000000-0000-0000-0000-000000000000")

        }
        SecureSettings.getInstance().setConfigValue("RelatedDataControlUID",cell.controlUid)
        repeaterUID=cell.repeaterUid ?: ""
        repeaterRecord=cell.repeaterRecord
        isRelatedDataControlUID=cell.controlUid
        FormSessionHelper().setSessionActive(false)
        FormSessionHelper().clearSession()
        relatedDataFragment.enableBackArrow = true
        relatedDataFragment.isRecordCreateFromRelatedDataControl=true
        SecureSettings.getInstance().setConfigValue("ChildFormNavigation", "YES")
        if (checkifDeviceIsTablet()){
            var actionItemLanding  = fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name) as? ActionItemLandingFragment

                if (actionItemLanding != null) {
                    actionItemLanding.openCreateForm(true)
                } else {
                    replaceFragment(
                        relatedDataFragment,
                        "Swipe2DeleteFragment",
                        true
                    )
                }

        }else{
            replaceFragment(relatedDataFragment, "Swipe2DeleteFragment", true)
        }
    }

    /**
     * Applies a lookup selection result once, since take gives the value only to the first caller.
     * The text is split on commas and its second part becomes the selected item, so a value
     * without a comma throws. With a card and an empty control uid, the card is posted as linked
     * documents; a non-empty uid moves it unless marked duplicate. The header becomes the scroll
     * target.
     */
    private fun handleSelectionResult(
        header: DapCell.RelatedDocumentsHeader?,
        card: DapCell.RelatedDocumentCard?,
        fieldContent: OneShotValue?,
        isDuplicate: Boolean?,
        selectionResult: OneShotValue
    ) {

        val parts = (selectionResult.take() ?: return).toString().split(",")
        val otherControlUid = viewModel.getControlUid(header)
        stringsSingleSelectedItems = arrayListOf(parts[1])

        if (otherControlUid!=null &&card!=null){
            if (otherControlUid ==""){
                viewModel.dataFieldLiveEvent.postValue(mapOf("linkedDocuments" to listOf(card)))
            }else{
                if (isDuplicate!=true){
                    viewModel.addRelatedDocuments(otherControlUid, card)
                    viewModel.removeRelatedDocuments(header?.controlUid, fieldContent?.take())
                }

            }

        }

        Logger.info("QRSCAN-10 " + header)

        scrollTarget.itemId= header?.controlUid
        scrollTarget.position=2

    }

    /**
     * The observer stays until the view is destroyed or the connectivity receiver removes it, and
     * each emission is handled by handleSelectionResult.
     */
    fun observeLivedataToPerformAction(cells: DapCell.RelatedDocumentsHeader?, cardsChange:DapCell.RelatedDocumentCard?, isDuplicate: Boolean?) {

        Logger.info("QRSCAN-11 " + cells)
        listViewModel.selectionResultData.observe(viewLifecycleOwner) { selectionResult ->
            handleSelectionResult(cells, cardsChange, null, isDuplicate, selectionResult)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(MenuIds.form_data, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dapFragmentFormDataBinding = ListScreenBinding.inflate(inflater, container, false)
        fragmentView = dapFragmentFormDataBinding?.root

        return fragmentView
    }

    /**
     * Removes the cell list observers registered under the parent's view lifecycle, then both
     * outbox observers added with observeForever.
     */
    override fun onDestroyView() {
        parentFragment?.let { parent ->
            parent.viewLifecycleOwner?.let { viewLifecycleOwner ->
                viewModel.formDataWithContentLiveData.removeObservers(viewLifecycleOwner)
            }
        }
        // These lateinit observers must be assigned before the view is destroyed, or the access
        // throws.
        syncNotification.removeObserver(outboxObserver)
        binarySyncNotification.removeObserver(binaryOutboxObserver)
        super.onDestroyView()
    }

    /**
     * Unregisters the six receivers registered in onResume; the !! throws if the fragment has no
     * activity at this point.
     */
    override fun onPause() {
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(onTreeViewClickEvent)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(openMultiSelect)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(openSingleSelect)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(dismissSpinner)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(dismissSigleSelectSpinner)
        LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(mConnectivityUpdated)
        super.onPause()
    }

    /**
     * Without unique controls the tapped item is disabled first. Save alerts when offline with
     * unique controls, otherwise sets saveChange and starts section validation. PDF exports the
     * current content, and Home either confirms a modified form or cleans up and goes back.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
      if (!isuniqunessProperty){
          item.isEnabled = false
      }
        return when (item.itemId) {
            ResourceIds.action_save -> {
                if (!HttpClient.instance.isConnected && isuniqunessProperty) {

                    alertMessage(labels.resolveText("This form doesn't support offline data submission"))
                } else {

                    if (isuniqunessProperty) {
                        showCenterProgressDialog()
                        progressDialog?.show()
                    }

                    saveChange = true
                    validateSectionField(item)
                    if(checkifDeviceIsTablet()) {
                        (activity as MainActivity).setMainVisible(false)
                    }
                }
                return true
            }
            ResourceIds.action_pdf -> {
                val formDataWithContent = viewModel.getFormDataWithContentOld()
                if (formDataWithContent != null) {
                    doExportPDF(formDataWithContent)
                }
                return true
            }
            android.R.id.home -> {
                if (modified) {
                    doCheckAndCancel()
                } else {
                    deleteUnsaved()
                    goBackToRDForm(false)
                    doBack(true, isRecordCreateFromRelatedDataControl)
                    FormSessionHelper().setSessionActive(false)
                }
                return true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * On phones with an rdLinkedMap level, a fragment opened from a related card restores the
     * previous level; the method always reports the press as handled.
     */
    fun onBackPressed(): Boolean {
        if (!checkifDeviceIsTablet() && rdLinkedMap.size!=0 && !isRecordCreateFromRelatedDataControl){
                if (isBackToRelatedData)
                goBackToRDForm(false)
        }

        return true
    }

    /**
     * A modified form shows a red Save item, which stays visible during a refresh only while
     * saving and is enabled when connected or without unique controls. A configured save button
     * name replaces the title. PDF shows only with a data uid, the form's PDF flag, a connection
     * and no audit or IMS context.
     */
    override fun onPrepareOptionsMenu(menu: Menu) {
        if (modified) {
            menu.findItem(ResourceIds.action_save).isVisible = true

            var save_label = LabelManager.instance.getLabel("lblSave", 9)

            val finalText = SpannableString(save_label)
            val color = ContextCompat.getColor(activity!!, ColorIds.dark_red_navigation)

            finalText.setSpan(ForegroundColorSpan(color), 0, finalText.length, 0)
            val typeface: Typeface = regularType
            finalText.setSpan(
                StyledTypefaceSpan("", typeface),
                0,
                finalText.length,
                0
            )

            menu.findItem(ResourceIds.action_save).title = finalText

            if (listViewModel.refreshing) {
                menu.findItem(ResourceIds.action_save).isVisible = listViewModel.saving
            }
            //If form has uniquness prop , it won't allow offline data submission
            if (HttpClient.instance.isConnected||!isuniqunessProperty){
                menu.findItem(ResourceIds.action_save).isEnabled = true
            }
        }

        if (viewModel.getSaveButtonName() != "") {
            var saveButtonName = viewModel.getSaveButtonName()
            val save_button_text = saveButtonName?.let { labels.resolveText(it) }

            val finalText = SpannableString(save_button_text)
            val color = ContextCompat.getColor(activity!!, ColorIds.dark_red_navigation)

            finalText.setSpan(ForegroundColorSpan(color), 0, finalText.length, 0)
            val typeface: Typeface = regularType
            finalText.setSpan(
                StyledTypefaceSpan("", typeface),
                0,
                finalText.length,
                0
            )
            menu.findItem(ResourceIds.action_save).title = finalText
        }

        if (listViewModel.dataUid == "") {
            menu.findItem(ResourceIds.action_pdf)?.isVisible = false
        } else if (isPDFIconVisible) {
            menu.findItem(ResourceIds.action_pdf)
                ?.isVisible = HttpClient.instance.isConnected && !navigatedFromAuditScreen && !navigatedFromImsScreen
        } else {
            menu.findItem(ResourceIds.action_pdf)?.isVisible = false
        }
    }

    /**
     * Request code 1 copies the picked file locally and rejects unsupported extensions, then
     * accepts it when the whole megabytes are below 10. For example 15,000,000 bytes gives 14 and
     * a size toast, and 10,400,000 bytes gives 9 and is added. Request code 2 compresses the
     * camera photo when needed and adds it to the section or repeater record.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, returnIntent: Intent?) {
        // File picked from the gallery or a file explorer
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && returnIntent != null) {
            val selectedImageUri: Uri? = returnIntent.data

            var file: File? = null
            var filePath: String? = null

                val context = AppContextHolder.instance.getContext()

                filePath = AppUtils.getFilePath(context!!, selectedImageUri!!);

               // Copy the picked content into a local file
               try {
                    file = UriFileResolver.resolveFile(activity, selectedImageUri!!)
                    Log.d("file", "File...:::: uti - " + file.getPath() + " file -" + file + " : " + file.exists())
                    filePath = file?.path
                }  catch (e: IOException) {
                    e.printStackTrace()
                    Toast.makeText(
                        getContext(),
                        LabelManager.instance.getLabel("lblUnableToGetTheFileInfo", 9),
                        Toast.LENGTH_LONG
                    ).show()
                }

               var extension: String? = null
               extension = getFileExtension(file)
                if(!AttachmentManager.isSupportedFileType(extension)){
                    Toast.makeText(getContext(), LabelManager.instance.getLabel("lblFileNotSupported", 9),Toast.LENGTH_SHORT).show()
                return
            }

        if(filePath!=null && extension!=null && file!=null) {

                val fileSize = file.length()
                // Integer division drops the remainder, so any file under 10,485,760 bytes counts
                // as less than 10 MB.
                val fileSizeInMB = fileSize  / 1024 / 1024

               checkifImageandCompress(file!! , extension, fileSizeInMB)

            if(fileSizeInMB< 10){

                if(isSectionRecord){
                    viewModel.addFilesToSection(secUid, filePath!!, extension)
                }
                else{
                    viewModel.addImageFromGalleryToRepeaterRecord(secUid,repeaterRecordId, filePath!!, extension)
                }
                refreshBar()
            }else{
                Toast.makeText(
                    getContext(),
                    LabelManager.instance.getLabel("lblAttachmentSizeExceedslimit", 9),
                    Toast.LENGTH_SHORT
                ).show()
            }
            }
        // Photo taken with the camera
        }   else if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            val manager = attachmentManager
            if (manager != null) {

                val compressor = ImageCompressor()

                val cameraFile: File = manager.photoFile

                val isCompressRequired: Boolean = compressor.isCompressionRequired(cameraFile)
                if (isCompressRequired) {
                    compressor.compress(manager.photoFile)
                }

                if (repeaterRecIdCamera == -1) {
                    viewModel.addImageFromCameraToSection(secUid, manager.photoFile.path)
                    refreshBar()
                } else {
                    viewModel.addImageFromCameraToRepeaterRecord(secUid,repeaterRecIdCamera,  manager.photoFile.path)
                    refreshBar()
                }

            }
        }

    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // A grant for code 1 opens the section gallery picker; for code 2 the attachment manager
        // rebuilds the camera intent, which restarts for the same code.
        if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 1)
            addImageFromGalleryToSection(secUid)
        else if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED && requestCode == 2 ) {
            val intent =
                attachmentManager!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
            intent?.let {
                startActivityForResult(it, requestCode)
            }
        }
    }

    /**
     * The order matters. The selection flag is set first so value updates know a picker returned,
     * and the title is refreshed. The form is re-queried unless a multi-select or tree view result
     * is pending, then picker results are applied. A related record created in another form is
     * linked and saved, and the receivers are registered.
     */
    override fun onResume() {
        if (countLoad != 0) {
            if (clickedOnMultiSelect || clickedOnSingleSelect || treeViewClicked) {
                isSelectionControl = true
            }
        }

        // update title bar
        updateTitleBar()

        if (!clickedOnMultiSelect && !treeViewClicked) updateDataWithContent(!isRecordCreateFromRelatedDataControl)

        checkIfMultipickListValuesAreUpdated()

        checkifSinglevaluesAreChanged()

        // The value came from SecureSettings in onViewCreated; it is cleared after linking so the
        // record is linked once.
        if (isRecord_Created_to_related_control.toString() == "YES") {
            if (!viewModel.parentFormUId.isNullOrEmpty()) listViewModel.formUid = viewModel.parentFormUId
            related_control_record_uid?.let {
                viewModel.addRelatedDocumentsToControlthroughAnotherForm(
                    isRelatedDataControlUID,
                    SecureSettings.getInstance().getConfigValue("ParentFormUID")
                        .toString(), it, repeaterUID, repeaterRecord
                )
            }
            viewModel.save(
                isRecordCreateFromRelatedDataControl, isBackToRelatedData,
                navigatedFromAuditScreen, navigatedFromImsScreen, true
            )
            isRecord_Created_to_related_control = ""
        }

        listViewModel.isContainsActionItem { isShowing = it }

        // Fetch the Local Broadcast Manager
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            openMultiSelect,
            IntentFilter("com.quarivo.mobilepro.multiselectdropdown")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            openSingleSelect,
            IntentFilter("com.quarivo.mobilepro.singleselectdropdown")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            onTreeViewClickEvent,
            IntentFilter("com.quarivo.mobilepro.TreeView")
        )

        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            dismissSpinner,
            IntentFilter("com.quarivo.mobilepro.dismiss")
        )
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            dismissSigleSelectSpinner,
            IntentFilter("com.quarivo.mobilepro.singleSelectdismiss")
        )

        LocalBroadcastManager.getInstance(activity!!).registerReceiver(
            mConnectivityUpdated,
            IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed")
        )
        super.onResume()

        // On phones, a fragment opened from a related card takes focus and handles back through
        // onResumeBackKey.
        if (!checkifDeviceIsTablet() && rdLinkedMap.size != 0) {
            if (!isRecordCreateFromRelatedDataControl && isBackToRelatedData) {
                requireView().requestFocus()
                // rdLinkedMap maps "details:N"/"summery:N" to the form/record left at level N;
                // onResumeBackKey steps back one level through goBackToRDForm.
                requireView().setOnKeyListener { v, keyCode, event ->
                    onResumeBackKey(v, keyCode, event)
                }
            }
        }
    }

    override fun onStop() {

        super.onStop()
    }

    /**
     * Sets up the list, the copy loader and the outbox observers. It reloads metadata when the
     * lookups text is empty, reads the related record settings and checks unique controls in the
     * background. It then loads data and subscribes to sub screen results. createRecord is false
     * during this setup and true afterwards.
     */
    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        try {

            dapFragmentFormDataBinding.list.run {

                adapter = recyclerAdapter
                layoutManager = LinearLayoutManager(activity)
                addOnScrollListener(object : RecyclerView.OnScrollListener() {
                    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                        super.onScrolled(recyclerView, dx, dy)
                        scrollLiveEvent.value = true
                    }
                })

                if (isDuplicateData && spinner == null) {
                    showLoaderForCopyRecord()
                    dapFragmentFormDataBinding.divider.visibility = View.VISIBLE
                    spinner?.show()
                }
                createRecord = false
                viewModel.isDuplicateData = isDuplicateData
                viewModel.isDuplicateCheck = isDuplicateCheck
                listViewModel.isContainsActionItem { isShowing = it }
                syncNotification.observeForever(outboxObserver)
                binarySyncNotification.observeForever(binaryOutboxObserver)
                initViews(view)

                Log.d("FORM_UID","formUID listViewModel: ${listViewModel.formUid}")
                Log.d("FORM_UID","formUID Viewmodel: ${viewModel.formUid}")
                Log.d("FORM_UID","Viewmodel title: ${viewModel.title}")


                if (BarcodeFragment.isScanRequested()) {
                    BarcodeFragment.setScanRequested(
                        false
                    )
                    BarcodeFragment.setScanHandled(true)
                }

                viewModel.formMetaDataLookups?.let {
                    it.let { refreshMetaData ->
                        if (refreshMetaData.toString() == "") viewModel.getMetaData()
                    }

                }
                related_control_record_uid =
                    SecureSettings.getInstance().getConfigValue("RelatedDateAdd")
                isRecord_Created_to_related_control =
                    SecureSettings.getInstance().getConfigValue("RelatedDataRecordCreated")

                if (!isRecordCreateFromRelatedDataControl && SecureSettings.getInstance()
                        .getConfigValue("ChildFormNavigation")
                        .toString() == "YES" && viewModel.parentFormUId.isNotEmpty()
                ) listViewModel.formUid = viewModel.parentFormUId
                // Runs only when connected; the unique control list and the menu change are
                // applied on the main thread.
                GlobalScope.launch {
                    if (!NetworkManager.getInstance().isConnected()) return@launch
                    val fc = formContentDao.getFormContentByUid(listViewModel.formUid)
                    if (fc?.uniqueConfig?.uniqueControls?.isNotEmpty() == true) {
                        val uniqueControls = fc?.uniqueConfig?.uniqueControls
                        withContext(Dispatchers.Main) {
                            isuniqunessProperty = true
                            UniqueControls = uniqueControls!!
                            invalidateOptionsMenu()
                        }
                    }
                }

                isFormSummery = false
                loadData()
                subscribeToImageEditing()
                subscribeToSubFormDataResult()
                if (checkifDeviceIsTablet()) {
                    val fragMan: FragmentManager? = fragmentManager
                    val landingFragment =
                        (fragMan?.findFragmentByTag(ActionItemLandingFragment::
                        class.java.name))
                    if (landingFragment is ActionItemLandingFragment) {
                        enableBackArrow = true
                        isEnableBackArrow = true
                    }
                    invalidateOptionsMenu()
                }


                // check progress dialog is showing or not for center progress loader
                if (cancelableDialog?.isShowing == false) {
                    showCenterProgressDialog()
                }
                if (progressDialog != null) {
                    progressDialog!!.show()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        backButtonVisible()

        createRecord = true

        getSavedRecordStatus()

        // Returning after an auto-save clears modified so the save item hides, and the auto-save
        // flag is reset.
        if (viewModel.backNavigationAfterAutosave) {
            modified = false
            enableBackArrow = true
            isEnableBackArrow = true
            invalidateOptionsMenu()
            viewModel.backNavigationAfterAutosave = false
        }
    }

    /**
     * Marks the form modified only when the user may update it, and recounts progress in every
     * case.
     */
    fun refreshBar() {
        if (viewModel.checkUpdatePermission()) {
            modified = true
            invalidateOptionsMenu()
        }
        updateProgressCount()
    }

    /**
     * Marks the form modified when any action item stored for the record uid is new.
     */
    fun saveButtonVisibleHide(recordUId: String) {
        for (item in CalendarActionItemRepository.getInstance().getActionItemsByControlId(recordUId)) {
            if (item.NewActionItem == true) {
                modified = true
                invalidateOptionsMenu()
                break
            }
        }
    }

    fun setRecordSaved(isRecordSaved: Boolean) {
        this.isRecordSaved = isRecordSaved
    }

    fun setPd(pd: Dialog?) {
        this.pd = pd
    }


    fun setPbFormProgress(pbFormProgress: ProgressBar?) {
        this.pbFormProgress = pbFormProgress
    }

    fun setLoopercount(loopercount: Long) {
        this.loopercount = loopercount
    }




    /**
     * After 500 ms the progress dialog is dismissed unless returning from a picker, and the list
     * is handed to the adapter. While the list is computing a layout, the call is posted again
     * instead. Progress is recounted after each delivery.
     */
    fun setRecycleViewDataHolder(dh: ArrayList<DapCell>) {
        Handler().postDelayed({

            if (!isComingBackFromDAP) {
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
            }
            // retry on the next loop while the list is still laying out
            if (dapFragmentFormDataBinding.list != null && dapFragmentFormDataBinding.list.isComputingLayout) {
                Handler().post { setRecycleViewDataHolder(dh) }
                return@postDelayed
            }
            recyclerAdapter.dataHolder = dh
            updateProgressCount()
        }, 500)
    }

    fun setDownloadedMetaData(downloadedMetaData: String?) {
        this.downloadedMetaData = downloadedMetaData ?: ""
    }

    fun setClearDepenedentControls(cell: DapCell.Control) {
        viewModel.clearControls(viewModel.getControls(), cell)
    }

    fun setAutoPopulateControl(changedCell: DapCell.Control, needToPerformSave: Boolean) {
        viewModel.setControlInformationInViewModel(changedCell, needToPerformSave)
    }

    fun setAddActionItemClicked(addActionItemClicked: Boolean) {
        this.addActionItemClicked = addActionItemClicked
    }

    fun setAddRelatedDataClicked(addRelatedDataClicked: Boolean) {
        this.addRelatedDataClicked = addRelatedDataClicked
    }

    fun setAddSignatureClicked(addSignatureClicked: Boolean) {
        this.addSignatureClicked = addSignatureClicked
    }



    fun setDuplicateData(isDuplicateData: Boolean) {
        this.isDuplicateData = isDuplicateData
    }

    fun setDuplicateCheck(isDuplicateCheck: Boolean) {
        this.isDuplicateCheck = isDuplicateCheck
    }

    fun setEditMode(status: Boolean) {
        this.isEditMode = status
    }

    fun setBackToRelatedData(b : Boolean){
        this.isBackToRelatedData = b
    }

    fun setRecordCreateFromRelatedDataControl(isRecordCreate: Boolean){
        this.isRecordCreateFromRelatedDataControl = isRecordCreate
    }

    fun setRecordUIDFromTheResponse(recordUID: String){
        this.recordUIDFromTheResponse = recordUID
    }



    fun setCollapsedRepeaterHeader(repeaterUid: String, expanded: Boolean) {
        viewModel.setCollapsedRepeaterHeader(repeaterUid, expanded)
    }

    fun setCollapsedRepeaterRecord(repeaterUid: String, position: Int, expanded: Boolean) {
        viewModel.setCollapsedRepeaterRecord(repeaterUid, position, expanded)
    }

    fun setFragmentForAutoSave(fragment: ActionItemsFragment) {
        fragmentForAutoSave = fragment
    }

    fun setPDFIconVisible(b: Boolean) {
        isPDFIconVisible = b
    }



    /**
     * Adds a localized cancel button to the base spinner. While the download is active, cancel
     * asks for confirmation before cancelling it and closing the spinner; otherwise it cancels and
     * closes at once.
     */
    override fun showCancelableSpinner() {
        super.showCancelableSpinner()
        val window = cancelableDialog?.findViewById<Button>(R.id.txt_cancelButton)
        if (window != null) {
            window.text = LabelManager.getInstance().getLabel("lblCancel", 9)
            window.visibility = View.VISIBLE
            window.setTypeface(regularType)
            window.setOnClickListener {
                run {
                    if (dataSourcesDownload?.isActive == true) {
                        AlertDialog.Builder(context, R.style.AlertDialogTheme)
                            .setTitle(getString(R.string.sychronizing_popup_title))
                            .setMessage(LabelManager.getInstance().getLabel("lblDoYouWantToCancel", 18))
                            .setPositiveButton(LabelManager.getInstance().getLabel("lblYes", 10)) { dialog, which ->
                                dataSourcesDownload?.cancel()
                                cancelableDialog?.dismiss();
                            }
                            .setNegativeButton(LabelManager.getInstance().getLabel("lblNo", 10)) { dialog, which -> }.show()
                    } else {
                        dataSourcesDownload?.cancel()
                        cancelableDialog?.dismiss()
                    }

                }
            }
        }
        cancelableDialog?.show()
    }

    /**
     * Builds a new non-cancelable transparent spinner each call; callers show it.
     */
    protected fun showCenterProgressDialog() {
        progressDialog = Dialog(this.requireContext())
        progressDialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));
        progressDialog?.setContentView(R.layout.spinner_layout_dialog)
        progressDialog?.setCancelable(false)
    }

    protected fun showLoaderForCopyRecord() {
        spinner = Dialog(this.requireContext())
        spinner?.window?.setBackgroundDrawable((ColorDrawable(Color.TRANSPARENT)))
        spinner?.setContentView(R.layout.spinner_layout_dialog)
        spinner?.setCancelable(false)
    }

    /**
     * Opens the document of a related card one level deeper, only when not bidirectional. The
     * current form and record are pushed onto rdLinkedMap under the next level. For example, an
     * empty map with formUid "F" and dataUid "D" adds "details:1" mapped to {"F:1": "D"}. The
     * card's form and document then become the list's current record.
     */
    fun updateRelatedData(cell: DapCell.RelatedDocumentCard, isBidirectional:Boolean) {
        if(!isBidirectional) {
            val rdMap = LinkedHashMap<String, String>()
            val rdId = rdLinkedMap.size + 1
            rdMap[this.listViewModel.formUid + ":" + rdId] = this.listViewModel.dataUid
            rdLinkedMap["details:" + rdId] = rdMap
            this.listViewModel.formUid = cell.relatedDocumentInfo.formUid
            this.listViewModel.dataUid = cell.relatedDocumentInfo.documentUid
            val dataFragment = FormDataFragment("primary")
            logger.logEvent(
                DapAction.DapOpenDocument, this.listViewModel.formUid,
                "00000000-0000-0000-0000-000000000000"
            )
            dataFragment.isBackToRelatedData = true
            FormSessionHelper().reset()
            FormSessionHelper().apply {
                setActive(false)
                setModified(false)
            }
            dataFragment.enableBackArrow = true
            dataFragment.isRecordCreateFromRelatedDataControl = false

            // On tablets, whether an ActionItemLandingFragment is found under its class-name tag
            // decides which container receives the new fragment. Phones always use replaceFragment.
            if (checkifDeviceIsTablet()) {
                val taskLabel: Fragment? = getFragmentManager()?.findFragmentByTag(
                    ActionItemLandingFragment::class.java.getName()
                );
                if (taskLabel is ActionItemLandingFragment) {
                    replaceFragmentWithToolbar(
                        dataFragment, "Swipe2DeleteFragment", true
                    )
                } else {
                    replaceFragment(
                        dataFragment, "Swipe2DeleteFragment", true
                    )
                }
            } else {
                replaceFragment(
                    dataFragment, "Swipe2DeleteFragment", true
                )
            }
        }
    }

    /**
     * The one-shot observer is owned by the fragment rather than its view, so a result after the
     * view is gone still reaches onValueUpdated; exceptions are ignored.
     */
    fun updateValue(changedCell: DapCell.Control, isTriggerExpression: Boolean = false){
        try {

            viewModel.updateValue(changedCell, isTriggerExpression).observeOnceWithOwner(
                this
            ) {
                onValueUpdated(this, changedCell, it)
            }

        }catch (ex:Exception){

        }
    }

  companion object {
    private const val KEY_DATA_SOURCE_NAME: String = "dataSourceName"

    private const val KEY_DiSPLAYED_VALUE: String = "dataSourceDiaplyedValue"

    private const val KEY_IS_CUSTOM_DATA_SOURCE: String = "isCustomDtaSorce"

    private const val KEY_UID: String = "Uid"

    /**
     * Static flags: false while onViewCreated sets up the list and true once it finishes.
     */
    var createRecord = false

    var KEY_REPEATER = false
    var NAVIGATED_FROM_IMS = false

      /**
       * Takes the fragment and targets as arguments, so the lambda itself holds no fragment
       * instance. Once content is present it points the filter and the fragment at that record's
       * uid, then always sets the control and module 75 and applies the filter.
       */
      @JvmStatic val addActionItemListener = { fragment: ActionItemsFragment, documentId: Ref.ObjectRef<String>, actionItemFilter : ActionItemFilter, actionHolder: Parameter.ActionItemHolder, formDataWithContent: FormDataWithContent? ->
          if (formDataWithContent != null) {
              val uid = formDataWithContent.data?.uid.toString()
              documentId.element = uid
              actionItemFilter.setDataSourceUid(uid)
              fragment.sourceFindingUid = documentId.element
          }
          actionItemFilter.setControlUid(actionHolder.controlUid)
          actionItemFilter.setModuleId(75L)
          fragment.applyFilter(actionItemFilter)
      }
      @JvmStatic val binaryOutboxListener = { fragment: FormDataFragment, response : BinaryDapOutboxResponse ->
          fragment.viewModel.refreshScreenAfterImageUpload(response)
      }

      /**
       * Only for forms with unique controls: a successful save stores its uid and result and
       * resets the counter, so onOutboxUpdated can finish the navigation once.
       */
      @JvmStatic val checkForAddActionItemListener  = { fragment: FormDataFragment, storeResult: SaveResult ->
          if (storeResult.saved && fragment.isuniqunessProperty) {
              fragment.entryUid = storeResult.entryUID
              fragment.storeResult = storeResult
              fragment.viewModel.executeOnceAfterRecordResponse = 0
          }
      }

      @JvmStatic val addSoundRecordToRepeaterRecordListener  = { fragment: FormDataFragment, sectionUid: String, controlUid: Int ->
          fragment.viewModel.addSoundRecordToRepeaterRecord(sectionUid, controlUid)
          fragment.refreshBar()
      }

      @JvmStatic val addSoundRecordToSectionListener  = { fragment: FormDataFragment, sectionUid: String ->
          fragment.viewModel.addSoundRecordToSection(sectionUid)
          fragment.refreshBar()
      }
  
  }

}
