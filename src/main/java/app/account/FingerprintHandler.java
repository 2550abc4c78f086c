package app.account;

import app.core.SecureSettings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import com.quarivo.mobilepro.R;

import javax.crypto.Cipher;

/**
 * Fingerprint check for the stored password. authenticate() listens to the fingerprint sensor, in
 * encryption mode behind a small dialog; at login (decrypt) it shows none, so the login screen stays
 * usable (the user name can be typed) while it listens. A matching finger calls the callback's
 * onAuthenticated, the dialog's cancel button or a sensor error calls onCancelled. Only after a
 * match does the helper encrypt (encryption mode, when the user turns biometrics on in Settings) or
 * decrypt (login) the password, with the app's store cipher under the "LastPassword" key, so the
 * value reads back like any stored password.
 */
@SuppressWarnings("deprecation")
public class FingerprintHandler {

    public interface FingerprintCallback {
        void onAuthenticated(Cipher cipher);

        void onCancelled();
    }

    private static final String PASSWORD_KEY = "LastPassword";

    private final Activity activity;
    private FingerprintCallback callback;
    private boolean encryptionMode;
    private boolean authenticated;
    private CancellationSignal cancellationSignal;
    private AlertDialog dialog;

    public FingerprintHandler(Activity activity) {
        this.activity = activity;
    }

    public void setCallback(FingerprintCallback callback) {
        this.callback = callback;
    }

    /**
     * True: the next match unlocks encrypt (storing a password); false: it unlocks decrypt.
     */
    public void setEncryptionMode(boolean encryptionMode) {
        this.encryptionMode = encryptionMode;
        this.authenticated = false;
    }

    /**
     * Returns false, showing nothing, when the device has no fingerprint sensor or no enrolled
     * finger.
     */
    public boolean authenticate() {
        FingerprintManager manager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
        if (manager == null || !manager.isHardwareDetected() || !manager.hasEnrolledFingerprints()) {
            return false;
        }
        authenticated = false;
        cancellationSignal = new CancellationSignal();
        dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.fingerprintTitle)
                .setMessage(R.string.fingerprintMessage)
                .setNegativeButton(R.string.fingerprintCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        cancel();
                        if (callback != null) {
                            callback.onCancelled();
                        }
                    }
                })
                .setCancelable(false)
                .create();
        if (encryptionMode) {
            dialog.show();
        }
        manager.authenticate(null, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                authenticated = true;
                dismissDialog();
                if (callback != null) {
                    FingerprintManager.CryptoObject crypto = result != null ? result.getCryptoObject() : null;
                    callback.onAuthenticated(crypto != null ? crypto.getCipher() : null);
                }
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                dismissDialog();
                // A cancel this helper asked for has already been reported.
                if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED && callback != null) {
                    callback.onCancelled();
                }
            }

            @Override
            public void onAuthenticationFailed() {
                if (dialog != null) {
                    dialog.setMessage(activity.getString(R.string.fingerprintRetry));
                }
            }
        }, null);
        return true;
    }

    /**
     * Encrypts a password once a finger matched in encryption mode; null otherwise.
     */
    public String encrypt(String plainText) {
        if (!authenticated || !encryptionMode || plainText == null) {
            return null;
        }
        return SecureSettings.getInstance().encrypt(plainText, PASSWORD_KEY);
    }

    /**
     * Decrypts a stored password once a finger matched outside encryption mode; null otherwise.
     */
    public String decrypt(String encrypted) {
        if (!authenticated || encryptionMode || encrypted == null) {
            return null;
        }
        return SecureSettings.getInstance().decrypt(encrypted, PASSWORD_KEY);
    }

    /**
     * Stops listening to the sensor and closes the dialog.
     */
    public void cancel() {
        if (cancellationSignal != null && !cancellationSignal.isCanceled()) {
            cancellationSignal.cancel();
        }
        dismissDialog();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
