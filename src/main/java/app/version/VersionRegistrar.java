package app.version;

import Y2.c_2;
import Y2.q_2;

import java.util.Iterator;
import java.util.Set;

public class VersionRegistrar implements AuditQuestionAttachmentFragment {
   private final DefaultFormItem libraries;
   private final String summary;

   VersionRegistrar(Set versions, DefaultFormItem libraries) {
      this.summary = formatLibraries(versions);
      this.libraries = libraries;
   }

   public static c_2 component() {
      return c_2.e(AuditQuestionAttachmentFragment.class).b(q_2.n(VersionInfo.class)).f((container) ->
         new VersionRegistrar(container.b(VersionInfo.class), DefaultFormItem.getInstance())
      ).d();
   }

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
      return this.libraries.getLibraries().isEmpty()?this.summary:this.summary + " " + formatLibraries(this.libraries.getLibraries());
   }
}
