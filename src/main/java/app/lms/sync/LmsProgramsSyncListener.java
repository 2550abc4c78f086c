/*
 * Applies an LMS programs download. It stores the courses, assignments, outcomes, employees,
 * instructors, plans and certificate data the server sends, deletes the outcomes the server lists
 * as deleted, and records the sync date. onResponse streams the JSON into the programs and
 * deletedIds fields, inserts the programs in one insertAll call and runs the deletes. It then
 * saves syncDate when the flag is enabled. onComplete lowers the shared program sync counter, ends
 * the sync notification when the counter reaches zero, starts the employee icon sync, lowers the
 * LocationResetManager active-ops counter and broadcasts the intent it was given.
 */
package app.lms.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quarivo.mobilepro.data.lms.AssignmentsEntity;
import com.quarivo.mobilepro.data.lms.AsssignmentsPlanEntity;
import com.quarivo.mobilepro.data.lms.CertificateRecipientsEntity;
import com.quarivo.mobilepro.data.lms.CertificateSettingsEntity;
import com.quarivo.mobilepro.data.lms.CoursesEntity;
import com.quarivo.mobilepro.data.lms.EmployeesEntity;
import com.quarivo.mobilepro.data.lms.InstructorsEntity;
import com.quarivo.mobilepro.data.lms.OutComesEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import app.core.HttpClient;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.SecureSettings;
import app.core.LocationResetManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import kotlin.jvm.internal.Intrinsics;

public final class LmsProgramsSyncListener implements HttpClient.DownloadCallback {
    /**
     * Its enabled value decides whether syncDate is saved. It must be non-null at that point, or
     * checkNotNull throws.
     */
    final ValueFlagPair flag;
    final Date syncDate;
    /**
     * onComplete broadcasts this intent as given, after the counters and the icon sync have been
     * handled.
     */
    final Intent intent;
    /**
     * Set to the size of programs after each Data section. It ends as the total number of entities
     * parsed, not a count of rows the insert confirmed.
     */
    private long insertedCount;
    /**
     * Outcome ids from the Deleted array. They drive the deletion of outcomes, of their
     * certificate settings and of those settings' recipients.
     */
    private ArrayList deletedIds = new ArrayList();
    /**
     * Holds every parsed entity of every type in response order, so one insertAll stores them
     * together.
     */
    private ArrayList programs = new ArrayList();

    LmsProgramsSyncListener(ValueFlagPair flag, Date syncDate, Intent intent) {
        this.flag = flag;
        this.syncDate = syncDate;
        this.intent = intent;
    }

    @Override
    public void onComplete(int statusCode, String responseData, String errorMessage) {
        Intrinsics.checkNotNullParameter(responseData, "responseData");
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        LmsSyncManager manager = LmsSyncManager.instance;
        // The counter lives in LmsSyncManager, so the notification ends only on the call that
        // brings it to 0. For example, with a count of 2, the first call leaves 1 and the second
        // ends the notification.
        LmsSyncManager.setProgramSyncCount(manager, LmsSyncManager.getProgramSyncCount(manager) - 1);
        if (LmsSyncManager.getProgramSyncCount(manager) == 0) {
            BbsSyncHelper.cancelNotificationAndNotifySyncEnded(46);
        }

        // These steps run whatever the status code. Icons are synced, the active-ops counter is
        // lowered and the intent is broadcast even after a failed download.
        manager.syncEmployeeIcons();
        LocationResetManager.Companion.getInstance().getActiveOps().getAndDecrement();
        Context context = AppContextHolder.getInstance().getContext();
        Intrinsics.checkNotNull(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(this.intent);
    }

    @Override
    public void onResponse(int statusCode, InputStream responseStream, String errorMessage) {
        Intrinsics.checkNotNullParameter(responseStream, "responseStream");
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        Log.v(BbsSyncHelper.syncTag, "Sync LMS Programs, begin response processing.");
        // Any status other than 200 leaves the database and the sync date untouched.
        if (statusCode == 200) {
            InputStreamReader streamReader = new InputStreamReader(responseStream);
            JsonReader jsonReader = new JsonReader(streamReader);
            // Each section's entities go into their own list before being appended to programs.
            // certificateSettings is checked again after parsing to decide whether the certificate
            // tables are cleared.
            ArrayList courses = new ArrayList();
            ArrayList assignments = new ArrayList();
            ArrayList outComes = new ArrayList();
            ArrayList employees = new ArrayList();
            ArrayList instructors = new ArrayList();
            ArrayList assignmentPlans = new ArrayList();
            ArrayList certificateSettings = new ArrayList();
            ArrayList certificateRecipients = new ArrayList();

            try {
                // The top level is an object whose Data and Deleted members may come in either
                // order; any other member is skipped.
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // Null members are skipped before any begin call, which would otherwise throw
                    // on a null.
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.skipValue();
                        continue;
                    }

                    if (Intrinsics.areEqual(name, "Data")) {
                        // "Data" holds one array per entity type
                        jsonReader.beginObject();
                        long parsedCount = 0L;
                        while (jsonReader.hasNext()) {
                            // Each section name selects an entity parser. Every array element is
                            // an object opened and closed around that parser, so the parser must
                            // consume exactly that object's fields, or endObject throws.
                            String section = jsonReader.nextName();
                            if (section != null) {
                                switch (section) {
                                    case "Courses":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            courses.add(CoursesEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.programs.addAll(courses);
                                        break;
                                    case "Assignments":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            assignments.add(AssignmentsEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.programs.addAll(assignments);
                                        break;
                                    case "OutComes":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            outComes.add(OutComesEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.programs.addAll(outComes);
                                        break;
                                    case "Employees":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            employees.add(EmployeesEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.programs.addAll(employees);
                                        break;
                                    case "AssignmentPlans":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            assignmentPlans.add(AsssignmentsPlanEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.programs.addAll(assignmentPlans);
                                        break;
                                    case "CertificateSettings":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            certificateSettings.add(CertificateSettingsEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.programs.addAll(certificateSettings);
                                        break;
                                    case "Instructors":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            instructors.add(InstructorsEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.programs.addAll(instructors);
                                        break;
                                    case "CertificateRecipients":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            certificateRecipients.add(CertificateRecipientsEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.programs.addAll(certificateRecipients);
                                        break;
                                    // Unknown sections are skipped whole, so an extra server
                                    // section does not break the sync.
                                    default:
                                        jsonReader.skipValue();
                                        break;
                                }
                            } else {
                                jsonReader.skipValue();
                            }

                            // parsedCount counts sections, not entities. For example, Data with 5
                            // Courses, 2 Employees and one unknown section logs 1, 2 and 3, and
                            // insertedCount ends at 7.
                            this.insertedCount = (long) this.programs.size();
                            parsedCount += 1L;
                            Log.v(BbsSyncHelper.syncTag, "Program parsed: " + parsedCount);
                        }
                        continue;
                    }

                    if (Intrinsics.areEqual(name, "Deleted")) {
                        jsonReader.beginArray();

                        while (jsonReader.hasNext()) {
                            // Each Deleted entry must be a number. A non-numeric value throws, and
                            // the catch below turns that into a return with nothing stored.
                            long id = jsonReader.nextLong();
                            this.deletedIds.add(Long.valueOf(id));
                            Log.v(BbsSyncHelper.syncTag, "Id to delete: " + id);
                        }

                        jsonReader.endArray();
                    } else {
                        jsonReader.skipValue();
                    }
                }

                jsonReader.endObject();
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            Boolean deleteResult = Boolean.TRUE;
            // An empty list skips the insert. A failed insert returns before the sync date is saved.
            if (this.programs.size() > 0) {
                // Both certificate tables are cleared right before the insert, only when this
                // response carries at least one setting, so the new settings and recipients
                // replace the old set. A response without settings keeps the stored ones, and so
                // does a parse error, which returns above before anything is cleared.
                if (certificateSettings.size() > 0) {
                    DatabaseManager.getInstance().execSql(CertificateSettingsEntity.Companion.getClearStatement());
                    DatabaseManager.getInstance().execSql(CertificateRecipientsEntity.Companion.getClearStatement());
                }
                // insertAll receives entities of every type at once. Its Boolean result must be
                // non-null, or checkNotNullExpressionValue throws.
                Boolean inserted = DatabaseManager.getInstance().insertAll(this.programs);
                Intrinsics.checkNotNullExpressionValue(inserted, "insertInTransaction(...)");
                boolean insertResult = inserted;
                Log.v(BbsSyncHelper.syncTag, "Sync LMS programs Result of Insert Transaction: " + insertResult);
                Log.v(BbsSyncHelper.syncTag, "Sync LMS programs totally inserted: " + this.insertedCount);
                // A failed insert also returns before the deletes, so the deleted ids from the
                // same response are not applied.
                if (!insertResult) {
                    return;
                }
            }

            // Deletes run after the insert, so an outcome that appears in both Data and Deleted
            // ends up removed. They also run when programs is empty.
            if (this.deletedIds.size() > 0) {
                Log.v(BbsSyncHelper.syncTag, "Sync LMS programs, ids to delete: " + this.deletedIds.size());
                // The setting ids are gathered before the settings rows are deleted, because
                // recipients are matched on CertificateSettingEntityId rather than on the outcome
                // id.
                ArrayList certificateSettingIds = LmsSyncManager.instance.listCertificateSettingIds(this.deletedIds);
                DatabaseManager.getInstance().deleteByIds(certificateSettingIds, "CertificateRecipients", "CertificateSettingEntityId");
                // Settings are matched on OutComeId and outcomes on Id, both using the same
                // deleted outcome ids.
                DatabaseManager.getInstance().deleteByIds(this.deletedIds, "CertificateSettings", "OutComeId");
                DatabaseManager.getInstance().deleteByIds(this.deletedIds, "OutComes", "Id");
                Log.v(BbsSyncHelper.syncTag, "Sync LMS programs check Result of Delete Transaction: " + deleteResult);
            }

            Boolean enabled = this.flag.getEnabled();
            Intrinsics.checkNotNull(enabled);
            // The sync date is kept in memory and under "lastSyncLms" only when the flag is
            // enabled.
            if (enabled) {
                // Both the in-memory value in LmsSyncManager and the stored setting receive the
                // date passed to the constructor, not the time the response arrived.
                LmsSyncManager.setLastSyncDate(this.syncDate);
                SecureSettings.getInstance().setConfigDate("lastSyncLms", this.syncDate);
            }

        }
    }

}
