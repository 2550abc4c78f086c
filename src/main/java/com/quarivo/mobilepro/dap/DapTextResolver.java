/*
 * Maps an input string to a resolved string, with clearCache to reset whatever the implementation
 * caches.
 */
package com.quarivo.mobilepro.dap;

public interface DapTextResolver {
  void clearCache();

  String resolveText(String text);
}
