/*
 * Analytics sink with logEvent for a document action and a flush; DefaultImpls supplies logEvent
 * with optional ids.
 */
package com.quarivo.mobilepro.dap;

public interface DapAnalytics {
  void flush();

  void logEvent(DapAction action, String documentId, String formId);

  abstract class DefaultImpls {
    // Omitted ids default to the nil UUID.
    public static void logEvent$default(DapAnalytics analytics, DapAction action, String documentId, String formId, int mask, Object handler) {
      if (handler != null) {
        throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: logEvent");
      }
      // Mask bit 2 marks documentId as omitted and bit 4 marks formId. With mask 6 both ids are
      // replaced, and with mask 2 only documentId is.
      analytics.logEvent(action, (mask & 2) != 0 ? "00000000-0000-0000-0000-000000000000" : documentId,
              (mask & 4) != 0 ? "00000000-0000-0000-0000-000000000000" : formId);
    }
  }
}
