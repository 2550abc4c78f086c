package app.res;

import com.quarivo.mobilepro.R;

/**
 * Menu item and view ids. Values come from the generated R.
 */
public abstract class Ids {
    public static int action_next_incident = R.id.action_next_incident;
    public static int action_save_incident_report = R.id.action_save_incident_report;
    public static int action_submit_incident = R.id.action_submit_incident;
    public static int swipe_button = R.id.swipe_button;
}
