package com.quarivo.mobilepro.dap;

import kotlin.coroutines.Continuation;

/**
 * Login takes a single String, and both operations return Object through the trailing Continuation.
 */
public interface DapUserService {
  Object login(String value, Continuation continuation);

  Object logout(Continuation continuation);
}
