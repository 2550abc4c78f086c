package compat;

import kotlin.internal.PlatformImplementations;

/**
 * Routes addSuppressed to Throwable.addSuppressed on Android API 19 and above or off Android, and
 * to the superclass implementation on older Android versions.
 */
public abstract class ThrowableCompat extends PlatformImplementations {

   // An unknown SDK version (not running on Android) counts as new enough
   private final boolean isSdkAtLeast(int version) {
      Integer sdkVersion = ThrowableCompat.SdkVersionHolder.sdkVersion;
      return sdkVersion == null || sdkVersion.intValue() >= version;
   }

   @Override
   public void addSuppressed(Throwable cause, Throwable exception) {
      if (this.isSdkAtLeast(19)) {
         cause.addSuppressed(exception);
      } else {
         super.addSuppressed(cause, exception);
      }
   }

   /**
    * Nested holder, so by JVM class initialization rules the reflective lookup runs once, on the
    * first read of sdkVersion.
    */
   private static final class SdkVersionHolder {
      public static final ThrowableCompat.SdkVersionHolder instance = new ThrowableCompat.SdkVersionHolder();
      public static final Integer sdkVersion;

      // Reads Build.VERSION.SDK_INT reflectively; stays null off Android
      static {
         Integer version;
         try {
            Object value = Class.forName("android.os.Build$VERSION").getField("SDK_INT").get(null);
            if (value instanceof Integer) {
               version = (Integer) value;
            } else {
               version = null;
            }
         } catch (Throwable e) {
            version = null;
         }
         // Zero or negative values count as unknown, which isSdkAtLeast treats as new enough; SDK
         // 18 goes to the fallback and 19 calls the platform method.
         sdkVersion = version != null && version.intValue() > 0 ? version : null;
      }
   }
}
