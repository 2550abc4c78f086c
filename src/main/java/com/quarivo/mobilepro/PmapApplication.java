/*
 * Application subclass that sets up Koin at start and exposes the running instance through static
 * getters. It also keeps two in-memory flags, modified and loggedIn. instance is assigned only at
 * the end of onCreate, so getInstance and getContext return null before then. sharedInstance is a
 * separate object made by plain construction.
 */
package com.quarivo.mobilepro;

import app.res2.KoinSetup;
import app.res2.ResourceBool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.DisplayMetrics;

public class PmapApplication extends Application {
  private static PmapApplication instance;
  public static PmapApplication sharedInstance = new PmapApplication();
  private boolean modified;
  private boolean loggedIn;

  public static PmapApplication getInstance() {
    return instance;
  }

  public PmapApplication() {
  }

  public static PmapApplication getSharedInstance() {
    PmapApplication current = sharedInstance;
    PmapApplication result = current;
    // This branch is reached only if sharedInstance has been set to null, because the field starts
    // out non-null.
    if (current == null) {
      result = new PmapApplication();
      sharedInstance = result;
    }

    return result;
  }

  public boolean isTablet(Activity activity) {
    if (activity == null) {
      return false;
    } else {
      DisplayMetrics metrics = new DisplayMetrics();
      activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
      float heightInches = metrics.heightPixels / metrics.ydpi;
      float widthInches = metrics.widthPixels / metrics.xdpi;
      // The screen diagonal is computed but unused; the answer comes from the bool resource.
      Math.sqrt(widthInches * widthInches + heightInches * heightInches);
      // Needs onCreate to have run first, because it reads resources through getInstance rather
      // than through this.
      return getInstance().getResources().getBoolean(ResourceBool.isTablet);
    }
  }

  public boolean getModified() {
    return this.modified;
  }

  public void setModified(boolean modified) {
    this.modified = modified;
  }

  public boolean isLoggedIn() {
    return this.loggedIn;
  }

  public void setLoggedIn(boolean loggedIn) {
    this.loggedIn = loggedIn;
  }

  /**
   * The application context; null until onCreate has run.
   */
  public static Context getContext() {
    return instance == null ? null : instance.getApplicationContext();
  }

  @Override
  public void onCreate() {
    super.onCreate();
    KoinSetup.initKoin(this);
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    // Assigned after initKoin, so any code that runs during Koin setup still sees a null instance.
    instance = this;
  }
}
