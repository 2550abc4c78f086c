package com.quarivo.mobilepro;

import L5.l_2;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Forwards the launch intent, and any later intent, to BootActivity by retargeting the same Intent
 * object.
 */
public final class IntentForwordingActivity extends AppCompatActivity {
   private final void forwardToBootActivity(Intent intent) {
      // setClass replaces only the target component, so the intent's action, data and extras reach
      // BootActivity unchanged.
      intent.setClass(this, BootActivity.class);
      this.startActivity(intent);
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Stays null without saved state, so a fresh launch always forwards.
      Boolean isModified = null;
      if (savedInstanceState != null) {
         // getBoolean yields false when the key is absent.
         isModified = savedInstanceState.getBoolean("isModified");
      }

      Log.v("MainActivity", "intentForword" + isModified);
      // A restored, modified state just closes; otherwise the intent goes on to BootActivity.
      if (l_2.a(isModified, Boolean.TRUE)) {
         this.finish();
      } else {
         Intent intent = this.getIntent();
         l_2.e(intent, "getIntent(...)");
         this.forwardToBootActivity(intent);
      }
   }

   @Override
   protected void onNewIntent(Intent intent) {
      l_2.f(intent, "intent");
      super.onNewIntent(intent);
      this.forwardToBootActivity(intent);
   }
}
