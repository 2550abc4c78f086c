package com.quarivo.mobilepro.dap;

import C5.d_2;

/**
 * Login takes a single String, and both operations return Object through the trailing d_2.
 */
public interface DapUserService {
  Object login(String value, d_2 continuation);

  Object logout(d_2 continuation);
}
