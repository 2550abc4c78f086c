package app.lms.sync;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.quarivo.mobilepro.data.base.BaseLookupEntity;
import com.quarivo.mobilepro.data.lms.CertificateSettingTypesEntity;
import com.quarivo.mobilepro.data.lms.LMSLookupEntity;
import com.quarivo.mobilepro.data.lms.LMSUpdateOutcomeStatusEntity;
import com.quarivo.mobilepro.modules.bbs.BbsSyncHelper;

import app.core.ApiClient;
import app.core.AppContextHolder;
import app.core.DatabaseManager;
import app.core.ModuleSyncManager;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * Rebuilds the LMS lookup tables from the server response, plus outcome statuses read from bundled
 * JSON.
 */
public final class LmsLookupsSyncListener implements ApiClient.ApiCallback {
   private ArrayList lookups = new ArrayList();
   private long insertedCount;

   LmsLookupsSyncListener() {
   }

   @Override
   public void onResponse(int statusCode, String responseData, String errorMessage) {
      L5.l_2.f(responseData, "responseData");
      L5.l_2.f(errorMessage, "errorMessage");
      // insertedCount stays 0 unless the stream callback inserted rows. The lookups-updated intent
      // therefore goes out only after a 200 response that actually wrote something.
      if (statusCode == 200 && this.insertedCount > 0L) {
         Intent intent = new Intent("com.quarivo.lmsentity.notification.lookupsupdated");
         Context context = AppContextHolder.getInstance().getContext();
         L5.l_2.c(context);
         m0.a_2.b(context).d(intent);
      }

      // The lookup counter is decremented for every status code, not only 200.
      LmsSyncManager.setLookupSyncCount(LmsSyncManager.getLookupSyncCount() - 1);
   }

   @Override
   public void onStreamResponse(int statusCode, InputStream responseStream, String errorMessage) {
      L5.l_2.f(responseStream, "responseStream");
      L5.l_2.f(errorMessage, "errorMessage");
      Log.v(BbsSyncHelper.syncTag, "Sync LMS Lookups, begin response processing.");
      if (statusCode == 200) {
         InputStreamReader streamReader = new InputStreamReader(responseStream);
         Q3.a_2 jsonReader = new Q3.a_2(streamReader);

         try {
            jsonReader.b();

            while (jsonReader.l()) {
               String name = jsonReader.A();
               if (jsonReader.J() == Q3.b_2.NULL) {
                  jsonReader.m0();
                  continue;
               }

               // CertificateSettingTypes is the only key with its own entity type. Every other key
               // becomes LMSLookupEntity rows.
               if (L5.l_2.a(name, "CertificateSettingTypes")) {
                  jsonReader.a();
                  ArrayList settingTypes = new ArrayList();

                  while (jsonReader.l()) {
                     jsonReader.b();
                     settingTypes.add(CertificateSettingTypesEntity.Companion.ParseFromJsonStream(jsonReader));
                     jsonReader.g();
                  }

                  jsonReader.f();
                  this.lookups.addAll(settingTypes);
                  continue;
               }

               // Any other key is a lookup list whose type code comes from the key name
               LMSLookupEntity.Companion companion = LMSLookupEntity.Companion;
               L5.l_2.c(name);
               // One type code is derived from the key name and stamped on every row of that
               // array.
               Long lookupType = companion.getCodeForJsonName(name);
               jsonReader.a();

               while (jsonReader.l()) {
                  jsonReader.b();
                  BaseLookupEntity entity = new LMSLookupEntity();
                  entity.Type = lookupType;

                  // Fields other than id, description and active flag are skipped.
                  while (jsonReader.l()) {
                     String field = jsonReader.A();
                     LMSLookupEntity.Companion lookupCompanion = LMSLookupEntity.Companion;
                     if (L5.l_2.a(field, lookupCompanion.getCOLUMN_ID())) {
                        entity.Id = Long.valueOf(jsonReader.u());
                     } else if (L5.l_2.a(field, lookupCompanion.getCOLUMN_DESCRIPTION())) {
                        entity.Description = jsonReader.G();
                     } else if (L5.l_2.a(field, lookupCompanion.getCOLUMN_IS_ACTIVE())) {
                        entity.IsActive = jsonReader.r();
                     } else {
                        jsonReader.m0();
                     }
                  }

                  // A row without an active flag is stored as active.
                  if (entity.IsActive == null) {
                     entity.IsActive = Boolean.TRUE;
                  }

                  this.lookups.add(entity);
                  jsonReader.g();
               }

               jsonReader.f();
            }

            // Outcome statuses are read from a local JSON stream, with or without the attended status
            InputStreamReader statusReader = ModuleSyncManager.getInstance().getBooleanSetting("ConsiderAttendedOutcomeStatus", 46L, false)
                  ? new InputStreamReader(LMSUpdateOutcomeStatusEntity.Companion.getUpdateOutComeJson())
                  : new InputStreamReader(LMSUpdateOutcomeStatusEntity.Companion.getUpdateOutComeJsonWithoutAttended());

            Q3.a_2 statusJsonReader = new Q3.a_2(statusReader);
            statusJsonReader.b();

            while (statusJsonReader.l()) {
               String statusName = statusJsonReader.A();
               if (statusJsonReader.J() == Q3.b_2.NULL) {
                  statusJsonReader.m0();
               } else if (L5.l_2.a(statusName, LMSUpdateOutcomeStatusEntity.Companion.getJSON_UPDATE_OUTCOME_STATUS())) {
                  ArrayList outcomeStatuses = new ArrayList();
                  statusJsonReader.a();

                  while (statusJsonReader.l()) {
                     statusJsonReader.b();
                     outcomeStatuses.add(LMSUpdateOutcomeStatusEntity.Companion.ParseFromJsonStream(statusJsonReader));
                     statusJsonReader.g();
                  }

                  statusJsonReader.f();
                  this.lookups.addAll(outcomeStatuses);
               } else {
                  jsonReader.m0();
               }
            }

            statusJsonReader.g();
            // The three tables are cleared right before the insert, and only when rows were
            // collected. An exception earlier in the try skips both the clearing and the insert,
            // so the old lookups stay.
            if (this.lookups.size() > 0) {
               DatabaseManager.getInstance().execSql(LMSLookupEntity.Companion.getClearStatement());
               DatabaseManager.getInstance().execSql(CertificateSettingTypesEntity.Companion.getClearStatement());
               DatabaseManager.getInstance().execSql(LMSUpdateOutcomeStatusEntity.Companion.getClearStatement());
               Boolean inserted = DatabaseManager.getInstance().insertInTransaction(this.lookups);
               L5.l_2.e(inserted, "insertInTransaction(...)");
               boolean insertResult = inserted;
               // This counts the rows handed to the insert, whether or not the insert reported
               // success.
               this.insertedCount += (long) this.lookups.size();
               Log.v(BbsSyncHelper.syncTag, "Sync LMS Lookups Result of Insert Transaction: " + insertResult);
               Log.v(BbsSyncHelper.syncTag, "Sync LMS Lookups totally inserted: " + this.insertedCount);
            }

            jsonReader.g();
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }
}
