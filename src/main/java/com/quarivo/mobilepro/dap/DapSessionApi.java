package com.quarivo.mobilepro.dap;

import C5.d_2;

/**
 * Its only operation takes no input besides the trailing d_2.
 */
public interface DapSessionApi {
  Object refreshSession(d_2 continuation);
}
