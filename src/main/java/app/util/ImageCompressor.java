/*
 * Shrinks an image file by re-encoding it at ever smaller preset dimensions until the result fits
 * 1080x1920 and, when sizeLimit is positive, that many bytes. compressToLimit drives the loop:
 * compressAtStep picks and clamps a preset and writes a temp file through ImageResizer, and
 * isCompressionRequired judges the result. compress runs the loop on the calling thread, while
 * startCompression runs it on an AsyncTask and copies the result over targetFile.
 */
package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

public final class ImageCompressor {
    public static final Companion companion = new Companion();
    private static final String TAG = ImageCompressor.class.getSimpleName();

    /**
     * Bounding box that presets are clamped to and results are checked against; both must be
     * positive for either step to apply.
     */
    private final int maxWidth = 1080;
    private final int maxHeight = 1920;
    /**
     * Destination set only by startCompression and read back after the background work; compress
     * never sets it.
     */
    private File targetFile;
    /**
     * Byte budget; zero or less turns off the byte check and makes getSizeDifference equal the
     * file length.
     */
    private long sizeLimit = 0;

    private final File compressAtStep(File file, int step) {
        try {
            List<int[]> presetSizes = getPresetSizes();
            if (step >= presetSizes.size()) {
                return null;
            }
            int[] presetSize = presetSizes.get(step);
            int width = presetSize[0];
            int height = presetSize[1];
            // A preset larger than the box in either dimension is replaced by the whole box, so
            // steps 0 to 5 all request 1080x1920 and step 6 (1024x1392) is the first smaller
            // request.
            if (this.maxWidth > 0 && this.maxHeight > 0 && (width > this.maxWidth || height > this.maxHeight)) {
                width = this.maxWidth;
                height = this.maxHeight;
            }
            Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
            int quality = 90;
            String absolutePath = file.getAbsolutePath();
            // Only a lowercase .png suffix keeps PNG at quality 100; anything else is re-encoded
            // as JPEG at quality 90.
            if (absolutePath.endsWith(".png")) {
                quality = 100;
                compressFormat = Bitmap.CompressFormat.PNG;
            }
            File tempFile = File.createTempFile("prefix", ".extension");
            if (tempFile != null) {
                ImageResizer imageResizer = ImageResizer.INSTANCE;
                String tempPath = tempFile.getAbsolutePath();
                return imageResizer.saveScaledImage(file, width, height, compressFormat, quality, tempPath);
            }
            return null;
        } catch (IOException e) {
            // An IOException from creating or writing the temp file leaves unchecked, so
            // compressToLimit and compress can throw it without declaring it.
            throw sneakyThrow(e);
        }
    }

    private final int[] readImageSize(File file) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        return new int[]{options.outWidth, options.outHeight};
    }

    private final long getSizeDifference(File file) {
        return file.length() - sizeLimit;
    }

    private final List<int[]> getPresetSizes() {
        return Arrays.asList(
                new int[]{2448, 3264},
                new int[]{2008, 3032},
                new int[]{1944, 2580},
                new int[]{1680, 2240},
                new int[]{1536, 2048},
                new int[]{1200, 1600},
                new int[]{1024, 1392},
                new int[]{960, 1280},
                new int[]{768, 1024},
                new int[]{600, 800},
                new int[]{480, 640},
                new int[]{240, 320},
                new int[]{120, 160},
                new int[]{60, 80},
                new int[]{30, 40}
        );
    }

    private File compressToLimit(File file) {
        int step = 0;
        File candidate = null;
        int previousStep = 0;
        while (true) {
            if (candidate != null) {
                // The previous attempt is deleted before each new one, so at most one temp file
                // from this loop exists at a time.
                candidate.delete();
            }
            candidate = compressAtStep(file, step);
            if (candidate == null) {
                // Past the last preset nothing smaller remains; since the last good candidate was
                // already deleted, its step is encoded again, e.g. 30x40 at step 14.
                if (step > 0) {
                    return compressAtStep(file, previousStep);
                }
                return null;
            }
            int nextStep;
            if (sizeLimit > 0) {
                long sizeDiff = getSizeDifference(candidate);
                Log.d(TAG, "Size Diff:" + sizeDiff);
                // Large overshoots skip presets: 1.5 MB over the limit (more than 1048576 bytes)
                // goes from step 0 to 3, 600000 bytes over moves by 2, anything less by 1.
                nextStep = step + (sizeDiff > 1048576 ? 3 : sizeDiff > 512000 ? 2 : 1);
            } else {
                nextStep = step + 1;
            }
            // nextStep matters only when this candidate still fails; a passing candidate is
            // returned and its temp file becomes the caller's.
            if (!isCompressionRequired(candidate)) {
                return candidate;
            }
            previousStep = step;
            step = nextStep;
        }
    }

    private void startCompression(File file) {
        targetFile = file;
        new AsyncTask() {
            @Override
            public Object doInBackground(Object[] files) {
                return doCompress((File[]) files);
            }

            @Override
            public void onPostExecute(Object file) {
                onCompressed((File) file);
            }

            protected File doCompress(File... files) {
                return ImageCompressor.compressWith(ImageCompressor.this, files[0]);
            }

            protected void onCompressed(File file) {
                super.onPostExecute(file);
                // A null result or missing target skips the copy and only logs.
                if (file == null || ImageCompressor.getTargetFile(ImageCompressor.this) == null) {
                    Log.d(ImageCompressor.getTag(), "Exception in compressed" + file);
                } else {
                    File target = ImageCompressor.getTargetFile(ImageCompressor.this);
                    try {
                        AppUtils.copyFile(file, target);
                    } catch (java.io.IOException e) {
                        Log.d(ImageCompressor.getTag(), "Exception in compressed" + e);
                    }
                    Log.d(ImageCompressor.getTag(), "file size after operation " + file.length());
                }
            }
        }.execute(new File[]{file});
    }

    public ImageCompressor() {
    }

    public ImageCompressor(android.content.Context context) {
    }

    /**
     * Compresses on the calling thread and returns the compressed copy, or the file itself when
     * no preset could be produced. Callers run it off the main thread.
     */
    public final File compress(File file) {
        File result = compressToLimit(file);
        return result != null ? result : file;
    }

    public final boolean hasSizeLimit() {
        return sizeLimit > 0;
    }

    public final boolean isCompressionRequired(File file) {
        Log.d(TAG, "isCompressionRequired size " + file.length());
        boolean sDiff = false;
        // Being over the byte budget answers true without decoding the header; otherwise
        // dimensions decide, e.g. a 2000x1500 image is wider than 1080 and needs compression.
        if (hasSizeLimit() && getSizeDifference(file) > 0) {
            sDiff = true;
        }
        if (!sDiff && maxWidth > 0 && maxHeight > 0) {
            int[] sizeArray = readImageSize(file);
            Log.d(TAG, "isCompressionRequired size " + sizeArray);
            return sizeArray[0] > maxWidth || sizeArray[1] > maxHeight;
        } else {
            Log.d(TAG, "isCompressionRequired " + sDiff);
            return sDiff;
        }
    }

    // Rethrows a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public static final class Companion {
        private Companion() {
        }
    }

    public static String getTag() {
        return TAG;
    }

    public static File compressWith(ImageCompressor compressor, File file) {
        return compressor.compressToLimit(file);
    }

    public static File getTargetFile(ImageCompressor compressor) {
        return compressor.targetFile;
    }
}
