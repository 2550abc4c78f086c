/*
 * Creates the intents and dialogs that let a user attach a photo, video, picked file, recorded
 * audio clip or blank whiteboard image to one record, identified by targetId. Each resulting file
 * goes to AttachmentProvider.saveAttachmentAsync. A caller first asks for an intent. The create
 * methods check runtime permissions and return null while a request is pending, and
 * onRequestPermissionsResult then rebuilds the intent for the same request code. When the launched
 * activity returns, handleActivityResult turns its result into a file and saves it. Audio
 * recording runs through RecordClickListener, which reads and writes recordingState on this
 * instance.
 */
package app.core;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.res2.resources;

import com.quarivo.mobilepro.model.Control;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Builds attach intents (camera, video, file picker, audio dialog, whiteboard) for one targetId
 * and saves results through AttachmentProvider. Request codes are shared across methods: 1 = file
 * picker/storage and video, 2 = camera, 3 = recording.
 */
public class AttachmentManager {
    private final Context context;
    private final Fragment fragment;

    /**
     * Read-media permissions are checked on API 33 and later instead of the legacy storage pair,
     * and both are requested together whenever either one is missing.
     */
    private static String[] MEDIA_PERMISSIONS = {
            Manifest.permission.READ_MEDIA_VIDEO,
            Manifest.permission.READ_MEDIA_IMAGES,
    };

    /**
     * Requested as one group by checkCameraPermissions, though only CAMERA and, before API 33,
     * WRITE_EXTERNAL_STORAGE are checked before the request.
     */
    private static String[] CAMERA_PERMISSIONS = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static String[] AUDIO_PERMISSIONS = {Manifest.permission.RECORD_AUDIO};

    /**
     * Id of the record that every attachment from this instance is saved against; it is fixed at
     * construction.
     */
    private int targetId;
    /**
     * fileAccessAllowed and recordingAllowed start true, and cameraAvailable starts from whether a
     * camera activity resolves. onRequestPermissionsResult clears the matching flag when a request
     * is denied, and nothing sets them back.
     */
    private boolean fileAccessAllowed;
    private boolean cameraAvailable;
    private boolean recordingAllowed;
    /**
     * Both hold the photo file made by the latest createCameraIntent. handleActivityResult reads
     * only photoFilePath, so the camera result must come back to the same instance that built the
     * intent.
     */
    private File photoFile;
    private String photoFilePath;

    // 0 = idle, 1 = recording, 2 = finished
    int recordingState;
    /**
     * Non-null only between a successful startAudioRecording and the next stopAudioRecording.
     */
    private MediaRecorder recorder;
    /**
     * Path of the latest recording, read by RecordClickListener after stopping so it can save the
     * clip.
     */
    private String audioFilePath;

    public AttachmentManager(Context context, Fragment fragment, int targetId) {
        this.context = context;
        this.fragment = fragment;
        this.targetId = targetId;
        // Runs after the fields are set because checkCameraAvailable needs context.
        enableFileAccess();
        checkCameraAvailable();
        allowRecording();
    }

    private static void onMediaScanned(String path, Uri uri) {
        Log.i("TAG", "Finished scanning " + path);
    }

    /**
     * Opens the store app on a search or detail page chosen by document type, and shows a toast
     * for any other type. The Word, spreadsheet and presentation groups test mimeType for one type
     * and fileType for the rest, so the string each argument holds decides the match; the dialog
     * and id arguments are not read.
     */
    private static void openMarketForDocument(String mimeType, String fileType, Activity context, DialogInterface dialog, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri marketUri = null;

        if (mimeType.equalsIgnoreCase("application/msword")
                || fileType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.wordprocessingml.document")
                || fileType.equalsIgnoreCase("application/vnd.oasis.opendocument.text")) {
            marketUri = Uri.parse("market://search?q=doc app");
        } else if (mimeType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                || fileType.equalsIgnoreCase("application/vnd.ms-excel")
                || fileType.equalsIgnoreCase("application/vnd.oasis.opendocument.spreadsheet")) {
            marketUri = Uri.parse("market://search?q=spreadsheet app");
        } else if (mimeType.equalsIgnoreCase("application/pdf")) {
            marketUri = Uri.parse("market://details?id=com.adobe.reader");
        } else if (mimeType.equalsIgnoreCase("application/vnd.ms-powerpoint")
                || fileType.equalsIgnoreCase("application/vnd.openxmlformats-officedocument.presentationml.presentation")
                || fileType.equalsIgnoreCase("application/vnd.oasis.opendocument.presentation")) {
            marketUri = Uri.parse("market://search?q=powerpoint app");
        }

        // Types outside the four groups reach the toast, including the empty string used for a
        // null intent type.
        if (marketUri != null) {
            intent.setData(marketUri);
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "Unsupported document", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offers to open the store when no installed app can handle intent; a null activity skips the
     * dialog entirely.
     */
    public static void showNoAppDialog(Intent intent, Activity context) {
        if (context == null) return;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("No Application Found");
        builder.setMessage("Download application from Android Market?");

        String mimeType = intent.getType();
        // A null type becomes the empty string, so the equalsIgnoreCase calls in
        // openMarketForDocument get a non-null receiver; both of its type arguments receive this
        // same string.
        String fileType = mimeType != null ? mimeType : "";

        builder.setPositiveButton("Yes, Please", (dialog, id) ->
                openMarketForDocument(fileType, fileType, context, dialog, id));

        // A null listener makes the No button just dismiss the dialog.
        builder.setNegativeButton("No, Thanks", null);

        builder.create().show();
    }

    /**
     * Starts recording microphone audio into a temporary file.
     *
     * @return whether recording started
     */
    private boolean startAudioRecording() {
        // Each call creates a fresh recorder. MediaRecorder expects the source, then the output
        // format, then the output file and encoder, all before prepare, so this order cannot be
        // shuffled.
        recorder = new MediaRecorder();
        try {
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            File externalStorageDirectory = AppContextHolder.getInstance().getContext().getExternalFilesDir(null);
            // createTempFile adds a unique number between prefix and suffix, so repeated
            // recordings do not overwrite each other. The directory is this app's external files
            // dir, reached through AppContextHolder rather than the constructor's context.
            File outFile = File.createTempFile("SOUND_", ".wav", externalStorageDirectory);
            audioFilePath = outFile.getAbsolutePath();
            recorder.setOutputFile(audioFilePath);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        } catch (RuntimeException | IOException exception) {
            Log.e("AttachmentManager", "audio record setup failed");
            // Setup and start failures both release the recorder and null the field, so a later
            // stopAudioRecording does nothing and the caller sees false.
            recorder.release();
            recorder = null;
            return false;
        }

        try {
            recorder.prepare();
            recorder.start();
        } catch (Exception ex) {
            Log.e("AttachmentManager", "prepare() or start() failed");
            recorder.release();
            recorder = null;
            return false;
        }
        return true;
    }


    private void stopAudioRecording() {
        if (recorder != null) {
            try {
                // stop throws a RuntimeException when no valid audio was captured, for example on
                // a tap right after starting. The exception is swallowed so release still runs and
                // the recorder is freed.
                recorder.stop();
            } catch (Exception ignored) {
            }
            recorder.release();
            recorder = null;
        }
    }

    /**
     * These static package-level bridges let RecordClickListener reach private state and the
     * private recording methods without widening their access.
     */
    static String getAudioFilePath(AttachmentManager manager) {
        return manager.audioFilePath;
    }

    static int targetIdOf(AttachmentManager manager) {
        return manager.targetId;
    }

    static boolean startRecordingFor(AttachmentManager manager) {
        return manager.startAudioRecording();
    }

    static void stopRecordingFor(AttachmentManager manager) {
        manager.stopAudioRecording();
    }

    /**
     * Refuses a null file, or one whose extension isSupportedFileType rejects, and shows a toast
     * instead; only accepted files are saved asynchronously against targetId.
     */
    private void attachFile(String entityType, File file) {
        if (file == null) {
            Toast.makeText(context, "Unable to to get the file info", Toast.LENGTH_SHORT).show();
            return;
        }
        String fileExtension = getFileExtension(file);
        if (!isSupportedFileType(fileExtension)) {
            Toast.makeText(context, "File Type Not supported", Toast.LENGTH_SHORT).show();
            return;
        }
        AttachmentProvider.getInstance().saveAttachmentAsync(file, entityType, targetId, false);
    }

    /**
     * Asks the media scanner to index the file so it appears in the device gallery; the callback
     * only logs the scanned path.
     */
    private void scanMediaFile(File file) {
        String[] paths = {file.getAbsolutePath()};
        MediaScannerConnection.scanFile(context, paths, null,
                (path, uri) -> {
                    onMediaScanned(path, uri);
                });
    }

    /**
     * Below API 33 notifications need no runtime permission, so nothing happens. If the permission
     * is already granted, or the system says a rationale should be shown, it returns without
     * asking; only otherwise is the permission requested with requestCode.
     */
    public static void requestNotificationPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(activity.getApplicationContext(),
                    Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (activity.shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS))
                return;
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    requestCode);
        }
    }

    /**
     * The camera counts as available when some activity resolves ACTION_IMAGE_CAPTURE, whatever
     * the permission state.
     */
    private void checkCameraAvailable() {
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        PackageManager packageManager = context.getPackageManager();
        cameraAvailable = cameraIntent.resolveActivity(packageManager) != null;
    }

    /**
     * Lowercases and removes every dot before matching, so ".PDF" becomes "pdf" and passes, while
     * "tar.gz" becomes "targz" and fails. The empty string, which getFileExtension returns for a
     * missing file or a name without a dot, is never supported, and a null argument throws.
     */
    public static Boolean isSupportedFileType(String fileExtension) {
        String lowerCase = fileExtension.toLowerCase().replaceAll("\\.", "");
        List<String> supportedTypes = Arrays.asList(
                "jpeg", "jpg", "png",
                "pdf", "xlsx", "xls",
                "xlsm", "csv",
                "ppt", "pptx", "txt", "mp4",
                "mov", "3gp", "doc", "docx",
                "odp", "odt", "ods", "rtf"
        );

        if (supportedTypes.contains(lowerCase)) {
            return true;
        }

        return false;
    }

    private void allowRecording() {
        recordingAllowed = true;
    }

    private void enableFileAccess() {
        fileAccessAllowed = true;
    }

    /**
     * Builds a unique JPEG path for the camera app to write into and records it in both photo
     * fields.
     */
    private File createPhotoFile() throws IOException {
        File photoFile = null;
        File pictures = null;
        SecureSettings settings = SecureSettings.getInstance();
        // With GALLERY enabled the directory name has no leading dot, and handleActivityResult
        // also passes the shot to the media scanner.
        if (settings.isConfigEnabled("GALLERY")) {
            pictures = DateHelper.StorageDirs.getDirectory("MobilePro");
        } else {
            pictures = DateHelper.StorageDirs.getDirectory(".MobilePro");
        }
        // mkdirs also returns false when the directory already exists, so this log alone does not
        // mean failure.
        if (!pictures.mkdirs()) {
            Log.v("AttachmentManager", "Failed to create pictures dir");
        }
        Log.v("AttachmentManager", pictures.isDirectory() ? "Good dir " : "Bad dir " + pictures);
        String filePrefix = "PHOTO_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) +
                "_";
        // A shot taken at 14:05:09 gets a name like PHOTO_yyyyMMdd_140509_ followed by digits and
        // .jpg. createTempFile creates the file to claim a unique name, and it is deleted at once
        // so only the path is kept and the camera app writes the image there.
        photoFile = File.createTempFile(filePrefix, ".jpg", pictures);
        photoFile.delete();
        setPhotoFile(photoFile);
        photoFilePath = photoFile.getAbsolutePath();
        Log.v("AttachmentManager", "CPP " + photoFilePath);
        return photoFile;
    }

    /**
     * Lists the MIME types a caller can pass to a picker; each call builds a new array, so callers
     * may change it.
     */
    public static String[] getSupportedMimeTypes() {
        String[] mimeTypes = new String[]{
                "image/*",
                "video/*",
                "application/pdf",
                "application/msword",
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                "application/vnd.ms-excel",
                "application/msexcel",
                "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                "application/vnd.ms-powerpoint",
                "application/rtf",
                "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                "text/plain",
                "application/vnd.oasis.opendocument.spreadsheet",
                "application/vnd.oasis.opendocument.presentation",
                "application/vnd.oasis.opendocument.text"
        };
        return mimeTypes;
    }

    /**
     * Returns the extension with its leading dot, e.g. ".docx" for report.docx or ".gz" for
     * a.tar.gz. A null or missing file gives the empty string. A name without a dot makes
     * substring(-1) throw, which is caught and also yields the empty string.
     */
    private String getFileExtension(File file) {
        String fileExtension = "";
        try {
            if (file != null && file.exists()) {
                String name = file.getName();
                fileExtension = name.substring(name.lastIndexOf("."));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileExtension;
    }

    /**
     * Expects the extension without a dot and compares ignoring case, so "XLSM" maps to ic_excel.
     * Images and every unlisted extension fall back to ic_file, and so does ".pdf" with its dot.
     */
    public static int getFileTypeIcon(String fileExtensions) {
        if (fileExtensions.equalsIgnoreCase("doc") || fileExtensions.equalsIgnoreCase("odt") || fileExtensions.equalsIgnoreCase("docx")) {
            return app.res2.DrawableRes.ic_doc;
        } else if (fileExtensions.equalsIgnoreCase("ppt") || fileExtensions.equalsIgnoreCase("pptx") || fileExtensions.equalsIgnoreCase("odp")) {
            return app.res2.DrawableRes.ic_ppt;
        } else if (fileExtensions.equalsIgnoreCase("xlsx") || fileExtensions.equalsIgnoreCase("xlsm") || fileExtensions.equalsIgnoreCase("xls")
                || fileExtensions.equalsIgnoreCase("ods") || fileExtensions.equalsIgnoreCase("csv")) {
            return app.res2.DrawableRes.ic_excel;
        } else if (fileExtensions.equalsIgnoreCase("pdf")) {
            return app.res2.DrawableRes.ic_pdf;
        } else if (fileExtensions.equalsIgnoreCase("mp4")
                || fileExtensions.equalsIgnoreCase("mov")
                || fileExtensions.equalsIgnoreCase("3gp")) {
            return app.res2.DrawableRes.ic_video;
        }
        return app.res2.DrawableRes.ic_file;
    }

    /**
     * Returned after an audio permission grant as a non-null signal; it carries no action or data.
     */
    public Intent createEmptyIntent() {
        return new Intent();
    }

    public void setPhotoFile(File file) {
        photoFile = file;
    }

    /**
     * Shows the record dialog, whose button RecordClickListener starts, stops and saves through.
     * Cancel's listener is empty, so Cancel only dismisses the dialog.
     */
    public void showAudioRecordDialog(Activity activity, String entityType) {
        final DialogInterface.OnClickListener dialogClickListener = (dialog, id) -> {
        };

        Animation recordPressAnim = AnimationUtils.loadAnimation(activity, resources.AnimRes.record_press);
        View recordLayout = activity.getLayoutInflater().inflate(app.res2.LayoutIds.record_audio_dialog, null);

        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(recordLayout)
                .setNegativeButton(LabelManager.getInstance().getLabel("lblCancel", 9), dialogClickListener)
                .create();

        ImageButton recordButton = recordLayout.findViewById(app.res2.ResourceIds.record_button);
        TextView playTimeView = recordLayout.findViewById(app.res2.ResourceIds.record_time);
        // The Handler binds to the calling thread's looper, so this must run on the main thread
        // for the ticker to update the TextView.
        Handler handler = new Handler();
        // The elapsed time shown while recording is measured from this moment, when the dialog is
        // built, not from the tap that starts recording.
        long startTime = System.currentTimeMillis();

        playTimeView.setText("00:00");
        // Reset so each new dialog starts idle, whatever state an earlier dialog left behind.
        recordingState = 0;

        recordButton.setOnClickListener(new RecordClickListener(
                this, recordButton, recordPressAnim, handler, startTime, playTimeView, entityType, dialog));

        dialog.show();
    }

    /**
     * On API 33 and later CAMERA alone is enough, while earlier versions also need
     * WRITE_EXTERNAL_STORAGE. Any shortfall requests all of CAMERA_PERMISSIONS through the
     * fragment with code and returns false, and the answer arrives later in
     * onRequestPermissionsResult.
     */
    public boolean checkCameraPermissions(Activity activity, int code) {
        int cameraPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.CAMERA);
        int storagePermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
                return true;
            }
        }
        if (cameraPermission == PackageManager.PERMISSION_GRANTED && storagePermission == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        fragment.requestPermissions(CAMERA_PERMISSIONS, code);
        return false;
    }

    /**
     * Returns true only when RECORD_AUDIO is already granted; otherwise it requests the permission
     * with code and returns false.
     */
    public boolean checkAudioPermission(Activity activity, int code) {
        int audioPermission = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.RECORD_AUDIO);
        if (audioPermission != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(AUDIO_PERMISSIONS, code);
            return false;
        }
        return true;
    }

    /**
     * On API 33 and later the loop stops at the first missing media permission and requests both.
     * Earlier versions check only WRITE_EXTERNAL_STORAGE but request the read/write pair.
     */
    public boolean checkStoragePermissions(Activity activity, int code) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            for (String perm: MEDIA_PERMISSIONS) {
                if (ContextCompat.checkSelfPermission(context,
                        perm) != PackageManager.PERMISSION_GRANTED) {
                    fragment.requestPermissions(MEDIA_PERMISSIONS, code);
                    return false;
                }
            }
            return true;
        }
        int storagePermision = ContextCompat.checkSelfPermission(activity,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePermision != PackageManager.PERMISSION_GRANTED) {
            fragment.requestPermissions(STORAGE_PERMISSIONS, code);
            return false;
        }
        return true;
    }

    /**
     * With a null activity the permission check is skipped. Returns null while
     * permission is pending or when the photo file cannot be created.
     */
    public Intent createCameraIntent(Activity activity) {
        if (activity != null && !checkCameraPermissions(activity, 2)) {
            return null;
        }
        Intent attachIntent = null;
        File photoFile = null;
        try {
            // Also stores the new path in photoFilePath, which handleActivityResult reads for
            // request code 2.
            photoFile = createPhotoFile();
        } catch (IOException ex) {
            // Error occurred while creating the File
            Log.v("AttachmentManager", "Can't create file for photo \n");
            ex.printStackTrace();
        }
        // Continue only if the File was successfully created
        if (photoFile != null) {
            attachIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // A content uri from FileProvider lets the camera app write the file, and
            // getUriForFile throws unless the authority names a FileProvider configured for this
            // path.
            Uri photoURI = FileProvider.getUriForFile(context,
                    "com.quarivo.mobilepro.provider", photoFile);
            attachIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }
        return attachIntent;

    }

    /**
     * Records a clip with the camera app. The clip comes back as a content uri, so the caller
     * starts it with request code 1 (4 after a permission request) and handleActivityResult
     * attaches it like a picked file.
     */
    public Intent createVideoIntent(Activity activity) {
        // Checks permission with code 4 so that onRequestPermissionsResult rebuilds this video
        // intent rather than the photo one.
        if (activity != null && !checkCameraPermissions(activity, 4)) {
            return null;
        }
        return new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    }

    /**
     * Attaches a blank white image to entityType; tapping its row opens it in the image editor to
     * draw on.
     */
    public void attachWhiteboard(String entityType) {
        // The file goes in the app cache dir and is named by the current second.
        File file = new File(context.getCacheDir(), "WHITEBOARD_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg");
        // A 1024 by 768 RGB_565 bitmap filled white, written as JPEG at quality 90.
        Bitmap bitmap = Bitmap.createBitmap(1024, 768, Bitmap.Config.RGB_565);
        bitmap.eraseColor(Color.WHITE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Toast.makeText(context, "Unable to to get the file info", Toast.LENGTH_SHORT).show();
            return;
        } finally {
            // Recycled in finally so the pixel memory is freed whether or not the write succeeded;
            // on failure nothing is saved.
            bitmap.recycle();
        }
        // Skips attachFile's extension check, since the name always ends in .jpg.
        AttachmentProvider.getInstance().saveAttachmentAsync(file, entityType, targetId, false);
    }

    public Intent createFilePickerIntent(Activity activity) {
        if (activity != null && !checkStoragePermissions(activity, 1)) {
            return null;
        }
        // Accepts any type, and attachFile rejects unsupported extensions later when the result
        // returns with code 1. EXTRA_LOCAL_ONLY asks providers for content already on the device.
        Intent attachIntent = new Intent();
        attachIntent.setType("*/*");
        attachIntent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        attachIntent.setAction(Intent.ACTION_GET_CONTENT);

        return attachIntent;
    }

    public File getPhotoFile() {
        return photoFile;
    }

    public int getTargetId() {
        return targetId;
    }

    /**
     * Always returns null. Codes 1 and 4 resolve the returned content uri to a file path and
     * attach it through attachFile, so the type check applies, while code 2 saves the stored photo
     * path directly. A cancelled result, null data or a null uri does nothing.
     */
    public Control handleActivityResult(int requestCode, int resultCode, Intent data, String entityType) {
        switch (requestCode) {
            case 1:
            case 4:
                if (resultCode == Activity.RESULT_OK && data != null) {
                    Uri contentURI = data.getData();
                    if (contentURI != null) {
                        try {
                            // An IOException from resolving the uri shows a long toast instead of
                            // attaching.
                            String realPath = DateHelper.UriFiles.fromUri(context, contentURI).getPath();
                            File file = new File(realPath);
                            attachFile(entityType, file);
                        } catch (IOException e1) {
                            e1.printStackTrace();
                            Toast.makeText(context, "Unable to to get the file info",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }
                break;
            case 2:
                // No data is read here because the camera wrote to photoFilePath. If
                // createCameraIntent never ran on this instance, the path is null and new File
                // throws.
                if (resultCode == Activity.RESULT_OK) {
                    if (SecureSettings.getInstance().isConfigEnabled("GALLERY")) {
                        scanMediaFile(new File(photoFilePath));
                    }
                    AttachmentProvider.getInstance()
                            .saveAttachmentAsync(new File(photoFilePath), entityType, targetId, false);
                }
                break;
            default:
            	Log.v("AttachmentManager","Unhandled onActivityResult");
        }
        return null;
    }

    public Intent onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty result array, which occurs when the request is interrupted, returns null
        // without touching the flags.
        if (grantResults.length <= 0) {
            return null;
        }
        // Only the first result is checked; for codes 2 and 4 that is CAMERA. On a grant the intent
        // is rebuilt with a null activity, which skips the permission check. Code 3 returns an
        // empty intent to signal recording may proceed.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            switch ((requestCode)) {
                case 1:
                    return createFilePickerIntent(null);
                case 2:
                    return createCameraIntent(null);
                case 3:
                    return createEmptyIntent();
                case 4:
                    return createVideoIntent(null);
            }
        }
        // Reached on denial, or for an unknown code whether granted or not. A denial clears the
        // flag for that feature and returns null, and an unknown code just returns null.
        switch ((requestCode)) {
            case 1:
                fileAccessAllowed = false;
                return null;
            case 2:
            case 4:
                // Both camera codes clear cameraAvailable, so a denied video request also disables
                // photos.
                cameraAvailable = false;
                return null;
            case 3:
                recordingAllowed = false;
                return null;
        }
        return null;
    }

    public boolean isCameraAvailable() {
        return cameraAvailable;
    }

    public boolean isFileAccessAllowed() {
        return fileAccessAllowed;
    }

    public boolean isRecordingAllowed() {
        return recordingAllowed;
    }
}
