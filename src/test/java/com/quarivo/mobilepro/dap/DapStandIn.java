package com.quarivo.mobilepro.dap;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.StandIn;

import org.json.JSONArray;
import org.json.JSONObject;

/** Reads what the stand-in server holds, as the app's server would answer it. */
final class DapStandIn {
    private DapStandIn() {
    }

    /** The stand-in's record list of the form, read as the demo user. */
    static String records(String formUid) throws Exception {
        return StandIn.get("/dapi/data/list/?formUid=" + formUid);
    }

    /** Waits up to 10 s for the form's record holding this text to reach the stand-in; gives it, or null. */
    static String saved(AppDriver app, String formUid, String text) throws Exception {
        for (int i = 0; i < 50; i++) {
            app.idle(200);
            JSONArray records = new JSONObject(records(formUid)).getJSONArray("Data");
            for (int r = 0; r < records.length(); r++) {
                if (records.getJSONObject(r).toString().contains(text)) {
                    return records.getJSONObject(r).toString();
                }
            }
        }
        return null;
    }

    /** Saves a record on the stand-in as another device of the demo user would: a DAP sync batch with one "Add". */
    static String add(String formUid, String recordUid, String controlUid, String text) throws Exception {
        return sync(recordUid, "Add", "{\"Uid\":\"" + recordUid + "\",\"FormUid\":\"" + formUid + "\",\"LocationId\":10,\"Values\":[{\"ControlUid\":\""
                + controlUid + "\",\"Value\":\"" + text + "\",\"ValueDataType\":\"String\"}]}");
    }

    /** Deletes a record on the stand-in as another device would. */
    static String delete(String recordUid) throws Exception {
        return sync(recordUid, "Delete", "{\"Uid\":\"" + recordUid + "\"}");
    }

    private static String sync(String recordUid, String action, String entity) throws Exception {
        return StandIn.post("/dapi/sync/new", "{\"BatchId\":\"" + recordUid + "\",\"Batch\":[{\"EntityId\":\"" + recordUid + "\",\"Action\":\"" + action
                + "\",\"Entity\":" + entity + "}]}");
    }
}
