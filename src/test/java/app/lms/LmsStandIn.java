package app.lms;

import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads the training outcomes the stand-in back-end holds, signed in as the demo user. */
final class LmsStandIn {
    /** The outcome with this id among the training programs the back-end answers the app's list request with. */
    static JSONObject outcome(long id) throws Exception {
        JSONArray outcomes = new JSONObject(StandIn.get("/lms/sessions/trainingprograms?&dateTo=2100-01-01&limit=1000"))
                .getJSONObject("Data").getJSONArray("OutComes");
        for (int i = 0; i < outcomes.length(); i++) {
            if (outcomes.getJSONObject(i).optLong("Id") == id) {
                return outcomes.getJSONObject(i);
            }
        }
        return null;
    }
}
