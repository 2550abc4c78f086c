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
import com.quarivo.mobilepro.dap.BinaryUploader
import com.quarivo.mobilepro.dap.DapFormProgressManager
import com.quarivo.mobilepro.dap.OutboxUploader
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

class FormDataFragment(
  private val modelName: String
) : BaseFragment() {

  private var attachmentManager: AttachmentManager? = null
  private var fragmentView: View? = null
  /**
   * Activity-scoped, so every fragment in the same activity shares this instance.
   */
  private val parametersViewModel: BaseParametersViewModel by activityViewModel()
  /**
   * The view model is keyed by modelName, so fragments built with different names get separate
   * instances.
   */
  val viewModel: FormDataViewModel by viewModel(named(modelName))
  private val imageEditorViewModel: ImageEditorViewModel by activityViewModel()
  val listViewModel: FormLookupViewModel by activityViewModel()
  private var dapFragmentFormDataBinding: ListScreenBinding? = null
  /**
   * The adapter holds the fragment only through a WeakReference, so the adapter alone does not
   * keep the fragment reachable.
   */
  protected val recyclerAdapter = FormDataRecyclerAdapter(WeakReference(this))
  private val fileRepository: FileRepository by inject()
  private val logger: Logger by inject()
  protected val labels: Labels by inject()
  private var pd: Dialog? = null
  var progressDialog: Dialog? = null
  private var spinner: Dialog? = null
  private var pbFormProgress: ProgressBar? = null

  private var storeResult: SaveResult? = null

  private val outboxUploader: OutboxUploader by inject()
  private val binaryUploader: BinaryUploader by inject()
  /**
   * Property initializers run in declaration order, so reading this here resolves the injected
   * uploader when the fragment is constructed. It must stay below outboxUploader.
   */
  private val syncNotification = outboxUploader.state
  private val binarySyncNotification = binaryUploader.loadingState

  var openingFragment: Boolean = false
  var changedControlId: String = ""
  var repeaterPosition: Int? = null
  var clickedOnSingleSelect = false
  var clickedOnMultiSelect = false
  var getToKnowMaskedField = false
  var counofMaskingFields = 0
  var saveChange: Boolean = false
  private val scrollLiveEvent = SingleLiveEvent<Any>()
  protected val mModelName = modelName
  var multipickListUpdated: Boolean? = false
  var SinglepickListUpdated: Boolean? = false
  private var isEditMode: Boolean = false
  private var addRelatedDataClicked = false
  private var addSignatureClicked = false
  private var addActionItemClicked = false
  private var isSelectionControl = false
  private var UniqueControls: ArrayList<String> = ArrayList()
  private var isSectionRecord: Boolean = false
  private var isuniqunessProperty: Boolean = false

  private var isRecordSaved: Boolean = false

  private var isRecordCreateFromRelatedDataControl: Boolean = false
  private var isBackToRelatedData = false

  fun downloadChildFormLookupsIfAvailable(control: DapCell.RelatedDocumentsHeader) {
    val loaded = listViewModel.isFormSourceDownloaded(
        DapDatabase.getDatabase(activity!!.applicationContext).getDapFormDao(),
        viewModel.getRelatedDocumentFormUid(control))

    // True only when the lookup reports a definite false while the device is online. A null result
    // or being offline goes straight to creation without waiting for the download.
    val wasWaitingForNetwork = loaded != null && HttpClient.getInstance().isOnline() && !loaded
    if (!wasWaitingForNetwork) {
      createRelatedDocuments(control)
    } else {
      showCancelableSpinner()
      // Options for this form are reset to an empty list before observing, so the observer reacts
      // to the new download rather than to earlier data.
      listViewModel.resetOptions(viewModel.getRelatedDocumentFormUid(control), ArrayList())
      observeLivedataToPerformAction(control, null, null)
    }
  }

  fun downloadChildFormLookupsIfAvailable(cardControl: DapCell.RelatedDocumentCard, isSection: Boolean) {
    val loaded = listViewModel.isFormSourceDownloaded(
        DapDatabase.getDatabase(activity!!.applicationContext).getDapFormDao(),
        cardControl.relatedDocumentInfo.formUid)
    // Same rule as the header overload: only a definite false while online waits for the download.
    val wasWaitingForNetwork = loaded != null && HttpClient.getInstance().isOnline() && !loaded
    if (!wasWaitingForNetwork) {
      updateRelatedData(cardControl, isSection)
    } else {
      showCancelableSpinner()
      listViewModel.resetOptions(cardControl.relatedDocumentInfo.formUid, ArrayList())
      Logger.log("QRSCAN-3")
      observeLivedataToPerformAction(null, cardControl, isSection)
    }
  }

  private var repeaterUID = ""
  private var repeaterRecordId: Int = 0
  private var repeaterRecord: Int? = null
  private var isRelatedDataControlUID = ""
  private val metadata: MutableLiveData<Any> = MutableLiveData()
  private var downloadedMetaData: String = ""
  private var related_control_record_uid: String = ""
  private var isRecord_Created_to_related_control: String = ""
  var controlId: String = ""

  private var isPDFIconVisible: Boolean = false
  private var isDuplicateCheck = false
  private var stringsSingleSelectedItems = ArrayList<String>()
  var documentId = ""
  private val formContentDao: FormContentDao by inject()
  private var isAlertDisaplying = false
  private var secUid = ""
  private var updateValueControl = false
  var isShowing = false
  private var maxCount: Int = 0
  private var countLoad: Int = 0
  private var recordUIDFromTheResponse: String = ""
  private var repeaterRecIdCamera: Int = -1
  private var stringsSelectedItems = ArrayList<String>()
  var treeViewClicked = false
  private var isDuplicateData = false
  private var entryUid = ""
  private val toggleMap = HashMap<String, String>()
  private val autoPopulateValue = ArrayList<Any>()
  private var SaveButton = ""

  /**
   * The observer is kept in a field so the same instance can be passed to removeObserver later. A
   * new lambda would not match.
   */
  private val outboxObserver = Observer<DapOutboxUpdatedEntityInfo> {
    onOutboxUpdated(this, it)
  }
  private val binaryOutboxObserver = Observer<BinaryDapOutboxResponse> {
    onBinaryOutboxResponse(this, it)
  }

  private val mConnectivityUpdated = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      if (!HttpClient.getInstance().isOnline()) {
        Logger.log("mConnectivityUpdated")
        BaseFragment.cancelableDialog?.dismiss()
        // viewLifecycleOwner throws when the fragment has no view, so this receiver must only be
        // registered while the view exists.
        listViewModel.getDocumentsStatus().removeObservers(viewLifecycleOwner)
      }
    }
  }












  // dismisses the progress dialog when the broadcast belongs to the changed control
  private val dismissSpinner = object : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
      // A null intent or a missing extra gives null, which never equals the String field, so the
      // dialog stays open.
      if (intent?.getStringExtra("ControlId") == changedControlId) {
        progressDialog?.dismiss()
        comingBackFromDAP = false
      }
    }
  }

  private val openMultiSelect = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {

      when (intent.getStringExtra("Dropdown")) {

        "Dropdown" -> {

          val multiSelect = FilterFragment()
          val items = arrayListOf<Any>()
          // The sender must include GetOptions, CONTROL_ID and GET_SELECTED_ITEMS. Each is read
          // with !!, so a missing extra throws. A missing Position becomes -1.
          val optionsList = intent.getParcelableArrayListExtra<Parcelable>("GetOptions")
          multiSelect.enableBackArrow = true
          multiSelect.setAllItems(optionsList!!)
          multiSelect.setScreenTitle(intent.getStringExtra("hint"))
          isShowing = false

          multiSelect.changedControlId = intent.getStringExtra("CONTROL_ID")!!
          changedControlId = intent.getStringExtra("CONTROL_ID")!!
          repeaterPosition = intent.getIntExtra("Position", -1)
          multipickListUpdated = false
          clickedOnMultiSelect = true
          multiSelect.setHighlighted(intent.getBooleanExtra("isRequired", false))
          // The dismiss receivers set this back to false.
          comingBackFromDAP = true
          multiSelect.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS")!!)
          multiSelect.setFormDataViewModel(viewModel)
          openingFragment = false
          // On tablets, setFragment1 is used when the landing fragment is present or primary or
          // secondary mode is active. Phones always use setFragment2.
          if (checkifDeviceIsTablet()) {

            val landingFragment =
              fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)

              if (landingFragment as? ActionItemLandingFragment != null || listViewModel.isPrimaryModeActive() || listViewModel.isSecondaryModeActive()){
                setFragment1(multiSelect, tag = "com.quarivo.app.multiselectpicker", true)
            } else {
                setFragment2(multiSelect, tag = "com.quarivo.app.multiselectpicker", true)
            }
          } else {
              setFragment2(multiSelect, tag = "com.quarivo.app.multiselectpicker", true)
          }
          Log.v("MultiSelectDropdown", "value")

        }
      }
    }
  }


  private val openSingleSelect = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      when (intent.getStringExtra("Dropdown")) {
        "Dropdown" -> {
          val singleSelect = OptionFilterFragment()
          val singleSelectitems = arrayListOf<Any>()
          // Same required extras as the multi-select receiver: GetOptions, CONTROL_ID and
          // GET_SELECTED_ITEMS throw when absent, and Position defaults to -1.
          val optionsList = intent.getParcelableArrayListExtra<Parcelable>("GetOptions")
          singleSelect.enableBackArrow = true
          singleSelect.setAllOptions(optionsList!!)
          singleSelect.setTitle2(intent.getStringExtra("hint"))
          isShowing = false

          singleSelect.changedControlId = intent.getStringExtra("CONTROL_ID")!!
          changedControlId = intent.getStringExtra("CONTROL_ID")!!
          repeaterPosition = intent.getIntExtra("Position", -1)
          SinglepickListUpdated = false
          clickedOnSingleSelect = true
          singleSelect.setShowHighlight(intent.getBooleanExtra("isRequired", false))
          comingBackFromDAP = true
          singleSelect.setSelectedIds(intent.getStringArrayListExtra("GET_SELECTED_ITEMS")!!)
          singleSelect.setViewModel(viewModel)
          if (checkifDeviceIsTablet()) {

            val landingFragment =
              fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)

            if (landingFragment as? ActionItemLandingFragment != null || listViewModel.isPrimaryModeActive()||listViewModel.isSecondaryModeActive()){
            setFragment1(singleSelect, tag = "com.quarivo.app.multiselectpicker", true)
            } else {
              setFragment2(singleSelect, tag = "com.quarivo.app.multiselectpicker", true)
            }
          } else {
              setFragment2(singleSelect, tag = "com.quarivo.app.multiselectpicker", true)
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
   * Built on first access, and it throws then if the fragment has no activity. The
   * canUpdateDatabase lambda looks the fragment up by tag each time it runs, so the check follows
   * the current resumed state rather than the state at creation.
   */
  private val dapFormProgressManager: DapFormProgressManager by lazy {
    (activity?.also {
      listViewModel.let { model ->
        DapFormProgressManager(
            canUpdateDatabase = {
              it.supportFragmentManager.findFragmentByTag(this::class.java.name)
                  ?.isResumed.orFalse()
            },
            formLoadingState = model.formLoadingState,
            aReceiver = dismissSigleSelectSpinner,
            progressManager = it.getProgressManager()
        )
      }
    })!!
  }

  /**
   * ConcurrentHashMap rejects null keys and values, so every entry needs a non-null control id and
   * view.
   */
  private val viewsMap = ConcurrentHashMap<String, View>()
  private val mapHolder = ConcurrentHashMap<String, ControlViewHolder>()

  // opens the tree view fragment for the selected control
  private val onTreeViewClickEvent = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      val treeViewControl = TreeVIewControl()
      // toString() on a missing extra yields the text "null", not an empty string, so absent
      // values reach the tree view as "null".
      treeViewControl.setDataSourceName(intent.getStringExtra("dataSourceName").toString())
      treeViewControl.setDisplayedValue(intent.getStringExtra("dataSourceDiaplyedValue").toString())
      treeViewControl.setCustomDataSource(intent.getBooleanExtra("isCustomDtaSorce", false))
      treeViewControl.setFilterString(intent.getStringExtra("Filters").toString())
      treeViewControl.setUid(intent.getStringExtra("Uid").toString())
      treeViewControl.setSelectionId(intent.getStringExtra("SectionId").toString())
      treeViewControl.setDependancyValue(intent.getStringExtra("DependancyValue").toString())
      treeViewControl.setDependancyFiled(intent.getStringExtra("DependancyFiled").toString())
      treeViewControl.setRepeater_Position(intent.getStringExtra("Repeater_Position").toString())
      treeViewControl.setHierarchy_ids(intent.getStringExtra("Hierarchy_ids").toString())
      treeViewClicked = true
      openingFragment = false
      (activity as MainActivity?)!!.hideKeyboard()
      if (checkifDeviceIsTablet()) {
        val landingFragment =
          fragmentManager?.findFragmentByTag(ActionItemLandingFragment::class.java.name)

        if (landingFragment as? ActionItemLandingFragment != null || listViewModel.isPrimaryModeActive()||listViewModel.isSecondaryModeActive()) {
          setFragment1(treeViewControl, tag = "dap.tree.view.fragment", true)
        } else {
          setFragment2(treeViewControl, tag = "dap.tree.view.fragment", true)
        }
      } else {
          setFragment2(treeViewControl, tag = "dap.tree.view.fragment", true)
      }
    }
  }

  private var loopercount: Long = 1000

  /**
   * Holds RECORD_AUDIO, the permission needed before microphone input.
   */
  private val permissionsMic = arrayOf<String>(
      Manifest.permission.RECORD_AUDIO)

  /**
   * An instance is created together with every FormDataFragment.
   */
  private var fragmentForAutoSave: ActionItemsFragment? = ActionItemsFragment()

  companion object {
    private const val KEY_DATA_SOURCE_NAME: String = "dataSourceName"

    private const val KEY_DiSPLAYED_VALUE: String = "dataSourceDiaplyedValue"

    private const val KEY_IS_CUSTOM_DATA_SOURCE: String = "isCustomDtaSorce"

    private const val KEY_UID: String = "Uid"

    // Companion values are shared by every instance of this fragment, not kept per form.
    var createRecord = false

    var KEY_REPEATER = false
    var NAVIGATED_FROM_IMS = false
  }
}
