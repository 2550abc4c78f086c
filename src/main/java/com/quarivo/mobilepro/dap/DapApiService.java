package com.quarivo.mobilepro.dap;

import C5.d_2;

public interface DapApiService {
  Object fetchDocumentDetails(String documentId, d_2 continuation);

  Object fetchDocumentList(String documentId, d_2 continuation);

  /**
   * Both flags are boxed Booleans, so either can be passed as null.
   */
  Object submitDocument(String documentId, Boolean firstFlag, Boolean secondFlag, d_2 continuation);
}
