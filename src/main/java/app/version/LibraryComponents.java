package app.version;

import Y2.c_2;
import Y2.d_2;
import Y2.q_2;

import android.content.Context;

public abstract class LibraryComponents {
   public static c_2 libraryComponent(String name, String version) {
      return c_2.l(VersionInfo.of(name, version), VersionInfo.class);
   }

   public static c_2 versionComponent(String name, LibraryComponents.VersionExtractor extractor) {
      return c_2.m(VersionInfo.class).b(q_2.k(Context.class)).f((container) -> {
         return createVersion(name, extractor, container);
      }).d();
   }

   private static VersionInfo createVersion(String name, LibraryComponents.VersionExtractor extractor, d_2 container) {
      return VersionInfo.of(name, extractor.extractVersion((Context)container.a(Context.class)));
   }

   public interface VersionExtractor {
      String extractVersion(Object context);
   }
}
