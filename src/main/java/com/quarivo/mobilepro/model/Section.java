/*
 * Form section data that takes part in control translation: its id is the translation key and a
 * non-empty translated label replaces the title.
 */
package com.quarivo.mobilepro.model;

import app.util.ControlTranslator;

import java.util.ArrayList;

public class Section implements ControlTranslator.Translatable {
    public String id;
    public String title;
    public String icon;
    public String hidden;
    public ArrayList<Control> controls;
    public HeaderAction headerAction;
    public long uniqId = -1;

    @Override
    public void setTranslatedTitle(String label)
    {
        if((label != null) && (!label.isEmpty())) title=label;
    }

    @Override
    public String translatableId(){
        return id;
    }

    /**
     * Returns null, not an empty list, so callers iterating options must check for null.
     */
    @Override
    public ArrayList<Option> getOptions() {
        return null;
    }

}
