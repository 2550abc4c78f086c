/*
 * Contract for a store of files described by DapFileInfo. It covers local file lookup and temp
 * files, state checks, a LiveData of file state, and coroutine-based transfers, renames, deletes,
 * refresh and binary outbox sends.
 */
package com.quarivo.mobilepro.dap;

import kotlin.coroutines.Continuation;

import com.quarivo.mobilepro.dap.store.entities.metadata.DapFileInfo;
import com.quarivo.mobilepro.dap.store.entities.outbox.DapBinaryOutboxEntity;

import java.io.File;
import java.io.IOException;

/**
 * The is* checks answer synchronously with a boolean. Transfers, deletion, renaming, refresh and
 * outbox sends return Object and take a trailing Continuation.
 */
public interface DapRepository2 {
  /**
   * Declared to throw IOException, so callers must handle a failed file creation.
   */
  File createTempFile() throws IOException;

  Object deleteFile(DapFileInfo fileInfo, Continuation continuation);

  void evictFile(DapFileInfo fileInfo);

  Object downloadFile(DapFileInfo fileInfo, Continuation continuation);

  File getLocalFile(DapFileInfo fileInfo);

  boolean isFileCached(DapFileInfo fileInfo);

  boolean isFileCorrupted(DapFileInfo fileInfo);

  boolean isFileDownloaded(DapFileInfo fileInfo);

  boolean isFileLocked(DapFileInfo fileInfo);

  boolean isFileOpen(DapFileInfo fileInfo);

  boolean isFileSigned(DapFileInfo fileInfo);

  boolean isFileSynced(DapFileInfo fileInfo);

  boolean isFileValid(DapFileInfo fileInfo);

  /**
   * The LiveData is untyped, so its element type is left to the implementation.
   */
  androidx.lifecycle.LiveData observeFileState(DapFileInfo fileInfo);

  Object refresh(Continuation continuation);

  Object renameFile(DapFileInfo fileInfo, String name, Continuation continuation);

  /**
   * This is the only typed Continuation in the interface, so a retry resumes with a File.
   */
  Object retryBinaryOutbox(DapBinaryOutboxEntity entity, Continuation<? super File> continuation);

  Object sendBinaryOutbox(DapBinaryOutboxEntity entity, Continuation continuation);

  /**
   * Unlike renameFile, this takes no Continuation and returns nothing.
   */
  void updateFileName(DapFileInfo fileInfo, String name);

  Object uploadFile(DapFileInfo fileInfo, Continuation continuation);
}
