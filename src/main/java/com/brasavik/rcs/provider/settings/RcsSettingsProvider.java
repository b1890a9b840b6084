/*
 * Serves a single key/value settings table through a content provider, creates that table with
 * default values, and migrates older copies step by step. DatabaseHelper stores values through
 * encryptValue, which keeps keys in NON_ENCRYPTED_KEYS as plain text and encrypts the rest with a
 * scheme chosen by the schema version passed in. execVersionUpgradeScript runs cumulative steps
 * that add, update, delete and re-encrypt rows. On the provider side, query and update get the
 * database from getDatabaseSafe, which takes the read side of a static lock that the caller
 * releases in a finally block, and which deletes and rebuilds the database if opening it throws.
 * resetDB and the backup and restore actions reached through call take the write side of the same
 * lock, close the helper, change the file, and then build a new helper by calling the provider's
 * onCreate.
 */
package com.brasavik.rcs.provider.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.R;
import com.brasavik.rcs.core.Core;
import com.brasavik.rcs.core.ims.userprofile.PublicUserIdentities;
import com.brasavik.rcs.gsma.GsmaUtils;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.platform.registry.RegistryFactory;
import com.brasavik.rcs.provider.DatabaseUpgradeHelper;
import com.brasavik.rcs.provisioning.UserAccountRegistry;
import com.brasavik.rcs.utils.CloseableUtils;
import com.brasavik.rcs.utils.CryptoUtils;
import com.brasavik.rcs.utils.OemConfiguration;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * RCS and IMS settings provider
 */
public class RcsSettingsProvider extends ContentProvider {
    /**
     * Call action to back up the settings database
     */
    public static final String BACKUP_DB_ACTION = "BACKUP_DB_ACTION";

    /**
     * Call action to reset the settings database
     */
    public static final String RESET_DB_ACTION = "RESET_DB_ACTION";

    /**
     * Call action to restore the settings database
     */
    public static final String RESTORE_DB_ACTION = "RESTORE_DB_ACTION";

    /**
     * Match codes returned by uriMatcher: SETTINGS for the whole "settings" table and SETTINGS_ID
     * for "settings/<digits>". The patterns are registered in onCreate() and switched on by
     * getType, query and update.
     */
    private static final int SETTINGS = 1;
    private static final int SETTINGS_ID = 2;
    /**
     * Static, so every provider instance in the process shares it. query and update hold the read
     * side, taken inside getDatabaseSafe, so they can run alongside each other. resetDB and
     * copyDBFile take the write side, which waits until every read holder has released it and
     * keeps new readers out while the file is closed, deleted or overwritten.
     */
    private static final ReentrantReadWriteLock maintenanceLock = new ReentrantReadWriteLock();
    /**
     * Starts with NO_MATCH, so a URI that fits neither registered pattern matches as -1 and lands
     * in the default branches, which throw.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Database name
     */
    public static final String DATABASE_NAME = "rcs_settings.db";

    /**
     * Database table
     */
    public static final String TABLE = "settings";

    /**
     * Built in onCreate() and built again there after every reset, backup or restore. shutdown
     * closes it and sets it to null.
     */
    private SQLiteOpenHelper openHelper;

    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Result bundle boolean key to indicate if the operation is successful
     */
    public static final String DB_ACTION_SUCCESS = "DB_ACTION_SUCCESS";

    /**
     * User profile values are stored encrypted
     */
    public static final boolean USERPROFILE_ENCRYPTED = true;

    /*
     * All keys below are non encrypted in database.
     */
    public static final HashSet<String> NON_ENCRYPTED_KEYS = new HashSet<>();

    static {
        // Values under these keys are stored as plain text: encryptValue returns them unchanged,
        // and the re-encryption upgrade steps skip them. This is why the 0x60 upgrade step can
        // read ServiceActivated without decrypting it. Adding a key here only changes what
        // DatabaseHelper writes from then on; rows already stored keep their current form.
        NON_ENCRYPTED_KEYS.add("ServiceActivated");
        NON_ENCRYPTED_KEYS.add("CountryCode");
        NON_ENCRYPTED_KEYS.add("CountryAreaCode");
        NON_ENCRYPTED_KEYS.add("TelUriFormat");
        NON_ENCRYPTED_KEYS.add("TraceActivated");
        NON_ENCRYPTED_KEYS.add("SipTraceActivated");
        NON_ENCRYPTED_KEYS.add("TraceLevel");
        NON_ENCRYPTED_KEYS.add("MediaTraceActivated");
        NON_ENCRYPTED_KEYS.add("Autoconfig");
    }

    /**
     * DatabaseHelper
     */
    public static class DatabaseHelper extends SQLiteOpenHelper implements DatabaseUpgradeHelper.IDatabaseUpgrade {

        /**
         * Database version
         */
        public static final int DATABASE_VERSION = 143;

        /**
         * Context
         */
        private Context ctx;

        /**
         * Constructor
         * 
         * @param ctx Context
         */
        public DatabaseHelper(Context ctx) {
            // Passing DATABASE_VERSION makes SQLiteOpenHelper run onCreate for a new file and
            // onUpgrade when the stored version is lower. 143 is 0x8F, and 0x8F is the highest
            // threshold in execVersionUpgradeScript. ctx is kept for CryptoUtils, string lookups,
            // OemConfiguration and GsmaUtils.
            super(ctx, DATABASE_NAME, null, DATABASE_VERSION);
            this.ctx = ctx;
        }

        /**
         * Add a new parameter with an empty string value to configuration
         *
         * @param db Database
         * @param key Key
         */
        private void addParameter(SQLiteDatabase db, String key) {
            // The overloads without a version pass 0. In encryptValue, 0 falls through to the
            // current encrypt branch, so onCreate and the other version-less callers always write
            // with the current scheme. A null value becomes an empty string before it is
            // encrypted.
            addParameter(db, 0, key, (String) null);
        }

        /**
         * Add a new parameter to configuration
         * 
         * @param db Database
         * @param key Key
         * @param param Parameter
         */
        private void addParameter(SQLiteDatabase db, String key, RcsParameter param) {
            // The stored text is whatever getParameterValue returns for the parameter object.
            addParameter(db, 0, key, param.getParameterValue());
        }

        /**
         * Add a new parameter to configuration
         * 
         * @param db Database
         * @param key Key
         * @param enabled Enabled flag
         */
        private void addParameter(SQLiteDatabase db, String key, boolean enabled) {
            // Booleans are stored as the text "true" or "false" through String.valueOf in the
            // versioned overload.
            addParameter(db, 0, key, enabled);
        }


        /**
         * Add a new parameter to configuration
         * 
         * @param db Database
         * @param key Key
         * @param value Parameter value
         */
        private void addParameter(SQLiteDatabase db, String key, int value) {
            addParameter(db, 0, key, value);
        }

        /**
         * Add a new parameter to configuration
         *
         * @param db Database
         * @param key Key
         * @param value Parameter value
         */
        private void addParameter(SQLiteDatabase db, String key, long value) {
            addParameter(db, 0, key, value);
        }

        /**
         * Add a new parameter to configuration
         * 
         * @param db Database
         * @param key Key
         * @param value Parameter value or null for an empty string value
         */
        private void addParameter(SQLiteDatabase db, String key, String value) {
            addParameter(db, 0, key, value);
        }

        /**
         * Chooses how a value is stored. Plain-text keys pass through unchanged. Otherwise the
         * version argument selects between two legacy CryptoUtils keys and the current encrypt
         * call. Upgrade steps pass the version they upgrade from, so a value lands in the same
         * scheme as the rows around it and is converted later by the re-encryption steps.
         */
        private String encryptValue(int version, @NonNull String key, @NonNull String value) {
            String outValue;
            /* Values of NON_ENCRYPTED_KEYS must not be encrypted */
            if (NON_ENCRYPTED_KEYS.contains(key)) {
                outValue = value;
            } else {
                // Worked ranges: version 0x4A (74) uses the IMEI_IMSI legacy key, 0x5B (91) uses
                // the IMEI legacy key, and 0x7D (125) uses encrypt. Version 0, negative versions
                // and anything from 102 upward all reach the current encrypt branch.
                if (version > 0 && version < 78) {
                    outValue = CryptoUtils.getInstance(ctx).encryptLegacy(value, CryptoUtils.KeyVersion.IMEI_IMSI);
                } else if (version >= 78 && version < 102) {
                    outValue = CryptoUtils.getInstance(ctx).encryptLegacy(value, CryptoUtils.KeyVersion.IMEI);
                } else {
                    outValue = CryptoUtils.getInstance(ctx).encrypt(value);
                }
            }
            return outValue;
        }

        /**
         * Add a new parameter to configuration
         *
         * @param db Database
         * @param key Key
         * @param value Parameter value or null for an empty string value
         */
        private void addParameter(SQLiteDatabase db, int version, String key, String value) {
            // A null or empty key writes nothing and reports nothing, so a missing constant fails
            // silently.
            if (key == null || key.length() == 0) {
                return;
            }
            // Null becomes an empty string, which is then encrypted like any other value. The
            // existing row is deleted before the insert, so calling this for a key that onCreate
            // already wrote, as the upgrade steps do after a rebuild, still leaves one row per
            // key.
            if (value == null) {
                value = "";
            }

            // Delete old parameter
            deleteParameter(db, key);

            // Add new parameter
            db.execSQL("INSERT INTO settings (key,value) VALUES (?,?);",
                    new Object[] { key, encryptValue(version, key, value) });
        }

        /**
         * Add a new parameter with an empty string value to configuration
         *
         * @param db Database
         * @param version Version used for the encryption
         * @param key Key
         */
        private void addParameter(SQLiteDatabase db, int version, String key) {
            // Stores an empty string under the key, encrypted with the scheme for the given
            // version.
            addParameter(db, version, key, (String) null);
        }

        /**
         * Stores the text from getParameterValue. Upgrade steps pass RcsProfile, RcsVersion and
         * PublicUserIdentities objects through this overload.
         */
        private void addParameter(SQLiteDatabase db, int version, String key, @NonNull RcsParameter param) {
            addParameter(db, version, key, param.getParameterValue());
        }

        /**
         * Integers are stored as their decimal text, so -1 becomes "-1".
         */
        private void addParameter(SQLiteDatabase db, int version, String key, int value) {
            addParameter(db, version, key, String.valueOf(value));
        }

        /**
         * Longs are stored as decimal text; lastTimeActive with 0L is stored as "0".
         */
        private void addParameter(SQLiteDatabase db, int version, String key, long value) {
            addParameter(db, version, key, String.valueOf(value));
        }

        private void addParameter(SQLiteDatabase db, int version, String key, boolean enabled) {
            addParameter(db, version, key, String.valueOf(enabled));
        }

        /**
         * Add a new path parameter to configuration
         *
         * @param db Database
         * @param key Key
         * @param path Parameter path
         */
        private void addPathParam(SQLiteDatabase db, String key, String path) {
            addPathParam(db, 0, key, path);
        }

        /**
         * Add a new path parameter to configuration
         *
         * @param db Database
         * @param key Key
         * @param path Parameter path
         */
        private void addPathParam(SQLiteDatabase db, int version, String key, String path) {
            // Prefixes the relative path with the external storage directory. If that lookup
            // throws, "/sdcard" is used instead. For example, with a storage path of
            // /storage/emulated/0, the path "/sip.txt" is stored as "/storage/emulated/0/sip.txt".
            // The path is resolved once, when the row is written, and is not re-evaluated when it
            // is read.
            String mntBase;
            try {
                String storageBase = Environment.getExternalStorageDirectory().getPath();
                mntBase = storageBase + path;
            } catch (Exception e) {
                mntBase = "/sdcard" + path;
            }
            addParameter(db, version, key, mntBase);
        }

        /**
         * Delete parameter to configuration
         *
         * @param db Database
         * @param key Key
         */
        private void deleteParameter(SQLiteDatabase db, String key) {
            // Removes every row with that exact key; duplicates, if any exist, all go. A null or
            // empty key is ignored.
            if (key == null || key.length() == 0) {
                return;
            }
            db.execSQL(" DELETE FROM settings WHERE key=\"" + key + "\"");
        }

        /**
         * Delete parameters to configuration
         *
         * @param db Database
         * @param keyList List of keys
         */
        private void deleteParameters(SQLiteDatabase db, List<String> keyList) {
            // A null or empty list does nothing.
            if (keyList == null || keyList.size() == 0) {
                return;
            }
            // Builds one DELETE for all keys. For ["A", "B"] the statement is DELETE FROM settings
            // WHERE key="A" OR key="B", so one call removes the whole set.
            StringBuilder sqlStatement = new StringBuilder();
            sqlStatement.append(" DELETE FROM settings     WHERE key=\"");
            sqlStatement.append(keyList.get(0));
            sqlStatement.append("\"");
            for (int i = 1; i < keyList.size(); i++) {
                sqlStatement.append("     OR key=\"");
                sqlStatement.append(keyList.get(i));
                sqlStatement.append("\"");
            }
            db.execSQL(sqlStatement.toString());
        }

        /**
         * Add parameters to configuration
         * 
         * @param db Database
         * @param params Parameters by key
         */
        private void addParameters(SQLiteDatabase db, int version, HashMap<String, String> params) {
            // A null or empty map does nothing.
            if (params == null || params.size() <= 0) {
                return;
            }
            // First deletes every listed key in one statement, then inserts each entry through
            // addParameter, which deletes its key again before inserting. The result is one row
            // per key, in whatever order the HashMap iterates.
            deleteParameters(db, new ArrayList<>(params.keySet()));
            for (String key : params.keySet()) {
                addParameter(db, version, key, params.get(key));
            }
        }

        /**
         * Update parameter to configuration
         *
         * @param db Database
         * @param key Key
         * @param value Parameter value or null for an empty string value
         */
        private void updateParameter(SQLiteDatabase db, int version, String key, String value) {
            // Unlike addParameter, this only rewrites rows that already exist. If the key has no
            // row, the UPDATE changes nothing and no row is created, so an update step for a key
            // the database never had leaves it missing.
            if (key == null || key.length() == 0) {
                return;
            }
            if (value == null) {
                value = "";
            }
            // The value is encrypted with the given version's scheme before it is bound. The key
            // is bound as an argument, so only rows whose key matches exactly are touched.
            db.execSQL(" UPDATE settings SET value=?  WHERE key=?",
                    new Object[] { encryptValue(version, key, value), key });
        }

        /**
         * Update parameter to configuration
         *
         * @param db Database
         * @param key Key
         * @param enabled Enabled flag
         */
        private void updateParameter(SQLiteDatabase db, int version, String key, boolean enabled) {
            updateParameter(db, version, key, String.valueOf(enabled));
        }

        /**
         * Update parameter to configuration
         *
         * @param db Database
         * @param key Key
         * @param value Parameter value
         */
        private void updateParameter(SQLiteDatabase db, int version, String key, int value) {
            updateParameter(db, version, key, String.valueOf(value));
        }

        /**
         * Update parameter to configuration
         *
         * @param db Database
         * @param key Key
         * @param param Parameter
         */
        private void updateParameter(SQLiteDatabase db, int version, String key, RcsParameter param) {
            // The stored text comes from getParameterValue. rcsProfile, rcsVersion and ImsUsername
            // are rewritten through this overload.
            updateParameter(db, version, key, param.getParameterValue());
        }

        /**
         * Update path parameter to configuration
         *
         * @param db Database
         * @param key Key
         * @param path Parameter path
         */
        private void updatePathParameter(SQLiteDatabase db, int version, String key, String path) {
            // Resolves the path the same way as addPathParam, with the same "/sdcard" fallback,
            // but goes through updateParameter. A path key that does not exist yet therefore stays
            // absent.
            String mntBase;
            try {
                String storageBase = Environment.getExternalStorageDirectory().getPath();
                mntBase = storageBase + path;
            } catch (Exception e) {
                mntBase = "/sdcard" + path;
            }
            updateParameter(db, version, key, mntBase);
        }

        /**
         * Upgrade database by executing only the upgrade part corresponding to each version
         */
        @Override
        public void execVersionUpgradeScript(SQLiteDatabase db, int upgradeFromVersion, int upgradeToVersion) {
            // Upgrade from version < VERSION_68(0x44)
            if (upgradeFromVersion < 0x44) {
                // All parameters are going to be re-added
                List<ContentValues> backup = new ArrayList<>();
                // Databases older than 0x44 are rebuilt from scratch. Every key/value row is read
                // first, and its value is re-encrypted with the scheme for the old version, so it
                // can be written back after onCreate has recreated the table.
                Cursor cursor = db.query(TABLE, null, null, null, null, null,
                        null);
                // Backup old parameters
                while (cursor.moveToNext()) {
                    String key = null;
                    String value = null;
                    int iKey = cursor.getColumnIndex("key");
                    if (iKey != -1) {
                        key = cursor.getString(iKey);
                    }
                    int iValue = cursor.getColumnIndex("value");
                    if (iValue != -1) {
                        value = cursor.getString(iValue);
                    }

                    // Rows with a missing key or value column, or a null in either, are dropped
                    // from the backup.
                    if (key != null && value != null) {
                        String encryptedValue = encryptValue(upgradeFromVersion, key, value);
                        ContentValues values = new ContentValues();
                        values.put("key", key);
                        values.put("value", encryptedValue);
                        backup.add(values);
                    }
                }

                cursor.close();

                // Create brand new DB
                onDrop(db);
                // The recreated table holds every current default, written with version 0. The
                // loop below overwrites those defaults with the saved values.
                onCreate(db);

                // Restore old parameters of concern
                for (int i = 0; i < backup.size(); i++) {
                    // db.update only rewrites rows that onCreate has just inserted. A saved key
                    // that is no longer among the defaults matches no row, and its value is
                    // discarded.
                    ContentValues values = backup.get(i);
                    db.update(TABLE, values, "key=\""
                            + values.getAsString("key") + "\"", null);
                }
            }

            // Upgrade from version < VERSION_69(0x45)
            if (upgradeFromVersion < 0x45) {
                // Delete obsoleted parameters
                List<String> deleteParams = new ArrayList<>(2);
                // CShVideoFormat and CShVideoSize are removed with a single DELETE.
                // MinBatteryLevel is then written with version 0x44 (68), which selects the
                // IMEI_IMSI legacy key. The 0x4E step later moves it to the IMEI key.
                deleteParams.add("CShVideoFormat");
                deleteParams.add("CShVideoSize");
                deleteParameters(db, deleteParams);
                // Add new parameters
                addParameter(db, 0x44, "MinBatteryLevel", 0);
            }

            // Upgrade from version < VERSION_73(0x49)
            if (upgradeFromVersion < 0x49) {
                // Add new parameters
                HashMap<String, String> params = new HashMap<>(7);
                // All five values are encrypted with the 0x45 (69) scheme, the IMEI_IMSI legacy
                // key. RegisterExpirePeriod is then overwritten only if it already has a row.
                params.put("MaxGeolocLabelLength", "100");
                params.put("GeolocExpirationTime", "3600");
                params.put("MinStorageCapacity", "10240");
                params.put("MaxGroupChatMessageLength", "100");
                params.put("CapabilityGeoLocationPush", "false");
                addParameters(db, 0x45, params);
                // Update parameters
                updateParameter(db, 0x45, "RegisterExpirePeriod", 600000);
            }

            // Upgrade from version < VERSION_74(0x4a)
            if (upgradeFromVersion < 0x4A) {
                // Add new parameters
                addParameter(db, 0x49, "CapabilityFileTransferThumbnail", false);
                // For databases older than 0x49, CapabilityGeoLocationPush was inserted just
                // above, so this update finds a row. For databases between 0x49 and 0x4A it
                // rewrites the row they already have.
                updateParameter(db, 0x49, "CapabilityGeoLocationPush", false);
                updateParameter(db, 0x49, "SipTransactionTimeout", 120);
            }

            // Upgrade from version < VERSION_75(0x4b)
            if (upgradeFromVersion < 0x4B) {
                // Rewrite the values of the non encrypted keys
                Cursor cursor = db.query(TABLE, null, null, null, null, null,
                        null);
                // Collects only plain-text keys. Other rows are skipped, so this step never
                // touches encrypted values.
                ArrayList<ContentValues> backup = new ArrayList<>();
                while (cursor.moveToNext()) {
                    String key = null;
                    int iKey = cursor.getColumnIndex("key");
                    if (iKey != -1) {
                        key = cursor.getString(iKey);
                    }
                    if (key == null || !NON_ENCRYPTED_KEYS.contains(key)) {
                        continue;
                    }
                    String value = null;
                    int iValue = cursor.getColumnIndex("value");
                    if (iValue != -1) {
                        value = cursor.getString(iValue);
                    }
                    if (value == null) {
                        continue;
                    }

                    // Because only keys in NON_ENCRYPTED_KEYS reach this point, encryptValue hands
                    // each value back as read, and the later db.update writes that same text to
                    // the row.
                    String base64Value = encryptValue(0x4A, key, value);
                    ContentValues values = new ContentValues();
                    values.put("key", key);
                    values.put("value", base64Value);
                    backup.add(values);
                }
                cursor.close();
                for (int i = 0; i < backup.size(); i++) {
                    ContentValues values = backup.get(i);
                    db.update(TABLE,
                            values,
                            "key=\""
                                    + values.getAsString("key") + "\"", null);
                }
            }

            // Upgrade from version < VERSION_76(0x4c)
            if (upgradeFromVersion < 0x4C) {
                // Add new parameter
                addParameter(db, 0x4B, "ProvisioningToken", "");
            }

            // Upgrade from version < VERSION_77(0x4d)
            if (upgradeFromVersion < 0x4D) {
                // Update parameter
                updateParameter(db, 0x4C, "CapabilityGeoLocationPush", false);
            }

            // Upgrade from version < VERSION_78(0x4e)
            if (upgradeFromVersion < 0x4E) {
                /*
                 * Re-encrypt values from the IMEI/IMSI key to the IMEI key.
                 */
                Cursor cursor = db.query(TABLE, null, null, null, null, null,
                        null);
                // Collects every encrypted row, skipping plain-text keys and null columns, keyed
                // by setting name. The map is then converted from the IMEI_IMSI key to the IMEI
                // key in one call.
                Map<String, String> backupGroup1 = new HashMap<>();
                while (cursor.moveToNext()) {
                    String key = null;
                    int iKey = cursor.getColumnIndex("key");
                    if (iKey != -1) {
                        key = cursor.getString(iKey);
                    }
                    String value = null;
                    int iValue = cursor.getColumnIndex("value");
                    if (iValue != -1) {
                        value = cursor.getString(iValue);
                    }
                    if (key == null || value == null || NON_ENCRYPTED_KEYS.contains(key)) {
                        continue;
                    }

                    backupGroup1.put(key, value);
                }
                if (!backupGroup1.isEmpty()) {
                    // The loop that follows writes back whatever values the map holds after
                    // encryptLegacyData returns. Each row is matched by its key, and its value is
                    // replaced.
                    CryptoUtils.getInstance().encryptLegacyData(backupGroup1, CryptoUtils.KeyVersion.IMEI_IMSI,
                            CryptoUtils.KeyVersion.IMEI);
                    for (Map.Entry<String, String> entry : backupGroup1.entrySet()) {
                        String whereClause = "key=\"" + entry.getKey() + "\"";
                        ContentValues values = new ContentValues();
                        values.put("key", entry.getKey());
                        values.put("value", entry.getValue());
                        db.update(TABLE, values, whereClause,
                                null);
                    }
                }
                cursor.close();
            }

            // Version 0x4E (78) is the first to select the IMEI legacy key in encryptValue,
            // matching the re-encryption just done by the previous step.
            if (upgradeFromVersion < 0x4F) {
                // Add new parameters
                addParameter(db, 0x4E, "CapabilityStickers", true);
                addPathParam(db, 0x4E, "DirectoryPathStickers",
                        "/Message+ Files//.stickers");
            }

            if (upgradeFromVersion < 0x51) {
                boolean imDisplayedNotification;
                Cursor cursor = db.query(TABLE,
                        null,
                        "key = ?",
                        new String[] { "ImSendDisplayedNotifications" }, null, null,
                        null);
                if (cursor.moveToNext()) {
                    // With a null projection the columns come back in table order: _id, key,
                    // value. Index 2 is therefore the stored value, which is decrypted before
                    // being parsed as a boolean.
                    String enableImDisplayedNotification = cursor.getString(2);
                    enableImDisplayedNotification = CryptoUtils.getInstance().decrypt(
                            enableImDisplayedNotification);
                    imDisplayedNotification = Boolean.parseBoolean(enableImDisplayedNotification);
                } else {
                    // If ImSendDisplayedNotifications has no row, the carried-over setting
                    // defaults to enabled.
                    imDisplayedNotification = true;
                }
                cursor.close();
                // Delete obsoleted parameters
                List<String> deleteParams = new ArrayList<>(2);
                deleteParams.add("RoamingAuthorized");
                deleteParams.add("ImSendDisplayedNotifications");
                // The old flag's value has already been read, so deleting it here is safe. Its
                // value reappears below under ChatDisplayedNotification, and RoamingAuthorized is
                // removed with it.
                deleteParameters(db, deleteParams);
                // Add new parameters
                HashMap<String, String> params = new HashMap<>(12);
                params.put("CapabilityFileTransferHttp", "true");
                params.put("ChatDisplayedNotification",
                        String.valueOf(imDisplayedNotification));
                params.put("MaxIpCallSessions", "1");
                params.put("FtHttpServerAddr", "");
                params.put("FtHttpServerLogin", "");
                params.put("FtHttpServerPassword", "");
                params.put("FtProtocol", "MSRP");
                params.put("CapabilityIPVoiceCall", "false");
                params.put("CapabilityIPVideoCall", "false");
                params.put("CapabilityGroupChatSF", "false");
                params.put("CapabilityFileTransferSF", "false");
                params.put("MaxIpcallLogEntries", "200");
                addParameters(db, 0x4F, params);
            }

            // Stored as an absolute path under external storage, encrypted with the 0x51 scheme.
            if (upgradeFromVersion < 0x52) {
                addPathParam(db, 0x51, "DirectoryPathMalamal",
                        "/Message+ Files//My Paintings");
            }

            if (upgradeFromVersion < 0x53) {
                addPathParam(db, 0x52, "DirectoryPathWallpapers",
                        "/Message+ Files//My Wallpapers");
            }

            // Thumbnail path and new switches are added, while two capability flags are forced to
            // false only where their rows exist.
            if (upgradeFromVersion < 0x56) {
                addPathParam(db, 0x55, "DirectoryPathThumbnails",
                        "/Message+ Files//.thumbnails");
                updateParameter(db, 0x55, "CapabilityFileTransferThumbnail", false);
                addParameter(db, 0x55, "CapabilityImGroupSession", true);
                addParameter(db, 0x55, "FtAlwaysOn", false);
                addParameter(db, 0x55, "ConvergentMessagingUx", true);
                updateParameter(db, 0x55, "CapabilityGeoLocationPush", false);
                addParameter(db, 0x55, "CapabilityDtagGeoLocationPush", false);
            }

            if (upgradeFromVersion < 0x57) {
                addParameter(db, 0x56, "MSISDN", "");
            }

            if (upgradeFromVersion < 0x58) {
                addParameter(db, 0x57, "CapabilityDtagFileTransferThumbnail", false);
            }

            if (upgradeFromVersion < 0x59) {
                updateParameter(db, 0x53, "CapabilityFileTransferThumbnail", false);
            }
            if (upgradeFromVersion < 0x5A) {
                addParameter(db, 0x59, "CapabilitySipAutomata", false);
            }

            // Moves the provisioning address to a new key. The old value is decrypted here because
            // addParameter encrypts it again with the 0x5B scheme. If the old row is absent, the
            // new key gets an empty string.
            if (upgradeFromVersion < 0x5C) {
                String preprovisioningAddress = "";
                Cursor cursor = db.query(TABLE,
                        null, "key = ?", 
                        new String[] {"ProvisioningAddress"}, 
                        null, null, null);
                if (cursor != null && cursor.moveToNext()) {
                    preprovisioningAddress = cursor.getString(2);
                    preprovisioningAddress = CryptoUtils.getInstance().decrypt(preprovisioningAddress);
                }
                cursor.close();

                addParameter(db, 0x5B, "SecondaryProvisioningAddress",
                        preprovisioningAddress);
                addParameter(db, 0x5B, "SecondaryProvisioningAddressOnly", false);

                // The old key is removed only after its value has been copied to
                // SecondaryProvisioningAddress.
                deleteParameter(db, "ProvisioningAddress");
            }
            if (upgradeFromVersion < 0x5D) {
                updateParameter(db, 0x5C, "RegisterExpirePeriod", 600000);
            }
            if (upgradeFromVersion < 0x5E) {
                updateParameter(db, 0x5D, "SessionRefreshExpirePeriod", 1800);
            }

            // Seeds GsmaRelease with the default profile. The 0x81 step relies on this when it
            // skips converting databases older than 0x5F.
            if (upgradeFromVersion < 0x5F) {
                addParameter(db, 0x5E, "GsmaRelease",
                        RcsSettingsData.DEFAULT_VALUE_PROVISIONED_RCS_PROFILE);
            }

            if (upgradeFromVersion < 0x60) {
                boolean activationState;
                Cursor cursor = db.query(TABLE,
                        null, "key = ?",
                        new String[] { "ServiceActivated" }, null, null, null);
                if (cursor.moveToNext()) {
                    // ServiceActivated is a plain-text key, so its value is parsed without
                    // decrypting. If there is no row, the state defaults to true.
                    activationState = Boolean.parseBoolean(cursor.getString(2));
                } else {// Default state
                    activationState = true;
                }
                cursor.close();
                // The state read from the table is passed to GsmaUtils with the application
                // context; this step adds or changes no rows.
                GsmaUtils.setClientActivationState(ctx.getApplicationContext(), activationState);
            }

            // Adds the call-related defaults that onCreate also writes, so upgraded and freshly
            // created databases carry the same keys.
            if (upgradeFromVersion < 0x61) {
                addParameter(db, 0x60, "beIPVoiceCallAuth", 15);
                addParameter(db, 0x60, "beIPVideoCallAuth", 15);
                addParameter(db, 0x60, "beIPCallBreakOut", false);
                addParameter(db, 0x60, "beIPCallBreakOutCS", false);

                addParameter(db, 0x60, "beIPVideoCallUpgradeFromCS", false);
                addParameter(db, 0x60, "beIPVideoCallUpgradeOnCapError", false);
                addParameter(db, 0x60, "beIPVideoCallUpgradeAttemptEarly", false);
                addParameter(db, 0x60, "e2eIPCallLabel", "");
                addParameter(db, 0x60, "breakoutIPCallLabel", "");
                addParameter(db, 0x60, "e2eVoiceCapabilityHandling", false);

            }
            if (upgradeFromVersion < 0x62) {
                addParameter(db, 0x61, "TcpFallback", true);
            }
            if (upgradeFromVersion < 0x63) {
                addParameter(db, 0x62, "FtHttpAlwaysOn", false);
            }
            if (upgradeFromVersion < 0x64) {
                // Goes through the long overload, so the value is stored as "0".
                addParameter(db, 0x63, "lastTimeActive", 0L);
            }
            if (upgradeFromVersion < 0x65) {
                addParameter(db, 0x64, "ServerCertCheckEnabled", true);
                addParameter(db, 0x64, "ServerCertDateCheckEnabled", true);
            }
            // Second re-encryption pass, from the IMEI key to the ANDROID_ID key. Rows written by
            // earlier steps with versions from 78 to 101, such as TcpFallback at 0x61, still use
            // the IMEI legacy key and are converted here along with older rows.
            if (upgradeFromVersion < 0x67) {
                // Re-encrypt values from the IMEI key to the Android ID key
                Cursor cursor = db.query(TABLE,
                        null, null, null, null, null, null);
                Map<String, String> backupGroup2 = new HashMap<>();
                while (cursor.moveToNext()) {
                    String key = null;
                    int iKey = cursor.getColumnIndex("key");
                    if (iKey != -1) {
                        key = cursor.getString(iKey);
                    }
                    String value = null;
                    int iValue = cursor.getColumnIndex("value");
                    if (iValue != -1) {
                        value = cursor.getString(iValue);
                    }
                    // Plain-text keys and rows with null columns are left as they are.
                    if (key == null || value == null || NON_ENCRYPTED_KEYS.contains(key)) {
                        continue;
                    }
                    backupGroup2.put(key, value);
                }
                if (!backupGroup2.isEmpty()) {
                    CryptoUtils.getInstance().encryptLegacyData(backupGroup2,
                            CryptoUtils.KeyVersion.IMEI,
                            CryptoUtils.KeyVersion.ANDROID_ID);
                    for (Map.Entry<String, String> entry : backupGroup2.entrySet()) {
                        String whereClause = "key=\"" + entry.getKey() + "\"";
                        ContentValues values = new ContentValues();
                        values.put("key", entry.getKey());
                        values.put("value", entry.getValue());
                        db.update(TABLE,
                                values,
                                whereClause,
                                null);
                    }
                }
                cursor.close();
            }

            // These calls use the version-less overloads, so the values are encrypted with the
            // current scheme.
            if (upgradeFromVersion < 0x68) {
                addParameter(db, "AllowRcsExtensions", false);
                addParameter(db, "ExtensionsMaxMsrpSize", 0);
            }

            if (upgradeFromVersion < 0x69) {
                addParameter(db, 0x68, "SimLessProvisioningAddress",
                        "config.rcs.mnc001.mcc262.pub.3gppnetwork.org");
            }

            if (upgradeFromVersion < 0x6B) {
                addParameter(db, 0x6A, "RoamingAuthorized", true);
            }

            if (upgradeFromVersion < 0x6C) {
                addParameter(db, 0x6B, "LeakAnalyzeEnabled", false);
            }

            if (upgradeFromVersion < 0x6D) {
                addParameter(db, 0x6C, "StethoEnabled", false);
            }
            if (upgradeFromVersion < 0x6E) {
                deleteParameter(db, "UserAutoAcceptFileTransfer");
                updateParameter(db, 0x6D, "UserAutoAcceptFileTransferRoaming", false);
                // The new value comes from the RcsSettings singleton rather than from this
                // database: 1 if file transfers are auto-accepted, otherwise 0. The update only
                // takes effect if AutoAcceptFileTransfer already has a row.
                if (RcsSettings.getInstance().isFileTransferAutoAccepted()) {
                    updateParameter(db, 0x6D, "AutoAcceptFileTransfer", 1);
                } else {
                    updateParameter(db, 0x6D, "AutoAcceptFileTransfer", 0);
                }

            }
            if (upgradeFromVersion < 0x6F) {
                deleteParameter(db, "EcExtensionOn");

                addParameter(db, 0x6E, "EncallEnabled", true);
                addParameter(db, 0x6E, "enCallComposerAuth", true);
                addParameter(db, 0x6E, "enCallComposerIdleDuration", 180);
                addParameter(db, 0x6E, "enCallUnansweredAuth", true);

            }
            if (upgradeFromVersion < 0x71) {
                addParameter(db, 0x6F, "enCallSharedSketchAuth", true);
                addParameter(db, 0x6F, "enCallSharedMapAuth", true);
            }

            if (upgradeFromVersion < 0x72) {
                addParameter(db, 0x71, "rcsVersion",
                        RcsVersion.RCS5_1.toString());
                addParameter(db, 0x71, "rcsProfile",
                        RcsSettingsData.DEFAULT_VALUE_SUPPORTED_RCS_PROFILE.toString());
            }

            if (upgradeFromVersion < 0x73) {
                addParameter(db, 0x72, "sipStackLoggerEnabled", false);
            }

            if (upgradeFromVersion < 0x74) {
                updateParameter(db, 0x73, "RegisterExpirePeriod", 600000);
            }

            if (upgradeFromVersion < 0x75) {
                addParameter(db, 0x74, "MaxRramDuration", 600);
            }

            if (upgradeFromVersion < 0x76) {
                addParameter(db, 0x75, "GcmSecuredProvisioningEnabled", true);

                addParameter(db, 0x75, "FakeIdEnabled", false);
                addParameter(db, 0x75, "FakeModel");
                addParameter(db, 0x75, "FakeVendor");
                addParameter(db, 0x75, "FakeClientVendor");
                addParameter(db, 0x75, "FakeOs");
                addParameter(db, 0x75, "FakeClientVersion");

                updateParameter(db, 0x75, "rcsVersion",
                        RcsVersion.RCS5_1.toString());
            }

            if (upgradeFromVersion < 0x77) {
                addParameter(db, 0x76, "SecureMsrpOverPS", false);
            }

            if (upgradeFromVersion < 0x78) {
                addParameter(db, 0x77, "AllowLastSeenActive", false);
            }

            if (upgradeFromVersion < 0x79) {
                // The account-deleted flag is read from the registry and defaults to false when no
                // RegistryFactory is available. A deleted account also switches ServiceActivated
                // off. The flag is then copied to its own settings key.
                updateParameter(db, 0x78, "ProvisioningTermsAccepted", true);
                RegistryFactory registryFactory = RegistryFactory.getFactory();
                boolean isAccountDeleted = false;
                if (registryFactory != null) {
                    isAccountDeleted = registryFactory.readBoolean("RcsAccountManualyDeleted", false);
                }
                if (isAccountDeleted) {
                    updateParameter(db, 0x78, "ServiceActivated", false);
                }
                addParameter(db, 0x78, "rcsAccountManualyDeleted", isAccountDeleted);
            }

            if (upgradeFromVersion < 0x7A) {
                // Re-resolves every directory path against the current external storage location;
                // keys without a row are left missing.
                updatePathParameter(db, 0x79, "DirectoryPathFiles",
                        "/Message+ Files/");
                updatePathParameter(db, 0x79, "DirectoryPathMalamal",
                        "/Message+ Files//My Paintings");
                updatePathParameter(db, 0x79, "DirectoryPathPhotos",
                        "/Message+ Files/");
                updatePathParameter(db, 0x79, "DirectoryPathStickers",
                        "/Message+ Files//.stickers");
                updatePathParameter(db, 0x79, "DirectoryPathThumbnails",
                        "/Message+ Files//.thumbnails");
                updatePathParameter(db, 0x79, "DirectoryPathVideos",
                        "/Message+ Files/");
                updatePathParameter(db, 0x79, "DirectoryPathWallpapers",
                        "/Message+ Files//My Wallpapers");
            }

            if (upgradeFromVersion < 0x7B) {
                addParameter(db, 0x7A, RcsSettingsData.WEB_EXTENSION_ENABLED, false);
                addParameter(db,
                        0x7A,
                        RcsSettingsData.WEB_EXTENSION_BROWSER_ROOT_URL,
                        "");
                addParameter(db, 0x7A, RcsSettingsData.WEB_EXTENSION_SERVER_URL, "");
                addParameter(db, 0x7A, RcsSettingsData.ICE_SERVERS, "");
            }

            if (upgradeFromVersion < 0x7C) {
                deleteParameter(db, "CapabilityDtagGeoLocationPush");
            }

            if (upgradeFromVersion < 0x7D) {
                updateParameter(db, 0x7C, "ProvisioningVersion", "0");
            }
            if (upgradeFromVersion < 0x7E) {
                // With no value given, RCS_DISABLED_STATE is stored as an empty string here,
                // whereas onCreate stores "0".
                addParameter(db, 0x7D, RcsSettingsData.RCS_DISABLED_STATE);
                addParameter(db, 0x7D, RcsSettingsData.USER_ALIAS_AUTH, true);
                addParameter(db, 0x7D, RcsSettingsData.MSG_FALLBACK_DEFAULT, -1);
                addParameter(db, 0x7D, RcsSettingsData.FT_FALLBACK_DEFAULT, -1);
                addParameter(db, 0x7D, RcsSettingsData.MAX_CHAT_MSG_SIZE, 8192);
                addParameter(db, 0x7D, RcsSettingsData.CHAT_REVOKE_TIMER, 0);
                addParameter(db, 0x7D, RcsSettingsData.FT_HTTP_FALLBACK_SERVICE, 0);
                addParameter(db, 0x7D, RcsSettingsData.MAX_FILE_TRANSFER_SIZE_INCOMING, 0);
                addParameter(db, 0x7D, RcsSettingsData.RECONNECT_GUARD_TIMER, 0);
                addParameter(db, 0x7D, RcsSettingsData.CFS_TRIGGER, false);
                addParameter(db, 0x7D, RcsSettingsData.MESSAGING_MAX_1_TO_MANY_RECIPIENTS, 1);
                addParameter(db, 0x7D, RcsSettingsData.ONE_TO_MANY_SELECTED_TECH, 1);
                addParameter(db, 0x7D, RcsSettingsData.DISPLAY_NOTIFICATION_SWITCH, false);
                addParameter(db, 0x7D, RcsSettingsData.FT_MAX_1_TO_MANY_RECIPIENTS, 0);
                addParameter(db, 0x7D, RcsSettingsData.SERVICE_AVAILABILITY_INFO_EXPIRY, 60);
                addParameter(db, 0x7D, RcsSettingsData.INITIAL_ADDRESS_BOOK_SCAN, true);
                addParameter(db, 0x7D,
                        RcsSettingsData.NO_RCS_CAPABILITY_EXPIRY_TIMEOUT,
                        86400);
                addParameter(db, 0x7D,
                        RcsSettingsData.SIP_DEFAULT_PROTOCOL_FOR_MOBILE_ROAMING,
                        "TCP");
                addParameter(db, 0x7D, RcsSettingsData.SECURE_MSRP_OVER_PS_ROAMING, false);
                addParameter(db, 0x7D, RcsSettingsData.FIRST_TIME_REGISTER, true);
                addParameter(db,
                        0x7D,
                        "CapabilityDiscoveryMechanism",
                        2);
            }
            if (upgradeFromVersion < 0x7F) {
                deleteParameter(db, "UserConvergentMessagingUx");
            }
            if (upgradeFromVersion < 0x80) {
                updateParameter(db, 0x7F, RcsSettingsData.NO_RCS_CAPABILITY_EXPIRY_TIMEOUT,
                        86400);
            }
            if (upgradeFromVersion < 0x81) {
                // For databases older than 0x5F, GsmaRelease was just written with the default by
                // the earlier step, so only older stored values need converting.
                if (upgradeFromVersion >= 0x5F) {
                    // For databases older than 0x5F, GsmaRelease already holds the default.
                    // Otherwise, a stored value that RcsProfile.parse does not recognise is read
                    // as an integer and mapped through RcsProfile.parse(int). For example, a
                    // stored "abc" is neither a profile name nor a number, so the catch clears
                    // both GsmaRelease and ProvisioningVersion.
                    Cursor cursor = db.query(TABLE, null,
                            "key = ?",
                            new String[] { "GsmaRelease" }, null, null, null);
                    if (cursor != null && cursor.moveToNext()) {
                        String alias = cursor.getString(2);
                        alias = CryptoUtils.getInstance().decrypt(alias, USERPROFILE_ENCRYPTED);
                        if (!TextUtils.isEmpty(alias)) {
                            if (RcsProfile.parse(alias) == RcsProfile.UNKNOWN) {
                                try {
                                    int provisioningVersion = Integer.parseInt(alias);
                                    updateParameter(db, 0x80, "GsmaRelease",
                                            RcsProfile.parse(provisioningVersion));
                                } catch (NumberFormatException e) {
                                    updateParameter(db, 0x80, "GsmaRelease", "");
                                    updateParameter(db, 0x80, "ProvisioningVersion",
                                            "");
                                }
                            }
                        }
                    }
                    CloseableUtils.close(cursor);
                }
                // These run for every database older than 0x81, whatever the GsmaRelease branch
                // did, and are written through the RcsParameter overload.
                updateParameter(db, 0x80, "rcsProfile", RcsProfile.UP_T);
                updateParameter(db, 0x80, "rcsVersion", RcsVersion.RCS6_0);
            }

            if (upgradeFromVersion < 0x82) {
                updateParameter(db, 0x81, RcsSettingsData.FT_HTTP_FALLBACK_SERVICE, 0);
            }

            if (upgradeFromVersion < 0x83) {
                Cursor cursor = db.query(TABLE,
                        null, "key = ?",
                        new String[] { "ImsUsername" }, null, null, null);
                // Wraps the decrypted ImsUsername in PublicUserIdentities and stores the text that
                // object produces, encrypted with the 0x82 scheme. If there is no row, nothing
                // changes.
                if (cursor != null && cursor.moveToNext()) {
                    String alias = cursor.getString(2);
                    alias = CryptoUtils.getInstance().decrypt(alias, USERPROFILE_ENCRYPTED);
                    updateParameter(db, 0x82, "ImsUsername",
                            new PublicUserIdentities(alias));
                }
                CloseableUtils.close(cursor);
            }
            if (upgradeFromVersion < 0x84) {
                updateParameter(db, 0x83, "ImeiDeviceId", false);
            }
            if (upgradeFromVersion < 0x85) {
                addParameter(db, 0x84, "MasterSwitch", true);
            }
            if (upgradeFromVersion < 0x86) {
                addParameter(db, 0x85, "ImMsgTech", 0);
            }
            if (upgradeFromVersion < 0x87) {
                updatePathParameter(db, 0x86, "DirectoryPathStickers", "/Message+ Files//.stickers");
            }
            if (upgradeFromVersion < 0x88) {
                addParameter(db, 0x87, RcsSettingsData.Q_VALUE);
            }
            if (upgradeFromVersion < 0x89) {
                deleteParameter(db, "ConvergentMessagingUx");
            }
            if (upgradeFromVersion < 0x8a) {
                addParameter(db, 0x89, "standaloneMsgAuth", 0);
            }
            if (upgradeFromVersion < 0x8b) {
                addParameter(db, 0x8a, RcsSettingsData.SIM_AGNOTISC_MODE, false);
            }
            if (upgradeFromVersion < 0x8c) {
                updateParameter(db, 0x8b, "rcsProfile",
                        RcsSettingsData.DEFAULT_VALUE_SUPPORTED_RCS_PROFILE.toString());
            }
            if (upgradeFromVersion < 0x8d) {
                updateParameter(db, 0x8c, "rcsVersion", RcsSettingsData.DEFAULT_VALUE_RCS_VERSION);
            }
            if (upgradeFromVersion < 0x8e) {
                // TelUriFormat is a plain-text key, so "true" is stored unencrypted.
                updateParameter(db, 0x8d, "TelUriFormat", true);
            }
            if (upgradeFromVersion < 0x8f) {
                // New databases get their keys only from onCreate, and existing ones only from
                // these steps. That is why GROUPCHAT_DATA_MANAGEMENT is also added at the end of
                // onCreate, and why a new key needs an entry in both places together with a step
                // at a threshold above the previous DATABASE_VERSION.
                addParameter(db, 0x8e, RcsSettingsData.GROUPCHAT_DATA_MANAGEMENT, false);
            }
        }

        /**
         * Create database table
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Columns are created in the order _id, key, value. The upgrade steps depend on this
            // when they read the value with getString(2).
            db.execSQL("CREATE TABLE " + TABLE + " (_id integer primary key autoincrement,"
                    + "key TEXT,value TEXT);");

            // Get default settings from configuration
            String defaultMSISDN = RcsSettings.getDefaultMSISDN(ctx);

            // Supplies the default CountryCode; the default MSISDN read just above also seeds the
            // user identity keys.
            OemConfiguration conf = new OemConfiguration(ctx);

            // Add parameters
            addParameter(db, "MasterSwitch", true);
            // Every default goes through the version-less overloads, so it is encrypted with the
            // current scheme unless its key is in NON_ENCRYPTED_KEYS. Each call deletes the key
            // before inserting it, so the table ends up with one row per key.
            addParameter(db, "ServiceActivated", false);
            addParameter(db, "RoamingAuthorized", true);
            addParameter(db, "PresenceInvitationRingtone", "");
            addParameter(db, "PresenceInvitationVibrate", true);
            addParameter(db, "CShInvitationRingtone", "");
            addParameter(db, "CShInvitationVibrate", true);
            addParameter(db, "CShAvailableBeep", true);
            addParameter(db, "FileTransferInvitationRingtone", "");
            addParameter(db, "FileTransferInvitationVibrate", true);
            addParameter(db, "ChatInvitationRingtone", "");
            addParameter(db, "ChatInvitationVibrate", true);

            addParameter(db, "ChatDisplayedNotification", true);

            addParameter(db, "Freetext1", ctx.getString(R.string.rcs_settings_label_default_freetext_1));
            addParameter(db, "Freetext2", ctx.getString(R.string.rcs_settings_label_default_freetext_2));
            addParameter(db, "Freetext3", ctx.getString(R.string.rcs_settings_label_default_freetext_3));
            addParameter(db, "Freetext4", ctx.getString(R.string.rcs_settings_label_default_freetext_4));

            addParameter(db, "MinBatteryLevel", 0);
            addParameter(db, "MaxPhotoIconSize", 256);
            addParameter(db, "MaxFreetextLength", 100);
            addParameter(db, "MaxGeolocLabelLength", 100);
            addParameter(db, "GeolocExpirationTime", 3600);
            addParameter(db, "MinStorageCapacity", 10240);
            addParameter(db, "MaxChatParticipants", 10);
            addParameter(db, "MaxChatMessageLength", 1000);
            addParameter(db, "MaxGroupChatMessageLength", 100);
            addParameter(db, "ChatIdleDuration", 300);
            addParameter(db, "MaxFileTransferSize", 3072);
            addParameter(db, "WarnFileTransferSize", 2048);
            addParameter(db, "MaxImageShareSize", 3072);
            addParameter(db, "MaxVideoShareDuration", 54000);
            addParameter(db, "MaxChatSessions", 50);
            addParameter(db, "MaxFileTransferSessions", 4);
            addParameter(db, "MaxIpCallSessions", 1);
            addParameter(db, "SmsFallbackService", true);
            addParameter(db, "StoreForwardServiceWarning", false);
            addParameter(db, "AutoAcceptChat", false);
            addParameter(db, "AutoAcceptGroupChat", true);
            addParameter(db, "AutoAcceptFileTransfer", -1);
            addParameter(db, "ImSessionStart", 1);
            addParameter(db, "UserAutoAcceptFileTransferRoaming", false);
            // The default MSISDN is used four times: wrapped in PublicUserIdentities for
            // ImsUsername, and stored as-is for ImsDisplayName, ImsPrivateId and MSISDN.
            addParameter(
                    db,
                    "ImsUsername",
                    new PublicUserIdentities(defaultMSISDN));
            addParameter(db, "ImsDisplayName", defaultMSISDN);
            addParameter(db, "ImsHomeDomain", "pcscf.ims.operator.example");
            addParameter(db, "ImsPrivateId", defaultMSISDN);
            addParameter(db, "ImsPassword", "5555");
            addParameter(db, "ImsRealm", "");
            addParameter(db, "ImsOutboundProxyAddrForMobile", "");
            addParameter(db, "ImsOutboundProxyPortForMobile", 5081);
            addParameter(db, "ImsOutboundProxyAddrForWifi", "");
            addParameter(db, "ImsOutboundProxyPortForWifi", 5081);
            addParameter(db, "XdmServerAddr", "");
            addParameter(db, "XdmServerLogin", "");
            addParameter(db, "XdmServerPassword", "");
            addParameter(db, "FtHttpServerAddr", "");
            addParameter(db, "FtHttpServerLogin", "");
            addParameter(db, "FtHttpServerPassword", "");
            addParameter(db, "FtProtocol", "MSRP");
            addParameter(db, "ImConferenceUri", "sip:foo@bar");
            addParameter(db, "EndUserConfReqUri", "");
            addParameter(db, "CountryCode", conf.getCountryCode());
            addParameter(db, "CountryAreaCode", "0");
            addParameter(db, "MSISDN", defaultMSISDN);
            addParameter(db, "CapabilityCsVideo", false);
            addParameter(db, "CapabilityImageShare", true);
            addParameter(db, "CapabilityVideoShare", true);
            addParameter(db, "CapabilityIPVoiceCall", false);
            addParameter(db, "CapabilityIPVideoCall", false);
            addParameter(db, "CapabilityImSession", true);
            addParameter(db, "CapabilityImGroupSession", true);
            addParameter(db, "CapabilityFileTransfer", true);
            addParameter(db, "CapabilityFileTransferHttp", true);
            addParameter(db, "CapabilityPresenceDiscovery", false);
            addParameter(db, "CapabilitySocialPresence", false);
            addParameter(db, "CapabilityGeoLocationPush", false);
            addParameter(db, "CapabilityFileTransferThumbnail", false);
            addParameter(db, "CapabilityGroupChatSF", false);
            addParameter(db, "CapabilityFileTransferSF", false);
            addParameter(db, "CapabilityStickers", true);
            addParameter(db, "CapabilityRcsExtensions", "");
            addParameter(db, "ImsServicePollingPeriod", 300);
            addParameter(db, "SipListeningPort", 5081);
            addParameter(db, "SipDefaultProtocolForMobile", "TCP");
            addParameter(db, "SipDefaultProtocolForWifi", "TCP");
            addParameter(db, "ServerCertCheckEnabled", true);
            addParameter(db, "ServerCertDateCheckEnabled", true);
            // Resolved against external storage when the table is created, like every addPathParam
            // key.
            addPathParam(db, "TlsCertificateRoot", "/DTCertificates");
            addParameter(db, "TlsCertificateIntermediate", "");
            addParameter(db, "SipTransactionTimeout", 120);
            addParameter(db, "DefaultMsrpPort", 20000);
            addParameter(db, "DefaultRtpPort", 10000);
            addParameter(db, "MsrpTransactionTimeout", 30);
            addParameter(db, "RegisterExpirePeriod", 600000);
            addParameter(db, "RegisterRetryBaseTime", 30);
            addParameter(db, "RegisterRetryMaxTime", 1800);
            addParameter(db, "PublishExpirePeriod", 3600);
            addParameter(db, "RevokeTimeout", 300);
            addParameter(db, "ImsAuhtenticationProcedureForMobile", "DIGEST");
            addParameter(db, "ImsAuhtenticationProcedureForWifi", "DIGEST");
            addParameter(db, "TelUriFormat", true);
            addParameter(db, "RingingPeriod", 60);
            addParameter(db, "SubscribeExpirePeriod", 3600);
            addParameter(db, "IsComposingTimeout", 5);
            addParameter(db, "SessionRefreshExpirePeriod", 1800);
            addParameter(db, "PermanentState", true);
            addParameter(db, "TraceActivated", true);
            addParameter(db, "TraceLevel", "WARN");
            addParameter(db, "SipTraceActivated", false);
            addPathParam(db, "SipTraceFile", "/sip.txt");
            addParameter(db, "MediaTraceActivated", false);
            addParameter(db, "CapabilityRefreshTimeout", 5);
            addParameter(db, "CapabilityExpiryTimeout", 86400);
            addParameter(db, "CapabilityPollingPeriod", 3600);
            addParameter(db, "ImAlwaysOn", false);
            addParameter(db, "FtAlwaysOn", false);
            addParameter(db, "MaxRramDuration", 600);
            addParameter(db, "FtHttpAlwaysOn", false);
            addParameter(db, "ImUseReports", true);
            addParameter(db, "PhoneContext", "");
            addParameter(db, "NetworkAccess", -1);
            addParameter(db, "SipTimerT1", 2000);
            addParameter(db, "SipTimerT2", 16000);
            addParameter(db, "SipTimerT4", 17000);
            addParameter(db, "SipKeepAlive", true);
            addParameter(db, "SipKeepAlivePeriod", 60);
            addParameter(db, "RcsApn", "");
            addParameter(db, "RcsOperator", "");
            addParameter(db, "MaxChatLogEntries", 500);
            addParameter(db, "MaxRichcallLogEntries", 200);
            addParameter(db, "MaxIpcallLogEntries", 200);
            addParameter(db, "GRUU", true);
            addParameter(db, "ImeiDeviceId", false);
            addParameter(db, "CpuAlwaysOn", false);
            // Autoconfig is a plain-text key, so "1" is stored unencrypted.
            addParameter(db, "Autoconfig", 1);
            addParameter(db, "ProvisioningTermsAccepted", true);
            addParameter(db, "ProvisioningVersion", "0");
            addParameter(db, "ProvisioningToken", "");
            addParameter(db, "SecondaryProvisioningAddress", "");
            addParameter(db, "SecondaryProvisioningAddressOnly", false);

            addParameter(db, "SimLessProvisioningAddress",
                    "config.rcs.mnc001.mcc262.pub.3gppnetwork.org");

            // Add path parameters
            addPathParam(db, "DirectoryPathPhotos", "/Message+ Files/");
            addPathParam(db, "DirectoryPathVideos", "/Message+ Files/");
            addPathParam(db, "DirectoryPathFiles", "/Message+ Files/");
            addPathParam(db, "DirectoryPathStickers",
                    "/Message+ Files//.stickers");
            addPathParam(db, "DirectoryPathMalamal",
                    "/Message+ Files//My Paintings");
            addPathParam(db, "DirectoryPathWallpapers",
                    "/Message+ Files//My Wallpapers");
            addPathParam(db, "DirectoryPathThumbnails",
                    "/Message+ Files//.thumbnails");

            addParameter(db, "SecureMsrpOverPS", false);

            addParameter(db, "SecureMsrpOverWifi", false);

            addParameter(db, "SecureRtpOverWifi", false);

            addParameter(db, "CapabilityDtagFileTransferThumbnail", false);
            addParameter(db, "CapabilitySipAutomata", false);
            // The same default as the 0x5F upgrade step, so databases created here and databases
            // upgraded past 0x5F start from one value.
            addParameter(db, "GsmaRelease",
                    RcsSettingsData.DEFAULT_VALUE_PROVISIONED_RCS_PROFILE);

            addParameter(db, "rcsVersion", RcsSettingsData.DEFAULT_VALUE_RCS_VERSION);
            addParameter(db, "rcsProfile", RcsSettingsData.DEFAULT_VALUE_SUPPORTED_RCS_PROFILE);

            addParameter(db, "beIPVoiceCallAuth", 15);
            addParameter(db, "beIPVideoCallAuth", 15);
            addParameter(db, "beIPCallBreakOut", false);
            addParameter(db, "beIPCallBreakOutCS", false);
            addParameter(db, "beIPVideoCallUpgradeFromCS", false);
            addParameter(db, "beIPVideoCallUpgradeOnCapError", false);
            addParameter(db, "beIPVideoCallUpgradeAttemptEarly", false);
            addParameter(db, "e2eIPCallLabel", "");
            addParameter(db, "breakoutIPCallLabel", "");
            addParameter(db, "e2eVoiceCapabilityHandling", false);
            addParameter(db, "TcpFallback", true);
            addParameter(db, "AllowLastSeenActive", false);
            addParameter(db, "lastTimeActive", 0L);
            addParameter(db, "AllowRcsExtensions", false);
            addParameter(db, "ExtensionsMaxMsrpSize", 0);

            addParameter(db, "LeakAnalyzeEnabled", false);
            addParameter(db, "StethoEnabled", false);

            addParameter(db, "GcmSecuredProvisioningEnabled", true);
            addParameter(db, "FakeIdEnabled", false);
            addParameter(db, "FakeModel");
            addParameter(db, "FakeVendor");
            addParameter(db, "FakeClientVendor");
            addParameter(db, "FakeOs");
            addParameter(db, "FakeClientVersion");

            addParameter(db, "EncallEnabled", true);
            addParameter(db, "enCallComposerAuth", true);
            addParameter(db, "enCallComposerIdleDuration", 180);
            addParameter(db, "enCallUnansweredAuth", true);
            addParameter(db, "enCallSharedSketchAuth", true);
            addParameter(db, "enCallSharedMapAuth", true);
            addParameter(db, "sipStackLoggerEnabled", false);

            addParameter(db, "rcsAccountManualyDeleted", false);

            addParameter(db, RcsSettingsData.WEB_EXTENSION_ENABLED, false);
            addParameter(db, RcsSettingsData.WEB_EXTENSION_BROWSER_ROOT_URL, "");
            addParameter(db, RcsSettingsData.WEB_EXTENSION_SERVER_URL, "");
            addParameter(db, RcsSettingsData.ICE_SERVERS, "");

            // Stored as "0" here, whereas the 0x7E upgrade step writes an empty string for the
            // same key.
            addParameter(db, RcsSettingsData.RCS_DISABLED_STATE, "0");
            addParameter(db, RcsSettingsData.USER_ALIAS_AUTH, true);
            addParameter(db, RcsSettingsData.MSG_FALLBACK_DEFAULT, -1);
            addParameter(db, RcsSettingsData.FT_FALLBACK_DEFAULT, -1);
            addParameter(db, RcsSettingsData.MAX_CHAT_MSG_SIZE, 8192);
            addParameter(db, RcsSettingsData.CHAT_REVOKE_TIMER, 0);
            addParameter(db, RcsSettingsData.FT_HTTP_FALLBACK_SERVICE, 0);
            addParameter(db, RcsSettingsData.MAX_FILE_TRANSFER_SIZE_INCOMING, 0);
            addParameter(db, RcsSettingsData.RECONNECT_GUARD_TIMER, 0);
            addParameter(db, RcsSettingsData.CFS_TRIGGER, false);
            addParameter(db, RcsSettingsData.MESSAGING_MAX_1_TO_MANY_RECIPIENTS, 1);
            addParameter(db, RcsSettingsData.ONE_TO_MANY_SELECTED_TECH, 1);
            addParameter(db, RcsSettingsData.DISPLAY_NOTIFICATION_SWITCH, false);
            addParameter(db, RcsSettingsData.FT_MAX_1_TO_MANY_RECIPIENTS, 0);
            addParameter(db, RcsSettingsData.SERVICE_AVAILABILITY_INFO_EXPIRY, 60);
            addParameter(db, RcsSettingsData.INITIAL_ADDRESS_BOOK_SCAN, true);
            addParameter(db, RcsSettingsData.NO_RCS_CAPABILITY_EXPIRY_TIMEOUT, 86400);
            addParameter(db,
                    RcsSettingsData.SIP_DEFAULT_PROTOCOL_FOR_MOBILE_ROAMING,
                    "TCP");
            addParameter(db, RcsSettingsData.SECURE_MSRP_OVER_PS_ROAMING, false);
            addParameter(db, RcsSettingsData.FIRST_TIME_REGISTER, true);
            addParameter(db, "CapabilityDiscoveryMechanism", 2);
            addParameter(db, "ImMsgTech", 0);
            addParameter(db, RcsSettingsData.Q_VALUE);
            addParameter(db, "standaloneMsgAuth", 0);
            addParameter(db, RcsSettingsData.SIM_AGNOTISC_MODE, false);

            addParameter(db, RcsSettingsData.GROUPCHAT_DATA_MANAGEMENT, false);
        }

        /**
         * On upgrade database
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Hands the actual migration to DatabaseUpgradeHelper, passing this helper as the
            // IDatabaseUpgrade whose execVersionUpgradeScript holds the steps.
            DatabaseUpgradeHelper.execUpgrade(this, db, oldVersion, newVersion);
        }


        /**
         * Drop all tables
         *
         * @param db Db
         */
        public void onDrop(SQLiteDatabase db) {
            // Drops only the settings table. The <0x44 upgrade step calls this just before
            // onCreate to rebuild the table.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        }
    }

    /**
     * @return true if the operation is successful
     * */
    public static boolean isSuccess(@Nullable Bundle bundle) {
        // False for a null bundle, and false when DB_ACTION_SUCCESS is absent, through the false
        // default of getBoolean.
        return bundle != null && bundle.getBoolean(DB_ACTION_SUCCESS, false);
    }

    /**
     * @return a bundle holding the operation result
     */
    private static Bundle result(boolean success) {
        // Every value returned by call is built here, so callers read the outcome with isSuccess.
        Bundle b = new Bundle();
        b.putBoolean(DB_ACTION_SUCCESS, success);
        return b;
    }

    /**
     *
     * reset rcs settings db
     *
     * @return the bundle with the result of the reset operation
     */
    private Bundle resetDB(Context ctx) {
        // Order matters: the write lock waits for all readers; closing the helper releases its
        // file handle before the file is deleted; onCreate() then builds a new DatabaseHelper. The
        // new file and its defaults are only written on the next getWritableDatabase or
        // getReadableDatabase call. Observers of the settings URI are notified while the lock is
        // still held. The method returns true whenever it finishes without throwing.
        logger.debug("Reset RCS settings");

        try {
            // Lock the database from readers
            maintenanceLock.writeLock().lock();

            // Close the OpenHelper
            openHelper.close();

            // Delete the configuration
            ctx.deleteDatabase(DATABASE_NAME);

            // Force a recreation of the database if needed
            onCreate();

            // Notify RCS settings content to all listeners
            ctx.getContentResolver().notifyChange(RcsSettingsData.getContentUri(ctx), null);
        } finally {
            // Unlock the database
            maintenanceLock.writeLock().unlock();
        }

        return result(true);
    }

    /**
     * Shared by backup and restore. It copies one file in the database directory onto another
     * while the write lock is held and the helper is closed, then builds a new helper. notify is
     * true only for restore.
     */
    private Bundle copyDBFile(String sourceDBFilename, String destinationDBFilename,
            boolean notify) {
        logger.debug("Copy RCS settings from " + sourceDBFilename + " to " + destinationDBFilename);
        // An empty or null name on either side fails before any lock is taken.
        if (TextUtils.isEmpty(sourceDBFilename) || TextUtils.isEmpty(destinationDBFilename)) {
            logger.error("Copy DB with empty source " + sourceDBFilename + " or destination "
                    + destinationDBFilename);
            return result(false);
        }

        // Both names are resolved inside the directory that holds rcs_settings.db, so backups are
        // written next to the live database.
        File dbFile = getContext().getDatabasePath(DATABASE_NAME);
        File fileDir = dbFile.getParentFile();
        File sourceFile = new File(fileDir, sourceDBFilename);
        File destinationFile = new File(fileDir, destinationDBFilename);
        // Rejects any name that resolves outside that directory; the check runs before any lock is
        // taken.
        if (!isInDirectory(fileDir, sourceFile) || !isInDirectory(fileDir, destinationFile)) {
            logger.error("Copy DB with invalid source " + sourceDBFilename + " or destination "
                    + destinationDBFilename);
            return result(false);
        }
        // A missing source, such as restoring a backup name that was never written, returns false
        // before any lock is taken.
        if (!sourceFile.exists()) {
            logger.warn("No DB " + sourceDBFilename + " found to copy!");
            return result(false);
        }

        OutputStream oStream = null;
        InputStream iStream = null;
        try {
            // Lock the database from readers
            maintenanceLock.writeLock().lock();

            // Close the OpenHelper
            openHelper.close();

            // Opening the output stream truncates the destination. For a restore, that is the live
            // database file, which is why the helper is closed and the write lock held before this
            // point.
            oStream = new FileOutputStream(destinationFile);
            iStream = new FileInputStream(sourceFile);

            // Copies in chunks of 1024 bytes. read returns -1 at end of file, which ends the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = iStream.read(buf)) > 0) {
                oStream.write(buf, 0, len);
            }
            // The streams are flushed and closed before onCreate() builds the new helper, so that
            // helper opens a fully written file. The later CloseableUtils calls cover the paths
            // where an exception skips these lines.
            oStream.flush();
            oStream.close();
            iStream.close();

            // Recreate the OpenHelper
            onCreate();

            // Notify RCS settings content to all listeners
            if (notify) {
                // Only a restore changes the live data, so only a restore notifies observers of
                // the settings URI.
                getContext().getContentResolver().notifyChange(
                        RcsSettingsData.getContentUri(getContext()), null);
            }
        } catch (IOException e) {
            // Any I/O failure is rethrown as SQLiteException, and the finally block still closes
            // both streams and releases the write lock.
            throw new SQLiteException("Copy RCS settings failed");
        } finally {
            CloseableUtils.close(oStream);
            CloseableUtils.close(iStream);
            // Unlock the database
            maintenanceLock.writeLock().unlock();
        }
        return result(true);
    }

    /**
     * Compares canonical paths, so ".." parts are resolved before the prefix check. For a
     * directory /a/databases, the name "../x.db" becomes /a/x.db and is rejected. Requiring the
     * separator after the directory also rejects a sibling such as /a/databases2 and the directory
     * itself. If canonicalisation throws, the file counts as outside.
     */
    private static boolean isInDirectory(File dir, File file) {
        try {
            String dirPath = dir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith(dirPath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Call method of content provider
     * @param method method name
     * @param arg argument as String
     * @param extras extra data
     * @return bundle with embedded result data
     */
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Backup/restore the RCS Settings DB
        if (RESTORE_DB_ACTION.equals(method)) {
            // The argument is a base name: "backup1" restores backup1.db over rcs_settings.db. A
            // null argument concatenates to "null.db".
            String backupDBFilename = arg + ".db";
            return copyDBFile(backupDBFilename, DATABASE_NAME, true);
        } else if (BACKUP_DB_ACTION.equals(method)) {
            // Backup copies the opposite way, from rcs_settings.db to "<arg>.db", without
            // notifying observers.
            String backupDBFilename = arg + ".db";
            return copyDBFile(DATABASE_NAME, backupDBFilename, false);
        } else {
            // Any other method name, including RESET_DB_ACTION, only logs and returns false;
            // resetDB is reached from getDatabaseSafe.
            logger.warn("Unknown call action!");
            return result(false);
        }

    }

    /**
     * Delete data
     * 
     * @param uri Content URI
     * @param selection
     * @param selectionArgs
     * @return Integer
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This URI is not supported
        throw new UnsupportedOperationException();
    }

    /**
     * Returns the content-provider-style MIME types of the various types accessible
     *
     * @param uri Content URI
     * @return String
     */
    @Override
    public String getType(Uri uri) {
        String mime;
        // The base MIME string is passed through OemCustomization.customizeString before it is
        // returned. Any URI that is not registered throws IllegalArgumentException.
        switch (uriMatcher.match(uri)) {
            case SETTINGS:
                mime = "vnd.android.cursor.dir/com.brasavik.rcs.settings";
                return OemCustomization.customizeString(getContext(), mime);

            case SETTINGS_ID:
                mime = "vnd.android.cursor.item/com.brasavik.rcs.settings";
                return OemCustomization.customizeString(getContext(), mime);

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /**
     * Insert data
     * 
     * @param uri Content URI
     * @param values
     * @return URI
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // This URI is not supported
        throw new UnsupportedOperationException("Cannot insert URI " + uri);
    }
    /**
     * Must run before any customizeString call, which is why onCreate() calls it first.
     */
    private void initializeOem() {
        OemCustomization.initialize(getContext());
    }

    /**
     * On content provider created
     * 
     * @return Boolean
     */
    @Override
    public boolean onCreate() {
        // Initialize the OEM customization
        initializeOem();
        // The authority string is passed through customizeString, and the two patterns give
        // SETTINGS for "settings" and SETTINGS_ID for "settings/#", where # matches digits only.
        // resetDB and copyDBFile also call this method, which adds the same patterns again.
        uriMatcher.addURI(
                OemCustomization.customizeString(getContext(),
                        "com.brasavik.rcs.settings"),
                TABLE, SETTINGS);
        uriMatcher.addURI(
                OemCustomization.customizeString(getContext(),
                        "com.brasavik.rcs.settings"),
                TABLE + "/#", SETTINGS_ID);

        logger.debug("onCreate");

        // Constructing the helper does not open the file. The database is created or upgraded on
        // the first getDatabaseSafe call.
        openHelper = new DatabaseHelper(getContext());
        return true;
    }

    /**
     * query data
     * 
     * @param uri Content URI
     * @param projection The projection
     * @param selection
     * @param selectionArgs The selection arguments
     * @param sortOrder
     * @return Cursor
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        // Queries always target the settings table; for the item URI, an _id condition is added to
        // the caller's selection.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE);

        switch (uriMatcher.match(uri)) {
            case SETTINGS:
                break;
            case SETTINGS_ID:
                // For .../settings/7, path segment 1 is "7", so "_id=7" is added and combined with
                // any caller selection using AND.
                qb.appendWhere("_id=");
                qb.appendWhere(uri.getPathSegments().get(1));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // getDatabaseSafe returns with the read lock held, and this finally releases it. The
        // switch above sits outside the try, so an unknown URI throws before the lock is taken and
        // there is nothing to release.
        try {
            Cursor c = qb.query(getDatabaseSafe(getContext(), false), projection, selection,
                    selectionArgs, null, null, sortOrder);
            // Registering the URI lets the cursor's observers see the notifyChange calls made by
            // update, resetDB and restore.
            if ((c != null) && (getContext() != null)) {
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
            return c;
        } finally {
            maintenanceLock.readLock().unlock();
        }
    }

    /**
     * shutdown the content provider
     */
    @Override
    public void shutdown() {
        // After this, openHelper is null until onCreate() runs again.
        if (openHelper != null) {
            openHelper.close();
            openHelper = null;
        }
    }

    /**
     * update data
     * 
     * @param uri Content URI
     * @param values
     * @param selection
     * @param selectionArgs
     * @return Integer
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The lock is taken inside the try, so the finally releases it even when the default
        // branch below throws for an unknown URI.
        try {
            SQLiteDatabase db = getDatabaseSafe(getContext(), true);
            switch (uriMatcher.match(uri)) {
                case SETTINGS:
                    break;

                case SETTINGS_ID:
                    // For an item URI the caller's selection and arguments are replaced, so only
                    // the row with that _id can change. # matches digits only, but a digit string
                    // beyond int range makes parseInt throw NumberFormatException.
                    int id = Integer.parseInt(uri.getPathSegments().get(1));
                    selection = "_id=" + id;
                    selectionArgs = null;
                    break;

                default:
                    throw new UnsupportedOperationException("Cannot update URI " + uri);
            }

            // Values are written as given. No encryptValue step runs here, unlike in
            // DatabaseHelper, so callers supply each value in the form it is stored in.
            int count = db.update(TABLE, values, selection, selectionArgs);
            // Observers of the exact URI that was updated are notified, even when count is 0.
            if (getContext() != null) {
                getContext().getContentResolver().notifyChange(uri, null);
            }
            return count;
        } finally {
            maintenanceLock.readLock().unlock();
        }
    }

    /**
     * Get DB from multi-threads running and clean RCS settings and provisioning data if DB
     * integrity problems. The read lock stays held on return and must be released by the caller.
     * 
     * @param context Application context
     * @param writeable Read/write mode
     * @return SQLiteDatabase
     */
    private SQLiteDatabase getDatabaseSafe(Context context, boolean writeable) {
        // Lock the database from writers
        maintenanceLock.readLock().lock();
        // The read lock is held from here until the caller's finally releases it, including when
        // the database is returned normally.
        try {
            if (writeable) {
                return openHelper.getWritableDatabase();
            } else {
                return openHelper.getReadableDatabase();
            }
        } catch (SQLiteException e) {
            // A ReentrantReadWriteLock cannot upgrade a held read lock to a write lock; resetDB
            // would block forever waiting for this thread's own read lock. That is why the read
            // lock is released before the reset.
            logger.error("Database error!", e);
            // Unlock the database before the reset
            maintenanceLock.readLock().unlock();
            // The application context is set before RcsSettings.getInstance() is used. The cached
            // activation state is read before resetDB deletes the file, so it can be restored
            // afterwards.
            AndroidFactory.setApplicationContext(context);
            // cache rcs activation state before reset BDD
            boolean serviceActivationState = RcsSettings.getInstance().getCachedServiceActivationState();

            // The reset recreates the helper and notifies observers. The activation state read
            // before the reset is then written back through RcsSettings.
            resetDB(context);
            logger.debug("Restore RCS Service activation state to " + serviceActivationState);
            RcsSettings.getInstance().setServiceActivationState(serviceActivationState);
            // UserAccountRegistry need to be reset
            UserAccountRegistry.setLastUserAccount(null);
            // Core is only told about the reset when an instance exists.
            if (Core.getInstance() != null) {
                Core.getInstance().getListener().handleCoreSettingsReset();
            }
            // Lock the database from writers
            maintenanceLock.readLock().lock();
            // The read lock is taken again so the caller's finally has a lock to release. A second
            // SQLiteException is not caught here; it propagates with the lock held, and the
            // callers' finally blocks release it.
            if (writeable) {
                return openHelper.getWritableDatabase();
            } else {
                return openHelper.getReadableDatabase();
            }
        }
    }
}
