package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * This file uses subsampling technique in order to save memory
 * 
 * This file is helper to save scaled bitmap
 *
 */
public final class ImageResizer {
	
	public static final ImageResizer INSTANCE = new ImageResizer();
	
    private ImageResizer() {
    }
    
    /**
     * Picks the largest power of two that keeps half the image at or above the requested size. For
     * example, 4000x3000 asked for 1000x750 gives 4, decoding to 1000x750. Any overshoot yields at
     * least 2.
     */
    private final int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        int sample_size;
        int inSampleSize;

        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            inSampleSize = 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
            sample_size = inSampleSize;
        } else {
            sample_size = 1;
        }
        return sample_size;
    }

    /**
     * The reused bitmap must hold at least width/sample times height/sample times bytes per pixel.
     */
    private final boolean canReuseBitmap(Bitmap bitmap, BitmapFactory.Options options) {
        int allocation_size = (options.outWidth / options.inSampleSize)
                * (options.outHeight / options.inSampleSize);
        return (allocation_size * getBytesPerPixel(bitmap.getConfig())) <= bitmap.getAllocationByteCount();
    }

    private final int getBytesPerPixel(Bitmap.Config colorConfig) {
        switch (colorConfig) {
            case ARGB_8888:
                return 4;
            case ARGB_4444:
            case RGB_565:
                return 2;
            case ALPHA_8:
            // ALPHA_8 and any other config count as one byte.
            default:
                return 1;
        }
    }

    /**
     * Returns a bitmap fitted inside WIDTH x HEIGHT with the raw aspect ratio kept, then rotated
     * per EXIF. Smaller images keep their raw size.
     */
    private final Bitmap decodeScaledBitmap(File imageFile, final float WIDTH, final float HEIGHT) {

        // Bitmap decoding options
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;

        Bitmap bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);

        // Raw height and width of image
        final int raw_height = options.outHeight;
        final int raw_width = options.outWidth;

        float raw_aspect_ratio = raw_width / (float) raw_height;
        float requested_aspect_ratio = WIDTH / HEIGHT;

        int required_width;
        int required_height;

        Bitmap dummy;

        // For example, raw 3000x4000 into 1080x1920: the ratio 0.75 exceeds 0.5625, so width
        // becomes 1080 and height 4000*1080/3000 = 1440.
        if (raw_height > HEIGHT || raw_width > WIDTH) {
            if (raw_aspect_ratio < requested_aspect_ratio) {
                // cant fit width
                required_width = (int) ((HEIGHT / raw_height) * raw_width);
                required_height = (int) HEIGHT;
            } else {
                if (raw_aspect_ratio > requested_aspect_ratio) {
                    // cant fit height
                    required_height = (int) ((WIDTH / raw_width) * raw_height);
                    required_width = (int) WIDTH;
                } else {
                    required_height = (int) HEIGHT;
                    required_width = (int) WIDTH;
                }
            }
        } else {
            required_height = raw_height;
            required_width = raw_width;
        }
        // Subsampling only brings the decode close; the canvas below scales to the exact size.
        options.inSampleSize = calculateSampleSize(options, required_width, required_height);

        options.inJustDecodeBounds = false;

        // Reuse bitmap if possible because it has already been allocated
        if (bitmap != null) {
            if (canReuseBitmap(bitmap, options)) {
                // Bitmap mutability is very important. Immutable just doesnt work here
                options.inMutable = true;

                // decodeFile with this bitmap in options will reuse it
                options.inBitmap = bitmap;
            }
        }

        // Temporary buffer used by the decoder
        options.inTempStorage = new byte[16 * 1024];

        try {
            // Now subsampling with options in place
            bitmap = BitmapFactory.decodeFile(imageFile.getAbsolutePath(), options);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            throw error;
        }

        // Now recreate bitmap with the required dimensions for compression

        try {
            dummy = Bitmap.createBitmap(required_width, required_height,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
            throw error;
        }

        // outWidth and outHeight now hold the subsampled size, e.g. 1500x2000, so both ratios
        // become 0.72 for a 1080x1440 target.
        float ratioX = required_width / (float) options.outWidth;
        float ratioY = required_height / (float) options.outHeight;
        float middleX = required_width / 2.0f;
        float middleY = required_height / 2.0f;

        Matrix scaleMatrix = new Matrix();
        // Scaling about the centre while drawing the bitmap centred maps it onto the whole target.
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(dummy);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bitmap, middleX - bitmap.getWidth() / 2, middleY - bitmap.getHeight() / 2,
                new Paint(Paint.FILTER_BITMAP_FLAG));

        // Only the scaled copy is returned, so the decoded source is freed here.
        bitmap.recycle();

        //check the rotation of the image and display it properly
        try {
            ExifInterface exif = new ExifInterface(imageFile.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);

            Matrix matrix = new Matrix();
            // EXIF orientation 3, 6 and 8 mean rotate 180, 90 and 270 degrees clockwise. Other
            // values, mirrored ones included, leave the image as is. A 90 or 270 turn swaps the
            // output dimensions.
            switch (orientation) {
                case 3:
                    matrix.postRotate(180);
                    break;
                case 6:
                    matrix.postRotate(90);
                    break;
                case 8:
                    matrix.postRotate(270);
                    break;
            }
            dummy = Bitmap.createBitmap(dummy, 0, 0, dummy.getWidth(),
                    dummy.getHeight(), matrix, true);
        } catch (IOException e) {
            // Unreadable EXIF leaves the scaled bitmap unrotated.
            e.printStackTrace();
        }

        return dummy;
    }
	/**
	 * Scale image
	 * 
	 * @param imageFile File descriptor of image file
	 * @param WIDTH requested width of output bitmap (final dimensions of saved bitmap might differ from this)
	 * @param HEIGHT requested height of output bitmap (final dimensions of saved bitmap might differ from this)
	 * @param compressFormat Bitmap.CompressFormat
	 * @param quality quality of image when saving
	 * @param destinationPath path where image will be stored
	 * @return File descriptor of output
	 * @throws IOException if it cant access/create output
	 */
	public final File saveScaledImage(File imageFile, final float WIDTH, final float HEIGHT, 
			Bitmap.CompressFormat compressFormat, int quality, String destinationPath) throws IOException {
		
		FileOutputStream fileOutputStream = null;
		// Creates missing parent directories so the stream can be opened.
		File file = new File(destinationPath).getParentFile();
		if (file != null && !file.exists()) {
			file.mkdirs();
		}

		try {
			// The stream is opened before decoding, so the destination file exists even if
			// decoding throws.
			fileOutputStream = new FileOutputStream(destinationPath);
			// write the compressed bitmap at the destination specified by destinationPath.
			Bitmap b = decodeScaledBitmap(imageFile, WIDTH, HEIGHT);
			b.compress(compressFormat, quality, fileOutputStream);
		} finally {
			if (fileOutputStream != null) {
				// Runs even when decoding or compressing throws, so the stream is always released.
				fileOutputStream.flush();
				fileOutputStream.close();
			}
		}
		
		return new File(destinationPath);
	}

}
