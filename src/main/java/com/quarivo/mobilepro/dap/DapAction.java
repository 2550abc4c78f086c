/*
 * Seven document-list and document actions, each with a fixed int code from 1 to 7 in declaration
 * order, read through getCode.
 */
package com.quarivo.mobilepro.dap;

public enum DapAction {
  DapOpenDocumentList(1),
  DapCloseDocumentList(2),
  DapOpenDocument(3),
  DapCloseDocumentWithoutSave(4),
  DapCloseAndSaveDocument(5),
  DapCloseAndAddDocument(6),
  DapDeleteDocument(7);

  private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
  private final int code;

  private DapAction(int code) {
    this.code = code;
  }

  public final int getCode() {
    return this.code;
  }
}
