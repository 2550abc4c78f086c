/*
 * Helpers that build Firebase components, each adding one VersionInfo entry to a shared set.
 * libraryComponent uses a fixed name and version, while versionComponent computes the version from
 * the Context when the container builds it.
 */
package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.Dependency;

import android.content.Context;

public abstract class LibraryComponents {
   public static Component libraryComponent(String name, String version) {
      return Component.intoSet(VersionInfo.of(name, version), VersionInfo.class);
   }

   public static Component versionComponent(String name, LibraryComponents.VersionExtractor extractor) {
      return Component.intoSetBuilder(VersionInfo.class).add(Dependency.required(Context.class)).factory((container) -> {
         return createVersion(name, extractor, container);
      }).build();
   }

   private static VersionInfo createVersion(String name, LibraryComponents.VersionExtractor extractor, ComponentContainer container) {
      // The Context taken from the container is passed to the extractor, whose parameter is typed
      // Object.
      return VersionInfo.of(name, extractor.extractVersion((Context)container.get(Context.class)));
   }

   public interface VersionExtractor {
      String extractVersion(Object context);
   }
}
