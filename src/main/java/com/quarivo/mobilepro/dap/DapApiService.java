/*
 * Three calls about a document id, written for Kotlin coroutines: each returns Object and delivers
 * its result through the trailing Continuation.
 */
package com.quarivo.mobilepro.dap;

import kotlin.coroutines.Continuation;

public interface DapApiService {
  Object fetchDocumentDetails(String documentId, Continuation continuation);

  Object fetchDocumentList(String documentId, Continuation continuation);

  Object submitDocument(String documentId, Boolean firstFlag, Boolean secondFlag, Continuation continuation);
}
