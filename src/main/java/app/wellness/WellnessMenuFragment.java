/*
 * Builds the wellness side menu: five entries open a new check, the report non exception screen,
 * the manage list, the recent list and my non exception report, next to a record count badge and a
 * toggle that collapses my report entry. Each entry's click handler starts a background calendar
 * sync, asks through a yes/no dialog when the activity has pending changes, and then calls one of
 * the open methods. Those methods record the chosen screen in currentScreen, recolor the entries
 * through applyScreenHighlight, and push list or detail fragments with tablet- or phone-specific
 * calls. On tablets a repeated tap on the entry already shown is ignored unless the activity
 * reports a current fragment tag or the tagged fragment is hidden. Local broadcast receivers
 * registered in onResume and removed in onPause refresh the badge, labels, title and module
 * presence only while the fragment is resumed.
 */
package app.wellness;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.calendar.CalendarActionItemRepository;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;
import app.wellness2.WellnessEmployeeFilter;
import app.wellness2.WellnessManager;

import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.data.wellness.WellnessEntity;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import androidx.core.content.ContextCompat;

public class WellnessMenuFragment extends JsonFilterFragment {

	private View rootView;
	/**
	 * Menu entries. Each click listener set in onCreateView opens one screen, and on tablets
	 * applyScreenHighlight recolors all five of them together.
	 */
	private LinearLayout reportNewLayout;
	private LinearLayout reportNonExceptionLayout;
	private LinearLayout manageLayout;
	private LinearLayout recentLayout;
	private LinearLayout myReportLayout;
	/**
	 * Indicators that applyScreenHighlight shows or hides for each highlighted screen; the recent
	 * and my report entries have none.
	 */
	private View reportNewIndicator;
	private View reportNonExceptionIndicator;
	private View manageIndicator;
	/**
	 * Badge text and its container. The container becomes INVISIBLE, keeping its layout space,
	 * when the count is "0", and VISIBLE with the count otherwise.
	 */
	private TextView countText;
	private FrameLayout countBadgeLayout;
	/**
	 * Collapses and expands my report entry; its image and content description are swapped
	 * together with sectionExpanded.
	 */
	private ImageView toggleImage;
	/**
	 * Reused filter. countWellness overwrites its user id before every count, so a single instance
	 * serves all calls.
	 */
	private WellnessEmployeeFilter wellnessFilter = new WellnessEmployeeFilter();
	/**
	 * Starts true to match the initial "Hide" description and the visible my report entry.
	 */
	private boolean sectionExpanded = true;
	/**
	 * Last opened screen, one of the switch keys in applyScreenHighlight, read by the tablet
	 * re-tap guards. It starts empty; on tablets onCreateView then sets it to "ManageWellness"
	 * through the default highlight branch.
	 */
	private String currentScreen = "";

	private ImageView reportNewIcon;
	private ImageView reportNonExceptionIcon;
	private ImageView recentIcon;
	private ImageView manageIcon;
	private ImageView myReportIcon;
	private TextView reportNewLabel;
	private TextView reportNonExceptionLabel;
	private TextView recentLabel;
	private TextView myReportLabel;
	private TextView manageLabel;
	private TextView todoLabel;

	/**
	 * Looks the module up by id. When the module no longer exists, the activity clears its
	 * fragments and the main fragment replaces this menu; otherwise nothing happens.
	 */
	private void openModuleOrHome(int moduleId) {
		ModuleEntity moduleEntity = ModuleSyncManager.getInstance().getModuleById((long) moduleId);
		if (moduleEntity == null) {
			((MainActivity) getActivity()).popAllFragments();
			replaceFragment(new MainFragment(), "Main", true);
		}
	}

	/**
	 * The list is pushed before the detail, with back stack enabled, so back from the detail
	 * returns to the list. Tablets use replaceFragmentWithToolbar and phones use setFragment throughout this
	 * class.
	 */
	private void showWellnessDetail(WellnessEntity wellnessEntity, boolean isForCreate) {
		// The list is created and pushed first, with the back stack flag, so that it lies beneath
		// the detail pushed below.
		WellnessListFragment listFragment = new WellnessListFragment();
		if (checkifDeviceIsTablet()) {
			replaceFragmentWithToolbar(listFragment, "wellness.list.fragment", true);
		} else {
			setFragment(listFragment, "wellness.list.fragment", true);
		}

		WellnessDetailFragment detailFragment = new WellnessDetailFragment();
		// The detail receives the entity and a back arrow. Its manageMode comes from isForCreate,
		// which openReportNewWellness passes as true.
		detailFragment.wellness = wellnessEntity;
		detailFragment.manageMode = isForCreate;
		detailFragment.enableBackArrow = true;

		if (checkifDeviceIsTablet()){
			detailFragment.isTablet = true;
		}
		// The cached detail screen entry is dropped before every detail push; the tablet new check
		// handler also drops it before calling here.
		ObjectCache.getInstance().remove("wellness_detail_screen");

		// Tablets clear this menu's back arrow flag and invalidate the options menu so it is
		// rebuilt after the detail is shown; phones only push the detail.
		if (checkifDeviceIsTablet()) {
			isEnableBackArrow = false;
			replaceFragmentWithToolbar(detailFragment, "wellness.item.fragment", true);
			//for tablet view
			invalidateOptionsMenu();
		} else {
			setFragment(detailFragment, "wellness.item.fragment", true);
		}
	}

	/**
	 * Opens the recent wellness list when the given navigation target asks for it.
	 */
	private void clickRecentIfNeeded(String targetScreen) {
		// Null and any other value do nothing. A match simulates a tap, so it runs the recent
		// entry's whole listener: the sync, the pending-changes dialog and the tablet guard.
		if (targetScreen != null) {
			if (targetScreen.equalsIgnoreCase("RECENT_WELLNESS")) {
				recentLayout.performClick();
			}
		}
	}

	// Counts the current user's wellness records for the badge
	private String countWellness() {
		// Only the current user's id is set on the filter
		wellnessFilter.setUserId(SecurityProvider.getInstance().getCurrentUser().Id);
		WellnessManager wellnessManager = WellnessManager.getInstance();

		// Example: three matching records give "3", and none gives "0", the string that the badge
		// code and openMyNonExceptionReport compare against. Each call queries the manager again.
		return String.valueOf((long) wellnessManager.getFilteredEmployees(wellnessFilter).size());
	}

	/**
	 * Refreshes the count badge and the highlighted entry when the left pane
	 * asks for an update.
	 */
	private final BroadcastReceiver leftPaneUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equalsIgnoreCase("com.quarivo.tab.leftpane.update.count")) {
					// A WELLNESS_SAVED extra of "true" marks manage wellness as current and
					// highlights it without opening a fragment. A CALENDAR_BACK_STACK extra that
					// is exactly empty resets the highlight; on tablets that falls into the
					// default branch and opens the manage list.
					if ((intent.getStringExtra("WELLNESS_SAVED") != null && intent.getStringExtra("WELLNESS_SAVED").equalsIgnoreCase("true"))) {
						currentScreen = "ManageWellness";
						applyScreenHighlight(currentScreen);
					} else if (intent.getStringExtra("CALENDAR_BACK_STACK") != null
							&& intent.getStringExtra("CALENDAR_BACK_STACK").equalsIgnoreCase("")) {
						applyScreenHighlight("");
					}
				}
				// Runs for every non-null intent. Passing false refreshes the badge and visibility
				// but skips the pending-navigation replay.
				refreshCounts(false);
			}
		}
	};

	/**
	 * Opens the manage wellness list.
	 */
	public void openManageWellness() {
		currentScreen = "ManageWellness";
		applyScreenHighlight(currentScreen);
		// Pushed with the back stack flag false, unlike the list pushed under the detail in
		// showWellnessDetail.
		WellnessListFragment listFragment = new WellnessListFragment();
		if (checkifDeviceIsTablet()) {
			isEnableBackArrow = false;
			replaceFragmentWithToolbar(listFragment, "wellness.list.fragment", false);
			//for tablet view
			invalidateOptionsMenu();
		} else {
			setFragment(listFragment, "wellness.list.fragment", false);
		}
	}

	/**
	 * Opens my non exception report, if there is anything to show.
	 */
	public void openMyNonExceptionReport() {
		// When the count is "0", nothing opens and both the highlight and currentScreen stay as
		// they were.
		if (!countWellness().equalsIgnoreCase("0")) {
			currentScreen = "MyNoNExceptionReport";
			applyScreenHighlight(currentScreen);
			// The entry fragment uses the same tag as the one openReportNonException pushes, so
			// the report non exception guard on tablets finds either one.
			WellnessEntryFragment listFragment = new WellnessEntryFragment();
			listFragment.enableBackArrow = true;
			if (checkifDeviceIsTablet()) {
				listFragment.isTablet = true;
				isEnableBackArrow = false;
				replaceFragmentWithToolbar(listFragment, "wellness.item.non.exception.fragment", false);
				//for tablet view
				invalidateOptionsMenu();
			} else {
				// Only phones set returnToList. Tablets set isTablet instead.
				listFragment.returnToList = true;
				setFragment(listFragment, "wellness.item.non.exception.fragment", false);
			}
		}
	}

	/**
	 * Opens the detail screen for a new wellness check.
	 */
	public void openReportNewWellness() {
		currentScreen = "ReportNewWellness";
		applyScreenHighlight(currentScreen);
		// The manager supplies a fresh check entity. It goes to the detail with isForCreate true.
		WellnessEntity newWellness = WellnessManager.getInstance().newWellnessCheck();
		showWellnessDetail(newWellness, true);
	}

	/**
	 * Opens the report non exception screen on top of the wellness list.
	 */
	public void openReportNonException() {
		currentScreen = "ReportNonException";
		applyScreenHighlight(currentScreen);
		// The list is pushed with the back stack flag true and the entry with false. This follows
		// the same order as showWellnessDetail, but the top fragment's flag is off.
		WellnessListFragment listFragment = new WellnessListFragment();
		WellnessEntryFragment entryFragment = new WellnessEntryFragment();
		entryFragment.enableBackArrow = true;
		if (checkifDeviceIsTablet()) {
			entryFragment.isTablet = true;
			isEnableBackArrow = false;
			replaceFragmentWithToolbar(listFragment, "wellness.list.fragment", true);
			replaceFragmentWithToolbar(entryFragment, "wellness.item.non.exception.fragment", false);

			//for tablet view
			invalidateOptionsMenu();
		} else {
			setFragment(listFragment, "wellness.list.fragment", true);
			setFragment(entryFragment, "wellness.item.non.exception.fragment", false);
		}
	}

	/**
	 * Registered in onResume for the counter action only; that action shows the logout dialog.
	 */
	BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
				showDialogForLogOut();
			}
		}
	};

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		try {
			throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
		} catch (Exception e) {
			return;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Separate tablet and phone layouts. Both must contain every id looked up below, because
		// each findViewById result is used without a null check.
		if (checkifDeviceIsTablet()) {
			rootView = inflater.inflate(LayoutIds.wellnessMenuTablet, container, false);
		} else {
			rootView = inflater.inflate(LayoutIds.wellnessMenu, container, false);
		}

		// Fallback dialog texts, read once per view creation. Each dialog prefers the inherited
		// label fields and uses these locals only when those fields are null.
		final String cancelTitle = LabelManager.getInstance().getLabel("lblCancelAction", 9);
		final String cancelMessage = LabelManager.getInstance().getLabel("lblCancelMsg", 9);
		final String yesText = LabelManager.getInstance().getLabel("lblYes", 9);
		final String noText = LabelManager.getInstance().getLabel("lblNo", 9);

		reportNewLayout = (LinearLayout) rootView.findViewById(ResourceIds.report_new_wellness_layout);
		reportNewIndicator = rootView.findViewById(ResourceIds.option_1_indicator);
		// Every entry listener starts a background calendar sync and then branches on whether the
		// activity has pending changes.
		reportNewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActionItemRepository.getInstance().syncInBackground();
				if (!((MainActivity) getActivity()).hasPendingChanges()) {
					if (!checkifDeviceIsTablet()) {
						openReportNewWellness();
					} else {
						// Tablet path: the detail currently registered under this tag, or null,
						// feeds the re-tap guard below.
						WellnessDetailFragment currentFragment = (WellnessDetailFragment) getFragmentManager().findFragmentByTag("wellness.item.fragment");
						((MainActivity) getActivity()).setNavigationTarget("ReportNewWellness");
						((MainActivity) getActivity()).setLmsNavigationTarget("");
						ObjectCache.getInstance().remove("wellness_detail_screen");
						// Re-tap guard. It returns when this screen is already current, the tagged
						// fragment is absent or visible, and the activity reports no current
						// fragment tag. Example: a second tap while the new check detail is
						// visible does nothing, but with that detail hidden it reopens. The
						// navigation targets set above stay set even when the guard returns.
						if (currentScreen.equals("ReportNewWellness") && (currentFragment == null || currentFragment != null && currentFragment.isVisible())
								&& !((MainActivity) getActivity()).hasCurrentFragmentTag()) {
							return;
						}
						openReportNewWellness();
						// Runs after the screen opens and clears the activity's flow flag when a
						// fragment tag is set.
						collapseDetailPane();
					}
				} else {
					// With pending changes a dialog asks first. Only the positive button opens the
					// screen, and on tablets it also calls setMainVisible(false). The negative
					// button matches no case and only closes the dialog. This path skips the
					// tablet guard and collapseDetailPane.
					DialogInterface.OnClickListener dialogClickListener = new
							DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											openReportNewWellness();
											if (checkifDeviceIsTablet()) {
												((MainActivity) getActivity()).setMainVisible(false);
											}
											break;
									}
								}
							};
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					// The qualifier selects the inherited cancelMessage field, because the local
					// cancelMessage of the same name shadows it inside this listener.
					builder.setTitle(cancelActionLabel != null ? cancelActionLabel : cancelTitle)
							.setMessage(WellnessMenuFragment.this.cancelMessage != null ? WellnessMenuFragment.this.cancelMessage : cancelMessage)
							.setPositiveButton((yesLabel != null ? yesLabel : yesText), dialogClickListener)
							.setNegativeButton((noLabel != null ? noLabel : noText), dialogClickListener).show();
				}
			}
		});

		reportNonExceptionLayout = (LinearLayout) rootView.findViewById(ResourceIds.report_non_exception_wellness_layout);
		reportNonExceptionIndicator = rootView.findViewById(ResourceIds.option_2_indicator);
		reportNonExceptionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActionItemRepository.getInstance().syncInBackground();
				if (!((MainActivity) getActivity()).hasPendingChanges()) {
					if (!checkifDeviceIsTablet()) {
						openReportNonException();
					} else {
						// The guard is the same as for the new check but keyed on the entry
						// fragment's tag; this entry leaves the LMS target and the cached detail
						// untouched.
						WellnessEntryFragment currentFragment = (WellnessEntryFragment) getFragmentManager().findFragmentByTag("wellness.item.non.exception.fragment");
						((MainActivity) getActivity()).setNavigationTarget("ReportNonException");
						if (currentScreen.equals("ReportNonException") && (currentFragment == null || currentFragment != null && currentFragment.isVisible())
								&& !((MainActivity) getActivity()).hasCurrentFragmentTag()) {
							return;
						}
						openReportNonException();
						collapseDetailPane();
					}
				} else {
					DialogInterface.OnClickListener dialogClickListener = new
							DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											openReportNonException();
											if (checkifDeviceIsTablet()) {
												((MainActivity) getActivity()).setMainVisible(false);
											}
											break;
									}
								}
							};
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(cancelActionLabel != null ? cancelActionLabel : cancelTitle)
							.setMessage(WellnessMenuFragment.this.cancelMessage != null ? WellnessMenuFragment.this.cancelMessage : cancelMessage)
							.setPositiveButton((yesLabel != null ? yesLabel : yesText), dialogClickListener)
							.setNegativeButton((noLabel != null ? noLabel : noText), dialogClickListener).show();
				}
			}
		});

		manageLayout = (LinearLayout) rootView.findViewById(ResourceIds.manage_layout);
		manageIndicator = rootView.findViewById(ResourceIds.option_3_indicator);
		manageLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActionItemRepository.getInstance().syncInBackground();
				if (!((MainActivity) getActivity()).hasPendingChanges()) {
					if (!checkifDeviceIsTablet()) {
						openManageWellness();
					} else {
						// The manage and recent lists share this tag, so the lookup can return a
						// recent list, and the guard then treats it as the manage list.
						WellnessListFragment currentFragment = (WellnessListFragment) getFragmentManager().findFragmentByTag("wellness.list.fragment");
						((MainActivity) getActivity()).setNavigationTarget("ManageWellness");
						if (currentScreen.equals("ManageWellness") && (currentFragment == null || currentFragment != null && currentFragment.isVisible())
								&& !((MainActivity) getActivity()).hasCurrentFragmentTag()) {
							return;
						}
						openManageWellness();
						collapseDetailPane();
					}
				} else {
					DialogInterface.OnClickListener dialogClickListener = new
							DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											openManageWellness();
											if (checkifDeviceIsTablet()) {
												((MainActivity) getActivity()).setMainVisible(false);
											}
											break;
									}
								}
							};
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(cancelActionLabel != null ? cancelActionLabel : cancelTitle)
							.setMessage(WellnessMenuFragment.this.cancelMessage != null ? WellnessMenuFragment.this.cancelMessage : cancelMessage)
							.setPositiveButton((yesLabel != null ? yesLabel : yesText), dialogClickListener)
							.setNegativeButton((noLabel != null ? noLabel : noText), dialogClickListener).show();
				}
			}
		});

		recentLayout = (LinearLayout) rootView.findViewById(ResourceIds.recent_layout);
		recentLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActionItemRepository.getInstance().syncInBackground();
				if (!((MainActivity) getActivity()).hasPendingChanges()) {
					if (!checkifDeviceIsTablet()) {
						openRecentWellness();
					} else {
						WellnessListFragment currentFragment = (WellnessListFragment) getFragmentManager().findFragmentByTag("wellness.list.fragment");
						// The guard is the inverse of the other entries' form. It opens unless
						// recent is current, the tagged list is absent or visible, and no fragment
						// tag is set. The navigation target is set afterwards in both cases, to
						// the value clickRecentIfNeeded looks for.
						if (!currentScreen.equals("RecentWellness") || currentFragment != null && !currentFragment.isVisible()
								|| ((MainActivity) getActivity()).hasCurrentFragmentTag()) {
							openRecentWellness();
							collapseDetailPane();
						}
						((MainActivity) getActivity()).setNavigationTarget("RECENT_WELLNESS");
					}
				} else {
					DialogInterface.OnClickListener dialogClickListener = new
							DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											openRecentWellness();
											if (checkifDeviceIsTablet()) {
												((MainActivity) getActivity()).setMainVisible(false);
											}
											break;
									}
								}
							};
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(cancelActionLabel != null ? cancelActionLabel : cancelTitle)
							.setMessage(WellnessMenuFragment.this.cancelMessage != null ? WellnessMenuFragment.this.cancelMessage : cancelMessage)
							.setPositiveButton((yesLabel != null ? yesLabel : yesText), dialogClickListener)
							.setNegativeButton((noLabel != null ? noLabel : noText), dialogClickListener).show();
				}
			}
		});

		myReportLayout = (LinearLayout) rootView.findViewById(ResourceIds.my_non_exception_layout);
		countText = (TextView) rootView.findViewById(ResourceIds.countWellness);
		countBadgeLayout = (FrameLayout) rootView.findViewById(ResourceIds.main_wellness_count_layout);
		myReportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalendarActionItemRepository.getInstance().syncInBackground();
				if (!((MainActivity) getActivity()).hasPendingChanges()) {
					// My report has no tablet branch and no re-tap guard; openMyNonExceptionReport
					// handles both device types and does nothing when there are no records.
					openMyNonExceptionReport();
				} else {
					DialogInterface.OnClickListener dialogClickListener = new
							DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									switch (which) {
										case DialogInterface.BUTTON_POSITIVE:
											openMyNonExceptionReport();
											if (checkifDeviceIsTablet()) {
												((MainActivity) getActivity()).setMainVisible(false);
											}
											break;
									}
								}
							};
					AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
					builder.setTitle(cancelActionLabel != null ? cancelActionLabel : cancelTitle)
							.setMessage(WellnessMenuFragment.this.cancelMessage != null ? WellnessMenuFragment.this.cancelMessage : cancelMessage)
							.setPositiveButton((yesLabel != null ? yesLabel : yesText), dialogClickListener)
							.setNegativeButton((noLabel != null ? noLabel : noText), dialogClickListener).show();
				}
			}
		});

		toggleImage = (ImageView) rootView.findViewById(ResourceIds.my_non_exception_toggle);
		// The initial description matches sectionExpanded being true and the entry being visible.
		toggleImage.setContentDescription("Hide");
		toggleImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only my report entry is hidden or shown. GONE removes its space, and the badge
				// and the other entries stay as they are.
				if (sectionExpanded) {
					sectionExpanded = false;
					toggleImage.setImageResource(DrawableRes.showIcon);
					toggleImage.setContentDescription("Show");
					myReportLayout.setVisibility(View.GONE);
				} else {
					sectionExpanded = true;
					toggleImage.setImageResource(DrawableRes.hideIcon);
					toggleImage.setContentDescription("Hide");
					myReportLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// Example: with 2 records the badge reads "2"; with none it is INVISIBLE. refreshCounts
		// repeats this logic whenever the receivers fire later.
		if (this.countWellness().equalsIgnoreCase("0")) {
			countBadgeLayout.setVisibility(View.INVISIBLE);
		} else {
			countBadgeLayout.setVisibility(View.VISIBLE);
			countText.setText(this.countWellness());
		}

		reportNewIcon = (ImageView) rootView.findViewById(ResourceIds.new_wellness_icon);
		reportNonExceptionIcon = (ImageView) rootView.findViewById(ResourceIds.non_exception_icon);
		recentIcon = (ImageView) rootView.findViewById(ResourceIds.recent_wellness_V_icon);
		manageIcon = (ImageView) rootView.findViewById(ResourceIds.manage_wellness_icon);
		myReportIcon = (ImageView) rootView.findViewById(ResourceIds.my_non_exception_report_icon);

		reportNewLabel = (TextView) rootView.findViewById(ResourceIds.new_wellness_text);
		// regularType is inherited and is applied to each label as it is found.
		reportNewLabel.setTypeface(regularType);
		reportNonExceptionLabel = (TextView) rootView.findViewById(ResourceIds.non_exception_text);
		reportNonExceptionLabel.setTypeface(regularType);
		manageLabel = (TextView) rootView.findViewById(ResourceIds.manage_wellness_text);
		manageLabel.setTypeface(regularType);
		myReportLabel = (TextView) rootView.findViewById(ResourceIds.my_non_exception_report_text);
		myReportLabel.setTypeface(regularType);
		recentLabel = (TextView) rootView.findViewById(ResourceIds.recent_wellness_V_text);
		recentLabel.setTypeface(regularType);
		todoLabel = (TextView) rootView.findViewById(ResourceIds.todo_text);
		todoLabel.setTypeface(regularType);
		// Must come after every label is found, because it sets text on each one and a missing
		// view would throw a NullPointerException.
		updateLabelTexts();
		setTitle2("");

		// Phones send the toolbar title broadcast here and on each resume. Tablets send it only
		// from the module list receiver.
		if (!checkifDeviceIsTablet()) {
			updateTitleBar();
		}
		updateVisibility();
		setHasOptionsMenu(true);
		// Phones show a back arrow for this menu and tablets do not.
		if (checkifDeviceIsTablet()) {
			enableBackArrow = false;
		} else {
			enableBackArrow = true;
		}
		// On tablets the empty name hits the default branch, which highlights manage and opens the
		// manage list, so each tablet view creation opens that list; on phones this call changes
		// nothing.
		applyScreenHighlight("");

		showDialogForLogOut();

		return rootView;
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * To apply screen highlight in tablet mode
	 *
	 * @param screen name of the selected screen
	 */
	public void applyScreenHighlight(String screen) {
		try {
			// Phones keep the layout's own colors and indicators, so every branch below applies to
			// tablets only.
			if (checkifDeviceIsTablet()) {
				// Switching on a null string throws NullPointerException, and the catch below
				// prints it.
				switch (screen) {
					// In every case the chosen entry gets a selectedColor background with
					// idleColor label and icon, while the other four get an idleColor background
					// with textColor label and icon.
					case "ReportNewWellness":
						reportNewLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.selectedColor));
						reportNonExceptionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						manageLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						recentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						myReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						// Indicator states by case: the new check hides only its own; non
						// exception hides the new check and non exception; manage and the default
						// hide non exception and manage; recent hides manage; my report shows all
						// three.
						reportNewIndicator.setVisibility(View.INVISIBLE);
						reportNonExceptionIndicator.setVisibility(View.VISIBLE);
						manageIndicator.setVisibility(View.VISIBLE);
						reportNewLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNonExceptionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						myReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNewIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNonExceptionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						myReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						break;
					case "ReportNonException":
						reportNewLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNonExceptionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.selectedColor));
						manageLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						recentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						myReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNewIndicator.setVisibility(View.INVISIBLE);
						reportNonExceptionIndicator.setVisibility(View.INVISIBLE);
						manageIndicator.setVisibility(View.VISIBLE);
						reportNewLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						myReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNewIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						myReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						break;
					case "ManageWellness":
						reportNewLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNonExceptionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						manageLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.selectedColor));
						recentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						myReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNewIndicator.setVisibility(View.VISIBLE);
						reportNonExceptionIndicator.setVisibility(View.INVISIBLE);
						manageIndicator.setVisibility(View.INVISIBLE);
						reportNewLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						myReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNewIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						myReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						break;
					case "RecentWellness":
						reportNewLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNonExceptionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						manageLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						recentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.selectedColor));
						myReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNewIndicator.setVisibility(View.VISIBLE);
						reportNonExceptionIndicator.setVisibility(View.VISIBLE);
						manageIndicator.setVisibility(View.INVISIBLE);
						reportNewLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						myReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNewIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						myReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						break;
					case "MyNoNExceptionReport":
						reportNewLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNonExceptionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						manageLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						recentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						myReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.selectedColor));
						reportNewIndicator.setVisibility(View.VISIBLE);
						reportNonExceptionIndicator.setVisibility(View.VISIBLE);
						manageIndicator.setVisibility(View.VISIBLE);
						reportNewLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						myReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNewIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						myReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						break;
					default:
						// No known screen: highlight and open manage wellness
						reportNewLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNonExceptionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						manageLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.selectedColor));
						recentLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						myReportLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						reportNewIndicator.setVisibility(View.VISIBLE);
						reportNonExceptionIndicator.setVisibility(View.INVISIBLE);
						manageIndicator.setVisibility(View.INVISIBLE);
						reportNewLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						myReportLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentLabel.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNewIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						reportNonExceptionIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						manageIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.idleColor));
						myReportIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						recentIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.textColor));
						// openManageWellness calls back here with "ManageWellness", a named case,
						// so the nesting stops after one level and repeats the same colors.
						openManageWellness();
						break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the recent wellness list.
	 */
	public void openRecentWellness() {
		// listMode marks this list as the recent variant of the shared list fragment. It
		// uses the same tag as the manage list, so the tablet checks cannot tell the two apart by
		// tag.
		currentScreen = "RecentWellness";
		applyScreenHighlight(currentScreen);
		WellnessListFragment listFragment = new WellnessListFragment();
		listFragment.listMode = true;
		listFragment.enableBackArrow = true;
		if (checkifDeviceIsTablet()) {
			isEnableBackArrow = false;
			// Pushed with the back stack flag false, like the manage list, and with a back arrow
			// set on the fragment.
			replaceFragmentWithToolbar(listFragment, "wellness.list.fragment", false);
			//for tablet view
			invalidateOptionsMenu();
		} else {
			setFragment(listFragment, "wellness.list.fragment", false);
		}
	}

	/**
	 * Clears the activity's side panel flag when it is set.
	 */
	public void collapseDetailPane() {
		// Tablet click handlers call this after opening a screen. When the activity reports no
		// current fragment tag, it does nothing.
		if (((MainActivity) getActivity()).hasCurrentFragmentTag()) {
			((MainActivity) getActivity()).setImsFlowActive(false);
		}
	}

	/**
	 * Refreshes the count badge and the visible entries.
	 *
	 * @param val when true, also restores the pending navigation
	 */
	public void refreshCounts(boolean val) {
		// When the count is not zero it is computed twice, once for the test and once for the
		// text.
		if (this.countWellness().equalsIgnoreCase("0")) {
			countBadgeLayout.setVisibility(View.INVISIBLE);
		} else {
			countBadgeLayout.setVisibility(View.VISIBLE);
			countText.setText(this.countWellness());
		}
		// Only bbsNotificationReceiver passes true. Unless LMS navigation is on, the activity's
		// current navigation is replayed through clickRecentIfNeeded; when it is on, the flag is
		// cleared, so the next true call replays instead.
		if (val) {
			if (!((MainActivity) getActivity()).isLmsNavigationEnabled()) {
				// This local shadows the field of the same name; the field is left unchanged here.
				String currentScreen = ((MainActivity) getActivity()).getCurrentNavigation();
				clickRecentIfNeeded(currentScreen);
			} else {
				((MainActivity) getActivity()).setLmsNavigationEnabled(false);
			}
		}
		// Permission-based visibility is reapplied after every refresh, whatever val is.
		updateVisibility();
	}

	private final BroadcastReceiver moduleNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered only for this action, so the title update runs on each delivery;
			// openModuleOrHome then leaves for the main fragment if module 27 is gone.
			if (intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated")) {
				updateTitleBar();
			}
			openModuleOrHome(27);
		}
	};

	private final BroadcastReceiver locationNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equalsIgnoreCase("com.quarivo.locationprovider.notification.listupdated")) {
				}
			}
		}
	};

	private final BroadcastReceiver bbsNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equalsIgnoreCase("com.quarivo.bbsentity.notification.listupdated")) {
					// Passing true also replays the pending recent navigation; see refreshCounts.
					refreshCounts(true);
				}
			}
		}
	};

	private final BroadcastReceiver labelNotificationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (intent.getAction().equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")) {
					// Re-reads the texts of all six labels, keeping their typefaces and colors.
					updateLabelTexts();
				}
			}
		}
	};

	private void updateLabelTexts() {
		// Entry labels come from module 27, while the to-do label uses module 9, like the dialog
		// fallback texts.
		reportNewLabel.setText(LabelManager.getInstance().getLabel("lblReportNewWellnessCheck", 27));
		reportNonExceptionLabel.setText(LabelManager.getInstance().getLabel("lblReportNonExceptionWellnessCheck", 27));
		manageLabel.setText(LabelManager.getInstance().getLabel("lblManageWellnessCheck", 27));
		myReportLabel.setText(LabelManager.getInstance().getLabel("lblMyNonExceptionReport", 27));
		recentLabel.setText(LabelManager.getInstance().getLabel("lblRecentWellnessCheck", 27));
		todoLabel.setText(LabelManager.getInstance().getLabel("lblMytodo", 9));
	}

	private void updateTitleBar() {
		Intent titleUpdateIntent = new Intent("com.quarivo.mainactivity.updatetoolbar");
		ModuleEntity moduleEntity = ModuleSyncManager.getInstance().getModuleById(27L);
		// Tablets always use the label. Phones prefer the module's Name and fall back to the label
		// when the module is missing.
		if (checkifDeviceIsTablet()) {
			titleUpdateIntent.putExtra("key_title", LabelManager.getInstance().getLabel("lblWellnessCheck", 27));
		} else {
			titleUpdateIntent.putExtra("key_title", moduleEntity == null ? LabelManager.getInstance().getLabel("lblWellnessCheck", 27) : moduleEntity.Name);
		}
		// Sent through the local broadcast manager of the context held by AppContextHolder, with
		// bottom_bar set to true.
		titleUpdateIntent.putExtra("bottom_bar", true);
		LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(titleUpdateIntent);
	}

	public void updateVisibility() {
		SecurityProvider securityInstance = SecurityProvider.getInstance();
		// The same id is passed as the first and third argument. Only the new check and report non
		// exception entries depend on it and become GONE without permission; manage, recent and my
		// report keep their visibility.
		Long featureId = 270001L;
		boolean visible = securityInstance.hasPermission(featureId, 27L, featureId);
		reportNonExceptionLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
		reportNewLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Removes the receivers that onResume registered, so the broadcasts they listen for are
		// not handled while the fragment is paused.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(moduleNotificationReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(leftPaneUpdateReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationNotificationReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationNotificationReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bbsNotificationReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(labelNotificationReceiver);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logoutReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Clears the static resumed flag on MainFragment each time this menu resumes.
		MainFragment.resumed = false;
		// Each receiver is registered with a filter for exactly one action, which is why the
		// receivers' action checks always match.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleNotificationReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(leftPaneUpdateReceiver, new IntentFilter("com.quarivo.tab.leftpane.update.count"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationNotificationReceiver,
				new IntentFilter("com.quarivo.locationprovider.notification.listupdated"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bbsNotificationReceiver,
				new IntentFilter("com.quarivo.bbsentity.notification.listupdated"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(labelNotificationReceiver,
				new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logoutReceiver,
				new IntentFilter("com.quarivo.mobilepro.counter"));

		// Phones rebroadcast the title on every resume.
		if (!checkifDeviceIsTablet()) {
			updateTitleBar();
		}

		// While tablet mode is inactive, the activity's current navigation is replayed to reopen
		// recent, unless back navigation is pending, in which case setLocationChangeAllowed(false)
		// is called instead.
		if (!((MainActivity) getActivity()).isTabletModeActive()) {
			if (!((MainActivity) getActivity()).isBackNavigationPending()) {
				String currentScreen = ((MainActivity) getActivity()).getCurrentNavigation();
				clickRecentIfNeeded(currentScreen);
			} else {
				((MainActivity) getActivity()).setLocationChangeAllowed(false);
			}
		}
		// A set tablet mode flag is consumed here: that resume skips the replay and clears the
		// flag, so the next resume replays again.
		if (((MainActivity) getActivity()).isTabletModeActive()) {
			((MainActivity) getActivity()).setTabletMode(false);
		}
	}
}
