/*
 * Fetches the Android Context registered in a Koin scope and turns a missing definition into
 * MissingAndroidContextException with a setup hint.
 */
package koin.ext;

import kotlin.jvm.internal.Reflection;

import org.koin.android.error.MissingAndroidContextException;
import org.koin.core.error.NoBeanDefFoundException;
import org.koin.core.scope.Scope;

import android.content.Context;

public abstract class KoinContextKt {
   public static final Context androidContext(Scope scope) {
      try {
         try {
            // Lets the checked lookup exception be caught below
            if (false) {
               throw (NoBeanDefFoundException) null;
            }
            return (Context) scope.get(Reflection.getOrCreateKotlinClass(Context.class), null, null);
         } catch (NoBeanDefFoundException e) {
            // This exception is caught by the outer handler and rethrown unchanged.
            throw new MissingAndroidContextException("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.");
         }
      } catch (Throwable thrown) {
         // Rethrows checked exceptions without declaring them
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The unchecked cast to T is erased, so the original throwable is thrown as is; the
    * RuntimeException return type lets callers write throw so the method visibly ends.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
