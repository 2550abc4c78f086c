/*
 * Dialog button handler that turns off LMS link navigation by clearing the shared static flag on
 * BaseFragment and recording "NO" in secure settings.
 */
package com.quarivo.mobilepro.ui.main;

import android.content.DialogInterface;

import app.core.SecureSettings;

class LmsNavigationDisableListener implements DialogInterface.OnClickListener {

    final MainFragment mainFragment;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        BaseFragment.isNavigatedlinkForLMS = false;
        SecureSettings.getInstance().setKeyValue("ISAvailableLMSNavigation", "NO");
    }

    LmsNavigationDisableListener(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }
}
