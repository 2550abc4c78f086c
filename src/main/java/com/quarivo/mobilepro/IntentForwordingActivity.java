/*
 * Passes the launching intent, and any later new intent, on to BootActivity, unless the activity
 * is being rebuilt from saved state; in that case it only finishes.
 */
package com.quarivo.mobilepro;

import kotlin.jvm.internal.Intrinsics;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

public final class IntentForwordingActivity extends AppCompatActivity {
   /**
    * Retargets the given intent object itself at BootActivity, so its extras, action and data
    * travel along unchanged.
    */
   private final void forwardToBootActivity(Intent intent) {
      intent.setClass(this, BootActivity.class);
      this.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      Boolean isModified = null;
      if (savedInstanceState != null) {
         // isModified stays null on a fresh start and becomes non-null only when there is a bundle
         // to restore from.
         isModified = savedInstanceState.getBoolean("isModified");
      }

      Log.v("MainActivity", "intentForword" + isModified);
      // A restored, modified state just closes; otherwise the intent goes on to BootActivity.
      if (Intrinsics.areEqual(isModified, Boolean.TRUE)) {
         this.finish();
      } else {
         Intent intent = this.getIntent();
         Intrinsics.checkNotNullExpressionValue(intent, "getIntent(...)");
         this.forwardToBootActivity(intent);
      }
   }

   @Override
   protected void onSaveInstanceState(Bundle outState) {
      super.onSaveInstanceState(outState);
      // This is always true, so any later recreation from this bundle finishes instead of
      // forwarding a second time.
      outState.putBoolean("isModified", true);
   }

   @Override
   protected void onNewIntent(Intent intent) {
      Intrinsics.checkNotNullParameter(intent, "intent");
      super.onNewIntent(intent);
      this.forwardToBootActivity(intent);
   }
}
