/*
 * Dialog button handler for the permission-denied prompt shown by PermissionCheckRunnable: it
 * turns off navigate-on-start on that runnable's fragment and stores the setting as "NO".
 */
package com.quarivo.mobilepro.ui.main;

import android.content.DialogInterface;

import app.core.SecureSettings;

class DapNavigationDisableListener implements DialogInterface.OnClickListener {

    final PermissionCheckRunnable runnable;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        runnable.mainFragment.navigateOnStart = false;
        SecureSettings.getInstance().setKeyValue("ISAvailableDAPNavigation", "NO");
    }

    DapNavigationDisableListener(PermissionCheckRunnable runnable) {
        this.runnable = runnable;
    }
}
