/*
 * Dialog button handler that cancels pending QR-code navigation.
 */
package com.quarivo.mobilepro.ui.main;

import android.content.DialogInterface;

import app.core.SecureSettings;

class LocationResetListener implements DialogInterface.OnClickListener {

    final MainFragment mainFragment;

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Both in-memory flags on the fragment and both stored settings are reset together, with
        // each setting written as "NO".
        mainFragment.awaitingQrNavigation = false;
        mainFragment.qrCodeNavigation = false;
        SecureSettings.getInstance().setKeyValue( "LocationID", "NO");
        SecureSettings.getInstance().setKeyValue( "NavigationFromQRCOdeLOGIN", "NO");
    }

    LocationResetListener(MainFragment mainFragment) {
        this.mainFragment = mainFragment;
    }
}
