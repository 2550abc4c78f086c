/*
 * Lets a caller attach a FutureCallback to a ListenableFuture: addCallback registers a runner as a
 * listener on the given executor, and when it runs it reads the finished result through getDone
 * and reports success or failure.
 */
package futures;

import com.google.common.base.MoreObjects;
import com.google.common.base.Preconditions;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

public abstract class Futures extends ContextHolder{
	public static void addCallback(ListenableFuture future, FutureCallback callback, Executor executor) {
		// The callback is checked at registration, so a null one fails here rather than later on
		// the executor thread.
		Preconditions.checkNotNull(callback);
		future.addListener(new FutureCallbackRunner(future, callback), executor);
	}

	// Reports the finished future's value or failure to the callback.
	private static final class FutureCallbackRunner implements Runnable {
		final Future future;
		final FutureCallback callback;

		FutureCallbackRunner(Future future, FutureCallback callback) {
			this.future = future;
			this.callback = callback;
		}

		@Override
		public void run() {
			Future future = this.future;
			Object value;
			try {
				value = getDone(future);
			} catch (ExecutionException e) {
				this.callback.onFailure(e.getCause());
				return;
			} catch (RuntimeException | Error e) {
				this.callback.onFailure(e);
				return;
			}

			this.callback.onSuccess(value);
		}

		@Override
		public String toString() {
			return MoreObjects.toStringHelper(this).addValue(this.callback).toString();
		}
	}

	public static Object getDone(Future future) throws ExecutionException {
		Preconditions.checkState(future.isDone(), "Future was expected to be done: %s", future);
		return Uninterruptibles.getUninterruptibly(future);
	}
}
