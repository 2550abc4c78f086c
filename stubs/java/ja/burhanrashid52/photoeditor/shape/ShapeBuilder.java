/*
 * Stand-in for the photoeditor library (ja.burhanrashid52.photoeditor), which the Maven mirror does not serve.
 * Own code with only the members app/editor/ImageEditorFragment.kt calls; not the library's source.
 */
package ja.burhanrashid52.photoeditor.shape;

/** Brush settings; fields left unset keep the editor's current value. */
public class ShapeBuilder {
    private Float shapeSize;
    private Integer shapeColor;

    public ShapeBuilder withShapeSize(float size) {
        this.shapeSize = size;
        return this;
    }

    public ShapeBuilder withShapeColor(int color) {
        this.shapeColor = color;
        return this;
    }

    public Float getShapeSize() {
        return shapeSize;
    }

    public Integer getShapeColor() {
        return shapeColor;
    }
}
