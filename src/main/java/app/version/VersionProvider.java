/*
 * Returns the Kotlin runtime's version string, or null when the Kotlin classes are absent.
 */
package app.version;

import kotlin.KotlinVersion;

public abstract class VersionProvider {
   public static String getSdkVersion() {
      try {
         return KotlinVersion.CURRENT.toString();
      } catch (NoClassDefFoundError e) {
         return null;
      }
   }
}
