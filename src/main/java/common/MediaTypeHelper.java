package common;

import app.util.AppUtils;

/**
 * Tells the kind of a file from its name's extension, through the platform's MIME type table.
 */
public final class MediaTypeHelper {

    private static final MediaTypeHelper INSTANCE = new MediaTypeHelper();

    private MediaTypeHelper() {
    }

    public static MediaTypeHelper getInstance() {
        return INSTANCE;
    }

    /** Whether the file name's extension is that of an image (e.g. "photo.JPG"). */
    public boolean isImage(String fileName) {
        String mimeType = AppUtils.getMimeTypeFromExtension(AppUtils.getFileExtension(fileName));
        return mimeType != null && mimeType.startsWith("image/");
    }
}
