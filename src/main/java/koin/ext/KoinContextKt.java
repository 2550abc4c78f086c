package koin.ext;

import L5.w_2;

import T6.a_2;

import android.content.Context;

public abstract class KoinContextKt {
   /**
    * Resolves the Context registered in the given scope. A resolution failure is rethrown with a
    * setup hint.
    */
   public static final Context androidContext(a_2 scope) {
      try {
         try {
            // Lets the checked lookup exception be caught below
            if (false) {
               throw (L6.e_2) null;
            }
            return (Context) scope.c(w_2.b(Context.class), null, null);
         } catch (L6.e_2 e) {
            throw new E6.a_2("Can't resolve Context instance. Please use androidContext() function in your KoinApplication configuration.");
         }
      } catch (Throwable thrown) {
         // Rethrows checked exceptions without declaring them
         throw sneakyThrow(thrown);
      }
   }

   /**
    * The cast to T is erased, so the original throwable propagates unchanged. The return type only
    * lets callers write throw.
    */
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
