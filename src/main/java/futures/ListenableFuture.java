/*
 * A Future that also accepts listeners, each run on a given Executor.
 */
package futures;

import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public interface ListenableFuture extends Future {
	void addListener(Runnable listener, Executor executor);
}
