package com.brasavik.rcs.utils;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.platform.registry.RegistryFactory;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Helper class for cryptographic operations.
 */
public class CryptoUtils {

    /**
     * Registry key where the random secret value is stored.
     */
    private static final String RANDOM_SECRET_PREF = "UtilRandomValue";

    /**
     * Secret key algorithm.
     */
    private static final String SECRET_KEY_ALGORITHM = "AES";

    /**
     * Password-based encryption algorithm.
     */
    private static final String PBE_ALGORITHM = "PBKDF2WithHmacSHA1";

    /**
     * Cipher algorithm.
     */
    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    /**
     * Random algorithm.
     */
    private static final String RANDOM_ALGORITHM = "SHA1PRNG";

    /**
     * Length in bits passed to PBEKeySpec, so the derived AES key is 32 bytes (AES-256).
     */
    private static final int SECRET_KEY_LENGTH = 256;

    private static final int PBE_ITERATION_COUNT = 100;

    /**
     * Matches the 16-byte AES block size; its hex form is always 32 characters, which decrypt
     * relies on when it splits off the IV.
     */
    private static final int IV_LENGTH = 16;

    /**
     * 20 random bytes are stored as a 40-character hex string, and the key salt is the UTF-8 bytes
     * of that string, not the raw bytes.
     */
    private static final int SALT_LENGTH = 20;

    private static final boolean USE_ENCRYPTION = true;

    private static final String ENCODING = "UTF-8";

    /**
     * Encryption key.
     */
    private SecretKey mKey;

    /**
     * Current SDK context.
     */
    private Context mContext;

    /**
     * CryptoUtils instance.
     */
    private static CryptoUtils instance = null;

    /**
     * The logger
     */
    private static Logger logger = Logger.getLogger(CryptoUtils.class.toString());

    /**
     * Key Version to use for the secret key generation with
     * getSecretKey(KeyVersion version)
     *
     * @see #getSecretKey(KeyVersion)
     */
    public enum KeyVersion { IMEI_IMSI, IMEI, ANDROID_ID }

    /**
     * Constructor with specified SDK.
     *
     * @param context Current SDK context.
     */
    private CryptoUtils(Context context) {
        mContext = context;
        mKey = null;
    }

    /**
     * Returns instance of CryptoUtils.
     *
     * @return Instance of CryptoUtils class.
     */
    public synchronized static CryptoUtils getInstance() {
        // Whichever getInstance overload runs first fixes the context; later calls return the same
        // instance and ignore their argument.
        if (instance == null) {
            instance = new CryptoUtils(AndroidFactory.getApplicationContext());
        }
        return instance;
    }

    /**
     * Returns instance of CryptoUtils with SDK context.
     *
     * @param context Application context.
     * @return Instance of CryptoUtils class.
     */
    public synchronized static CryptoUtils getInstance(Context context) {
        if (instance == null) {
            instance = new CryptoUtils(context);
        }
        return instance;
    }

    /**
     * Is encryption enabled.
     *
     * @return Returns <code>true</code> if encryption is enabled, else <code>false</code>.
     */
    public static boolean isEncryptionEnabled() {
        // Always true here, so every encrypt and decrypt path goes through the key.
        return (USE_ENCRYPTION) ? true : false;
    }

    /**
     * Returns null until a salt has been generated and persisted on first key derivation.
     */
    private String getRandomSecretValue() {
        return RegistryFactory.getFactory().readString(RANDOM_SECRET_PREF, null);
    }

    private void setRandomSecretValue(String randomSecretValue) {
        RegistryFactory.getFactory().writeString(RANDOM_SECRET_PREF, randomSecretValue);
    }

    /**
     * Decrypt string and retain input string on failure.
     *
     * @param in Input string.
     * @return Decrypted string or input string on failure.
     * @see #decrypt(String, boolean) to be used instead!
     */
    @Deprecated
    public String decrypt(String in) {
        return decrypt(in, true);
    }

    /**
     * Decrypt string.
     *
     * @param in Input string.
     * @param keepOnDecryptionFailure for backwards compatibility, return
     *            input string instead of <code>null</code> on decryption
     *            failure! Only applies if {@link #isEncryptionEnabled()} is
     *            {@code true}.
     * @return Decrypted string or input/<code>null</code> on failure.
     */
    @Nullable
    public String decrypt(String in, boolean keepOnDecryptionFailure) {
        // Null and empty input are returned unchanged without deriving a key.
        if (in != null && in.length() != 0) {
            if (isEncryptionEnabled()) {
                try {
                    return decrypt(in, getSecretKey());

                } catch (Exception e) {
                    if (logger.isActivated()) {
                        logger.error("Decrypt - unable to decrypt: " + in, e);
                    }
                    // Dropping the cached key forces a fresh derivation on the next call; the
                    // stored salt is kept, so the same ANDROID_ID still yields the same key.
                    deleteEncryptionKey();
                    if(keepOnDecryptionFailure) {
                        return in;
                    }
                    return null;
                }
            } else {
                if (logger.isActivated()) {
                    logger.debug("Decrypt - disabled");
                }
            }
        }
        return in;
    }

    /**
     * Encrypt string
     *
     * @param in Input string.
     * @return Encrypted string or input string on failure.
     */
    public String encrypt(String in) {
        if (in != null && in.length() != 0) {
            if (isEncryptionEnabled()) {
                try {
                    return encrypt(in, getSecretKey());

                } catch (Exception e) {
                    if (logger.isActivated()) {
                        logger.error("Encrypt - unable to encrypt", e);
                    }
                    deleteEncryptionKey();
                    return in;
                }
            } else {
                if (logger.isActivated()) {
                    logger.debug("Encrypt - disabled");
                }
            }
        }
        return in;
    }

    /**
     * Encrypt string using a legacy key
     *
     * For backwards compatibility only, use encrypt(String) instead!
     *
     * @param in Input string.
     * @return Encrypted string or input string on failure.
     */
    public String encryptLegacy(String in, @Nullable KeyVersion version) {
        if (in != null && in.length() != 0) {
            if (isEncryptionEnabled()) {
                try {
                    return encrypt(in, getSecretKey(version));

                } catch (Exception e) {
                    if (logger.isActivated()) {
                        logger.error("Encrypt Legacy - unable to encrypt"
                                + " with key generation version " + version, e);
                    }
                    // Do not delete key but allow for subsequent re-encryption using the legacy key.
                    return in;
                }
            } else {
                if (logger.isActivated()) {
                    logger.debug("Encrypt Legacy - disabled");
                }
            }
        }
        return in;
    }

    /**
     * Decrypt data with a (legacy) key version and reencrypt with new key version.
     * @param data HashMap with encrypted values identified by a key.
     * @param fromKey The (legacy) key version to decrypt with.
     * @param toKey The (new) key version to reencrypt with.
     * @see #getSecretKey(KeyVersion) for key versions.
     * @see #getSecretKey() for key in new version.
     */
    public void encryptLegacyData(Map<String, String> data, @Nullable KeyVersion fromKey, @Nullable KeyVersion toKey) {
        // The map is updated in place through entry.setValue, so it must support that operation; a
        // null or empty map is a no-op.
        if (data == null || data.isEmpty()) {
            return;
        }
        if (isEncryptionEnabled()) {
            logger.debug("Encrypting legacy data from key generation version " + fromKey
                    + " to key generation version " + toKey);
            SecretKey fromKeyGen;
            try {
                // Both keys are derived before any entry is touched, so a failure on either leaves
                // the whole map unchanged.
                fromKeyGen = getSecretKey(fromKey);
            } catch (Exception e) {
                if (logger.isActivated()) {
                    logger.error("Unable to decrypt legacy data from " + fromKey + " to " + toKey + "!", e);
                }
                return;
            }
            SecretKey toKeyGen;
            try {
                toKeyGen = getSecretKey(toKey);
            } catch (Exception e) {
                if (logger.isActivated()) {
                    logger.error("Unable to encrypt legacy data from " + fromKey + " to " + toKey + "!", e);
                }
                return;
            }

            for (Map.Entry<String, String> entry : data.entrySet()) {
                String rawData = entry.getValue();
                // do not try to decrypt empty data
                if (rawData == null || rawData.length() == 0) {
                    continue;
                }
                try {
                    rawData = decrypt(rawData, fromKeyGen);
                } catch (Exception e) {
                    try {
                        // try to decrypt with the new key, if encrypted data is corrupted,
                        // decryption with imei will fail but data may be decryptable with the current key
                        rawData = decrypt(rawData, toKeyGen);
                    } catch (Exception e2) {
                        // we can not do more, fail with original data as we do not know what to do
                        if (logger.isActivated()) {
                            logger.warn("Unable to decrypt legacy encrypted data " + entry.getKey() + " with legacy key " + fromKey + " nor new key " + toKey
                                    + "; value '" + entry.getValue() + "' may be corrupt.");
                        }
                    }
                }

                try {
                    // If re-encryption fails, the entry keeps its current value and the loop
                    // continues with the next entry.
                    entry.setValue(encrypt(rawData, toKeyGen));
                } catch (Exception e) {
                    if (logger.isActivated()) {
                        logger.error("Unable to re-encrypt legacy encrypted data " + entry.getKey() + " with key " + toKey + "!", e);
                    }
                }
            }
        } else {
            if (logger.isActivated()) {
                logger.debug("Encrypt legacy - disabled");
            }
        }
    }

    /**
     * Generate a salt
     *
     * @return Salt as a hexadecimal string.
     */
    private String generateSalt() throws NoSuchAlgorithmException {
        // Each call draws fresh random bytes; 20 bytes give a 40-character hex salt.
        SecureRandom random = SecureRandom.getInstance(RANDOM_ALGORITHM);
        byte[] salt = new byte[SALT_LENGTH];
        random.nextBytes(salt);
        if (logger.isActivated()) {
            logger.debug("New salt generated");
        }
        return Hexadecimal.byteArrayToHexString(salt);
    }

    /**
     * Generate an IV
     *
     * @return IV as a byte array.
     */
    private byte[] generateIv() throws NoSuchAlgorithmException {
        SecureRandom random = SecureRandom.getInstance(RANDOM_ALGORITHM);
        byte[] iv = new byte[IV_LENGTH];
        random.nextBytes(iv);
        return iv;
    }

    /**
     * Generate a secret key
     *
     * @param password Password to use during key generation.
     * @param salt Salt to use during key generation.
     * @return Secret key.
     */
    private SecretKey generateSecretKey(char[] password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        if (logger.isActivated()) {
            logger.debug("Secret key generated");
        }
        // PBKDF2 with the device identifier as password, 100 iterations and a 256-bit output.
        PBEKeySpec keySpec = new PBEKeySpec(password, salt, PBE_ITERATION_COUNT, SECRET_KEY_LENGTH);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PBE_ALGORITHM);
        SecretKey secretKey = keyFactory.generateSecret(keySpec);
        // Re-wrapped so the key is tagged "AES", which Cipher.init for the AES cipher expects.
        return new SecretKeySpec(secretKey.getEncoded(), SECRET_KEY_ALGORITHM);
    }

    /**
     * Get secret key
     *
     * @return Secret key or null if key could not be generated.
     */
    private synchronized SecretKey getSecretKey()
            throws java.security.NoSuchAlgorithmException,
            java.security.spec.InvalidKeySpecException,
            java.io.UnsupportedEncodingException
    {
        // The key is derived once and reused until deleteEncryptionKey clears it.
        if (mKey != null) {
            return mKey;
        }

        // Current encryption always uses the ANDROID_ID key version; the other versions are only
        // reached through the legacy methods.
        mKey = getSecretKey(KeyVersion.ANDROID_ID);
        return mKey;
    }

    /**
     * Get secret key.
     *
     * For new implementations, use {@link #getSecretKey()} instead!
     *
     * @param version Key generation version to use.
     * @see #getSecretKey() for key currently used for encryption/decryption.
     * @return Secret key or null if key could not be generated.
     */
    private synchronized SecretKey getSecretKey(@Nullable KeyVersion version)
            throws java.security.NoSuchAlgorithmException,
            java.security.spec.InvalidKeySpecException,
            java.io.UnsupportedEncodingException
    {
        SecretKey key = null;
        if (mContext == null) {
            if (logger.isActivated()) {
                logger.error("No context available. Unable to generate secret key!");
            }
            return null;
        }
        // A null version behaves like IMEI: IMEI as password, stored random salt.
        boolean imei = (version != KeyVersion.ANDROID_ID);
        boolean imsi = (version == KeyVersion.IMEI_IMSI);
        String defaultId;
        if (imei) {
            defaultId = DeviceUtils.getImei(mContext);
        } else {
            // Settings.Secure ANDROID_ID is used as the password for this version.
            defaultId = Settings.Secure.getString(mContext.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
        }

        // Without an identifier no key can be derived; null is returned instead of throwing.
        if (defaultId == null) {
            if (logger.isActivated()) {
                logger.error("Unique identifier not available. Unable to generate secret key!");
            }
            return null;
        }

        char[] device = defaultId.toCharArray();
        String salt;
        // IMEI_IMSI salts with the subscriber ID; every other version shares the persisted random
        // salt, so the same key is derived across restarts as long as that stored value survives.
        if (imsi) {
            // Get IMSI
            TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            salt = tm.getSubscriberId();

        } else {
            salt = getRandomSecretValue();
            if (salt == null) {
                // Generated and persisted on first use; if the stored value is lost, data
                // encrypted under the old salt can no longer be decrypted.
                salt = generateSalt();
                setRandomSecretValue(salt);
            }
        }

        if (logger.isActivated()) {
            logger.debug(imsi ? "Generate IMEI & IMSI based legacy key"
                    : imei ? "Generate IMEI based legacy key"
                    : "Generate ANDROID_ID based legacy key");
        }

        // Salt bytes are the UTF-8 encoding of the string, e.g. 40 bytes for the 40-character hex
        // salt.
        key = generateSecretKey(device, salt.getBytes(ENCODING));
        return key;
    }

    /**
     * Encrypt string with key.
     *
     * @param in Input string.
     * @param sk Secret key to use for encryption.
     * @return Encrypted string, prefixed with the hexadecimal IV.
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.NoSuchPaddingException
     * @throws java.security.InvalidKeyException
     * @throws java.security.InvalidAlgorithmParameterException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     * @throws java.io.UnsupportedEncodingException
     * @throws java.lang.NullPointerException
     */
    private String encrypt(String in, SecretKey sk) throws
            NoSuchAlgorithmException,
            NoSuchPaddingException,
            InvalidKeyException,
            InvalidAlgorithmParameterException,
            IllegalBlockSizeException,
            BadPaddingException,
            UnsupportedEncodingException,
            NullPointerException
    {
        // A fresh IV per call makes equal plaintexts encrypt to different outputs.
        byte[] iv = generateIv();
        String ivHex = Hexadecimal.byteArrayToHexString(iv);
        IvParameterSpec ivSpec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, sk, ivSpec);
        byte[] encrypted = cipher.doFinal(in.getBytes(ENCODING));
        in = Hexadecimal.byteArrayToHexString(encrypted);

        // Output is 32 hex chars of IV followed by hex ciphertext; e.g. a 5-byte input pads to one
        // 16-byte block, giving 32 + 32 = 64 characters.
        return ivHex + in;
    }

    /**
     * Decrypt string using key.
     *
     * @param in Input string.
     * @param sk Secret key to use for decryption.
     * @return Decrypted string.
     * @throws java.security.NoSuchAlgorithmException
     * @throws javax.crypto.NoSuchPaddingException
     * @throws java.security.InvalidKeyException
     * @throws java.security.InvalidAlgorithmParameterException
     * @throws javax.crypto.IllegalBlockSizeException
     * @throws javax.crypto.BadPaddingException
     * @throws java.io.UnsupportedEncodingException
     * @throws java.lang.IndexOutOfBoundsException
     * @throws java.lang.NullPointerException
     */
    private String decrypt(String in, SecretKey sk) throws
            java.security.NoSuchAlgorithmException,
            javax.crypto.NoSuchPaddingException,
            java.security.InvalidKeyException,
            java.security.InvalidAlgorithmParameterException,
            javax.crypto.IllegalBlockSizeException,
            javax.crypto.BadPaddingException,
            java.io.UnsupportedEncodingException,
            java.lang.IndexOutOfBoundsException,
            java.lang.NullPointerException
    {
        // Expects the layout produced by encrypt; input shorter than 32 characters throws
        // IndexOutOfBoundsException, which callers catch.
        String ivHex = in.substring(0, 32);
        in = in.substring(32);
        IvParameterSpec ivSpec = new IvParameterSpec(Hexadecimal.hexStringToByteArray(ivHex));

        Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, sk, ivSpec);
        byte[] decrypted = cipher.doFinal(Hexadecimal.hexStringToByteArray(in));
        // Must use the same encoding as encrypt so the round trip returns the original string.
        return new String(decrypted, ENCODING);
    }

    /**
     * Reset encryption key.
     */
    private synchronized void deleteEncryptionKey() {
        // Clears only the cached key; the persisted salt stays in the registry.
        mKey = null;
    }
}
