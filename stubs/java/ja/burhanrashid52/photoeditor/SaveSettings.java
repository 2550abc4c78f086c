/*
 * Stand-in for the photoeditor library (ja.burhanrashid52.photoeditor), which the Maven mirror does not serve.
 * Own code with only the members app/editor/ImageEditorFragment.kt calls; not the library's source.
 */
package ja.burhanrashid52.photoeditor;

import android.graphics.Bitmap;

/** How {@link PhotoEditor#saveAsFile} writes the picture. */
public class SaveSettings {
    final boolean clearViewsEnabled;
    final boolean transparencyEnabled;
    final Bitmap.CompressFormat compressFormat;
    final int compressQuality;

    private SaveSettings(Builder builder) {
        this.clearViewsEnabled = builder.clearViewsEnabled;
        this.transparencyEnabled = builder.transparencyEnabled;
        this.compressFormat = builder.compressFormat;
        this.compressQuality = builder.compressQuality;
    }

    public static class Builder {
        private boolean clearViewsEnabled = true;
        private boolean transparencyEnabled = true;
        private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
        private int compressQuality = 100;

        /** Remove the placed items (strokes, texts, images) from the editor once the file is written. */
        public Builder setClearViewsEnabled(boolean clearViewsEnabled) {
            this.clearViewsEnabled = clearViewsEnabled;
            return this;
        }

        /** Crop fully transparent borders off the saved picture. */
        public Builder setTransparencyEnabled(boolean transparencyEnabled) {
            this.transparencyEnabled = transparencyEnabled;
            return this;
        }

        public SaveSettings build() {
            return new SaveSettings(this);
        }
    }
}
