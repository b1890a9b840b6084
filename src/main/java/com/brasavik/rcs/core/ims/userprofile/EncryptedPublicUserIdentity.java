package com.brasavik.rcs.core.ims.userprofile;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.core.ims.network.sip.SipUtils;
import com.brasavik.rcs.utils.CryptoUtils;

import java.io.Serializable;

/**
 * Class used to store a public user identity (phone number or SIP URI) encrypted
 */
public class EncryptedPublicUserIdentity implements Serializable {
    /**
     * Cached result of parsing the decrypted identity; stays null for a SIP URI that holds no
     * number. Valid only once isParsed is true.
     */
    private String phoneNumber;
    private final String encryptedIdentity;
    private boolean isParsed;

    /**
     * Applies the encryption on the provided identity
     *
     * @param identity represents the un-encrypted public user identity
     */
    EncryptedPublicUserIdentity(String identity) {
        // Only the encrypted form is kept in a field; the plain identity is never stored.
        encryptedIdentity = CryptoUtils.getInstance().encrypt(identity);
        isParsed = false;
    }

    /**
     * Runs at most once per instance, from the synchronized getters. A null result is cached too,
     * so a SIP URI is not parsed again.
     */
    private synchronized void extractNumber() {
        phoneNumber = SipUtils.extractNumberFromUri(getUnencryptedIdentity());
        isParsed = true;
    }

    /**
     * If the identity is phone number based, retrieves the phone number
     *
     * @return the phone number if any or {@code null}
     */
    @Nullable
    public synchronized String getPhoneNumber() {
        if (!isParsed) {
            extractNumber();
        }

        return phoneNumber;
    }

    /**
     * Decrypts the public user identity
     *
     * @return the un-encrypted public user identity
     */
    @Nullable
    public String getUnencryptedIdentity() {
        // Decrypts on every call and reads only the final field, so no lock is needed.
        return CryptoUtils.getInstance().decrypt(encryptedIdentity, true);
    }

    /**
     * @return {@code true} if the identity is based on a phone number; otherwise, it is SIP URI
     */
    synchronized boolean isPhoneNumberBased() {
        if (!isParsed) {
            extractNumber();
        }

        return !TextUtils.isEmpty(phoneNumber);
    }
}
