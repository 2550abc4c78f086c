/*
 * Immutable name-and-version value that implements VersionInfo's accessors, equality, hashing and
 * text form.
 */
package app.version;

final class LibraryVersion extends VersionInfo {
   private final String libraryName;
   private final String version;

   /**
    * Both arguments are required. A null throws NullPointerException naming the missing field, and
    * libraryName is checked first.
    */
   LibraryVersion(String libraryName, String version) {
      if (libraryName == null) {
         throw new NullPointerException("Null libraryName");
      } else {
         this.libraryName = libraryName;
         if (version == null) {
            throw new NullPointerException("Null version");
         } else {
            this.version = version;
         }
      }
   }

   @Override
   public String libraryName() {
      return this.libraryName;
   }

   @Override
   public String version() {
      return this.version;
   }

   @Override
   public boolean equals(Object other) {
      if(other == this) {
         return true;
      } else if(!(other instanceof VersionInfo)) {
    	  return false;
      } else {
    	  // The comparison goes through the accessors, so it matches any VersionInfo with an equal
    	  // name and version, not only this class.
    	  VersionInfo that = (VersionInfo)other;
    	  return this.libraryName.equals(that.libraryName()) && this.version.equals(that.version());
      }
   }

   @Override
   public int hashCode() {
      int nameHash = this.libraryName.hashCode();
      int versionHash = this.version.hashCode();
      // Mixes the two hashes with the multiplier 1000003, and int overflow wraps. An equal name
      // and version always give equal hashes.
      return (nameHash ^ 1000003) * 1000003 ^ versionHash;
   }

   @Override
   public String toString() {
      return "LibraryVersion{libraryName=" + this.libraryName + ", version=" + this.version + "}";
   }
}
