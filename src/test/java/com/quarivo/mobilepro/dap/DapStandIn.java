package com.quarivo.mobilepro.dap;

import com.quarivo.mobilepro.StandIn;

/** Reads what the stand-in server holds, as the app's server would answer it. */
final class DapStandIn {
    private DapStandIn() {
    }

    /** The stand-in's record list of the form, read as the demo user. */
    static String records(String formUid) throws Exception {
        return StandIn.get("/dapi/data/list/?formUid=" + formUid);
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
