/*
 * Stores app configuration and key-value settings in two local database tables, and wraps selected
 * values in AES-GCM encryption with Base64 text encoding. A single instance, created when the
 * class loads, creates both tables in its constructor. Reads query by name and close the cursor in
 * a finally block, and writes go through DatabaseManager.insertEntity. Encrypted values go through
 * encrypt before setConfigValue and come back through getConfigValue and then decrypt. initCipher
 * must set keySpec before either cipher runs: encrypt calls it on every call, and decrypt calls it
 * only while keySpec is null. The class also holds shared form and level codes, public endpoint
 * patterns, download folder paths and the version caption.
 */
package app.core;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.util.Base64;

import logging.Logger;

import com.quarivo.mobilepro.data.base.BaseEntity;
import com.quarivo.mobilepro.data.common.ConfigurationEntity;
import com.quarivo.mobilepro.data.common.Keyvaluestore;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecureSettings {

    /**
     * Built from the AppConfig base URL during class initialisation, so AppConfig must be usable
     * before this class is first touched.
     */
    public static final String viewDirectory = AppConfig.getInstance().getBaseUrl() + "/files/view/";

    public static final Long formCodeNine = 9L;
    public static final Long formCode110402 = 110402L;
    public static final Long formCode110399 = 110399L;
    public static final Long formCode110405 = 110405L;
    public static final Long formCodeAlias110405 = formCode110405;
    public static final Long formCode110406 = 110406L;
    public static final Long formCodeAlias110406 = formCode110406;
    public static final Long formCode110408 = 110408L;
    public static final Long formCodeAlias110408 = formCode110408;
    public static final Long formCode11270 = 11270L;
    public static final Long formCode11415 = 11415L;
    public static final Long formCode11275 = 11275L;
    public static final Long formCode11420 = 11420L;
    public static final Long formCode110389 = 110389L;
    public static final Long formCode110390 = 110390L;

    public static final Long formCodeAliasMid = formCodeAlias110406;
    /**
     * Resolves through the alias chain: formCodeAliasLast is formCodeAliasMid, which is
     * formCodeAlias110406, which is 110406.
     */
    public static final Long formCodeAliasLast = formCodeAliasMid;

    /**
     * Not final, so any caller can reassign this shared key name.
     */
    public static String actualSeverityKey = "ActualSeverityYN";

    public static final Long levelCodeOne = 1000L;
    public static final Long levelCodeTwo = 1001L;
    public static final Long levelCodeThree = 1002L;
    // Audit (module 11) permission and form ids: corporate audit form 267, corporate findings 272,
    // site audit form 110412, site findings 110417.
    public static final Long AUDIT_VIEW_PERMISSION = formCode11415, AUDIT_VIEW_FORM = 110412L;
    public static final Long AUDIT_READ_PERMISSION = 110412L, AUDIT_READ_FORM = 110412L;
    public static final Long AUDIT_UPDATE_PERMISSION = 110413L, AUDIT_UPDATE_FORM = 110412L;
    public static final Long corporateAuditFormCode = 272L, siteAuditFormCode = 110417L;
    public static final Long formCodeView = 267L, formCodeCreateAudit = 110412L, formCodeProtocolSearch = 110412L;
    public static final Long formCodeManageFinding = 272L, formCodeExport = 110417L, formCodeSiteFinding = 110415L;

    /**
     * Resolved once at class load under the public Downloads folder, as is raDirectory below.
     */
    public static final String riskAssessmentDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/RiskAssessment";
    public static final String raDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/RA";
    /**
     * Each stored ciphertext starts with a nonce of this many bytes, and the 128-bit tag adds 16
     * bytes at the end.
     */
    private static final int GCM_IV_LENGTH = 12;
    private static final int GCM_TAG_BITS = 128;
    /**
     * Created during static initialisation after the constants above, so the constructor runs the
     * first time the class is used.
     */
    public static final SecureSettings instance = new SecureSettings();
    private final SecureRandom secureRandom = new SecureRandom();
    byte[] ivBytes = new byte[16];
    IvParameterSpec ivSpec;

    SecretKeySpec keySpec;
    private boolean initialized = false;
    private Context context = null;

    /**
     * Needs AppContextHolder and DatabaseManager ready at class load, because it creates both
     * tables here.
     */
    private SecureSettings() {
        context = AppContextHolder.getInstance().getContext();
        DatabaseManager.getInstance().execSql(ConfigurationEntity.getCreateStatement());
        DatabaseManager.getInstance().execSql(Keyvaluestore.getCreateStatement());
        initialized = true;
    }

    public static SecureSettings getInstance() {
        return instance;
    }

    public static String getAppVersion() {
        String version = "26.1.01";
        int build = 2012403029;

        String labelVersion = LabelManager.getInstance().getLabel("lblVersion", 9);
        // Fall back to a plain caption when the label is not translated
        if (labelVersion.startsWith("lblVersion"))
            labelVersion = "Version";

        // With an untranslated label this yields "Version 26.1.01 (2012403029)".
        return String.format("%s %s (%d)", labelVersion, version, build);
    }

    /**
     * Uses substring matching, so a pattern found anywhere in the URL counts, including inside a
     * longer path; a null endPoint throws NullPointerException.
     */
    public boolean isPublicEndpoint(String endPoint) {
        return endPoint.contains("/papi/tenant/") || endPoint.contains("/papi/auth/")
                || endPoint.contains("/papi/tenant/code/%s") || endPoint.contains("/papi/v1/generatetoken")
                || endPoint.contains("/papi/languages") || endPoint.contains("/papi/labels/login")
                || endPoint.contains("/papi/user/forgotpassword/")
                || endPoint.contains("/papi/user/forgotusername/") || endPoint.contains("/papi/device/register/")
                || endPoint.contains("/papi/user/ChangePassword")
                || endPoint.contains("/papi/user/ChangeTempPassword")
                || endPoint.contains("/papi/user/ResetData/")
                || endPoint.contains("/papi/user/UserData/") || endPoint.contains("/papi/user/loginattempt")
                || endPoint.contains("/papi/v1/version/forceupdate/3");
    }

    /**
     * Empties both tables; the cached keySpec and ivSpec fields are left as they are.
     */
    public void clearStore() {
        DatabaseManager.getInstance().execSql(ConfigurationEntity.getClearStatement());
        DatabaseManager.getInstance().execSql(Keyvaluestore.getClearStatement());
    }

    public void resetRelatedData() {
        // Empty strings are still stored, because setConfigValue skips only null values.
        this.getInstance().setConfigValue("RelatedDataRecordCreated", "NO");
        this.getInstance().setConfigValue("RelatedDateAdd", "");
        this.getInstance().setConfigValue("ParentFormUID", "");
        this.getInstance().setConfigValue("ChildFormNavigation", "NO");
        this.getInstance().setConfigValue("RelatedDataControlUID", "");
    }

    /**
     * Expects the layout that encrypt writes: a 12-byte nonce followed by ciphertext and tag. If
     * that read fails, it retries treating the whole buffer as ciphertext under ivSpec.
     */
    public String decrypt(String value, String key) {
        byte[] encrypted = Base64.decode(value, Base64.DEFAULT);

        try {
            if (keySpec == null) {
                this.initCipher();
            }

            byte[] keyBytes = null;
            // Input of 12 bytes or fewer cannot hold a nonce plus data, so it goes straight to the
            // ivSpec path.
            if (encrypted.length > GCM_IV_LENGTH) {
                try {
                    Cipher ivCipher = Cipher.getInstance("AES/GCM/NOPADDING");
                    ivCipher.init(Cipher.DECRYPT_MODE, keySpec,
                            new GCMParameterSpec(GCM_TAG_BITS, encrypted, 0, GCM_IV_LENGTH));
                    keyBytes = ivCipher.doFinal(encrypted, GCM_IV_LENGTH, encrypted.length - GCM_IV_LENGTH);
                } catch (BadPaddingException | IllegalBlockSizeException e) {
                    keyBytes = null;
                }
            }

            if (keyBytes == null) {
                Cipher keyCipher = Cipher.getInstance("AES/GCM/NOPADDING");
                keyCipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
                keyBytes = keyCipher.doFinal(encrypted);
            }

            // Decodes with the platform default charset, matching the getBytes call in encrypt.
            return new String(keyBytes);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException | NoSuchPaddingException | IllegalBlockSizeException
                 | BadPaddingException | InvalidKeyException ignored) {
        }

        // Reached on any caught crypto failure, so callers cannot tell a failed decryption from an
        // empty plaintext.
        return "";
    }

    /**
     * Example: for "hello", 5 bytes of plaintext become 21 bytes of ciphertext plus tag; with the
     * 12-byte nonce in front that is 33 bytes, which Base64 encodes as 44 characters plus the line
     * break that DEFAULT adds.
     */
    public String encrypt(String value, String key) {
        this.initCipher();
        byte[] raw = value.getBytes();
        try {
            byte[] iv = new byte[GCM_IV_LENGTH];
            // A fresh random nonce on each call keeps GCM from reusing a nonce under the same
            // fixed key.
            secureRandom.nextBytes(iv);
            Cipher keyCipher = Cipher.getInstance("AES/GCM/NOPADDING");
            keyCipher.init(Cipher.ENCRYPT_MODE, keySpec, new GCMParameterSpec(GCM_TAG_BITS, iv));
            byte[] cipherText = keyCipher.doFinal(value.getBytes());
            byte[] combined = new byte[iv.length + cipherText.length];
            System.arraycopy(iv, 0, combined, 0, iv.length);
            System.arraycopy(cipherText, 0, combined, iv.length, cipherText.length);
            raw = combined;
        } catch (NoSuchAlgorithmException | NoSuchPaddingException | InvalidKeyException | BadPaddingException
                 | IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            // Unlike the exceptions caught above, which are only printed, a bad parameter spec is
            // rethrown unchecked.
            throw new RuntimeException(e);
        }

        return Base64.encodeToString(raw, Base64.DEFAULT);
    }

    public String getConfigValue(String configName) {
        // Looks up the row by name through a bound argument and uses only the first row.
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(ConfigurationEntity.getSelectByName(), new String[]{configName});
        try {
            if (cursor.moveToFirst()) {
                ConfigurationEntity fromCursor = new ConfigurationEntity(cursor);
                return fromCursor.Value;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public boolean isConfigEnabled(String configName) {
        // Only the exact string "1", as written by setConfigFlag, counts as enabled; a missing row
        // gives null and therefore false.
        return "1".equals(this.getConfigValue(configName));
    }

    public Date getConfigDate(String configName) {
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(ConfigurationEntity.getSelectByName(), new String[]{configName});
        Date value = null;
        try {
            if (cursor.moveToFirst()) {
                ConfigurationEntity fromCursor = new ConfigurationEntity(cursor);
                value = BaseEntity.ISO8601StringToDate(fromCursor.Value);
            }
        } finally {
            cursor.close();
        }
        // Falls back to the current time when no row exists or the stored value parses to null.
        return value != null ? value : Calendar.getInstance().getTime();
    }

    public Date getConfigUtcDate(String configName) {
        Cursor cursor = DatabaseManager.getInstance().rawQueryWithArgs(ConfigurationEntity.getSelectByName(), new String[]{configName});
        Date value = null;
        try {
            if (cursor.moveToFirst()) {
                ConfigurationEntity fromCursor = new ConfigurationEntity(cursor);
                value = BaseEntity.ISO8601StringToUTCDate(fromCursor.Value);
            }
        } finally {
            cursor.close();
        }

        // Unlike getConfigDate, this returns null when the row is missing or does not parse.
        return value != null ? value : null;
    }

    public String getDecryptedConfigValue(String configName, String key) {
        String value = this.getConfigValue(configName);
        // A missing setting stays null, whereas a value that fails to decrypt comes back as an
        // empty string.
        if (value == null) return null;
        return decrypt(value, key);
    }

    public String getKeyValue(String keyName) {
        // The select text is built by Keyvaluestore from keyName, not bound as an argument as in
        // the configuration reads.
        Cursor cursor = DatabaseManager.getInstance().rawQuery(Keyvaluestore.getSelectByName(keyName));
        try {
            if (cursor.moveToFirst()) {
                Keyvaluestore fromCursor = new Keyvaluestore(cursor);
                return fromCursor.Value;
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    public boolean isSpecialStatus(Long selectedStatusUid) {
        // Unboxes the Long, so a null argument throws NullPointerException; for example, 21
        // returns true and 24 returns false.
        return (selectedStatusUid == 20 || selectedStatusUid == 21 || selectedStatusUid == 22
                || selectedStatusUid == 23);
    }

    public void setConfigValue(String configName, String configValue) {
        // A null name or value is ignored without any message, so no row is written for it.
        if (configValue == null || configName == null) return;
        ConfigurationEntity entity = new ConfigurationEntity(configName, configValue);

        DatabaseManager.getInstance().insertEntity(entity);
    }

    public void setConfigFlag(String configName, boolean value) {
        // Writes "1" or "0", the encoding that isConfigEnabled reads.
        this.setConfigValue(configName, value ? "1" : "0");
    }

    public void setOrRemoveConfigValue(String configName, String configValue) {
        if (configValue != null && configName != null) {
            ConfigurationEntity entity = new ConfigurationEntity(configName, configValue);
            DatabaseManager.getInstance().insertEntity(entity);
        }

        // A null value is passed on as an entity with a null value instead of being skipped, as
        // setConfigValue would do.
        if (configValue == null && configName != null) {
            ConfigurationEntity entity = new ConfigurationEntity(configName, null);
            DatabaseManager.getInstance().insertEntity(entity);
        }
    }

    public void setConfigDate(String configName, Date configValue) {
        if (configValue == null || configName == null) return;
        // Stored as text using BaseEntity's date-with-time format.
        DateFormat formatter = BaseEntity.getDateFormatWithTime();
        ConfigurationEntity entity = new ConfigurationEntity(configName, formatter.format(configValue));

        DatabaseManager.getInstance().insertEntity(entity);
    }

    public void setOrClearConfigDate(String configName, Date configValue) {
        if (configValue != null && configName != null) {
            DateFormat formatter = BaseEntity.getDateFormatWithTime();
            ConfigurationEntity entity = new ConfigurationEntity(configName, formatter.format(configValue));

            DatabaseManager.getInstance().insertEntity(entity);
        }

        // This branch also runs when configName is null, because only configValue is tested here.
        if (configValue == null) {
            ConfigurationEntity entity = new ConfigurationEntity(configName, null);

            DatabaseManager.getInstance().insertEntity(entity);
        }
    }

    public void setEncryptedValue(String configName, String configValue, String key) {
        // key is checked only for null; the cipher key itself comes from initCipher.
        if (configValue == null || key == null) {
            Logger.log("Either value or key is null. So cannot set to Encrypted!");
            return;
        }

        configValue = encrypt(configValue, key);
        // The Base64 text is stored like any other value, so getConfigValue returns it still
        // encrypted, and getDecryptedConfigValue is the way to read it back.
        this.setConfigValue(configName, configValue);
    }

    public void setKeyValue(String key, String value) {
        // Same null rule as setConfigValue, but the row goes into the key-value table.
        if (value == null || key == null) return;
        Keyvaluestore entity = new Keyvaluestore(key, value);
        DatabaseManager.getInstance().insertEntity(entity);
    }

    // Fixed key; the all-zero IV is only used to read values stored without their own IV
    public void initCipher() {

        String key = "AES_KEY_PLACEHOLDER_0000";

        try {
            // The string is converted with the default charset, and its byte length decides the
            // AES key size; if that fails, the exception is printed and the existing fields stay
            // unchanged.
            keySpec = new SecretKeySpec(key.getBytes(), "AES");
            ivSpec = new IvParameterSpec(ivBytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
