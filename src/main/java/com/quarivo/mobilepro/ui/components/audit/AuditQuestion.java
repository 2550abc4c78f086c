/*
 * Renders one audit question as a custom LinearLayout: a numbered title, an answer dropdown or a
 * free-text response, a collapsible comment box, and finding, action, document and help icons.
 * onFinishInflate must run before setQuestion, because it looks up the child views and attaches
 * the filters and listeners. setQuestion binds an AuditQuestionEntity, fills the dropdown from
 * AuditManager, and ends with updateIcons, which tints and enables the icons from finding,
 * action-item, attachment and comment state. Each user edit writes to the shared entity, sets
 * Modified, calls the OnQuestionChangedListener and sends a local broadcast with an integer code
 * and the entity under "extra". Receivers registered while attached re-tint the finding icon when
 * a finding is deleted or retained.
 */
package com.quarivo.mobilepro.ui.components.audit;

import app.res2.ColorIds;
import app.res2.DrawableRes;
import app.res2.LayoutIds;
import app.res2.ResourceIds;

import app.util.AppUtils;
import app.util.StyledTypefaceSpan;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.quarivo.mobilepro.data.audits.AuditAnswerEntity;
import com.quarivo.mobilepro.data.audits.AuditFindingEntity;
import com.quarivo.mobilepro.data.audits.AuditProgramEntity;
import com.quarivo.mobilepro.data.audits.AuditQuestionEntity;
import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.components.SingleSelect;
import com.quarivo.mobilepro.ui.components.UnderlinedTextInput;
import com.quarivo.mobilepro.ui.components.customtextinput.CustomTextInputLayout;

import app.audit.AuditActionItemManager;
import app.audit.AuditManager;

import app.core.AppContextHolder;
import app.core.AttachmentProvider;
import app.core.LabelManager;

import logging.Logger;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * One instance serves as the click listener for the icons and the clear button, as the TextWatcher
 * for the comment field, and as the SingleSelect listener for the dropdown.
 */
public class AuditQuestion extends LinearLayout implements View.OnClickListener, TextWatcher, SingleSelect.SingleSelectListener {

    private final Context context;
    /**
     * Raw list of AuditAnswerEntity loaded in setQuestion. Dropdown option ids are indexes into
     * this list, so OnTextChanged turns the chosen value back into an answer through it.
     */
    private ArrayList answers;
    private UnderlinedTextInput answerInput;
    private AuditQuestionEntity question;
    /**
     * Set when an expand or collapse animation starts, not when it ends. A click during an
     * animation therefore starts the opposite one.
     */
    private boolean commentExpanded;
    private boolean editable = true;
    /**
     * Index into answers of the chosen answer. It is -1 when nothing is chosen or after a
     * free-text response replaces the answer, and updateIcons bounds-checks it before use.
     */
    private int selectedIndex = -1;

    /**
     * Returns only what setModifiedApplicability stored; setSectionApplicability does not change
     * it.
     */
    public Boolean getModifiedApplicability() {
        return modifiedApplicability;
    }

    private Boolean modifiedApplicability;
    /**
     * Refreshed only in OnTextChanged and only when ProgramQuestionPK is non-null, so otherwise it
     * keeps its previous value. resolveFindingState uses its own local of the same name instead.
     */
    private Boolean hasFinding = false;
    private LinearLayout optionsContainer;
    private TextView questionTitle;
    private SingleSelect singleSelect;
    private ImageView findingIcon;
    private ImageView actionIcon;
    private ImageView commentIcon;
    private ImageView documentIcon;
    private ImageView helpIcon;
    private TextInputLayout commentLayout;
    private View border;
    private OnQuestionChangedListener listener;
    private LinearLayout responseFooter;
    private LinearLayout responseContainer;
    private CustomTextInputLayout responseLayout;
    private CustomTextInputLayout plainTextLayout;
    /**
     * Set to true when the response is emptied by the clear button or by leaving an empty input.
     * Once set, setQuestion no longer copies the stored response into the input, and this class
     * never sets it back to false.
     */
    private Boolean responseCleared = false;
    private ImageButton clearButton;

    /**
     * Characters stripped by invalidCharFilter, which is attached to both the response input and
     * the comment field.
     */
    private String invalidChars = "<>/\\";
    private InputFilter invalidCharFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Drops every character of invalidChars from the inserted text, so a typed "<" and the
            // "<" of a pasted "a<b" are both dropped. Returning null keeps the source unchanged.
            if (source != null) {
                StringBuilder kept = new StringBuilder();
                for (int i = start; i < end; i++) {
                    if (invalidChars.indexOf(source.charAt(i)) < 0) {
                        kept.append(source.charAt(i));
                    }
                }
                // Comparing lengths tells whether anything was dropped. For source "a<b" with
                // start 0 and end 3, kept is "ab", and 2 < 3 returns "ab".
                if (kept.length() < end - start) {
                    return kept.toString();
                }
            }
            return null;
        }
    };
    /**
     * Theme colours are resolved once in the constructor; updateIcons and resolveFindingState tint
     * the icons with these values.
     */
    private final int titleColor;
    private final int highlightColor;
    private final int inactiveColor;
    private final int activeColor;
    private final int alertColor;
    private final int commentColor;
    private final int actionColor;
    public String label;
    private View placeholderView;
    /**
     * Kept final so the exact instances registered in onAttachedToWindow can be unregistered in
     * onDetachedFromWindow.
     */
    private final BroadcastReceiver deleteReceiver;
    private final BroadcastReceiver retainReceiver;

    /**
     * Delegates with a defStyleAttr of 0.
     */
    public AuditQuestion(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * The receivers read question and findingIcon only when a message arrives, so a matching
     * broadcast assumes onFinishInflate and setQuestion have already run.
     */
    public AuditQuestion(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Re-tints the finding icon when the finding of this question is deleted.
        deleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The extra is matched case-insensitively against both EntityId and the PK as
                // text, so either key identifies this question; for example, PK 42 matches an
                // extra of "42".
                if (action.equalsIgnoreCase("Finding_Delete")) {
                    if (intent.getStringExtra("Finding_Delete") != null) {
                        if (intent.getStringExtra("Finding_Delete").equalsIgnoreCase(question.EntityId) || intent.getStringExtra("Finding_Delete").equalsIgnoreCase(String.valueOf(question.ProgramQuestionPK))) {
                            // After a delete, a choice question goes back to the alert tint, the
                            // same tint resolveFindingState gives it with no finding. A free-text
                            // question loses its tint entirely.
                            if( !question.FreeTextResponseYN){
                                findingIcon.setColorFilter(context.getResources().getColor(ColorIds.text_alert));
                            }else{
                                findingIcon.setColorFilter(null);
                            }
                        }
                    }
                }
            }
        };
        // Re-tints the finding icon when the finding of this question is kept.
        retainReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equalsIgnoreCase("Finding_Retain")) {
                    if (intent.getStringExtra("Finding_Retain") != null) {
                        if (intent.getStringExtra("Finding_Retain").equalsIgnoreCase(question.EntityId) || intent.getStringExtra("Finding_Retain").equalsIgnoreCase(String.valueOf(question.ProgramQuestionPK))) {
                            // A retained finding gets the active colour, the same tint
                            // resolveFindingState uses when a finding exists.
                            findingIcon.setColorFilter(context.getResources().getColor(ColorIds.text_primary));
                        }
                    }
                }
            }
        };
        // Stored for resource lookups and for every LocalBroadcastManager call in this class.
        this.context = context;
        titleColor = context.getResources().getColor(ColorIds.textColor_level_2);
        highlightColor = context.getResources().getColor(ColorIds.accent);
        inactiveColor = context.getResources().getColor(ColorIds.text_inactive);
        activeColor = context.getResources().getColor(ColorIds.text_primary);
        alertColor = context.getResources().getColor(ColorIds.text_alert);
        commentColor = context.getResources().getColor(ColorIds.text_info);
        actionColor = context.getResources().getColor(ColorIds.text_secondary);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Both receivers use the same string as intent action and extra key; the extra carries the
        // question key to match. They are removed in onDetachedFromWindow.
        LocalBroadcastManager.getInstance(context).registerReceiver((deleteReceiver),
                new IntentFilter("Finding_Delete")
        );
        LocalBroadcastManager.getInstance(context).registerReceiver((retainReceiver),
                new IntentFilter("Finding_Retain")
        );
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LocalBroadcastManager.getInstance(context).unregisterReceiver(deleteReceiver);
        LocalBroadcastManager.getInstance(context).unregisterReceiver(retainReceiver);
    }

    /**
     * Looks up whether the question has a finding, tints and enables the finding icon, and may
     * disable it again on permission grounds. Returns hasActions, which it can only raise to true
     * when a finding has action items, never lower. With no question bound it returns false and
     * leaves the icons untouched.
     */
    private boolean resolveFindingState(boolean hasActions) {
        boolean hasFinding;
        if (question == null) {
            return false;
        }

        // The lookup key is chosen in order: a nonzero PK searches by PK, a PK of exactly 0
        // searches by EntityId and also counts that finding's actions, and a null PK falls back to
        // the composite id, section, subtype and program lookup when all of those are present.
        if (this.question.ProgramQuestionPK != null && this.question.ProgramQuestionPK != 0) {
            hasFinding = AuditManager.getInstance().hasFindingByQuestionPk(this.question.ProgramQuestionPK);
        } else if (this.question.ProgramQuestionPK != null && this.question.ProgramQuestionPK == 0) {
            hasFinding = AuditManager.getInstance().hasFindingForQuestion(this.question.EntityId);
            BaseEntity findingForActions = AuditManager.getInstance().getFindingByQuestionEntityId(this.question.EntityId);
            if (findingForActions != null && findingForActions.EntityId != null) {
                hasActions = AuditActionItemManager.getInstance().countBySourceEntityId(findingForActions.EntityId) > 0 || hasActions;
            }
        } else if (question.Id != null && question.SectionId != null && question.SubTypeId != null && question.AuditProgramEntityId != null) {
            // A finding counts as present whenever this lookup returns non-null.
            hasFinding = AuditManager.getInstance().getFindingByQuestionSectionDepartmentProgram(question.Id, question.SectionId, question.SubTypeDataId, question.AuditProgramEntityId, question.AnswerId) != null;
        } else {
            hasFinding = false;
        }

        // Because each count is ORed with hasActions, counting again after the PK-0 branch cannot
        // turn a true back into false.
        if (hasFinding) {
            BaseEntity findingForActions = AuditManager.getInstance().getFindingForQuestion(question);
            if (findingForActions != null && findingForActions.EntityId != null) {
                hasActions = AuditActionItemManager.getInstance().countBySourceEntityId(findingForActions.EntityId) > 0 || hasActions;
            }
        }
        // With no finding, a free-text question shows the inactive tint and a choice question
        // shows the alert tint. A question with a finding shows the active tint either way.
        if(question.FreeTextResponseYN){
            findingIcon.setColorFilter(hasFinding ? this.activeColor : this.inactiveColor);
        }else{
            findingIcon.setColorFilter(hasFinding ? this.activeColor : this.alertColor);
        }

        // Re-enabling here undoes the disable done at the start of updateIcons; the permission
        // checks below may disable the icon again.
        findingIcon.setEnabled(true);

        // A nonzero SubTypeDataId uses canEditFinding for the program and subtype; otherwise
        // canEditAudit decides. In both cases the icon is disabled only when editing is allowed,
        // no finding exists yet and isEnabledForProgram rejects the program's type and ownership.
        // An existing finding keeps the icon enabled.
        if (this.question.SubTypeDataId != null && this.question.SubTypeDataId != 0) {
            if (AuditManager.getInstance().canEditFinding(this.question.AuditProgramEntityId, this.question.SubTypeDataId) && !hasFinding) {
                AuditProgramEntity actualaudit = AuditManager.getInstance().getAuditProgramByEntityId(this.question.AuditProgramEntityId);
                String ownership = AuditManager.getInstance().getProgramOwnership(this.question.AuditProgramEntityId);
                if (!AuditManager.getInstance().isEnabledForProgram(actualaudit.AuditTypeId, ownership)) {
                    findingIcon.setEnabled(false);
                }
            }
        } else if (AuditManager.getInstance().canEditAudit(this.question.AuditProgramEntityId) && !hasFinding) {
            AuditProgramEntity actualaudit = AuditManager.getInstance().getAuditProgramByEntityId(this.question.AuditProgramEntityId);
            String ownership = AuditManager.getInstance().getProgramOwnership(this.question.AuditProgramEntityId);
            if (!AuditManager.getInstance().isEnabledForProgram(actualaudit.AuditTypeId, ownership)) {
                findingIcon.setEnabled(false);
            }
        }
        return hasActions;

    }

    /**
     * Shrinks the comment box linearly from its measured height to nothing, then hides it. The
     * duration is one millisecond per density-independent pixel: a height of 300 px at density 2.0
     * gives 150 ms.
     */
    private void collapseComments() {
        if (!commentExpanded) {
            return;
        }
        final int height = commentLayout.getMeasuredHeight();
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The final frame hides the view instead of setting height 0. expandComments sets
                // the height again before it shows the box.
                if (interpolatedTime == 1) {
                    commentLayout.setVisibility(GONE);
                } else {
                    commentLayout.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    commentLayout.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (height / commentLayout.getContext().getResources().getDisplayMetrics().density));

        commentLayout.startAnimation(animation);
        commentExpanded = false;
    }

    private void expandComments() {
        if (commentExpanded) {
            return;
        }
        // The target height is recorded first. The box then starts at 1 px and becomes visible, so
        // the animation grows it from almost nothing to that height.
        commentLayout.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int height = commentLayout.getMeasuredHeight();
        commentLayout.getLayoutParams().height = 1;
        commentLayout.setVisibility(VISIBLE);

        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                // The last frame switches to WRAP_CONTENT, so the box can keep growing as more
                // comment lines are typed.
                commentLayout.getLayoutParams().height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT : (int) (height * interpolatedTime);
                commentLayout.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        animation.setDuration((int) (height / commentLayout.getContext().getResources().getDisplayMetrics().density));

        commentLayout.startAnimation(animation);
        commentExpanded = true;
    }

    /**
     * Reads the field once into a local, then calls it only when it is set.
     */
    private void notifyListener() {
        OnQuestionChangedListener listener = this.listener;
        if (listener != null) {
            listener.onQuestionChanged(this);
        }
    }

    /**
     * When the response input loses focus while empty, clears both the answer and the response,
     * marks the question modified and sends code 8, the same code the clear button sends.
     * Non-empty text and gaining focus change nothing.
     */
    private void onFocusChanged(View v, boolean hasFocus) {
        if (!hasFocus) {
            if (answerInput.getText().toString().isEmpty()) {
                // An AnswerId of 0 is what updateIcons treats as no chosen answer, the same as
                // null.
                question.AnswerId = 0L;
                answerInput.setText("");
                question.QuestionTextReponse = "";
                question.Modified = true;
                findingIcon.setColorFilter(null);
                responseCleared = true;
                Intent intent = new Intent("com.quarivo.mobilepro.ui.components.audit.AuditQuestion");
                intent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 8);
                intent.putExtra("extra", question);
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                notifyListener();

            }
        }


    }


    /**
     * Recomputes the enabled state and tint of the finding, action, comment and document icons.
     * The order matters because later steps override earlier ones: any action item forces the
     * action colour, any attachment forces the engaged document colour, and a non-editable view
     * disables all four icons last. Requires a bound question, which is dereferenced directly
     * below.
     */
    private void updateIcons() {
        // Starts disabled; only resolveFindingState or the free-text branch below turn the icon
        // back on.
        findingIcon.setEnabled(false);

        boolean hasActions = false;
        if(this.question != null) {
            // Action items are counted by ProgramQuestionUid, with a fallback to EntityId when the
            // uid is null.
            String questionId = this.question.ProgramQuestionUid;
            if (questionId == null ) {
                questionId = this.question.EntityId;
            }
            long cactions = AuditActionItemManager.getInstance().countBySourceEntityId(questionId);
            hasActions = cactions > 0L;
        }
        Long answerId = this.question.AnswerId;
        // With no chosen answer, only free-text questions can reach the finding lookup.
        if (answerId == null || answerId == 0L) {
            Boolean isResp;
            // A free-text question already responded, in an applicable section or modified,
            // resolves its finding only when the input has non-whitespace text. Otherwise the icon
            // is reset, untinted and disabled.
            if (this.question.FreeTextResponseYN && (isResp = this.question.IsResponded) != null && isResp.booleanValue()
                    && (this.question.SectionApplicability || this.question.Modified)) {
                if (!this.answerInput.getText().toString().trim().isEmpty()) {
                    hasActions = this.resolveFindingState(hasActions);
                } else {
                    this.findingIcon.setImageResource(DrawableRes.ic_finding);
                    this.findingIcon.setColorFilter(null);
                    this.findingIcon.setEnabled(false);
                }

                this.actionIcon.setColorFilter(hasActions ? this.actionColor : this.inactiveColor);
            } else if (this.question.FreeTextResponseYN && !this.answerInput.getText().toString().isEmpty()) {
                this.resolveFindingState(true);
                this.actionIcon.setColorFilter(hasActions ? this.actionColor : this.inactiveColor);
                this.findingIcon.setEnabled(true);
            } else {
                this.findingIcon.setImageResource(DrawableRes.ic_finding);
                this.findingIcon.setColorFilter(null);
                this.actionIcon.setColorFilter(this.inactiveColor);
            }
        } else {
            // This inactive tint is provisional; the attachment checks after the branch replace
            // it.
            this.documentIcon.setColorFilter(this.inactiveColor);
            // Finding state is resolved only when the chosen answer's Type is "non-preferred" in
            // any case; "Non-Preferred" matches after toLowerCase. Any other type shows an
            // untinted finding icon that stays disabled from the first step.
            if (this.selectedIndex >= 0 && this.selectedIndex < this.answers.size() && ((AuditAnswerEntity) this.answers.get(this.selectedIndex)).Type != null && AppUtils.stringsEqual(((AuditAnswerEntity) this.answers.get(this.selectedIndex)).Type.toLowerCase(), "non-preferred")) {
                Boolean isResp;
                // A responded answer also needs section applicability or a modification. An
                // unresponded one needs Modified; without it the icon is shown untinted.
                if ((isResp = this.question.IsResponded) != null && isResp.booleanValue()) {
                    if (this.question.SectionApplicability || this.question.Modified) {
                        hasActions = this.resolveFindingState(hasActions);
                    }
                } else {
                    Logger.log(this.question.toString());
                    if (this.question.Modified) {
                        hasActions = this.resolveFindingState(hasActions);
                    } else {
                        this.findingIcon.setVisibility(View.VISIBLE);
                        this.findingIcon.setImageResource(DrawableRes.ic_finding);
                        this.findingIcon.setColorFilter(null);
                    }
                }
            } else {
                this.findingIcon.setVisibility(View.VISIBLE);
                this.findingIcon.setImageResource(DrawableRes.ic_finding);
                this.findingIcon.setColorFilter(null);
            }
            actionIcon.setColorFilter(hasActions ? this.actionColor : this.inactiveColor);
        }


        // When ProgramQuestionPK is non-null, including 0, canned attachments are counted by
        // question Id first. Otherwise, or with none found, attachments owned by EntityId decide
        // between the active tint and no tint.
        if (this.question.ProgramQuestionPK != null && AttachmentProvider.getInstance().countCannedByAuditQuestionId(this.question.Id) > 0L) {
            this.documentIcon.setColorFilter(this.activeColor);
        } else {
            long documentCount = AttachmentProvider.getInstance().countByOwnerEntityId(this.question.EntityId);
            if (documentCount > 0L) {
                this.documentIcon.setColorFilter(this.activeColor);
            } else {
                this.documentIcon.setColorFilter(null);
            }
        }
        // Any action item forces the action colour, even in branches that set the inactive tint
        // above.
        if (hasActions) {
            this.actionIcon.setColorFilter(this.actionColor);
        }

        // The comment icon follows the program's EnforceQuestionCommentTypes, a list of answer
        // types that require a comment. When the chosen answer's type is listed, a present comment
        // gives the comment colour and a missing one gives the alert colour. Otherwise any comment
        // gives the comment colour, a chosen answer or a free-text question gives the inactive
        // tint, and no tint remains.
        AuditProgramEntity actualaudit = AuditManager.getInstance().getAuditProgramByEntityId(this.question.AuditProgramEntityId);
        AuditAnswerEntity selectedAnswer = AuditManager.getInstance().getAnswer(this.question.AnswerId, this.question.EntityId);

        String[] cTypes;
        if (actualaudit != null && actualaudit.EnforceQuestionCommentTypes != null) {
            // A comma-separated list is split and each entry trimmed; "Non-Preferred, Critical"
            // becomes "Non-Preferred" and "Critical". The loop stops at the first entry matching
            // the answer type. Entries that do not match all apply the same fallback, so no match
            // ends with that fallback.
            if (actualaudit.EnforceQuestionCommentTypes.contains(",")) {
                cTypes = actualaudit.EnforceQuestionCommentTypes.split(",");
                int typeCount = cTypes.length;

                for (int i = 0; i < typeCount; ++i) {
                    String type = cTypes[i];
                    type = type.trim();
                    if (selectedAnswer != null && selectedAnswer.Type != null && type.equalsIgnoreCase(selectedAnswer.Type)) {
                        // Counts as a comment only when non-null and non-empty; whitespace alone
                        // still counts.
                        if (this.question.QuestionComments != null && (!this.question.QuestionComments.equalsIgnoreCase("") || !this.question.QuestionComments.isEmpty())) {
                            this.commentIcon.setColorFilter(this.commentColor);
                            break;
                        } else {
                            this.commentIcon.setColorFilter(this.alertColor);
                            break;
                        }
                    } else if (this.question.QuestionComments != null && (!this.question.QuestionComments.equalsIgnoreCase("") || !this.question.QuestionComments.isEmpty())) {
                        this.commentIcon.setColorFilter(this.commentColor);
                    } else if (this.question.AnswerId != null && this.question.AnswerId != 0L) {
                        this.commentIcon.setColorFilter(this.inactiveColor);
                    } else if (this.question.FreeTextResponseYN) {
                        this.commentIcon.setColorFilter(this.inactiveColor);
                    } else {
                        this.commentIcon.setColorFilter(null);
                    }
                }
            } else {

                // With a single type, the whole value is compared to the answer type, ignoring
                // case.
                if (selectedAnswer != null && selectedAnswer.Type != null && actualaudit.EnforceQuestionCommentTypes.equalsIgnoreCase(selectedAnswer.Type)) {
                    if (this.question.QuestionComments != null && (!this.question.QuestionComments.equalsIgnoreCase("") || !this.question.QuestionComments.isEmpty())) {
                        this.commentIcon.setColorFilter(this.commentColor);
                    } else {
                        this.commentIcon.setColorFilter(this.alertColor);
                    }
                } else if (this.question.QuestionComments != null && (!this.question.QuestionComments.equalsIgnoreCase("") || !this.question.QuestionComments.isEmpty())) {
                    this.commentIcon.setColorFilter(this.commentColor);
                } else if (this.question.AnswerId != null && this.question.AnswerId != 0L) {

                    this.commentIcon.setColorFilter(this.inactiveColor);

                } else if (this.question.FreeTextResponseYN && (this.question.AnswerId == null || this.question.AnswerId == 0L)) {
                    this.commentIcon.setColorFilter(this.inactiveColor);
                } else {
                    this.commentIcon.setColorFilter(null);
                }
            }
        } else if (this.question.QuestionComments != null && (!this.question.QuestionComments.equalsIgnoreCase("") || !this.question.QuestionComments.isEmpty())) {
            this.commentIcon.setColorFilter(this.commentColor);
        } else if (this.question.AnswerId != null && this.question.AnswerId != 0L) {
            this.commentIcon.setColorFilter(this.inactiveColor);
        } else {
            if (this.question.FreeTextResponseYN) {
                this.commentIcon.setColorFilter(this.inactiveColor);
            } else {
                this.commentIcon.setColorFilter(null);
            }
        }

        // Any attachment counted by countByOwnerEntityIdAll overrides every earlier document tint
        // with the engaged colour.
        long qdocs = AttachmentProvider.getInstance().countByOwnerEntityIdAll(this.question.EntityId);
        if (qdocs > 0L) {
            this.documentIcon.setColorFilter(this.context.getResources().getColor(ColorIds.icon_engaged));
        }

        // Disabling comes after tinting, so a read-only question still shows its state through the
        // colours.
        if (!this.isEditable()) {
            this.findingIcon.setEnabled(false);
            this.actionIcon.setEnabled(false);
            this.commentIcon.setEnabled(false);
            this.documentIcon.setEnabled(false);
        }

        // Uses the same permission test as the finding icon in resolveFindingState, without the
        // no-finding condition. When the program is rejected, the comment text becomes
        // non-focusable, and nothing in this class makes it focusable again.
        if (this.question.SubTypeDataId != null && this.question.SubTypeDataId != 0L) {
            if (AuditManager.getInstance().canEditFinding(this.question.AuditProgramEntityId, this.question.SubTypeDataId)) {
                AuditProgramEntity editProgram = AuditManager.getInstance().getAuditProgramByEntityId(this.question.AuditProgramEntityId);
                String ownership = AuditManager.getInstance().getProgramOwnership(this.question.AuditProgramEntityId);
                if (!AuditManager.getInstance().isEnabledForProgram(editProgram.AuditTypeId, ownership)) {
                    this.commentLayout.getEditText().setFocusable(false);
                }
            }
        } else if (AuditManager.getInstance().canEditAudit(this.question.AuditProgramEntityId)) {
            AuditProgramEntity editProgram = AuditManager.getInstance().getAuditProgramByEntityId(this.question.AuditProgramEntityId);
            String ownership = AuditManager.getInstance().getProgramOwnership(this.question.AuditProgramEntityId);
            if (!AuditManager.getInstance().isEnabledForProgram(editProgram.AuditTypeId, ownership)) {
                this.commentLayout.getEditText().setFocusable(false);
            }
        }

    }

    private void onViewsReady() {
    }


    /**
     * Called by SingleSelect with the chosen option's id, which setQuestion makes the answer's
     * index as a string. A null value clears the answer. Every call marks the question modified,
     * notifies the listener and refreshes the icons.
     */
    public void OnTextChanged(SingleSelect select, String value) {
        if (value != null) {
            // For example, a value of "2" selects answers.get(2).
            int index = AppUtils.toInteger(value);
            Long previousAnswer = this.question.AnswerId;
            if (previousAnswer != null) {
                Long.signum(previousAnswer);
            }
            this.question.AnswerId = ((AuditAnswerEntity) this.answers.get(index)).Id;
            selectedIndex = index;
            // The finding checks and broadcasts run only when the question had a previous answer.
            if (this.question != null && this.question.PreviouslyAnswerId != null && this.question.AnswerId != null) {
                boolean deleteFinding = false;
                AuditAnswerEntity acurrent = AuditManager.getInstance().getAnswer(this.question.AnswerId, this.question.EntityId);
                AuditAnswerEntity aprevious = AuditManager.getInstance().getAnswer(this.question.PreviouslyAnswerId, this.question.EntityId);

                // hasFinding is refreshed by PK when it is nonzero, or by EntityId when it is 0.
                // With a null PK the field keeps its earlier value.
                if(question.ProgramQuestionPK != null && question.ProgramQuestionPK != 0L){
                    this.hasFinding = AuditManager.getInstance().hasFindingByQuestionPk(question.ProgramQuestionPK);
                }else if(question.ProgramQuestionPK != null && question.ProgramQuestionPK == 0L){
                    this.hasFinding = AuditManager.getInstance().hasFindingForQuestion(question.EntityId);
                }

                // Both answer types are lower-cased and compared with "non-preferred"; only a
                // switch between two such answers, while a finding exists, can send code 5.
                if (this.hasFinding && acurrent != null && acurrent.Type.toLowerCase().equals("Non-Preferred".toLowerCase()) && aprevious != null && aprevious.Type.toLowerCase().equals("Non-Preferred".toLowerCase())) {

                    // For example, moving from answer id 7 to 9 with both Non-Preferred sends code
                    // 5 and no code 6. Reselecting 7 sets IsQuestionFindingDeleteYN to false and
                    // falls through to code 6.
                    if (!AppUtils.areEqual(this.question.PreviouslyAnswerId, this.question.AnswerId)) {
                        deleteFinding = true;
                        Intent intent = new Intent("com.quarivo.mobilepro.ui.components.audit.AuditQuestion");
                        intent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 5);
                        intent.putExtra("extra", question);
                        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                        Log.d("Finding is NonPrf", "21.1.02 Delete Finding");
                    } else {
                        this.question.IsQuestionFindingDeleteYN = deleteFinding;
                    }

                }
                // Code 6 goes out for every previously answered change that did not send code 5,
                // including questions with no finding.
                if (!deleteFinding) {
                    Intent intent = new Intent("com.quarivo.mobilepro.ui.components.audit.AuditQuestion");
                    intent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 6);
                    intent.putExtra("extra", this.question);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }
            }
            // The answer's ColorCode must be a format Color.parseColor accepts, since that method
            // throws IllegalArgumentException on any other text.
            this.singleSelect.setHexColor("#000000");
            if (!TextUtils.isEmpty(((AuditAnswerEntity) this.answers.get(index)).ColorCode) && ((AuditAnswerEntity) this.answers.get(index)).ColorCode != null) {
                this.singleSelect.setBackgroundColor(Color.parseColor(((AuditAnswerEntity) this.answers.get(index)).ColorCode));
            } else {
                this.singleSelect.setBackgroundColor(Color.parseColor("#00000000"));
            }

        } else {
            this.question.AnswerId = 0L;
            this.selectedIndex = -1;
        }
        this.question.Modified = true;
        this.notifyListener();
        this.updateIcons();
    }

    /**
     * Runs for the comment field, which is registered in onFinishInflate. Text equal to the stored
     * comment changes nothing, so setQuestion loading "ok" into a comment already stored as "ok"
     * does not mark the question modified.
     */
    public void afterTextChanged(Editable editable) {

        String comments = editable.toString();
        if (!AppUtils.stringsEqual(this.question.QuestionComments, comments)) {
            this.question.QuestionComments = comments;
            this.question.Modified = true;
            this.notifyListener();
            this.updateIcons();
        }

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public OnQuestionChangedListener getListener() {
        return this.listener;
    }

    /**
     * Enables or disables the interactive parts and dims the view to 40% opacity. The finding
     * icon, title and help icon are only dimmed, not disabled.
     */
    public void setSectionEnabled(Boolean enabled) {
        this.singleSelect.setEnabled(enabled);
        this.actionIcon.setEnabled(enabled);
        this.commentIcon.setEnabled(enabled);
        this.documentIcon.setEnabled(enabled);
        this.commentLayout.setEnabled(enabled);
        this.placeholderView.setEnabled(enabled);
        this.responseFooter.setEnabled(enabled);
        if (enabled) {
            this.singleSelect.setAlpha(1.0F);
            this.questionTitle.setAlpha(1.0F);
            this.helpIcon.setAlpha(1.0F);
            this.findingIcon.setAlpha(1.0F);
            this.actionIcon.setAlpha(1.0F);
            this.commentIcon.setAlpha(1.0F);
            this.documentIcon.setAlpha(1.0F);
            this.commentLayout.setAlpha(1.0F);
            this.placeholderView.setAlpha(1.0F);
            this.responseFooter.setAlpha(1.0F);
        } else {
            this.singleSelect.setAlpha(0.4F);
            this.questionTitle.setAlpha(0.4F);
            this.helpIcon.setAlpha(0.4F);
            this.findingIcon.setAlpha(0.4F);
            this.actionIcon.setAlpha(0.4F);
            this.commentIcon.setAlpha(0.4F);
            this.documentIcon.setAlpha(0.4F);
            this.commentLayout.setAlpha(0.4F);
            this.placeholderView.setAlpha(0.4F);
            this.responseFooter.setAlpha(0.4F);
        }
    }

    /**
     * Acts only when locked is true: it disables the dropdown, response input and clear button and
     * removes the dropdown's adapter. Passing false does not undo a lock.
     */
    public void lockSelection(boolean locked) {
        if (locked) {
            this.singleSelect.setEnabled(false);
            this.singleSelect.setBackgroundResource(DrawableRes.bg_select_locked);
            this.singleSelect.setAdapter(null);
            this.clearButton.setEnabled(false);
            this.answerInput.setEnabled(false);
        }

    }

    /**
     * Affects only the comment icon; the comment text field keeps its own enabled state.
     */
    public void setCommentEnabled(boolean enabled) {
        this.commentIcon.setEnabled(enabled);
    }

    /**
     * Marks the question the user came to see (e.g. from a finding) with the list highlight
     * colour behind its title.
     */
    public void highlight() {
        this.questionTitle.setBackgroundColor(getResources().getColor(ColorIds.list_highlight));
    }

    /**
     * A program the user may not update keeps its answer, comment and free-text response read-only.
     */
    public void setCanUpdate(Boolean canUpdate) {
        // A null value is treated as permission to update.
        boolean enabled = canUpdate == null || canUpdate;
        this.commentLayout.setEnabled(enabled);
        this.answerInput.setEnabled(enabled);
        this.clearButton.setEnabled(enabled);
    }

    /**
     * The comment icon toggles the comment box. The clear button empties the response and sends
     * code 8. The finding, action, document and help icons send codes 1 to 4, each with the
     * question entity as "extra".
     */
    public void onClick(View v) {
        Intent intent;
        if (v == this.commentIcon) {
            if (this.commentExpanded) {
                this.collapseComments();
            } else {
                this.expandComments();
            }
        } else if (v == this.clearButton) {
            // Clearing runs the response watcher while the button is still visible, so the watcher
            // hides it and sends code 10 before this method sends code 8.
            this.answerInput.setText("");
            this.responseCleared = true;
            this.findingIcon.setColorFilter(null);
            this.question.QuestionTextReponse = "";
            this.question.Modified = true;
            this.clearButton.setVisibility(View.GONE);
            intent = new Intent("com.quarivo.mobilepro.ui.components.audit.AuditQuestion");
            intent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 8);
            intent.putExtra("extra", question);
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            notifyListener();
        } else {
            intent = new Intent("com.quarivo.mobilepro.ui.components.audit.AuditQuestion");
            if (v == this.findingIcon) {
                intent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 1);
            } else if (v == this.actionIcon) {
                intent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 2);
            } else if (v == this.documentIcon) {
                intent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 3);
            } else if (v == this.helpIcon) {
                intent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 4);
            }

            intent.putExtra("extra", this.question);
            LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
        }

    }

    /**
     * Must complete before setQuestion, since every view field used later is looked up here. The
     * initial icon tints use colours the constructor already resolved.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        LabelManager labelManager = LabelManager.getInstance();
        this.placeholderView = this.findViewById(ResourceIds.placeholder);
        this.questionTitle = this.findViewById(ResourceIds.question_title);
        this.singleSelect = this.findViewById(ResourceIds.options);
        this.answerInput = findViewById(ResourceIds.answer_input);
        // The response input drops invalidChars and is capped at 2000 characters, the same maximum
        // configureResponse shows on the counter.
        this.answerInput.setFilters(new InputFilter[]{this.invalidCharFilter, new InputFilter.LengthFilter(2000)});
        this.responseLayout = findViewById(ResourceIds.text_input_layout);
        this.responseContainer = findViewById(ResourceIds.quesion_response);
        this.plainTextLayout = findViewById(ResourceIds.tv_question_response);
        this.clearButton = findViewById(ResourceIds.btn_clear);
        this.clearButton.setOnClickListener(this);
        this.answerInput.setOnFocusChangeListener((v, hasFocus) -> onFocusChanged(v, hasFocus));
        // Shows the clear button and refreshes the icons while the response has text. When the
        // text becomes empty with the button visible, it hides the button and sends code 10. Text
        // that differs from the stored response is written back and replaces any chosen answer.
        this.answerInput.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable editable) {
                if (!editable.toString().isEmpty()) {
                    if (clearButton.getVisibility() == View.GONE) {
                        clearButton.setVisibility(View.VISIBLE);
                    }

                    // updateIcons may run twice for one keystroke: here, and again after the
                    // write-back below.
                    updateIcons();
                } else if (editable.toString().isEmpty() && clearButton.getVisibility() == View.VISIBLE) {
                    clearButton.setVisibility(GONE);
                    Intent intent = new Intent("com.quarivo.mobilepro.ui.components.audit.AuditQuestion");
                    intent.putExtra("com.quarivo.mobilepro.ui.components.audit.AuditQuestion", 10);
                    intent.putExtra("extra", question);
                    LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                }

                if (question.QuestionTextReponse != null) {
                    question.QuestionTextReponse.trim();
                }

                // For example, stored "abc" and typed "abcd" differ, so AnswerId becomes 0 and
                // "abcd" is stored. When setQuestion loads the trimmed response, equal text writes
                // nothing, but a stored value with surrounding spaces differs from its trimmed
                // form and is written back with Modified set.
                if (!editable.toString().isEmpty() && !AppUtils.stringsEqual(question.QuestionTextReponse, editable.toString())
                        && !editable.toString().equals(question.QuestionTextReponse)) {
                    question.AnswerId = 0L;
                    selectedIndex = -1;
                    question.Modified = true;
                    // IsResponded copies Modified, which was set to true on the line before.
                    question.IsResponded = question.Modified;
                    question.QuestionTextReponse = editable.toString();
                    notifyListener();
                    updateIcons();
                }
            }
        });
        this.singleSelect.setPadding(16, 0, 16, 0);
        this.singleSelect.setHint(labelManager.getLabel("lblAnswer", 11));
        this.singleSelect.setSingleSelectListener(this);
        this.singleSelect.setBackgroundResource(DrawableRes.bg_select);
        this.singleSelect.resetBackground();
        Typeface.createFromAsset(this.context.getAssets(), "fonts/MaterialIcons-Regular.ttf");
        this.findingIcon = findViewById(ResourceIds.finding);
        this.findingIcon.setImageResource(DrawableRes.ic_finding);
        this.responseFooter = findViewById(ResourceIds.helpIconLayout);
        this.optionsContainer = findViewById(ResourceIds.container);
        this.border = this.findViewById(ResourceIds.border);
        this.findingIcon.setOnClickListener(this);
        this.helpIcon = (ImageView) findViewById(ResourceIds.responseFooter);
        this.actionIcon = findViewById(ResourceIds.actions);
        this.actionIcon.setImageResource(DrawableRes.ic_actions);
        this.actionIcon.setColorFilter(this.inactiveColor);
        this.actionIcon.setOnClickListener(this);
        this.commentIcon = findViewById(ResourceIds.comments);
        this.commentIcon.setImageResource(DrawableRes.ic_comment);
        this.commentIcon.setColorFilter(this.inactiveColor);
        this.commentIcon.setOnClickListener(this);
        this.documentIcon = findViewById(ResourceIds.documents);
        this.documentIcon.setImageResource(DrawableRes.ic_documents);
        this.documentIcon.setColorFilter(this.inactiveColor);
        this.documentIcon.setOnClickListener(this);
        this.commentLayout = this.findViewById(ResourceIds.comments_layout);
        // The comment field gets only the invalid-character filter, with no length limit, and
        // reports its edits to afterTextChanged on this class.
        this.commentLayout.getEditText().setFilters(new InputFilter[]{this.invalidCharFilter});
        this.commentLayout.getEditText().addTextChangedListener(this);
        this.commentLayout.setHint(labelManager.getLabel("lblComment", 9));
        this.onViewsReady();
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Hides the dropdown, icons, comment box and footer and shows the placeholder, while the title
     * stays visible. No method in this class reverses this.
     */
    public void showPlaceholder() {
        this.singleSelect.setVisibility(View.GONE);
        this.findingIcon.setVisibility(View.GONE);
        this.actionIcon.setVisibility(View.GONE);
        this.commentIcon.setVisibility(View.GONE);
        this.documentIcon.setVisibility(View.GONE);
        this.commentLayout.setVisibility(View.GONE);
        this.placeholderView.setVisibility(View.VISIBLE);
        this.responseFooter.setVisibility(View.GONE);
    }

    public boolean isEditable() {
        return this.editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setListener(OnQuestionChangedListener listener) {
        this.listener = listener;
    }

    public void setModifiedApplicability(Boolean modifiedApplicability) {
        this.modifiedApplicability = modifiedApplicability;
    }

    /**
     * Binds the entity and redraws the view from it: response mode, title, dropdown options and
     * selection, help icon, comment text and response text, then icons last. Both branches of the
     * first check call configureResponse with the same arguments.
     */
    public void setQuestion(AuditQuestionEntity questionEntity) {
        this.question = questionEntity;
        if (question.FreeTextResponseYN) {
            this.configureResponse(question.FreeTextResponseYN, questionEntity);

        } else {
            this.configureResponse(question.FreeTextResponseYN, questionEntity);
        }

        String fontPath = "fonts/gilroy-regular.otf";
        Context context = AppContextHolder.getInstance().getContext();
        // The title is "QuestionId QuestionTitle". For id "1.2", only characters 0 to 3 get
        // titleColor. A null id formats as "null" with an empty colour span.
        SpannableString titleSpan = new SpannableString(String.format("%s %s", questionEntity.QuestionId, questionEntity.QuestionTitle));
        Typeface externalFont = Typeface.createFromAsset(context.getAssets(), fontPath);
        titleSpan.setSpan(new ForegroundColorSpan(this.titleColor), 0, questionEntity.QuestionId == null ? 0 : questionEntity.QuestionId.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The whole title gets the typeface from assets, which is loaded again on every call.
        titleSpan.setSpan(new StyledTypefaceSpan("", externalFont), 0, titleSpan.length(), 0);
        this.questionTitle.setText(titleSpan, TextView.BufferType.SPANNABLE);
        this.answers = AuditManager.getInstance().getAnswersByQuestionId(questionEntity.EntityId);
        // The selection and background are reset before refilling, so a reused view shows no old
        // answer when none matches.
        singleSelect.setValue(null);
        this.singleSelect.setBackgroundColor(Color.parseColor("#00000000"));
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(30, 15, 30, 15);
        this.optionsContainer.setLayoutParams(layoutParams);
        ArrayList options = new ArrayList();
        int size = this.answers.size();

        for (int i = 0; i < size; ++i) {
            AuditAnswerEntity povElement = (AuditAnswerEntity) this.answers.get(i);
            Option item = new Option();
            // The option id is the answer's index as a string, so the third answer gets "2".
            // OnTextChanged relies on this to find the answer.
            item.id = AppUtils.longToString((long) i);
            item.value = item.id;
            item.title = povElement.Answer;
            options.add(item);
        }

        SingleSelect.SingleSelectAdapter enumAdapter = new SingleSelect.SingleSelectAdapter(this.context, LayoutIds.item_single_select, options);
        this.singleSelect.setAdapter(enumAdapter);
        int n = this.answers.size();

        // Matches answers by Id without breaking, so if several match, the last one wins. The
        // dropdown's enabled state follows isEditable only when a match is found.
        for (int i = 0; i < n; ++i) {
            AuditAnswerEntity answer = (AuditAnswerEntity) this.answers.get(i);
            if (AppUtils.areEqual(answer.Id, questionEntity.AnswerId)) {
                this.singleSelect.setValue(((Option) options.get(i)).id);
                this.singleSelect.setEnabled(this.isEditable());
                this.singleSelect.setHexColor("#000000");
                if (answer.ColorCode != null && !TextUtils.isEmpty(answer.ColorCode)) {
                    this.singleSelect.setBackgroundColor(Color.parseColor(answer.ColorCode));
                } else {
                    this.singleSelect.setBackgroundColor(Color.parseColor("#00000000"));
                }

                this.selectedIndex = i;
            }
        }
        // The help icon is shown and clickable only when a guide note exists. A null Id leaves its
        // visibility as it was.
        if (questionEntity.Id != null) {
            if (AuditManager.getInstance().hasGuideNoteQuestion(questionEntity.Id)) {
                this.helpIcon.setVisibility(View.VISIBLE);
                this.helpIcon.setImageResource(DrawableRes.ic_help);
                this.helpIcon.setColorFilter(androidx.core.content.ContextCompat.getColor(this.getContext(), ColorIds.help_icon_tint));
                this.helpIcon.setOnClickListener(this);
            } else {
                this.helpIcon.setVisibility(View.GONE);
            }
        }
        enumAdapter.setNotifyOnChange(true);
        enumAdapter.notifyDataSetChanged();
        // Loading the comment triggers afterTextChanged on this class, which writes back only when
        // the text differs from the stored comment.
        commentLayout.getEditText().setText(questionEntity.QuestionComments);
            // Any stored response shows the clear button, even after configureResponse hid it for
            // a non-free-text question.
            if(questionEntity.QuestionTextReponse != null && !questionEntity.QuestionTextReponse.isEmpty()) {
                clearButton.setVisibility(View.VISIBLE);
            }else{
                clearButton.setVisibility(View.GONE);
            }

            Log.d("setQuestion","questionResponseTB"+ questionEntity.QuestionTextReponse);

            // The response is restored, trimmed, only for a free-text question with a non-empty
            // response that was not cleared in this view. A null response empties the input; an
            // empty or cleared response leaves the current text.
            if(questionEntity.FreeTextResponseYN && (questionEntity.QuestionTextReponse != null && !questionEntity.QuestionTextReponse.isEmpty()) && !responseCleared){
                answerInput.setText(questionEntity.QuestionTextReponse.trim());
            }else{
                if(questionEntity.QuestionTextReponse == null){
                    answerInput.setText("");
                }

            }
        // Icons are computed last, once the dropdown and inputs reflect the entity.
        this.updateIcons();
    }

    /**
     * Only forwards to setSectionEnabled.
     */
    public void setSectionApplicability(Boolean modifiedApplicability) {
        this.setSectionEnabled(modifiedApplicability);
    }

    public void setShowBorder(Boolean showBorder) {
        this.setBorderVisible(showBorder);
    }

    /**
     * Shows the finding icon when an existing finding is readable, or when no finding exists and
     * the audit type can be closed; both cases also need FindingsYN on the program. Shows the
     * action icon when the audit type is enabled and ActionItemsYN is set. A null program uses
     * audit type 0, and any exception is logged and stops the remaining visibility updates.
     */
    public void setVisibleIcons(AuditProgramEntity program) {
        try {
            boolean cactions;

            if (program == null) {
                cactions = AuditManager.getInstance().canCloseByAuditType(0L);
            } else {
                cactions = AuditManager.getInstance().canCloseByAuditType(program.AuditTypeId);
            }
            AuditFindingEntity finding = AuditManager.getInstance().getFindingForQuestion(this.question);
            if (finding != null) {
                this.findingIcon.setVisibility(finding.CanRead && program.FindingsYN ? View.VISIBLE : View.GONE);
            } else {
                this.findingIcon.setVisibility(cactions && program.FindingsYN ? View.VISIBLE : View.GONE);
            }

            if (program == null) {
                cactions = AuditManager.getInstance().isAuditTypeEnabled(0L);
            } else {
                cactions = AuditManager.getInstance().isAuditTypeEnabled(program.AuditTypeId);
            }
            this.actionIcon.setVisibility(cactions && program.ActionItemsYN ? View.VISIBLE : View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("Error", String.valueOf(e));
        }
    }


    /**
     * Switches between the editable response area and the plain text layout. The counter maximum
     * is set in both modes.
     */
    public void configureResponse(boolean freeTextResponse, AuditQuestionEntity question) {
        if (freeTextResponse) {
            responseLayout.setVisibility(View.VISIBLE);
            responseContainer.setVisibility(View.VISIBLE);
            answerInput.setEnabled(true);
            plainTextLayout.setVisibility(View.GONE);
            // The clear button is shown for every free-text question here; setQuestion hides it
            // again when the stored response is empty.
            clearButton.setVisibility(View.VISIBLE);
        } else {
            responseLayout.setVisibility(View.GONE);
            plainTextLayout.setVisibility(View.VISIBLE);
            clearButton.setVisibility(View.GONE);
            responseContainer.setVisibility(View.GONE);
        }

        // Configure character limit
        responseLayout.setCounterMaxLength(2000);
        responseLayout.setCounterEnabled(true);
    }

    public void setBorderVisible(Boolean showBorder) {
        if (showBorder) {
            this.border.setVisibility(VISIBLE);
        } else {
            this.border.setVisibility(GONE);
        }
    }


    /**
     * Called by notifyListener with this view after the answer, comment or response changes.
     */
    public interface OnQuestionChangedListener {
        void onQuestionChanged(AuditQuestion question);
    }

}
