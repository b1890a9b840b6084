package com.brasavik.rcs.core.ims.userprofile;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.brasavik.rcs.provider.settings.RcsParameter;
import com.brasavik.rcs.utils.logger.Logger;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

/**
 * Class used to group the public user identities together.
 */
public class PublicUserIdentities implements RcsParameter, Serializable {
    /**
     * Instance of the class logger.
     */
    private static final Logger logger = Logger.getLogger(PublicUserIdentities.class.getSimpleName());

    /**
     * Stores the list of public identities represented by {@link EncryptedPublicUserIdentity} the user has
     */
    private final ArrayList<EncryptedPublicUserIdentity> userProfiles;

    /**
     * Initializes the object
     */
    public PublicUserIdentities() {
        super();

        userProfiles = new ArrayList<>();
    }

    /**
     * Initializes the object with an un-encrypted user identity
     *
     * @param values represents the un-encrypted public user identity; ignored if {@code null}
     */
    public PublicUserIdentities(@Nullable String values) {
        this();

        if (values != null) {
            userProfiles.add(new EncryptedPublicUserIdentity(values));
        }
    }

    /**
     * Parses the {@code values} to restore the public user identities
     *
     * @param values represents the serialized values
     * @return the object if the deserialization has been successful. Returns {@code null} if {@code values} doesn't represent valid values
     */
    @Nullable
    public static PublicUserIdentities deserialize(@Nullable String values) {
        // The format is the plain identities joined with no separator, then '$' and their
        // ';'-separated lengths. For example, "sip:a" and "tel:+1" become "sip:atel:+1$5;6".
        if (TextUtils.isEmpty(values) || !values.contains("$")) {
            logger.warn("Invalid or empty value %s; can't deserialize", values);
            return null;
        }

        // The last '$' is used because an identity may itself contain '$'; the length list always
        // follows the final one.
        int startIndex = values.lastIndexOf('$');
        String entriesLengths = values.substring(startIndex + 1);
        if (TextUtils.isEmpty(entriesLengths)) {
            logger.warn("Invalid structure of value %s; can't deserialize", values);
            return null;
        }

        StringTokenizer toks = new StringTokenizer(entriesLengths, ";");
        int currentIndex = 0;
        PublicUserIdentities userProfiles = new PublicUserIdentities();
        while (toks.hasMoreTokens()) {
            // A non-numeric length, or lengths that run past the data, throw here instead of
            // returning null.
            int entryLength = Integer.parseInt(toks.nextToken());
            int nextIndex = currentIndex + entryLength;
            // Entries are cut by length, not by separator, so identities may contain ';' or '$'.
            String value = values.substring(currentIndex, nextIndex);
            currentIndex = nextIndex;
            userProfiles.addIdentity(value);
        }
        logger.debug("Deserialized %d values", userProfiles.size());
        // A string that decodes to no identities is reported as null, the same as invalid input.
        return (userProfiles.size() > 0 ? userProfiles : null);
    }

    /**
     * Retrieves the first phone based public user identity. If there is no such, returns {@code null}
     *
     * @param userProfiles represents the user profiles entity
     * @return the found entity, {@code null} if no entity is found
     */
    @Nullable
    public static EncryptedPublicUserIdentity getFirstPhoneBasedIdentity(@Nullable PublicUserIdentities userProfiles) {
        if (userProfiles != null && userProfiles.userProfiles.size() > 0) {
            for (EncryptedPublicUserIdentity identity : userProfiles.userProfiles) {
                if (identity.isPhoneNumberBased()) {
                    return identity;
                }
            }
        }

        return null;
    }

    /**
     * Retrieves the phone number of the first phone based identity
     *
     * @param userProfiles represents the user profiles entity
     * @return the phone number, {@code null} if no number is found
     */
    @Nullable
    public static String getFirstPhoneNumber(@Nullable PublicUserIdentities userProfiles) {
        if (userProfiles != null) {
            for (EncryptedPublicUserIdentity identity : userProfiles.userProfiles) {
                String phoneNumber = identity.getPhoneNumber();
                if (!TextUtils.isEmpty(phoneNumber)) {
                    return phoneNumber;
                }
            }
        }

        return null;
    }

    /**
     * Retrieves the first public user identity from the list {@link #userProfiles}. If the list is empty, returns {@code null}
     *
     * @param userProfiles represents the entity with users information
     * @return the first public user
     */
    @Nullable
    public static EncryptedPublicUserIdentity getPrimaryIdentity(@Nullable PublicUserIdentities userProfiles) {
        if (userProfiles != null && userProfiles.userProfiles.size() > 0) {
            // The primary identity is the first one added; insertion order is kept.
            return userProfiles.userProfiles.get(0);
        } else {
            return null;
        }
    }

    /**
     * @param userProfiles represents the user profiles entity
     * @return {@code true} if the entity is {@code null} or holds no identities; otherwise {@code false}
     */
    public static boolean isEmpty(@Nullable PublicUserIdentities userProfiles) {
        return userProfiles == null || userProfiles.size() == 0;
    }

    /**
     * Serialized the provided object
     *
     * @param userProfiles represent the user profiles entity
     * @return the string presentation of the provided object, it is decrypted. If {@code userProfiles} is {@code null} returns an empty string
     */
    private static String serialize(@Nullable PublicUserIdentities userProfiles) {
        // Starts as "$", so a length of 1 means no length has been written yet and no ';' is
        // needed.
        StringBuilder legth = new StringBuilder("$");
        StringBuilder profiles = new StringBuilder();

        if (userProfiles != null) {
            for (EncryptedPublicUserIdentity service : userProfiles.userProfiles) {
                if (legth.length() != 1) {
                    legth.append(';');
                }

                String unencryptedIdentity = service.getUnencryptedIdentity();
                // A null decryption adds neither data nor a length, though its ';' may remain.
                // Deserialize's tokenizer skips the empty token.
                if (unencryptedIdentity != null) {
                    legth.append(unencryptedIdentity.length());
                    profiles.append(unencryptedIdentity);
                }
            }

            // An empty but non-null list yields just "$", which deserialize rejects as null. A
            // null argument yields "".
            profiles.append(legth.toString());
        }

        // The returned string holds the identities unencrypted.
        return profiles.toString();
    }

    /**
     * Adds un-encrypted identity
     *
     * @param value represents the non encrypted information
     * @return the object
     */
    public PublicUserIdentities addIdentity(@NonNull String value) {
        userProfiles.add(new EncryptedPublicUserIdentity(value));

        return this;
    }

    @Override
    public String getParameterValue() {
        return serialize(this);
    }

    /**
     * @return the number of user profiles stored
     */
    public int size() {
        return userProfiles.size();
    }
}
