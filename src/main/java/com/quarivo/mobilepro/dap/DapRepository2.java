package com.quarivo.mobilepro.dap;

import C5.d_2;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapBinaryOutboxEntity;

import java.io.File;
import java.io.IOException;

/**
 * The is* checks answer synchronously with a boolean. Transfers, deletion, renaming, refresh and
 * outbox sends return Object and take a trailing d_2.
 */
public interface DapRepository2 {
  /**
   * Declares IOException, so callers must handle a failed creation.
   */
  File createTempFile() throws IOException;

  Object deleteFile(DapFileInfo fileInfo, d_2 continuation);

  void evictFile(DapFileInfo fileInfo);

  Object downloadFile(DapFileInfo fileInfo, d_2 continuation);

  File getLocalFile(DapFileInfo fileInfo);

  boolean isFileCached(DapFileInfo fileInfo);

  boolean isFileCorrupted(DapFileInfo fileInfo);

  boolean isFileDownloaded(DapFileInfo fileInfo);

  boolean isFileLocked(DapFileInfo fileInfo);

  boolean isFileOpen(DapFileInfo fileInfo);

  boolean isFileSigned(DapFileInfo fileInfo);

  boolean isFileSynced(DapFileInfo fileInfo);

  boolean isFileValid(DapFileInfo fileInfo);

  androidx.lifecycle.r_2 observeFileState(DapFileInfo fileInfo);

  Object refresh(d_2 continuation);

  Object renameFile(DapFileInfo fileInfo, String name, d_2 continuation);

  Object retryBinaryOutbox(DapBinaryOutboxEntity entity, d_2 continuation);

  Object sendBinaryOutbox(DapBinaryOutboxEntity entity, d_2 continuation);

  /**
   * Unlike renameFile, this takes no d_2 and returns nothing.
   */
  void updateFileName(DapFileInfo fileInfo, String name);

  Object uploadFile(DapFileInfo fileInfo, d_2 continuation);
}
