/*
 * Applies the My Training download. It stores the course, assignment, outcome, employee and
 * certificate entities the server sends, deletes the outcomes listed as deleted from the My
 * Training tables, and records the sync date. onResponse streams the JSON into the trainings and
 * deletedIds fields, clears the certificate tables during parsing when settings arrive, inserts
 * all trainings in one insertAll call and runs the deletes. It then saves syncDate when the flag
 * is enabled. onComplete lowers the shared My Training sync counter, ends the notification when
 * the counter reaches zero, starts the employee icon sync and broadcasts the intent it was given.
 */
package app.lms.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quarivo.mobilepro.data.lms.MyTrainingAssignmentsEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingCertificateRecipientsEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingCertificateSettingsEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingCoursesEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingEmployeesEntity;
import com.quarivo.mobilepro.data.lms.MyTrainingOutComesEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;
import com.quarivo.mobilepro.modules.bbs.ValueFlagPair;

import app.core.HttpClient;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.SecureSettings;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Date;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import kotlin.jvm.internal.Intrinsics;

public final class MyTrainingSyncListener implements HttpClient.DownloadCallback {
    /**
     * Its enabled value decides whether syncDate is written to the same lastSyncLms setting that
     * the programs sync uses.
     */
    final ValueFlagPair flag;
    final Date syncDate;
    /**
     * onComplete broadcasts this intent after handling the counter and the icon sync.
     */
    final Intent intent;
    /**
     * Set to the size of trainings after each Data section, so it reports entities parsed rather
     * than rows the insert confirmed.
     */
    private long insertedCount;
    /**
     * Outcome ids from the Deleted array. They are applied to the My Training outcome, certificate
     * setting and recipient tables.
     */
    private ArrayList deletedIds = new ArrayList();
    /**
     * Holds every parsed entity in response order, so one insertAll stores them together.
     */
    private ArrayList trainings = new ArrayList();

    MyTrainingSyncListener(ValueFlagPair flag, Date syncDate, Intent intent) {
        this.flag = flag;
        this.syncDate = syncDate;
        this.intent = intent;
    }

    @Override
    public void onComplete(int statusCode, String responseData, String errorMessage) {
        Intrinsics.checkNotNullParameter(responseData, "responseData");
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        LmsSyncManager manager = LmsSyncManager.instance;
        // The counter lives in LmsSyncManager, and only the call that takes it to 0 ends the
        // notification. The icon sync and the broadcast below run on every call, whatever the
        // status.
        LmsSyncManager.setMyTrainingSyncCount(manager, LmsSyncManager.getMyTrainingSyncCount(manager) - 1);
        if (LmsSyncManager.getMyTrainingSyncCount(manager) == 0) {
            BbsSyncHelper.cancelNotificationAndNotifySyncEnded(46);
        }

        manager.syncEmployeeIcons();
        Context context = AppContextHolder.getInstance().getContext();
        Intrinsics.checkNotNull(context);
        LocalBroadcastManager.getInstance(context).sendBroadcast(this.intent);
    }

    @Override
    public void onResponse(int statusCode, InputStream responseStream, String errorMessage) {
        Intrinsics.checkNotNullParameter(responseStream, "responseStream");
        Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
        Log.v(BbsSyncHelper.syncTag, "Sync LMS Programs, begin response processing.");
        // Any status other than 200 leaves the tables and the sync date untouched.
        if (statusCode == 200) {
            InputStreamReader streamReader = new InputStreamReader(responseStream);
            JsonReader jsonReader = new JsonReader(streamReader);
            ArrayList courses = new ArrayList();
            ArrayList assignments = new ArrayList();
            ArrayList outComes = new ArrayList();
            ArrayList employees = new ArrayList();
            ArrayList certificateSettings = new ArrayList();
            // Each section's entities go into their own list. certificateSettings is checked right
            // after its array is parsed to decide on the clear.
            ArrayList certificateRecipients = new ArrayList();

            try {
                // Data and Deleted may come in either order at the top level; any other member is
                // skipped.
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    // Null members are skipped before any begin call, which would throw on a null.
                    if (jsonReader.peek() == JsonToken.NULL) {
                        jsonReader.skipValue();
                        continue;
                    }

                    if (Intrinsics.areEqual(name, "Data")) {
                        // "Data" holds one array per entity type
                        jsonReader.beginObject();
                        long parsedCount = 0L;
                        while (jsonReader.hasNext()) {
                            // Each section name picks a parser. Each array element is opened and
                            // closed around it, so the parser must stop at the end of its object.
                            // Only six sections are known here: AssignmentPlans, Instructors and
                            // any other section are skipped whole.
                            String section = jsonReader.nextName();
                            if (section != null) {
                                switch (section) {
                                    case "Courses":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            courses.add(MyTrainingCoursesEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.trainings.addAll(courses);
                                        break;
                                    case "Assignments":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            assignments.add(MyTrainingAssignmentsEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.trainings.addAll(assignments);
                                        break;
                                    case "OutComes":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            outComes.add(MyTrainingOutComesEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.trainings.addAll(outComes);
                                        break;
                                    case "Employees":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            employees.add(MyTrainingEmployeesEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.trainings.addAll(employees);
                                        break;
                                    case "CertificateSettings":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            certificateSettings.add(MyTrainingCertificateSettingsEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.trainings.addAll(certificateSettings);
                                        // The two certificate tables are cleared here, as soon as
                                        // a non-empty settings array is parsed and before the
                                        // insert. A parse error in a later section then returns
                                        // with those tables already emptied.
                                        if (certificateSettings.size() > 0) {
                                            DatabaseManager.getInstance().execSql(MyTrainingCertificateSettingsEntity.Companion.getClearStatement());
                                            DatabaseManager.getInstance().execSql(MyTrainingCertificateRecipientsEntity.Companion.getClearStatement());
                                        }
                                        break;
                                    case "CertificateRecipients":
                                        jsonReader.beginArray();

                                        while (jsonReader.hasNext()) {
                                            jsonReader.beginObject();
                                            certificateRecipients.add(MyTrainingCertificateRecipientsEntity.Companion.ParseFromJsonStream(jsonReader));
                                            jsonReader.endObject();
                                        }

                                        jsonReader.endArray();
                                        this.trainings.addAll(certificateRecipients);
                                        break;
                                    default:
                                        jsonReader.skipValue();
                                        break;
                                }
                            } else {
                                jsonReader.skipValue();
                            }

                            // parsedCount counts sections. For example, Data with 4 Courses and 2
                            // CertificateSettings logs 1 and 2, and insertedCount ends at 6.
                            this.insertedCount = (long) this.trainings.size();
                            parsedCount += 1L;
                            Log.v(BbsSyncHelper.syncTag, "My Training Sessions parsed: " + parsedCount);
                        }
                        continue;
                    }

                    if (Intrinsics.areEqual(name, "Deleted")) {
                        jsonReader.beginArray();

                        while (jsonReader.hasNext()) {
                            // A non-numeric Deleted entry throws, and the catch below returns
                            // before the insert and the deletes run.
                            long id = jsonReader.nextLong();
                            this.deletedIds.add(Long.valueOf(id));
                            Log.v(BbsSyncHelper.syncTag, "Id to delete: " + id);
                        }

                        jsonReader.endArray();
                        continue;
                    }

                    jsonReader.skipValue();
                }

                jsonReader.endObject();
            } catch (Exception e) {
                // Returning here skips the insert, the deletes and the sync date. Only a
                // certificate clear already run during parsing stays applied.
                e.printStackTrace();
                return;
            }

            Boolean deleteResult = Boolean.TRUE;
            if (this.trainings.size() > 0) {
                // The insert result is only logged. A failed insert does not stop the deletes or
                // the saving of the sync date below.
                Boolean inserted = DatabaseManager.getInstance().insertAll(this.trainings);
                Intrinsics.checkNotNullExpressionValue(inserted, "insertInTransaction(...)");
                boolean insertResult = inserted;
                Log.v(BbsSyncHelper.syncTag, "Sync LMS programs Result of Insert Transaction: " + insertResult);
                Log.v(BbsSyncHelper.syncTag, "Sync LMS programs totally inserted: " + this.insertedCount);
            }

            if (this.deletedIds.size() > 0) {
                Log.v(BbsSyncHelper.syncTag, "Sync LMS programs, ids to delete: " + this.deletedIds.size());
                // Setting ids are gathered before the settings rows are deleted, because
                // recipients are matched on CertificateSettingEntityId rather than on the outcome
                // id.
                ArrayList certificateSettingIds = LmsSyncManager.instance.listMyTrainingCertificateSettingIds(this.deletedIds);
                DatabaseManager.getInstance().deleteByIds(certificateSettingIds, "MyTrainingCertificateRecipientsEntity", "CertificateSettingEntityId");
                // Settings are matched on OutComeId and outcomes on Id, both using the same
                // deleted outcome ids. Deletes run after the insert, so an outcome present in both
                // Data and Deleted ends up removed.
                DatabaseManager.getInstance().deleteByIds(this.deletedIds, "MyTrainingCertificateSettingsEntity", "OutComeId");
                DatabaseManager.getInstance().deleteByIds(this.deletedIds, "MyTrainingOutComesEntity", "Id");
                Log.v(BbsSyncHelper.syncTag, "Sync LMS programs check Result of Delete Transaction: " + deleteResult);
            }

            Boolean enabled = this.flag.getEnabled();
            Intrinsics.checkNotNull(enabled);
            if (enabled) {
                // The in-memory date and the lastSyncLms setting shared with the programs sync are
                // overwritten with the date passed to the constructor.
                LmsSyncManager.setLastSyncDate(this.syncDate);
                SecureSettings.getInstance().setConfigDate("lastSyncLms", this.syncDate);
            }
        }
    }
}
