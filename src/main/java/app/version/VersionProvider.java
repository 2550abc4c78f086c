package app.version;

public abstract class VersionProvider {
   public static String getSdkVersion() {
      try {
         return x5.f_2.u.toString();
      } catch (NoClassDefFoundError e) {
         return null;
      }
   }
}
