/*
 * Runs detection on frames and passes each result to one Processor, guarded by a private lock.
 * receiveFrame copies the frame's metadata and marks it processed, then calls the subclass's
 * detect and isOperational. It bundles both with the metadata and delivers them under the lock,
 * throwing IllegalStateException if no processor is set. setProcessor releases any previous
 * processor before replacing it. release releases and clears it, so a later frame throws until a
 * new processor is set.
 */
package vision.detector;

import android.util.SparseArray;

public abstract class Detector {
    private final Object lock = new Object();
    private Processor processor;

    public interface Processor {
        void release();

        void receiveDetections(Detections detections);
    }

    public static class Detections {
        private final SparseArray detectedItems;
        private final Frame.FrameMetadata frameMetadata;
        private final boolean operational;

        public Detections(SparseArray sparseArray, Frame.FrameMetadata frameMetadata, boolean z) {
            this.detectedItems = sparseArray;
            this.frameMetadata = frameMetadata;
            this.operational = z;
        }

        public SparseArray getDetectedItems() {
            return this.detectedItems;
        }
    }

    public abstract SparseArray detect(Frame frame);

    public abstract boolean isOperational();

    public void receiveFrame(Frame frame) {
        // The copy is marked, so the frame's own metadata is left as it was.
        Frame.FrameMetadata frameMetadata = new Frame.FrameMetadata(frame.getMetadata());
        frameMetadata.markProcessed();
        SparseArray detect = detect(frame);
        boolean isOperational = isOperational();
        Detections detections = new Detections(detect, frameMetadata, isOperational);
        // detect runs outside the lock; only the handoff is serialized against setProcessor and
        // release.
        synchronized (this.lock) {
            Processor processor = this.processor;
            if (processor != null) {
                processor.receiveDetections(detections);
            } else {
                throw new IllegalStateException("Detector processor must first be set with setProcessor in order to receive detection results.");
            }
        }
    }

    public void release() {
        synchronized (this.lock) {
            if (this.processor != null) {
                this.processor.release();
                this.processor = null;
            }
        }
    }

    public void setProcessor(Processor processor) {
        synchronized (this.lock) {
            if (this.processor != null) {
                this.processor.release();
            }
            this.processor = processor;
        }
    }
}
