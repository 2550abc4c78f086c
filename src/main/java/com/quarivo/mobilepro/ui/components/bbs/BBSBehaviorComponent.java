/*
 * Keeps one behaviour's counts, comment and flags in fields and mirrors them into child views
 * built in code. Callers set the values through setters and then call updateViews or render, which
 * fills the views while the updating flag keeps the watchers quiet. User edits flow the other way:
 * each watcher or check listener updates its field, then changed recolours the comment label and
 * notifies the listener, which reads the values back through the getters. atRiskFixedOnSpot holds
 * 1000 while the box is checked, 1001 while it is unchecked and the at-risk count is above zero,
 * and 0 when the at-risk count is zero.
 */
package com.quarivo.mobilepro.ui.components.bbs;

import app.res2.ColorIds;
import app.res2.ResourceIds;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Parcelable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.quarivo.mobilepro.data.bbs.BBSBehaviorEntity;

import java.util.ArrayList;

/**
 * One behaviour row of a BBS observation: its description, the Safe / At risk / N/A counts, the
 * comment, "feedback provided" and "at risk fixed on the spot". Every edit is reported to the
 * BehaviorChangeListener, which writes the values back into the control's Bundle. The comment is
 * flagged when the behaviour needs one (CommentRequired, or a count in the column the module's
 * CommentRequirement names) and it is empty.
 */
public class BBSBehaviorComponent extends LinearLayout {

    /**
     * Names the count column that makes a comment mandatory once it is above zero. NONE leaves the
     * decision to commentRequired alone.
     */
    public enum CommentRequirement { NONE, AT_SAFE, AT_RISK, NA }

    public interface BehaviorChangeListener {
        void onDataChanged(@NonNull BBSBehaviorComponent component);
    }

    public String controlId;

    private BehaviorChangeListener changeListener;
    private final TextView descriptionView;
    private final TextView safeLabel, riskLabel, naLabel, commentLabel;
    private final EditText safeInput, riskInput, naInput, commentInput;
    private final LinearLayout naColumn;
    private final CheckBox feedbackCheck;
    private final CheckBox atRiskFixedCheck;

    private long safeValue, riskValue, naValue, atRiskFixedOnSpot, observationType;
    private String description, comment, saved, sourceEntityId, moduleEntityId;
    private boolean feedbackProvided, hideNAColumn, commentRequired, clicked, canSelectFromDropDown;
    private CommentRequirement fieldWithRequiredComment = CommentRequirement.NONE;
    private ArrayList<? extends Parcelable> behaviorEntities;
    /**
     * Set only inside updateViews; while it is true, every watcher and check listener returns
     * without touching the fields.
     */
    private boolean updating;

    public BBSBehaviorComponent(Context context) {
        this(context, null);
    }

    public BBSBehaviorComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        descriptionView = new TextView(context);
        descriptionView.setTextSize(16);
        addView(descriptionView);
        // Each tap opens the picker; chooseDescription checks whether picking is allowed.
        descriptionView.setOnClickListener(v -> chooseDescription());

        LinearLayout counts = new LinearLayout(context);
        counts.setOrientation(HORIZONTAL);
        addView(counts);
        safeLabel = new TextView(context);
        safeInput = countInput(context);
        riskLabel = new TextView(context);
        riskInput = countInput(context);
        naLabel = new TextView(context);
        naInput = countInput(context);
        counts.addView(column(context, safeLabel, safeInput));
        counts.addView(column(context, riskLabel, riskInput));
        naColumn = column(context, naLabel, naInput);
        counts.addView(naColumn);

        atRiskFixedCheck = new CheckBox(context);
        atRiskFixedCheck.setId(ResourceIds.atRiskFixedOnSpot);
        // Starts hidden, and no method in this class changes its visibility.
        atRiskFixedCheck.setVisibility(GONE);
        atRiskFixedCheck.setOnCheckedChangeListener((b, checked) -> {
            if (updating) return;
            // Example: with riskValue 3, unchecking the box gives 1001; with riskValue 0 it gives
            // 0.
            atRiskFixedOnSpot = checked ? 1000 : (riskValue > 0 ? 1001 : 0);
            changed();
        });
        addView(atRiskFixedCheck);

        commentLabel = new TextView(context);
        addView(commentLabel);
        commentInput = new EditText(context);
        commentInput.setId(ResourceIds.comments);
        commentInput.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                // The comment is stored exactly as typed, so an empty field gives "" rather than
                // null. TextUtils.isEmpty treats both as missing.
                comment = s.toString();
                changed();
            }
        });
        addView(commentInput);

        feedbackCheck = new CheckBox(context);
        feedbackCheck.setOnCheckedChangeListener((b, checked) -> {
            if (updating) return;
            feedbackProvided = checked;
            changed();
        });
        addView(feedbackCheck);
    }

    private LinearLayout column(Context context, TextView label, EditText input) {
        LinearLayout col = new LinearLayout(context);
        col.setOrientation(VERTICAL);
        col.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        label.setGravity(Gravity.CENTER);
        col.addView(label);
        col.addView(input);
        return col;
    }

    private EditText countInput(Context context) {
        final EditText input = new EditText(context);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setGravity(Gravity.CENTER);
        input.addTextChangedListener(new SimpleWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                if (updating) return;
                // Empty or unparsable text, including a number too large for a long, counts as 0
                // while the field still shows what was typed.
                long value = 0;
                try {
                    if (s.length() > 0) value = Long.parseLong(s.toString());
                } catch (NumberFormatException ignored) {
                }
                // The same watcher class serves all three inputs, and comparing references to the
                // captured input picks which field to update.
                if (input == safeInput) safeValue = value;
                else if (input == riskInput) {
                    riskValue = value;
                    // Keeps the fixed-on-spot code consistent with the count. Example: with the
                    // code at 1000, changing the count to 5 keeps 1000; changing it to 0 resets
                    // the code to 0; a later count of 2 then sets 1001.
                    if (value == 0) atRiskFixedOnSpot = 0;
                    else if (atRiskFixedOnSpot == 0) atRiskFixedOnSpot = 1001;
                } else naValue = value;
                // Only count edits set clicked; comment and checkbox edits leave it as it is, and
                // setClickEvent can reset it.
                clicked = true;
                changed();
            }
        });
        return input;
    }

    /**
     * The label is recoloured before the listener runs, so the listener sees the view in its
     * current state.
     */
    private void changed() {
        updateCommentState();
        if (changeListener != null) changeListener.onDataChanged(this);
    }

    /** With drop-down selection on, the description is picked from the behaviours handed in. */
    private void chooseDescription() {
        if (!canSelectFromDropDown || behaviorEntities == null || behaviorEntities.isEmpty() || !isEnabled()) return;
        final ArrayList<String> titles = new ArrayList<>();
        for (Parcelable p : behaviorEntities) {
            // Items that are not BBSBehaviorEntity are skipped, so a chosen index refers to
            // titles, not to behaviorEntities.
            if (p instanceof BBSBehaviorEntity) titles.add(((BBSBehaviorEntity) p).Description);
        }
        if (titles.isEmpty()) return;
        new AlertDialog.Builder(getContext())
                .setItems(titles.toArray(new String[0]), (d, which) -> {
                    // Only the description changes; the counts and the comment stay as they are.
                    description = titles.get(which);
                    descriptionView.setText(description);
                    changed();
                })
                .show();
    }

    private boolean isCommentNeeded() {
        // commentRequired overrides the column rule. Example: with AT_RISK, riskValue 2 needs a
        // comment and riskValue 0 does not.
        if (commentRequired) return true;
        switch (fieldWithRequiredComment) {
            case AT_SAFE:
                return safeValue > 0;
            case AT_RISK:
                return riskValue > 0;
            case NA:
                return naValue > 0;
            default:
                return false;
        }
    }

    private void updateCommentState() {
        boolean missing = isCommentNeeded() && TextUtils.isEmpty(comment);
        // The label colour is the only signal of a missing comment in this class.
        commentLabel.setTextColor(ContextCompat.getColor(getContext(), missing ? ColorIds.segmentErrorTint : ColorIds.segmentText));
    }

    /** Shows the current values; listeners stay silent while the views are filled. */
    public void updateViews() {
        updating = true;
        descriptionView.setText(description);
        // Counts are shown as numbers, so a zero appears as "0" rather than an empty field.
        safeInput.setText(String.valueOf(safeValue));
        riskInput.setText(String.valueOf(riskValue));
        naInput.setText(String.valueOf(naValue));
        naColumn.setVisibility(hideNAColumn ? GONE : VISIBLE);
        commentInput.setText(comment);
        feedbackCheck.setChecked(feedbackProvided);
        // Only 1000 checks the box; both 1001 and 0 show it unchecked.
        atRiskFixedCheck.setChecked(atRiskFixedOnSpot == 1000);
        // The description and the fixed-on-spot box are not in this list; chooseDescription checks
        // isEnabled on its own.
        boolean enabled = isEnabled();
        safeInput.setEnabled(enabled);
        riskInput.setEnabled(enabled);
        naInput.setEnabled(enabled);
        commentInput.setEnabled(enabled);
        feedbackCheck.setEnabled(enabled);
        updating = false;
        // Runs after updating is cleared so the label matches the new values, but the listener is
        // not notified.
        updateCommentState();
    }

    public void render() {
        updateViews();
    }

    public void setChangeListener(BehaviorChangeListener listener) { this.changeListener = listener; }

    /**
     * The setters only store values; updateViews or render must run before the views show them.
     */
    public void setSafeValue(long value) { safeValue = value; }
    public long getSafeValue() { return safeValue; }
    public void setRiskValue(long value) { riskValue = value; }
    public long getRiskValue() { return riskValue; }
    public void setNaValue(long value) { naValue = value; }
    public long getNaValue() { return naValue; }
    public void setDescription(String description) { this.description = description; }
    public String getDescription() { return description; }
    public void setComment(String comment) { this.comment = comment; }
    public String getComment() { return comment; }
    public void setFeedbackProvided(boolean value) { feedbackProvided = value; }
    public boolean getFeedbackProvided() { return feedbackProvided; }
    public void setHideNAColumn(boolean value) { hideNAColumn = value; }
    public boolean getHideNAColumn() { return hideNAColumn; }
    public void setCommentRequired(boolean value) { commentRequired = value; }
    public boolean getCommentRequired() { return commentRequired; }
    public void setFieldWithRequiredComment(CommentRequirement value) {
        // Null becomes NONE, because isCommentNeeded switches on this value and a switch on a null
        // enum throws.
        fieldWithRequiredComment = value == null ? CommentRequirement.NONE : value;
    }
    public void setAtRiskFixedOnSpot(long value) { atRiskFixedOnSpot = value; }
    public long getAtRiskFixedOnSpot() { return atRiskFixedOnSpot; }
    /**
     * A null argument counts as false.
     */
    public void setCanSelectFromDropDown(Boolean value) { canSelectFromDropDown = Boolean.TRUE.equals(value); }
    public void setBehaviorEntities(ArrayList<? extends Parcelable> entities) { behaviorEntities = entities; }
    public void setClickEvent(boolean value) { clicked = value; }
    public boolean isClicked() { return clicked; }
    public void setObservationType(long value) { observationType = value; }
    public void setSourceEntityId(String value) { sourceEntityId = value; }
    public void setModuleEntiyId(String value) { moduleEntityId = value; }
    public void setSaved(String value) { saved = value; }
    public String getSaved() { return saved; }

    public void setFeedbackProvidedLabelText(String text) { feedbackCheck.setText(text); }
    public void setCommentLabelText(String text) { commentLabel.setText(text); }
    public void setSafeValueLabelText(String text) { safeLabel.setText(text); }
    public void setRiskValueLabelText(String text) { riskLabel.setText(text); }
    public void setNaValueLabelText(String text) { naLabel.setText(text); }
    public void setAtRiskOnSpotLabelText(String text) { atRiskFixedCheck.setText(text); }

    /**
     * Empty defaults let each watcher above override only afterTextChanged.
     */
    private abstract static class SimpleWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
