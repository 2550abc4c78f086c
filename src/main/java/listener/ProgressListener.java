package listener;

import progress.ProgressUpdate;

/**
 * Listens to the protocol download of the audit search screen: start, progress, each result
 * (a Boolean telling whether a download is running) and failure.
 */
public interface ProgressListener {

    void onStart();

    void onProgress(ProgressUpdate progress);

    void onNext(Object result);

    void onError(Throwable e);
}
