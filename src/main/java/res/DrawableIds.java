/*
 * Copies drawable resource ids from the generated R into static int fields that callers read by
 * name. The fields are set once when the class is initialized. They are not final, so an
 * assignment to one changes what every later reader sees.
 */
package res;

import com.quarivo.mobilepro.R;

/**
 * Drawables of the form controls. Values come from the generated R.
 */
public abstract class DrawableIds {
    /**
     * The upper-case entries group by control: attachment, microphone and photo each have FULL,
     * NONE and PARTIAL forms, and the expand/collapse icons come in plain and RECORD pairs.
     */
    public static int ATTACH_FULL = R.drawable.ATTACH_FULL;
    public static int ATTACH_NONE = R.drawable.ATTACH_NONE;
    public static int ATTACH_PARTIAL = R.drawable.ATTACH_PARTIAL;
    public static int COLLAPSED_ICON = R.drawable.COLLAPSED_ICON;
    public static int EXPANDED_ICON = R.drawable.EXPANDED_ICON;
    public static int MIC_FULL = R.drawable.MIC_FULL;
    public static int MIC_NONE = R.drawable.MIC_NONE;
    public static int MIC_PARTIAL = R.drawable.MIC_PARTIAL;
    public static int PHOTO_FULL = R.drawable.PHOTO_FULL;
    public static int PHOTO_NONE = R.drawable.PHOTO_NONE;
    public static int PHOTO_PARTIAL = R.drawable.PHOTO_PARTIAL;
    public static int RECORD_COLLAPSED_ICON = R.drawable.RECORD_COLLAPSED_ICON;
    public static int RECORD_EXPANDED_ICON = R.drawable.RECORD_EXPANDED_ICON;
    public static int blue_underline = R.drawable.blue_underline;
    public static int border_layout = R.drawable.border_layout;
    public static int border_layout_disabled = R.drawable.border_layout_disabled;
    public static int border_layout_required_disabled = R.drawable.border_layout_required_disabled;
    public static int ic_check_black_24dp = R.drawable.ic_check_black_24dp;
    public static int ic_clear = R.drawable.ic_clear;
    public static int multiselect_bg = R.drawable.multiselect_bg;
    public static int pinIcon = R.drawable.pinIcon;
    public static int underlined_input_bolded_background = R.drawable.underlined_input_bolded_background;
}
