/*
 * Selectable option of a form control, filled from JSON and passed between Android components as a
 * Parcelable. Only the text fields and the active flag survive parceling; actions, the selection
 * flag and the section entity stay in memory only. toString returns the title, so anything that
 * renders an Option through toString shows that text.
 */
package com.quarivo.mobilepro.model;

import com.google.gson.annotations.SerializedName;

import app.core.AppContextHolder;
import app.util.StyledTypefaceSpan;

import android.graphics.Typeface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableString;

import com.quarivo.mobilepro.data.audits.AuditSectionEntity;

import java.util.ArrayList;

public class Option implements Parcelable {

    public String id;
    public String title;
    public String additionalTitle;
    public String value;
    public String subtitle;
    /**
     * Defaults to true, so an Option built with the no-arg constructor is active unless set
     * otherwise.
     */
    public boolean IsActive=true;
    /**
     * Read from the JSON key "default", which cannot be a Java field name.
     */
    @SerializedName("default")
    public String isDefault;
    public ArrayList<Action> actions;

    private boolean isSelected = false;

    public void setSectionEntity(AuditSectionEntity sectionEntity) {
        this.sectionEntity = sectionEntity;
    }

    public AuditSectionEntity getSectionEntity() {
        return sectionEntity;
    }

    private AuditSectionEntity sectionEntity=null;

    public Option() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; adding a parcelled field means
     * changing both together.
     */
    protected Option(Parcel in) {
        id = in.readString();
        title = in.readString();
        additionalTitle = in.readString();
        value = in.readString();
        subtitle = in.readString();
        // The active flag travels as one byte: 0 is false, any other value true.
        IsActive = in.readByte() != 0;
        isDefault = in.readString();
    }

    public static final Creator<Option> CREATOR = new Creator<Option>() {
        @Override
        public Option createFromParcel(Parcel in) {
            return new Option(in);
        }

        @Override
        public Option[] newArray(int size) {
            return new Option[size];
        }
    };

    public boolean getisSelected() {
        return isSelected;
    }

    public void setisSelected(boolean selected) {
        isSelected = selected;
    }

    /**
     * Null or empty labels leave the title unchanged; otherwise the title becomes the label's
     * text, after a typeface is loaded from the app assets through AppContextHolder.
     */
    public void setTranslatedTitle(String label)
    {
        if((label != null) && (!label.isEmpty()))
        {
            Typeface typeface=Typeface.createFromAsset(AppContextHolder.getInstance().getContext().getAssets(), "fonts/gilroy-regular.otf");

            StyledTypefaceSpan span = new StyledTypefaceSpan("", typeface);

            SpannableString styledStr = new SpannableString(label);
            styledStr.setSpan(span, 0, styledStr.length(), 0);

            title=styledStr.toString();
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(android.os.Parcel parcel, int i) {
        // Same order and encoding as read by Option(Parcel)
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(additionalTitle);
        parcel.writeString(value);
        parcel.writeString(subtitle);
        parcel.writeByte((byte) (IsActive ? 1 : 0));
        parcel.writeString(isDefault);
    }

    @Override
    public String toString() {
        return title;
    }


}
