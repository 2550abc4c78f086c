/*
 * Builds the audit module's landing menu, keeps its to-do badge counts current and routes each row
 * tap to the screen it opens. Finding counts come from AuditManager through getFindingsCountText,
 * and action-item counts come from CalendarActionItemRepository. onCreateView, refreshBadges and
 * leftPaneCountReceiver each recompute these counts and show or hide the badge frames. Every row
 * tap first starts a background action-item sync, then either asks for confirmation over unsaved
 * changes or calls an open method, which sets currentSection, calls highlightSection and swaps in
 * the target list fragment. The selected menu key stored on MainActivity is replayed through
 * performClickForKey on resume and on entity-list updates, guarded by MainActivity's skip flags,
 * while deep-link ids and a stored QR record id can drive the open methods directly.
 */
package app.audit.ui;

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
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.audit.AuditManager;
import app.audit.FindingQuery;
import app.audit.findings.AuditFindingListFragment;
import app.calendar.CalendarActionItemRepository;
import app.calendar.actionitem.ActionItemForm;
import app.calendar.actionitem.ActionItemsFragment;
import app.core.AppContextHolder;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.SecureSettings;
import app.core.SecurityProvider;
import audit.ui.ProtocolSearchFragment;

import logging.Logger;

import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.ui.main.BaseFragment;
import com.quarivo.mobilepro.ui.main.JsonFilterFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

/**
 * Landing menu for the audit module. It lists create, manage and recent audits, plus the to-do
 * rows for findings and action items with their count badges. Phone and tablet inflate different
 * layouts. On tablet the chosen row is highlighted and screens open through replaceFragmentWithToolbar; on phone
 * they open through setFragment or replaceFragment. Seven local receivers are registered in onResume
 * and removed in onPause, so none of them fire while the fragment is paused.
 */
public class AuditMenuFragment extends JsonFilterFragment {

    /**
     * The seven tappable rows. Their visibility comes from permission checks in onCreateView and
     * again in refreshBadges, and highlightSection recolors their backgrounds on tablet. Each row
     * gets its click listener in onCreateView, and performClickForKey replays those listeners by
     * calling performClick.
     */
    private LinearLayout createAuditLayout;
    private LinearLayout manageAuditsLayout;
    private LinearLayout recentAuditsLayout;
    private LinearLayout manageFindingsLayout;
    private LinearLayout manageActionItemsLayout;
    private LinearLayout closeFindingsLayout;
    private LinearLayout completeActionItemsLayout;


    /**
     * Badge containers for the open-findings and open-action-item counts. A zero count sets them
     * INVISIBLE rather than GONE, so the row keeps the badge's layout space.
     */
    private FrameLayout findingsCountFrame;
    private FrameLayout actionItemsCountFrame;



    /**
     * Count texts inside the badge frames. They are rewritten only when the count is non-zero, so
     * a hidden frame may still hold an older number.
     */
    private TextView findingsCountText;
    private TextView actionItemsCountText;

    /**
     * Row captions, filled by refreshLabels and colored white or gray by highlightSection.
     * myTodoText heads the to-do rows and is shown when either audit gate allows it.
     */
    private TextView createAuditText;
    private TextView manageAuditsText;
    private TextView recentAuditsText;
    private TextView manageFindingsText;
    private TextView manageActionItemsText;
    private TextView closeFindingsText;
    private TextView completeActionItemsText;
    private TextView myTodoText;

    /**
     * The inflated menu layout. refreshBadges looks the four to-do rows up from it again, which
     * returns the same views onCreateView stored as long as this root is not replaced.
     */
    private View rootView;

    /**
     * Markers beside five of the rows. highlightSection makes some of them INVISIBLE for the
     * chosen key and the rest VISIBLE; the two action-item rows have no marker.
     */
    private View createAuditIndicator;
    private View manageAuditsIndicator;
    private View recentAuditsIndicator;
    private View manageFindingsIndicator;
    private View closeFindingsIndicator;

    /**
     * Row icons, tinted white for the chosen row and gray for the rest by highlightSection.
     * sectionToggleIcon instead swaps between the expand and collapse drawables.
     */
    private ImageView createAuditIcon;
    private ImageView manageAuditsIcon;
    private ImageView recentAuditsIcon;
    private ImageView manageFindingsIcon;
    private ImageView manageActionItemsIcon;
    private ImageView closeFindingsIcon;
    private ImageView completeActionItemsIcon;
    private ImageView sectionToggleIcon;

    /**
     * Holds the last query built by getFindingsCountText. Each call replaces it with a new query
     * for status 1000 and the current user, and no other code reads it.
     */
    private FindingQuery protocolRequest;

    /**
     * True while the Close findings and Complete action items rows are expanded. refreshBadges
     * combines it with the permission gates, so a refresh does not reopen rows the user collapsed.
     */
    private boolean sectionsVisible = true;
    /**
     * Key of the section last opened by an open method or by the left-pane receiver. Tablet click
     * handlers compare it with their own key so they do not reopen a screen that is already shown.
     * The empty start value matches no key, so the first tablet tap without unsaved changes always
     * opens its screen.
     */
    private String currentSection = "";



    /**
     * Reads each caption from LabelManager by key, with a numeric second argument: 11 for the
     * audit and findings rows, 6 for the two action-item rows and 9 for the to-do header. All
     * eight text views must already be assigned, so onCreateView calls this only after its
     * findViewById block. The label-list receiver calls it again when labels change.
     */
    private void refreshLabels() {
        createAuditText.setText(LabelManager.getInstance().getLabel("lblCreateAudit", 11));
        manageAuditsText.setText(LabelManager.getInstance().getLabel("lblManageAudits", 11));
        recentAuditsText.setText(LabelManager.getInstance().getLabel("lblRecentAudits", 11));
        manageFindingsText.setText(LabelManager.getInstance().getLabel("lblManageFindings", 11));
        manageActionItemsText.setText(LabelManager.getInstance().getLabel("lblManageActionItems", 6));
        closeFindingsText.setText(LabelManager.getInstance().getLabel("lblCloseFindings", 11));
        completeActionItemsText.setText(LabelManager.getInstance().getLabel("lblCompleteActionItems", 6));
        myTodoText.setText(LabelManager.getInstance().getLabel("lblMytodo", 9));
    }


    /**
     * Reapplies the captions when the label list is reported as updated. The receiver is
     * registered only between onResume and onPause, so label updates sent while the fragment is
     * paused are not applied here.
     */
    private final BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                if(intent.getAction().equalsIgnoreCase("com.quarivo.labelprovider.notification.list.updated")){
                    refreshLabels();
                }
            }
        }
    };

    /**
     * Shows the logout dialog through the inherited showDialogForLogOut when the counter action
     * arrives. It is registered and removed together with the other six receivers in onResume and
     * onPause.
     */
    BroadcastReceiver logoutReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            if (paramIntent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")) {
                showDialogForLogOut();
            }
        }
    };

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The exception is caught right away, so attaching never fails.
        try {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        } catch (Exception localException) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Handles left-pane count updates in three independent steps. It first picks a highlight from
     * the AUDIT_SAVED or CALENDAR_BACK_STACK extras, then from the ActionItem_Click or
     * AuditFinding_Click extras, and finally refreshes both badges. Extras are compared
     * case-insensitively, so "TRUE" counts as "true". Later steps override earlier highlights:
     * with AUDIT_SAVED and ActionItem_Click both "true", Manage action items ends up highlighted
     * and stored.
     */
    private final BroadcastReceiver leftPaneCountReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context paramContext, Intent paramIntent)
        {
            if (paramIntent != null){

                if (paramIntent.getAction().equalsIgnoreCase("com.quarivo.tab.leftpane.update.count")) {
                    // Check to see if an audit has been saved to highlight Manage audits
                    if (paramIntent.getStringExtra("AUDIT_SAVED") != null && paramIntent.getStringExtra("AUDIT_SAVED").equalsIgnoreCase("true")) {
                        // A saved audit stores and highlights Manage audits. A later tablet tap on
                        // Manage audits, with its list visible and the pane closed, then only
                        // re-marks the menu item.
                        currentSection = "Audit_manage";
                        highlightSection(currentSection);
                    }
                    else {
                        // An empty CALENDAR_BACK_STACK extra highlights Create audit without
                        // storing it in currentSection. A later tablet tap on Create is therefore
                        // compared against whatever section was stored before. An absent extra
                        // leaves the highlight unchanged.
                        if (paramIntent.getStringExtra("CALENDAR_BACK_STACK") != null && paramIntent.getStringExtra("CALENDAR_BACK_STACK").equalsIgnoreCase("")) {
                            highlightSection("Audit_create_new");
                        }

                    }
                }


                // This check runs even after the AUDIT_SAVED branch above. Because it runs later,
                // its highlight and stored section replace the ones set there.
                if(paramIntent.getStringExtra("ActionItem_Click") != null && paramIntent.getStringExtra("ActionItem_Click").equalsIgnoreCase("true")){
                    currentSection = "Manage_Audit_Actionitems";
                    highlightSection(currentSection);
                }

                // When the finding-click flag is not "true", both badges are recomputed here. A
                // findings count text of "0" hides the findings frame; any other value shows the
                // frame with that text. A positive action-item count shows its frame with the
                // number. Example: 4 open findings and 0 action items leave the findings badge
                // showing 4 and the action-item badge invisible.
                if(paramIntent.getStringExtra("AuditFinding_Click") != null && paramIntent.getStringExtra("AuditFinding_Click").equalsIgnoreCase("true")){
                    currentSection = "Manage_findings";
                    highlightSection(currentSection);
                }
                else{
                    if(getFindingsCountText().equalsIgnoreCase("0"))
                        findingsCountFrame.setVisibility(View.INVISIBLE);
                    else{
                        findingsCountFrame.setVisibility(View.VISIBLE);
                        findingsCountText.setText(getFindingsCountText());
                    }

                    // The action-item count is read twice when positive: once for the test and
                    // once for the displayed text.
                    if(CalendarActionItemRepository.getInstance().countLandingActionItemsAud() > 0){
                        actionItemsCountFrame.setVisibility(View.VISIBLE);
                        actionItemsCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countLandingActionItemsAud()));
                    }
                    else
                        actionItemsCountFrame.setVisibility(View.INVISIBLE);



                }
                    // Runs for every non-null intent, including the finding-click case. This
                    // brings the badges and the permission-gated row visibility up to date without
                    // replaying the selected menu row.
                    refreshBadges(false);


            }
        }
    };

    private final BroadcastReceiver locationUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                // The result is not used.
                if(intent.getAction().equalsIgnoreCase("com.quarivo.locationprovider.notification.listupdated")){
                }
            }
        }
    };
    /**
     * Passes true to refreshBadges. Besides recounting the badges, this may replay a tap on the
     * selected menu row, unless MainActivity's skip-refresh flag is set.
     */
    private final BroadcastReceiver bbsEntityUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null) {
                if(intent.getAction().equalsIgnoreCase("com.quarivo.bbsentity.notification.listupdated")){
                    refreshBadges(true);
                }
            }
        }
    };
    /**
     * Recounts the badges without replaying a tap. updateTitleBar sends this same action, so a
     * title update issued while the fragment is resumed also comes back here as a badge refresh.
     */
    private final BroadcastReceiver toolbarUpdateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.mainactivity.updatetoolbar")) {
                refreshBadges(false);
            }
        }
    };


    /**
     * navigateToMainIfNoModule runs for every delivered intent, outside the action check. The
     * receiver is registered only for the module list-updated action, so each such update both
     * refreshes the title and checks that module id 11 still exists.
     */
    private final BroadcastReceiver moduleListUpdatedReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated"))
            {
                updateTitleBar();
            }

            navigateToMainIfNoModule(11);
        }
    };

    /**
     * Looks the module up by id in ModuleSyncManager. If it is missing, MainActivity resets
     * navigation and this menu is replaced by MainFragment under the tag "Main"; if it exists,
     * nothing happens.
     */
    private void navigateToMainIfNoModule(int module)
    {
        ModuleEntity mod = ModuleSyncManager.getInstance().getModuleById((long) module);

        if (mod == null)
        {
            ((MainActivity)getActivity()).resetNavigation();

            replaceFragment(new MainFragment(),"Main",true);

        }
    }


    /**
     * Builds the toolbar-update broadcast with a key_title extra and sends it through
     * LocalBroadcastManager using the application context. On tablet the title is always the
     * lblAudit label. On phone it is the module's Name when module 11 is found, and the label
     * otherwise.
     */
    private void updateTitleBar() {
        Intent broadcastIntent = new Intent("com.quarivo.mainactivity.updatetoolbar");

        ModuleEntity module = ModuleSyncManager.getInstance().getModuleById(11L);

        if(checkifDeviceIsTablet()) {
            broadcastIntent.putExtra("key_title", LabelManager.getInstance().getLabel("lblAudit", 11));
        } else {
            if (module == null)
                broadcastIntent.putExtra("key_title", LabelManager.getInstance().getLabel("lblAudit", 11));
            else
                broadcastIntent.putExtra("key_title", module.Name);

        }
        // LocalBroadcastManager queues the intent for the main thread. Receivers, including this
        // fragment's toolbarUpdateReceiver, therefore run after the current method has returned.
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * Both gates are read once, for audit type 0, and captured by the view setup below.
     * isAuditTypesEnabled controls the two action-item rows, canView controls the two findings
     * rows, and either one shows the section toggle and the to-do header. Later permission changes
     * are applied by refreshBadges and by the toggle, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        boolean isAuditTypesEnabled = AuditManager.getInstance().isAuditTypeEnabled(0L);
        boolean canView = AuditManager.getInstance().canViewByAuditType(0L);

        // The same findViewById calls run for phone and tablet, so both layouts must define every
        // id looked up below.
        if (checkifDeviceIsTablet()) {
            this.rootView = inflater.inflate(LayoutIds.auditMenuTablet, container, false);
        } else {
            this.rootView = inflater.inflate(LayoutIds.auditMenuPhone, container, false);
        }

        // Fallback dialog texts, used when the inherited cancelActionLabel, cancelMessage,
        // yesLabel or noLabel is null. All six row handlers share them.
        String strCancel = LabelManager.getInstance().getLabel("lblCancelAction", 9);
        String strCancelWarning = LabelManager.getInstance().getLabel("lblCancelMsg", 9);
        String strYes = LabelManager.getInstance().getLabel("lblYes", 9);
        String strNo = LabelManager.getInstance().getLabel("lblNo", 9);

        // createAuditLayout must be found before updateCreateButtonVisibility runs, since that
        // method sets this field's visibility from the create permission.
        createAuditLayout = (LinearLayout) this.rootView.findViewById(ResourceIds.createAuditLayout);

        updateCreateButtonVisibility();

        // Create-audit row handler. Every row handler follows the same shape. It starts a
        // background action-item sync, then, if MainActivity reports unsaved changes, asks for
        // confirmation before opening. Without unsaved changes, phone opens on every tap with no
        // same-section check, and tablet reopens only when the test below allows it.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                // With unsaved changes the dialog decides. The positive button opens the screen
                // and, on tablet only, clears the unsaved flag. The negative button shares the
                // listener but matches no case, so the dialog closes and nothing opens. The
                // confirmed path skips the tablet same-section check and does not call
                // closeLeftPaneIfOpen.
                if (((MainActivity) getActivity()).hasUnsavedChanges()) {
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    openCreateAudit();
                                    if (checkifDeviceIsTablet()) {
                                        ((MainActivity) getActivity()).setHasUnsavedChanges(false);
                                    }
                                    break;

                            }
                        }
                    };

                    // Each dialog label falls back to the strings read above when the inherited
                    // field is null.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelActionLabel != null ? cancelActionLabel : strCancel)
                            .setMessage(cancelMessage != null ? cancelMessage : strCancelWarning)
                            .setPositiveButton(yesLabel != null ? yesLabel : strYes, dialogClickListener)
                            .setNegativeButton(noLabel != null ? noLabel : strNo, dialogClickListener).show();
                } else {
                    if (!checkifDeviceIsTablet()) {

                        openCreateAudit();

                    } else {
                        // This tag must match the one openCreateAudit passes to replaceFragmentWithToolbar;
                        // otherwise the lookup returns null.
                        ProtocolSearchFragment fragment = (ProtocolSearchFragment) (getFragmentManager().findFragmentByTag("audit.protocol.list.fragment"));
                        ((MainActivity) getActivity()).setSelectedMenuItem("Audit_create_new");

                        // && binds tighter than ||, so the test reads: the section differs, or
                        // (the search fragment exists and is hidden), or the left pane is open.
                        // Example: on tablet with Create already stored, its fragment visible and
                        // the pane closed, all three parts are false, so the tap only re-marks the
                        // menu item.
                        if (!currentSection.equals("Audit_create_new") ||
                                fragment != null && !fragment.isVisible()  || ((MainActivity) getActivity()).isLeftPaneOpen()) {

                            openCreateAudit();

                            // The pane flag is cleared after opening, so the isLeftPaneOpen test
                            // above saw the state from before the tap.
                            closeLeftPaneIfOpen();

                        }
                    }
                }
            }
        };


        this.createAuditLayout.setOnClickListener(onClickListener);

        // Manage-audits row, with the same flow as Create. Its tablet check looks up
        // "audit.module.list.fragment", the tag that both openManageAudits and openRecentAudits
        // use. The fragment it finds may therefore be the recent-audits list, and the section
        // comparison is what tells the two apart.
        this.manageAuditsLayout = ((LinearLayout) this.rootView.findViewById(ResourceIds.manageAuditsLayout));
        this.manageAuditsLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (((MainActivity) getActivity()).hasUnsavedChanges()){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    openManageAudits();
                                    if(checkifDeviceIsTablet()){
                                        ((MainActivity)getActivity()).setHasUnsavedChanges(false);
                                    }
                                    break;

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelActionLabel != null ? cancelActionLabel : strCancel).setMessage(  cancelMessage != null ? cancelMessage : strCancelWarning  ).setPositiveButton(yesLabel != null ? yesLabel : strYes, dialogClickListener)
                            .setNegativeButton(noLabel != null ? noLabel : strNo, dialogClickListener).show();
                }else{
                    if (!checkifDeviceIsTablet()) {
                            openManageAudits();
                    }else{
                        // As with Create, the selected menu item is set before the reopen test, so
                        // the stored key changes even when nothing reopens. performClickForKey
                        // does not handle "Audit_manage" or "Audit_create_new", so these two rows
                        // are never replayed.
                        AuditProgramListFragment listFragment = (AuditProgramListFragment)(getFragmentManager().findFragmentByTag("audit.module.list.fragment"));
                        ((MainActivity)getActivity()).setSelectedMenuItem("Audit_manage");
                        if(!currentSection.equals("Audit_manage") ||
                                        listFragment != null && !listFragment.isVisible() ||
                                        ((MainActivity) getActivity()).isLeftPaneOpen()){
                            openManageAudits();
                            closeLeftPaneIfOpen();
                    }
                    }
                }
            }
        });

        sectionToggleIcon = (ImageView) this.rootView.findViewById(ResourceIds.sectionToggleIcon);
        sectionsVisible = true; // a new view starts expanded, as its layout draws it
        // Shown when either gate is true. With both gates false, neither the to-do rows nor the
        // toggle appear.
        sectionToggleIcon.setVisibility((isAuditTypesEnabled || canView)? View.VISIBLE: View.GONE);

        sectionToggleIcon.setOnClickListener(new View.OnClickListener() {

            
            // Collapsing hides only the Close Findings and Complete Action Items rows. Expanding
            // shows each of them only when its gate, canView or isAuditTypesEnabled, allows it.
            // refreshBadges keeps the collapsed state.
            public void onClick(View v) {
                if(sectionsVisible) {
                    sectionsVisible = false;
                    sectionToggleIcon.setImageResource(DrawableRes.collapseArrow);
                    sectionToggleIcon.setContentDescription("Hide");
                    completeActionItemsLayout.setVisibility(View.GONE);
                    closeFindingsLayout.setVisibility(View.GONE);
                } else {
                    sectionsVisible = true;
                    sectionToggleIcon.setContentDescription("Show");
                    sectionToggleIcon.setImageResource(DrawableRes.expandArrow);
                    // Expanding reads both gates again from AuditManager rather than using the
                    // values captured in onCreateView, so permission changes made since then are
                    // honored.
                    completeActionItemsLayout.setVisibility(AuditManager.getInstance().isAuditTypeEnabled(0L)? View.VISIBLE: View.GONE);
                    closeFindingsLayout.setVisibility(AuditManager.getInstance().canViewByAuditType(0L)? View.VISIBLE: View.GONE);
                }
            }
        });


        // Manage-findings handler. Unlike Create and Manage audits, it sets the selected menu item
        // after the reopen test, and sets it to "MANAGE_FINDINGS", a key that performClickForKey
        // can replay.
        View.OnClickListener onClickListener2 = new View.OnClickListener() {
            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (((MainActivity)getActivity()).hasUnsavedChanges()){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    openManageFindings();
                                    if(checkifDeviceIsTablet()){
                                        ((MainActivity)getActivity()).setHasUnsavedChanges(false);
                                    }
                                    break;

                            }
                        }};

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelActionLabel != null ? cancelActionLabel : strCancel).setMessage(  cancelMessage != null ? cancelMessage : strCancelWarning  ).setPositiveButton(yesLabel != null ? yesLabel : strYes, dialogClickListener)
                            .setNegativeButton(noLabel != null ? noLabel : strNo, dialogClickListener).show();
                }else{
                    if (!checkifDeviceIsTablet()) {
                        openManageFindings();


                    }else{
                        // The findings list tag is shared with openCloseFindings, so the section
                        // key decides between the two. Tapping Manage findings while Close
                        // findings is shown reopens, because the keys differ.
                        AuditFindingListFragment fragment = (AuditFindingListFragment)(getFragmentManager().findFragmentByTag("audit.findings.list.fragment"));

                        if(!currentSection.equals("Manage_findings") ||
                                fragment != null && !fragment.isVisible() ||
                                ((MainActivity) getActivity()).isLeftPaneOpen()){
                            openManageFindings();
                            closeLeftPaneIfOpen();

                        }
                        ((MainActivity)getActivity()).setSelectedMenuItem("MANAGE_FINDINGS");

                    }
                }
            }
        };


        // Visible only with canView. performClickForKey can still trigger this row's listener
        // while it is GONE, because performClick calls the listener whatever the visibility.
        manageFindingsLayout = (LinearLayout) this.rootView.findViewById(ResourceIds.manageFindingsLayout);
        manageFindingsLayout.setVisibility(canView? View.VISIBLE: View.GONE);

        manageFindingsLayout.setOnClickListener(onClickListener2);


        // Manage action items is shown only when isAuditTypesEnabled is true. Its tablet check
        // uses "capa.list.fragment", the tag it shares with openCompleteActionItems.
        this.manageActionItemsLayout = (LinearLayout) this.rootView.findViewById(ResourceIds.manageActionItemsLayout);
        this.manageActionItemsLayout.setVisibility(isAuditTypesEnabled? View.VISIBLE: View.GONE);
        this.manageActionItemsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (((MainActivity)getActivity()).hasUnsavedChanges()){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    openManageActionItems();
                                    if(checkifDeviceIsTablet()){
                                        ((MainActivity)getActivity()).setHasUnsavedChanges(false);
                                    }
                                    break;

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelActionLabel != null ? cancelActionLabel : strCancel).setMessage(  cancelMessage != null ? cancelMessage : strCancelWarning  ).setPositiveButton(yesLabel != null ? yesLabel : strYes, dialogClickListener)
                            .setNegativeButton(noLabel != null ? noLabel : strNo, dialogClickListener).show();
                }else{
                    if (!checkifDeviceIsTablet()) {
                        openManageActionItems();

                    }else    {

                        ActionItemsFragment fragment = (ActionItemsFragment)(getFragmentManager().findFragmentByTag("capa.list.fragment"));

                        if(!currentSection.equals("Manage_Audit_Actionitems") ||
                                        fragment != null && !fragment.isVisible() ||
                                        ((MainActivity) getActivity()).isLeftPaneOpen()){
                            openManageActionItems();
                        closeLeftPaneIfOpen();

                    }
                        ((MainActivity)getActivity()).setSelectedMenuItem("MANAGE_ACTION_ITEMS");

                    }
                }
            }
        });


        // Close findings is gated by canView, like Manage findings. Its open method does nothing
        // while the findings count text is "0". On tablet, a tap with no open findings therefore
        // only syncs, closes an open left pane and re-marks the menu item.
        this.closeFindingsLayout = ((LinearLayout) this.rootView.findViewById(ResourceIds.closeFindingsLayout));
        this.findingsCountText = ((TextView) this.rootView.findViewById(ResourceIds.findingsCountText));
        this.findingsCountText.setTypeface(this.regularType);
        this.closeFindingsLayout.setVisibility(canView? View.VISIBLE: View.GONE);


        this.closeFindingsLayout.setOnClickListener(new View.OnClickListener() {


            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (((MainActivity)getActivity()).hasUnsavedChanges()){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    openCloseFindings();
                                    if(checkifDeviceIsTablet()){
                                        ((MainActivity)getActivity()).setHasUnsavedChanges(false);
                                    }
                                    break;

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelActionLabel != null ? cancelActionLabel : strCancel).setMessage(  cancelMessage != null ? cancelMessage : strCancelWarning  ).setPositiveButton(yesLabel != null ? yesLabel : strYes, dialogClickListener)
                            .setNegativeButton(noLabel != null ? noLabel : strNo, dialogClickListener).show();
                }else{
                    if (!checkifDeviceIsTablet()) {
                        openCloseFindings();
                    }else{

                        AuditFindingListFragment fragment = (AuditFindingListFragment)(getFragmentManager().findFragmentByTag("audit.findings.list.fragment"));

                        if(!currentSection.equals("Close_findings") ||
                                        fragment != null && !fragment.isVisible()  ||
                                        ((MainActivity) getActivity()).isLeftPaneOpen()){
                            openCloseFindings();

                        closeLeftPaneIfOpen();

                        }
                        ((MainActivity)getActivity()).setSelectedMenuItem("CLOSE_FINDINGS");
                    }
                }
            }
        });

        // Initial findings badge. getFindingsCountText runs a count on each call, so it is called
        // twice when the count is non-zero. Example: a count of 2 gives "2", which is not "0", so
        // the frame shows and its text reads 2.
        this.findingsCountFrame = ((FrameLayout) this.rootView.findViewById(ResourceIds.findingsCountFrame));

        if (this.getFindingsCountText().equalsIgnoreCase("0")) {
            this.findingsCountFrame.setVisibility(View.INVISIBLE);
        } else {
            this.findingsCountFrame.setVisibility(View.VISIBLE);
            this.findingsCountText.setText(this.getFindingsCountText());
        }

        // Complete action items is gated by isAuditTypesEnabled, like Manage action items. Its
        // open method likewise does nothing unless the landing action-item count is positive.
        this.completeActionItemsLayout = ((LinearLayout) this.rootView.findViewById(ResourceIds.completeActionItemsLayout));
        this.actionItemsCountText = ((TextView) this.rootView.findViewById(ResourceIds.actionItemsCountText));
        this.actionItemsCountText.setTypeface(this.regularType);
        this.completeActionItemsLayout.setVisibility(isAuditTypesEnabled? View.VISIBLE: View.GONE);


        this.completeActionItemsLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (((MainActivity)getActivity()).hasUnsavedChanges()){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    openCompleteActionItems();
                                    if(checkifDeviceIsTablet()){
                                        ((MainActivity)getActivity()).setHasUnsavedChanges(false);
                                    }
                                    break;

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelActionLabel != null ? cancelActionLabel : strCancel).setMessage(  cancelMessage != null ? cancelMessage : strCancelWarning  ).setPositiveButton(yesLabel != null ? yesLabel : strYes, dialogClickListener)
                            .setNegativeButton(noLabel != null ? noLabel : strNo, dialogClickListener).show();
                }else{
                    if (!checkifDeviceIsTablet()) {
                        openCompleteActionItems();
                    }else{

                        ActionItemsFragment fragment = (ActionItemsFragment)(getFragmentManager().findFragmentByTag("capa.list.fragment"));

                        // The lower-case "complete_action_item" key matches exactly what
                        // openCompleteActionItems stores in currentSection, so the two must stay
                        // in step.
                        if(!currentSection.equals("complete_action_item") ||
                                fragment != null && !fragment.isVisible()  ||
                                ((MainActivity) getActivity()).isLeftPaneOpen()){
                            openCompleteActionItems();
                        closeLeftPaneIfOpen();

                        }
                        ((MainActivity)getActivity()).setSelectedMenuItem("COMPLETE_ACTION_ITEM");

                    }
                }
            }
        });


        // Initial action-item badge. A positive count sets the text but leaves the frame's
        // visibility as the layout inflates it, and zero makes the frame INVISIBLE. refreshBadges
        // and the left-pane receiver set VISIBLE explicitly.
        this.actionItemsCountFrame = ((FrameLayout) this.rootView.findViewById(ResourceIds.actionItemsCountFrame));
        if (CalendarActionItemRepository.getInstance().countLandingActionItemsAud() > 0)
           actionItemsCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countLandingActionItemsAud()));
        else
            actionItemsCountFrame.setVisibility(View.INVISIBLE);


        // Recent audits is always shown. On tablet it checks the same list tag as Manage audits
        // and relies on the "Audit_recent" key to tell the two apart.
        this.recentAuditsLayout = ((LinearLayout) this.rootView.findViewById(ResourceIds.recentAuditsLayout));
        this.recentAuditsLayout.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (((MainActivity)getActivity()).hasUnsavedChanges()){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    openRecentAudits();
                                    if(checkifDeviceIsTablet()){
                                        ((MainActivity)getActivity()).setHasUnsavedChanges(false);
                                    }
                                    break;

                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(cancelActionLabel != null ? cancelActionLabel : strCancel).setMessage(  cancelMessage != null ? cancelMessage : strCancelWarning  ).setPositiveButton(yesLabel != null ? yesLabel : strYes, dialogClickListener)
                            .setNegativeButton(noLabel != null ? noLabel : strNo, dialogClickListener).show();
                }else{
                    if (!checkifDeviceIsTablet()) {
                        openRecentAudits();
                    }else{

                        AuditProgramListFragment fragment = (AuditProgramListFragment)(getFragmentManager().findFragmentByTag("audit.module.list.fragment"));

                        if(!currentSection.equals("Audit_recent") ||
                                        fragment != null && !fragment.isVisible()  ||
                                        ((MainActivity) getActivity()).isLeftPaneOpen()){

                            openRecentAudits();

                        closeLeftPaneIfOpen();

                        }
                        ((MainActivity)getActivity()).setSelectedMenuItem("AUDIT_RECENT_ITEM");

                    }
                }
            }
        });



        // Indicators, icons and captions are looked up after the click listeners are attached. The
        // listeners read them only on tap, and highlightSection below needs all of them.
        this.createAuditIndicator = this.rootView.findViewById(ResourceIds.createAuditIndicator);
        this.manageAuditsIndicator = this.rootView.findViewById(ResourceIds.manageAuditsIndicator);
        this.recentAuditsIndicator = this.rootView.findViewById(ResourceIds.recentAuditsIndicator);
        this.manageFindingsIndicator = this.rootView.findViewById(ResourceIds.manageFindingsIndicator);
        this.closeFindingsIndicator = this.rootView.findViewById(ResourceIds.closeFindingsIndicator);

        this.createAuditIcon = ((ImageView) this.rootView.findViewById(ResourceIds.createAuditIcon));
        this.manageAuditsIcon = ((ImageView) this.rootView.findViewById(ResourceIds.manageAuditsIcon));
        this.recentAuditsIcon = ((ImageView) this.rootView.findViewById(ResourceIds.recentAuditsIcon));
        this.manageFindingsIcon = ((ImageView) this.rootView.findViewById(ResourceIds.manageFindingsIcon));
        this.manageActionItemsIcon = ((ImageView) this.rootView.findViewById(ResourceIds.manageActionItemsIcon));
        this.closeFindingsIcon = ((ImageView) this.rootView.findViewById(ResourceIds.closeFindingsIcon));
        this.completeActionItemsIcon = ((ImageView) this.rootView.findViewById(ResourceIds.completeActionItemsIcon));

        this.createAuditText = ((TextView) this.rootView.findViewById(ResourceIds.createAuditText));
        this.createAuditText.setTypeface(this.regularType);
        this.manageAuditsText = ((TextView) this.rootView.findViewById(ResourceIds.manageAuditsText));
        this.manageAuditsText.setTypeface(this.regularType);
        this.recentAuditsText = ((TextView) this.rootView.findViewById(ResourceIds.recentAuditsText));
        this.recentAuditsText.setTypeface(this.regularType);
        this.manageFindingsText = ((TextView) this.rootView.findViewById(ResourceIds.manageFindingsText));
        this.manageFindingsText.setTypeface(this.regularType);
        this.manageActionItemsText = ((TextView) this.rootView.findViewById(ResourceIds.manageActionItemsText));
        this.manageActionItemsText.setTypeface(this.regularType);
        this.closeFindingsText = ((TextView) this.rootView.findViewById(ResourceIds.closeFindingsText));
        this.closeFindingsText.setTypeface(this.regularType);
        this.completeActionItemsText = ((TextView) this.rootView.findViewById(ResourceIds.completeActionItemsText));
        this.completeActionItemsText.setTypeface(this.regularType);


        // The to-do header uses the light typeface, unlike the row captions, and follows the same
        // either-gate rule as the toggle.
        this.myTodoText = ((TextView) this.rootView.findViewById(ResourceIds.myTodoText));
        this.myTodoText.setTypeface(this.lightType);
        this.myTodoText.setVisibility((isAuditTypesEnabled || canView)? View.VISIBLE: View.GONE);

        // Captions are filled only now, once all eight text views above are assigned.
        refreshLabels();

        setTitle2("");

        if (!checkifDeviceIsTablet()) {
            updateTitleBar();
        }

        setHasOptionsMenu(true);
        if (checkifDeviceIsTablet()) {
            enableBackArrow = false;
        } else {
            enableBackArrow = true;
        }

        // The initial highlight comes from the inherited selectionForFinding and
        // selectionForActionItem flags, with findings taking precedence. With neither flag, or on
        // any exception, the empty key falls to the default case, which marks Manage audits. On
        // phone, highlightSection changes nothing.
        try {

            if (selectionForFinding) {
                highlightSection("Manage_findings");
            }else if(selectionForActionItem){
                highlightSection("Manage_Audit_Actionitems");
            }
            else{
                highlightSection("");
            }



        } catch (Exception e) {
            highlightSection("");
        }

        showDialogForLogOut();

        ((MainActivity) getActivity()).setActiveSection("ActionItem_manage");

        // QR entry path. With a non-empty recordUid stored in SecureSettings and the inherited QR
        // navigation flag true, the create-audit search opens at once, using the same tablet
        // reopen test as the Create row. Neither the flag nor the stored value is cleared here.
        // Any exception is swallowed, so the method still returns the root view.
        try{
            if(SecureSettings.getInstance().getKeyValue("recordUid") != null
                    && !SecureSettings.getInstance().getKeyValue("recordUid").equals("") &&
            IsNavigationForQrCodeFormMainFragment != null && IsNavigationForQrCodeFormMainFragment){
                // The background sync runs first, as in the row handlers, but this path has no
                // unsaved-changes check.
                CalendarActionItemRepository.getInstance().syncInBackground();
                if (!checkifDeviceIsTablet()) {

                    openCreateAudit();

                } else {
                    ProtocolSearchFragment fragment = (ProtocolSearchFragment) (getFragmentManager().findFragmentByTag("audit.protocol.list.fragment"));
                    ((MainActivity) getActivity()).setSelectedMenuItem("Audit_create_new");

                    if (!currentSection.equals("Audit_create_new") ||
                            fragment != null && !fragment.isVisible()  || ((MainActivity) getActivity()).isLeftPaneOpen()) {

                        openCreateAudit();

                        closeLeftPaneIfOpen();

                    }
                }
            }



        }catch (Exception e){

        }

        return this.rootView;
    }

    /**
     * Shows Create audit only when SecurityProvider grants the checked form code for module id 11;
     * otherwise the row is GONE. It runs in onCreateView and on every refreshBadges, so permission
     * changes take effect on the next refresh.
     */
    private void updateCreateButtonVisibility() {
        boolean canCreate = SecurityProvider.getInstance().hasPermission(SecureSettings.formCode110399, 11L, SecureSettings.formCode110399);
        this.createAuditLayout.setVisibility(canCreate? View.VISIBLE: View.GONE);
    }

    /**
     * Recomputes both badges, optionally replays the selected menu row, then reapplies all
     * permission gates. Passing true replays performClickForKey unless MainActivity's skip-refresh
     * flag is set. In that case the flag is consumed instead, so one skip suppresses exactly one
     * replay.
     */
    private void refreshBadges(boolean syncInBackground){

        if(CalendarActionItemRepository.getInstance().countLandingActionItemsAud() > 0){
            actionItemsCountFrame.setVisibility(View.VISIBLE);
            actionItemsCountText.setText(String.valueOf(CalendarActionItemRepository.getInstance().countLandingActionItemsAud()));
        }
        else
            actionItemsCountFrame.setVisibility(View.INVISIBLE);

        if(getFindingsCountText().equalsIgnoreCase("0"))
            findingsCountFrame.setVisibility(View.INVISIBLE);
        else{
            findingsCountFrame.setVisibility(View.VISIBLE);
            findingsCountText.setText(getFindingsCountText());
        }

        if (syncInBackground){
            if(!((MainActivity)getActivity()).isSkipRefreshSelectionClick()) {

                performClickForKey(((MainActivity) getActivity()).getSelectedMenuItem());

            }
            else {
                ((MainActivity) getActivity()).setSkipRefreshSelectionClick(false);
            }

        }

        updateCreateButtonVisibility();

        // Gates are read fresh and the rows are found again from rootView. Collapsing affects only
        // Close findings and Complete action items. Example: canView true with sectionsVisible
        // false keeps Manage findings visible and Close findings GONE, while canView false hides
        // both whatever the toggle says.
        boolean canViewAcc = AuditManager.getInstance().isAuditTypeEnabled(0L);

        boolean canView = AuditManager.getInstance().canViewByAuditType(0L);

        // menu Layouts

        manageFindingsLayout = ((LinearLayout) this.rootView.findViewById(ResourceIds.manageFindingsLayout));

        closeFindingsLayout = ((LinearLayout) this.rootView.findViewById(ResourceIds.closeFindingsLayout));

        manageFindingsLayout.setVisibility(canView? View.VISIBLE: View.GONE);

        closeFindingsLayout.setVisibility((canView && sectionsVisible)? View.VISIBLE: View.GONE);

        this.manageActionItemsLayout = (LinearLayout) this.rootView.findViewById(ResourceIds.manageActionItemsLayout);
        completeActionItemsLayout = ((LinearLayout) this.rootView.findViewById(ResourceIds.completeActionItemsLayout));

        this.manageActionItemsLayout.setVisibility(canViewAcc? View.VISIBLE: View.GONE);
        completeActionItemsLayout.setVisibility((canViewAcc && sectionsVisible)? View.VISIBLE: View.GONE);

    }

    /**
     * Broadcasts the home-selected state as three string extras: home "true", calendar selection
     * "false" and hide-scan "false". onResume sends it on every resume of this menu.
     */
    private void broadcastHomeSelected(){
        Intent broadcastIntent = new Intent("com.quarivo.update.icon");
        broadcastIntent.putExtra("HOME_SELECTED", "true");
        broadcastIntent.putExtra("CALENDAR_SELECTION", "false");
        broadcastIntent.putExtra("HIDE_SCAN", "false");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(broadcastIntent);
    }

    /**
     * Maps a saved menu key to its row and simulates a tap, which goes through that row's full
     * handler, including the sync and the unsaved-changes dialog. Keys compare case-insensitively.
     * Null, "Audit_create_new", "Audit_manage" and any other key do nothing.
     */
    private void performClickForKey(String key) {

        if (key != null && key.equalsIgnoreCase("MANAGE_ACTION_ITEMS")) {
            manageActionItemsLayout.performClick();
        }else if (key != null && key.equalsIgnoreCase("AUDIT_RECENT_ITEM")) {
            recentAuditsLayout.performClick();
        }else if (key != null && key.equalsIgnoreCase("MANAGE_FINDINGS")) {
            manageFindingsLayout.performClick();
        }else if (key != null && key.equalsIgnoreCase("CLOSE_FINDINGS")) {
            closeFindingsLayout.performClick();
        }else if (key != null && key.equalsIgnoreCase("COMPLETE_ACTION_ITEM")) {
            completeActionItemsLayout.performClick();
        }



    }


    /**
     * Each unregister matches one registration in onResume. Both sides obtain
     * LocalBroadcastManager from the activity.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(moduleListUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(leftPaneCountReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(toolbarUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(locationUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bbsEntityUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(logoutReceiver);
    }

    @Override
    public void onResume() {
        // Each resume resets the static MainFragment.resumed flag and announces the home selection
        // before the receivers are registered.
        super.onResume();
        MainFragment.resumed = false;
        broadcastHomeSelected();
        Log.d("BaseFragment", "Resume");

        // Registration happens before updateTitleBar below, so the toolbar broadcast it sends also
        // reaches toolbarUpdateReceiver and gives a badge refresh on phone.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(moduleListUpdatedReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(leftPaneCountReceiver, new IntentFilter("com.quarivo.tab.leftpane.update.count"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(toolbarUpdateReceiver, new IntentFilter("com.quarivo.mainactivity.updatetoolbar"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(locationUpdatedReceiver, new IntentFilter("com.quarivo.locationprovider.notification.listupdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bbsEntityUpdatedReceiver, new IntentFilter("com.quarivo.bbsentity.notification.listupdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listUpdatedReceiver, new IntentFilter("com.quarivo.labelprovider.notification.list.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(logoutReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));

        // Phone sends the module title again on every resume. On tablet, the title is sent here
        // only through the module-list receiver.
        if (!checkifDeviceIsTablet()) {
            updateTitleBar();
        }

        // Replays the selected menu row unless MainActivity asked to skip. The skip-resume flag
        // suppresses the replay and is cleared just below, while the skip-next-selection flag
        // suppresses one replay and is cleared at once. Example: with neither flag set and the
        // saved key "CLOSE_FINDINGS", the Close findings row is tapped programmatically.
        if (!((MainActivity) getActivity()).isSkipResumeSelection()) {
            if (!((MainActivity) getActivity()).isSkipNextSelectionClick())
                performClickForKey(((MainActivity) getActivity()).getSelectedMenuItem());
            else
                ((MainActivity) getActivity()).setSkipNextSelectionClick(false);
        }

        if (((MainActivity) getActivity()).isSkipResumeSelection()) {
            ((MainActivity) getActivity()).setSkipResumeSelection(false);
        }

        // Deep-link routing runs only when a program id is present. A finding id wins over an
        // action-item id, and with neither the program list opens. Each open method clears
        // IsNavigationFromDeepLink once it hands its id over, so the same link does not route
        // again on a later resume. highlightSection("") first marks Manage audits, and the chosen
        // open method then overrides that highlight.
        if (IsNavigationFromDeepLink != null && IsNavigationFromDeepLink) {
            if (auditPrgmEntityID != null && !auditPrgmEntityID.equalsIgnoreCase("")) {

                highlightSection("");
                if(findingEntityId != null && !findingEntityId.equalsIgnoreCase("")){
                    openManageFindings();
                } else if(actionItemEntityId != null && !actionItemEntityId.equalsIgnoreCase("")) {
                    Logger.log("Audit Entity Boot : %s", actionItemEntityId);
                    openManageActionItems();
                }else {
                    openManageAudits();
                }

            }
        }
    }

    /**
     * Tablet only. Recolors every row so the one matching the action gets the accent background
     * with a white caption and icon, while the rest get white backgrounds with gray captions and
     * icons. It never writes currentSection; callers store it themselves. On phone it returns
     * without changes.
     */
    public void highlightSection(String action){
        try {
            if (checkifDeviceIsTablet()) {
                // Indicators hidden per key: Create hides createAuditIndicator. Manage and the
                // default hide create and manage. Recent hides manage and recent. Manage findings
                // hides recent and manageFindings. Manage action items hides manageFindings. Close
                // findings and Complete action items each hide closeFindingsIndicator. Every other
                // indicator is made VISIBLE.
                switch (action) {
                    case "Audit_create_new":
                        createAuditLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.accentColor));
                        manageAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        closeFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        completeActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));

                        createAuditIndicator.setVisibility(View.INVISIBLE);
                        manageAuditsIndicator.setVisibility(View.VISIBLE);
                        recentAuditsIndicator.setVisibility(View.VISIBLE);
                        manageFindingsIndicator.setVisibility(View.VISIBLE);
                        closeFindingsIndicator.setVisibility(View.VISIBLE);

                        createAuditText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));

                        createAuditIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        break;
                    case "Audit_manage":

                        createAuditLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.accentColor));
                        recentAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        closeFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        completeActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));

                        createAuditIndicator.setVisibility(View.INVISIBLE);
                        manageAuditsIndicator.setVisibility(View.INVISIBLE);
                        recentAuditsIndicator.setVisibility(View.VISIBLE);
                        manageFindingsIndicator.setVisibility(View.VISIBLE);
                        closeFindingsIndicator.setVisibility(View.VISIBLE);

                        createAuditText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));

                        createAuditIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        break;
                    case "Audit_recent":
                        createAuditLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.accentColor));
                        manageFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        closeFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        completeActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));

                        createAuditIndicator.setVisibility(View.VISIBLE);
                        manageAuditsIndicator.setVisibility(View.INVISIBLE);
                        recentAuditsIndicator.setVisibility(View.INVISIBLE);
                        manageFindingsIndicator.setVisibility(View.VISIBLE);
                        closeFindingsIndicator.setVisibility(View.VISIBLE);

                        createAuditText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));

                        createAuditIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        break;
                    case "Manage_findings":
                        createAuditLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.accentColor));
                        manageActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        closeFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        completeActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));

                        createAuditIndicator.setVisibility(View.VISIBLE);
                        manageAuditsIndicator.setVisibility(View.VISIBLE);
                        recentAuditsIndicator.setVisibility(View.INVISIBLE);
                        manageFindingsIndicator.setVisibility(View.INVISIBLE);
                        closeFindingsIndicator.setVisibility(View.VISIBLE);

                        createAuditText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));

                        createAuditIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        break;

                    case "Manage_Audit_Actionitems":
                        createAuditLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.accentColor));
                        closeFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        completeActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));

                        createAuditIndicator.setVisibility(View.VISIBLE);
                        manageAuditsIndicator.setVisibility(View.VISIBLE);
                        recentAuditsIndicator.setVisibility(View.VISIBLE);
                        manageFindingsIndicator.setVisibility(View.INVISIBLE);
                        closeFindingsIndicator.setVisibility(View.VISIBLE);

                        createAuditText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        closeFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));

                        createAuditIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        closeFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        break;

                    case "Close_findings":

                        createAuditLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        closeFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.accentColor));
                        completeActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));

                        createAuditIndicator.setVisibility(View.VISIBLE);
                        manageAuditsIndicator.setVisibility(View.VISIBLE);
                        recentAuditsIndicator.setVisibility(View.VISIBLE);
                        manageFindingsIndicator.setVisibility(View.VISIBLE);
                        closeFindingsIndicator.setVisibility(View.INVISIBLE);

                        createAuditText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        completeActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));

                        createAuditIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        completeActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        break;
                    case "complete_action_item":

                        createAuditLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        closeFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        completeActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.accentColor));

                        createAuditIndicator.setVisibility(View.VISIBLE);
                        manageAuditsIndicator.setVisibility(View.VISIBLE);
                        recentAuditsIndicator.setVisibility(View.VISIBLE);
                        manageFindingsIndicator.setVisibility(View.VISIBLE);
                        closeFindingsIndicator.setVisibility(View.INVISIBLE);

                        createAuditText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));

                        createAuditIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        recentAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        break;
                    // Reached by "" and by any unknown key. It applies the same colors and
                    // indicators as "Audit_manage".
                    default:
                        createAuditLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.accentColor));
                        recentAuditsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        manageActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        closeFindingsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        completeActionItemsLayout.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));

                        createAuditIndicator.setVisibility(View.INVISIBLE);
                        manageAuditsIndicator.setVisibility(View.INVISIBLE);
                        recentAuditsIndicator.setVisibility(View.VISIBLE);
                        manageFindingsIndicator.setVisibility(View.VISIBLE);
                        closeFindingsIndicator.setVisibility(View.VISIBLE);

                        createAuditText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsText.setTextColor(ContextCompat.getColor(getActivity(), ColorIds.grayColor));

                        createAuditIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.whiteColor));
                        recentAuditsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        manageActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        closeFindingsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        completeActionItemsIcon.setColorFilter(ContextCompat.getColor(getActivity(), ColorIds.grayColor));
                        break;
                }
            }
        } catch(Exception e){
            // Any exception is printed, for example a null action in the String switch or a view
            // not yet assigned. Colors set before it stay applied.
            e.printStackTrace();
        }
    }

    /**
     * Opens the user's open-findings list only when the count text is not "0"; otherwise the
     * section, highlight and screen stay as they were. The filter is a new query with the same
     * status 1000 and current-user owner that getFindingsCountText counts.
     */
    public void openCloseFindings(){
        if (!this.getFindingsCountText().equalsIgnoreCase("0")) {
            currentSection = "Close_findings";
            highlightSection(currentSection);

            AuditFindingListFragment listFragment = new AuditFindingListFragment();

            FindingQuery q = new FindingQuery();
            q.setStatusId(1000L);
            q.setFindingOwnerId(SecurityProvider.getInstance().getCurrentUser().Id);
            listFragment.setFilter(q);
            listFragment.enableBackArrow = true;

            // Tablet shows the list through replaceFragmentWithToolbar and records the active
            // section, while phone uses setFragment. openManageFindings uses the same tag.
            if (checkifDeviceIsTablet()) {
                listFragment.navHidden = false;
                ((MainActivity) getActivity()).setActiveSection(currentSection);
                replaceFragmentWithToolbar(listFragment, "audit.findings.list.fragment", false);
            } else {

                setFragment(listFragment, "audit.findings.list.fragment", false);
            }
        }
    }

    /**
     * Opens the protocol search for starting an audit. Cached entries under audit_detail_screen
     * and protocol_search_value are removed first, so neither reaches the new search screen.
     * IsNavigationFromAuditQRCode is set to true on every open, not only on the QR path. On tablet
     * the active section is cleared, whereas the other open methods store their own key.
     */
    public void openCreateAudit(){
        currentSection = "Audit_create_new";
        ObjectCache.getInstance().remove("audit_detail_screen");

        highlightSection(currentSection);

        BaseFragment pickFragment;
        pickFragment = new ProtocolSearchFragment();
        ((ProtocolSearchFragment) pickFragment).IsNavigationFromAuditQRCode = true;

        ObjectCache.getInstance().remove("protocol_search_value");


        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setActiveSection("");
            replaceFragmentWithToolbar(pickFragment, "audit.protocol.list.fragment", true);
        } else {
            replaceFragment(pickFragment, "audit.protocol.list.fragment", true);
        }

    }

    /**
     * Opens only when the landing action-item count is positive; with zero, nothing changes.
     * Compared with openManageActionItems, this list also gets the create button and lists only
     * the user's open audit action items, the ones that count covers.
     */
    public void openCompleteActionItems(){
        if(CalendarActionItemRepository.getInstance().countLandingActionItemsAud() > 0){
            currentSection = "complete_action_item";
            highlightSection(currentSection);
            ActionItemsFragment actionItemsFragment = new ActionItemsFragment();
            actionItemsFragment.moduleId = 11L;
            actionItemsFragment.showFilter = false;
            actionItemsFragment.enableBackArrow = true;

            actionItemsFragment.hideAddButton = false;
            actionItemsFragment.auditOnly = true;

            actionItemsFragment.sourceModule = ActionItemForm.corpAuditModule;
            // Uses the capa.list.fragment tag, like openManageActionItems, so the tablet reopen
            // tests of both action-item rows find whichever of the two lists was shown last.
            if (checkifDeviceIsTablet()) {
                ((MainActivity) getActivity()).setActiveSection("complete_action_item");
                replaceFragmentWithToolbar(actionItemsFragment, "capa.list.fragment", true);
            } else {

                replaceFragment(actionItemsFragment, "capa.list.fragment", true);
            }

        }
    }


    /**
     * Counts findings with status 1000 owned by the current user and returns the number as decimal
     * text; for example, 7 becomes "7". Callers compare the text with "0" to hide the badge or to
     * block openCloseFindings. Each call runs a new count and overwrites protocolRequest.
     */
    public String getFindingsCountText() {
        protocolRequest = new FindingQuery();
        protocolRequest.setStatusId(1000L);
        protocolRequest.setFindingOwnerId(SecurityProvider.getInstance().getCurrentUser().Id);
        return String.valueOf(AuditManager.getInstance().countFindingsWithFilter(protocolRequest).longValue());
    }


    /**
     * A deep-link program id is handed to the list and the deep-link flag is then cleared, so it
     * applies only once. enableBackArrow is assigned after the fragment has been passed to
     * replaceFragmentWithToolbar or setFragment.
     */
    public void openManageAudits(){
        currentSection = "Audit_manage";
        highlightSection(currentSection);
        AuditProgramListFragment listFragment = new AuditProgramListFragment();
         if (IsNavigationFromDeepLink != null && IsNavigationFromDeepLink) {
             if (auditPrgmEntityID != null && !auditPrgmEntityID.equalsIgnoreCase("")) {
                 Logger.log("Audit Entity Tab_Con : %s", auditPrgmEntityID);
                     listFragment.pendingRefresh = true;
                     listFragment.auditPrgmEntityID = auditPrgmEntityID;
                 IsNavigationFromDeepLink = false;

             }
         }
        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setActiveSection(currentSection);
            replaceFragmentWithToolbar(listFragment, "audit.module.list.fragment", false);

        } else {

            setFragment(listFragment, "audit.module.list.fragment", false);
        }

        listFragment.enableBackArrow = true;

    }

    /**
     * Opens the full action-item list with filtering off, the source set to
     * ActionItemForm.corpAuditModule and module id 11. Unlike openCompleteActionItems, it has no
     * count precondition and leaves hideAddButton and auditOnly untouched. On a deep link with an
     * action-item id, it passes that id and the program id and clears the deep-link flag.
     */
    public void openManageActionItems(){
        currentSection = "Manage_Audit_Actionitems";
        highlightSection(currentSection);
        ActionItemsFragment pickFragment = new ActionItemsFragment();
        pickFragment.enableBackArrow = true;
        pickFragment.showFilter = false;
        pickFragment.sourceModule = ActionItemForm.corpAuditModule;
        pickFragment.moduleId = 11L;
        if (IsNavigationFromDeepLink != null && IsNavigationFromDeepLink) {
            if (actionItemEntityId != null && !actionItemEntityId.equalsIgnoreCase("")) {
                pickFragment.pendingNavigation = true;
                pickFragment.auditPrgmEntityID = auditPrgmEntityID;
                pickFragment.pendingEntityId = actionItemEntityId;
                IsNavigationFromDeepLink = false;
            }
        }
        if(checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setActiveSection(currentSection);
            replaceFragmentWithToolbar(pickFragment, "capa.list.fragment", true);
        } else {

            replaceFragment(pickFragment,"capa.list.fragment",true);
        }


    }

    /**
     * Opens all findings with isFiltered false, unlike openCloseFindings, which sets a status and
     * owner filter and needs a non-zero count. A deep-link finding id is passed along with the
     * program id, and the flag is cleared, as in the other deep-link targets.
     */
    public void openManageFindings(){
        currentSection = "Manage_findings";
        highlightSection(currentSection);
        AuditFindingListFragment listFragment = new AuditFindingListFragment();
        listFragment.enableBackArrow = true;
        listFragment.isFiltered = false;
        if (IsNavigationFromDeepLink != null && IsNavigationFromDeepLink) {
            if (findingEntityId != null && !findingEntityId.equalsIgnoreCase("")) {
                listFragment.pendingOpen = true;
                listFragment.auditPrgmEntityID = auditPrgmEntityID;
                listFragment.searchFindingId = findingEntityId;
                IsNavigationFromDeepLink = false;
            }
        }
        if (checkifDeviceIsTablet()) {
            // navHidden is set to false only on tablet, as in openCloseFindings.
            listFragment.navHidden = false;
            ((MainActivity) getActivity()).setActiveSection(currentSection);
            replaceFragmentWithToolbar(listFragment, "audit.findings.list.fragment", false);
        } else {

            setFragment(listFragment, "audit.findings.list.fragment", false);
        }
    }


    /**
     * Opens the program list with filterMode set, under the same tag as openManageAudits. The
     * "Audit_recent" section key is what distinguishes it in the tablet reopen test. The
     * back-arrow flag is set after the fragment is handed over, as in openManageAudits.
     */
    public void openRecentAudits(){
        currentSection = "Audit_recent";
        highlightSection(currentSection);
        AuditProgramListFragment listFragment = new AuditProgramListFragment();
        listFragment.filterMode = true;
        if (checkifDeviceIsTablet()) {
            ((MainActivity) getActivity()).setActiveSection(currentSection);
            replaceFragmentWithToolbar(listFragment, "audit.module.list.fragment", false);
        } else {

            setFragment(listFragment, "audit.module.list.fragment", false);
        }

        listFragment.enableBackArrow = true;
    }


    /**
     * Clears MainActivity's left-pane flag only when it is set. Tablet handlers call this after
     * opening, so their reopen test still saw the pane as open.
     */
    public void closeLeftPaneIfOpen(){
        if(((MainActivity) getActivity()).isLeftPaneOpen()){
            ((MainActivity) getActivity()).setLeftPaneOpen(false);
        }

    }

}
