package com.quarivo.mobilepro.attachments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.quarivo.mobilepro.AppDriver;
import com.quarivo.mobilepro.R;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/** The attachment screens as a user reaches them: a new calendar action item, its attach menu and its rows. */
public final class AttachmentFlow {
    private AttachmentFlow() {
    }

    /** Logged in, the camera, storage and microphone allowed, on the form of a new action item. */
    static AppDriver actionItemForm() throws Exception {
        AppDriver app = AppDriver.loggedIn("demo", "demo123");
        Shadows.shadowOf(app.activity().getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.RECORD_AUDIO);
        deviceStorage();
        return app.tap("Calendar").until("createActionItemLayout", 10).tap("createActionItemLayout").until("multiselect", 10);
    }

    /** As on a device, the shared Pictures folder lies in the external storage (Robolectric keeps them apart). */
    public static void deviceStorage() {
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    /** Chooses the menu item, and answers the activity it starts with this result. */
    static Intent answer(AppDriver app, int menuItem, Intent result) throws Exception {
        Shadows.shadowOf(app.activity()).clickMenuItem(menuItem);
        app.idle(300);
        return answer(app, result);
    }

    /** Answers the activity the app last started for a result (a picker, the camera) with this result. */
    public static Intent answer(AppDriver app, Intent result) {
        ShadowActivity activity = Shadows.shadowOf(app.activity());
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        if (request == null) {
            throw new AssertionError("nothing started for a result\n" + app.screen());
        }
        if (result != null) {
            activity.receiveResult(request.intent, Activity.RESULT_OK, result);
        }
        return request.intent;
    }

    /** "Add file": the picker answers with this uri. */
    static void pickFile(AppDriver app, Uri uri) throws Exception {
        answer(app, R.id.actionAddFile, new Intent().setData(uri));
    }

    /** "Take photo": the camera app writes a photo where the app asked it to, and answers OK. */
    static void takePhoto(AppDriver app) throws Exception {
        photo(app, answer(app, R.id.actionTakePhoto, null));
    }

    /** The camera app, started with this intent, writes a photo where the app asked it to, and answers OK. */
    public static void photo(AppDriver app, Intent camera) throws Exception {
        ShadowActivity activity = Shadows.shadowOf(app.activity());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        if (out == null) { // asked for no file: the camera hands back a small photo
            activity.receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
            return;
        }
        // the file behind the app's content uri ("external" is the external storage root in its provider paths)
        String path = out.getPath().substring(out.getPath().indexOf('/', 1));
        try (OutputStream stream = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), path))) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, stream);
        }
        activity.receiveResult(camera, Activity.RESULT_OK, new Intent());
    }

    static void waitForRows(AppDriver app, int count) throws Exception {
        for (int i = 0; i < 50 && rows(app).size() != count; i++) {
            app.idle(100);
        }
    }

    /** The attachment rows shown. */
    static List<View> rows(AppDriver app) {
        List<View> found = new ArrayList<>();
        collect(app.activity().getWindow().getDecorView(), found);
        return found;
    }

    private static void collect(View v, List<View> found) {
        if (!v.isShown()) {
            return;
        }
        if (v.getId() == R.id.recyclerViewItem) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), found);
            }
        }
    }

    /** The list row holding v. */
    static View row(View v) {
        while (!(v.getParent() instanceof RecyclerView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** A finger tap at x, y of the row's list. */
    static void tapAt(RecyclerView list, float x, float y) {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Taps the middle of the attachment row. */
    static void open(AppDriver app, View item) throws Exception {
        View row = row(item);
        tapAt((RecyclerView) row.getParent(), row.getLeft() + row.getWidth() / 2f, row.getTop() + row.getHeight() / 2f);
        app.idle(500);
    }

    /** Swipes the row to the left, then taps the delete button it uncovers. */
    static void swipeDelete(AppDriver app, View item) throws Exception {
        View row = row(item);
        RecyclerView list = (RecyclerView) row.getParent();
        float y = row.getTop() + row.getHeight() / 2f;
        float x = row.getLeft() + row.getWidth() * 0.8f;
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x - i * row.getWidth() * 0.06f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x - row.getWidth() * 0.6f, y, 0));
        app.animate(400);
        tapAt(list, row.getRight() - 10, y);
        app.idle(500);
    }
}
