/*
 * Abstract callback set with four methods a subclass implements: one for a new item with its
 * detections, one for an update, one for a missing item keyed by an int, and a reset.
 */
package vision.detector;

public abstract class Tracker {
    public abstract void onMissing(int i, Object obj);

    public abstract void onNewItem(Detector.Detections detections, Object obj);

    public abstract void onUpdate(Detector.Detections detections);

    public abstract void reset();
}
