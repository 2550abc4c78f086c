/*
 * Holds one form control, such as a text field, picker, button or nested layout, as a mutable
 * model: string fields for type, flags and value, with typed getters and setters over them. The
 * string type maps to and from numeric LayoutIds through getType and setType. A selected value is
 * stored as an option id in valueId and read back through the options list by getValue and
 * getValueTitle. Controls nest through the views list, and id-based setters walk that tree depth
 * first, descending only into children of type "layout". Custom-settings hooks can replace the
 * type or source from a boolean module setting read through ModuleSyncManager.
 */
package com.quarivo.mobilepro.model;

import app.res2.LayoutIds;

import app.util.AppUtils;
import app.util.ControlTranslator;
import util.FormItemHolderBase;
import app.util.TimeValue;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.quarivo.mobilepro.model.bbsCustomSettings.BBSCustomSettings;
import com.quarivo.mobilepro.model.bbsCustomSettings.CsValue;
import com.quarivo.mobilepro.model.bbsCustomSettings.SourceBasedOnCS;

import app.core.ModuleSyncManager;

import java.util.ArrayList;
import java.util.Date;

/**
 * Exposes its id, options and title to ControlTranslator through the Translatable interface.
 * Boolean-like fields (required, editable, enabled, hidden, reselectable) are kept as "YES"/"NO"
 * strings, and each getter picks its own default for null.
 */
public class Control implements ControlTranslator.Translatable {
    /**
     * These four type strings are public, unlike the rest. getType lower-cases the stored type
     * before it compares against any of these constants.
     */
    public static final String BBSBEHAVIOREDITCOMPONENT = "bbsbehaviorcomponent";
    public static final String BBSBEHAVIOREDITSECTION = "bbsbehaviorsection";
    public static final String BBSCUSTOMHEADER = "bbscustomheader";
    public static final String BBSBEHAVIOURBULKEDIT = "bbsbehaviourbulkedit";

    private static final String AUDITQUESTION = "auditquestion";
    private static final String AUDITSECTION = "auditsection";
    private static final String AUDITSECTIONVISIBLE = "auditsectionvisible";
    private static final String NO = "NO";
    private static final String TEXT = "text";
    private static final String TEXTFIELD = "textfield";
    private static final String TEXTAREA = "textarea";
    private static final String SINGLESELECTOR = "singleselector";
    private static final String SINGLESELECTGROUP = "singleselectgroup";
    private static final String SINGLESELECTGROUP2 = "singleselectgroup2";
    private static final String SINGLESELECTPICKER = "singleselectpicker";
    private static final String MULTISELECTOR = "multiselector";
    private static final String MULTISELECTPICKER = "multiselectpicker";
    private static final String CREATEDUPDATED = "createdupdated";
    private static final String MULTISELECTLIST = "multiselectlist";
    private static final String MULTISELECTLISTWITHICON = "multiselectlistwithicon";
    private static final String CALENDAR_IMAGE_CONTROL = "calendarimagecontrol";
    private static final String CALENDAR_SOUND_CONTROL = "calendarsoundcontrol";
    private static final String CALENDAR_GENERAL_CONTROL = "calendargeneralcontrol";
    private static final String ICON = "icon";
    private static final String YES = "YES";
    private static final String DATEPICKER = "datepicker";
    private static final String SWITCH = "switch";
    private static final String CIRCULARGRAPHVIEW = "circulargraphview";
    private static final String SECTIONHEADER = "sectionheader";
    private static final String SIGN = "sign";
    /**
     * Returned by getType when the type is null or matches no known string.
     */
    public static final int INVALID_TYPE = 0;
    private static final String BARCODE = "barcode";
    private static final String TIMEPICKER = "timepicker";
    private static final String BUTTON = "button";
    private static final String REPORT = "report";
    private static final String LAYOUT = "layout";
    private static final String SEPARATOR = "separatorsummary";
    private static final String SEPARATOR_IMS_CREATE = "createims";
    private static final String LAYOUT_NO_CARD = "layout_no_card";
    private static final String ACTIONS_LIST_WITH_COUNT = "actions_list_with_count";
    private static final String PINVIEW_IMAGE = "pinview_image";
    private static final String BUTTON_FORWARD = "forward";
    private static final String BUTTON_PERCENTAGE = "button_percentage";
    private static final String INDICATOR = "indicator";
    private static final String ALWAYS = "always";
    /**
     * Defaults to -1, and the copy constructor resets it to -1 instead of copying it.
     */
    public long uniqId = -1;
    /**
     * Untyped slots that callers fill per control kind. For example, setIndicatorCount puts the
     * count string in payload and a boxed Integer in payload2.
     */
    public Object payload;
    public Object payload2;
    public Object payload3;
    public Object payload4;
    public Object payload5;
    public Object payload6;

    private String iconfont;
    private String id;
    private String title;
    private String type;
    private String required;
    private String requirederror;
    private Integer maxlength;
    private Integer maxlines;
    public float spacing;
    private String reselectable;

    private String valueId;
    private ArrayList<Option> options;
    private ArrayList<Action> actions;

    private ArrayList<Option> selectedOptions;
    /**
     * Both transient fields are skipped by default Java serialization, so they are null after
     * deserialization.
     */
    private transient Bundle data;
    private Source source;

    private ArrayList<String> valuesList;

    private Integer maxvalue;

    public String orientation;
    public String alignment;
    public String color;
    public String fontsize;
    public String fontstyle;
    private String editable;

    public String bindVariable;
    public String bindProperty;

    /**
     * Child controls. The copy constructor copies this tree deeply, and the id-based setters
     * recurse only into children whose type is exactly "layout".
     */
    public ArrayList<Control> views;

    public float leadingindent;
    public float topindent;
    public float trailingindent;
    public float bottomindent;

    public boolean stretchable;

    public String value;
    public Object payloadAttachmentId;

    private String image;
    private String imageselected;
    public String icon;
    public HeaderAction headerAction;

    public String subtitle;
    public String helperText;
    private Long moduleId;
    private Long layoutId;
    /**
     * Starts as Boolean.FALSE rather than null, so getFromAudit returns false until it is set.
     */
    private Boolean isFromAudit = false;
    public Object auditStatusPayload;
    public boolean seemore;
    private String iconDrawable;
    private String iconchar;
    private String enabled;
    private String hidden;
    public boolean elementHidden;
    public boolean sectionHidden;

    private String xCoordinate;
    private String yCoordinate;
    public Object futureDatePayload;
    public String currentStatus;
    private String actionCount;
    private Boolean setOpacity;
    private transient Drawable view_background;
    /**
     * Holds "always" or "NO" when written by setClearButtonEnabled, and may hold other strings if
     * set elsewhere.
     */
    private String clearbutton;

    // BBS Custom Settings
    private BBSCustomSettings typeBasedOnCS;
    public String pieSections;

    private ArrayList<CsValue> csValue;
    private SourceBasedOnCS sourceBasedOnCS;

    public Control() {
    }

    /**
     * Writes the literal "always", the same string as ALWAYS, so getClearButtonEnabled reads true
     * back.
     */
    public void setClearButtonEnabled(boolean clearbutton) {
        this.clearbutton = clearbutton ? "always" : "NO";
    }

    /**
     * True only for the exact, case-sensitive string "always". Null or any other text reads as
     * false.
     */
    public boolean getClearButtonEnabled() {
        return clearbutton != null && clearbutton.equals(ALWAYS);
    }

    public Drawable getView_background() {
        return view_background;
    }

    public void setView_background(Drawable view_background) {
        this.view_background = view_background;
    }

    public Boolean getSetOpacity() {
        return setOpacity;
    }

    public void setSetOpacity(Boolean setOpacity) {
        this.setOpacity = setOpacity;
    }

    public String getActionCount() {
        return actionCount;
    }

    public void setActionCount(String actionCount) {
        this.actionCount = actionCount;
    }

    /**
     * Builds a copy in which every object field except views is shared by reference. Options,
     * actions, data, source and payloads are therefore the same instances in both controls. Fields
     * not assigned here, such as selectedOptions, iconfont, currentStatus and payload6, start at
     * their declared defaults in the copy.
     */
    public Control(Control control) {
        sectionHidden = control.sectionHidden;
        elementHidden = control.elementHidden;
        payload = control.payload;
        payload2 = control.payload2;
        payload3 = control.payload3;
        payload4 = control.payload4;
        payload5 = control.payload5;
        enabled = control.enabled;
        iconchar = control.iconchar;
        iconDrawable = control.iconDrawable;
        id = control.id;
        hidden = control.hidden;
        options = control.options;
        actions = control.actions;
        required = control.required;
        title = control.title;
        type = control.type;
        data = control.data;
        clearbutton = control.clearbutton;
        requirederror = control.requirederror;
        source = control.source;
        valueId = control.valueId;
        valuesList = control.valuesList;
        maxlength = control.maxlength;
        maxvalue = control.maxvalue;
        maxlines = control.maxlines;
        editable = control.editable;
        reselectable = control.reselectable;
        orientation = control.orientation;
        alignment = control.alignment;
        color = control.color;
        fontsize = control.fontsize;
        fontstyle = control.fontstyle;
        spacing =  control.spacing;
        bindVariable = control.bindVariable;
        bindProperty = control.bindProperty;
        // Each child is rebuilt through this constructor, so the whole subtree is copied
        // recursively. Edits made through the copy's id-based setters then leave the source tree's
        // child controls unchanged.
        if (control.views != null) {
            views = new ArrayList<>(control.views.size());
            for (Control v : control.views) {
                views.add(new Control(v));
            }
        } else {
            views = null;
        }
        leadingindent = control.leadingindent;
        topindent = control.topindent;
        trailingindent = control.trailingindent;
        bottomindent = control.bottomindent;
        stretchable = control.stretchable;
        value = control.value;
        uniqId = -1;
        image = control.image;
        imageselected = control.imageselected;
        icon = control.icon;
        headerAction = control.headerAction;
        typeBasedOnCS = control.typeBasedOnCS;
        csValue = control.csValue;
        sourceBasedOnCS = control.sourceBasedOnCS;
        subtitle = control.subtitle;
        helperText = control.helperText;
        pieSections =control.pieSections;
        seemore = control.seemore;
        setOpacity = control.setOpacity;
        xCoordinate = control.xCoordinate;
        yCoordinate = control.yCoordinate;
        layoutId = control.layoutId;
        moduleId = control.moduleId;
        isFromAudit = control.isFromAudit;
        payloadAttachmentId = control.payloadAttachmentId;
        actionCount = control.actionCount;
        view_background = control.view_background;
        auditStatusPayload = control.auditStatusPayload;
    }

    /**
     * Hands the control id to ControlTranslator as its lookup key.
     */
    @Override
    public String translatableId() {
        return getId();
    }

    /**
     * The int argument widens into the float field. Returns false, changing nothing, when no
     * control with that id is reached.
     */
    public boolean setTopIndent(String  id, int indent) {
        return iterateCompositeControl(this, id, c -> {
            ((Control) c).topindent = indent;
        });
    }

    public boolean setBottomIndent(String  id, int indent) {
        return iterateCompositeControl(this, id, c -> {
            ((Control) c).bottomindent  = indent;
        });
    }

    /**
     * Stores the inverse flag through setHidden, so visible=false writes "YES" to hidden on the
     * matched control.
     */
    public boolean setVisibility(String id, final boolean visible) {
        return iterateCompositeControl(this, id, c -> ((Control) c).setHidden(!visible));
    }

    public Integer getMaxvalue() {
        return maxvalue;
    }

    public void setMaxvalue(Integer maxvalue) {
        this.maxvalue = maxvalue;
    }

    public String getxCoordinate() {
        return xCoordinate;
    }

    public void setxCoordinate(String xCoordinate) {
        this.xCoordinate = xCoordinate;
    }

    public String getyCoordinate() {
        return yCoordinate;
    }

    public void setyCoordinate(String yCoordinate) {
        this.yCoordinate = yCoordinate;
    }

    /**
     * Walks the tree like iterateCompositeControl but compares children with
     * AppUtils.objectsEqual. When the root itself matches by AppUtils.equalsOrBothEmpty, it
     * returns true without setting any opacity.
     */
    public boolean setButtonOpacity(Control c, String id, Boolean opacity) {
        if (AppUtils.equalsOrBothEmpty(c.id, id)) {
            return true;
        }
        if (c.views != null) {
            for (Control control : c.views) {
                if (AppUtils.objectsEqual(control.id, id)) {
                    control.setOpacity = opacity;
                    return true;
                }
                if (Control.LAYOUT.equals(control.type)) {
                    if (setButtonOpacity(control, id, opacity)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean setButtonPercentageCount(Control c, String id, String percentage, String buttonText) {
        if (AppUtils.equalsOrBothEmpty(c.id, id)) {
            return true;
        }
        if (c.views != null) {
            for (Control control : c.views) {
                if (AppUtils.objectsEqual(control.id, id)) {
                    control.value = percentage;
                    control.title = buttonText;
                    return true;
                }
                if (Control.LAYOUT.equals(control.type)) {
                    if (setButtonPercentageCount(control, id, percentage, buttonText)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same search pattern as setButtonOpacity. On the first matching child it writes buttonText
     * into value, count into payload and value into payload2.
     */
    public boolean setIndicatorCount(Control c, String id, String buttonText, String count, int value) {
        if (AppUtils.equalsOrBothEmpty(c.id, id)) {
            return true;
        }
        if (c.views != null) {
            for (Control control : c.views) {
                if (AppUtils.objectsEqual(control.id, id)) {
                    control.value = buttonText;
                    control.payload = count;
                    // The int is autoboxed, so readers get an Integer from payload2.
                    control.payload2 = value;
                    return true;
                }
                if (Control.LAYOUT.equals(control.type)) {
                    if (setIndicatorCount(control, id, buttonText, count, value)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Same search pattern. It writes the pie-section string into the first matching descendant's
     * pieSections.
     */
    public boolean setPieChart(Control c, String id, String pieChart) {
        if (AppUtils.equalsOrBothEmpty(c.id, id)) {
            return true;
        }
        if (c.views != null) {
            for (Control control : c.views) {
                if (AppUtils.objectsEqual(control.id, id)) {
                    control.pieSections = pieChart;
                    return true;
                }
                if (Control.LAYOUT.equals(control.type)) {
                    if (setPieChart(control, id, pieChart)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public boolean setIconForActionItemInSummery(String  id, String icon) {
        return iterateCompositeControl(this, id, c -> {
            ((Control) c).icon = icon;
        });
    }

    /**
     * Targets this control's own id, so the root match in iterateCompositeControl applies the
     * color here.
     */
    public boolean setColor(int value) {
        return setColor(id, value);
    }

    /**
     * Integer.toHexString drops leading zeros, so 0xFF336699 becomes "#ff336699" and 0x00112233
     * becomes "#112233".
     */
    public boolean setColor(String id, final int value) {
        return iterateCompositeControl(this, id, c -> {
            ((Control) c).color = "#" + Integer.toHexString(value);
        });
    }

    public boolean setIconChar(String iconchar) {
        return setIconChar(id, iconchar);
    }

    public boolean setIconChar(String id, final String iconchar) {
        return iterateCompositeControl(this, id, c -> {
            ((Control) c).iconchar = iconchar;
        });
    }

    /**
     * Discards the actions list that setValueAndGetActions returns and keeps only its effect on
     * valueId.
     */
    public void setValue(String value) {
        setValueAndGetActions(value);
    }

    /**
     * A null date becomes "", which without options stores "" as valueId. Otherwise the epoch
     * milliseconds go through AppUtils.longToString.
     */
    public void setValue(Date value) {
        setValue(value != null ? AppUtils.longToString(value.getTime()) : "");
    }

    /**
     * Null and false both store "NO", so getBooleanValue cannot tell them apart afterward.
     */
    public void setValue(Boolean value) {
        setValue(value != null && value ? "YES" : "NO");
    }

    public void setValue(Long value) {
        setValue(AppUtils.longToString(value));
    }

    public void setValue(TimeValue value) {
        setValue(value != null ? value.toString() : "");
    }

    /**
     * Writes the raw value field of the matched control, not valueId. getValue, which reads
     * valueId, does not see this value.
     */
    public boolean setValue(String id, String value) {
        return iterateCompositeControl(this, id, c -> ((Control) c).value = value);
    }

    /**
     * Sets valueId directly on the matched control, bypassing the option lookup in
     * setValueAndGetActions.
     */
    public boolean setIdForControl(String id, String valueid) {
        return iterateCompositeControl(this, id, c -> ((Control) c).setValueId(valueid));
    }

    // Applies the callback to the control with the given id, searching nested layouts
    private static boolean iterateCompositeControl(Control c, String id, FormItemHolderBase callback) {
        // Depth first, and the first match wins, so when ids repeat only the first control reached
        // gets the callback. A root match is checked before any children are looked at.
        if (AppUtils.equalsOrBothEmpty(c.id, id)) {
            callback.accept(c);
            return true;
        }
        if (c.views != null) {
            for (Control control : c.views) {
                if (AppUtils.equalsOrBothEmpty(control.id, id)) {
                    callback.accept(control);
                    return true;
                }
                // Only an exact "layout" type is descended into. Children of "layout_no_card" or
                // mixed-case "Layout" are never searched, even though getType would accept the
                // mixed case.
                if (Control.LAYOUT.equals(control.type)) {
                    if (iterateCompositeControl(control, id, callback)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void getBBSCustomSettings(BBSCustomSettings customSettings) {

    }

    /**
     * Rewrites type from a module boolean setting whose default is true. The method does nothing
     * when typeBasedOnCS is null.
     */
    public void getBBSSettings() {
        if (typeBasedOnCS == null) {
            return;
        }

        ModuleSyncManager modules = ModuleSyncManager.getInstance();

        // Long.parseLong throws NumberFormatException if csModuleID is null or not numeric, and
        // that exception propagates to the caller.
        boolean value = modules.getBooleanSetting(typeBasedOnCS.csKey, Long.parseLong(typeBasedOnCS.csModuleID), true);

        ArrayList<CsValue> csValues = typeBasedOnCS.csValue;

        if (csValues != null && !csValues.isEmpty()) {
            // Every entry whose AppUtils.isYes(value) equals the setting assigns type, so the last
            // match wins. For example, with the setting true and entries {YES, "text"}, {NO,
            // "switch"}, the type becomes "text". If nothing matches, type stays unchanged.
            for (CsValue controlTypesBasedOnCS : csValues) {
                if (AppUtils.isYes(controlTypesBasedOnCS.value) == value) {
                    type = controlTypesBasedOnCS.type;
                }
            }
        }
    }

    /**
     * Needs typeBasedOnCS even though it uses sourceBasedOnCS for the choice. The setting is read
     * before sourceBasedOnCS is checked for null.
     */
    public void getBBSSourceBasedOnCS(boolean isN0) {
        if (typeBasedOnCS == null) {
            return;
        }

        ModuleSyncManager modules = ModuleSyncManager.getInstance();

        boolean value = modules.getBooleanSetting(typeBasedOnCS.csKey, Long.parseLong(typeBasedOnCS.csModuleID), true);

        if (sourceBasedOnCS == null) {
            return;
        }

        if (sourceBasedOnCS.csValue != null) {

            // When isN0 is false, the last entry whose yes-ness equals the setting supplies
            // source, as in getBBSSettings.
            if (!isN0) {
                for (CsValue sourceBasedOnCS : sourceBasedOnCS.csValue) {
                    if (AppUtils.isYes(sourceBasedOnCS.value) == value) {
                        source = sourceBasedOnCS.source;
                    }
                }
            } else {
                // When isN0 is true, the first entry is taken whatever the setting is. An empty
                // list throws IndexOutOfBoundsException here.
                source = sourceBasedOnCS.csValue.get(0).source;
            }
        }
    }

    public void setControlName(String controlName) {
        this.type = controlName;
    }

    public Long getLayoutId() {
        return layoutId;
    }

    public void setLayoutId(Long layoutId) {
        this.layoutId = layoutId;
    }

    /**
     * This is the inverse of getType for the ids listed. Any other id sets type to null.
     */
    public void setType(int controlType) {

        // Both sectionHeader branches of getType share one id, and this chain writes SECTIONHEADER
        // for it. A control typed "bbsbehaviorsection" therefore comes back as "sectionheader"
        // after a getType/setType round trip.
        if (controlType == LayoutIds.datePicker) {
            type = Control.DATEPICKER;
        } else if (controlType == LayoutIds.text) {
            type = TEXT;
        } else if (controlType == LayoutIds.icon) {
            type = ICON;
        } else if (controlType == LayoutIds.textField) {
            type = TEXTFIELD;
        } else if (controlType == LayoutIds.textArea) {
            type = TEXTAREA;
        } else if (controlType == LayoutIds.singleSelectGroup) {
            type = SINGLESELECTGROUP;
        }else if (controlType == LayoutIds.singleSelector) {
            type = SINGLESELECTOR;
        } else if (controlType == LayoutIds.singleSelectPicker) {
            type = SINGLESELECTPICKER;
        } else if (controlType == LayoutIds.multiSelector) {
            type = MULTISELECTOR;
        } else if (controlType == LayoutIds.multiSelectPicker) {
            type = MULTISELECTPICKER;
        } else if (controlType == LayoutIds.bbsBehaviorComponent) {
            type = BBSBEHAVIOREDITCOMPONENT;
        } else if (controlType == LayoutIds.sectionHeader) {
            type = SECTIONHEADER;
        } else if (controlType == LayoutIds.calendarImageControl) {
            type = CALENDAR_IMAGE_CONTROL;
        } else if (controlType == LayoutIds.calendarSoundControl) {
            type = CALENDAR_SOUND_CONTROL;
        } else if (controlType == LayoutIds.calendarGeneralControl) {
            type = CALENDAR_GENERAL_CONTROL;
        } else if (controlType == LayoutIds.multiSelectList) {
            type = MULTISELECTLIST;
        } else if (controlType == LayoutIds.multiSelectListWithIcon) {
            type = MULTISELECTLISTWITHICON;
        } else if (controlType == LayoutIds.createdUpdated) {
            type = CREATEDUPDATED;
        } else if (controlType == LayoutIds.auditSection) {
            type = AUDITSECTION;
        } else if (controlType == LayoutIds.auditSectionVisible) {
            type = AUDITSECTIONVISIBLE;
        } else if (controlType == LayoutIds.auditQuestion) {
            type = AUDITQUESTION;
        } else if (controlType == LayoutIds.sign) {
            type = SIGN;
        } else if (controlType == LayoutIds.barcode) {
            type = BARCODE;
        } else if (controlType == LayoutIds.timePicker) {
            type = TIMEPICKER;
        } else if (controlType == LayoutIds.button) {
            type = BUTTON;
        } else if (controlType == LayoutIds.report) {
            type = REPORT;
        } else if (controlType == LayoutIds.layout) {
            type = LAYOUT;
        } else if (controlType == LayoutIds.separatorSummary) {
            type = SEPARATOR;
        } else if (controlType == LayoutIds.createIms) {
            type = SEPARATOR_IMS_CREATE;
        } else if (controlType == LayoutIds.layoutNoCard) {
            type = LAYOUT_NO_CARD;
        } else if (controlType == LayoutIds.bbsBehaviourBulkEdit) {
            type = BBSBEHAVIOURBULKEDIT;
        } else if (controlType == LayoutIds.bbsCustomHeader) {
            type = BBSCUSTOMHEADER;
        } else if (controlType == LayoutIds.switchControl) {
            type = SWITCH;
        } else if (controlType == LayoutIds.forwardButton) {
            // Writes the same string as BUTTON_FORWARD, which getType maps back to forwardButton.
            type = "forward";
        } else if (controlType == LayoutIds.indicator){
            type = INDICATOR;
        } else if (controlType == LayoutIds.buttonPercentage) {
            type = BUTTON_PERCENTAGE;
        } else if (controlType == LayoutIds.circularGraphView) {
            type = CIRCULARGRAPHVIEW;
        } else if (controlType == LayoutIds.singleSelectGroup2) {
            type = SINGLESELECTGROUP2;
        } else if (controlType == LayoutIds.pinViewImage) {
            type = PINVIEW_IMAGE;
        } else if (controlType == LayoutIds.actionsListWithCount) {
            type = ACTIONS_LIST_WITH_COUNT;

        } else {
            type = null;
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIconfont() {
        return iconfont;
    }

    public void setIconfont(String iconfont) {
        this.iconfont = iconfont;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Null or anything other than exact "YES" reads as not required.
     */
    public boolean getRequired() {
        return required != null && required.equals(YES);
    }

    public void setRequired(boolean required) {
        this.required = required ? YES : NO;
    }

    public String getRequirederror() {
        return requirederror;
    }

    public void setRequirederror(String requirederror) {
        this.requirederror = requirederror;
    }

    public Source getSource() {
        return source;
    }

    public void setSource(Source source) {
        this.source = source;
    }

    @Override
    public ArrayList<Option> getOptions() {
        return options;
    }

    public void setOptions(ArrayList<Option> options) {
        this.options = options;
    }

    public ArrayList<Option> getSelectedOptions() {
        return selectedOptions;
    }

    public void setSelectedOptions(ArrayList<Option> selectedOptions) {
        this.selectedOptions = selectedOptions;
    }

    @Override
    public String toString() {
        // For example, the output is <name> "Name" textfield hidden:YES. Any null field prints as
        // "null".
        return String.format("<%s> \"%s\" %s hidden:%s", id, title, type, hidden);
    }

    /**
     * With options, the value is matched against option values, and the matching option's id
     * becomes valueId. That option's actions are then returned, and they may be null. An unmatched
     * value leaves valueId untouched and returns null. Without options, the raw value itself
     * becomes valueId. A null value changes nothing.
     */
    public ArrayList<Action> setValueAndGetActions(String value) {
        if (value != null) {
            if (options != null) {
                for (Option option : options) {
                    if (AppUtils.objectsEqual(option.value, value)) {
                        valueId = option.id;
                        return option.actions;
                    }
                }
            } else {
                valueId = value;
            }
        }
        return null;
    }

    public int getType() {
        // The type is lower-cased before matching, so the stored string may be in any case. A null
        // type gives INVALID_TYPE, and setType stores null for ids it does not list.
        if (type == null) {
            return INVALID_TYPE;
        }
        // Lower-cases with the default locale, so a stored "TextField" matches TEXTFIELD.
        switch (type.toLowerCase()) {
            case TEXT:
                return LayoutIds.text;
            case TEXTFIELD:
                return LayoutIds.textField;
            case TEXTAREA:
                // Reading the type of a disabled textarea rewrites its flags, making it enabled
                // but not editable. Afterward getEnabled is true and getEditable is false.
                if (!getEnabled()) {
                    setEnabled(true);
                    setEditable(false);
                }
                return LayoutIds.textArea;
            case SINGLESELECTOR:
                return LayoutIds.singleSelector;
            case SINGLESELECTGROUP:
                return LayoutIds.singleSelectGroup;
            case SINGLESELECTPICKER:
                return LayoutIds.singleSelectPicker;
            case MULTISELECTOR:
                return LayoutIds.multiSelector;
            case MULTISELECTPICKER:
                return LayoutIds.multiSelectPicker;
            case BBSBEHAVIOREDITCOMPONENT:
                return LayoutIds.bbsBehaviorComponent;
            // Shares sectionHeader with SECTIONHEADER.
            case BBSBEHAVIOREDITSECTION:
                return LayoutIds.sectionHeader;
            case  BBSBEHAVIOURBULKEDIT:
                return LayoutIds.bbsBehaviourBulkEdit;
            case SECTIONHEADER:
                return LayoutIds.sectionHeader;
            case CALENDAR_IMAGE_CONTROL:
                return LayoutIds.calendarImageControl;
            case CALENDAR_SOUND_CONTROL:
                return LayoutIds.calendarSoundControl;
            case CALENDAR_GENERAL_CONTROL:
                return LayoutIds.calendarGeneralControl;
            case MULTISELECTLIST:
                return LayoutIds.multiSelectList;
            case MULTISELECTLISTWITHICON:
                return LayoutIds.multiSelectListWithIcon;
            case CREATEDUPDATED:
                return LayoutIds.createdUpdated;
            case AUDITSECTION:
                return LayoutIds.auditSection;
            case AUDITSECTIONVISIBLE:
                return LayoutIds.auditSectionVisible;
            case AUDITQUESTION:
                return LayoutIds.auditQuestion;
            case ICON:
                return LayoutIds.icon;
            case SWITCH:
                return LayoutIds.switchControl;
            case DATEPICKER:
                return LayoutIds.datePicker;
            case SIGN:
                return LayoutIds.sign;
            case BARCODE:
                return LayoutIds.barcode;
            case TIMEPICKER:
                return LayoutIds.timePicker;
            case BUTTON:
                return LayoutIds.button;
            case REPORT:
                return LayoutIds.report;
            case LAYOUT:
                return LayoutIds.layout;
            case SEPARATOR:
                return LayoutIds.separatorSummary;
            case SEPARATOR_IMS_CREATE:
                return LayoutIds.createIms;
            case LAYOUT_NO_CARD:
                return LayoutIds.layoutNoCard;
            case BBSCUSTOMHEADER:
                return LayoutIds.bbsCustomHeader;
            case BUTTON_FORWARD:
                return LayoutIds.forwardButton;
            case INDICATOR:
                return LayoutIds.indicator;
            case BUTTON_PERCENTAGE:
                return LayoutIds.buttonPercentage;
            case CIRCULARGRAPHVIEW:
                return LayoutIds.circularGraphView;
            case SINGLESELECTGROUP2:
                return LayoutIds.singleSelectGroup2;
            case PINVIEW_IMAGE:
                return LayoutIds.pinViewImage;
            case ACTIONS_LIST_WITH_COUNT:
                return LayoutIds.actionsListWithCount;

            default:
                return INVALID_TYPE;

        }
    }

    public String getImageselected() {
        return imageselected;
    }

    public void setImageselected(String imageselected) {
        this.imageselected = imageselected;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Compares the option-resolved value case-sensitively. For example, "yes" or null returns null
     * rather than true or false.
     */
    public Boolean getBooleanValue() {
        if (YES.equals(getValue())) {
            return true;
        } else if (NO.equals(getValue())) {
            return false;
        }

        return null;
    }

    /**
     * Maps YES to 1, NO to 0, and anything else to null.
     */
    public Long getBooleanValueAsLong() {
        Boolean v = getBooleanValue();
        if (v == null) {
            return null;
        }
        return v ? 1L : 0L;
    }

    public void setEditable(boolean editable) {
        this.editable = editable ? YES : NO;
    }

    /**
     * Null, or any string other than "NO", counts as editable. getEnabled below uses the same
     * rule.
     */
    public boolean getEditable() {
        return editable == null || ! editable.equals(NO);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled ? YES : NO;
    }

    public boolean getEnabled() {
        return enabled == null || ! enabled.equals(NO);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden ? YES : NO;
    }

    /**
     * The opposite default to getEnabled: null counts as not hidden.
     */
    public boolean getHidden() {
        return hidden != null && hidden.equals(YES);
    }

    /**
     * Null reads as false here, unlike getEditable and getEnabled.
     */
    public boolean getReselectable() {
        return YES.equals(reselectable);
    }

    public void setReselectable(boolean multipickable) {
        this.reselectable = multipickable ? YES : NO;
    }

    public String getValueId() {
        return valueId;
    }

    public void setValueId(String valueid) {
        this.valueId = valueid;
    }

    /**
     * Resolves valueId the same way as getValue but returns the option's title. Without options,
     * the raw valueId is returned. Every option id must be non-null, because equals is called on
     * it.
     */
    public String getValueTitle() {
        if (valueId != null) {
            if (options == null) {
                return valueId;
            }
            for(Option option:options) {
                if (option.id.equals(valueId)) {
                    return option.title;
                }
            }
        }
        return null;
    }

    /**
     * Inverse of setValueAndGetActions: it turns the stored option id back into the option's
     * value. If no option has that id, it returns null.
     */
    public String getValue() {
        if (valueId != null) {
            if (options == null) {
                return valueId;
            }
            for(Option option:options) {
                if (option.id.equals(valueId)) {
                    return option.value;
                }
            }
        }
        return null;
    }

    /**
     * Reads the string stored by setValue(Date) and parses it through
     * AppUtils.parseDateFromMillis.
     */
    public Date getDateValue() {
        String valueDate = getValue();
        return AppUtils.parseDateFromMillis(valueDate);
    }

    /**
     * A null or empty value, or any exception from the TimeValue constructor, gives null.
     */
    public TimeValue getTimeValue() {
        try {
            String valueString = getValue();
            if (valueString != null && valueString.length () > 0) {
                return new TimeValue(valueString);
            }
        } catch (Exception e) {}
        return null;
    }

    /**
     * A null value makes Long.valueOf throw NumberFormatException, so null and non-numeric text
     * such as "abc" both return null.
     */
    public Long getLongValue() {
        try {
            String valueString = getValue();
            return Long.valueOf(valueString);
        } catch (Exception e) {
            return null;
        }
    }

    public Bundle getData() {
        return data;
    }

    public void setData(Bundle data) {
        this.data = data;
    }

    public Integer getMaxlines() {
        return maxlines;
    }

    public void setMaxlines(Integer maxlines) {
        this.maxlines = maxlines;
    }

    public Integer getMaxlength() {
        return maxlength;
    }

    public void setMaxlength(Integer maxlength) {
        this.maxlength = maxlength;
    }

    public ArrayList<String> getValuesList() {
        return valuesList;
    }

    public void setValuesList(ArrayList<String> valuesList) {
        this.valuesList = valuesList;
    }

    public Long getModuleId() {
        return moduleId;
    }

    public void setModuleId(Long moduleId) {
        this.moduleId = moduleId;
    }

    public Boolean getFromAudit() {
        return isFromAudit;
    }

    public void setFromAudit(Boolean fromAudit) {
        isFromAudit = fromAudit;
    }

    public String getIconDrawable() {
        return iconDrawable;
    }

    public void setIconDrawable(String iconDrawable) {
        this.iconDrawable = iconDrawable;
    }

    public String getIconchar() {
        return iconchar;
    }

    public void setIconchar(String iconchar) {
        this.iconchar = iconchar;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }

    public BBSCustomSettings getTypeBasedOnCS() {
        return typeBasedOnCS;
    }

    public void setTypeBasedOnCS(BBSCustomSettings typeBasedOnCS) {
        this.typeBasedOnCS = typeBasedOnCS;
    }

    public ArrayList<CsValue> getCsValue() {
        return csValue;
    }

    public void setCsValue(ArrayList<CsValue> csValue) {
        this.csValue = csValue;
    }

    public SourceBasedOnCS getSourceBasedOnCS() {
        return sourceBasedOnCS;
    }

    public void setSourceBasedOnCS(SourceBasedOnCS sourceBasedOnCS) {
        this.sourceBasedOnCS = sourceBasedOnCS;
    }

    @Override
    public void setTranslatedTitle(String value) {
        // Null or empty translations keep the existing title.
        if (value != null && !value.isEmpty()) {
            title = value;
        }
    }

    /**
     * Stores the translation directly as valueId without an option lookup. If options exist,
     * getValue returns null unless the translation equals an option id.
     */
    public void setTranslatedValue(String value) {
        if (value != null && !value.isEmpty()) {
            valueId = value;
        }
    }

}
