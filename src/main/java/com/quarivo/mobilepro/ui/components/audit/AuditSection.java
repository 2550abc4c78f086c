/*
 * A form row for one audit: the user picks a department (a subtype), then a section filtered by
 * that department, switches the section's applicability, edits its comment in a collapsible field,
 * and moves the program or department to a next status. SingleSelect callbacks arrive in
 * OnTextChanged, which updates selectedIndex, selectedSubtypeId and the applicable flag.
 * saveSectionEdit or commitSection then writes the comment and applicability back into the
 * selected AuditSectionEntity and notifies the SectionChangeListener. A status change is confirmed
 * in a dialog, written with an SQL UPDATE through DatabaseManager, and announced by a local
 * broadcast. onFinishInflate must run before the public setters, because they use the child views
 * it looks up.
 */
package com.quarivo.mobilepro.ui.components.audit;

import app.audit.AuditManager;
import app.core.DatabaseManager;
import app.core.LabelManager;
import app.core.ModuleSyncManager;
import app.core.SecureSettings;
import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;
import app.util.AppUtils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditSectionEntity;
import com.quarivo.mobilepro.data.audits.SubTypeDataEntity;
import com.quarivo.mobilepro.data.common.AuditStatusLookupsEntity;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.components.SingleSelect;

import java.util.ArrayList;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class AuditSection extends LinearLayout
        implements View.OnClickListener,
        TextWatcher,
        SingleSelect.SingleSelectListener {
    /**
     * Kept for resources, dialogs, adapters and the LocalBroadcastManager lookup; views are not
     * available until onFinishInflate.
     */
    private final Context context;

    private SingleSelect sectionSelect;
    private SingleSelect departmentSelect;
    /**
     * Static, so every AuditSection shares one selector: each onFinishInflate replaces it, and all
     * instances then drive the status selector of the most recently inflated row.
     */
    private static SingleSelect programStatusSelect;
    private ImageView expandIcon;
    private ImageView applicabilityIcon;
    private TextInputLayout commentLayout;

    /**
     * Tint for the expand icon: active when the selected section has a non-empty comment, inactive
     * otherwise.
     */
    private final int activeColor;
    private final int inactiveColor;

    /**
     * Holds the inverse of the selected section's SectionApplicability: true means the section is
     * marked not applicable and shows ic_not_applicable. It is boxed, and updateApplicabilityIcon
     * treats null like false.
     */
    private Boolean applicable = false;
    /**
     * Whether the comment field is shown; expandComment and collapseComment return early when it
     * already matches.
     */
    private boolean sectionExpanded;

    /**
     * selectedIndex always indexes this full list, even when populateSections shows only the
     * sections of one department.
     */
    private ArrayList<AuditSectionEntity> sections;
    private ArrayList<SubTypeDataEntity> departments;
    /**
     * Set by setProgram; gates the comment field and the applicability icon.
     */
    private boolean programEditable;
    public ArrayList<AuditStatusLookupsEntity> statusOptions;
    public String programEntityId;
    public String departmentProgramId;


    private AuditProgramEntity program;
    private SectionChangeListener listener;

    private boolean pendingFlag = false;

    /**
     * Set just before each programmatic setText on the comment, so the afterTextChanged that
     * follows does not mark the section Modified; exactly one callback consumes it.
     */
    private boolean skipNextTextChange;

    /**
     * Index into sections, or -1 when no section matches the department filter; its string form is
     * also the option value in sectionSelect.
     */
    public int selectedIndex;

    /**
     * Null means no department filter. Null or 0 makes status changes update the program row
     * instead of a department row.
     */
    public Long selectedSubtypeId;
    public Long selectedStatusId;
    public String statusText;
    public boolean autoApplyDisabled = false;
    public boolean fromViewPage = false;
    public String pendingStatusText;
    public String statusDescription;
    public String extraText;
    /**
     * Taken from the first status option in setStatusOptions and passed to configureStatus during
     * inflation.
     */
    Long statusSubTypeId;
    /**
     * Each of these characters is removed from comment input by invalidCharFilter.
     */
    private String invalidChars = "<>/\\";
    boolean busyFlag = false;
    boolean updatingFlag = false;

    public interface SectionChangeListener {
        void onSectionChanged(AuditSection section, String sectionId, Long subtypeId, Boolean applicable);
    }

    public AuditSection(Context context) {

        this(context, null);
    }

    public AuditSection(Context context, AttributeSet attrs) {

        this(context, attrs, 0);
    }

    /**
     * Only the two icon colors are read here; the child views are looked up later, in
     * onFinishInflate.
     */
    public AuditSection(Context context, AttributeSet attrs, int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        this.context = context;
        activeColor = context.getResources().getColor(ColorIds.iconActive);
        inactiveColor = context.getResources().getColor(ColorIds.iconInactive);
    }

    /**
     * The expand icon toggles the comment field. The applicability icon checks the selected index
     * first: a section marked not applicable is switched back at once, while marking an applicable
     * section not applicable first asks for confirmation, because the message warns that saved
     * data will be lost.
     */
    @Override
    public void onClick(View view) {

        if (view == expandIcon) {
            if (sectionExpanded) {
                collapseComment();
            } else {
                expandComment();
            }
        } else if (view == applicabilityIcon) {
            // Skips the click when populateSections found no section for the department
            // (selectedIndex -1).
            if (selectedIndex >= 0 && selectedIndex < sections.size()) {
                if (applicable) {
                    applicable = !applicable;
                    sections.get(selectedIndex).Modified = true;
                    commitSection();
                } else {
                    // Both buttons share this listener; only the positive button flips the flag.
                    // It reads selectedIndex when confirmed, not when the dialog opened.
                    final DialogInterface.OnClickListener listener =
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == AlertDialog.BUTTON_POSITIVE) {
                                        applicable = !applicable;
                                        sections.get(selectedIndex).Modified = true;
                                        commitSection();
                                    }
                                }
                            };
                    LabelManager labels = LabelManager.getInstance();
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(context)
                                    .setMessage(
                                            labels.getLabel(
                                                    "msgYouareabouttodeleteSectionApplicabilityAlltheDataSavedWillBeLostContinue",
                                                    11))
                                    .setPositiveButton(labels.getLabel("lblYes", 9), listener)
                                    .setNegativeButton(labels.getLabel("lblNo", 9), listener);
                    builder.show();
                }
            }
        }
    }

    /**
     * Looks up and styles the child views, installs this object as the click listener, text
     * watcher and SingleSelect listener, and sets the localized hints.
     */
    @Override
    protected void onFinishInflate() {

        super.onFinishInflate();

        LabelManager labels = LabelManager.getInstance();
        Typeface fontFamilyName =
                Typeface.createFromAsset(context.getAssets(), "fonts/MaterialIcons-Regular.ttf");
        expandIcon = (ImageView) findViewById(ResourceIds.expandCommentView);
        expandIcon.setImageResource((DrawableRes.ic_expand_comment));
        expandIcon.setOnClickListener(this);
        applicabilityIcon = (ImageView) findViewById(ResourceIds.applicabilityView);
        applicabilityIcon.setImageResource((DrawableRes.ic_applicable));
        applicabilityIcon.setOnClickListener(this);
        commentLayout = (TextInputLayout) findViewById(ResourceIds.commentViewWrapper);
        // Every typed or pasted comment passes through invalidCharFilter before it reaches the
        // Editable.
        commentLayout.getEditText().setFilters(new InputFilter[]{invalidCharFilter});
        commentLayout.getEditText().addTextChangedListener(this);
        commentLayout.setHint(labels.getLabel("lblComment", 9));
        sectionSelect = (SingleSelect) findViewById(ResourceIds.sectionSelect);
        sectionSelect.setPadding(16, 0, 16, 0);
        sectionSelect.setBackgroundResource(DrawableRes.bg_single_select);
        sectionSelect.resetBackground();
        sectionSelect.setSingleSelectListener(this);
        sectionSelect.setHint(labels.getLabel("lblSelectAuditSection", 11));

        departmentSelect = (SingleSelect) findViewById(ResourceIds.departmentSelect);
        departmentSelect.setBackgroundResource(DrawableRes.bg_single_select);
        departmentSelect.setPadding(16, 0, 16, 0);
        departmentSelect.resetBackground();
        departmentSelect.setSingleSelectListener(this);
        departmentSelect.setListenerAndConfirm(this, true);
        departmentSelect.setHint(labels.getLabel("lblSelectAuditDepartment", 11));

        // Overwrites the shared static selector, so the row inflated last owns it.
        programStatusSelect = (SingleSelect) findViewById(ResourceIds.programStatus);
        programStatusSelect.setBackgroundResource(DrawableRes.bg_single_select);
        programStatusSelect.setPadding(16, 0, 16, 0);
        programStatusSelect.resetBackground();
        programStatusSelect.setListenerAndLock(this, true);
        programStatusSelect.setHint(LabelManager.getInstance().getLabel("lblProgramStatus", 11));
        // With enable false the program argument is not read, so a null program here is fine; the
        // selector is shown but disabled.
        configureStatus(false, program, statusSubTypeId);
        // Sets the applicability icon; with no sections yet, this only sends a listener
        // notification for selectedIndex 0.
        saveSectionEdit();
    }

    /**
     * Shrinks the comment field from its measured height to zero, then hides it with GONE on the
     * final frame so that it stops taking space.
     */
    private void collapseComment() {

        if (!sectionExpanded) {
            return;
        }

        final int initialHeight = commentLayout.getMeasuredHeight();

        Animation a =
                new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        // The last frame uses GONE instead of height 0, so the field stays hidden
                        // even if a later layout pass recomputes its height.
                        if (interpolatedTime == 1) {
                            commentLayout.setVisibility(View.GONE);
                        } else {
                            commentLayout.getLayoutParams().height =
                                    initialHeight - (int) (initialHeight * interpolatedTime);
                            commentLayout.requestLayout();
                        }
                    }

                    @Override
                    public boolean willChangeBounds() {

                        return true;
                    }
                };

        // Collapse speed of 1dp/ms
        a.setDuration(
                (int) (initialHeight / commentLayout.getContext().getResources().getDisplayMetrics().density));
        commentLayout.startAnimation(a);
        sectionExpanded = false;
    }

    private void expandComment() {

        if (sectionExpanded) {
            return;
        }

        // Measures the wrap-content height first so the animation has a target, then starts from
        // height 1 with the view visible, to avoid a jump to full size.
        commentLayout.measure(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        final int targetHeight = commentLayout.getMeasuredHeight();
        commentLayout.getLayoutParams().height = 1;
        commentLayout.setVisibility(View.VISIBLE);

        Animation a =
                new Animation() {

                    @Override
                    protected void applyTransformation(float interpolatedTime, Transformation t) {

                        // The final frame switches to WRAP_CONTENT, so the field can still grow or
                        // shrink with later comment text.
                        commentLayout.getLayoutParams().height =
                                (interpolatedTime == 1) ? LayoutParams.WRAP_CONTENT : (int) (targetHeight * interpolatedTime);
                        commentLayout.requestLayout();
                    }

                    @Override
                    public boolean willChangeBounds() {

                        return true;
                    }
                };

        // Expand speed of 1dp/ms
        a.setDuration(
                (int) (targetHeight / commentLayout.getContext().getResources().getDisplayMetrics().density));
        commentLayout.startAnimation(a);
        sectionExpanded = true;
    }

    /**
     * Rebuilds the section options for the current department filter and selects the first match.
     * Option values are indexes in the full list: if sections at indexes 2 and 4 match department
     * 5, the options are "2" and "4" and selectedIndex becomes 2.
     */
    private void populateSections() {

        if (sections == null) {
            return;
        }
        // Reset so that the loop can record the first match and a filter with no matches leaves
        // -1.
        selectedIndex = -1;

        ArrayList<Option> options = new ArrayList<>();
        options.clear();
        for (int i = 0, size = sections.size(); i < size; i++) {
            AuditSectionEntity section = sections.get(i);

            if (selectedSubtypeId == null || selectedSubtypeId.equals(section.SubTypeDataId)) {
                Option option = new Option();
                option.value = AppUtils.longToString(i);
                option.id = option.value;
                option.title = section.Name;
                // The entity is attached to an option only on the view page, and only for sections
                // that already have an EntityId.
                if (section.EntityId != null && isFromViewPage()) {

                    option.setSectionEntity(section);
                }
                options.add(option);

                if (selectedIndex == -1) {
                    selectedIndex = i;
                }
            }
        }
        SingleSelect.SingleSelectAdapter adapter = new SingleSelect.SingleSelectAdapter(context, LayoutIds.li_section, options);
        sectionSelect.setAdapter(adapter);
        if (selectedIndex != -1) {
            sectionSelect.setValue(String.valueOf(selectedIndex));
            // Loads the selected section's state; skipNextTextChange keeps the setText below from
            // marking it Modified.
            applicable = !sections.get(selectedIndex).SectionApplicability;
            skipNextTextChange = true;
            commentLayout
                    .getEditText()
                    .setText(sections.get(selectedIndex).Comment);
        } else {
            sectionSelect.setValue(null);
        }
        sectionSelect.setClearButtonEnabled(false);
        // The comment can be edited only when a section is selected and the program is editable.
        commentLayout.setEnabled((selectedIndex != -1) && programEditable);
        saveSectionEdit();
    }

    /**
     * Writes the comment and applicability back into the selected section, then notifies the
     * listener. It passes null for applicability, which tells listeners that this is an ordinary
     * edit and not an applicability toggle.
     */
    private void saveSectionEdit() {

        updateApplicabilityIcon();
        if (sections != null && selectedIndex >= 0 && selectedIndex < sections.size()) {
            String comment = commentLayout.getEditText().getText().toString();

            AuditSectionEntity section = sections.get(selectedIndex);
            section.Comment = comment;
            // The applicability icon is usable only when the program permits it, the program is
            // editable and the section is not mandatory (SectionMandatoryYN equals 0); a null flag
            // counts as mandatory.
            boolean canEditApplicability =
                    (program != null)
                            && program.CanSetApplicability
                            && programEditable
                            && section.SectionMandatoryYN != null
                            && section.SectionMandatoryYN == 0;

            if (canEditApplicability) {
                applicabilityIcon.setEnabled(true);
                applicabilityIcon.setAlpha(1f);
            } else {
                applicabilityIcon.setEnabled(false);
                applicabilityIcon.setAlpha(0.4f);
            }

            section.SectionApplicability = !(applicable);
            expandIcon.setColorFilter((comment.length() > 0) ? activeColor : inactiveColor);
        }

        // The listener is notified even with no valid selection, and then receives "-1" as the
        // section id.
        if (listener != null) {
            listener.onSectionChanged(
                    this, AppUtils.longToString(selectedIndex), selectedSubtypeId, null);
        }
    }

    /**
     * Assigned in a field initializer, so it already exists when onFinishInflate installs it on
     * the comment EditText.
     */
    private InputFilter invalidCharFilter =
            new InputFilter() {

                public CharSequence filter(
                        CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

                    // Drops every character of invalidChars from the inserted text, so a typed
                    // "/" and the "<" of a pasted "a<b" are both dropped. Returning null keeps the
                    // input unchanged.
                    if (source != null) {
                        StringBuilder kept = new StringBuilder();
                        for (int i = start; i < end; i++) {
                            if (invalidChars.indexOf(source.charAt(i)) < 0) {
                                kept.append(source.charAt(i));
                            }
                        }
                        if (kept.length() < end - start) {
                            return kept.toString();
                        }
                    }
                    return null;
                }
            };

    /**
     * Same write-back as saveSectionEdit, but it leaves the icon's enabled state alone and passes
     * the new applicable value to the listener, which marks this call as an applicability change.
     */
    private void commitSection() {

        updateApplicabilityIcon();
        if (sections != null && selectedIndex >= 0 && selectedIndex < sections.size()) {
            String comment = commentLayout.getEditText().getText().toString();

            AuditSectionEntity section = sections.get(selectedIndex);
            section.Comment = comment;
            section.SectionApplicability = !(applicable);
            expandIcon.setColorFilter((comment.length() > 0) ? activeColor : inactiveColor);
        }

        if (listener != null) {
            listener.onSectionChanged(
                    this, AppUtils.longToString(selectedIndex), selectedSubtypeId, applicable);
        }
    }

    /**
     * Handles a value change from any of the three selectors, telling them apart by view identity.
     */
    @Override
    public void OnTextChanged(SingleSelect view, String text) {

        if (view == sectionSelect) {
            AuditManager.getInstance().enabled = true;
            // A cleared section selection empties the comment and resets applicability, then
            // returns without saving or notifying the listener.
            if (text == null) {
                skipNextTextChange = true;
                commentLayout.getEditText().setText(null);
                applicable = false;
                return;
            }

            // The text is the option value, which is an index into sections; text that is not a
            // number leaves the selection unchanged but still saves.
            Long index = AppUtils.toLongOrNull(text);
            if (index != null) {
                selectedIndex = index.intValue();
                AuditSectionEntity section = sections.get(selectedIndex);
                applicable = !section.SectionApplicability;

                skipNextTextChange = true;
                commentLayout.getEditText().setText(section.Comment);
            }

            saveSectionEdit();
        } else if (view == departmentSelect) {
            AuditManager.getInstance().enabled = true;

            // A non-numeric or null value clears the filter, and populateSections then lists every
            // section.
            selectedSubtypeId = AppUtils.toLongOrNull(text);
            populateSections();

            // Unless automatic apply is disabled, picking a department also reloads that
            // department's current and next statuses.
            if (!autoApplyDisabled) refreshStatus(selectedSubtypeId);
        } else if (view == programStatusSelect) {
            LabelManager labels = LabelManager.getInstance();
            String dialogMessage = labels.getLabel("msgAreYouSureYouWantToChangeTheStatusTo", 11) + " " + AuditSection.programStatusSelect.getText() + " " + labels.getLabel("msgItCanNotBeReverted", 11);

            // The default message embeds the selector's current text. The first matching case
            // replaces it: a status that locks the questionnaire, or the last status of a program
            // that locks on close.
            selectedStatusId = AppUtils.toLongOrNull(text);

            if (AuditManager.getInstance().isStatusLocked(selectedStatusId)) {
                dialogMessage = labels.getLabel("msgQuestionnaireResponsesWillbeLockedForEditing", 11);
            } else if (AuditManager.getInstance().isProgramLockedOnClose(programEntityId)
                    && AuditManager.getInstance().isLastProgramStatus(selectedStatusId)) {
                dialogMessage = labels.getLabel("msgEntireAuditProgramwillbelockedforeditingYoucanupdateopenFindingsActionItemsandaddnewActionItems", 11);
            }

            // Looked up before the dialog opens, so the confirm callback acts on the status chosen
            // now.
            AuditStatusLookupsEntity item = AuditManager.getInstance().getStatusLookup(selectedStatusId, selectedSubtypeId, programEntityId);

            DialogInterface.OnClickListener listener =
                    (dialog, which) -> onStatusConfirmed(item, dialog, which);

            // Not cancelable, so the user must press OK or Cancel, and Cancel restores the
            // previous options.
            AlertDialog.Builder builder =
                    new AlertDialog.Builder(context)
                            .setTitle(labels.getLabel("lblConfirm", 9))
                            .setMessage(dialogMessage)
                            .setCancelable(false)
                            .setPositiveButton(labels.getLabel("lblOk", 9), listener)
                            .setNegativeButton(labels.getLabel("lblCancel", 9), listener);
            builder.show();
        }
    }

    /**
     * On OK, with no department or department 0, it updates the program's status, reloads the next
     * statuses with subtype 0 and recomputes the edit state. Otherwise it updates the department
     * row and reloads through refreshStatus. On Cancel it restores the stored options and text.
     */
    private void onStatusConfirmed(AuditStatusLookupsEntity item, DialogInterface dialog, int which) {
        switch (which) {
            case AlertDialog.BUTTON_POSITIVE:
                if (selectedSubtypeId == null || selectedSubtypeId == 0) {
                    String strSQL = "UPDATE auditprogram SET ProgramStatusId ='" + selectedStatusId + "'  WHERE EntityId = '" + item.AuditProgramEntityId + "'";
                    DatabaseManager.getInstance().execSql(strSQL);

                    String description = AuditManager.getInstance().getStatusDescription(programEntityId, selectedStatusId, 0L);
                    setStatusOptions(AuditManager.getInstance().getNextStatusLookups(programEntityId, selectedStatusId, 0L), description);

                    boolean locked = AuditManager.getInstance().isStatusLocked(item.StatusId);
                    boolean isLast = AuditManager.getInstance().isLastProgramStatus(item.StatusId);
                    setEditState(locked, isLast, false);
                } else {
                    String strSQL = "UPDATE auditsubTypeDatas SET SubTypeProgramStatusID ='" + selectedStatusId + "'  WHERE AuditProgramEntityId = '" + item.AuditProgramEntityId + "'" + "and SubTypeDataId = '" + selectedSubtypeId + "'";
                    DatabaseManager.getInstance().execSql(strSQL);
                    refreshStatus(selectedSubtypeId);
                }
                // The broadcast goes out only when saveStatusLookup succeeds. Its action is this
                // class's name, and it carries the subtype (0 when none) and the program entity
                // id.
                if (AuditManager.getInstance().saveStatusLookup(item)) {
                    Intent mIntent = new Intent(AuditSection.class.getName());
                    Bundle mBundle = new Bundle();
                    if (selectedSubtypeId != null) {
                        mBundle.putLong("SELECTED_SUBTYPE", selectedSubtypeId);
                    } else {
                        mBundle.putLong("SELECTED_SUBTYPE", 0);
                    }
                    mBundle.putString("ENTITYID", programEntityId);
                    mIntent.putExtras(mBundle);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(mIntent);
                }

                break;

            case AlertDialog.BUTTON_NEGATIVE:
                setStatusOptions(statusOptions, statusText);
                dialog.dismiss();
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Only user edits reach the save path, because programmatic setText calls consume
     * skipNextTextChange first.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (skipNextTextChange) {
            skipNextTextChange = false;
        } else {
            // With sections null or selectedIndex -1, the lookup throws and the exception is
            // swallowed, so text typed while no section is selected is not stored.
            try {
                AuditSectionEntity section = sections.get(selectedIndex);
                section.Modified = true;
                saveSectionEdit();
            } catch (RuntimeException e) {
            }
        }
    }

    public AuditProgramEntity getProgram() {

        return program;
    }

    /**
     * Checks the flags in priority order, and the first true one wins. The first flag enables and
     * focuses the comment; isFromView only focuses it; lockOnCloseFlag makes the comment
     * unfocusable. Only in the final branch can the applicability icon become enabled, which needs
     * a program that allows it and is editable. Before inflation it does nothing.
     */
    public void setEditState(boolean laststatusFlag, boolean lockOnCloseFlag, boolean isFromView) {

        if (applicabilityIcon != null) {
            if (laststatusFlag) {
                applicabilityIcon.setEnabled(false);
                commentLayout.setEnabled(true);
                commentLayout.getEditText().setFocusableInTouchMode(true);
                commentLayout.getEditText().requestFocus();
            } else if (isFromView) {
                applicabilityIcon.setEnabled(false);
                commentLayout.getEditText().setFocusableInTouchMode(true);
                commentLayout.getEditText().requestFocus();
            } else if (lockOnCloseFlag) {
                applicabilityIcon.setEnabled(false);
                commentLayout.getEditText().setFocusable(false);
            } else {
                if ((null != program) && (program.CanSetApplicability && programEditable)) {
                    applicabilityIcon.setEnabled(true);

                } else {
                    applicabilityIcon.setEnabled(false);
                }
                commentLayout.getEditText().setFocusableInTouchMode(true);
                commentLayout.getEditText().requestFocus();
            }
        }
    }

    /**
     * A locked, completed or pending audit leaves the section row read-only: applicability, comment
     * and program status can no longer be changed. Otherwise the row keeps the state set by
     * setProgram and setEditState.
     */
    public void setAuditState(Boolean locked, Boolean completed, Boolean pending) {
        // Only disables views and never re-enables them; the status selector is the shared static
        // one, so this affects every row.
        if (applicabilityIcon != null && (AppUtils.isTrue(locked) || AppUtils.isTrue(completed) || AppUtils.isTrue(pending))) {
            applicabilityIcon.setEnabled(false);
            commentLayout.setEnabled(false);
            programStatusSelect.setEnabled(false);
        }
    }

    public void hideProgramStatus() {

        // Acts on the shared static selector, so it hides the status for every row.
        programStatusSelect.setVisibility(GONE);
    }

    public void hideIcons() {

        applicabilityIcon.setVisibility(GONE);
        expandIcon.setVisibility(GONE);
    }

    public boolean isFromViewPage() {

        return fromViewPage;
    }

    public void setFromViewPage(boolean fromViewPage) {

        this.fromViewPage = fromViewPage;
    }

    public void setListener(SectionChangeListener listener) {

        this.listener = listener;
    }

    /**
     * program must be non-null. A program is editable when it is not yet saved or has CanUpdate,
     * so Saved true with CanUpdate false leaves the comment read-only.
     */
    public void setProgram(AuditProgramEntity program) {

        {
            this.program = program;
            boolean canUpdateWebSource = !program.Saved || program.CanUpdate;
            programEditable = canUpdateWebSource;
            commentLayout.setEnabled(programEditable);
        }
    }

    private void updateApplicabilityIcon() {

        // Null is shown with the applicable icon.
        applicabilityIcon.setImageResource(
                (applicable != null && applicable) ? DrawableRes.ic_not_applicable : DrawableRes.ic_applicable);
    }

    /**
     * A different list replaces the current one and is repopulated. An equal list instead restores
     * the stored PreviousIndex setting as the section value, unless the setting is absent or "-1".
     */
    public void setSections(ArrayList<AuditSectionEntity> sections) {

        if (!AppUtils.objectsEqual(this.sections, sections)) {
            this.sections = sections;
            populateSections();
        } else if (SecureSettings.getInstance().getConfigValue("PreviousIndex") != null
                && !SecureSettings.getInstance()
                .getConfigValue("PreviousIndex")
                .toString()
                .equals("-1")) {
            sectionSelect.setValue(
                    SecureSettings.getInstance().getConfigValue("PreviousIndex").toString());
        }
    }

    /**
     * enable must be non-null because it is unboxed. When the status is enabled, the global
     * EnableLockQuestionnaireAndAuditClose setting is off (its default is false) and
     * QuestionnaireAutoCloseAuditYN is 1, the audit is closed automatically. Either way the
     * selector ends up visible.
     */
    public void configureStatus(Boolean enable, AuditProgramEntity program, Long subTypeId) {

        if (enable) {
            programStatusSelect.setBackgroundResource(DrawableRes.bg_single_select);

            programStatusSelect.setEnabled(true);

            boolean enableLockQuestionnaireClose =
                    ModuleSyncManager.getInstance()
                            .getBooleanSetting("EnableLockQuestionnaireAndAuditClose", 11L, false);
            if (!enableLockQuestionnaireClose) {
                if (program.QuestionnaireAutoCloseAuditYN == 1) {
                    autoCloseAudit(program, subTypeId);
                }
            }

        } else {
            programStatusSelect.setBackgroundResource(DrawableRes.bg_single_select_disabled);
            programStatusSelect.setEnabled(false);
        }
        programStatusSelect.setVisibility(VISIBLE);
    }

    /**
     * Sets the program, or the given department, directly to the last program status with no
     * confirmation. statusOptions is cleared so that setStatusOptions(null, text) locks the
     * selector and shows only the new description.
     */
    public void autoCloseAudit(AuditProgramEntity program, Long subTypeId) {

        Long lastStatus = AuditManager.getInstance().getLastProgramStatusId();
        pendingStatusText = AuditManager.getInstance().getLastProgramStatusDescription();
        statusOptions = null;
        String strSQL = "";
        if (subTypeId == null || subTypeId == 0) {
            strSQL =
                    "UPDATE auditprogram SET ProgramStatusId ='"
                            + lastStatus
                            + "'  WHERE EntityId = '"
                            + program.EntityId
                            + "'";
            DatabaseManager.getInstance().execSql(strSQL);

        } else {
            strSQL =
                    "UPDATE auditsubTypeDatas SET SubTypeProgramStatusID ='"
                            + lastStatus
                            + "'  WHERE AuditProgramEntityId = '"
                            + program.EntityId
                            + "'"
                            + "and SubTypeDataId = '"
                            + subTypeId
                            + "'";
            DatabaseManager.getInstance().execSql(strSQL);
        }

        // When there is no last-status description, pendingStatusText is cleared and the selector
        // text is left unchanged.
        if (AuditManager.getInstance().getLastProgramStatusDescription() != null) {
            setStatusOptions(null, pendingStatusText);
        } else {
            pendingStatusText = null;
        }
    }

    /**
     * A null or empty list locks the selector. A new non-empty list rebuilds the adapter, with
     * StatusId as the option id and Description as the value and title. Passing the same list, or
     * an empty one, only updates the shown text, and only when a description is given.
     */
    public void setStatusOptions(
            ArrayList<AuditStatusLookupsEntity> statusOption, String statusDescriptionText) {

        if (statusOption == null || statusOption.isEmpty()) {
            AuditSection.programStatusSelect.setListenerAndLock(this, true);
        }
        if (!AppUtils.objectsEqual(statusOptions, statusOption)
                && statusOption != null
                && !statusOption.isEmpty()) {
            AuditSection.programStatusSelect.setSingleSelectListener(this);
            statusOptions = statusOption;
            statusText = statusDescriptionText;
            AuditSection.programStatusSelect.setVisibility(VISIBLE);
            ArrayList<Option> options = new ArrayList<Option>();

            for (int i = 0, size = statusOptions.size(); i < size; i++) {
                AuditStatusLookupsEntity status = statusOptions.get(i);
                Option option = new Option();
                option.value = status.Description;
                option.id = String.valueOf(status.StatusId);
                option.title = status.Description;
                // After the loop this holds the last entry's description.
                statusDescription = option.title;
                // The loop below overwrites this with the first entry's program id.
                programEntityId = status.AuditProgramEntityId;
                options.add(option);
            }

            SingleSelect.SingleSelectAdapter adapter = new SingleSelect.SingleSelectAdapter(context, LayoutIds.li_section, options);
            AuditSection.programStatusSelect.setAdapter(adapter);

            for (int i = 0, size = statusOptions.size(); i < size; i++) {

                if (i == 0) {
                    AuditStatusLookupsEntity status = statusOptions.get(i);
                    programEntityId = status.AuditProgramEntityId;
                    statusSubTypeId = status.SubTypeDataId;
                }
                AuditSection.programStatusSelect.setHint(
                        LabelManager.getInstance().getLabel("lblProgramStatus", 11));
                AuditSection.programStatusSelect.setText(statusDescriptionText);
            }
        } else {
            if (statusDescriptionText != null) {
                if (statusOption == null || statusOption.isEmpty()) {
                    AuditSection.programStatusSelect.setAdapter(null);
                }
                statusText = statusDescriptionText;
                AuditSection.programStatusSelect.setText(statusDescriptionText);
            }
        }
    }

    /**
     * Picks the hint by exact match on four ids and leaves it unchanged for any other value;
     * subTypeId must be non-null because the comparison unboxes it.
     */
    public void setDepartmentHintLabel(Long subTypeId) {
        if (subTypeId == 1000) {
            departmentSelect.setHint(LabelManager.getInstance().getLabel("lblSelectByDept", 11));
        } else if (subTypeId == 1001) {
            departmentSelect.setHint(LabelManager.getInstance().getLabel("lblSelectByEmployee", 11));
        } else if (subTypeId == 1002) {
            departmentSelect.setHint(LabelManager.getInstance().getLabel("lblSelectByAsset", 11));
        } else if (subTypeId == 1003) {
            departmentSelect.setHint(LabelManager.getInstance().getLabel("lblSelectByContractor", 11));
        }
    }

    /**
     * Runs only for a list that differs from the current one. Option values are SubTypeDataId
     * strings, and the department hierarchy is used as the subtitle. The first department is
     * preselected, which sets selectedSubtypeId and departmentProgramId; a null or empty list
     * hides the selector.
     */
    public void setDepartments(ArrayList<SubTypeDataEntity> departments) {
        if (!AppUtils.objectsEqual(this.departments, departments)) {
            this.departments = departments;

            if (departments != null && !departments.isEmpty()) {
                departmentSelect.setVisibility(VISIBLE);
                ArrayList<Option> options = new ArrayList<Option>();

                for (int i = 0, size = departments.size(); i < size; i++) {
                    SubTypeDataEntity department = departments.get(i);
                    Option option = new Option();
                    option.value = AppUtils.longToString(department.SubTypeDataId);
                    option.id = option.value;
                    option.title = department.SubTypeDataName;
                    String deptHierarchy = department.DeptHierarchy;
                    if (deptHierarchy != null) {
                        option.subtitle = deptHierarchy;
                    }
                    options.add(option);
                    // This ends holding the last department's program id, but the preselection
                    // loop below resets it to the first department's.
                    departmentProgramId = department.AuditProgramEntityId;
                }

                SingleSelect.SingleSelectAdapter adapter = new SingleSelect.SingleSelectAdapter(context, LayoutIds.li_section, options);
                departmentSelect.setAdapter(adapter);
                departmentSelect.setClearButtonEnabled(false);
                for (int i = 0, size = departments.size(); i < size; i++) {

                    if (i == 0) {
                        SubTypeDataEntity department = departments.get(i);
                        departmentSelect.setValue(options.get(i).value);
                        selectedSubtypeId = department.SubTypeDataId;
                        departmentProgramId = department.AuditProgramEntityId;
                    }
                    // Runs once per department, so the listener is notified that many times.
                    saveSectionEdit();
                }
            } else {
                departmentSelect.setVisibility(GONE);
            }
        }
    }

    /**
     * Does nothing until setDepartments has set departmentProgramId. The first lookup entry is the
     * current status: it sets AuditManager.disabled and the edit state, and its successors become
     * the selectable options.
     */
    public void refreshStatus(Long subTypeId) {
        if (departmentProgramId != null) {
            ArrayList<AuditStatusLookupsEntity> statuses = AuditManager.getInstance().getStatusLookups(departmentProgramId, subTypeId);
            if (statuses != null && !statuses.isEmpty()) {
                boolean disableFlag = AuditManager.getInstance().isCaLastStatus(statuses.get(0).StatusId);
                AuditManager.getInstance().disabled = disableFlag;
            }
            if (statuses != null && !statuses.isEmpty()) {
                ArrayList<AuditStatusLookupsEntity> nextStatuses = AuditManager.getInstance().getNextStatusLookups(departmentProgramId, statuses.get(0).StatusId, subTypeId);
                // An empty result is stored first, so statusOptions matches the locked,
                // option-less selector that setStatusOptions then shows.
                if (nextStatuses.isEmpty()) {
                    statusOptions = nextStatuses;
                }
                setStatusOptions(nextStatuses, statuses.get(0).Description);
                boolean locked = AuditManager.getInstance().isStatusLocked(statuses.get(0).StatusId);
                boolean isLast = AuditManager.getInstance().isLastProgramStatus(statuses.get(0).StatusId);
                setEditState(locked, isLast, false);
            }
        }
    }
}
