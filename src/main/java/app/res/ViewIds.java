/*
 * Ten fixed literal view ids plus seven copied from the generated R.id class, all in public
 * static, non-final int fields.
 */
package app.res;

import com.quarivo.mobilepro.R;

public abstract class ViewIds {

    public static int viewIdA = 2131362286;

    public static int viewIdB = 2131362320;

    public static int viewIdC = 2131362322;

    public static int viewIdD = 2131362323;

    public static int viewIdE = 2131363060;

    public static int viewIdF = 2131363061;

    public static int viewIdG = 2131363158;

    public static int viewIdH = 2131363159;

    public static int viewIdI = 2131363160;

    public static int viewIdJ = 2131363176;

    /**
     * These seven copy R.id values when the class initializes and match the generated ids unless
     * code reassigns them. The numbered fields above are literals and do not change when R is
     * regenerated.
     */
    public static int counter_text = R.id.counter_text;

    public static int action_capa_list = R.id.action_capa_list;

    public static int cancel_button = R.id.cancel_button;

    public static int delete_row = R.id.delete_row;

    public static int notes_input_layout = R.id.notes_input_layout;

    public static int reject_row = R.id.reject_row;

    public static int summary_content_layout = R.id.summary_content_layout;
}
