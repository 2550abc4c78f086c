/*
 * Defines the SQLite table row for IMS lookup values, where each row is one coded item (Id) inside
 * a lookup list identified by a numeric Type, with a description and an active flag. The numeric
 * codes pair with the list names used in the JSON file, and GetCodeForJsonName turns a list name
 * into the code stored in the Type column. The static helpers build the create, index, clear and
 * select SQL for the table. A row is read back through the Cursor constructor and written through
 * getValues; both handle this class's columns and pass the remaining work to the base classes.
 * Because every list shares one table, an item is found by its Id together with its Type, and a
 * whole list by its Type alone.
 */
package com.quarivo.mobilepro.data.iims;

import android.content.ContentValues;
import android.database.Cursor;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.base.BaseLookupEntity;

public class IMSLookupEntity extends BaseLookupEntity {
    // Code types
    public static final Long IMS_LOOKUP_INCIDENT_TYPES = 1l; //incident types
    /**
     * Each code is the value stored in the Type column for one lookup list. The codes are not
     * contiguous (9, 17 and 18, among others, have no constant), so a code is an identifier and
     * not a position or a count.
     */
    public static final Long IMS_LOOKUP_WORKSHIFTS = 2l; //work shifts
    public static final Long IMS_LOOKUP_COUNTRIES = 3l;
    public static final Long IMS_LOOKUP_STATES = 4l;
    public static final Long IMS_LOOKUP_US_STATES = 5l;
    public static final Long IMS_LOOKUP_STATES_UNDER_LOCATION = 6l;
    public static final Long IMS_LOOKUP_DEPARTMENTS = 7l;
    public static final Long IMS_LOOKUP_OCCURED_DEPARTMENTS = 8l;
    public static final Long IMS_LOOKUP_PERSONNEL_TYPES = 10l;
    public static final Long IMS_LOOKUP_EMPLOYEES = 11l;
    public static final Long IMS_LOOKUP_EMPLOYEE_DEPARTMENTS = 12l;
    public static final Long IMS_LOOKUP_SUPERVISORS = 13l;
    public static final Long IMS_LOOKUP_NEAR_MISS_SUBINCIDENT_TYPES = 14l;
    public static final Long IMS_LOOKUP_NEAR_MISS_SEVERITIES = 15l;
    public static final Long IMS_LOOKUP_NEAR_MISS_HAZARD_CLASSIFICATIONS = 16l;
    public static final Long IMS_LOOKUP_CASE_TYPES = 19l;
    public static final Long IMS_LOOKUP_GENDERS = 20l; // Male/Female
    public static final Long IMS_LOOKUP_CLIENT_PERSONNEL_TYPES = 21l;
    public static final Long IMS_LOOKUP_MARITAL_STATUS = 22l;
    public static final Long IMS_LOOKUP_EMPLOYMENT_TYPE= 23l;
    public static final Long IMS_LOOKUP_INJURY_CAUSE = 24l;
    public static final Long IMS_LOOKUP_NEEDLE_STICK = 25l;
    public static final Long IMS_LOOKUP_INITIAL_TREATMENTS = 26l;
    public static final Long IMS_LOOKUP_INITIAL_MEDICAL_TREATMENTS = 27l;
    public static final Long IMS_LOOKUP_ENV_INCIDENT_TYPES = 28l;
    public static final Long IMS_LOOKUP_ENV_CAUSE = 29l;
    public static final Long IMS_LOOKUP_UNITS = 31l;
    public static final Long IMS_LOOKUP_HAZARDOUS_MATERIALS = 32l;
    public static final Long IMS_LOOKUP_PD_INCIDENT_TYPES = 34l;
    public static final Long IMS_LOOKUP_PD_CAUSE = 35l;
    public static final Long IMS_LOOKUP_VEHICLE_LOOKUPS = 36l;
    public static final Long IMS_LOOKUP_VEHICLE_NUMBER = 37l;
    public static final Long IMS_LOOKUP_EMPLOYEE_CONDITIONS = 38l;
    public static final Long IMS_LOOKUP_TRAFFIC_ROAD_CONDITIONS = 39l;
    public static final Long IMS_LOOKUP_WEATHER_CONDITIONS = 40l;
    public static final Long IMS_LOOKUP_PREFIXES = 43l;
    public static final Long IMS_LOOKUP_RETURN_TO_WORK_STATUS = 44l;
    public static final Long IMS_LOOKUP_VEHICLE_WEIGHTS = 45l;
    public static final Long IMS_LOOKUP_COMMERCIAL_DRIVER_LICENSE_TYPES = 46l;
    public static final Long IMS_LOOKUP_VEHICLE_OWNERSHIPS = 47l;
    public static final Long IMS_LOOKUP_VEHICLE_INCIDENT_TYPE_CAUSE = 48l;
    public static final Long IMS_LOOKUP_YEARS_OF_VEHICLE = 49l;
    public static final Long IMS_LOOKUP_ENV_OCCURED = 50l;
    public static final Long IMS_LOOKUP_ENV_HAZARD_CLASSIFICATIONS = 51l;
    public static final Long IMS_LOOKUP_SIGNIFICANCE_LEVELS = 52l;
    public static final Long IMS_LOOKUP_FAI_CLASSIFICATIONS =54l;
    public static final Long IMS_LOOKUP_EMPLOYEE_PAY_RATE_TYPES =55l;
    /**
     * Named without the IMS_LOOKUP_ prefix but used like the other codes; GetCodeForJsonName maps
     * "VehicleIncidentTypes" to it.
     */
    public static final Long IMS_VEHICLE_INCIDENT_TYPE_LOOKUP_TYPES = 60l;
    public static final Long IMS_LOOKUP_INCIDENT_STATUS = 61l;

    // Params strings (in json file)
    public static final String IMS_LOOKUP_INCIDENT_TYPES_STRING = "IncidentTypes"; //incident types
    /**
     * GetCodeForJsonName matches each of these names exactly and case-sensitively, so "workshifts"
     * would not match "WorkShifts" and would yield 0.
     */
    public static final String IMS_LOOKUP_WORKSHIFTS_STRING = "WorkShifts"; //work shifts
    public static final String IMS_LOOKUP_COUNTRIES_STRING = "Countries";
    public static final String IMS_LOOKUP_STATES_STRING = "States";
    public static final String IMS_LOOKUP_US_STATES_STRING = "USStates";
    public static final String IMS_LOOKUP_DEPARTMENTS_STRING = "Departments";
    public static final String IMS_LOOKUP_OCCURED_DEPARTMENTS_STRING = "OccurredDepartments";
    /**
     * Has no numeric code constant and no case in GetCodeForJsonName, so passing "Users" there
     * returns 0.
     */
    public static final String IMS_LOOKUP_USERS_STRING = "Users";
    public static final String IMS_LOOKUP_PERSONNEL_TYPES_STRING = "PersonnelTypes";
    public static final String IMS_LOOKUP_EMPLOYEES_STRING = "Employees";
    public static final String IMS_LOOKUP_EMPLOYEE_DEPARTMENTS_STRING = "EmployeeDepartments";
    public static final String IMS_LOOKUP_CASE_TYPES_STRING = "CaseTypes";
    public static final String IMS_LOOKUP_GENDERS_STRING = "Genders"; // Male/Female etc
    public static final String IMS_LOOKUP_CLIENT_PERSONNEL_TYPES_STRING = "ClientPersonnelTypes";
    public static final String IMS_LOOKUP_MARITAL_STATUS_STRING = "MaritalStatus";
    public static final String IMS_LOOKUP_EMPLOYMENT_TYPE_STRING = "EmploymentType";
    public static final String IMS_LOOKUP_INJURY_CAUSE_STRING = "InjuryCause";
    public static final String IMS_LOOKUP_NEEDLE_STICK_STRING = "NeedleStick";
    public static final String IMS_LOOKUP_INITIAL_TREATMENTS_STRING = "InitialTreatments";
    public static final String IMS_LOOKUP_INITIAL_MEDICAL_TREATMENTS_STRING = "InitialMedicalTreatments";
    public static final String IMS_LOOKUP_UNITS_STRING = "Units";
    public static final String IMS_LOOKUP_HAZARDOUS_MATERIALS_STRING = "HazardousMaterials";
    public static final String IMS_LOOKUP_VEHICLE_INCIDENT_TYPE_CAUSE_STRING = "VehicleIncidentTypeCause";
    public static final String IMS_LOOKUP_PD_INCIDENT_TYPES_STRING = "PDIncidentTypes";
    public static final String IMS_LOOKUP_PD_CAUSE_STRING = "PDCause";
    public static final String IMS_LOOKUP_VEHICLE_LOOKUPS_STRING = "VehicleLookups";
    public static final String IMS_LOOKUP_VEHICLE_NUMBER_STRING = "VehicleNumber";
    public static final String IMS_LOOKUP_EMPLOYEE_CONDITIONS_STRING = "EmployeeConditions";
    public static final String IMS_LOOKUP_TRAFFIC_ROAD_CONDITIONS_STRING = "TrafficRoadConditions";
    public static final String IMS_LOOKUP_WEATHER_CONDITIONS_STRING = "WeatherConditions";
    public static final String IMS_LOOKUP_PREFIXES_STRING = "Prefixes";
    /**
     * The lowercase "to" is part of the name and must match the JSON key character for character.
     */
    public static final String IMS_LOOKUP_RETURN_TO_WORK_STATUS_STRING = "ReturntoWorkStatus";
    public static final String IMS_LOOKUP_VEHICLE_WEIGHTS_STRING = "VehicleWeights";
    public static final String IMS_LOOKUP_COMMERCIAL_DRIVER_LICENSE_TYPES_STRING = "CommercialDriverLicenseTypes";
    public static final String IMS_LOOKUP_VEHICLE_OWNERSHIPS_STRING = "VehicleOwnerships";
    public static final String IMS_LOOKUP_YEARS_OF_VEHICLE_STRING = "YearsofVehicle";
    public static final String IMS_LOOKUP_ENV_INCIDENT_TYPES_STRING = "EnvIncidentTypes";
    public static final String IMS_LOOKUP_ENV_CAUSE_STRING = "EnvCause";
    public static final String IMS_LOOKUP_ENV_OCCURED_STRING = "EnvOccurred";
    public static final String IMS_LOOKUP_ENV_HAZARD_CLASSIFICATIONS_STRING = "EnvHazardClassifications";
    public static final String IMS_LOOKUP_NEAR_MISS_SEVERITIES_STRING = "NearMissSeverities";
    public static final String IMS_LOOKUP_NEAR_MISS_SUBINCIDENT_TYPES_STRING = "NearMissSubIncidentTypes"; 
    public static final String IMS_LOOKUP_NEAR_MISS_HAZARD_CLASSIFICATIONS_STRING = "NearMissHazardClassifications";
    public static final String IMS_LOOKUP_SIGNIFICANCE_LEVELS_STRING = "SignificanceLevels";
    public static final String IMS_LOOKUP_FAI_CLASSIFICATIONS_STRING= "FAIClassifications";
    public static final String IMS_LOOKUP_EMPLOYEE_PAY_RATE_TYPES_STRING = "PayRateTypes";
    public static final String IMS_LOOKUP_STATES_UNDER_LOCATION_STRING = "StatesUnderLocation";
    public static final String IMS_VEHICLE_INCIDENT_TYPE_LOOKUP_TYPES_STRING = "VehicleIncidentTypes";
    public static final String IMS_LOOKUP_INCIDENT_STATUS_STRING = "IncidentStatus";
    /**
     * BodyParts, Nature, IncidentSeverities and OutsidePremisesActivities have no numeric code
     * here; GetCodeForJsonName returns 0 for each of them.
     */
    public static final String IMS_LOOKUP_BODY_PARTS_STRING = "BodyParts";
    public static final String IMS_LOOKUP_NATURE_STRING = "Nature";
    /**
     * Holds a JSON list name like the _STRING constants, despite lacking that suffix.
     */
    public static final String IMS_LOOKUP_INCIDEN_SEVERITY = "IncidentSeverities";
    public static final String IMS_LOOKUP_OUTSIDE_PREMISES_EMPLOYEE_WORK_DETAILS_STRING = "OutsidePremisesActivities";

    /**
     * Maps a JSON list name to its Type code by exact string match. For example, "Genders" gives
     * 20, "PayRateTypes" gives 55 and "VehicleIncidentTypes" gives 60. Any name without a case
     * falls to the default and returns 0, which no defined code uses, so 0 can be read as "unknown
     * list". A null argument throws NullPointerException, because a switch on a String
     * dereferences it.
     */
    public static Long GetCodeForJsonName(String jsonname) {
        switch(jsonname) {
            case IMS_LOOKUP_COUNTRIES_STRING:
            	return IMS_LOOKUP_COUNTRIES;
            case IMS_LOOKUP_STATES_STRING:
            	return IMS_LOOKUP_STATES;
            case IMS_LOOKUP_US_STATES_STRING:
        	    return IMS_LOOKUP_US_STATES;
            case IMS_LOOKUP_STATES_UNDER_LOCATION_STRING:
        	    return IMS_LOOKUP_STATES_UNDER_LOCATION;
            case IMS_LOOKUP_DEPARTMENTS_STRING:
        	    return IMS_LOOKUP_DEPARTMENTS;
            case IMS_LOOKUP_OCCURED_DEPARTMENTS_STRING:
        	    return IMS_LOOKUP_OCCURED_DEPARTMENTS;
            case IMS_LOOKUP_INCIDENT_TYPES_STRING:
                return IMS_LOOKUP_INCIDENT_TYPES;
            case IMS_LOOKUP_WORKSHIFTS_STRING:
	            return IMS_LOOKUP_WORKSHIFTS;
            case IMS_LOOKUP_PERSONNEL_TYPES_STRING:
        	    return IMS_LOOKUP_PERSONNEL_TYPES;
            case IMS_LOOKUP_EMPLOYEES_STRING:
        	    return IMS_LOOKUP_EMPLOYEES;
            case IMS_LOOKUP_EMPLOYEE_DEPARTMENTS_STRING:
        	    return IMS_LOOKUP_EMPLOYEE_DEPARTMENTS;
            case IMS_LOOKUP_CASE_TYPES_STRING:
        	    return IMS_LOOKUP_CASE_TYPES;
            case IMS_LOOKUP_GENDERS_STRING:
        	    return IMS_LOOKUP_GENDERS;
            case IMS_LOOKUP_CLIENT_PERSONNEL_TYPES_STRING:
        	    return IMS_LOOKUP_CLIENT_PERSONNEL_TYPES;
            case IMS_LOOKUP_MARITAL_STATUS_STRING:
        	    return IMS_LOOKUP_MARITAL_STATUS;
            case IMS_LOOKUP_EMPLOYMENT_TYPE_STRING:
        	    return IMS_LOOKUP_EMPLOYMENT_TYPE;
            case IMS_LOOKUP_INJURY_CAUSE_STRING:
        	    return IMS_LOOKUP_INJURY_CAUSE;
            case IMS_LOOKUP_NEEDLE_STICK_STRING:
        	    return IMS_LOOKUP_NEEDLE_STICK;
            case IMS_LOOKUP_INITIAL_TREATMENTS_STRING:
        	    return IMS_LOOKUP_INITIAL_TREATMENTS;
            case IMS_LOOKUP_INITIAL_MEDICAL_TREATMENTS_STRING:
        	    return IMS_LOOKUP_INITIAL_MEDICAL_TREATMENTS;
            case IMS_LOOKUP_UNITS_STRING:
        	    return IMS_LOOKUP_UNITS;
            case IMS_LOOKUP_HAZARDOUS_MATERIALS_STRING:
        	    return IMS_LOOKUP_HAZARDOUS_MATERIALS;
            case IMS_LOOKUP_VEHICLE_INCIDENT_TYPE_CAUSE_STRING:
        	    return IMS_LOOKUP_VEHICLE_INCIDENT_TYPE_CAUSE;
            case IMS_LOOKUP_PD_INCIDENT_TYPES_STRING:
        	    return IMS_LOOKUP_PD_INCIDENT_TYPES;
            case IMS_LOOKUP_PD_CAUSE_STRING:
        	    return IMS_LOOKUP_PD_CAUSE;
            case IMS_LOOKUP_VEHICLE_LOOKUPS_STRING:
        	    return IMS_LOOKUP_VEHICLE_LOOKUPS;
            case IMS_LOOKUP_VEHICLE_NUMBER_STRING:
        	    return IMS_LOOKUP_VEHICLE_NUMBER;
            case IMS_LOOKUP_EMPLOYEE_CONDITIONS_STRING:
        	    return IMS_LOOKUP_EMPLOYEE_CONDITIONS;
            case IMS_LOOKUP_TRAFFIC_ROAD_CONDITIONS_STRING:
        	    return IMS_LOOKUP_TRAFFIC_ROAD_CONDITIONS;
            case IMS_LOOKUP_WEATHER_CONDITIONS_STRING:
        	    return IMS_LOOKUP_WEATHER_CONDITIONS;
            case IMS_LOOKUP_PREFIXES_STRING:
        	    return IMS_LOOKUP_PREFIXES;
            case IMS_LOOKUP_RETURN_TO_WORK_STATUS_STRING:
        	    return IMS_LOOKUP_RETURN_TO_WORK_STATUS;
            case IMS_LOOKUP_VEHICLE_WEIGHTS_STRING:
        	    return IMS_LOOKUP_VEHICLE_WEIGHTS;
            case IMS_LOOKUP_COMMERCIAL_DRIVER_LICENSE_TYPES_STRING:
        	    return IMS_LOOKUP_COMMERCIAL_DRIVER_LICENSE_TYPES;

            case IMS_LOOKUP_VEHICLE_OWNERSHIPS_STRING:
        	    return IMS_LOOKUP_VEHICLE_OWNERSHIPS;
            case IMS_LOOKUP_YEARS_OF_VEHICLE_STRING:
        	    return IMS_LOOKUP_YEARS_OF_VEHICLE;
            case IMS_LOOKUP_ENV_INCIDENT_TYPES_STRING:
        	    return IMS_LOOKUP_ENV_INCIDENT_TYPES;
            case IMS_LOOKUP_ENV_CAUSE_STRING:
        	    return IMS_LOOKUP_ENV_CAUSE;
            case IMS_LOOKUP_ENV_OCCURED_STRING:
        	    return IMS_LOOKUP_ENV_OCCURED;
            case IMS_LOOKUP_ENV_HAZARD_CLASSIFICATIONS_STRING:
        	    return IMS_LOOKUP_ENV_HAZARD_CLASSIFICATIONS;
            case IMS_VEHICLE_INCIDENT_TYPE_LOOKUP_TYPES_STRING:
        	    return IMS_VEHICLE_INCIDENT_TYPE_LOOKUP_TYPES;
            case IMS_LOOKUP_NEAR_MISS_SUBINCIDENT_TYPES_STRING:
        	    return IMS_LOOKUP_NEAR_MISS_SUBINCIDENT_TYPES;
            case IMS_LOOKUP_NEAR_MISS_SEVERITIES_STRING:
        	    return IMS_LOOKUP_NEAR_MISS_SEVERITIES;
            case IMS_LOOKUP_NEAR_MISS_HAZARD_CLASSIFICATIONS_STRING:
        	    return IMS_LOOKUP_NEAR_MISS_HAZARD_CLASSIFICATIONS;
            case IMS_LOOKUP_SIGNIFICANCE_LEVELS_STRING:
        	    return IMS_LOOKUP_SIGNIFICANCE_LEVELS;
            case IMS_LOOKUP_FAI_CLASSIFICATIONS_STRING:
        	    return IMS_LOOKUP_FAI_CLASSIFICATIONS;
            case IMS_LOOKUP_EMPLOYEE_PAY_RATE_TYPES_STRING:
        	    return IMS_LOOKUP_EMPLOYEE_PAY_RATE_TYPES;
            case IMS_LOOKUP_INCIDENT_STATUS_STRING:
                return IMS_LOOKUP_INCIDENT_STATUS;
            // Every unmatched name ends here, including the names declared above that have no
            // numeric code.
            default:
            	return 0l;
        }
    }
    
    
    public static final String TABLE_NAME = "imslookups";
    /**
     * Produces "delete from imslookups", which empties the table for every lookup type at once
     * rather than for a single list.
     */
    public static String getClearStatement() {
        return String.format("delete from %s",TABLE_NAME);        
    }
    
    // Columns
    public static final String COLUMN_ID = "Id";
    public static final String COLUMN_TYPE = "Type";
    public static final String COLUMN_DESCRIPTION = "Description";
    public static final String COLUMN_IS_ACTIVE = "IsActive";
    /**
     * Covers the Id and Type pair that getSQLStatementLookupByIdAndType filters on. "if not
     * exists" lets the statement run again on an existing database without failing.
     */
    public static final String CREATE_INDEX_IMS_LOOKUP = "create index if not exists " + "ImsLookupIndex" + " on " + TABLE_NAME+ " (Id, Type)";

    // Fields
    public Boolean IsActive = true;

    /**
     * Leaves the inherited fields unset and IsActive true, so an entity built this way is saved as
     * active unless the flag is changed before getValues.
     */
    public IMSLookupEntity() {
    }

    /**
     * Builds an entity from the cursor's current row. The base constructor runs first, then each
     * column is read by its name, so the cursor must be positioned on a row whose columns include
     * Id, Type, Description and IsActive.
     */
    public IMSLookupEntity(Cursor d) {
        super(d);

        Id = dbToLong(d,COLUMN_ID);
        Type = dbToLong(d,COLUMN_TYPE);
        Description = dbToString(d,COLUMN_DESCRIPTION);
        IsActive = dbToBoolean(d,COLUMN_IS_ACTIVE);
    }

    // Table definition
    protected static void getColumnsWithTypeArray(ContentValues values) {
        // Maps each column name to its SQLite type. IsActive is declared INTEGER because SQLite
        // has no separate boolean type.
        values.put(COLUMN_ID,"INTEGER");
        values.put(COLUMN_TYPE,"INTEGER");
        values.put(COLUMN_DESCRIPTION,"TEXT");
        values.put(COLUMN_IS_ACTIVE,"INTEGER");

        // super cannot be used in a static method, so the base columns are added by calling
        // BaseEntity by name. The map holds the full column set only after this call.
        BaseEntity.getColumnsWithTypeArray(values);
    }

    /**
     * Collects this table's columns and the base columns into a ContentValues used as a
     * name-to-type map, then hands that map to composeCreateStatement to build the table
     * definition.
     */
    public static String getCreateStatement() {
        ContentValues values = new ContentValues();
        getColumnsWithTypeArray(values);
        return composeCreateStatement(TABLE_NAME, values);
    }

    /**
     * Binds two placeholders in order, Id first and Type second. For example, the arguments 5 and
     * 20 select item 5 of the Genders list (code 20).
     */
    public static String getSQLStatementLookupByIdAndType() {
        return String.format("select * from %s where %s=? and %s=?",TABLE_NAME,COLUMN_ID, COLUMN_TYPE);
    }
    /**
     * Returns every row of one lookup list through a single Type placeholder, sorted by
     * Description. NOCASE ignores ASCII letter case, so "apple" sorts before "Banana" instead of
     * after it.
     */
    public static String getSQLStatementLookupByType() {
        return String.format("select * from %s where %s=? order by %s collate nocase asc",TABLE_NAME,COLUMN_TYPE, COLUMN_DESCRIPTION);
    }

    @Override
    public String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public void getValues(ContentValues values) {

        // The keys must match the column names declared in getColumnsWithTypeArray, or the insert
        // targets columns that do not exist. The base class then adds its own columns.
        values.put(COLUMN_ID,Id);
        values.put(COLUMN_TYPE,Type);
        values.put(COLUMN_DESCRIPTION,Description);
        values.put(COLUMN_IS_ACTIVE,IsActive);

        super.getValues(values);
    }
}
