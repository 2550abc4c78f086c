package progress;

/**
 * Progress payload handed to listener.ProgressListener.onProgress while protocols download.
 */
public class ProgressUpdate {
}
