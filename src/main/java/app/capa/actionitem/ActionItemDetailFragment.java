package app.capa.actionitem;

import app.actionitem.ActionItemFilter;
import app.audit.AuditManager;
import app.audit.findings.AuditFindingDetailFragment;
import app.audit.findings.AuditFindingListFragment;
import app.bbs.detail.BBSDetailFragment;
import app.calendar.CalendarActionItemRepository;
import app.calendar.FormActionHandler;
import app.calendar.actionitem.ActionItemForm;
import app.calendar.actionitem.ActionItemsFragment;
import app.calendar.ui.ImageViewerFragment;
import app.dap.formlist.FormListViewModel;
import app.dap.formlist.OneShotValue;
import app.incident2.IncidentDataManager;
import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.DensityUtils;
import app.util.GsonHelper;

import incident.ui.IncidentDetailFragment;

import app.res2.ColorIds;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.RawIds;
import app.res.ViewIds;

import swipe.SwipeItem;
import swipe.SwipeItemHolder;

import swipe.AssetRepository;
import swipe.GestureItemTouchListener;
import swipe.ItemClickListener;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.dap.ui.formdata.FormDataFragment;
import com.quarivo.mobilepro.dap.ui.formdata.FormDataViewModel;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.bbs.BBSEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemAssetEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemConfigurationEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemPrimaryOwnersEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemRootCausesEntity;
import com.quarivo.mobilepro.data.calendar.ActionItemVerifiedUsersEntity;
import com.quarivo.mobilepro.data.calendar.ActionitemContractorsEntity;
import com.quarivo.mobilepro.data.calendar.CalendarActionItemEntity;
import com.quarivo.mobilepro.data.common.DepartmentsListEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.FormHolder;
import com.quarivo.mobilepro.model.Section;
import com.quarivo.mobilepro.modules.bbs.BBSManager;
import com.quarivo.mobilepro.ui.main.AttachmentFragment2;
import com.quarivo.mobilepro.ui.main.MainActivity;

import app.core.AppContextHolder;
import app.core.AttachmentManager;
import app.core.AttachmentProvider;
import app.core.DatabaseManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.SecurityProvider;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

/**
 * Callers assign actionItem, and optionally a filter through setCallback, before the view is
 * created. The adapter, recyclerView, templates and attachment helpers used throughout come from
 * AttachmentFragment2, and every section shown here is one of those parsed from the bundled
 * summary template.
 */
public class ActionItemDetailFragment extends AttachmentFragment2 {

	/**
	 * Set to actionItem.EntityId, together with isSubmitted set to TRUE, just before openCapaList
	 * pushes the child list.
	 */
	public String actionItemEntityId;
	public Boolean isSubmitted = false;
	/**
	 * Adapter position of the row that canSwipe last accepted, or -1 when it refused; the delete
	 * and reject row buttons in onItemClick read it to decide which row they act on.
	 */
	private int selectedIndex = -1;
	/**
	 * Last count delivered by linkedFindingsReceiver; -1 means no count yet, which the offline
	 * label renders as the bare label with no parenthesised number.
	 */
	private int linkedFindingCount = -1;
	/**
	 * True from the moment setupLinkedFindingsCount starts a fetch until a count or an error
	 * broadcast arrives. onResume re-registers linkedFindingsReceiver only while this is true, so
	 * a result that lands after a pause is still caught.
	 */
	private boolean linkedFindingsPending = false;
	/**
	 * Reassigned in onResume and in setupLinkedFindingsCount; both take the manager for the
	 * current activity.
	 */
	private LocalBroadcastManager broadcastManager;
	/**
	 * Assigned by initLabelProvider inside loadData before any setup method runs;
	 * setupGeneralSection, setupCompleteSection and setupVerificationDetails read it and need it
	 * to be set.
	 */
	private LabelManager labelProvider;
    /**
     * Created once by loadData, shown non-cancelable by setupProgressbar before a source sync
     * starts, and dismissed only by the three source receivers when their broadcast reports the
     * record as received.
     */
    private Dialog progressDialog;
    /**
     * Rebuilt on every loadData around the current actionItem; the complete-form, DAP-source and
     * form-opening paths all go through it.
     */
    private FormActionHandler formLoader;
    /**
     * Evaluated once when the fragment is constructed; refreshTitleBar falls back to it when the
     * action item ID is not configured as summary-visible.
     */
    private String actionItemLabel = LabelManager.getInstance().getLabel("lblActionItem", 6);
    public boolean readOnlyMode = false;
    /**
     * Guard shared by several paths: labelsReceiver reloads only while it is false and then sets
     * it, so a burst of label broadcasts triggers one reload. onResume, a connectivity change and
     * the spinner's cancel button reset it, and it is also passed as the force flag when a linked
     * form is opened.
     */
    private boolean lookupRefreshing = false;
    /**
     * Swipe and touch helper built in setupRecyclerListeners; its open state gates new swipes and
     * how taps are handled.
     */
    private AssetRepository touchHelper;
    public boolean pendingRefresh;
    /**
     * Hex colour strings written by setupDueDateExtensionDetails and copied into the swipe row's
     * payload3 and payload4; being static, the latest values are shared by every instance.
     */
    public static String approveColor;
    public static String rejectColor;

	/**
	 * Receives the end of an audit program sync. If openAuditFindingsList started the sync, the
	 * list is opened again; a stored error code of 1000 or 1001 shows a dialog; otherwise the
	 * finding behind actionItem.SourceUID opens when both it and its program are now stored and
	 * the user is permitted.
	 */
	private final BroadcastReceiver sourceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.calendarsourceactionitem")) {
				// Only an extra equal to true, ignoring case, goes further; any other value leaves
				// the progress dialog showing.
				if (intent.getStringExtra("Source_received") != null && intent.getStringExtra("Source_received").equalsIgnoreCase("true")) {
					progressDialog.dismiss();
					// waitingForSource is set only by openAuditFindingsList, so a sync started
					// from a source card tap skips this branch and falls through to the finding
					// detail.
					if (waitingForSource) {
						waitingForSource = false;
						openAuditFindingsList();
					} else if (sourceErrorCode != null && (sourceErrorCode == 1000L || sourceErrorCode == 1001L)) {
                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                        alertDialogBuilder.setTitle(LabelManager.getInstance().getLabel("lblConfirm", 9));
                        if (sourceErrorCode == 1001L) {
                            alertDialogBuilder.setMessage(LabelManager.getInstance().getLabel("lblNoPermission", 9));
                        } else {
                            alertDialogBuilder.setMessage(LabelManager.getInstance().getLabel("lblItemNotExists", 9));
                        }
                        alertDialogBuilder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (actionItem.ParentSourceUID != null) {

						// Both the program, found by ParentSourceUID, and the finding, found by
						// SourceUID, must be stored for the detail screen to open.
						AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(actionItem.ParentSourceUID);
						boolean corpAudit = program != null && AuditProgramEntity.TYPE_CORPORATE.equals(program.AuditTypeId);
						AuditFindingEntity finding = AuditManager.getInstance().getFindingByFilter(actionItem.SourceUID);
						// Corporate programs are checked against the first permission triple and
						// every other audit type against the second; for example a non-corporate
						// program with only the first permission yields permitted false and the
						// denied dialog.
						boolean allowed = SecurityProvider.getInstance().hasPermission(270L, 11L, 267L);
						boolean allowedFindings = SecurityProvider.getInstance().hasPermission(110415L, 11L, 110412L);
						boolean permitted = (corpAudit && allowed) || (!corpAudit && allowedFindings);

						if (program == null || finding == null) {
							showMissingLinkedRecordDialog();
						} else if (finding.CanRead && permitted) {
							AuditFindingDetailFragment fragment = new AuditFindingDetailFragment();
							// The detail screen receives the finding with DepartmentId overwritten
							// by SubTypeDataId; onControlChanged makes the same copy before
							// opening a finding.
							finding.DepartmentId = finding.SubTypeDataId;
							fragment.auditFinding = finding;
							// The cached entry under this key is dropped before every navigation
							// to the finding detail, here and in onControlChanged.
							ObjectCache.getInstance().remove("audit_finding_screen");

							// Tablets swap the screen in with replaceFragmentWithToolbar and
							// phones use setFragment; the other source screens follow the same
							// split.
							if (checkifDeviceIsTablet()) {
								replaceFragmentWithToolbar(fragment, "audit.findings.detail.fragment", true);
							} else {
								setFragment(fragment, "audit.findings.detail.fragment", true);
							}
						} else {
							new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9)).show();
						}
					}
				}
			}
		}
	};

	/**
	 * Receives the end of a BBS observation sync started from the source card. Error codes 1000
	 * and 1001 show the same dialog as sourceReceiver; otherwise the observation stored under
	 * ParentSourceUID opens its detail screen, or the missing-record dialog appears when it is
	 * still absent or ParentSourceUID is null.
	 */
	private final BroadcastReceiver bbsSourceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.calendarbbssourceactionitem")) {
				if (intent.getStringExtra("BBS_Source_received") != null && intent.getStringExtra("BBS_Source_received").equalsIgnoreCase("true")) {
					progressDialog.dismiss();
                    if (bbsSourceErrorCode != null && (bbsSourceErrorCode == 1000L || bbsSourceErrorCode == 1001L)) {
                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                        alertDialogBuilder.setTitle(LabelManager.getInstance().getLabel("lblConfirm", 9));
                        if (bbsSourceErrorCode == 1001L) {
                            alertDialogBuilder.setMessage(LabelManager.getInstance().getLabel("lblNoPermission", 9));
                        } else {
                            alertDialogBuilder.setMessage(LabelManager.getInstance().getLabel("lblItemNotExists", 9));
                        }
                        alertDialogBuilder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (actionItem.ParentSourceUID != null) {
						BBSDetailFragment fragment = new BBSDetailFragment();
						BBSEntity selected = BBSManager.getInstance().findByEntityId(actionItem.ParentSourceUID);
						if (selected != null) {
							fragment.observation = selected;
							// The observation's behaviours go to the detail screen as they are;
							// zeroId is set to the work area only when at least one behaviour
							// exists.
							ArrayList behaviors = BBSManager.getInstance().listBehaviors(selected.EntityId);
							fragment.behaviours = behaviors;
							if (behaviors != null && behaviors.size() > 0) {
								fragment.zeroId = selected.WorkAreaId;
							}

							ObjectCache.getInstance().remove("bbs_detail_screen");

							if (checkifDeviceIsTablet()) {
								// On tablets the back arrow flag is raised and the options menu
								// rebuilt after the swap.
								isEnableBackArrow = true;
								replaceFragmentWithToolbar(fragment, "bbs.item.fragment", true);
								invalidateOptionsMenu();
							} else {
								setFragment(fragment, "bbs.item.fragment", true);
							}
						} else {
							showMissingLinkedRecordDialog();
						}
					} else {
						showMissingLinkedRecordDialog();
					}
				}
			}
		}
	};

	/**
	 * Receives the end of an incident sync. After the error-code check, the report stored under
	 * ParentSourceUID opens only when its CanView flag is true; a stored report without it shows
	 * the permission dialog, and a missing report shows the missing-record dialog.
	 */
	private final BroadcastReceiver imsSourceReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.calendarimssourceactionitem")) {
				if (intent.getStringExtra("IMS_Source_received") != null && intent.getStringExtra("IMS_Source_received").equalsIgnoreCase("true")) {
					progressDialog.dismiss();
                    if (imsSourceErrorCode != null && (imsSourceErrorCode == 1000L || imsSourceErrorCode == 1001L)) {
                        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
                        alertDialogBuilder.setTitle(LabelManager.getInstance().getLabel("lblConfirm", 9));
                        if (imsSourceErrorCode == 1001L) {
                            alertDialogBuilder.setMessage(LabelManager.getInstance().getLabel("lblNoPermission", 9));
                        } else {
                            alertDialogBuilder.setMessage(LabelManager.getInstance().getLabel("lblItemNotExists", 9));
                        }
                        alertDialogBuilder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        alertDialogBuilder.show();
                    } else if (actionItem.ParentSourceUID != null) {
						IncidentDetailFragment fragment = new IncidentDetailFragment();

						IncidentReportEntity selected = IncidentDataManager.getInstance().getReportByEntityId(actionItem.ParentSourceUID);
						if (selected != null) {
							if (AppUtils.isTrue(selected.CanView)) {

								// Details are loaded into the report object before it is handed to
								// the screen and cached.
								IncidentDataManager.getInstance().loadReportDetails(selected);

								fragment.displayedReport = selected;
								fragment.nearMissReadOnly = true;
								// A near-miss record is looked up by the report's EntityId only
								// when IMSIncidentID is set; otherwise the screen gets null.
								fragment.nearMissEntity = selected.IMSIncidentID == null ? null : IncidentDataManager.getInstance().getNearMissByReportId(selected.EntityId);
								fragment.fromDashboard = true;

								// The report is also cached under this key while the incident
								// screen is shown.
								ObjectCache.getInstance().put("incident_report_1", selected);
								fragment.enableBackArrow = true;
								if (checkifDeviceIsTablet()) {
									replaceFragmentWithToolbar(fragment, "incident.module.summary.fragment", true);
								} else {
									replaceFragment(fragment, "incident.module.summary.fragment", true);
								}
							} else {
								new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9)).setTitle("Mobile Pro").setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// do nothing
									}
								}).show();

							}
						} else {
							showMissingLinkedRecordDialog();
						}

					} else {
						showMissingLinkedRecordDialog();
					}
				}
			}
		}
	};


	/**
	 * Passed on to ActionItemForm when the general card is tapped for editing.
	 */
	private ActionItemFilter callback;

	/**
	 * Activity-scoped view model whose selection result tells loadLinkedFormForStatus that lookups
	 * are ready; the cancel button and connectivityReceiver fetch it themselves if
	 * loadLinkedFormForStatus has not run yet.
	 */
	FormListViewModel spinnerViewModel;
	/**
	 * Joins the source label and the form name in the DAP source section title, so a label L and a
	 * form named F give the title "L: F".
	 */
	private final String labelSeparator = ": ";

	public ActionItemDetailFragment() {
		super();
		// waitingForSource starts false so the first audit sync broadcast opens the finding detail
		// rather than the findings list.
		waitingForSource = false;
	}

	/**
	 * Receives the identifiers assigned to an action item after it is saved, and refreshes the
	 * toolbar title so a newly issued ID appears.
	 */
	private final BroadcastReceiver actionItemReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equalsIgnoreCase("com.quarivo.calendarentity.notification.calendaridactionitem")) {
				// Overwritten on every broadcast, even with a null extra; getActionItemTitle uses
				// it when actionItem.ActionItemId is empty.
				fallbackActionItemId = intent.getStringExtra("ActionItemID");

				// EventId is filled only while it is still 0 on a saved item, and only when the
				// broadcast's EntityId matches this item ignoring case, so broadcasts about other
				// items leave it alone. A missing EventId extra reads as 0.
				if (actionItem.Saved && actionItem.EventId == 0L) {

					Long id = intent.getLongExtra("EventId", 0L);
					String entityId = intent.getStringExtra("EntityId");
					if (actionItem.EntityId.equalsIgnoreCase(entityId)) {
						actionItem.EventId = id;
					}
				}
				refreshTitleBar();
			}
		}
	};

	/**
	 * Rebuilds the screen after a label list update so new translations show; lookupRefreshing
	 * makes a run of updates cause a single loadData until something resets the flag.
	 */
	private final BroadcastReceiver labelsReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				if (intent.getAction().equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {

					if (!lookupRefreshing) {
						loadData();
						lookupRefreshing = true;
					}
				}
			}
        }
    };

    /**
     * Shows the base class's logout dialog whenever the counter broadcast arrives.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                showDialogForLogOut();
            }
        }
    };

    /**
     * Reloads the screen when a single-record response concerns this item: for DAP-sourced items
     * the broadcast SourceUID must equal actionItem.SourceUID, and for standalone items it must
     * equal recordUid, both ignoring case. A null SourceUID extra is ignored.
     */
    BroadcastReceiver recordResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                if (intent.getAction().equalsIgnoreCase("com.quarivo.dap.api.single.record.response.call")) {
                    String sourceUid = intent.getStringExtra("SourceUID");
                    if (sourceUid != null) {
                        if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.DAP_MODULE) && sourceUid.equalsIgnoreCase(actionItem.SourceUID)) {
                            loadData();
                        } else if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.standAloneModule) && sourceUid.equalsIgnoreCase(actionItem.recordUid)) {
                            loadData();
                        }
                    }
                }
            }
        }
    };

    /**
     * On a connectivity change the lookup guard is cleared, any waiting spinner is dismissed, the
     * pending linked-form observer is dropped so it cannot open a form later, and the linked
     * findings section is rebuilt.
     */
    public BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.connectivityprovider.notification.connectivity.changed")) {
                lookupRefreshing = false;
            }
            cancelSpinnerBackToHomeScreen(Boolean.FALSE);
            if (spinnerViewModel == null) {
                spinnerViewModel = new ViewModelProvider(getActivity()).get(FormListViewModel.class);
            }
            spinnerViewModel.getSelectionResultLiveData().removeObservers(ActionItemDetailFragment.this.getViewLifecycleOwner());
            // Passing false means an online device with the link feature enabled starts a fresh
            // count fetch, while an offline one shows the last known count.
            setupLinkedFindingsSection(false);
        }
    };
    /**
     * Registered by setupLinkedFindingsCount. onPause unregisters it, and onResume registers it
     * again while a count is still awaited.
     */
    public BroadcastReceiver linkedFindingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.ui.components.audit.LinkedAuditFindingList")) {
                // A missing count extra reads as -1. Any count of zero or more is stored and the
                // section rebuilt with countReceived true, which also unregisters this receiver
                // and clears the pending flag.
                int count = intent.getIntExtra("LinkedFindingCount", -1);
                if (count >= 0) {
                    linkedFindingCount = count;
                    setupLinkedFindingsSection(true);
                } else {
                    // With the error flag set, the wait ends and no new fetch starts.
                    if (intent.getStringExtra("LinkedFindingError") != null && intent.getStringExtra("LinkedFindingError").equalsIgnoreCase("true")) {
                        linkedFindingsPending = false;
                        LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
                    }
                }
            }
        }
    };
    /**
     * Filled by loadData from the repository. Element 0 is the status that, for a submitted item,
     * offers the verification actions in setupActionButtons; element 1 is the status for which
     * setupVerificationSection shows the verification details.
     */
    ArrayList<Long> verificationStatusIds = null;
    /**
     * The item being shown. It must be non-null before onViewCreated; most methods dereference it,
     * and several write derived values such as Observer, Shift, SourceTitle and
     * VerificationStatusId back into it.
     */
    public CalendarActionItemEntity actionItem;
    private String fallbackActionItemId;
    /**
     * Static codes read by the matching source receiver to choose between the no-permission dialog
     * (1001), the item-not-exists dialog (1000) and the normal record lookup.
     */
    public static Long sourceErrorCode;
    public static Long bbsSourceErrorCode;
    public static Long imsSourceErrorCode;
    /**
     * True only while openAuditFindingsList is waiting on a program sync; sourceReceiver clears it
     * and reopens the findings list.
     */
    private boolean waitingForSource;
    /**
     * The summary only shows items already stored, so its own saves (due-date approval) queue
     * updates, not adds.
     */
    private boolean isNewEntry = false;


	/**
	 * Builds the toolbar update broadcast: the title is the action item ID when txtActionItemId is
	 * summary-visible, otherwise the generic action item label, and the bottom bar flag is always
	 * false.
	 */
	private void refreshTitleBar() {

		Intent update = new Intent("com.quarivo.mainactivity.updatetoolbar");
        if (isSummaryVisible("txtActionItemId")) {
            update.putExtra("key_title", getActionItemTitle());
        } else {
            update.putExtra("key_title", actionItemLabel);
        }
        update.putExtra("bottom_bar", false);

		LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(update);
	}
	
	

	/**
	 * Rebuilds the whole screen from the bundled template. Order matters: sections must be parsed
	 * and translated before any setup method touches them, labelProvider and formLoader must exist
	 * before the sections that use them, and field visibility is applied last so configuration
	 * overrides what the setup methods showed. Runs on view creation and again from the label,
	 * record-response and sync paths.
	 */
	private void loadData() {
		
		// Every call re-reads and re-parses the raw template and hands fresh sections to the
		// adapter, so values written by an earlier load do not carry over.
		InputStream rawResource = getActivity().getResources().openRawResource(RawIds.action_item_summary);
		String json = GsonHelper.readStream(rawResource);
		FormHolder holder = GsonHelper.parseFormHolder(json);
		
		adapter.setSections(holder.form.sections);
		templates = holder.form.templates;
		fileChooser = new AttachmentManager(getActivity(), this, 6);
		// Translation walks the adapter's sections, so it must come after setSections.
		ControlTranslator.translateSections(adapter.getSections(), 6);
		
		verificationStatusIds = CalendarActionItemRepository.getInstance().getVerificationValueIds();
		// For a saved item that already has a verification status, the status is refreshed from
		// the stored record when one is found; unsaved items and items with a null status keep the
		// in-memory value.
		if (actionItem.Saved) {

            if (actionItem.VerificationStatusId != null) {

                CalendarActionItemEntity storedActionItem = CalendarActionItemRepository.getInstance().findActionItemByIdWithFilter(actionItem.EntityId.toString());

                if (storedActionItem != null) {
                    actionItem.VerificationStatusId = storedActionItem.VerificationStatusId;

                }
            }
        }
        // Created before setupCompleteFormSection and setupDapSourceSection, which both call it.
        formLoader = new FormActionHandler(actionItem);

        setupRecyclerListeners();
		initLabelProvider();
		enableBackArrow = true;
		// Created once here and used by setupProgressbar and the source receivers.
		if (progressDialog == null) {
			progressDialog = new Dialog(getActivity());
		}
		// Sections are filled in this order; setupVerificationSection further down depends on
		// verificationStatusIds loaded above.
		setupGeneralSection();
		setupSourceSection();
		setupApprovalSection();
        setupDapSourceSection();
        setupCompleteFormSection();
		setupGeneralCompleteSection();
		
		
		updateTitleBar();
		setupVerificationSection();
		setupDueDateExtensionSection();
		
		// Audit-sourced items, corporate or site audit, get the linked findings section; every
		// other module has it hidden.
		if (actionItem.SourceModule!=null &&  actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule) || actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.SITE_AUDIT_MODULE)) {
			setupLinkedFindingsSection(false);
		} else {
            // Hide the linked finding section
            hideSection("SECTION_ACTION_LINKED_FINDINGS");
        }

        // Runs after every section is built so each control's configured visibility, walked
        // recursively through nested views, has the final say.
        applyFieldVisibility(adapter.getControlsList());
        // On tablets the menu is rebuilt and the activity's bottom bar hidden; the activity must
        // be a MainActivity for the cast.
        if (checkifDeviceIsTablet()) {
            invalidateOptionsMenu();
            ((MainActivity) getActivity()).setBottomBarVisible(false);
        }
        showDialogForLogOut();
        SecureSettings.getInstance().setKeyValue("ISAvailableCAPANavigation","NO");
    }

	private void initLabelProvider() {
		labelProvider = LabelManager.getInstance();
	}
	

	private void updateTitleBar() {

		refreshTitleBar();
		
	}

	/**
	 * Depth-first walk: each control is passed to applyFieldState and then its nested views are
	 * visited the same way, so a card and all its label and value children are covered.
	 */
	private void applyFieldVisibility(ArrayList<Control> controls) {
		
		for (Control entity : controls) {
			applyFieldState(entity.getId());
			
			ArrayList<Control> views = entity.views;
			if (views != null) {
				applyFieldVisibility(views);
			}
		}
	}
	
	@Override
	protected void showNoRecordsControl() {
		// Do nothing
	}

	@Override
	protected void navigateBack(String entityId) {
		super.navigateBack(entityId);
	}

	/**
	 * Public entry used to rebuild the screen after a sync; it runs the same full loadData.
	 */
	public void reloadFromSync() {
		loadData();
	}

	public void setCallback(ActionItemFilter callback) {
		this.callback = callback;
	}



    /**
     * Returns actionItem.ActionItemId, or, when that is null or empty, the ID received by
     * actionItemReceiver, which is also written into actionItem; with neither it returns an empty
     * string. For example an empty ActionItemId with a fallback of A-12 returns A-12 and stores
     * A-12 on the item. A null actionItem also gives an empty string.
     */
    public String getActionItemTitle() {
        String title = "";
        if (actionItem != null) {
            title = actionItem.ActionItemId;
            if ((title == null) || title.equals("")) {
                if (fallbackActionItemId != null) {
                    actionItem.ActionItemId = fallbackActionItemId;
                    title = fallbackActionItemId;
                } else {
                    title = "";
                }
            }
        }

        if (title.equalsIgnoreCase("")) {
            title = "";
        }
        return title;
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(MenuIds.action_item_detail, menu);
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();

		// The CAPA list entry opens the child list for this item; super still runs for every menu
		// item.
		if (itemId == ViewIds.action_capa_list) {
			openCapaList(actionItem);
		}
		
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unregisters the eight receivers registered in onResume, and linkedFindingsReceiver,
		// which onResume registers again while a count is awaited.
		LocalBroadcastManager manager = LocalBroadcastManager.getInstance(getActivity());
		manager.unregisterReceiver(actionItemReceiver);
		manager.unregisterReceiver(sourceReceiver);
		manager.unregisterReceiver(bbsSourceReceiver);
		manager.unregisterReceiver(imsSourceReceiver);
		manager.unregisterReceiver(labelsReceiver);
		manager.unregisterReceiver(logoutReceiver);
		manager.unregisterReceiver(recordResponseReceiver);
		manager.unregisterReceiver(connectivityReceiver);
		manager.unregisterReceiver(linkedFindingsReceiver);
	}
	
	/**
	 * The CAPA list entry is hidden for items that have a parent action item, so only top-level
	 * items can open a child list.
	 */
	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		menu.findItem(ViewIds.action_capa_list).setVisible(!CalendarActionItemRepository.getInstance().hasParentActionItem(actionItem));
	}

    @Override
    public void onResume() {
        // Clearing the guard here lets the next label update reload the screen once.
        super.onResume();

        lookupRefreshing = false;

        broadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Each receiver uses an exact action filter, and each onReceive checks the action again
        // ignoring case.
        broadcastManager.registerReceiver(actionItemReceiver, new IntentFilter("com.quarivo.calendarentity.notification.calendaridactionitem"));
        broadcastManager.registerReceiver(sourceReceiver, new IntentFilter("com.quarivo.calendarentity.notification.calendarsourceactionitem"));

        broadcastManager.registerReceiver(bbsSourceReceiver, new IntentFilter("com.quarivo.calendarentity.notification.calendarbbssourceactionitem"));
        broadcastManager.registerReceiver(imsSourceReceiver, new IntentFilter("com.quarivo.calendarentity.notification.calendarimssourceactionitem"));
        broadcastManager.registerReceiver(labelsReceiver, new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
        broadcastManager.registerReceiver(logoutReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));
        broadcastManager.registerReceiver(recordResponseReceiver, new IntentFilter("com.quarivo.dap.api.single.record.response.call"));
        broadcastManager.registerReceiver(connectivityReceiver, new IntentFilter("com.quarivo.connectivityprovider.notification.connectivity.changed"));
        // The linked findings receiver is removed first and then added again, so an earlier
        // registration is not doubled while a count is still awaited.
        if (linkedFindingsPending) {
            broadcastManager.unregisterReceiver(linkedFindingsReceiver);
            broadcastManager.registerReceiver(linkedFindingsReceiver, new IntentFilter("com.quarivo.mobilepro.ui.components.audit.LinkedAuditFindingList"));
        }
        // Called for its side effect of adopting a fallback ID before the title is sent.
        getActionItemTitle();
        updateTitleBar();
    }
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// With no action item nothing is built, and super.onViewCreated is not called.
		if (actionItem == null) {
			return;
		}
		super.onViewCreated(view, savedInstanceState);

        loadData();
    }

    /**
     * Any exception while building or showing the dialog is swallowed, so callers carry on either
     * way; the OK button only closes it.
     */
    private void showMissingLinkedRecordDialog() {
        try {
            String title = LabelManager.getInstance().getLabel("lblMissingLinkedRecord", 9);
            androidx.appcompat.app.AlertDialog.Builder deleteDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            deleteDialogBuilder.setMessage(title);
            deleteDialogBuilder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // do nothing
                }
            });
            final androidx.appcompat.app.AlertDialog deleteNotesDialog = deleteDialogBuilder.create();
            deleteNotesDialog.show();

        } catch (Exception ex) {

        }
    }

    /**
     * Shown when a source record is not stored locally and the device is offline, so it cannot be
     * fetched.
     */
    private void showSourceNotSyncedDialog() {
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(getContext());
        LabelManager labels = LabelManager.getInstance();
        Integer labelType = 9;
        alertDialogBuilder.setTitle(labels.getLabel("lblConfirm", labelType));
        alertDialogBuilder.setMessage(LabelManager.getInstance().getLabel("lblSourceDetailsNotSynced", labelType));
        alertDialogBuilder.setPositiveButton(LabelManager.getInstance().getLabel("lblOk", labelType), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialogBuilder.show();
    }

	/**
	 * Only the hidden flag changes; the visible list follows after adapter.rebuildItems or a
	 * data-set notification, which callers trigger.
	 */
	public void showSection(String sectionId) {
		adapter.findSection(sectionId).hidden = "NO";
    }

	private void hideSection(String sectionId) {
		adapter.findSection(sectionId).hidden = "YES";
	}


    /**
     * Asks formLoader for the linked form's summary only when the item has both formUid and
     * recordUid and the linked controls are summary-visible; the result arrives later in
     * onCompleteFormLoaded. Otherwise the section is hidden at once.
     */
    private void setupCompleteFormSection() {
        if (actionItem == null) {
            return;
        }
        if (actionItem.formUid != null && actionItem.recordUid != null && isSummaryVisible("CompleteFormLinkedControls")) {
            formLoader.loadFormSummaryWithContent(this, this::onCompleteFormLoaded);
        } else {
            hideSection("SECTION_COMPLETE_FORM_DETAILS");
            adapter.rebuildItems();
        }
    }

    /**
     * Callback adapters that drop the form and record UIDs and pass the name, values and key order
     * on to the section builders.
     */
    private void onCompleteFormLoaded(String formUid, String recordUid, String formName, Map fieldValues, List fieldOrder) {
        setupCompleteFormDetails(formName, fieldValues, fieldOrder);
    }

    private void onDapSourceLoaded(String formUid, String recordUid, String formName, Map fieldValues, List fieldOrder) {
        setupDapSourceDetails(formName, fieldValues, fieldOrder);
    }


	
	/**
	 * Fills the source card for the item's module. BBS shows work area, observation date,
	 * observer, shift and behaviour; corporate audits show ID and title rows labelled by
	 * SourceTypeId; IRIS shows ID and incident title; standalone shows only the source ID;
	 * ModuleId 20 shows only the title; any other module hides the section. Any exception is
	 * swallowed, leaving the card as far as it got.
	 */
	private void setupSourceSection() {
		
		try {
			if (actionItem == null) {
				return;
			}
			// The section is emptied and a fresh source card added before values are written, so
			// reloading does not stack cards.
			adapter.clearSectionControls("SECTION_ACTION_ITEMS_SOURCE");
			Section section = adapter.findSection("SECTION_ACTION_ITEMS_SOURCE");
			String title = LabelManager.getInstance().getLabel("lblSource", 6);
			// The source card's id starts with source, the prefix onControlChanged routes to the
			// source record.
			Control sourceSummaryContainer = this.addControlToSection("ACTIONS_SUMMARY_VIEW_SOURCE", "source detail", "SECTION_ACTION_ITEMS_SOURCE");
			section.setTranslatedTitle(title);
			
			// The audit ID and program rows are found up front because every branch sets their
			// visibility; only corporate audit types 2 and 3 may show them.
			Control spinnerAuditInternalId = adapter.findControl("AUDIT_UNIQUE_ID");
			Control spinnerProgramName = adapter.findControl("AUDIT_PROGRAM_TITLE");
			Control spinnerSpaceAuditInternalId = adapter.findControl("SPACE_AUDIT_UNIQUE_ID");
			Control spinnerSpaceProgramName = adapter.findControl("SPACE_AUDIT_PROGRAM_TITLE");
			
			
			// These labels are written for every module and hidden later where not used.
			spinnerAuditInternalId.setValue("auditInternalId_LABLE",LabelManager.getInstance().getLabel("lblAuditID",Integer.valueOf(11))+":");
			spinnerProgramName.setValue("programName_LABLE",LabelManager.getInstance().getLabel("lblProgram",Integer.valueOf(11))+":");
			
			if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {

				
				// The observation is looked up by ParentSourceUID; it only feeds the observer and
				// shift values, which keep what actionItem already holds when it is absent.
				BBSEntity bbsEntity = BBSEntity.getByItem(actionItem.ParentSourceUID);
				Control txtId = adapter.findControl("ACTION_ITEM_SOURCE_ID");
				Control spaceUId = adapter.findControl("SPACE_SOURCE_ID");
				Control txtTitle = adapter.findControl("ACTION_ITEM_SOURCE_TITLE");
				Control spaceTitle = adapter.findControl("SPACE_SOURCE_TITLE");
				txtId.setHidden(true);
				spaceUId.setHidden(true);
				txtTitle.setHidden(true);
				spaceTitle.setHidden(true);
				
				spinnerAuditInternalId.setHidden(true);
				spinnerProgramName.setHidden(true);
				spinnerSpaceAuditInternalId.setHidden(true);
				spinnerSpaceProgramName.setHidden(true);
				
				Control workAreaSource = adapter.findControl("ACTION_ITEM_WORK_AREA_Source");
				Control workAreaspaceSource = adapter.findControl("SPACE_WORK_AREA_Source");
				
				workAreaSource.setHidden(false);
				workAreaspaceSource.setHidden(false);
				
				sourceSummaryContainer.setValue("txtActionItemSourceWorkArea_LABLE",
						LabelManager.getInstance().getLabel("lblWorkArea", Integer.valueOf(21)) + ":");
				sourceSummaryContainer.setValue("txtActionItemSourceWorkArea_VALUE",
						actionItem.WorkArea == null ? "-" : actionItem.WorkArea);


				Control txtObservationId = adapter.findControl("ACTION_ITEM_OBSERVATION_DATE");
				Control spaceObservationId = adapter.findControl("SPACE_Observation_Date");
				txtObservationId.setHidden(false);
				spaceObservationId.setHidden(false);
				sourceSummaryContainer.setValue("txtActionItemSourceObservationDate_LABLE",
						LabelManager.getInstance().getLabel("lblObservationDate", Integer.valueOf(21)) + ":");
				sourceSummaryContainer.setValue("txtActionItemSourceObservationDate_VALUE",
						(actionItem.ObservationDate == null) ? "-" : AppUtils.formatDate(actionItem.ObservationDate));

				Control txtActionItemObserver = adapter.findControl("ACTION_ITEM_OBSERVER");
				Control spaceObserver = adapter.findControl("SPACE_Observer");
				txtActionItemObserver.setHidden(false);
				spaceObserver.setHidden(false);

				if (bbsEntity != null) {
					ArrayList<String> observerList = (ArrayList<String>) BBSManager.getInstance()
							.listUserDescriptions(bbsEntity.EntityId);
					// The observer text comes from the observation's own Observer when set; only
					// when that is null and the user list is non-empty are the user descriptions
					// joined, so users X and Y give "X, Y". An empty list with a null Observer
					// leaves actionItem.Observer as it was.
					if (bbsEntity.Observer == null && observerList.size() > 0) {
						StringBuilder sb = new StringBuilder();
						for (int i = 0; i < observerList.size(); i++) {
							sb.append(observerList.get(i));
							if (i < observerList.size() - 1) {
								sb.append(", ");
							}


						}
						actionItem.Observer = sb.toString();
					} else {
						if (bbsEntity.Observer != null) {
							actionItem.Observer = bbsEntity.Observer;

						}
					}

				}
				sourceSummaryContainer.setValue("txtActionItemSourceObserver_LABLE",
						LabelManager.getInstance().getLabel("lblObserver", Integer.valueOf(21)) + ":");
				sourceSummaryContainer.setValue("txtActionItemSourceObserver_VALUE",
						actionItem.Observer == null ? "-" : actionItem.Observer);
				
				
				Control txtShift = adapter.findControl("ACTION_ITEM_SHIFT");
				Control spaceShift = adapter.findControl("SPACE_Shieft");

				txtShift.setHidden(false);
				spaceShift.setHidden(false);

				
				// A setting value of NA hides the shift row; any other value shows the shift
				// label, and the shift description is looked up from the observation's ShiftId
				// when the observation is stored.
				String captureShift = ModuleSyncManager.getInstance()
						.getSettingValue("IsShiftMandatoryAndDisplay", 21L);
				
				if (!captureShift.equalsIgnoreCase("NA")) {
					
					sourceSummaryContainer.setValue("txtActionItemSourceShift_LABLE",
							LabelManager.getInstance().getLabel("lblShift", Integer.valueOf(21)) + ":");
					if (bbsEntity != null) {
						actionItem.Shift = BBSManager.getInstance().getDescriptionByCode("4",
								AppUtils.longToString(bbsEntity.ShiftId));
					}

					sourceSummaryContainer.setValue("txtActionItemSourceShift_VALUE",
							actionItem.Shift == null ? "-" : actionItem.Shift);
				} else {
					
					txtShift.setHidden(true);
				}
					
					Control txtBehavior = adapter.findControl("ACTION_ITEM_BEHAVIOR");
					Control spaceBehavior = adapter.findControl("SPACE_Behavior");
					
					
					txtBehavior.setHidden(false);
					spaceBehavior.setHidden(false);
					
					sourceSummaryContainer.setValue("txtActionItemSourceBehavior_LABLE",
							LabelManager.getInstance().getLabel("lblBehaviour", Integer.valueOf(21)) + ":");
					sourceSummaryContainer.setValue("txtActionItemSourceBehavior_VALUE", 
							actionItem.Behaviour== null? "-" : actionItem.Behaviour);
					
					
			} else if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule)) {

				AuditProgramEntity program = AuditProgramEntity.getByItem(actionItem.ParentSourceUID);
				AuditFindingEntity findingItem = AuditFindingEntity.getActionItemsByEntityId(actionItem.SourceUID);
				String findingSourceId = AuditFindingEntity.getSourceIdFromFindings(actionItem.SourceUID);
				String findingSourceTitle = AuditFindingEntity.getSourceTitleFromFindings(actionItem.SourceUID);
				
				// A null finding source ID becomes empty so type 3 can fall back to it.
				if(findingSourceId==null) {
					findingSourceId="";
				}
				// Program values default to - when the program is not stored; values already on
				// actionItem take precedence over them below.
				String auditInternalId = program != null ? program.AuditInternalId : "-";
				String programName = program != null ? program.AuditTitle : "-";
				
				if (actionItem.SourceTypeId.equals(1L)) {

					spinnerAuditInternalId.setHidden(true);
					spinnerProgramName.setHidden(true);
					spinnerSpaceAuditInternalId.setHidden(true);
					spinnerSpaceProgramName.setHidden(true);
					Control txtId = adapter.findControl("ACTION_ITEM_SOURCE_ID");
					Control spaceUId = adapter.findControl("SPACE_SOURCE_ID");
					Control txtTitle = adapter.findControl("ACTION_ITEM_SOURCE_TITLE");
					Control spaceTitle = adapter.findControl("SPACE_SOURCE_TITLE");
					txtId.setHidden(!isSummaryVisible("txtSourceId"));
					spaceUId.setHidden(!isSummaryVisible("txtSourceId"));

					txtTitle.setHidden(!isSummaryVisible("txtSourceTitle"));
					spaceTitle.setHidden(!isSummaryVisible("txtSourceTitle"));
					
					sourceSummaryContainer.setValue("txtActionItemSourceID_LABLE",

							LabelManager.getInstance().getLabel("lblSourceID", Integer.valueOf(6)) + ":");

					sourceSummaryContainer.setValue("txtActionItemSourceTitle_LABLE",
							LabelManager.getInstance().getLabel("lblProgram", Integer.valueOf(11)) + ":");
					
					// The item's own AuditInternalId wins over the program's, which in turn wins
					// over -.
					sourceSummaryContainer.setValue("txtSourceId",(actionItem.AuditInternalId != null) ? actionItem.AuditInternalId : auditInternalId);

					sourceSummaryContainer.setValue("txtActionItemSourceTitle_VALUE",actionItem.SourceTitle!= null? actionItem.SourceTitle: "-");
					
				}
				else if (actionItem.SourceTypeId.equals(2L) || actionItem.SourceTypeId.equals(3L)) {

                    // Types 2 and 3 also show the audit ID and program rows, each governed by its
                    // own field configuration.
                    spinnerAuditInternalId.setHidden(!isSummaryVisible("txtAuditInternalId"));
                    spinnerProgramName.setHidden(!isSummaryVisible("txtProgramName"));
                    spinnerSpaceAuditInternalId.setHidden(!isSummaryVisible("txtAuditInternalId"));
                    spinnerSpaceProgramName.setHidden(!isSummaryVisible("txtProgramName"));
                    sourceSummaryContainer.setValue("txtAuditInternalId_VALUE", actionItem.AuditInternalId !=  null ? actionItem.AuditInternalId : auditInternalId);
					sourceSummaryContainer.setValue("txtProgramName_VALUE", actionItem.ProgramName != null ? actionItem.ProgramName : programName);
					
					sourceSummaryContainer.setValue("txtActionItemSourceTitle_VALUE",actionItem.SourceTitle!= null? actionItem.SourceTitle: "-");
					Control txtId = adapter.findControl("ACTION_ITEM_SOURCE_ID");
					Control spaceUId = adapter.findControl("SPACE_SOURCE_ID");
					Control txtTitle = adapter.findControl("ACTION_ITEM_SOURCE_TITLE");
					Control spaceTitle = adapter.findControl("SPACE_SOURCE_TITLE");
					txtId.setHidden(!isSummaryVisible("txtSourceId"));
					spaceUId.setHidden(!isSummaryVisible("txtSourceId"));
					txtTitle.setHidden(!isSummaryVisible("txtSourceTitle"));
					spaceTitle.setHidden(!isSummaryVisible("txtSourceTitle"));
					
					
					sourceSummaryContainer.setValue("txtActionItemSourceID_LABLE",
							LabelManager.getInstance().getLabel("lblSourceID", Integer.valueOf(6)) + ":");

					if (actionItem.SourceTypeId.equals(2L)) {
						sourceSummaryContainer.setValue("txtActionItemSourceTitle_LABLE",

								LabelManager.getInstance().getLabel("lblQuestionTitle", Integer.valueOf(11)) + ":");
						// Type 2 shows SourceIdUI as it is, which may be null.
						sourceSummaryContainer.setValue("txtSourceId",actionItem.SourceIdUI);
					} else {
                        // For findings, the finding's SubTypeDataId is copied onto the item when
                        // present, and a non-empty title from the finding replaces both
                        // SourceTitle and the shown value.
                        if (findingItem != null && findingItem.SubTypeDataId != null) {
                            actionItem.SubTypeDataId = findingItem.SubTypeDataId;
                        }
                        
                        sourceSummaryContainer.setValue("txtActionItemSourceTitle_LABLE",
                                LabelManager.getInstance().getLabel("lblAIFindingTitle", Integer.valueOf(11)) + ":");
                        sourceSummaryContainer.setValue("txtSourceId",(actionItem.SourceIdUI != null) ? actionItem.SourceIdUI : findingSourceId);
                        if (findingSourceTitle != null && !findingSourceTitle.equalsIgnoreCase("")) {
                            actionItem.SourceTitle = findingSourceTitle;
                            sourceSummaryContainer.setValue("txtActionItemSourceTitle_VALUE", findingSourceTitle);
                        }

                    }
                } else {
					Control txtId = adapter.findControl("ACTION_ITEM_SOURCE_ID");
					Control spaceUId = adapter.findControl("SPACE_SOURCE_ID");
					Control txtTitle = adapter.findControl("ACTION_ITEM_SOURCE_TITLE");
					Control spaceTitle = adapter.findControl("SPACE_SOURCE_TITLE");
					txtId.setHidden(true);
					spaceUId.setHidden(true);
					txtTitle.setHidden(true);
					spaceTitle.setHidden(true);

					spinnerAuditInternalId.setHidden(true);
					spinnerProgramName.setHidden(true);
					spinnerSpaceAuditInternalId.setHidden(true);
					spinnerSpaceProgramName.setHidden(true);

					Control spaceAuditID = adapter.findControl("SPACE_AUDIT_UNIQUE_ID");
					Control spaceProgramID = adapter.findControl("SPACE_AUDIT_PROGRAM_TITLE");
					spaceAuditID.setHidden(true);
					spaceProgramID.setHidden(true);
				}
                // After any corporate audit type, the BBS-only rows and the contractors source row
                // are hidden.
                Control workAreaSource = adapter.findControl("ACTION_ITEM_WORK_AREA_Source");
                Control workAreaspaceSource = adapter.findControl("SPACE_WORK_AREA_Source");

                workAreaSource.setHidden(true);
                workAreaspaceSource.setHidden(true);

                Control txtObservationId = adapter.findControl("ACTION_ITEM_OBSERVATION_DATE");
                Control spaceObservationId = adapter.findControl("SPACE_Observation_Date");

                txtObservationId.setHidden(true);
                spaceObservationId.setHidden(true);


                Control txtActionItemObserver = adapter.findControl("ACTION_ITEM_OBSERVER");
                Control spaceObserver = adapter.findControl("SPACE_Observer");

                txtActionItemObserver.setHidden(true);
                spaceObserver.setHidden(true);


                Control txtShift = adapter.findControl("ACTION_ITEM_SHIFT");
                Control spaceShift = adapter.findControl("SPACE_Shieft");

                txtShift.setHidden(true);
                spaceShift.setHidden(true);

                Control txtBehavior = adapter.findControl("ACTION_ITEM_BEHAVIOR");
                Control spaceBehavior = adapter.findControl("SPACE_Behavior");


                txtBehavior.setHidden(true);
                spaceBehavior.setHidden(true);
					
				Control contractorSource = adapter.findControl("CONTRACTORS_SOURCE");
				contractorSource.setHidden(true);
				
			} else if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.irisModule)) {
				// IRIS branch: the incident report behind SourceUID supplies a fallback ID and the
				// current title.
				IncidentReportEntity imsItem = IncidentDataManager.getInstance()
						.getIncidentReport(actionItem.SourceUID);
				Control txtId = adapter.findControl("ACTION_ITEM_SOURCE_ID");
				Control spaceUId = adapter.findControl("SPACE_SOURCE_ID");
				
				txtId.setHidden(!isSummaryVisible("txtSourceId"));
				spaceUId.setHidden(!isSummaryVisible("txtSourceId"));
				sourceSummaryContainer.setValue("txtActionItemSourceID_LABLE",
						LabelManager.getInstance().getLabel("lblSourceID", Integer.valueOf(6)) + ":");



				// The shown ID prefers SourceIdUI, then SourceId, whenever SourceUID or SourceIdUI
				// is set; only when both are null does the stored report's IncidentID appear.
				if (actionItem.SourceUID != null || actionItem.SourceIdUI != null) {
					sourceSummaryContainer.setValue("txtSourceId",actionItem.SourceIdUI==null? actionItem.SourceId : actionItem.SourceIdUI);

				} else if (imsItem != null) {
					sourceSummaryContainer.setValue("txtSourceId",imsItem.IncidentID);
				}

				Control txtTitle = adapter.findControl("ACTION_ITEM_SOURCE_TITLE");
				Control spaceTitle = adapter.findControl("SPACE_SOURCE_TITLE");

				txtTitle.setHidden(!isSummaryVisible("txtSourceTitle"));
				spaceTitle.setHidden(!isSummaryVisible("txtSourceTitle"));
				sourceSummaryContainer.setValue("txtActionItemSourceTitle_LABLE",
						LabelManager.getInstance().getLabel("lblSourceTitle", Integer.valueOf(6)) + ":");
				
				// A stored report's title replaces SourceTitle on the item, so the shown title
				// follows the report.
				if (imsItem != null) {
					actionItem.SourceTitle = imsItem.IncidentTitle;
				}

                sourceSummaryContainer.setValue("txtActionItemSourceTitle_VALUE",
                        (actionItem.SourceTitle == null) ? "-" : actionItem.SourceTitle);

                // The confidential flag is refreshed from the repository on every load, and
                // onControlChanged reads it too. With the feature setting on and the flag equal to
                // 1000, the title is replaced by the confidential label and recoloured.
                boolean confidentialEnable = ModuleSyncManager.getInstance().getBooleanSetting("EnableConfidentialIncidentFeature", 15L, false);
                actionItem.ConfidentialIncidentYN = CalendarActionItemRepository.getInstance().getConfidentialIncidentYn(actionItem);
                if (confidentialEnable) {
                    if (actionItem != null) {
                        if (actionItem.ConfidentialIncidentYN != null && actionItem.ConfidentialIncidentYN == 1000L) {
                            sourceSummaryContainer.setValue("txtActionItemSourceTitle_VALUE", LabelManager.getInstance().getLabel("lblConfidential", Integer.valueOf(15)));
                            Control control = adapter.findControl("txtActionItemSourceTitle_VALUE");
                            if (control != null)
                                control.setColor(control.getId(), -65536);

                        }
                    }
                }
                
				Control spaceWorkAreaSource = adapter.findControl("SPACE_WORK_AREA_Source");
				Control workAreaSource = adapter.findControl("ACTION_ITEM_WORK_AREA_Source");

				workAreaSource.setHidden(true);
				spaceWorkAreaSource.setHidden(true);
				
				Control txtObservationId = adapter.findControl("ACTION_ITEM_OBSERVATION_DATE");
				Control spaceObservationId = adapter.findControl("SPACE_Observation_Date");
				txtObservationId.setHidden(true);
				spaceObservationId.setHidden(true);


				Control txtActionItemObserver = adapter.findControl("ACTION_ITEM_OBSERVER");
				Control spaceObserver = adapter.findControl("SPACE_Observer");
				txtActionItemObserver.setHidden(true);
				spaceObserver.setHidden(true);

				Control txtShift = adapter.findControl("ACTION_ITEM_SHIFT");
				Control spaceShift = adapter.findControl("SPACE_Shieft");
				txtShift.setHidden(true);
				spaceShift.setHidden(true);

				Control txtBehavior = adapter.findControl("ACTION_ITEM_BEHAVIOR");
				Control spaceBehavior = adapter.findControl("SPACE_Behavior");
				
				txtBehavior.setHidden(true);
				spaceBehavior.setHidden(true);



				spinnerAuditInternalId.setHidden(true);
				spinnerProgramName.setHidden(true);
				spinnerSpaceAuditInternalId.setHidden(true);
				spinnerSpaceProgramName.setHidden(true);
				
				
			} else if( actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.standAloneModule)) {
				
				Control txtId = adapter.findControl("ACTION_ITEM_SOURCE_ID");
				Control spaceUId = adapter.findControl("SPACE_SOURCE_ID");
				Control txtTitle = adapter.findControl("ACTION_ITEM_SOURCE_TITLE");
				Control spaceTitle = adapter.findControl("SPACE_SOURCE_TITLE");
				
				
				txtId.setHidden(!isSummaryVisible("txtSourceId"));
				spaceUId.setHidden(!isSummaryVisible("txtSourceId"));
                
				sourceSummaryContainer.setValue("txtActionItemSourceID_LABLE",
						LabelManager.getInstance().getLabel("lblSourceID", Integer.valueOf(6)));
				
				sourceSummaryContainer.setValue("txtSourceId",actionItem.SourceId);

				txtTitle.setHidden(true);
				spaceTitle.setHidden(true);
				Control workAreaSource = adapter.findControl("ACTION_ITEM_WORK_AREA_Source");
				Control workAreaspaceSource = adapter.findControl("SPACE_WORK_AREA_Source");

				workAreaSource.setHidden(true);
				workAreaspaceSource.setHidden(true);

				Control txtObservationId = adapter.findControl("ACTION_ITEM_OBSERVATION_DATE");
				Control spaceObservationId = adapter.findControl("SPACE_Observation_Date");
				txtObservationId.setHidden(true);
				spaceObservationId.setHidden(true);

				Control txtActionItemObserver = adapter.findControl("ACTION_ITEM_OBSERVER");
				Control spaceObserver = adapter.findControl("SPACE_Observer");
				txtActionItemObserver.setHidden(true);
				spaceObserver.setHidden(true);

				Control txtShift = adapter.findControl("ACTION_ITEM_SHIFT");
				Control spaceShift = adapter.findControl("SPACE_Shieft");
				txtShift.setHidden(true);
				spaceShift.setHidden(true);

				Control txtBehavior = adapter.findControl("ACTION_ITEM_BEHAVIOR");
				Control spaceBehavior = adapter.findControl("SPACE_Behavior");

				txtBehavior.setHidden(true);
				spaceBehavior.setHidden(true);
				spinnerAuditInternalId.setHidden(true);
				spinnerProgramName.setHidden(true);
				spinnerSpaceAuditInternalId.setHidden(true);
				spinnerSpaceProgramName.setHidden(true);
			
		}
			
			else if(actionItem.ModuleId != null && actionItem.ModuleId.longValue() == 20L) {

                Control txtTitle = adapter.findControl("ACTION_ITEM_SOURCE_TITLE");
                Control spaceTitle = adapter.findControl("SPACE_SOURCE_TITLE");

                txtTitle.setHidden(false);
                spaceTitle.setHidden(false);
                sourceSummaryContainer.setValue("txtActionItemSourceTitle_LABLE",
                        LabelManager.getInstance().getLabel("lblSourceTitle", Integer.valueOf(6)) + ":");
                sourceSummaryContainer.setValue("txtActionItemSourceTitle_VALUE",
                        (actionItem.SourceTitle == null) ? "-" : actionItem.SourceTitle);
                Control spaceId = adapter.findControl("SPACE_SOURCE_ID");
                spaceId.setHidden(true);

                Control txtID = adapter.findControl("ACTION_ITEM_SOURCE_ID");
                txtID.setHidden(true);

                Control workAreaSource = adapter.findControl("ACTION_ITEM_WORK_AREA_Source");
                Control workAreaspaceSource = adapter.findControl("SPACE_WORK_AREA_Source");

                workAreaSource.setHidden(true);
                workAreaspaceSource.setHidden(true);

                Control txtObservationId = adapter.findControl("ACTION_ITEM_OBSERVATION_DATE");
                Control spaceObservationId = adapter.findControl("SPACE_Observation_Date");
                txtObservationId.setHidden(true);
                spaceObservationId.setHidden(true);


                Control txtActionItemObserver = adapter.findControl("ACTION_ITEM_OBSERVER");
                Control spaceObserver = adapter.findControl("SPACE_Observer");
                txtActionItemObserver.setHidden(true);
                spaceObserver.setHidden(true);


                Control txtShift = adapter.findControl("ACTION_ITEM_SHIFT");
                Control spaceShift = adapter.findControl("SPACE_Shieft");
                txtShift.setHidden(true);
                spaceShift.setHidden(true);

                Control txtBehavior = adapter.findControl("ACTION_ITEM_BEHAVIOR");
                Control spaceBehavior = adapter.findControl("SPACE_Behavior");


                txtBehavior.setHidden(true);
                spaceBehavior.setHidden(true);
                spinnerAuditInternalId.setHidden(true);
                spinnerProgramName.setHidden(true);
                spinnerSpaceAuditInternalId.setHidden(true);
                spinnerSpaceProgramName.setHidden(true);
            }
            else {
                hideSection("SECTION_ACTION_ITEMS_SOURCE");
                adapter.rebuildItems();
            }
            // Applied after every branch, including the hidden one, so the list background and the
            // source card refresh together.
            recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.summary_background));
            adapter.rebuildItems();
            adapter.notifyControlChangedById(sourceSummaryContainer.getId());

		} catch (Exception ex) {
		
		}
	}
	
	
    /**
     * Requires progressDialog, created by loadData. The dialog gets a transparent window
     * background and cannot be cancelled, so it stays until a source receiver gets a received flag
     * of true and dismisses it.
     */
    private void setupProgressbar() {
        if (progressDialog.getWindow() != null) {
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        }
        progressDialog.setContentView(LayoutIds.progress_dialog);
        progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Fills the general card: title, description, due date, department, contractors, assets,
	 * owners and, for child items, the parent ID. Each list value is built the same way from the
	 * repository rows for actionItem.EntityId: descriptions are de-duplicated, sorted
	 * case-insensitively and joined with commas.
	 */
	private void setupGeneralSection() {
		if (actionItem == null) {
			return;
		}
		// Clearing first means each reload replaces the general card instead of adding another.
		adapter.clearSectionControls("SECTION_ACTION_ITEMS_GENERAL");
		CalendarActionItemRepository actionRepo = CalendarActionItemRepository.getInstance();
		Section section = adapter.findSection("SECTION_ACTION_ITEMS_GENERAL");
		// The general card's id starts with gen, which onControlChanged uses to open the editor.
		Control generalSummaryContainer = addControlToSection("ACTIONS_SUMMARY_VIEW", "gen detail", "SECTION_ACTION_ITEMS_GENERAL");
		// The section title is the item title when it exists and is configured as summary-visible,
		// otherwise empty.
		section.setTranslatedTitle((actionItem.ActionItemTitle!= null && isSummaryVisible("txtActionItemTitle")) ? actionItem.ActionItemTitle : "");
		
		generalSummaryContainer.setValue("txtActionItemDescription_VALUE",
                (actionItem.ActionItemDescription == null || actionItem.ActionItemDescription.equalsIgnoreCase("")) ? "-" : actionItem.ActionItemDescription);

		generalSummaryContainer.setValue("dtActionItemDueDate_VALUE", 
				(actionItem.ActionItemDueDate == null) ? "-" : AppUtils.formatDate(actionItem.ActionItemDueDate));
		if (isSummaryVisible("txtResponsibleDepartment")) {
			generalSummaryContainer.setValue("txtNames_Departments_LABLE",
					LabelManager.getInstance().getLabel("lblDepartment", Integer.valueOf(6)));
            // Department shows - when the item has no department, the lookup finds none, or its
            // description is empty.
            DepartmentsListEntity dept = actionRepo.getDepartmentLookup(actionItem.ResponsibleDeptId);
            String departmentName = (actionItem.ResponsibleDeptId == null || dept == null || dept.Description == null || dept.Description.equalsIgnoreCase("")) ? "-" : dept.Description;
            generalSummaryContainer.setValue("txtNames_Departments_VALUE", departmentName);
        } else {
            Control textView = adapter.findControl("DEPARTMENTS");
            textView.setHidden(true);
        }

        if (isSummaryVisible("txtContractor")) {
            generalSummaryContainer.setValue("txtNames_Contractors_LABLE", LabelManager.getInstance().getLabel("lblContractor", Integer.valueOf(6)));
            // With a null EntityId the label is set but the value row is left as the template had
            // it.
            if (actionItem.EntityId != null) {
                ArrayList<ActionitemContractorsEntity> contractors = actionRepo.getContractorsByActionItemId(actionItem.EntityId);
                ArrayList<String> contractorNames = new ArrayList<String>();
                for (ActionitemContractorsEntity contractor : contractors) {
                    contractorNames.add(contractor.Description);
                }
                // Example: descriptions beta, Alpha, beta become the set of beta and Alpha, then
                // the sorted text "Alpha, beta".
                HashSet<String> uniqueContractors = new HashSet<>(contractorNames);
                contractorNames.clear();
                contractorNames.addAll(uniqueContractors);
                Collections.sort(contractorNames, String.CASE_INSENSITIVE_ORDER);

                if (contractorNames.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < contractorNames.size(); i++) {
                        sb.append(contractorNames.get(i));
                        if (i < contractorNames.size() - 1) {
                            sb.append(", ");
                        }
                    }
                    generalSummaryContainer.setValue("txtNames_Contractors_VALUE", sb.toString());
                } else {
                    generalSummaryContainer.setValue("txtNames_Contractors_VALUE", "-");
                }
            }
        } else {
            Control textView = adapter.findControl("CONTRACTORS");
            textView.setHidden(true);
        }
        if (isSummaryVisible("txtAsset")) {
            generalSummaryContainer.setValue("txtNames_Assets_LABLE", LabelManager.getInstance().getLabel("lblAsset", Integer.valueOf(6)));
            if (actionItem.EntityId != null) {
                ArrayList<ActionItemAssetEntity> assets = actionRepo.getAssetsByActionItemId(actionItem.EntityId);
                ArrayList<String> assetNames = new ArrayList<String>();
                for (ActionItemAssetEntity asset : assets) {
                    assetNames.add(asset.Description);
                }
                HashSet<String> assetName = new HashSet<>(assetNames);
                assetNames.clear();
                assetNames.addAll(assetName);
                Collections.sort(assetNames, String.CASE_INSENSITIVE_ORDER);
                if (assetNames.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    for (int i = 0; i < assetNames.size(); i++) {
                        sb.append(assetNames.get(i));
                        if (i < assetNames.size() - 1) {
                            sb.append(", ");
                        }
                    }
                    generalSummaryContainer.setValue("txtNames_Assets_VALUE", sb.toString());
                } else {
                    generalSummaryContainer.setValue("txtNames_Assets_VALUE", "-");
                }
            }
        } else {
            Control textView = adapter.findControl("ASSETS");
            textView.setHidden(true);
        }
        generalSummaryContainer.setValue("txtNames_Owner_LABLE", String.format("%s:",LabelManager.getInstance().getLabel("lblOwners", Integer.valueOf(6))));
        // Owners are joined the same way, but an empty owner list writes no value, so the row
        // keeps the template text rather than -.
        if (actionItem.EntityId != null) {
            ArrayList<ActionItemPrimaryOwnersEntity> users = actionRepo.getPrimaryOwnersByActionItemId(actionItem.EntityId);
            ArrayList<String> primaryOwnerNames = new ArrayList<String>();
            for (ActionItemPrimaryOwnersEntity owner : users) {
                primaryOwnerNames.add(owner.Description);
            }
            HashSet<String> uniqueOwners = new HashSet<>(primaryOwnerNames);
            primaryOwnerNames.clear();
            primaryOwnerNames.addAll(uniqueOwners);
            Collections.sort(primaryOwnerNames, String.CASE_INSENSITIVE_ORDER);

            if (primaryOwnerNames.size() > 0) {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < primaryOwnerNames.size(); i++) {
                    sb.append(primaryOwnerNames.get(i));
                    if (i < primaryOwnerNames.size() - 1) {
                        sb.append(", ");
                    }
                }
                generalSummaryContainer.setValue("txtNames_Owner_VALUE", sb.toString());
            }
        }
        

        generalSummaryContainer.setValue("txtActionItemDescription_LABLE",labelProvider.getLabel("lblActionItemDescription", Integer.valueOf(6))+":");
		generalSummaryContainer.setValue("dtActionItemDueDate_LABLE",labelProvider.getLabel("lblActionItemDueDate", Integer.valueOf(6))+":");
        if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.corpAuditModule)) {

            AuditProgramEntity.getByItem(actionItem.ParentSourceUID);
            AuditFindingEntity.getSourceIdFromFindings(actionItem.SourceUID);
        }

        // The parent ID row appears only for child items, with - when ParentActionItemID is empty.
        if (actionRepo.hasParentActionItem(actionItem)) {
            Control idView = adapter.findControl("ACTION_ITEM_PARENT_ID");
            idView.setHidden(false);
            generalSummaryContainer.setValue("txtActionItemParentID_LABLE", labelProvider.getLabel("lblParentActionItemId", Integer.valueOf(6))+":");
            generalSummaryContainer.setValue("txtActionItemParentID_VALUE", (actionItem.ParentActionItemID == null || actionItem.ParentActionItemID.equalsIgnoreCase("")) ? "-" : actionItem.ParentActionItemID);
        } else {
            Control idView = adapter.findControl("ACTION_ITEM_PARENT_ID");
            idView.setHidden(true);
        }
        recyclerView.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.summary_background));
        adapter.rebuildItems();
        adapter.notifyControlChangedById(generalSummaryContainer.getId());
    }

	
	/**
	 * Items without verification in status 1004 (labelled closed by getStatusLabel) keep the
	 * approval section hidden and get no buttons. Every other item gets a fresh actions card, and
	 * setupActionButtons decides whether the section shows.
	 */
	private void setupApprovalSection() {
		if (actionItem == null) {
			return;
		}
		if (!actionItem.VerificationRequiredYN) {
			Long statusId = actionItem.ActionItemStatusId;
			if (statusId != null && AppUtils.isEqual(statusId, 1004L)) {
				hideSection("SECTION_ACTION_ITEMS_APPROVAL");
				return;
			}
		}
		
		hideSection("SECTION_ACTION_ITEMS_APPROVAL");
		adapter.clearSectionControls("SECTION_ACTION_ITEMS_APPROVAL");
		adapter.findSection("SECTION_ACTION_ITEMS_APPROVAL");

 		// The card is added after the section is cleared, so a reload replaces it rather than
 		// adding a second one.
 		Control actionsView = addControlToSection("ACTIONS_SUMMARY_VIEW_2", "act actions", "SECTION_ACTION_ITEMS_APPROVAL");

        setupActionLabels(actionsView);
        setupActionButtons(actionsView);
    }
	
	/**
	 * Fills the completion card; setupGeneralCompleteSection calls it only for statuses 1002 and
	 * 1004.
	 */
	private void setupCompleteSection() {
		adapter.clearSectionControls("SECTION_COMPLETE");
		Section completeSummary = adapter.findSection("SECTION_COMPLETE");

		completeSummary.setTranslatedTitle(LabelManager.getInstance().getLabel("lblCompleteDetails",Integer.valueOf(6)));
		// The completion card id is cpl complete, matched exactly in onControlChanged for OPM
		// items.
		Control completeCard= addControlToSection("ACTIONS_SUMMARY_COMPLETEORCLOSE_ACTION", "cpl complete", "SECTION_COMPLETE");


        // The response row shows only for module 20 items with ddlResponse summary-visible; the
        // description is looked up only when responseId is set, and - is shown when none is found.
        if (actionItem.ModuleId != null && actionItem.ModuleId.longValue() == 20L && isSummaryVisible("ddlResponse")) {
            String response = null;
            if (actionItem.responseId != null) {
                response = CalendarActionItemRepository.getInstance().getDescriptionById(actionItem.responseId);
            }
            completeCard.setValue("txtResponse_LABLE", labelProvider.getLabel("lblResponse", 6) + ":");
            completeCard.setValue("txtResponse_Value", response == null ? "-" : response);
        } else {
            Control responseLayout = adapter.findControl("OPM_RESPONSE_LAYOUT");
            responseLayout.setHidden(true);
            adapter.rebuildItems();
        }

		Long statusId = actionItem.ActionItemStatusId;
		completeCard.setValue("ACTION_STATUS_Value",
				statusId != null ? getStatusLabel(statusId, labelProvider) : "-");
		completeCard.setValue("txtActionTaken_Value",actionItem.ActionTaken!=null && !actionItem.ActionTaken.equalsIgnoreCase("") ?actionItem.ActionTaken : "-" );

		// Completed-by prefers the permission user's description, or - when it has none; with no
		// matching user the stored CompletedName is used, which may be null.
		UserByPermissionEntity user = CalendarActionItemRepository.getInstance().getUserByPermission(actionItem.CompletedBy);
		if(user != null) {
            completeCard.setValue("txt_actionItemCompletedBy_Value", user.getDescription() != null ? user.getDescription() : "-");
        } else {
            completeCard.setValue("txt_actionItemCompletedBy_Value", actionItem.CompletedName);
        }

		completeCard.setValue("dateActionItemCompletedDate_Value",actionItem.CompletedDate!=null ? AppUtils.formatDate(actionItem.CompletedDate) : "-");
		
		completeCard.setValue("ACTION_STATUS_LABLE", labelProvider.getLabel("lblActionItemStatus", 6) + ":");
		completeCard.setValue("txtActionTaken_LABLE", labelProvider.getLabel("lblActionTaken", 6) + ":");
		completeCard.setValue("txt_actionItemCompletedBy_LABLE",(labelProvider.getLabel("lblActionItemCompletedBy", 6) + ":"));
		completeCard.setValue("dateActionItemCompletedDate_LABLE",(labelProvider.getLabel("lblActionItemCompletedDate", 6) + ":"));

		adapter.rebuildItems();

		adapter.notifyControlChangedById(completeCard.getId());
	}
	
	/**
	 * Only the literal module DAP, in any case, asks formLoader for the source form summary; the
	 * result arrives in onDapSourceLoaded.
	 */
	private void setupDapSourceSection() {
        if (actionItem == null) {
            return;
        }
        if(actionItem.SourceModule.equalsIgnoreCase("DAP")) {
            formLoader.loadFormSummary(this, this::onDapSourceLoaded);
        } else {
            hideSection("SECTION_DAP_SOURCE_DETAILS");
            adapter.rebuildItems();
        }
    }

    /**
     * Builds the linked form card, titled with the app label plus the form name when visible. A
     * card is built only when formName is non-empty and there is at least one value; otherwise a
     * no-record card with the missing-info message is added.
     */
    private void setupCompleteFormDetails(String formName, Map<String, String> fieldValues, List<String> fieldOrder) {
        adapter.clearSectionControls("SECTION_COMPLETE_FORM_DETAILS");
        Section completeFormSummary = adapter.findSection("SECTION_COMPLETE_FORM_DETAILS");
        LabelManager labels = LabelManager.getInstance();
        Integer labelType = 6;
        String appPrefix = labels.getLabel("lblApp", labelType) + ": ";
        if (isSummaryVisible("CompleteFormLinkedControls")) {
            completeFormSummary.setTranslatedTitle(appPrefix + formName);
        } else {
            completeFormSummary.setTranslatedTitle("");
        }
        if (!"".equals(formName) && fieldValues.size() != 0) {
            // The card id starts with cpl_form, so tapping it opens the linked form read-only.
            Control formCard = createTemplateControl("ACTIONS_SUMMARY_COMPLETE_FORM_DETAILS_CARD", "cpl_form complete_form_details");
            // The first key in fieldOrder fills the template's own label and value; the rest
            // become cloned rows.
            ArrayList<String> remainingFields = new ArrayList<>(fieldOrder);
            if (remainingFields.size() > 0) {
                String firstKey = fieldOrder.get(0);
                // Html.fromHtml strips markup from the stored value before it is shown as plain
                // text.
                String fieldValue = String.valueOf(Html.fromHtml(fieldValues.get(firstKey)));
                formCard.setValue("form_record_label", firstKey);
                formCard.setValue("form_record_value", fieldValue);
                remainingFields.remove(0);
            }
            // Clones the first two template views for up to four further keys, so the card shows
            // at most five fields; seven keys in fieldOrder show keys one to five and drop six and
            // seven.
            if (formCard.views.size() > 1) {
                Control keyView = formCard.views.get(0);
                Control valueView = formCard.views.get(1);

                int i = 0;
                for (String key : remainingFields) {
                    Log.d("Key", "key = " + key);
                    if (i < 4) {
                        Control currentKeyView = new Control(keyView);
                        Control currentValueView = new Control(valueView);
                        currentKeyView.setId("inner_layout_view_" + key);
                        currentKeyView.views.get(0).setId("form_record_label_" + key);
                        currentKeyView.views.get(0).value = key;
                        currentKeyView.views.get(1).setId("form_record_value_" + fieldValues.get(key));
                        String fieldValue = String.valueOf(Html.fromHtml(fieldValues.get(key)));
                        currentKeyView.views.get(1).value = fieldValue;
                        formCard.views.add(currentKeyView);
                        formCard.views.add(currentValueView);
                        i++;
                    } else {
                        break;
                    }
                }
            }
            ArrayList<Section> mainSection = adapter.getSections();
            // The card is appended to the matching section by scanning the adapter's list, then
            // the adapter is told the data changed.
            for (Section formSection : mainSection) {
                if (AppUtils.stringsEqual("SECTION_COMPLETE_FORM_DETAILS", formSection.id)) {
                    formSection.controls.add(formCard);
                    adapter.setSections(mainSection);
                }
            }
            adapter.notifyControlChangedById(formCard.getId());
            adapter.notifyDataSetChanged();
            // Returning here keeps the no-record card below from being added as well.
            return;
        }
        Control noRecordCard = addControlToSection("ACTIONS_SUMMARY_NO_RECORD_CARD", "cpl_del complete_del", "SECTION_COMPLETE_FORM_DETAILS");
        noRecordCard.setValue("noRecordView", LabelManager.getInstance().getLabel("lblRelatedAppInfoMissingMsg", labelType));
        noRecordCard.setColor("noRecordView", -65536);
    }

    /**
     * Same card building as setupCompleteFormDetails with DAP ids, but without the form-name
     * check. With no values, both the general source section and the DAP section are hidden
     * instead of showing a message.
     */
    private void setupDapSourceDetails(String formName, Map<String, String> fieldValues, List<String> fieldOrder) {
        adapter.clearSectionControls("SECTION_DAP_SOURCE_DETAILS");
        Section dapSourceSummary = adapter.findSection("SECTION_DAP_SOURCE_DETAILS");

        dapSourceSummary.setTranslatedTitle(LabelManager.getInstance()
                .getLabel("lblSource", Integer.valueOf(6)) + labelSeparator + formName);
        if (fieldValues.size() != 0) {
            // The card id starts with src_detail_form, which onControlChanged routes to the source
            // form.
            Control dapSourceCard = createTemplateControl("ACTIONS_DAP_SOURCE_DETAILS_CARD", "src_detail_form complete_form_details");
            ArrayList<String> remainingFields = new ArrayList<>(fieldOrder);
            if (remainingFields.size() > 0) {
                String firstKey = fieldOrder.get(0);
                String fieldValue = String.valueOf(Html.fromHtml(fieldValues.get(firstKey)));
                dapSourceCard.setValue("dap_record_label", firstKey);
                dapSourceCard.setValue("dap_record_value", fieldValue);
                remainingFields.remove(0);
            }
            if (dapSourceCard.views.size() > 1) {
                Control keyView = dapSourceCard.views.get(0);
                Control valueView = dapSourceCard.views.get(1);

                int i = 0;
                for (String key : remainingFields) {
                    Log.d("Key", "key = " + key);
                    if (i < 4) {
                        Control currentKeyView = new Control(keyView);
                        Control currentValueView = new Control(valueView);
                        currentKeyView.setId("inner_layout_view_" + key);
                        currentKeyView.views.get(0).setId("dap_record_label_" + key);
                        currentKeyView.views.get(0).value = key;
                        currentKeyView.views.get(1).setId("dap_record_value_" + fieldValues.get(key));
                        String fieldValue = String.valueOf(Html.fromHtml(fieldValues.get(key)));
                        currentKeyView.views.get(1).value = fieldValue;
                        dapSourceCard.views.add(currentKeyView);
                        dapSourceCard.views.add(currentValueView);
                        i++;
                    } else {
                        break;
                    }
                }
            }
            ArrayList<Section> mainSection = adapter.getSections();
            for (Section dapInterpreterSection : mainSection) {
                if (AppUtils.stringsEqual("SECTION_DAP_SOURCE_DETAILS", dapInterpreterSection.id)) {
                    dapInterpreterSection.controls.add(dapSourceCard);
                    adapter.setSections(mainSection);
                }
            }
            adapter.notifyControlChangedById(dapSourceCard.getId());
            adapter.notifyDataSetChanged();
        } else {
            hideSection("SECTION_ACTION_ITEMS_SOURCE");
            hideSection("SECTION_DAP_SOURCE_DETAILS");
            adapter.rebuildItems();
        }
    }
	
	/**
	 * The verification section shows only when VerificationStatusId equals element 1 of
	 * verificationStatusIds. If that list has fewer than two entries, or is null while the status
	 * is not, the lookup throws, the trace is printed and the section keeps its parsed visibility.
	 */
	private void setupVerificationSection() {
        if (actionItem == null) {
            return;
        }
        try {

        if (actionItem.VerificationStatusId == null
                || !AppUtils.isEqual(actionItem.VerificationStatusId, verificationStatusIds.get(1))) {
            hideSection("SECTION_VERIFICATION");
            adapter.rebuildItems();
        } else {
            setupVerificationDetails();
        }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

	private void setupDueDateExtensionSection() {
        if (actionItem == null) {
            return;
        }
        // The extension section shows only when all three hold: at least one extension field is
        // summary-visible, DueDateExtension is on ignoring case, and DueDateExtensionApproved is
        // null or empty. An approved value of Yes therefore hides the section even with an
        // extension on.
        if (!hasDueDateExtensionControls()
                || (actionItem.DueDateExtension == null || !actionItem.DueDateExtension.equalsIgnoreCase("on"))
                || !((actionItem.DueDateExtensionApproved == null
                || actionItem.DueDateExtensionApproved.equalsIgnoreCase("")))) {
            hideSection("SECTION_ACTION_DUE_DATE_EXTENSION");
            adapter.rebuildItems();
        } else {
            setupDueDateExtensionDetails();
        }

    }
	
	/**
	 * Fills the requested date and reason rows, each shown per its own field configuration, and
	 * adds the swipe row only for users who may approve.
	 */
	private void setupDueDateExtensionDetails(){
		adapter.clearSectionControls("SECTION_ACTION_DUE_DATE_EXTENSION");
		Section dueDateExtensionSummary = adapter.findSection("SECTION_ACTION_DUE_DATE_EXTENSION");

		dueDateExtensionSummary.setTranslatedTitle(LabelManager.getInstance().getLabel("lblDueDateExtensionDetails", 6));
		Control dueDateCard = addControlToSection("ACTIONS_SUMMARY_DUEDATEEXT_ACTION", "ddt duedates", "SECTION_ACTION_DUE_DATE_EXTENSION");

		dueDateCard.setValue("reqDueDate_LABLE", LabelManager.getInstance().getLabel("lblRequestedDueDateExtension", 6));
        dueDateCard.setValue("reqDueDate_Value", (actionItem.RequestedDueDateExtension != null) ? AppUtils.formatDate(actionItem.RequestedDueDateExtension) : "-");

		dueDateCard.setValue("resReqDueDate_LABLE", LabelManager.getInstance().getLabel("lblReasonforDueDateExtension", 6));
		dueDateCard.setValue("resReqDueDate_Value", (actionItem.ReasonDueDateExtension==null || actionItem.ReasonDueDateExtension.equalsIgnoreCase("")) ? "-" : actionItem.ReasonDueDateExtension);

		dueDateCard.setVisibility("reqDueDate_LABLE", isSummaryVisible("dtRequestedDueDateExtension"));
		dueDateCard.setVisibility("reqDueDate_Value", isSummaryVisible("dtRequestedDueDateExtension"));
		
		dueDateCard.setVisibility("resReqDueDate_LABLE", isSummaryVisible("txtReasonForDueDateExtension"));
		dueDateCard.setVisibility("resReqDueDate_Value", isSummaryVisible("txtReasonForDueDateExtension"));

		// The swipe control's id starts with appr and it carries a payload, which is what lets
		// canSwipe accept it and makes the row buttons open the approve or reject dialog.
		if(canApproveDueDateExtension() && isSummaryVisible("rbtDueDateExtensionRequestApproved")){
			Control swipe = addControlToSection("SWIPE_VIEW", "appr", "SECTION_ACTION_DUE_DATE_EXTENSION");

			swipe.setValue("APPROVE_SWIPE",LabelManager.getInstance().getLabel("lblSwipeLefttoApproveOrReject",6));
			// Integer.toHexString gives the colour int as lowercase hex, so 0xFF4CAF50 becomes
			// #ff4caf50.
			approveColor = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), ColorIds.swipe_approve));
			rejectColor = "#" + Integer.toHexString(ContextCompat.getColor(getActivity(), ColorIds.swipe_reject));
			swipe.payload = LabelManager.getInstance().getLabel("lblApproveDueDate",6);
			swipe.payload2 = LabelManager.getInstance().getLabel("lblRejectDueDate",6);
			swipe.payload3 = approveColor;
			swipe.payload4 = rejectColor;

		}
		
		adapter.notifyControlChangedById(dueDateCard.getId());
		adapter.notifyDataSetChanged();
    }

    /**
     * The section shows only when the link feature setting is on; otherwise it is hidden and no
     * count is fetched.
     */
    private void setupLinkedFindingsSection(boolean countReceived) {
        // Clearing first means each rebuild, including those from connectivityReceiver and
        // linkedFindingsReceiver, leaves a single card.
        adapter.clearSectionControls("SECTION_ACTION_LINKED_FINDINGS");
        Section section = adapter.findSection("SECTION_ACTION_LINKED_FINDINGS");
        section.setTranslatedTitle(LabelManager.getInstance().getLabel("lblLinkedFindings", 6));
        if (ModuleSyncManager.getInstance().getBooleanSetting("EnableLinkCAPAfeature", 11L, false)) {
            section.hidden = "NO";
            setupLinkedFindingsCount(countReceived, "SECTION_ACTION_LINKED_FINDINGS");
        } else {
            section.hidden = "YES";
            hideSection("SECTION_ACTION_LINKED_FINDINGS");
            adapter.rebuildItems();
        }
    }

    /**
     * Shows one of three states on a fresh card: offline, the label with the last known count; a
     * received non-negative count, the label with that count; otherwise a spinner while a new
     * fetch runs. Offline with count 3 shows the label followed by (3), and with count -1 the
     * label and a trailing space.
     */
    private void setupLinkedFindingsCount(boolean countReceived, String sectionId) {
        Control linkedCard = addControlToSection("LINKED_FINDINGS_COUNT", "lnkfinding linkFinding", sectionId);
        // All three state views start hidden; each branch below turns exactly one of them on.
        linkedCard.setVisibility("ACTION_LINKED_FINDINGS", false);
        linkedCard.setVisibility("ACTION_LINKED_FINDINGS_SPINNER", false);
        linkedCard.setVisibility("ACTION_LINKED_FINDINGS_OFFLINE", false);
        boolean online = HttpClient.getInstance().isOnline();
        Integer labelType = 6;
        if (!online) {
            linkedCard.setVisibility("ACTION_LINKED_FINDINGS_OFFLINE", true);
            linkedCard.setValue("ACTION_LINKED_FINDINGS_OFFLINE",
                    LabelManager.getInstance().getLabel("lblLinkedFindings", labelType) + " " + (linkedFindingCount < 0 ? "" : "(" + linkedFindingCount + ")"));
            adapter.notifyControlChangedById(linkedCard.getId());
            adapter.rebuildItems();
            return;
        }
        // countReceived true with a still negative count falls to the fetch branch.
        if (countReceived && linkedFindingCount >= 0) {
            broadcastManager = LocalBroadcastManager.getInstance(getActivity());
            broadcastManager.unregisterReceiver(linkedFindingsReceiver);
            linkedFindingsPending = false;
            linkedCard.setVisibility("ACTION_LINKED_FINDINGS_SPINNER", false);
            linkedCard.setVisibility("ACTION_LINKED_FINDINGS", true);
            String label = LabelManager.getInstance().getLabel("lblLinkedFindings", labelType);
            String count = "(" + linkedFindingCount + ")";
            linkedCard.setValue("ACTION_LINKED_FINDINGS", label + " " + count);
        } else {
            // The receiver is removed before it is added, so repeated calls leave a single
            // registration, and linkedFindingsPending lets onResume restore it after a pause. The
            // result comes back through linkedFindingsReceiver.
            broadcastManager = LocalBroadcastManager.getInstance(getActivity());
            broadcastManager.unregisterReceiver(linkedFindingsReceiver);
            broadcastManager.registerReceiver(linkedFindingsReceiver, new IntentFilter("com.quarivo.mobilepro.ui.components.audit.LinkedAuditFindingList"));
            linkedFindingsPending = true;
            AuditManager.getInstance().fetchLinkedFindings(actionItem.EntityId, getActivity());
            linkedCard.setVisibility("ACTION_LINKED_FINDINGS_SPINNER", true);
            linkedCard.setVisibility("ACTION_LINKED_FINDINGS", false);
        }
        adapter.notifyControlChangedById(linkedCard.getId());
        adapter.notifyDataSetChanged();
    }

    /**
     * Fills the verification card. The on-site row shows only when both fields are summary-visible
     * and VerificationPerformedId is 1000; verifiers come from the item's list or the repository,
     * and Comments is written as it is, even when null.
     */
    private void setupVerificationDetails() {

        adapter.clearSectionControls("SECTION_VERIFICATION");
        adapter.findSection("SECTION_VERIFICATION");

        Control verifySummary = this.addControlToSection("ACTIONS_SUMMARY_VERIFICATION_ACTION", "verf verification",
				"SECTION_VERIFICATION");

		if (isSummaryVisible("ddlOnSiteWhen") &&
				isSummaryVisible("ddlVerificationPerformed") && actionItem.VerificationPerformedId != null &&
				actionItem.VerificationPerformedId.longValue() == 1000L) {
			verifySummary.setValue("ddlOnSiteWhen_LABLE", 
					labelProvider.getLabel("lblOnsiteWhen",6) +":");

			verifySummary.setValue("ddlOnSiteWhen_Value",

					getVerificationPerformedLabel(actionItem.VerificationPerformedId));

        } else {
            Control onSiteWhen = adapter.findControl("ON_SITE_WHEN");
            onSiteWhen.setHidden(true);
        }
        verifySummary.setValue("txtNames_VerifiedBy_LABLE",

                labelProvider.getLabel("lblVerifiedBy", 6) + ":");
        verifySummary.setValue("txtNames_VerifiedBy_Value",

				getVerifiedUsersText(actionItem.verifiedUsersEntities));


		verifySummary.setValue("dtVerificationDate_LABLE", 
				labelProvider.getLabel("lblVerificationDate",6)+":");
		verifySummary.setValue("dtVerificationDate_Value",

                (actionItem.VerificationDate != null) ? AppUtils.formatDate(actionItem.VerificationDate) : "-");

		verifySummary.setValue("txtComments_LABLE",
				labelProvider.getLabel("lblComments", 6) + ":");
		verifySummary.setValue("txtComments_Value",
				actionItem.Comments);
		adapter.notifyControlChangedById(verifySummary.getId());
		adapter.notifyDataSetChanged();
	}

	/**
	 * The completion card appears for statuses 1004 and 1002, the closed and complete labels in
	 * getStatusLabel; any other or null status hides it.
	 */
	public void setupGeneralCompleteSection() {
		if (actionItem == null) {
			return;
		}

		Long statusId = actionItem.ActionItemStatusId;
		boolean showCompletionCard = 
				(statusId != null && (statusId == 1004L || actionItem.ActionItemStatusId == 1002L));
		if (showCompletionCard) {
			setupCompleteSection();
		} else {
			hideSection("SECTION_COMPLETE");
			adapter.rebuildItems();
		}

	}
	/**
	 * Writes the caption of each of the nine actions; which ones are visible is settled afterwards
	 * by setupActionButtons.
	 */
	private void setupActionLabels(Control summaryContainer){
		summaryContainer.setValue("ACTION_APPROVE",
				LabelManager.getInstance().getLabel("lblCompleteApproval",6));
		summaryContainer.setValue("ACTION_IMS_APPROVE",
				LabelManager.getInstance().getLabel("lblApproveDueDate",6));

		summaryContainer.setValue("ACTION_IMS_REJECT",
				LabelManager.getInstance().getLabel("lblRejectDueDate",6));

		summaryContainer.setValue("ACTION_EXTEND_DUE_DATE", 
				LabelManager.getInstance().getLabel("lblExtendDueDate",6));

		summaryContainer.setValue("ACTION_COMPLETE", 
				LabelManager.getInstance().getLabel("lblCompleteActionItem",6));
		summaryContainer.setValue("ACTION_CLOSE", 
				LabelManager.getInstance().getLabel("lblCloseActionItem",6));

		summaryContainer.setValue("VERIFICATION_REJECT", 
				LabelManager.getInstance().getLabel("lblRejectVerification",6));
		summaryContainer.setValue("VERIFICATION_CLOSE", 
				LabelManager.getInstance().getLabel("lblCloseVerification",6));
		summaryContainer.setValue("COMPLETE_FORM",LabelManager.getInstance().getLabel("btnCompleteForm",6));
		adapter.notifyControlChangedById(summaryContainer.getId());
		adapter.notifyDataSetChanged();
	}
	
	/**
     * Hides every action, then works out which actions apply
     * and shows each of them.
     */

    private void setupActionButtons(Control summaryContainer) {
        // The nine action ids that live on the actions card; actionsToShow starts as a modifiable
        // copy of them.
        List<String> allActions = Arrays.asList("COMPLETE_FORM", "ACTION_APPROVE", "ACTION_IMS_APPROVE", "ACTION_IMS_REJECT", "ACTION_EXTEND_DUE_DATE", "ACTION_COMPLETE", "ACTION_CLOSE", "VERIFICATION_REJECT", "VERIFICATION_CLOSE");

        List<String> actionsToShow = new LinkedList<String>(allActions);
        hideSection("SECTION_ACTION_ITEMS_APPROVAL");

        for (String action : actionsToShow) {
            Control item = adapter.findControl(summaryContainer.getId());
            item.setVisibility(action, false);
        }
        // Status values compared below: 1002 submitted, 1003 open, and 1000 as the approval status
        // that removes complete and close for IRIS.
        final Long submittedStatusID = 1002L;
        final Long openStatusID = 1003L;
        final Long notRequiredStatusID = 1000L;

        if (actionItem == null) {
            return;
        }

        // An item with a linked form but no record yet, open and with the button configured, shows
        // only the complete-form action and skips every other rule.
        if (actionItem.formUid != null && actionItem.recordUid == null && actionItem.ActionItemStatusId.longValue() == openStatusID && isSummaryVisible("btnCompleteForm")) {
            showSection("SECTION_ACTION_ITEMS_APPROVAL");
            actionsToShow.clear();
            actionsToShow.add("COMPLETE_FORM");
            for (String action : actionsToShow) {
                Control item = adapter.findControl(summaryContainer.getId());
                item.setVisibility(action, true);
            }
        } else {

            // Open items that need verification offer extend due date and complete, each subject
            // to its own check.
            if (actionItem.VerificationRequiredYN == true && actionItem.ActionItemStatusId.longValue() == openStatusID) {
                showSection("SECTION_ACTION_ITEMS_APPROVAL");
                actionsToShow.clear();
                if (canExtendDueDate()) {
                    actionsToShow.add("ACTION_EXTEND_DUE_DATE");
                }

                if (CalendarActionItemRepository.getInstance()
                        .hasPermission("ddlActionItemStatus", actionItem)
                        && isSummaryVisible("ddlActionItemStatus")) {
                    actionsToShow.add("ACTION_COMPLETE");
                }

                for (String action : actionsToShow) {
                    Control item = adapter.findControl(summaryContainer.getId());
                    item.setVisibility(action, true);
                }
            }
            // idValue is the first verification status id, or -1 when the list is null, empty or
            // starts with null.
            Long idValue = Long.valueOf(-1L);
            if (this.verificationStatusIds != null) {
                if (this.verificationStatusIds.size() > 0)
                    idValue = this.verificationStatusIds.get(0);
            }
            if (idValue == null)
                idValue = Long.valueOf(-1L);
            // A null status is replaced by -1 on actionItem itself, so it stays -1 after this
            // call.
            if (actionItem.VerificationStatusId == null)
                actionItem.VerificationStatusId = Long.valueOf(-1L);
            // A submitted item needing verification whose status equals idValue or 0 offers
            // reject, plus close when isVerificationOverdue is true; without the status permission
            // the section is hidden. For example status 0 on a submitted item, with permission and
            // an overdue result, shows both buttons.
            if (actionItem.VerificationRequiredYN != false && actionItem.ActionItemStatusId.longValue() == submittedStatusID
                    && (AppUtils.isEqual(actionItem.VerificationStatusId, idValue)
                    || actionItem.VerificationStatusId.longValue() == 0L)) {
                showSection("SECTION_ACTION_ITEMS_APPROVAL");
                actionsToShow.clear();
                if (CalendarActionItemRepository.getInstance()
                        .hasPermission("ddlVerificationStatus", actionItem)
                        && isSummaryVisible("ddlVerificationStatus")) {

                    if (isVerificationOverdue()) {
                        actionsToShow.add("VERIFICATION_CLOSE");
                    }
                    actionsToShow.add("VERIFICATION_REJECT");

                    for (String action : actionsToShow) {
                        Control item = adapter.findControl(summaryContainer.getId());

                        item.setVisibility(action, true);
                    }
                } else {
                    hideSection("SECTION_ACTION_ITEMS_APPROVAL");
                }
            }
            // For IRIS items that need approval and have action type 1001, close and extend are
            // offered only when the item is open, needs no verification and its approval status is
            // not 1000.
            if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.irisModule)) {
                if (actionItem.isApprovalRequired == true
                        && actionItem.ActionTypeId.longValue() == 1001L) {
                    if (actionItem.VerificationRequiredYN != true
                            && actionItem.ActionItemStatusId.longValue() == openStatusID &&
                            !AppUtils.isEqual(actionItem.ApprovalStatusId, notRequiredStatusID)) {
                        showSection("SECTION_ACTION_ITEMS_APPROVAL");
                        actionsToShow.clear();

                        if (canExtendDueDate() && isSummaryVisible("chkDueDateExtension")) {
                            actionsToShow.add("ACTION_EXTEND_DUE_DATE");
                        }

                        if (CalendarActionItemRepository.getInstance().hasPermission("ddlActionItemStatus", actionItem) && isSummaryVisible("ddlActionItemStatus")) {
                            actionsToShow.add("ACTION_CLOSE");
                        }
                        for (String action : actionsToShow) {
                            Control item = adapter.findControl(summaryContainer.getId());
                            item.setVisibility(action, true);
                        }
                    }
                } else if (actionItem.VerificationRequiredYN != true
                        && actionItem.ActionItemStatusId.longValue() == openStatusID) {
                    showSection("SECTION_ACTION_ITEMS_APPROVAL");
                    actionsToShow.clear();
                    if (canExtendDueDate() && isSummaryVisible("chkDueDateExtension")) {
                        actionsToShow.add("ACTION_EXTEND_DUE_DATE");
                    }

                    if (CalendarActionItemRepository.getInstance().hasPermission("ddlActionItemStatus", actionItem) && isSummaryVisible("ddlActionItemStatus")) {
                        actionsToShow.add("ACTION_CLOSE");
                    }

                    for (String action : actionsToShow) {
                        Control item = adapter.findControl(summaryContainer.getId());
                        item.setVisibility(action, true);
                    }
                }
            } else {
                if (actionItem.VerificationRequiredYN != true
                        && actionItem.ActionItemStatusId.longValue() == openStatusID) {
                    showSection("SECTION_ACTION_ITEMS_APPROVAL");
                    actionsToShow.clear();
                    if (canExtendDueDate() && isSummaryVisible("chkDueDateExtension")) {
                        actionsToShow.add("ACTION_EXTEND_DUE_DATE");
                    }

                    if (CalendarActionItemRepository.getInstance().hasPermission("ddlActionItemStatus", actionItem) && isSummaryVisible("ddlActionItemStatus")) {
                        actionsToShow.add("ACTION_CLOSE");
                    }
                    for (String action : actionsToShow) {
                        Control item = adapter.findControl(summaryContainer.getId());
                        item.setVisibility(action, true);
                    }
                }
            }

            // When approval is needed and isCurrentUserOwner is false, a permitted user on an
            // action type 1001 item sees only the approve action, and the extend and close
            // controls are hidden outright.
            if (actionItem.isApprovalRequired && !isCurrentUserOwner()) {

                if (isSummaryVisible("ddlApprovalStatus") && CalendarActionItemRepository.getInstance().hasPermission("ddlApprovalStatus", actionItem)
                        && AppUtils.isEqual(actionItem.ActionTypeId, 1001L)) {

                    showSection("SECTION_ACTION_ITEMS_APPROVAL");
                    actionsToShow.clear();

                    actionsToShow.add("ACTION_APPROVE");
                    for (String action : actionsToShow) {
                        Control item = adapter.findControl(summaryContainer.getId());
                        item.setVisibility(action, true);
                    }
                    Control actionExtendDate = adapter.findControl("ACTION_EXTEND_DUE_DATE");
                    actionExtendDate.setHidden(true);
                    Control actionClose = adapter.findControl("ACTION_CLOSE");
                    actionClose.setHidden(true);

                }
            }

            // actionsToShow is only cleared by branches that first call showSection, so an
            // untouched list of nine means the section stays hidden from the top of this method,
            // and an emptied list hides it again.
            if (actionsToShow.size() == 0) {
                hideSection("SECTION_ACTION_ITEMS_APPROVAL");
            }
        }

        // For IRIS items that need approval, action type 1001 with approval status 1000 removes
        // complete and close whatever the branches above chose, hiding the section if nothing is
        // left.
        if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.irisModule) && actionItem.isApprovalRequired) {
            Long actionTypeId = actionItem.ActionTypeId;
            if (actionTypeId != null && actionTypeId.longValue() == 1001L) {
                Long approvalStatusId = actionItem.ApprovalStatusId;
                if (approvalStatusId != null && approvalStatusId.longValue() == notRequiredStatusID) {
                    Control actionComplete = adapter.findControl("ACTION_COMPLETE");
                    actionComplete.setHidden(true);
                    Control actionClose = adapter.findControl("ACTION_CLOSE");
                    actionClose.setHidden(true);
                    actionsToShow.remove("ACTION_COMPLETE");
                    actionsToShow.remove("ACTION_CLOSE");
                    if (actionsToShow.size() == 0){
                        hideSection("SECTION_ACTION_ITEMS_APPROVAL");
                    }
                }
            }
        }
        adapter.rebuildItems();
        adapter.notifyControlChangedById(summaryContainer.getId());
    }

    /**
     * True when at least one of the three extension fields is summary-visible.
     */
    private boolean hasDueDateExtensionControls() {
        return isSummaryVisible("dtRequestedDueDateExtension")
                || isSummaryVisible("txtReasonForDueDateExtension")
                || isSummaryVisible("rbtDueDateExtensionRequestApproved");
    }

    /**
     * Must be acknowledged with OK; it cannot be dismissed by tapping outside.
     */
    private void showCloseChildMessage() {
        new androidx.appcompat.app.AlertDialog.Builder(getActivity())
                .setMessage(LabelManager.getInstance().getLabel("lblCloseChildActionItemMessage", 6))
                .setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9),
                        null)
                .setCancelable(false).show();
    }

    /**
     * Turns a control id into a field name by cutting at the first suffix found, checked in this
     * order: _LABLE, _Value, _SPACE; txtActionTaken_LABLE and txtActionTaken_Value both give
     * txtActionTaken. Ids with none of these query the configuration with an empty name.
     */
    private void applyFieldState(String controlId) {
        if (controlId == null) {
            return;
        }

        String fieldName;
        if (controlId.contains("_LABLE")) {
            fieldName = controlId.split("_LABLE")[0];
        } else if (controlId.contains("_Value")) {
            fieldName = controlId.split("_Value")[0];
        } else if (controlId.contains("_SPACE")) {
            fieldName = controlId.split("_SPACE")[0];
        } else {
            fieldName = "";
        }

        CalendarActionItemRepository repo = CalendarActionItemRepository.getInstance();
        ActionItemConfigurationEntity config = repo.getActionItemConfiguration(fieldName, actionItem.SourceModule);
        Control control = adapter.findControl(controlId);
        // When a configuration exists the control is visible only if the field is visible and not
        // read-only; without one its visibility is left unchanged.
        if (config != null && control != null) {
            control.setVisibility(controlId, config.IsVisible && !config.IsReadOnly);
        }
    }

    /**
     * Returns false only when every condition holds: action type 1001, status 1002, fewer than 84
     * days between completion and now, the CAPAWeekVerificationProcess setting on, and an IRIS
     * source. For example 30 days after completion with all else true gives false, while 90 days
     * gives true. Any exception from the date arithmetic also gives true.
     */
    private boolean isVerificationOverdue() {
        try {
            // The absolute value counts the gap the same whichever date is later.
            long days = Math.abs(AppUtils.daysBetween(actionItem.CompletedDate, new Date()).longValue());
            boolean isECPFeatureEnabled = ModuleSyncManager.getInstance()
                    .getBooleanSetting("CAPAWeekVerificationProcess", 6L, false);

            boolean isOverdue =
                    !(AppUtils.isEqual(actionItem.ActionTypeId, 1001L)
                            && AppUtils.isEqual(actionItem.ActionItemStatusId, 1002L)
                            && days < 84L && isECPFeatureEnabled
                            && AppUtils.isEqual(actionItem.SourceModule, ActionItemForm.irisModule));
            return isOverdue;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    /**
     * Looks up the field's configuration for the item's SourceModule, so the same field can be
     * visible in one module and not another; a null name or a missing configuration gives false.
     */
    public boolean isSummaryVisible(String fieldName) {
        if (fieldName != null) {
            CalendarActionItemRepository repo = CalendarActionItemRepository.getInstance();
            ActionItemConfigurationEntity config = repo.getActionItemConfiguration(fieldName, actionItem.SourceModule);

            adapter.findControl(fieldName);
            if (config != null) {
                return config.IsSummaryVisible;
            }

        }
        return false;
    }

    /**
     * Returns true when the current user created the item, whichever owners are listed; otherwise
     * when the user is among the stored primary owners; otherwise when the approval status is 1001
     * or 1002. With no signed-in user it returns false.
     */
    private boolean isCurrentUserOwner() {
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        if (AppUtils.isEqual(actionItem.CreatedBy, currentUser.Id)) {
            Iterator<ActionItemPrimaryOwnersEntity> iterator = actionItem.primaryOwnersEntities.iterator();
            while (iterator.hasNext() && !AppUtils.isEqual(iterator.next().Id, currentUser.Id)) {
            }
            return true;
        }
        for (ActionItemPrimaryOwnersEntity owner : (ArrayList<ActionItemPrimaryOwnersEntity>) CalendarActionItemRepository.getInstance()
                .getPrimaryOwnersByActionItemId(actionItem.EntityId)) {
            if (AppUtils.isEqual(owner.Id, currentUser.Id)) {
                return true;
            }
        }
        return AppUtils.isEqual(actionItem.ApprovalStatusId, 1001L) || AppUtils.isEqual(actionItem.ApprovalStatusId, 1002L);
    }

    /**
     * The user may request an extension only when they neither assigned nor created the item, it
     * is open (1003), no extension is already on, and the field is both permitted and
     * summary-visible.
     */
    private boolean canExtendDueDate() {
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        return !AppUtils.isEqual(actionItem.AssignedBy, currentUser.Id) && !AppUtils.isEqual(actionItem.CreatedBy, currentUser.Id)
                && actionItem.ActionItemStatusId.longValue() == 1003L && !AppUtils.isEqual(actionItem.DueDateExtension, "on")
                && CalendarActionItemRepository.getInstance().hasPermission("chkDueDateExtension", actionItem)
                && isSummaryVisible("chkDueDateExtension");
    }

    /**
     * Approval needs an open item (1003) with an extension on, and a user who did not assign it or
     * who created it; such a user then qualifies by being one of the item's primary owners, or by
     * having the extension field's permission with it summary-visible.
     */
    private boolean canApproveDueDateExtension() {
        UserEntity currentUser = SecurityProvider.getInstance().getCurrentUser();
        if (currentUser == null) {
            return false;
        }
        if ((!AppUtils.isEqual(actionItem.AssignedBy, currentUser.Id) || AppUtils.isEqual(actionItem.CreatedBy, currentUser.Id))
                && actionItem.ActionItemStatusId.longValue() == 1003L && AppUtils.isEqual(actionItem.DueDateExtension, "on")) {
            for (ActionItemPrimaryOwnersEntity owner : actionItem.primaryOwnersEntities) {
                if (AppUtils.isEqual(owner.Id, currentUser.Id)) {
                    return true;
                }
            }
            if (CalendarActionItemRepository.getInstance().hasPermission("chkDueDateExtension", actionItem)
                    && isSummaryVisible("chkDueDateExtension")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the verifier descriptions with commas. When the passed list is null or empty, the
     * repository's verified users are used instead, but only for a saved item that has at least
     * one verified user id; exceptions during that lookup are swallowed and leave whatever text
     * was built.
     */
    private String getVerifiedUsersText(ArrayList<ActionItemVerifiedUsersEntity> verifiedUsersEntities) {
        int i=0;
		StringBuilder sb=new StringBuilder();
		if(verifiedUsersEntities == null || verifiedUsersEntities.size() == 0) {
            try{

			ArrayList<ActionItemVerifiedUsersEntity> verifyEntity = new ArrayList<>();
			ArrayList<String> verifyValues =CalendarActionItemRepository.getInstance()
					.getVerifiedUserIds(actionItem.EntityId);
			verifyEntity = CalendarActionItemRepository.getInstance()
					.getVerifiedUsers(actionItem.EntityId);
			
			if(verifyValues!=null && verifyValues.size()>0 && actionItem.Saved){

				for (i=0; i < verifyEntity.size(); i++) {
					ActionItemVerifiedUsersEntity selectedUser = verifyEntity.get(i);
					verifyValues.add(AppUtils.longToString(verifyEntity.get(i).Id));
					sb.append(verifyEntity.get(i).Description);

					if(i <  verifyEntity.size()-1){
						sb.append(", ");
					}
				}

			}
			
			
		}
		catch(Exception e){
			
		}
		}
		else{
			for (i=0; i < verifiedUsersEntities.size(); i++) {
				sb.append(verifiedUsersEntities.get(i).Description);

				if(i <  verifiedUsersEntities.size()-1){
					sb.append(", ");
				}
			}
		}
        return sb.toString();
    }

    /**
     * Returns fixed English texts rather than labels: the on-site value gives During Audit, the
     * off-site value After Audit, and anything else, or a null on the item, gives an empty string.
     */
    private String getVerificationPerformedLabel(Long verificationPerformedId) {
        if (actionItem.VerificationPerformedId == null) {
            return "";
        }
        if (AppUtils.isEqual(verificationPerformedId,
                CalendarActionItemEntity.ACTIONITEM_VERIFICATION_PERFORMED_ONSITE_VALUE)) {
            return "During Audit";
        } else if (AppUtils.isEqual(verificationPerformedId,
                CalendarActionItemEntity.ACTIONITEM_VERIFICATION_PERFORMED_OFFSITE_VALUE)) {
            return "After Audit";
        }
        return "";
    }

    /**
     * Maps 1002, 1004 and 1003 to the complete, closed and open labels; other values give an empty
     * string and null gives null.
     */
    private String getStatusLabel(Long statusId, LabelManager labelManager) {
        if (statusId == null)
            return null;

        if (AppUtils.isEqual(statusId, 1002L)) {
            return labelManager.getLabel("lblComplete", 9);
        } else if (AppUtils.isEqual(statusId, 1004L)) {
            return labelManager.getLabel("lblClosed", 9);
        } else if (AppUtils.isEqual(statusId, 1003L)) {
            return labelManager.getLabel("lblOpen", 9);
        }
        return "";
    }

    public void openCompleteForm(boolean isCompleteFormClick, boolean isFromDap) {
        // The form reads the related-data keys, which only the form app's own screens set.
        SecureSettings.getInstance().resetRelatedData();
        // The same form screen is built for both layouts; only the navigation call differs.
        if (checkifDeviceIsTablet()) {
            FormDataFragment dataFragment = new FormDataFragment("primary");
            dataFragment.isCompleteFormClick = isCompleteFormClick;
            dataFragment.isNavigationFromDapAI = isFromDap;
            replaceFragmentWithToolbar(dataFragment, "capa.item.summary.detail.fragment", true);
        } else {
            FormDataFragment dataFragment = new FormDataFragment("primary");
            dataFragment.isCompleteFormClick = isCompleteFormClick;
            dataFragment.isNavigationFromDapAI = isFromDap;
            replaceFragment(dataFragment, "capa.item.summary.detail.fragment", true);
        }

    }

    /**
     * Opens the action item list filtered to children of selectedItem, with the add button hidden
     * and the source and program fields copied across so the list shows the same context. Does
     * nothing for a null item.
     */
    private void openCapaList(CalendarActionItemEntity selectedItem) {
        if (selectedItem == null) {
            return;
        }
        actionItemEntityId = actionItem.EntityId;
        Boolean submitted = isSubmitted = Boolean.TRUE;
        ActionItemsFragment listFragment = new ActionItemsFragment();
        listFragment.moduleId = selectedItem.ModuleId;
        listFragment.fromLanding = false;
        ActionItemFilter filter = new ActionItemFilter();
        listFragment.sourceModule = selectedItem.SourceModule;
        listFragment.sourceTypeId = selectedItem.SourceTypeId;
        listFragment.programUid = selectedItem.ProgramUID;
        listFragment.linkedFromFinding = submitted;
        listFragment.lastSelectedActionItem = selectedItem;
        String sourceUid = selectedItem.SourceUID;
        listFragment.sourceUid = sourceUid;
        listFragment.sourceIdUi = selectedItem.SourceId;
        AuditProgramEntity program = AuditProgramEntity.getByItem(sourceUid);
        if (program != null) {
            listFragment.auditInternalId = program.AuditInternalId;
        }
        // The filter limits the list to items whose parent is selectedItem.
        filter.setParentActionItemUid(selectedItem.EntityId);
        listFragment.sourceIdUi = selectedItem.SourceId;
        listFragment.setFilter(filter);
        listFragment.enableBackArrow = true;
        listFragment.hideAddButton = true;
        if (checkifDeviceIsTablet()) {
            replaceFragmentWithToolbar(listFragment, "capa.list.fragment", true);
        } else {
            replaceFragment(listFragment, "capa.list.fragment", true);
        }
    }



    /**
     * Kotlin callback: when the user may read the form's data and forceLoad is false, it opens the
     * source form if both the form's and the common lookups are downloaded, or starts the download
     * and waits for it. When forceLoad is true or permission is missing, nothing opens. Returns
     * null as Unit.
     */
    private Unit onFormUidLoaded(FormDataViewModel viewModel, boolean forceLoad, String formUid) {
		viewModel.getUsesPermissionByFormUid(formUid, userPermissionsEntity -> {
			if (formUid != null && userPermissionsEntity != null && userPermissionsEntity.getCanReadData() && !forceLoad) {
				if (getFormBasedLookupsDownloadStatus(formUid)
						&& getFormBasedLookupsDownloadStatus("commonLookups")) {
					formLoader.checkSourceForm(this, forceLoad);
				} else {
					downloadFormBasedLookups(formUid, false);
					loadLinkedFormForStatus(forceLoad, "SourceCardClicked");
				}
			}
			return null;
		});
		return null;
	}

	/**
	 * Offline, or with both lookup sets already downloaded, the complete form opens straight away;
	 * otherwise the download starts and loadLinkedFormForStatus waits for the selection result
	 * before opening it.
	 */
	private void loadSourceDetails() {
		HttpClient httpClient = HttpClient.getInstance();

		isLookUpdaownloadedFinished = false;
		String entityForm = actionItem.formUid;
        if (!httpClient.isOnline() || (getFormBasedLookupsDownloadStatus(entityForm)
				&& getFormBasedLookupsDownloadStatus("commonLookups"))) {
			formLoader.openCompleteForm(this);
		} else {
			downloadFormBasedLookups(entityForm, false);
			loadLinkedFormForStatus(lookupRefreshing, "CompleteFormClicked");
		}
	}

	/**
	 * Handles taps on cards and action buttons in two passes: first by id prefix for cards, then
	 * by exact id for actions. The prefixes match the ids given when the setup methods created the
	 * cards, such as gen detail for the general card and source detail for the source card.
	 */
	@Override
    public void onControlChanged(Control entity) {
		super.onControlChanged(entity);

        // Created up front because most switch cases hand it a pendingAction before navigating.
        CalendarActionItemFragment fragment = this.createActionItemFragment();
		if (entity.getId().startsWith("gen")) {
            ActionItemForm form = new ActionItemForm();
            form.actionItem = actionItem;
            CalendarActionItemEntity entity1 = form.actionItem;
            // Opening the editor clears any extension approval answer to empty, and passes the
            // issued ID as the memo, preferring the one from actionItemReceiver.
            if(entity1.DueDateExtensionApproved != null) {
                entity1.DueDateExtensionApproved = "";
            }
            if (fallbackActionItemId != null && fallbackActionItemId != "") {
                form.actionItemMemo = fallbackActionItemId;
            } else if(entity1 !=null && entity1.ActionItemId !=null) {
                form.actionItemMemo =  entity1.ActionItemId;
            }
            form.setActionItemFilter(callback);
            form.invalidateOptionsMenu();
            CalendarActionItemRepository repo = CalendarActionItemRepository.getInstance();
            // The repository's dirty flag and the cached details entry are reset before the editor
            // opens.
            repo.dirty = Boolean.FALSE;
            ObjectCache.getInstance().remove("calendar_details_screen");

            if (checkifDeviceIsTablet()) {
                replaceFragmentWithToolbar(form, "capa.item.fragment", true);
            } else {
                replaceFragment(form, "capa.item.fragment", true);
            }
        } else if (entity.getId().startsWith("cpl_form")) {
            // Opens the linked form read-only, waiting for lookups first when online and they are
            // not all downloaded.
            isLookUpdaownloadedFinished = false;
            HttpClient httpClient = HttpClient.getInstance();
            String entityForm = actionItem.formUid;
            if (!httpClient.isOnline() || (getFormBasedLookupsDownloadStatus(entityForm)
                    && getFormBasedLookupsDownloadStatus("commonLookups"))) {
                formLoader.openReadOnlyForm(this);
            } else {
                downloadFormBasedLookups(entityForm, false);
                loadLinkedFormForStatus(lookupRefreshing, "ViewLinkedFormClicked");
            }
        } else if (entity.getId().startsWith("src_detail_form")) {
            // The current guard is passed as forceAPICall and then set, so a second tap before a
            // reset passes true, and while online onFormUidLoaded then opens nothing.
            onFormUidLoadedEntry(lookupRefreshing);
            lookupRefreshing = true;
        } else if (entity.getId().startsWith("source")) {
            try {
                if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.irisModule)) {
                    boolean isConfidentialIncidentEnable = ModuleSyncManager.getInstance().getBooleanSetting("EnableConfidentialIncidentFeature", 15L, false);
                    // With the confidential feature on, an item flagged 1000 does not navigate at
                    // all.
                    if (!isConfidentialIncidentEnable || (actionItem.ConfidentialIncidentYN == null || actionItem.ConfidentialIncidentYN != 1000L)) {
                        IncidentDetailFragment fragment1 = new IncidentDetailFragment();

                        IncidentReportEntity selected = IncidentDataManager.getInstance().getReportByEntityId(actionItem.SourceUID);

                        // A stored readable report opens directly; one that is not readable shows
                        // the denied dialog.
                        if (selected != null) {
                            if (AppUtils.isTrue(selected.CanView)) {
                                IncidentDataManager.getInstance().loadReportDetails(selected);

                                fragment1.displayedReport = selected;
                                fragment1.nearMissReadOnly = true;
                                fragment1.nearMissEntity = selected.IMSIncidentID == null ? null : IncidentDataManager.getInstance().getNearMissByReportId(selected.EntityId);
                                fragment1.fromDashboard = true;
                                ObjectCache.getInstance().put("incident_report_1", selected);
                                fragment1.enableBackArrow = true;

                                if (checkifDeviceIsTablet()) {
                                    replaceFragmentWithToolbar(fragment1, "incident.module.summary.fragment", true);
                                } else {
                                    replaceFragment(fragment1, "incident.module.summary.fragment", true);
                                }
                            } else {
                                new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9)).setTitle("Mobile Pro").setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // do nothing
                                    }
                                }).show();
                            }

                        } else if (actionItem.ParentSourceUID != null) {
                            // When the report is not stored, an online device shows the progress
                            // dialog and syncs it by ParentSourceUID, finishing in
                            // imsSourceReceiver; an offline one shows the not-synced dialog.
                            if (HttpClient.getInstance().isOnline()) {
                                setupProgressbar();
                                IncidentDataManager.getInstance().syncIncidentByUid(actionItem.ParentSourceUID);
                            } else {
                                showSourceNotSyncedDialog();
                            }
                        } else {
                            showMissingLinkedRecordDialog();
                        }

                    }
                } else if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.SOURCE_BBS)) {
                    // BBS source: a stored observation opens directly; otherwise an online sync by
                    // ParentSourceUID finishes in bbsSourceReceiver.
                    BBSDetailFragment fragment1 = new BBSDetailFragment();
                    BBSEntity selected = BBSManager.getInstance().findByEntityId(actionItem.ParentSourceUID);
                    if (selected != null) {
                        fragment1.observation = selected;
                        ArrayList behaviors = BBSManager.getInstance().listBehaviors(selected.EntityId);
                        fragment1.behaviours = behaviors;
                        if (behaviors != null && behaviors.size() > 0) {
                            fragment1.zeroId = selected.WorkAreaId;
                        }

                        ObjectCache.getInstance().remove("bbs_detail_screen");

                        if (checkifDeviceIsTablet()) {
                            isEnableBackArrow = true;
                            replaceFragmentWithToolbar(fragment1, "bbs.item.fragment", true);
                            invalidateOptionsMenu();
                        } else {
                            setFragment(fragment1, "bbs.item.fragment", true);
                        }
                    } else if (actionItem.ParentSourceUID != null) {
                        if (HttpClient.getInstance().isOnline()) {
                            setupProgressbar();
                            // fetch the observation when it is not stored locally
                            BBSManager.getInstance().syncObservationByUid(actionItem.ParentSourceUID);
                        } else {
                            showSourceNotSyncedDialog();
                        }
                    } else {
                        showMissingLinkedRecordDialog();
                    }
                } else if (actionItem.SourceTypeId.equals(3L)) {

                    // Finding sources: a stored finding opens after the same corporate or findings
                    // permission check as sourceReceiver.
                    AuditFindingEntity finding = AuditManager.getInstance().getFindingByFilter(actionItem.SourceUID);
                    if (finding != null) {
                        AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(finding.AuditProgramEntityId);
                        boolean corpAudit = AuditProgramEntity.TYPE_CORPORATE.equals(program.AuditTypeId);
                        boolean allowed = SecurityProvider.getInstance().hasPermission(270L, 11L, 267L);
                        boolean allowedFindings = SecurityProvider.getInstance().hasPermission(110415L, 11L, 110412L);
                        boolean permitted = (corpAudit && allowed) || (!corpAudit && allowedFindings);

                        if (finding.CanRead && permitted) {
                            AuditFindingDetailFragment fragment1 = new AuditFindingDetailFragment();
                            finding.DepartmentId = finding.SubTypeDataId;
                            fragment1.auditFinding = finding;
                            ObjectCache.getInstance().remove("audit_finding_screen");


                            if (checkifDeviceIsTablet()) {
                                replaceFragmentWithToolbar(fragment1, "audit.findings.detail.fragment", true);
                            } else {
                                setFragment(fragment1, "audit.findings.detail.fragment", true);
                            }
                        } else {
                            new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9)).show();
                        }
                    } else if (actionItem.ParentSourceUID != null) {
                        // When the finding is not stored, the program and then the finding under
                        // ParentSourceUID are checked; either missing triggers a program sync that
                        // ends in sourceReceiver, and since waitingForSource stays false that
                        // receiver opens the finding detail.
                        AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(actionItem.ParentSourceUID);
                        if (program == null) {
                            if (HttpClient.getInstance().isOnline()) {
                                setupProgressbar();
                                AuditManager.getInstance().syncSourceAuditPrograms(actionItem.ParentSourceUID);
                            } else {
                                showSourceNotSyncedDialog();
                            }
                        } else {
                            AuditProgramEntity.TYPE_CORPORATE.equals(program.AuditTypeId);
                            AuditFindingEntity parentFinding = AuditManager.getInstance().getFindingByFilter(actionItem.ParentSourceUID);

                            if (parentFinding == null) {
                                if (HttpClient.getInstance().isOnline()) {
                                    setupProgressbar();
                                    AuditManager.getInstance().syncSourceAuditPrograms(actionItem.ParentSourceUID);
                                } else {
                                    showSourceNotSyncedDialog();
                                }

                            } else {
                                // A stored parent finding needs only its CanRead flag to open.
                                if (parentFinding.CanRead) {
                                    AuditFindingDetailFragment fragment1 = new AuditFindingDetailFragment();
                                    parentFinding.DepartmentId = parentFinding.SubTypeDataId;
                                    fragment1.auditFinding = parentFinding;
                                    ObjectCache.getInstance().remove("audit_finding_screen");


                                    if (checkifDeviceIsTablet()) {
                                        replaceFragmentWithToolbar(fragment1, "audit.findings.detail.fragment", true);
                                    } else {
                                        setFragment(fragment1, "audit.findings.detail.fragment", true);
                                    }
                                } else {
                                    new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setMessage(LabelManager.getInstance().getLabel("msgPermissionDenied", 9)).show();
                                }
                            }

                        }
                    } else {
                        showMissingLinkedRecordDialog();
                    }
                }
            } catch (Exception ex) {

            }

        }

        String id = entity.getId();
        // Exact ids from the actions card. This switch also runs after a card tap, but no card id
        // matches a case except cpl complete.
        switch (id) {
            case "VERIFICATION_CLOSE":

                // In effect the close is blocked, with the child message, when this item has no
                // parent and at least one child action item.
                if (!CalendarActionItemRepository.getInstance().hasParentActionItem(actionItem) && (CalendarActionItemRepository.getInstance().hasParentActionItem(actionItem) || CalendarActionItemRepository.getInstance().countChildActionItems(actionItem.EntityId).longValue() != 0L)) {
                    showCloseChildMessage();
                    return;
                }
                ((MainActivity) getActivity()).setPendingAction(null);
                // The action screen is pushed with its own pendingAction after the activity's
                // pending action has been cleared.
                fragment.pendingAction = CalendarActionItemFragment.ActionItemAction.VERIFICATION_CLOSE;

                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
                } else {
                    replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
                }
                break;
            case "ACTION_REJECTDUE_DATE":
                // Reject and approve ids set the extension answer and apply it at once; the swipe
                // row reaches the same code through the confirmation dialogs.
                actionItem.DueDateExtensionApproved = "No";
                applyDueDateExtension(false);
                break;
            case "cpl complete":
                // The completion card only opens the action screen for OPM items; other modules
                // ignore the tap.
                if (actionItem.SourceModule.equals("OPM")) {
                    fragment.pendingAction = CalendarActionItemFragment.ActionItemAction.COMPLETE_ACTION_ITEM;
                    if (checkifDeviceIsTablet()) {
                        replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
                    } else {
                        replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
                    }
                }
                break;
            case "ACTION_LINKED_FINDINGS":
                // Uses the findings list held by AuditManager; an empty list shows a notice
                // instead of the findings screen.
                if (!AuditManager.getInstance().linkedFindings.isEmpty()) {
                    openAuditFindingsList();
                } else {
                    new androidx.appcompat.app.AlertDialog.Builder(getActivity()).setMessage(LabelManager.getInstance().getLabel("lblNoLinkedFindings", 6)).setTitle("Mobile Pro").setPositiveButton(LabelManager.getInstance().getLabel("lblOk", 9), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // do nothing
                        }
                    }).show();

                }
                break;
            case "VERIFICATION_REJECT":
                ((MainActivity) getActivity()).setPendingAction(null);
                fragment.pendingAction = CalendarActionItemFragment.ActionItemAction.VERIFICATION_REJECT;
                // The action screen is told whether the verification window is still open, the
                // inverse of isVerificationOverdue.
                fragment.isVerificationWindowOpen = !isVerificationOverdue();
                // IRIS items inside the window that have no parent but have children show the
                // child message instead of rejecting.
                if (actionItem.SourceModule.equalsIgnoreCase(ActionItemForm.irisModule) && !isVerificationOverdue() && !CalendarActionItemRepository.getInstance().hasParentActionItem(actionItem) && CalendarActionItemRepository.getInstance().countChildActionItems(actionItem.EntityId) > 0L) {
                    showCloseChildMessage();
                    return;
                }
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
                } else {
                    replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
                }
                break;
            case "COMPLETE_FORM":
                // Goes through loadSourceDetails so lookups are downloaded before the complete
                // form opens.
                loadSourceDetails();
                break;
            case "ACTION_COMPLETE":
                fragment.pendingAction = AppUtils.isEqual(entity.getId(), "ACTION_CLOSE") ?
                        CalendarActionItemFragment.ActionItemAction.CLOSE_ACTION_ITEM :
                        CalendarActionItemFragment.ActionItemAction.COMPLETE_ACTION_ITEM;
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
                } else {
                    replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
                }
                break;
            case "ACTION_APPROVE":
                ((MainActivity) getActivity()).setPendingAction(null);
                fragment.pendingAction = CalendarActionItemFragment.ActionItemAction.APPROVE_ACTION_ITEM;
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
                } else {
                    replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
                }
                break;
            case "ACTION_APPROVEDUE_DATE":
                actionItem.DueDateExtensionApproved = "Yes";
                applyDueDateExtension(true);
                break;
            case "ACTION_EXTEND_DUE_DATE":
                fragment.pendingAction = CalendarActionItemFragment.ActionItemAction.EXTENDED_DUE_DATE;
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
                } else {

                    replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
                }
                break;
            case "ACTION_CLOSE":
                // Same parent and child check as VERIFICATION_CLOSE before the close screen opens.
                if (!CalendarActionItemRepository.getInstance().hasParentActionItem(actionItem) && (CalendarActionItemRepository.getInstance().hasParentActionItem(actionItem) || CalendarActionItemRepository.getInstance().countChildActionItems(actionItem.EntityId).longValue() != 0L)) {
                    showCloseChildMessage();
                    return;
                }
                fragment.pendingAction = AppUtils.isEqual(entity.getId(), "ACTION_CLOSE") ?
                        CalendarActionItemFragment.ActionItemAction.CLOSE_ACTION_ITEM :
                        CalendarActionItemFragment.ActionItemAction.COMPLETE_ACTION_ITEM;
                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
                } else {
                    replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
                }
                break;
            default:
                break;
        }
    }

	
	/**
	 * Each call replaces this view's earlier observer on the activity-scoped selection result; the
	 * cancel button and a connectivity change also remove it. Once a non-null value is taken, loadFormType picks which
	 * form opens.
	 */
	public void loadLinkedFormForStatus(boolean forceLoad, String loadFormType) {

        spinnerViewModel = new ViewModelProvider(getActivity()).get(FormListViewModel.class);
        spinnerViewModel.getSelectionResultLiveData().removeObservers(this.getViewLifecycleOwner());
        // Observers are tied to the view lifecycle owner, so they stop receiving once this view is
        // destroyed.
        spinnerViewModel.getSelectionResultLiveData().observe(this.getViewLifecycleOwner(), new Observer<Object>() {
            @Override
            public void onChanged(Object value) {
                // The cast requires the LiveData to carry a OneShotValue; a value already taken
                // gives null and is ignored.
                OneShotValue result = (OneShotValue) value;
                if (result.take() != null) {
                    // The spinner is dismissed before the chosen form opens.
                    cancelSpinnerBackToHomeScreen(Boolean.FALSE);
                    switch (loadFormType) {
                        case "SourceCardClicked":
                            formLoader.checkSourceForm(ActionItemDetailFragment.this, forceLoad);
                            break;
                        case "CompleteFormClicked":
                            formLoader.openCompleteForm(ActionItemDetailFragment.this);
                            break;
                        case "ViewLinkedFormClicked":
                            formLoader.openReadOnlyForm(ActionItemDetailFragment.this);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }


    /**
     * With the program not stored, shows the progress dialog, marks waitingForSource and syncs it,
     * and sourceReceiver then calls back here. With the program stored, the filtered findings list
     * opens only when AuditManager holds linked findings, and nothing happens when it holds none.
     */
    private void openAuditFindingsList() {
        AuditProgramEntity program = AuditManager.getInstance().getAuditProgramByEntityId(actionItem.ParentSourceUID);

        if (program == null) {
            setupProgressbar();
            waitingForSource = true;
            AuditManager.getInstance().syncSourceAuditPrograms(actionItem.ParentSourceUID);
        } else if (!AuditManager.getInstance().linkedFindings.isEmpty()) {
            waitingForSource = false;
            AuditFindingListFragment fragment = new AuditFindingListFragment();
            fragment.isFiltered = true;
            fragment.setAuditType(program.AuditTypeId);
            fragment.setFilteredFindings(AuditManager.getInstance().linkedFindings);
            fragment.enableBackArrow = true;
            if (checkifDeviceIsTablet()) {
                replaceFragmentWithToolbar(fragment, "audit.findings.list.fragment", true);
                fragment.isEnableBackArrow = true;
            } else {
                setFragment(fragment, "audit.findings.list.fragment", false);
            }
        }
    }

    /**
     * Reads the root causes stored for the given action item id and keeps only those whose
     * isSelected is TRUE; the cursor is closed in finally even if a row fails to parse.
     */
    public ArrayList<ActionItemRootCausesEntity> getRootCauses(String actionItemId) {
        ArrayList<ActionItemRootCausesEntity> rootCauses = new ArrayList<>();
        String query = ActionItemRootCausesEntity.getSQLStatementListByEntityID();
        DatabaseManager helper = DatabaseManager.getInstance();
        Cursor cursor = helper.rawQueryWithArgs(query,
                new String[]{actionItemId});
        try {
            while (cursor.moveToNext()) {
                ActionItemRootCausesEntity rootCauseEntity = new ActionItemRootCausesEntity(cursor);


                if (rootCauseEntity.isSelected.equals(Boolean.TRUE)) {
                    rootCauses.add(rootCauseEntity);
                }

            }
        } finally {
            cursor.close();
        }
        return rootCauses;
    }

    /**
     * OK in the approve dialog records Yes and applies the new due date.
     */
    private void onApproveDueDateConfirmed(DialogInterface dialog, int which) {
        actionItem.DueDateExtensionApproved = "Yes";
        applyDueDateExtension(true);
    }

    /**
     * Asks for confirmation before approving; with no attached activity nothing is shown, and
     * Cancel does nothing.
     */
    private void showApproveDueDateDialog() {
            final DialogInterface.OnClickListener onAccept = (dialog, which) -> onApproveDueDateConfirmed(dialog, which);
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                final LabelManager labels = LabelManager.getInstance();
                new AlertDialog.Builder(activity)
                        .setTitle(labels.getLabel("lblDueDateExtensionApproval", Integer.valueOf(6)))
                        .setMessage(labels.getLabel("lblDueDateApproveAlertMessage", Integer.valueOf(6)))
                        .setPositiveButton(labels.getLabel("lblOk", Integer.valueOf(9)), onAccept)
                        .setNegativeButton(labels.getLabel("lblCancel", Integer.valueOf(9)),
                                (dialog, which) -> noOpDialogClick(dialog, which)
                        ).show();
            }

    }

    /**
     * Shared empty handler for the Cancel buttons.
     */
    private static void noOpDialogClick(DialogInterface dialog, int which) {
    }
    
    private void showRejectDueDateDialog() {
    		final DialogInterface.OnClickListener onAccept = (dialog, which) -> onRejectDueDateConfirmed(dialog, which);
    		final FragmentActivity activity = getActivity();
    		if (activity != null) {
    			final LabelManager labels = LabelManager.getInstance();
    			new AlertDialog.Builder(activity)
    					.setTitle(labels.getLabel("lblDueDateExtensionRejection", Integer.valueOf(6)))
    					.setMessage(labels.getLabel("lblDueDateRejectAlertMessage", Integer.valueOf(6)))
    					.setPositiveButton(labels.getLabel("lblOk", Integer.valueOf(9)), onAccept)
    					.setNegativeButton(labels.getLabel("lblCancel", Integer.valueOf(9)),
    							(dialog, which) -> noOpDialogClick(dialog, which)
    					).show();
    		}
    	
    }
    
    /**
     * OK in the reject dialog records No and goes on to the rejection path.
     */
    private void onRejectDueDateConfirmed(DialogInterface dialog, int which) {
    	actionItem.DueDateExtensionApproved = "No";
        applyDueDateExtension(false);
    }


	/**
	 * Refreshes the item's owners, assets and contractors from the repository so the save carries
	 * full lists. Approving moves the due date to the requested one, clears the extension fields,
	 * attaches the selected root causes and saves, then rebuilds the sections. Rejecting opens the
	 * action screen to collect a reason when that field is visible, and otherwise saves at once.
	 */
	private void applyDueDateExtension(boolean approved) {

        CalendarActionItemFragment fragment = this.createActionItemFragment();
        ArrayList<ActionItemPrimaryOwnersEntity> primaryOwnerEntities = CalendarActionItemRepository.getInstance().getPrimaryOwnersByActionItemId(actionItem.EntityId);
        actionItem.primaryOwnersEntities = primaryOwnerEntities;
        ArrayList<ActionItemAssetEntity> assetEntities = CalendarActionItemRepository.getInstance().getAssetsByActionItemId(actionItem.EntityId);
        actionItem.assetEntities = assetEntities;
        ArrayList<ActionitemContractorsEntity> contractorEntities = CalendarActionItemRepository.getInstance().getContractorsByActionItemId(actionItem.EntityId);
        CalendarActionItemEntity entity = actionItem;
        entity.contractorEntities = contractorEntities;
        if (approved) {
            // Example: a due date D1 with requested extension D2 becomes due date D2; with no
            // requested date the due date is kept.
            if (entity.RequestedDueDateExtension != null) {
                entity.ActionItemDueDate = entity.RequestedDueDateExtension;
            } else{
                entity.ActionItemDueDate = entity.ActionItemDueDate;
            }
            entity.DueDateExtension  = null;
            entity.RequestedDueDateExtension = null;
            entity.ReasonDueDateNotExtended = null;
            ArrayList<ActionItemRootCausesEntity> causes = getRootCauses(entity.EntityId);
            entity.CAPARootCausesEntities = causes;
            // isNewEntry is false here, so the repository is asked to update the stored item
            // rather than add one.
            if(CalendarActionItemRepository.getInstance().saveActionItem(actionItem, isNewEntry))
            setupDueDateExtensionSection();
            setupGeneralSection();
            setupApprovalSection();

        }

        else {

            if (CalendarActionItemRepository.getInstance().isFieldVisible("txtReasonForNotExtendingDueDate", actionItem)) {

                fragment.pendingAction = CalendarActionItemFragment.ActionItemAction.DUEDATE_REJECT;

                if (checkifDeviceIsTablet()) {
                    replaceFragmentWithToolbar(fragment, "capa.item.summary.detail.fragment", true);
                } else {
                    replaceFragment(fragment, "capa.item.summary.detail.fragment", true);
                }
            }
            else
                if(CalendarActionItemRepository.getInstance().saveActionItem(actionItem, isNewEntry))
                {

                setupDueDateExtensionSection();
            }
        }

    }

    /**
     * The action screen gets this fragment and the same actionItem object, so edits there act on
     * the item shown here.
     */
    private CalendarActionItemFragment createActionItemFragment() {
        CalendarActionItemFragment calendarActionItemFragment = new CalendarActionItemFragment();
        calendarActionItemFragment.actionItemState = this;
        calendarActionItemFragment.actionItem = this.actionItem;
        return calendarActionItemFragment;
    }

    /**
     * Offline, the stored source form is checked directly; online, the form uid is first resolved
     * from the item's SourceUID and onFormUidLoaded continues.
     */
    private void onFormUidLoadedEntry(boolean forceAPICall) {
		isLookUpdaownloadedFinished = false;
		// This view model is scoped to the fragment, unlike the activity-scoped spinnerViewModel.
		final FormDataViewModel viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity(this).getApplication())).get(FormDataViewModel.class);
		HttpClient httpClient = HttpClient.getInstance();
		if (!httpClient.isOnline()) {
			formLoader.checkSourceForm(this, forceAPICall);
		} else {
			String sourceUid = actionItem.SourceUID;
			viewModel.getFormUidBySourceUIDNew(sourceUid, formUid -> onFormUidLoaded(viewModel, forceAPICall, formUid));
		}
	}

    /**
     * Adds a visible cancel button to the base spinner. Cancelling resets the lookup guard,
     * dismisses the spinner and removes the pending selection observer, so a late result no longer
     * opens a form.
     */
    @Override
    public void showCancelableSpinner() {
        super.showCancelableSpinner();
        Button cancelButton = (Button) cancelableDialog.findViewById(ViewIds.cancel_button);
        cancelButton.setVisibility(View.VISIBLE);
        cancelableDialog.show();
        cancelButton.setOnClickListener(view -> {
            lookupRefreshing = false;
            cancelSpinnerBackToHomeScreen(Boolean.FALSE);
            if (spinnerViewModel == null) {
                spinnerViewModel = new ViewModelProvider(getActivity()).get(FormListViewModel.class);
            }
            spinnerViewModel.getSelectionResultLiveData().removeObservers(getViewLifecycleOwner());
        });
    }

    /**
     * Wires swiping, scrolling and taps on the list; swipe state is shared through touchHelper and
     * selectedIndex.
     */
    @Override
    protected void setupRecyclerListeners() {
        touchHelper = new AssetRepository(new SwipeItemHolder(recyclerView), new AssetRepository.SwipeCallback() {

            @Override
            public boolean canSwipe(int position) {
                // No new swipe starts while a row is already open.
                if (touchHelper.isOpen()) {
                    return false;
                }

                boolean swipe = false;
                ArrayList<Control> controls = adapter.getVisibleItems();
                // Only rows with a payload, such as the due-date approval row, or attachment rows
                // may be swiped; the position is bounds-checked against the visible items.
                if (position >= 0 && position < controls.size() && (controls.get(position).payload != null
                        || controls.get(position).getId().startsWith("attachment:"))) {
                    swipe = true;

                }
                selectedIndex = swipe ? position : -1;

                return swipe;
            }

            @Override
            public void onSwiped(SwipeItem swipeItem, int i) {
                handleSwipe((SwipeItemHolder) swipeItem, i);
            }

            // A completed swipe removes attachment rows only; other swiped rows act through their
            // buttons.
            public void handleSwipe(SwipeItemHolder holder, int position) {
                if (adapter.getVisibleItems() != null && adapter.getVisibleItems().get(position) != null && ((Control) adapter.getVisibleItems().get(position)).getId().startsWith("attachment:")) {
                    removeAttachmentAt(position);
                    refreshAttachmentHeader(false);
                }

            }


        });
        // The reveal width is 80 dp converted to pixels for the device.
        touchHelper.swipeWidth = Math.round(DensityUtils.dpToPx(80.0F));
        recyclerView.setOnTouchListener(touchHelper);
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
                                  @Override
                                  public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                                      // Any scroll closes an open row, and swiping is disabled
                                      // while the list is being dragged.
                                      touchHelper.reset();
                                      touchHelper.setSwipeEnabled(newState != RecyclerView.SCROLL_STATE_DRAGGING);
                                  }
                              }
        );

        recyclerView.addOnItemTouchListener(new GestureItemTouchListener(getActivity(), new ItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {

                // The delete button removes an attachment or, on the approval row, asks to approve
                // the extension; both rely on selectedIndex from the last accepted swipe.
                if (view.getId() == ViewIds.delete_row) {

                    if (touchHelper.isOpen()) {
                        touchHelper.reset();
                    }

                    if (selectedIndex != -1) {

                        if (adapter.getVisibleItems().get(selectedIndex) != null && ((Control) adapter.getVisibleItems().get(selectedIndex)).getId().startsWith("attachment:")) {

                            removeAttachmentAt(selectedIndex);
                        } else if (adapter.getVisibleItems().get(selectedIndex) != null && ((Control) adapter.getVisibleItems().get(selectedIndex)).getId().startsWith("appr")) {
                            showApproveDueDateDialog();
                        }
                    }
                } else if (view.getId() == ViewIds.reject_row) {

                    // The reject button only acts on the approval row.
                    if (adapter.getVisibleItems().get(selectedIndex) != null && ((Control) adapter.getVisibleItems().get(selectedIndex)).getId().startsWith("appr")) {
                        showRejectDueDateDialog();
                    }

                } else {
                    // Other taps close an open row first; otherwise layout-type rows are routed to
                    // onControlChanged.
                    if (touchHelper.isOpen()) {
                        touchHelper.reset();
                    } else {
                        ArrayList<Control> controls = adapter.getVisibleItems();
                        if (position >= 0 && position < controls.size()) {
                            Control entity = controls.get(position);
                            if (entity.getType() == LayoutIds.layout) {
                                onControlChanged(entity);
                            }
                        }
                    }

                    // Taps on a summary content view also open the image viewer over all image
                    // attachments of this owner, starting at the tapped row's value id.
                    if (view.getId() == ViewIds.summary_content_layout) {
                        ArrayList images = AttachmentProvider.getInstance().findAllByOwnersEntityIdAndImage(ownerEntityId);
                        Control control = (Control) adapter.getVisibleItems().get(position);
                        ImageViewerFragment fragment = new ImageViewerFragment();
                        fragment.images = images;
                        fragment.imageId = control.getValueId();
                        setFragment(fragment, "calendar.image.fragment", true);
                    }
                }
            }

            @Override
            public void onItemTouch(View v, MotionEvent m) {
                // Raw touches go to the base class's onTouch.
                onTouch(v, m);
            }
        }));
    }
}
