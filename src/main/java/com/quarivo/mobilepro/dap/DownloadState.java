/*
 * A closed family of download states: an error with an int code, progress with a percent value, or
 * success with the downloaded File. Subclasses call the public marker constructor with null, and
 * it forwards to the private one. Each state compares by value on its single field, so two
 * DownloadProgress(50) are equal.
 */
package com.quarivo.mobilepro.dap;

import java.io.File;

public abstract class DownloadState {
   private DownloadState() {
   }

   /**
    * Subclasses pass null for the marker, and the parameter is never read.
    */
   public DownloadState(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
      this();
   }

   public static final class DownloadError extends DownloadState {
      private final int errorCode;

      public DownloadError(int errorCode) {
         super(null);
         this.errorCode = errorCode;
      }

      /**
       * Equal only to another DownloadError with the same code, so DownloadError(3) equals
       * DownloadError(3) but not DownloadProgress(3).
       */
      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof DownloadError)) {
            return false;
         } else {
            DownloadError otherError = (DownloadError) other;
            return this.errorCode == otherError.errorCode;
         }
      }

      @Override
      public int hashCode() {
         return Integer.hashCode(this.errorCode);
      }

      @Override
      public String toString() {
         // The printed name is Error rather than DownloadError, which matters when searching logs.
         return "Error(errorCode=" + this.errorCode + ")";
      }
   }

   public static final class DownloadProgress extends DownloadState {
      private final int percents;

      /**
       * percents is stored as given with no range enforced, so values outside 0 to 100 are kept.
       */
      public DownloadProgress(int percents) {
         super(null);
         this.percents = percents;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof DownloadProgress)) {
            return false;
         } else {
            DownloadProgress otherProgress = (DownloadProgress) other;
            return this.percents == otherProgress.percents;
         }
      }

      public final int getPercents() {
         return this.percents;
      }

      @Override
      public int hashCode() {
         return Integer.hashCode(this.percents);
      }

      @Override
      public String toString() {
         return "Progress(percents=" + this.percents + ")";
      }
   }

   public static final class DownloadSuccess extends DownloadState {
      private final File file;

      public DownloadSuccess(File file) {
         super(null);
         // A null file throws here at construction, so getFile and hashCode can rely on a non-null
         // file.
         kotlin.jvm.internal.Intrinsics.checkNotNullParameter(file, "file");
         this.file = file;
      }

      @Override
      public boolean equals(Object other) {
         if (this == other) {
            return true;
         } else if (!(other instanceof DownloadSuccess)) {
            return false;
         } else {
            DownloadSuccess otherSuccess = (DownloadSuccess) other;
            return kotlin.jvm.internal.Intrinsics.areEqual(this.file, otherSuccess.file);
         }
      }

      public final File getFile() {
         return this.file;
      }

      @Override
      public int hashCode() {
         return this.file.hashCode();
      }

      @Override
      public String toString() {
         return "SuccessWithFile(file=" + this.file + ")";
      }
   }
}
