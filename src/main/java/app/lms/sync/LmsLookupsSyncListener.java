/*
 * Downloads the LMS lookup lists, adds outcome statuses from bundled JSON, and replaces the stored
 * lookup tables with the combined set. onResponse streams the server's JSON object into the
 * lookups field and appends statuses from one of two bundled streams, chosen by a module setting.
 * It then clears three tables and inserts everything in one insertAll call. onComplete broadcasts
 * a lookups-updated notice when rows were inserted and lowers the shared lookup sync counter.
 */
package app.lms.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quarivo.mobilepro.data.base.BaseLookupEntity;
import com.quarivo.mobilepro.data.lms.CertificateSettingTypesEntity;
import com.quarivo.mobilepro.data.lms.LMSLookupEntity;
import com.quarivo.mobilepro.data.lms.LMSUpdateOutcomeStatusEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.core.HttpClient;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.ModuleSyncManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import kotlin.jvm.internal.Intrinsics;

public final class LmsLookupsSyncListener implements HttpClient.DownloadCallback {
   /**
    * Collects every entity parsed from the server response and from the bundled statuses. Lookup,
    * certificate setting type and outcome status entities share this one list, so a single
    * insertAll stores them all.
    */
   private ArrayList lookups = new ArrayList();
   /**
    * Grows by the size of lookups on each successful insert. For example, 12 server lookups, 3
    * certificate setting types and 4 outcome statuses give 19. onComplete reads it to decide
    * whether to broadcast.
    */
   private long insertedCount;

   LmsLookupsSyncListener() {
   }

   @Override
   public void onComplete(int statusCode, String responseData, String errorMessage) {
      Intrinsics.checkNotNullParameter(responseData, "responseData");
      Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
      // Nothing is broadcast when the status is not 200, or when the insert failed or never ran,
      // because insertedCount then stays 0.
      if (statusCode == 200 && this.insertedCount > 0L) {
         Intent intent = new Intent("com.quarivo.lmsentity.notification.lookupsupdated");
         Context context = AppContextHolder.getInstance().getContext();
         Intrinsics.checkNotNull(context);
         LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
      }

      // The counter is lowered on every call, whatever the status, so a failed request still takes
      // it down.
      LmsSyncManager.setLookupSyncCount(LmsSyncManager.getLookupSyncCount() - 1);
   }

   @Override
   public void onResponse(int statusCode, InputStream responseStream, String errorMessage) {
      Intrinsics.checkNotNullParameter(responseStream, "responseStream");
      Intrinsics.checkNotNullParameter(errorMessage, "errorMessage");
      Log.v(BbsSyncHelper.syncTag, "Sync LMS Lookups, begin response processing.");
      if (statusCode == 200) {
         InputStreamReader streamReader = new InputStreamReader(responseStream);
         JsonReader jsonReader = new JsonReader(streamReader);

         try {
            jsonReader.beginObject();

            while (jsonReader.hasNext()) {
               String name = jsonReader.nextName();
               // A null value is skipped so the array and object calls below only meet real
               // values, since they would throw on a null.
               if (jsonReader.peek() == JsonToken.NULL) {
                  jsonReader.skipValue();
                  continue;
               }

               if (Intrinsics.areEqual(name, "CertificateSettingTypes")) {
                  jsonReader.beginArray();
                  ArrayList settingTypes = new ArrayList();

                  while (jsonReader.hasNext()) {
                     jsonReader.beginObject();
                     settingTypes.add(CertificateSettingTypesEntity.Companion.ParseFromJsonStream(jsonReader));
                     jsonReader.endObject();
                  }

                  jsonReader.endArray();
                  this.lookups.addAll(settingTypes);
                  continue;
               }

               // Any other key is a lookup list whose type code comes from the key name
               LMSLookupEntity.Companion companion = LMSLookupEntity.Companion;
               Intrinsics.checkNotNull(name);
               // The key name maps once to a type code, and every entity in this array gets that
               // same Type.
               Long lookupType = companion.getCodeForJsonName(name);
               jsonReader.beginArray();

               while (jsonReader.hasNext()) {
                  jsonReader.beginObject();
                  BaseLookupEntity entity = new LMSLookupEntity();
                  entity.Type = lookupType;

                  // Only the id, description and active fields are read, matched by the column
                  // names the entity reports. Any other field is skipped, so extra server fields
                  // do not break parsing.
                  while (jsonReader.hasNext()) {
                     String field = jsonReader.nextName();
                     LMSLookupEntity.Companion lookupCompanion = LMSLookupEntity.Companion;
                     if (Intrinsics.areEqual(field, lookupCompanion.getCOLUMN_ID())) {
                        entity.Id = Long.valueOf(jsonReader.nextLong());
                     } else if (Intrinsics.areEqual(field, lookupCompanion.getCOLUMN_DESCRIPTION())) {
                        entity.Description = jsonReader.nextString();
                     } else if (Intrinsics.areEqual(field, lookupCompanion.getCOLUMN_IS_ACTIVE())) {
                        entity.IsActive = jsonReader.nextBoolean();
                     } else {
                        jsonReader.skipValue();
                     }
                  }

                  // An entry without an active field is stored as active.
                  if (entity.IsActive == null) {
                     entity.IsActive = Boolean.TRUE;
                  }

                  this.lookups.add(entity);
                  jsonReader.endObject();
               }

               jsonReader.endArray();
            }

            // Outcome statuses are read from a local JSON stream, with or without the attended status
            InputStreamReader statusReader = ModuleSyncManager.getInstance().getBooleanSetting("ConsiderAttendedOutcomeStatus", 46L, false)
                  ? new InputStreamReader(LMSUpdateOutcomeStatusEntity.Companion.getUpdateOutComeJson())
                  : new InputStreamReader(LMSUpdateOutcomeStatusEntity.Companion.getUpdateOutComeJsonWithoutAttended());

            // The bundled stream is read the same way: null members, and keys other than the
            // outcome-status key, are skipped.
            JsonReader statusJsonReader = new JsonReader(statusReader);
            statusJsonReader.beginObject();

            while (statusJsonReader.hasNext()) {
               String statusName = statusJsonReader.nextName();
               if (statusJsonReader.peek() == JsonToken.NULL) {
                  statusJsonReader.skipValue();
               } else if (Intrinsics.areEqual(statusName, LMSUpdateOutcomeStatusEntity.Companion.getJSON_UPDATE_OUTCOME_STATUS())) {
                  ArrayList outcomeStatuses = new ArrayList();
                  statusJsonReader.beginArray();

                  while (statusJsonReader.hasNext()) {
                     statusJsonReader.beginObject();
                     outcomeStatuses.add(LMSUpdateOutcomeStatusEntity.Companion.ParseFromJsonStream(statusJsonReader));
                     statusJsonReader.endObject();
                  }

                  statusJsonReader.endArray();
                  this.lookups.addAll(outcomeStatuses);
               } else {
                  statusJsonReader.skipValue();
               }
            }

            statusJsonReader.endObject();
            // The clear runs only when something was collected. Bundled statuses are added even
            // when every server list is null, so a response with no lookups can still clear all
            // three tables and leave only the statuses.
            if (this.lookups.size() > 0) {
               // All three tables are emptied before the insert, so the stored lookups are
               // replaced rather than merged.
               DatabaseManager.getInstance().execSql(LMSLookupEntity.Companion.getClearStatement());
               DatabaseManager.getInstance().execSql(CertificateSettingTypesEntity.Companion.getClearStatement());
               DatabaseManager.getInstance().execSql(LMSUpdateOutcomeStatusEntity.Companion.getClearStatement());
               Boolean inserted = DatabaseManager.getInstance().insertAll(this.lookups);
               Intrinsics.checkNotNullExpressionValue(inserted, "insertInTransaction(...)");
               boolean insertResult = inserted;
               // The rows are counted only when the insert reported success.
               if (insertResult)
                  this.insertedCount += (long) this.lookups.size();
               Log.v(BbsSyncHelper.syncTag, "Sync LMS Lookups Result of Insert Transaction: " + insertResult);
               Log.v(BbsSyncHelper.syncTag, "Sync LMS Lookups totally inserted: " + this.insertedCount);
            }

            jsonReader.endObject();
         } catch (Exception e) {
            // Any parse or database exception is printed and swallowed. When the failure comes
            // before a successful insert, insertedCount stays unchanged, so onComplete sends no
            // broadcast on its account.
            e.printStackTrace();
         }

      }
   }
}
