package com.brasavik.rcs.core.ims.userprofile;

/**
 * Interface for reading user profile information
 */
public abstract class UserProfileInterface {

    /**
     * Read user profile information
     *
     * @return user profile
     */
    public abstract UserProfile read();
}
