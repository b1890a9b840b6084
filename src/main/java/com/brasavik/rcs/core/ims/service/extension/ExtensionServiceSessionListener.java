package com.brasavik.rcs.core.ims.service.extension;

import android.content.Intent;

import com.brasavik.rcs.core.ims.service.ImsSessionListener;

/**
 * Generic extension service session listener 
 * 
 */
public interface ExtensionServiceSessionListener extends ImsSessionListener {

    /**
     * Session error
     * 
     * @param error Error
     */
    void handleSessionError(ExtensionServiceSessionError error);

	/**
     * Data received
     * 
     * @param data Data received
     * @param mime MIME type
     */
    void handleSessionReceiveData(byte[] data, String mime);

    /**
     * Receive a new session invitation
     * 
     * @param service Service
     * @param intent Invitation intent
     */
    void handleSessionInvited(String service, Intent intent);

    /**
     * 1xx response received
     */
    void handle180Ringing();

}
