/*
 * Shows observation summaries in a RecyclerView. Each row is fetched from BBSManager by position,
 * using a query chosen from the current filter, listType and the two personal flags. The same
 * three-way choice appears in the adapter's count, in binding and in item clicks, so these stay in
 * step. Menu actions can sync, clear or edit the filter, create individual or group observations,
 * or open action items. The filter screen reports back through onFilterSaved. Local broadcast
 * receivers are registered in onResume and removed in onPause; they refresh the list, title and
 * menu, or return to the main screen when the module disappears.
 */
package app.bbs.detail;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.MenuIds;
import app.res2.ResourceIds;

import app.util.AppUtils;
import app.util.ControlTranslator;
import app.util.StyledTypefaceSpan;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.PmapApplication;
import com.quarivo.mobilepro.data.bbs.BBSEntity;
import com.quarivo.mobilepro.data.bbs.BBSLookupEntity;
import com.quarivo.mobilepro.data.common.ModuleEntity;
import com.quarivo.mobilepro.data.common.UserByPermissionEntity;
import com.quarivo.mobilepro.modules.bbs.BBSManager;
import com.quarivo.mobilepro.modules.bbs.BBSObservationFilter;
import com.quarivo.mobilepro.ui.main.BaseListFragment;
import com.quarivo.mobilepro.ui.main.MainActivity;
import com.quarivo.mobilepro.ui.main.MainFragment;

import app.calendar.actionitem.ActionItemForm;
import app.calendar.actionitem.ActionItemsFragment;

import app.core.AppContextHolder;
import app.core.BinaryOutboxManager;
import app.core.HttpClient;
import app.core.LabelManager;
import app.core.LanguageManager;
import app.core.ModuleSyncManager;
import app.core.ObjectCache;
import app.core.OutboxManager;
import app.core.SecurityProvider;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class ObservationListFragment extends BaseListFragment implements BbsFilterFragment.FilterListener {

    /**
     * These are static so that the static ObservationViewHolder can read them. onCreateView copies
     * them from the base class's regularType, boldType and italicType before the adapter is
     * created, so the first inflated holder already sees them.
     */
    private static Typeface regularTypeface;
    private static Typeface boldTypeface;
    private static Typeface italicTypeface;

    private LayoutInflater layoutInflater;
    /**
     * A null filter means no filtering. Each BBSManager lookup and count receives this object.
     * onFilterSaved and applyUserFilter set it, and the clear-filter menu action resets it.
     */
    private BBSObservationFilter filter;
    /**
     * This is recomputed in onCreateView and again on each onPrepareOptionsMenu. On phones it
     * decides whether the individual and group create items are shown.
     */
    private Boolean hasManagePermission;
    /**
     * These three fields are overwritten for every bound row and read only inside that same
     * bindObservation call.
     */
    private String singleObservedLabel;
    private String observedTypeLabel;
    private String observedValue;

    /**
     * listType is compared with 1000 and 1001 to pick the personal queries. onFilterSaved copies
     * it from the filter's observation type. Clearing the filter resets it to null unless
     * isPersonalFilter is set.
     */
    public Long listType;
    /**
     * The personal queries run only when listType matches and at least one of these two flags is
     * true. onFilterSaved turns isMyObservations off. Clearing the filter turns it back on when
     * isPersonalFilter is set.
     */
    public Boolean isPersonalFilter = false;
    public Boolean isMyObservations = false;

    /**
     * This receiver is registered for the counter action in onResume and removed in onPause. It
     * runs the inherited logout dialog check.
     */
    BroadcastReceiver counterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.quarivo.mobilepro.counter")){
                showDialogForLogOut();
            }
        }
    };

    /**
     * When the module list changes, this checks whether module 21 still exists and leaves the
     * screen if it does not.
     */
    BroadcastReceiver listUpdatedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.quarivo.moduleprovider.notification.list.updated")) {
                returnHomeIfMissing(21);
            }
        }
    };

    /**
     * If ModuleSyncManager no longer knows the module, every fragment is popped and a fresh
     * MainFragment is installed under the tag "Main". The host activity must be a MainActivity, or
     * the cast fails.
     */
    private void returnHomeIfMissing(int moduleId) {
        ModuleEntity module = ModuleSyncManager.getInstance().getModuleById((long) moduleId);
        if (module == null) {
            MainActivity act = (MainActivity) getActivity();
            act.popAllFragments();
            MainFragment mainFragment = new MainFragment();
            replaceFragment(mainFragment, "Main", true);
        }
    }

   /**
    * Returns true only when the setting exists and equals "YES" in any letter case. A null or any
    * other value gives false, which hides the action-item menu entry.
    */
   private boolean isActionItemApplicable() {
        boolean isActionItemApplicable = false;
        String actionItemApplicable = ModuleSyncManager.getInstance().getSettingValue("IsObservationActionItemApplicable", 21L);
        if(actionItemApplicable != null) {
            if (actionItemApplicable.equalsIgnoreCase("YES")) {
                isActionItemApplicable = true;
            }
        }
        return isActionItemApplicable;
    }


    /**
     * Being an inner class, the adapter reads the fragment's current filter, listType and flags on
     * every call. Because of this, a filter change followed by refreshList is reflected without
     * rebuilding the adapter.
     */
    private class ObservationAdapter extends SelectableAdapter {
        /**
         * The labels are fetched once per adapter from two label groups, so a later language
         * change is not seen until the adapter is rebuilt.
         */
        private final String observedByLabel;
        private final String observedSingleUserLabel;
        private final String observedSingleEmployeeLabel;
        private final String observedMultiUserLabel;
        private final String observedMultiEmployeeLabel;
        private final String todayLabel;
        private final String yesterdayLabel;
        private final Typeface iconTypeface;
        private final int accentColor;
        private final String deleteLabel;
        private final String departmentsLabel;

        /**
         * The fragment must already be attached, because getActivity and getResources are used
         * here. onCreateView builds the adapter only after inflation.
         */
        public ObservationAdapter() {
            observedByLabel = LabelManager.getInstance().getLabel("lblObservedBy", 21);
            observedSingleUserLabel = LabelManager.getInstance().getLabel("lblObservedSingleUser", 21);
            observedSingleEmployeeLabel = LabelManager.getInstance().getLabel("lblObservedSingleEmployee", 21);
            observedMultiUserLabel = LabelManager.getInstance().getLabel("lblObservedMultiUser", 21);
            observedMultiEmployeeLabel = LabelManager.getInstance().getLabel("lblObservedMultiEmployee", 21);
            todayLabel = LabelManager.getInstance().getLabel("lblToday", 9);
            yesterdayLabel = LabelManager.getInstance().getLabel("lblYesterday", 9);
            iconTypeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/MaterialIcons-Regular.ttf");
            accentColor = getResources().getColor(ColorIds.list_accent);
            deleteLabel = LabelManager.getInstance().getLabel("lblDelete", 9);
            departmentsLabel = LabelManager.getInstance().getLabel("lblDepartments", 21);
        }

        /**
         * Picks the same source as getItemCount. Example: listType 1001, isMyObservations false
         * and isPersonalFilter true give the personal group lookup. listType 1000 with both flags
         * false falls through to the plain filtered index lookup.
         */
        private BBSEntity findAtPosition(int position) {
            if (listType != null && listType == 1000 && (isMyObservations || isPersonalFilter))
                return BBSManager.getInstance().findObserverForPersonal((long)position, filter);
            if (listType != null && listType == 1001 && (isMyObservations || isPersonalFilter))
                return BBSManager.getInstance().findGroupObserverForPersonal((long)position, filter);
            return BBSManager.getInstance().findByIndexWithFilter((long)position, filter);
        }

        /**
         * Only rows whose entity exists and has CanDelete set can be swiped or selected. A
         * position with no entity returns false.
         */
        @Override
        public boolean canSelect(int position) {
            BBSEntity obs = findAtPosition(position);
            if (obs == null) return false;
            return obs.CanDelete;
        }

        // Removes the observation at this position from the list and the store
        @Override
        public void select(int position) {
            // An entity must exist at this position, because obs is read directly. For positions
            // with no entity, canSelect returns false.
            BBSEntity obs = findAtPosition(position);
            if (!obs.CanDelete) return;
            // Rows after the removed one are told they changed before the removal is announced.
            // For example, with 10 items and position 3, the range starts at 4 and covers 6 rows,
            // positions 4 to 9.
            notifyItemRangeChanged(position + 1, this.getItemCount() - position - 1);
            notifyItemRemoved(position);
            // The store delete comes after the adapter notifications. The count broadcast and the
            // title update follow it, so the title re-queries the count and shows the reduced
            // total.
            BBSManager.getInstance().deleteObservation(obs);
            Intent counterIntent = new Intent("com.quarivo.tab.leftpane.update.count");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(counterIntent);
            updateTitleBar();
        }

        @Override
        public ObservationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // getItemViewType returns a layout resource ID, so viewType is inflated directly. The
            // delete text is set once here rather than on every bind.
            View v = layoutInflater.inflate(viewType, parent, false);
            ObservationViewHolder vh = new ObservationViewHolder(v);
            if (vh.deleteButton != null && deleteLabel != null) vh.deleteButton.setText(deleteLabel);
            return vh;
        }

        @Override
        public int getItemCount() {
            // The count must use the same three-way branch as bindObservation and onListItemClick
            // (type 1000 or 1001 with a personal flag, otherwise the plain filter), or positions
            // shown and positions opened stop matching. The statement count is parsed through
            // toString into an Integer.
            if (listType != null && listType == 1000 && (isMyObservations || isPersonalFilter))
                return (Integer.valueOf(BBSManager.getInstance().countByStatement(BBSEntity.getBBSObserverListForPersonalGroupTotalfilterCount(String.valueOf(1000), filter)).toString()));
            if (listType != null && listType == 1001 && (isMyObservations || isPersonalFilter))
                return Integer.valueOf(BBSManager.getInstance().countByStatement(BBSEntity.getBBSObserverListForPersonalGroupTotalfilterCount(String.valueOf(1001), filter)).toString());
            else
                return BBSManager.getInstance().countWithFilter(filter).intValue();
        }

        /**
         * Every position uses the same card layout, so the RecyclerView keeps a single pool of
         * ObservationViewHolder.
         */
        @Override
        public int getItemViewType(int position) {
            return LayoutIds.gm_card_bbs_observation_summary;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindObservation((ObservationViewHolder)holder, position);
        }

        /**
         * Looks up the entity again with the same three-way choice as findAtPosition. When nothing
         * is found, the holder is left as it was.
         */
        public void bindObservation(ObservationViewHolder vh, int position) {
            BBSManager bbsManager = BBSManager.getInstance();
            BBSEntity bbs  = null;
            if (listType != null && listType == 1000 && (isMyObservations || isPersonalFilter))
                bbs = bbsManager.findObserverForPersonal((long)position, filter);
            else if (listType != null && listType == 1001 && (isMyObservations || isPersonalFilter))
                bbs = bbsManager.findGroupObserverForPersonal((long)position, filter);
            else
                bbs = bbsManager.findByIndexWithFilter((long)position, filter);

            if(bbs != null) {
                // ObservationTypeId 1001 shows the group icon. Any other value, including null,
                // shows the single-person icon.
                vh.typeIcon.setImageResource(bbs.ObservationTypeId != null && bbs.ObservationTypeId == 1001 ? DrawableRes.ic_people_black_24dp : DrawableRes.ic_person_black_24dp);
                // The percentage is printed with a literal percent sign, so 75 becomes "75%".
                vh.percentText.setText(String.format("%d%%", bbs.SafePercentage));
                vh.dateText.setText(AppUtils.formatDateLabel(bbs.ObservationDate, LanguageManager.getInstance().getCurrentLanguage(), todayLabel, yesterdayLabel));
                String workAreaName = bbsManager.getLookupDescription(bbs.WorkAreaId, BBSLookupEntity.BBSLOOKUP_WORK_AREAS);
                vh.workAreaText.setText(workAreaName);


                // Each bind runs three separate column sums for this entity's behaviours, one each
                // for Safe, Risk and NA.
                int Safe = BBSManager.getInstance().sumBehaviorColumn("Safe", bbs.EntityId);
                vh.safeCountText.setText(String.valueOf(Safe));

                int Risk = BBSManager.getInstance().sumBehaviorColumn("Risk", bbs.EntityId);
                vh.riskCountText.setText(String.valueOf(Risk));

                int NA = BBSManager.getInstance().sumBehaviorColumn("NA", bbs.EntityId);
                vh.naCountText.setText(String.valueOf(NA));

                vh.safeLabel.setText( LabelManager.getInstance().getLabel("lblSafe", 21) + ": ");
                vh.unsafeLabel.setText(LabelManager.getInstance().getLabel("lblUnsafe", 21) + ": ");
                vh.naLabel.setText(LabelManager.getInstance().getLabel("lblNA", 21) + ": ");

                // The current user is read without a null check, so a signed-in user is expected
                // while the list is shown.
                Long currentUserId = SecurityProvider.getInstance().getCurrentUser().Id;

                Boolean isGroupObserver = false;
                ArrayList<UserByPermissionEntity> observers = bbsManager.listUsersByObservation(bbs.EntityId);
                String firstObserver = SecurityProvider.getInstance().getCurrentUser().FullName;
                ArrayList<Long> observerIds = new ArrayList<>();
                ArrayList<UserByPermissionEntity> observerIds1 = new ArrayList<>();
                ArrayList<String> observers3 = new ArrayList<String>();
                String observer = "";


                // For observations whose ReportDataById is not 1001, the observer text is built
                // from the observer lists. Otherwise it is the entity's Observer string, or "-"
                // when that is null.
                if (bbs.ReportDataById != 1001) {
                    // Passing the IDs through a HashSet removes duplicates. The list is then
                    // refilled in the set's iteration order, not the original order.
                    ArrayList<String> observers1 = bbsManager.listUserIdsByObservation(bbs.EntityId);
                    Set<String> observers2 = new HashSet<String>();
                    observers2.addAll(observers1);
                    observers1.clear();
                    observers1.addAll(observers2);
                    String employeeObserver = "";
                    observers3.clear();
                    for (int i = 0; i < observers1.size(); i++) {
                        // Employee observers get their names from the employee lookup. Other
                        // observers get theirs from the user description for type 478L. Empty
                        // names are skipped.
                        if (bbs.ObserverIsEmployee == true) {
                            employeeObserver = bbsManager.getLookupDescription(AppUtils.toLongOrNull(observers1.get(i)), BBSLookupEntity.BBSLOOKUP_EMPLOYEES);
                            if (!AppUtils.objectsEqual(employeeObserver, ""))
                                observers3.add(employeeObserver);

                        } else {
                            employeeObserver = bbsManager.getUserDescriptionByType(AppUtils.toLongOrNull(observers1.get(i)), 478L);
                            if (!AppUtils.objectsEqual(employeeObserver, ""))
                                observers3.add(employeeObserver);
                        }

                    }
                    for (UserByPermissionEntity user : observers) {
                        observerIds.add(user.getId());
                    }

                    // The observer count shown in brackets comes from the distinct IDs, so a user
                    // listed twice counts once.
                    ArrayList<Long> distinctObserverIds = AppUtils.removeDuplicates(observerIds);

                    // The current user counts as an observer when any entry's ID equals theirs. In
                    // that case the text leads with the current user's own full name.
                    for (UserByPermissionEntity user : observers) {
                        if (AppUtils.objectsEqual(user.getId(), currentUserId)) {
                            isGroupObserver = true;
                            break;
                        }
                    }
                    // Example: the current user plus two others gives three distinct IDs and the
                    // text "FullName(2)". With only the current user, the text is just the full
                    // name.
                    if (isGroupObserver) {
                        if (distinctObserverIds.size() == 1) {
                            observer += firstObserver;
                        } else if (distinctObserverIds.size() > 1) {
                            observer += firstObserver + "(" + (distinctObserverIds.size() - 1) + ")";
                        } else {
                            observer = "-";
                        }
                    } else {
                        // If the current user is not among the observers, the first list entry's
                        // description leads. For example, two distinct IDs give "Description(1)".
                        // With no observers the text is "-".
                        if (distinctObserverIds.size() > 0) {
                            UserByPermissionEntity observer1 = observers.get(0);
                            if (distinctObserverIds.size() == 1) {
                                observer += observer1.getDescription();
                            } else if (observers.size() > 1) {
                                observer += observer1.getDescription() + "(" + (distinctObserverIds.size() - 1) + ")";
                            } else {
                                observer = "-";
                            }
                        } else {
                            observer = "-";
                        }
                    }

                }
                else {
                        if(!AppUtils.objectsEqual(bbs.Observer, null))
                            observer += bbs.Observer;
                        else{
                            observer += "-";
                        }

                }

                // The colon is passed as its own argument, so for example "Observed By : Ann(1)"
                // has a space on both sides of it.
                vh.observerText.setText(String.format("%s %s %s", observedByLabel, ":", observer));


                // ObservedTypeId 1000 selects the employee wording. Any other value selects the
                // user wording, in both the single and the multi form.
                singleObservedLabel = (bbs.ObservedTypeId == 1000) ? observedSingleEmployeeLabel : observedSingleUserLabel;
                observedTypeLabel = (bbs.ObservedTypeId == 1000) ? observedMultiEmployeeLabel : observedMultiUserLabel;
                Boolean isGroupObserverForGroupObservation = false;
                // The observed-people line reuses the observer rules on the individuals list: the
                // current user leads when present, otherwise the first entry, with the count of
                // other distinct IDs in brackets.
                observers = bbsManager.listIndividualsByObservation(bbs.EntityId);
                ArrayList<Long> gorupObserverIds = new ArrayList<>();
                for (UserByPermissionEntity user : observers) {
                    gorupObserverIds.add(user.getId());
                }
                ArrayList<Long> distinctGorupObserverIds = AppUtils.removeDuplicates(gorupObserverIds);
                for (UserByPermissionEntity user : observers) {
                    if (AppUtils.objectsEqual(user.getId(), currentUserId)) {
                        isGroupObserverForGroupObservation = true;
                        break;
                    }
                }
                if (isGroupObserverForGroupObservation) {
                    if (distinctGorupObserverIds.size() == 1) {
                        observedValue = firstObserver;
                    } else if (distinctGorupObserverIds.size() > 1) {
                        observedValue = firstObserver + "(" + (distinctGorupObserverIds.size() - 1) + ")";
                    }
                } else {
                    if (distinctGorupObserverIds.size() > 0) {
                        UserByPermissionEntity observer1 = observers.get(0);
                        if (distinctGorupObserverIds.size() == 1) {
                            observedValue = observer1.getDescription();
                        } else if (observers.size() > 1) {
                            observedValue = observer1.getDescription() + "(" + (distinctGorupObserverIds.size() - 1) + ")";
                        }
                    } else {
                        observedValue = "-";
                    }
                }



                // Both hide settings are read for module 21. Type 1001 is checked against
                // HideIndividualObserved, and type 1000 against
                // HideIndividualObservedPeerObservation.
                boolean isHideObservedPeerObservation = ModuleSyncManager.getInstance().getBooleanSetting("HideIndividualObservedPeerObservation", 21L, true);
                boolean isHideObservedIndividualObservation = ModuleSyncManager.getInstance().getBooleanSetting("HideIndividualObserved", 21L, true);

                // Type 1001 shows the multi label and type 1000 shows the single label, each only
                // while its setting is off. A null type leaves the line's visibility as it was.
                if (bbs.ObservationTypeId != null) {
                    if (bbs.ObservationTypeId == 1001 && !isHideObservedIndividualObservation) {
                        vh.observedTypeText.setVisibility(View.VISIBLE);
                        vh.observedTypeText.setText(String.format("%s %s %s", observedTypeLabel, ":", observedValue));
                    }
                    else if (bbs.ObservationTypeId == 1000 && !isHideObservedPeerObservation) {
                        vh.observedTypeText.setVisibility(View.VISIBLE);
                        vh.observedTypeText.setText(String.format("%s %s %s", singleObservedLabel, ":", observedValue));
                    }
                    else
                    {
                        vh.observedTypeText.setVisibility(View.GONE);
                    }
                }

                vh.createdByText.setText(bbs.CreatedByName);

                // A null Id gets the draft background and draft card colour. The colour bar is set
                // to card_background in both branches.
                if (bbs.Id == null) {
                    vh.itemContainer.setBackgroundResource(DrawableRes.selected_drafts);
                    vh.card.setCardBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.draft_card_background));
                    vh.colorBar.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.card_background));
                } else {
                    vh.itemContainer.setBackgroundResource(DrawableRes.selected_elem);
                    vh.card.setCardBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.card_background));
                    vh.colorBar.setBackgroundColor(ContextCompat.getColor(getActivity(), ColorIds.card_background));
                }

                // When the department setting is "NA", the department line is hidden. Otherwise it
                // shows "-" for a null or zero department ID, and the label and name for any other
                // ID.
                boolean department = isDepartmentFilterRequired();
                if(department == false) {

                    String departmentName = BBSManager.getInstance().getDepartmentDescription(bbs.DepartmentId);
                    if (bbs.DepartmentId == null || bbs.DepartmentId == 0) {
                        vh.departmentText.setText("-");
                    } else {
                        vh.departmentText.setText(String.format("%s: %s", departmentsLabel,departmentName));
                    }
                }
                else
                {
                    vh.departmentText.setVisibility(View.GONE);
                }
            }

        }
    }

    /**
     * The holder resolves every view once and applies the static typefaces. Each of these IDs,
     * delete button included, must exist in the card layout, because each view is used right after
     * lookup.
     */
    private static class ObservationViewHolder extends RecyclerView.ViewHolder {
        public final ImageView typeIcon;
        public final TextView dateText;
        public final TextView workAreaText;
        public final TextView createdByText;
        public final TextView observerText;
        public final TextView observedTypeText;
        public final TextView departmentText;
        public final TextView percentText;
        public final LinearLayout itemContainer;
        public final CardView card;
        public final FrameLayout colorBar;
        public  final TextView safeCountText;
        public  final TextView riskCountText;
        public  final TextView naCountText;
        public  final TextView safeLabel;
        public  final TextView unsafeLabel;
        public  final TextView naLabel;
        private final TextView deleteButton;

        public ObservationViewHolder(View v) {
            super(v);
            typeIcon = (ImageView)v.findViewById(ResourceIds.typeicon_id);
            dateText = (TextView)v.findViewById(ResourceIds.datetitle_id);
            dateText.setTypeface(regularTypeface);
            workAreaText = (TextView)v.findViewById(ResourceIds.workarea_id);
            workAreaText.setTypeface(boldTypeface);
            createdByText = (TextView)v.findViewById(ResourceIds.created_by_text_view);
            createdByText.setTypeface(italicTypeface);
            observerText = (TextView)v.findViewById(ResourceIds.observer_title);
            observerText.setTypeface(regularTypeface);
            observedTypeText = (TextView)v.findViewById(ResourceIds.observer_type_title);
            observedTypeText.setTypeface(regularTypeface);
            departmentText = (TextView)v.findViewById(ResourceIds.department_id);
            departmentText.setTypeface(regularTypeface);
            percentText = (TextView)v.findViewById(ResourceIds.percent_view_id);
            percentText.setTypeface(regularTypeface);
            itemContainer = (LinearLayout) v.findViewById(ResourceIds.list_item_container);
            card = (CardView)v.findViewById(ResourceIds.card_view_id);
            colorBar = (FrameLayout)v.findViewById(ResourceIds.color_selection);
            deleteButton = (TextView)v.findViewById(ResourceIds.inner_list_item_delete);
            deleteButton.setTypeface(regularTypeface);
            safeCountText = (TextView) v.findViewById(ResourceIds.safe_text);
            safeCountText.setTypeface(boldTypeface);
            riskCountText = (TextView) v.findViewById(ResourceIds.unSafe_text);
            riskCountText.setTypeface(boldTypeface);
            naCountText = (TextView) v.findViewById(ResourceIds.na_text);
            naCountText.setTypeface(boldTypeface);
            safeLabel = (TextView)v.findViewById(ResourceIds.safeLableId);
            safeLabel.setTypeface(regularTypeface);
            unsafeLabel = (TextView)v.findViewById(ResourceIds.unsafeLableId);
            unsafeLabel.setTypeface(regularTypeface);
            naLabel = (TextView)v.findViewById(ResourceIds.naLabelId);
            naLabel.setTypeface(regularTypeface);

        }
    }

    /**
     * Returns true only for the value "NA" in any letter case. "Yes", "No" and every other value
     * give false, and a missing setting is read as "Yes". Example: "na" gives true and the
     * department line is hidden.
     */
    private boolean isDepartmentFilterRequired() {
        ModuleSyncManager msm = ModuleSyncManager.getInstance();
        Boolean isDepartmentFilterRequired = false;
        String isDepartment = msm.getSettingOrDefault("IsObservationDepartmentEnableandMandatory", 21L, "Yes");

        if(!isDepartment.toLowerCase().equals("YES".toLowerCase()) && !isDepartment.toLowerCase().equals("NO".toLowerCase())){
            if(isDepartment.toLowerCase().equals("NA".toLowerCase())){
               isDepartmentFilterRequired = true;
            }
        }
        return  isDepartmentFilterRequired;
    }

    /**
     * The entity must be non-null, because its EntityId is read. The behaviours list is attached,
     * and zeroId gets the work area only when at least one behaviour exists. The cached
     * "bbs_detail_screen" entry is removed before navigating. Tablets swap in the toolbar variant
     * with a back arrow; phones use setFragment.
     */
    private void openBbsDetail(BBSEntity observation) {

        BBSDetailFragment nextFragment = new BBSDetailFragment();

        nextFragment.observation = observation;
        ArrayList<BBSEntity> behaviors = BBSManager.getInstance().listBehaviors(observation.EntityId);
        nextFragment.behaviours = behaviors;
        if (behaviors != null && behaviors.size() > 0) {
            nextFragment.zeroId = observation.WorkAreaId;
        }

        ObjectCache.getInstance().remove("bbs_detail_screen");
        if(checkifDeviceIsTablet()) {
            isEnableBackArrow = true;
            nextFragment.isTabletLayout = true;
            replaceFragmentWithToolbar(nextFragment, "bbs.item.fragment", true);
            invalidateOptionsMenu();
        }else{
            setFragment(nextFragment, "bbs.item.fragment", true);
        }
    }

    /**
     * Tells the host to mark the home icon as selected. The extras are sent as the strings "true"
     * and "false", not as booleans.
     */
    private void broadcastIconUpdate() {
        Intent intent = new Intent("com.quarivo.update.icon");
        intent.putExtra("HOME_SELECTED", "true");
        intent.putExtra("CALENDAR_SELECTION", "false");
        intent.putExtra("HIDE_SCAN", "false");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * The current filter, which may be null, is handed to the filter screen. This fragment is
     * registered as its listener, so saving there calls onFilterSaved here.
     */
    private void openFilterScreen() {
        BbsFilterFragment filterFragment = new BbsFilterFragment();
        filterFragment.setListener(this);
        filterFragment.setFilter(filter);
        ObjectCache.getInstance().remove("bbs_detail_screen");
        if(checkifDeviceIsTablet()) {
            isEnableBackArrow = true;
            filterFragment.enableBackArrow = true;
            replaceFragmentWithToolbar(filterFragment, "bbs.filter.fragment", true);
        }else{
            setFragment(filterFragment, "bbs.filter.fragment", true);
        }
    }

    /**
     * The title shows the live adapter count. Example: module abbreviation "BBS" with 12 rows
     * gives "BBS (12)". The adapter must exist before this runs, and on tablets it also clears
     * enableBackArrow.
     */
    private void updateTitleBar() {
        if (checkifDeviceIsTablet()) enableBackArrow = false;
        Intent intent = new Intent("com.quarivo.mainactivity.updatetoolbar");
        intent.putExtra("key_title", title + " (" + adapter.getItemCount() + ")");
        LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(intent);
    }

    /**
     * visibleTitle and viewType are set before opening the detail screen. The row is resolved with
     * the same three-way choice as binding, so a tap opens the observation that was shown.
     */
    @Override
    protected void onListItemClick(int pos) {
        visibleTitle = false;
        viewType = "SUM";
        if (listType != null && listType == 1000 && (isMyObservations || isPersonalFilter))
            openBbsDetail(BBSManager.getInstance().findObserverForPersonal((long) pos, filter));
        else if (listType != null && listType == 1001 && (isMyObservations || isPersonalFilter))
            openBbsDetail(BBSManager.getInstance().findGroupObserverForPersonal((long) pos, filter));
        else
            openBbsDetail(BBSManager.getInstance().findByIndexWithFilter((long) pos, filter));
    }

    /**
     * Scrolling up asks the manager for older observations, and scrolling down asks for newer
     * ones. Both switch syncMode to "download", refresh the header, set the navigation flag and,
     * on tablets, update the left pane.
     */
    @Override
    protected void onScrollUp() {
        syncMode = "download";
        refreshHeader(BBSManager.getInstance().hasActive(), "download");
        BBSManager.getInstance().syncOlderObservations();
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        sendLeftPaneUpdate();
    }

    @Override
    protected void onScrollDown() {
        syncMode = "download";
        refreshHeader(BBSManager.getInstance().hasActive(), "download");
        BBSManager.getInstance().syncNewerObservations();
        ((MainActivity) getActivity()).setNavigationFlagO(true);
        sendLeftPaneUpdate();
    }

    /**
     * The saved filter's observation type becomes listType, and isMyObservations is cleared. The
     * personal queries therefore apply after this only while isPersonalFilter is set.
     */
    @Override
    public void onFilterSaved(BBSObservationFilter _filter) {
        filter = _filter;
        listType = filter.getObservationTypeId();
        isMyObservations = false;
        refreshList(BBSManager.getInstance().hasActive());
    }
    /**
     * The count update is broadcast only on tablets, with OpenFindingCount set to the string
     * "true".
     */
    public void sendLeftPaneUpdate() {
        if(checkifDeviceIsTablet()) {
            Intent counterIntent = new Intent("com.quarivo.tab.leftpane.update.count");
            counterIntent.putExtra("OpenFindingCount", "true");
            LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(counterIntent);
        }
    }

    /**
     * In my-observations mode, the given filter is stamped with listType, a single-record flag of
     * 0, and the current user's full name as the only observer. The list is left empty when no
     * user is signed in. The filter is stored in every case.
     */
    public void applyUserFilter(BBSObservationFilter filter) {
        if (isMyObservations) {
            filter.setObservationTypeId(listType);
            filter.setSingleRecordFlag(Long.valueOf(0));
            ArrayList<String> observers = new ArrayList<String>();
            if(SecurityProvider.getInstance().getCurrentUser() != null)
                observers.add(SecurityProvider.getInstance().getCurrentUser().FullName);
            filter.setObservers(observers);
        }
        this.filter = filter;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(MenuIds.bbs_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
        ControlTranslator.translateMenu(menu);
    }

    /**
     * The order matters here. The typefaces are copied before the adapter exists, so new holders
     * get them. The adapter is attached before updateTitleBar reads its count, and the personal
     * filter is applied only after the first title update.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        layoutInflater = inflater;
        View view = inflater.inflate(LayoutIds.fragment_bbs_list, container, false);
        ModuleEntity module = ModuleSyncManager.getInstance().getModuleById(21L);
        title = module == null ? "BBS" : module.AbbreviatedName;
        topProgressBar = (ProgressBar) view.findViewById(ResourceIds.topProgressBar);
        bottomProgressBar = (ProgressBar) view.findViewById(ResourceIds.bottomProgressBar);
        emptyText = (TextView)view.findViewById(ResourceIds.listEmptyText);
        emptyText.setTypeface(regularType);
        regularTypeface = regularType;
        boldTypeface = boldType;
        italicTypeface = italicType;
        recyclerView = (RecyclerView) view.findViewById(ResourceIds.recyclerView);
        // If the dialog cannot be created, it stays null. onPause and onDestroy both check for
        // null before dismissing.
        try{
            if(getActivity() != null) {
                progressDialog = new Dialog(getActivity());
            }
        }catch(Exception exc){
            progressDialog=null;
        }
        // Hides the host activity's refresh layout, which must exist in the activity's view tree.
        LinearLayout linearLayout = (LinearLayout) getActivity().findViewById(ResourceIds.refresh_linear_layout_id);
        linearLayout.setVisibility(View.GONE);

        setupLayoutManager();
        setupSwipeAndTouch(recyclerView);
        adapter = new ObservationAdapter();
        recyclerView.setAdapter(adapter);
        setHasOptionsMenu(true);
        // A retained instance keeps filter, listType and the flags across configuration changes.
        setRetainInstance(true);
        ((MainActivity) getActivity()).setBackStackPending(true);
        refreshHeader(BBSManager.getInstance().hasActive(), "sync");
        hasManagePermission = SecurityProvider.getInstance().hasPermission(
                435L,
                21L,
                435L
        );
        updateTitleBar();
        if (isMyObservations) applyUserFilter(new BBSObservationFilter());
        if (!checkifDeviceIsTablet()) {
            enableBackArrow = true;
        }
        if (checkifDeviceIsTablet()) {
            MainActivity act = (MainActivity) getActivity();
            act.setMainVisible(false);
        }
        showDialogForLogOut();
        return view;
    }

    @Override
    public void onDestroy() {
        if(progressDialog!=null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * Every branch it handles returns true. Unrecognised items are passed to the base class.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // A full sync refreshes the lookups first, then syncs all observations, and sets the
        // navigation flag on the activity.
        if(id == ResourceIds.sync_latest) {
            visibleTitle = true;
            syncMode = "sync";
            refreshHeader(BBSManager.getInstance().hasActive(), "sync");
            BBSManager.getInstance().refreshLookups(true);
            BBSManager.getInstance().syncAll();
            ((MainActivity) getActivity()).setNavigationFlagO(true);
        } else if(id == ResourceIds.clearfilter) {
            // Clearing keeps listType when isPersonalFilter is set and re-applies the personal
            // filter to a fresh object. The list is then refreshed and the menu rebuilt, so the
            // clear item can hide itself.
            filter = null;
            if(!isPersonalFilter){
                listType =null;
            }
            if (isPersonalFilter) {
                isMyObservations = true;
                applyUserFilter(new BBSObservationFilter());
            }
            refreshList(BBSManager.getInstance().hasActive());
            invalidateOptionsMenu();

        } else if(id == ResourceIds.bbs_filter) {
            openFilterScreen();
        } else if (id == ResourceIds.bbs_personal_criteria_observation || id == ResourceIds.bbs_personal_menu ) {
            // The create items build a new observation through the manager and open it in the same
            // detail screen used for existing rows.
            openBbsDetail(BBSManager.getInstance().createIndividualObservation());
        } else if (id == ResourceIds.bbs_group_criteria_observation || id == ResourceIds.bbs_group_menu) {
            openBbsDetail(BBSManager.getInstance().createGroupObservation());
        } else if(id == ResourceIds.capa_search_menu_view || id == ResourceIds.capa_search_menu) {
            // The action item list opens for module 21 with closed items hidden and the status
            // filter shown. On tablets, a left-pane broadcast with ActionItem_Click follows the
            // fragment swap.
            ActionItemsFragment fragment = new ActionItemsFragment();
            fragment.moduleId = 21L;
            fragment.showClosed = false;
            fragment.enableBackArrow = true;
            fragment.showStatusFilter = true;
            fragment.sourceModule = ActionItemForm.SOURCE_BBS;
            if(checkifDeviceIsTablet()) {
                replaceFragmentWithToolbar(fragment, "capa.list.fragment", true);
                Intent counterIntent = new Intent("com.quarivo.tab.leftpane.update.count");
                counterIntent.putExtra("ActionItem_Click", "true");
                LocalBroadcastManager.getInstance(AppContextHolder.getInstance().getContext()).sendBroadcast(counterIntent);
            }else{
                replaceFragment(fragment, "capa.list.fragment", true);
            }
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * These unregister calls pair with the registrations in onResume. One call on
     * bbsUpdateReceiver removes both of its filters. If no progress dialog exists, the two
     * progress bars are hidden instead.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(bbsUpdateReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(outboxChangeReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(settingsReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(listUpdatedReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(syncStartReceiver);
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(counterReceiver);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }else {
            if(topProgressBar != null) topProgressBar.setVisibility(View.GONE);
            if(bottomProgressBar != null) bottomProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Permission, labels and visibility are recomputed each time the menu is prepared, so changed
     * settings or connectivity show up after invalidateOptionsMenu.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        hasManagePermission = SecurityProvider.getInstance().hasPermission(
                435L,
                21L,
                435L
        );
        MenuItem lableItem = menu.findItem(ResourceIds.capa_search_menu_view);
        SpannableString s1 = new SpannableString(LabelManager.getInstance().getLabel("lblManageActionItems", 6));
        s1.setSpan(new StyledTypefaceSpan("", regularType), 0, s1.length(), 0);
        lableItem.setTitle(s1);

        boolean isActionItemApplicable = isActionItemApplicable();
        // The action-items entry is visible only when isActionItemApplicable returns true.
        if(isActionItemApplicable)
        {
            menu.findItem(ResourceIds.capa_search_menu_view).setVisible(true);
        }
        else{
            menu.findItem(ResourceIds.capa_search_menu_view).setVisible(false);
        }
        // Tablets hide the phone create items. Phones show them according to hasManagePermission
        // and always hide capa_search_menu.
        if(PmapApplication.getSharedInstance().isTablet(getActivity())){
            menu.findItem(ResourceIds.bbs_personal_menu).setVisible(false);
            menu.findItem(ResourceIds.bbs_group_menu).setVisible(false);
        }else{
            menu.findItem(ResourceIds.bbs_personal_menu).setVisible(hasManagePermission);
            menu.findItem(ResourceIds.bbs_group_menu).setVisible(hasManagePermission);
            menu.findItem(ResourceIds.capa_search_menu).setVisible(false);
        }

        MenuItem byDateItem = menu.findItem(ResourceIds.sort_summary);
        SpannableString summaryTitle = new SpannableString(LabelManager.getInstance().getLabel("lblViewObservationSummary", 21));
        summaryTitle.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, summaryTitle.length(), 0);
        summaryTitle.setSpan(new StyledTypefaceSpan("", regularType), 0, summaryTitle.length(), 0);
        byDateItem.setTitle(summaryTitle);
        // This item is found by position, not by ID: the eighth item of the inflated menu gets the
        // reset-filter title. Reordering bbs_menu changes which item is relabelled.
        MenuItem byDateItem1 = menu.getItem(7);
        SpannableString byDate = new SpannableString(LabelManager.getInstance().getLabel("lblResetFilter", 9));
        byDate.setSpan(new ForegroundColorSpan(Color.parseColor("#1B838B")), 0, byDate.length(), 0);
        byDate.setSpan(new StyledTypefaceSpan("", regularType), 0, byDate.length(), 0);
        byDateItem1.setTitle(byDate);

        MenuItem bbsfilterItem = menu.findItem(ResourceIds.bbs_filter);
        SpannableString filter = new SpannableString(LabelManager.getInstance().getLabel("lblFilterList", 9));
        filter.setSpan(new StyledTypefaceSpan("", regularType), 0, filter.length(), 0);
        filter.setSpan(new ForegroundColorSpan(Color.parseColor("#848E99")), 0, filter.length(), 0);
        bbsfilterItem.setTitle(filter);
        // The clear item is shown only when a filter is set, that filter is not the all-period
        // one, and the list is not in my-observations mode.
        MenuItem item = menu.findItem(ResourceIds.clearfilter);
        if(item != null) {
            item.setVisible(this.filter != null && !this.filter.isAllPeriod() && !isMyObservations);
        }
        MenuItem syncItem = menu.findItem(ResourceIds.sync_latest);
        if(syncItem != null) {
            // Syncing is allowed only while connected and with nothing pending in either outbox
            // for module 21. The icon alpha is 255 when allowed and 127 when disabled.
            boolean canSync = HttpClient.getInstance().isConnected() &&
                    OutboxManager.getInstance().getPendingCountForModule(21) == 0 &&
                    BinaryOutboxManager.getInstance().countByModule(21) == 0;
            syncItem.setEnabled(canSync);
            syncItem.getIcon().setAlpha(canSync ? 255 : 127);
        }

        // The cached default type is set to null before it is read again. A default of 1001 hides
        // both group create items, and a default of 1000 hides both individual create items.
        if(BBSManager.isObservationTypeFiltered()) {
            BBSManager.getInstance().defaultObservationType = null;
            if(BBSManager.getInstance().getDefaultObservationType() != null) {
                Long ind = BBSManager.getInstance().getDefaultObservationType().Id;
                if (ind == 1001) {
                    MenuItem item1 = menu.findItem(ResourceIds.bbs_group_criteria_observation);
                    if (item1 != null)
                        item1.setVisible(false);
                    item1 = menu.findItem(ResourceIds.bbs_group_menu);
                    if (item1 != null)
                        item1.setVisible(false);
                } else if (ind == 1000) {
                    MenuItem item1 = menu.findItem(ResourceIds.bbs_personal_criteria_observation);
                    if (item1 != null)
                        item1.setVisible(false);
                    item1 = menu.findItem(ResourceIds.bbs_personal_menu);
                    if (item1 != null)
                        item1.setVisible(false);
                }
            }
        }
    }

    /**
     * viewType returns to "LIST" here after a detail screen set it to "SUM". The seven
     * registrations pair with the unregister calls in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        viewType = "LIST";
        refreshHeader(BBSManager.getInstance().hasActive(), "sync");
        broadcastIconUpdate();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bbsUpdateReceiver, new IntentFilter("com.quarivo.bbsentity.notification.listupdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(bbsUpdateReceiver, new IntentFilter("com.quarivo.bbsentity.notification.lookupsupdated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(outboxChangeReceiver, new IntentFilter("com.quarivo.outbox.manager.notification.change"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(settingsReceiver, new IntentFilter("com.quarivo.module.manager.notification.settings.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(listUpdatedReceiver, new IntentFilter("com.quarivo.moduleprovider.notification.list.updated"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(syncStartReceiver, new IntentFilter("com.quarivo.binaryoutboxmanager.startsync"));
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(counterReceiver, new IntentFilter("com.quarivo.mobilepro.counter"));
    }

    /**
     * Both the list-updated and lookups-updated actions refresh the title count and then reload
     * the list.
     */
    private final BroadcastReceiver bbsUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("com.quarivo.bbsentity.notification.listupdated") ||
                    intent.getAction().equalsIgnoreCase("com.quarivo.bbsentity.notification.lookupsupdated")) {
                updateTitleBar();
                refreshList(BBSManager.getInstance().hasActive());
            }
        }
    };

    /**
     * An outbox change rebuilds the menu, so the sync item's enabled state is rechecked, and then
     * rebinds every row.
     */
    private final BroadcastReceiver outboxChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.quarivo.outbox.manager.notification.change")) {
                invalidateOptionsMenu();
                adapter.notifyDataSetChanged();
            }
        }
    };

    private final BroadcastReceiver settingsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.quarivo.module.manager.notification.settings.updated")) {

            }
        }
    };

    /**
     * When a binary outbox sync starts, the menu is rebuilt so the sync item's enabled state is
     * recomputed.
     */
    private final BroadcastReceiver syncStartReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equalsIgnoreCase("com.quarivo.binaryoutboxmanager.startsync")) {
                invalidateOptionsMenu();
            }
        }
    };
}
