/*
 * Stores employee icons downloaded from the server and keeps the icon sync going while employees
 * still lack one. onResponse parses the JSON array of icons, marks the employees in employeeIds as
 * having had their icon requested, then inserts the icons. onComplete, on status 200, asks
 * LmsSyncManager which employees still have no icon and calls syncEmployeeIcons again when any
 * remain. Any other status is ignored by both methods.
 */
package app.lms.sync;

import android.util.Log;

import com.quarivo.mobilepro.data.lms.EmployeesEntity;
import com.quarivo.mobilepro.data.lms.EmployeesIconEntity;

import app.core.HttpClient;
import app.core.DatabaseManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class IconUpdateListener implements HttpClient.ResponseCallback {
    /**
     * Raw list of the employee ids this request covered. It is read back as a Long array, so every
     * element must be a Long, or toArray throws and the catch below swallows the exception.
     */
    final ArrayList employeeIds;

    IconUpdateListener(ArrayList employeeIds) {
        this.employeeIds = employeeIds;
    }

    @Override
    public void onComplete(int statusCode, String responseData, String errorMessage) {
        Intrinsics.checkNotNullParameter(responseData, "responseData");
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        if (statusCode == 200) {
            LmsSyncManager manager = LmsSyncManager.instance;
            ArrayList employeePks = manager.listEmployeePksWithoutIcon();
            Intrinsics.checkNotNull(employeePks);
            Log.v("ModuleLMSManager", "postExecuteTask - " + employeePks.size());
            if (employeePks.size() > 0) {
                manager.syncEmployeeIcons();
            }
        }

    }

    @Override
    public void onResponse(int statusCode, String responseText, String errorMessage) {
        if (statusCode == 200) {
            try {
                JSONArray iconsJson = new JSONArray(responseText);
                ArrayList icons = new ArrayList();
                for (int count = iconsJson.length(), index = 0; index < count; ++index) {
                    JSONObject iconJson = iconsJson.getJSONObject(index);
                    Intrinsics.checkNotNull(iconJson);
                    icons.add(new EmployeesIconEntity(iconJson));
                }

                // Arrays.toString turns ids 3, 7 and 12 into "[3, 7, 12]", and the replace calls
                // below turn that into "3, 7, 12" for the update statement.
                String idsText = Arrays.toString(this.employeeIds.toArray(new Long[0]));
                Intrinsics.checkNotNullExpressionValue(idsText, "toString(...)");
                // Strip the brackets to get a comma separated id list
                String idList = StringsKt.replace(StringsKt.replace(idsText, "[", "", false), "]", "", false);
                String updateStatement = EmployeesEntity.Companion.getUpdateIsIconRequested(idList);
                Log.v("ModuleLMSManager", "   icons - " + idList);
                // The employees are flagged before the icons are inserted, and an exception in
                // either step is only printed, so a failed insert leaves them flagged.
                DatabaseManager.getInstance().execSql(updateStatement);
                DatabaseManager.getInstance().insertAll(new ArrayList(icons));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }
}
