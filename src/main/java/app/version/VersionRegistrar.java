/*
 * Firebase component that provides an AuditQuestionAttachmentFragment. Its summary lists each
 * registered VersionInfo as a name/version pair, followed by the libraries from DefaultFormItem.
 */
package app.version;

import com.google.firebase.components.Component;
import com.google.firebase.components.Dependency;

import java.util.Iterator;
import java.util.Set;

public class VersionRegistrar implements AuditQuestionAttachmentFragment {
   private final DefaultFormItem libraries;
   private final String summary;

   VersionRegistrar(Set versions, DefaultFormItem libraries) {
      // The set-based text is fixed once, here, while the DefaultFormItem libraries are read again
      // on each getSummary call.
      this.summary = formatLibraries(versions);
      this.libraries = libraries;
   }

   public static Component component() {
      return Component.builder(AuditQuestionAttachmentFragment.class).add(Dependency.setOf(VersionInfo.class)).factory((container) ->
         new VersionRegistrar(container.setOf(VersionInfo.class), DefaultFormItem.getInstance())
      ).build();
   }

   /**
    * Entries are joined by single spaces in set iteration order; for example, entries a 1 and b 2
    * give "a/1 b/2", and an empty set gives "".
    */
   private static String formatLibraries(Set versions) {
      StringBuilder builder = new StringBuilder();
      Iterator iterator = versions.iterator();

      while(iterator.hasNext()) {
    	  VersionInfo info = (VersionInfo)iterator.next();
         builder.append(info.libraryName());
         builder.append('/');
         builder.append(info.version());
         if(iterator.hasNext()) {
            builder.append(' ');
         }
      }

      return builder.toString();
   }

   @Override
   public String getSummary() {
      // The extra part and its leading space are added only when DefaultFormItem lists at least
      // one library.
      return this.libraries.getLibraries().isEmpty()?this.summary:this.summary + " " + formatLibraries(this.libraries.getLibraries());
   }
}
