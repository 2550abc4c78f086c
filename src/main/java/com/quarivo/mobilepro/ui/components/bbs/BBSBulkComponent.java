/*
 * Bulk-edit panel that applies one comment, one feedback flag and one Safe, At Risk or Not
 * Applicable choice to a whole list of behaviour entities at once. onFinishInflate looks up the
 * child views, wires their listeners and then calls populate, which fills the labels and builds
 * the action options. The owner supplies the entity list with setEntities and a BulkChangeListener
 * with setChangeListener. Apply and Reset write straight into those entity objects and then call
 * onBulkChanged. Toggling the feedback box, or editing the comment followed by a short pause, also
 * calls onBulkChanged without touching the entities.
 */
package com.quarivo.mobilepro.ui.components.bbs;

import app.res2.LayoutIds;
import app.res2.ResourceIds;

import app.util.AppUtils;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quarivo.mobilepro.data.bbs.BBSBehaviorEntity;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.ui.components.SingleSelect;

import app.core.ModuleSyncManager;
import app.core.AppContextHolder;
import app.core.LabelManager;

import java.util.ArrayList;

public class BBSBulkComponent extends LinearLayout {
    private Context context;
    private LayoutInflater inflater;
    private CheckBox feedbackCheckBox;
    private BulkChangeListener changeListener;
    private Button applyButton;
    private Button resetButton;
    private SingleSelect actionSelect;
    private EditText commentField;
    /**
     * Last comment text the debounced watcher has seen; it starts empty, so the first non-empty
     * edit counts as a change.
     */
    private String commentText = "";
    private ArrayList actionOptions = new ArrayList();
    private ArrayList actionLabels = new ArrayList();
    private ArrayList selectedEntities = new ArrayList();
    private TextView selectLabel;
    private boolean newRecord = false;
    ArrayList entities= new ArrayList();

    public interface BulkChangeListener{
        public void onBulkChanged(BBSBulkComponent _self);
    }

    public BBSBulkComponent(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    private void initialize(Context context1, AttributeSet attrs) {
        this.context = context1;
        inflater = (LayoutInflater) context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Must run after the child views are looked up, since it dereferences every one of them.
     */
    private void populate(){
        LabelManager labelHelper = LabelManager.getInstance();
        Typeface custom_font = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        feedbackCheckBox.setText(labelHelper.getLabel("lblBulkFeedbackProvided", 21));
        if (feedbackCheckBox != null) {
            feedbackCheckBox.setChecked(false);
        } else {
            feedbackCheckBox.setChecked(false);
        }
        feedbackCheckBox.setTypeface(custom_font);
        commentField.setTypeface(custom_font);
        commentField.setHint(labelHelper.getLabel("lblComments", 21));
        applyButton.setText(labelHelper.getLabel("hdnBulkApply", 21));
        resetButton.setText(labelHelper.getLabel("hdnBulkRest", 21));
        actionLabels.clear();

        applyButton.setTypeface(custom_font);
        resetButton.setTypeface(custom_font);
        // The third option, Not Applicable, is offered only when this setting reads exactly No;
        // otherwise the list has two entries and id 2 can never be chosen.
        String settingsValue = ModuleSyncManager.getInstance().getSettingValue("IsHideCanNotDoColumn", 21L);

        String text = labelHelper.getLabel("lblClassificationDDFilterlabrVal", 21);
        actionLabels.add(text + " " + labelHelper.getLabel("lblSafe", 21));
        actionLabels.add(text + " " + labelHelper.getLabel("lblAtRisk", 21));

        if (AppUtils.objectsEqual(settingsValue, "No")) {
            actionLabels.add(text + " " + labelHelper.getLabel("lblNotApplicable", 21));
        }
        // This hint replaces the fixed Select Action hint set in onFinishInflate, because populate
        // runs after that line.
        actionSelect.setHint(labelHelper.getLabel("hdnSelect", 21));
        commentField.setHint(labelHelper.getLabel("lblCommonComment", 21));
        selectLabel.setText(labelHelper.getLabel("lblBulkSelect", 21));
        selectLabel.setTypeface(custom_font);

        // Each option's id and value are its index as a string: 0 for Safe, 1 for At Risk and,
        // when present, 2 for Not Applicable. The Apply handler maps the chosen id back to a
        // status through this order.
        for (int i = 0; i < actionLabels.size(); i++) {
            Option o = new Option();
            o.value = o.id =AppUtils.longToString(i);
            o.title = (String) actionLabels.get(i);
            actionOptions.add(o);
        }


        SingleSelect.SingleSelectAdapter actionSelectAdapter = new SingleSelect.SingleSelectAdapter(context, LayoutIds.listItem, actionOptions);
        actionSelect.setAdapter(actionSelectAdapter);
    }
    public ArrayList<BBSBehaviorEntity> getEntities() {
        return entities;
    }

    public boolean isNewRecord() {
        return newRecord;
    }

    /**
     * Triggered by the inflater once the view has been inflated
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        feedbackCheckBox = (CheckBox) this.findViewById(ResourceIds.bulk_cb_Feedback);
        feedbackCheckBox.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only a notification; the flag is copied into the entities when Apply is pressed.
                changeListener.onBulkChanged(BBSBulkComponent.this);
            }
        });
        applyButton = (Button)this.findViewById(ResourceIds.bulk_bt_Apply);
        resetButton = (Button)this.findViewById(ResourceIds.bulk_bt_Reset);
        actionSelect = (SingleSelect)this.findViewById(ResourceIds.bulk_ss_Select);
        selectLabel = (TextView)this.findViewById(ResourceIds.bulk_tv_Select);
        actionSelect.setHint("Select Action");
        commentField = (EditText) this.findViewById(ResourceIds.bulk_et_Comments);
        // Created on the thread running inflation, so the delayed comment callback runs on that
        // thread's looper.
        Handler handler = new Handler();
        commentField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke drops any pending callback, so only the last edit in a burst of
                // typing is reported.
                handler.removeCallbacksAndMessages(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                handler.removeCallbacksAndMessages(null);
                // After 100 ms without further typing, the listener fires only if the text differs
                // from commentText ignoring case; changing abc to Abc stays silent, yet
                // commentText is still updated to Abc.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (commentText != null && editable != null && !commentText.equalsIgnoreCase(editable.toString())) {
                            changeListener.onBulkChanged(BBSBulkComponent.this);
                        }
                        if (editable != null) {
                            commentText = editable.toString();
                        }
                    }
                }, 100);
            }
        });

        applyButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared first so the comment field stops editing before its text is
                // copied.
                commentField.clearFocus();
                if(entities.size()>0){
                for(int i=0;i<entities.size();i++) {
                    selectedEntities = entities;
                    BBSBehaviorEntity entity = (BBSBehaviorEntity) entities.get(i);

                        if (!AppUtils.objectsEqual(commentField.getText().toString(), null)) {
                            entity.Comments = commentField.getText().toString();
                        }

                    if (feedbackCheckBox.isChecked()) {
                        entity.FeedbackGiven = true;
                    } else {
                        entity.FeedbackGiven = false;
                    }
                        // With no chosen action, Safe, Risk and NA are left as they were. Id 0
                        // sets Safe, 1 sets Risk and 2 sets NA, each clearing the other two, and
                        // any other parsed id clears all three.
                        if (!AppUtils.objectsEqual(actionSelect.getCheckedId(), null)) {
                            if (AppUtils.toLongOrNull(actionSelect.getCheckedId()) == 0L){
                            entity.Safe = 1L;
                            entity.NA = 0L;
                            entity.Risk = 0L;
                        } else if (AppUtils.toLongOrNull(actionSelect.getCheckedId()) ==1L) {
                            entity.Risk = 1L;
                            entity.Safe = 0L;
                            entity.NA = 0L;
                        }else if (AppUtils.toLongOrNull(actionSelect.getCheckedId())==2L) {
                            entity.NA = 1L;
                            entity.Safe = 0L;
                            entity.Risk = 0L;
                        }else {
                            entity.NA = 0L;
                            entity.Safe = 0L;
                            entity.Risk = 0L;
                        }
                    }
                }
            }
                // Called even when the list is empty, so the owner is notified on every press.
                changeListener.onBulkChanged(BBSBulkComponent.this);
            }
             });


        resetButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Reset clears status, comment and feedback on every entity in the list, not only
                // those Apply changed.
                for (int j = 0; j < entities.size(); j++) {
                    BBSBehaviorEntity entity = (BBSBehaviorEntity) entities.get(j);
                    entity.Risk = 0L;
                    entity.Safe = 0L;
                    entity.NA = 0L;
                    entity.Comments = "" ;
                    entity.FeedbackGiven = false;
               }
                actionSelect.setValue(null);
                // Emptying the field also triggers the text watcher, so a second onBulkChanged
                // follows 100 ms later when the last recorded comment was non-empty.
                commentField.setText(null);

                commentField.clearFocus();

                feedbackCheckBox.setChecked(false);
                changeListener.onBulkChanged(BBSBulkComponent.this);
                 }
             });

        // Runs last because populate dereferences the views found above.
        populate();
    }



    public void setChangeListener(BulkChangeListener bulkChangeListener) {
        this.changeListener = bulkChangeListener;
    }

    public void setNewRecord(boolean b) {
        this.newRecord = b;
    }
    /**
     * Keeps the caller's list itself; Apply and Reset change its entities in place.
     */
    public void setEntities(ArrayList<BBSBehaviorEntity> entities) {
        this.entities = entities;
    }
}
