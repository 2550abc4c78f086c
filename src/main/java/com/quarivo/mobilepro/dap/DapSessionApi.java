package com.quarivo.mobilepro.dap;

import kotlin.coroutines.Continuation;

/**
 * Its only operation takes no input besides the trailing Continuation.
 */
public interface DapSessionApi {
  Object refreshSession(Continuation continuation);
}
