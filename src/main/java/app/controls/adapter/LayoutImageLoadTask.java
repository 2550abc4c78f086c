/*
 * Loads a heat map layout image for a PinView off the main thread. The constructor picks the
 * layout record and its file path. doInBackground first decodes a cached copy from app storage;
 * otherwise it downloads the path as a URL and caches it as PNG, recording the file path under the
 * "imgPath" setting either way. onPostExecute then puts the bitmap on the PinView and sets its
 * visibility from the pin coordinates.
 */
package app.controls.adapter;

import app.core.SecureSettings;
import app.incident2.IncidentDataManager;
import app.util.FileHelper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;

import com.quarivo.mobilepro.data.common.HeatMapLayoutDetailEntity;
import com.quarivo.mobilepro.pinViewControl.PinView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Objects;

public class LayoutImageLoadTask extends AsyncTask<Void, Void, Void> {

    HeatMapLayoutDetailEntity layoutDetail;
    String pinX, pinY;
    String layoutPath;
    Context context;
    PinView pinView;
    /**
     * Written in doInBackground and read in onPostExecute; it stays null when nothing could be
     * decoded or downloaded.
     */
    Bitmap bmp = null;

    /**
     * Runs its IncidentDataManager lookups on the calling thread, before execute starts the
     * background work.
     */
    public LayoutImageLoadTask(Context context, PinView pinView, Long layoutFileId, Long moduleId, String pinX, String pinY) {
        this.pinView = pinView;
        this.context = context;
        this.pinX = pinX;
        this.pinY = pinY;

        layoutDetail = new HeatMapLayoutDetailEntity();
        // The record's own layout comes first and falls back to the module's active layout. If no
        // entity or no file path is found, layoutPath stays null and nothing loads.
        if (layoutFileId != null) {
            layoutDetail = IncidentDataManager.getInstance().findHeatMapLayoutByLayoutId(layoutFileId);

            if (layoutDetail == null) {
                layoutDetail = IncidentDataManager.getInstance().findActiveHeatMapLayout(moduleId);
            }
        } else {
            layoutDetail = IncidentDataManager.getInstance().findActiveHeatMapLayout(moduleId);
        }

        if (layoutDetail != null) {
            if (layoutDetail.LayoutFilePath != null) {
                layoutPath = layoutDetail.LayoutFilePath;
            }
        }
    }

    /**
     * Errors while writing are printed and swallowed; "imgPath" is set only when compress returns
     * without throwing, and the stream is closed in every case.
     */
    private void saveBitmap(Bitmap bitmap, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value is ignored
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
            SecureSettings.getInstance().setConfigValue("imgPath", file.getPath());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        HeatMapLayoutDetailEntity employeeDetail = new HeatMapLayoutDetailEntity();
        if(layoutPath != null) {
            // The cached copy lives under the name FileHelper gives this path, inside the app
            // storage directory, so a later run finds it before downloading.
            String filename = FileHelper.getFileName(context, Uri.parse(layoutPath));
            Log.v("TAG FILE :", filename);
            File filepath = FileHelper.getStorageDirectory(context);
            File dir = new File(filepath, filename);
            bmp = BitmapFactory.decodeFile(dir.getPath());
            if (bmp != null) {
                SecureSettings.getInstance().setConfigValue("imgPath", dir.getPath());
                return null;
            }
            try {

                URL newurl = new URL(layoutPath);
                // Any exception from the download or decode is caught below, and bmp keeps
                // whatever was assigned before it, so a failed save still shows the downloaded
                // image.
                try (InputStream in = (InputStream) newurl.getContent()) {
                    Drawable d = Drawable.createFromStream(in, filename);
                    bmp = ((BitmapDrawable) d).getBitmap();
                    saveBitmap(bmp, dir);
                }
            } catch(FileNotFoundException e) {
                e.printStackTrace();
                Log.v("LayoutImgTask", "FILE NOT FOUND");

            }  catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void arg) {
        super.onPostExecute(arg);
        if (bmp != null) {
            pinView.setImageBitmap(bmp);
            pinView.setVisibility(View.GONE);
            // Example: pins (null, null) or ("0.0", "0.0") make the view visible, while ("12.5",
            // "3.0") or a single null coordinate keeps it GONE.
            if ((pinX == null && pinY == null) || (Objects.equals(pinX, "0.0") && Objects.equals(pinY, "0.0"))) {
                pinView.setVisibility(View.VISIBLE);
            }

        }

    }
}
