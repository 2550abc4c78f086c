package app.incident2;

import android.database.Cursor;
import com.quarivo.mobilepro.data.common.EmployeeEntityByLocation;
import com.quarivo.mobilepro.data.common.UserEntity;
import com.quarivo.mobilepro.data.iims.IMSActionItemEntity;
import com.quarivo.mobilepro.data.iims.IMSAssetEntity;
import com.quarivo.mobilepro.data.iims.IMSBodyPartsEntity;
import com.quarivo.mobilepro.data.iims.IncidentEmployeeInvolvedEntity;
import com.quarivo.mobilepro.data.iims.IncidentNearmissSeveritiesLookupEntity;
import com.quarivo.mobilepro.data.iims.IncidentReportEntity;
import com.quarivo.mobilepro.model.Control;
import com.quarivo.mobilepro.model.Option;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import app.controls.adapter.ControlAdapter2;
import app.core.DatabaseManager;
import app.core.ObjectCache;
import app.core.SecurityProvider;
import java.util.ArrayList;
import app.util.AppUtils;

public class IncidentDataManager extends BbsSyncHelper {

    public void applyControlState(
            ControlAdapter2 mAdapter,
            IncidentReportEntity singleIncident,
            String controlId,
            boolean editable,
            boolean editMode,
            Long exceptForUserId)
    {
        Control control = mAdapter.findControlById(controlId);
        UserEntity user = SecurityProvider.getInstance().getCurrentUser();
        if (control != null) {
            if(user == null || AppUtils.objectsEqual(user.Id, exceptForUserId)) {
                control.setEnabled(editMode);
                control.setEditable(editMode);
            } else {
                // If not owner
                if (singleIncident.CanUpdate) {
                    control.setEnabled(editMode);
                    control.setEditable(editMode);
                }
                else {
                    control.setEnabled(false);
                }
            }
            applyPasswordMask(mAdapter, control,!editable);
        }
    }

    public ArrayList getAssetsByIncidentId(String incidentId) {
        ArrayList logs = new ArrayList();
        String sql = IMSAssetEntity.getSQLStatementListByIncidentID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{incidentId.toString()});
        try {
            while (cursor.moveToNext()) {
                logs.add(new IMSAssetEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return logs;
    }

    public ArrayList getPotentialSectionIds() {
        ArrayList arrayList = new ArrayList();
        String sql = IncidentNearmissSeveritiesLookupEntity.getSQLStatementForIdsFromDisplayPotentialSectionYN();
        Cursor cursor = DatabaseManager.getInstance().rawQuery(sql);
        try {
            while (cursor.moveToNext()) {
                arrayList.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }
        return arrayList;
    }

    public void updateInvolvedContractorField(IncidentReportEntity singleIncident, String contractorValue) {
        String sql = IncidentEmployeeInvolvedEntity.updateEmployeesInvolvedContractorField(singleIncident.EntityId, contractorValue);
        DatabaseManager.getInstance().execSql(sql);
    }

    public IncidentReportEntity loadIncidentReport(Long reportId, IncidentSearchFilter filter) {
        IncidentReportEntity incidentReport = getReportByIndex(reportId, filter);
        loadReportDetails(incidentReport);
        return incidentReport;
    }

    public ArrayList getActionItemsByReportId(String incidentId) {
        ArrayList arrayList = new ArrayList();
        if (incidentId == null) return null;
        String sql = IMSActionItemEntity.getSQLStatementByReportEntityId();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{incidentId});
        try {
            while (cursor.moveToNext()) {
                arrayList.add(new IMSActionItemEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return arrayList;
    }

    public ArrayList getBodyPartsByImsEntityId(String imsEntityId) {
        ArrayList arrayList = new ArrayList();
        String sql = IMSBodyPartsEntity.getSQLStatementListByIMSEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{imsEntityId});
        try {
            while (cursor.moveToNext()) {
                arrayList.add(new IMSBodyPartsEntity(cursor));
            }
        } finally {
            cursor.close();
        }
        return arrayList;
    }

    public void setSupervisorOption(Control supervisorControl, IncidentEmployeeInvolvedEntity involvedEmployee, boolean addValue) {
        ArrayList<Option> options = supervisorControl.getOptions();
        try {
            if (addValue){
                Option option = new Option();
                option.id = AppUtils.longToString(involvedEmployee.SupervisorID);
                option.title = involvedEmployee.SupervisorName;
                option.value = AppUtils.longToString(involvedEmployee.SupervisorID);
                options.add(option);
                supervisorControl.setOptions(options);
                supervisorControl.setValueId(AppUtils.longToString(involvedEmployee.SupervisorID));
            } else {
                options = supervisorControl.getOptions();
                options.remove(involvedEmployee.SupervisorID);
                supervisorControl.setOptions(options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateInvolvedForNearMiss(IncidentReportEntity singleIncident, String personInvolved, String contractor) {
        String sql = IncidentEmployeeInvolvedEntity.updateEmployeesInvolvedForNearMiss(singleIncident.EntityId, personInvolved, contractor);
        DatabaseManager.getInstance().execSql(sql);
    }

    public IncidentReportEntity loadNearMissReport(Long incidentId, IncidentSearchFilter filter) {
        IncidentReportEntity nearMissReport = getReportByImsClaimStatus(incidentId, filter);
        loadReportDetails(nearMissReport);
        return nearMissReport;
    }

    public Boolean isMoveAllowed() {
        Boolean result = false;
        if (ObjectCache.getInstance().contains("allow_move")) {
            result = (Boolean) ObjectCache.getInstance().get("allow_move");
        }
        return result;
    }

    public ArrayList getBodyPartsByInjuryId(String imsEntityId) {
        ArrayList arrayList = new ArrayList();
        String sql = IMSBodyPartsEntity.getSQLStatementListByInjuryEntityID();
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(sql, new String[]{imsEntityId});
        try {
            while (cursor.moveToNext()) {
                arrayList.add(new IMSBodyPartsEntity(cursor));
            }
        } finally {
            cursor.close();
        }

        return arrayList;
    }

    public void setLocationSupervisorOption(Control supervisorControl, EmployeeEntityByLocation data, boolean addValue) {
        ArrayList<Option> options = supervisorControl.getOptions();
        try {
            if (addValue){
                Option option = new Option();
                option.id = AppUtils.longToString(data.SupervisorID);
                option.title = data.SupervisorName;
                option.value = AppUtils.longToString(data.SupervisorID);
                options.add(option);
                supervisorControl.setOptions(options);
                supervisorControl.setValueId(AppUtils.longToString(data.SupervisorID));
            } else {
                options = supervisorControl.getOptions();
                options.remove(data.SupervisorID);
                supervisorControl.setOptions(options);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateInvolvedOtherContractorField(IncidentReportEntity singleIncident, String contractorValue) {
        String sql = IncidentEmployeeInvolvedEntity.updateEmployeesInvolvedOtherContractorField(singleIncident.EntityId, contractorValue);
        DatabaseManager.getInstance().execSql(sql);
    }
}
