/*
 * Drives the header row of one behaviour section: a title plus a checkbox that marks every
 * behaviour in that section as not applicable. After inflation, onFinishInflate looks up the two
 * child views and registers the header as the checkbox's click listener. The owner then sets
 * sectionTitle, tagValue and the entity list before calling bindEntities, which derives the
 * checkbox state from the entities' NA values. A click rewrites NA, Safe and Risk on every entity
 * whose ClassificationName equals sectionTitle, records them in changedEntities and reports the
 * checkbox tag to the registered SectionChangeListener.
 */
package com.quarivo.mobilepro.ui.components.bbs;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarivo.mobilepro.data.bbs.BBSBehaviorEntity;

import app.core.AppContextHolder;
import app.core.LabelManager;
import app.res2.ResourceIds;

import java.util.ArrayList;

public class BBSBehaviourSectionHeader extends RelativeLayout implements View.OnClickListener {
    private TextView titleView;
    public CheckBox selectNaBox;

    public String sectionTitle;
    private LayoutInflater inflater;
    private SectionChangeListener changeListener;
    private Context context;
    public String tagValue;
    public ArrayList extraEntities = new ArrayList();
    /**
     * Each click appends every matching entity again, so this list can hold the same entity more
     * than once; nothing in this class clears it.
     */
    public ArrayList changedEntities = new ArrayList();
    private String classificationName;
    public Boolean newRecord = false;
    /**
     * setOriginalEntities replaces this with the caller's own list, so the NA, Safe and Risk
     * values onClick writes land in the caller's entity objects.
     */
    private ArrayList originalEntities = new ArrayList();


    private boolean loaded = false;
    public BBSBehaviourSectionHeader(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize(context, attrs);
    }

    public interface SectionChangeListener {
        public void onSectionChanged(BBSBehaviourSectionHeader section, String tag);
    }

    private void initialize(Context context1, AttributeSet attrs) {
        this.context = context1;
        inflater = (LayoutInflater) context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Needs onFinishInflate to have run so titleView and selectNaBox are set, and needs
     * sectionTitle non-null once any entity has a ClassificationName. The loop runs as many times
     * as the argument list is long but reads each entity from originalEntities.
     */
    public void bindEntities(ArrayList entities){
        ArrayList naList = new ArrayList();
        Typeface custom_font = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        titleView.setTypeface(custom_font);
        selectNaBox.setTypeface(custom_font);
        titleView.setText(sectionTitle);
        selectNaBox.setText(LabelManager.getInstance().getLabel("lblSelectNA", 21));

        for (int i = 0; i < entities.size(); i++) {
            BBSBehaviorEntity entity = (BBSBehaviorEntity) originalEntities.get(i);
            String cn = entity.ClassificationName;
            if (cn != null){
                if (sectionTitle.equals(cn)){
                    naList.add(entity.NA);
                }
            }
            // The box ends checked only if no matching entity collected so far has NA equal to 0:
            // NA values 1, 1, 0 leave it unchecked, while 1, 1 leave it checked. With an empty
            // list the loop never runs and the box keeps its previous state.
            if (naList.contains(0L)) {
                selectNaBox.setChecked(false);
            } else {
                selectNaBox.setChecked(true);
            }
        }
            // onClick later hands this tag to the listener, so bindEntities must run before the
            // first click.
            selectNaBox.setTag(tagValue);
    }

    public String getClassificationName() {
        return this.classificationName;
    }

    public Boolean getNewRecord() {
        return this.newRecord;
    }

    public ArrayList<BBSBehaviorEntity> getOriginalEntities() {
        return originalEntities;
    }

    @Override
    public void onClick(View v) {
        // Only the select-NA checkbox is handled; it is the view onFinishInflate registered this
        // listener on.
        if (v.getId() == ResourceIds.h_cbSelectAllText) {
            CheckBox cb = (CheckBox) v;

            for (int i = 0; i < originalEntities.size(); i++) {
                BBSBehaviorEntity entity = (BBSBehaviorEntity)originalEntities.get(i);
                String cn = entity.ClassificationName;
                if (cn != null) {
                    if (sectionTitle.equals(cn)) {
                        // Checked marks the behaviour not applicable and unchecked clears it; both
                        // paths zero Safe and Risk, so an entity never keeps two states at once.
                        if (cb.isChecked()) {
                            entity.NA = 1L;
                            entity.Safe = 0L;
                            entity.Risk = 0L;

                        } else {
                            entity.NA = 0L;
                            entity.Safe = 0L;
                            entity.Risk = 0L;
                        }
                        changedEntities.add(entity);
                    }
                }
            }

            // Needs setChangeListener to have been called first.
            this.changeListener.onSectionChanged(this, selectNaBox.getTag().toString());
        }
    }

    /**
     * Triggered by the inflater once the view has been inflated
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        Typeface custom_font = Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");
        titleView = (TextView) this.findViewById(ResourceIds.h_tvSectionTitle);
        selectNaBox = (CheckBox) this.findViewById(ResourceIds.h_cbSelectAllText);
        titleView.setTypeface(custom_font);
        selectNaBox.setTypeface(custom_font);
        selectNaBox.setOnClickListener(this);

    }

    public void setChangeListener(SectionChangeListener sectionChangeListener) {
        this.changeListener = sectionChangeListener;
    }

    public void setClassificationName(String _classificationName) {
        this.classificationName = _classificationName;
    }

    public void setNewRecord(Boolean val) {
        this.newRecord = val;
    }

    public void setOriginalEntities(ArrayList<BBSBehaviorEntity> entities) {
        this.originalEntities = entities;
    }

}
