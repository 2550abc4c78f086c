/*
 * Stand-in for the photoeditor library (ja.burhanrashid52.photoeditor), which the Maven mirror does not serve.
 * Own code with only the members app/editor/ImageEditorFragment.kt calls; not the library's source.
 */
package ja.burhanrashid52.photoeditor;

import android.widget.TextView;

/** Style of a text placed on the photo. */
public class TextStyleBuilder {
    private Integer textColor;

    public TextStyleBuilder withTextColor(int color) {
        this.textColor = color;
        return this;
    }

    void applyStyle(TextView textView) {
        if (textColor != null) {
            textView.setTextColor(textColor);
        }
    }
}
