package com.quarivo.mobilepro.dap;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;
import com.quarivo.mobilepro.StandIn;
import com.quarivo.mobilepro.dap.ui.summery.FormSummeryFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.UUID;

/** J2 with J5: a record opened for editing gets a picked photo through its section's attach button; once saved, the file outbox brings the same bytes to the server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class RecordFileUploadTest {
    /**
     * FORM appears in both the seeded entity and the /dapi/data URL; PHOTOS is the control whose
     * Value array carries the attached file entries.
     */
    static final String FORM = "d0000000-0000-4000-8000-000000000001", PHOTOS = "d0000000-0000-4000-8000-0000000000c5";

    @Test
    public void pickedFileReachesTheServer() throws Exception {
        String title = "Roof hatch check " + System.nanoTime(), uid = UUID.randomUUID().toString();
        // LocalDate.now() supplies today's date, so the seeded DateTime value is today at 07:30
        // UTC.
        StandIn.post("/dapi/sync/new", "{\"BatchId\":\"" + uid + "\",\"Batch\":[{\"EntityId\":\"" + uid + "\",\"Action\":\"Add\",\"Entity\":{\"Uid\":\"" + uid
                + "\",\"FormUid\":\"" + FORM + "\",\"LocationId\":10,\"Values\":[{\"ControlUid\":\"d0000000-0000-4000-8000-0000000000c1\",\"Value\":\"" + title
                + "\",\"ValueDataType\":\"String\"},{\"ControlUid\":\"d0000000-0000-4000-8000-0000000000c2\",\"Value\":\"" + LocalDate.now() + "T07:30:00.000Z\",\"ValueDataType\":\"DateTime\"}]}}]}");
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        // The media read permissions are granted before the attach tap, so any permission check
        // for images or videos passes.
        Shadows.shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
        app.until("search_src_text", 10).type("search_src_text", "Site").until("Site Inspection", 20);
        app.tap("Site Inspection").until(title, 20);
        app.touch(title).until("tvExportToPDF", 10);
        ((Toolbar) app.find("toolbar")).getMenu().performIdentifierAction(R.id.action_edit, 0);
        app.until("sectionAttachButton", 15).idle(1000);

        // the picker answers with a photo
        File picked = new File(app.activity().getFilesDir(), "roof-hatch.jpg");
        Bitmap photo = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The bytes are read back after compression, so the final comparison uses exactly what the
        // JPEG encoder wrote at quality 90.
        byte[] bytes = Files.readAllBytes(picked.toPath());
        app.tap("sectionAttachButton").idle(300);
        ShadowActivity activity = Shadows.shadowOf(app.activity());
        // The intent the app started for a result is answered with RESULT_OK and a file URI, so
        // the app's result handler receives the photo.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        app.until("action_save", 10).tap("action_save").until("tvExportToPDF", 15);

        // the record reaches the server with the photo's file entry, then the file outbox sends the photo itself
        String fileUid = null;
        // Up to 50 polls of 200 ms, about 10 s in all; each round reparses the record and takes
        // the Uid of the first entry in the PHOTOS value. If that value never appears, fileUid
        // stays null, the download URL ends in null and the assertNotNull below fails.
        for (int i = 0; i < 50 && fileUid == null; i++) {
            app.idle(200);
            JSONArray values = new JSONObject(StandIn.get("/dapi/data/" + FORM + "/" + uid)).getJSONArray("Values");
            for (int v = 0; v < values.length(); v++) {
                if (PHOTOS.equals(values.getJSONObject(v).getString("ControlUid"))) {
                    fileUid = values.getJSONObject(v).getJSONArray("Value").getJSONObject(0).getString("Uid");
                }
            }
        }
        // the file outbox sends every 10 s
        byte[] uploaded = null;
        // Up to 60 tries of 500 ms, 30 s in all, spans about three rounds of the 10 s outbox; a
        // null result counts as not yet uploaded.
        for (int i = 0; i < 60 && uploaded == null; i++) {
            app.idle(500);
            uploaded = StandIn.download("/dapi/files/download/" + fileUid);
        }
        assertNotNull("the photo " + fileUid + " never reached the server", uploaded);
        assertArrayEquals(bytes, uploaded);

        // the file outbox's events reload the summary, which still observes the record and the edited image once
        app.idle(2000);
        // Keeps the last FormSummeryFragment among the activity's fragments; if there is none,
        // summary stays null and the next call throws.
        FormSummeryFragment summary = null;
        for (Fragment f : ((FragmentActivity) app.activity()).getSupportFragmentManager().getFragments()) {
            if (f instanceof FormSummeryFragment) summary = (FormSummeryFragment) f;
        }
        // A count of one on each LiveData means repeated reloads did not pile up observers.
        assertEquals(1, observers(summary.getFormDataViewModel().getFormDataContentLiveData()));
        assertEquals(1, observers(summary.getImageEditorViewModel().getEditedFile()));
    }

    /**
     * LiveData exposes only whether it has observers, not how many, so the private mObservers map
     * is read by reflection and its size returned.
     */
    private static int observers(LiveData<?> data) throws Exception {
        java.lang.reflect.Field field = LiveData.class.getDeclaredField("mObservers");
        field.setAccessible(true);
        return ((androidx.arch.core.internal.SafeIterableMap<?, ?>) field.get(data)).size();
    }
}
