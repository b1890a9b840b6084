package com.brasavik.rcs.core.ims.service.ec.callcomposer;

import android.location.Location;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.ims.service.ec.CallDataFileUploadListener;

/**
 * This is the sending side. It builds the composer document field by field (subject, importance,
 * location, picture), marks the call as started, and tracks picture delivery. Each setter may
 * throw, so callers handle failure per field.
 */
public interface IOriginatorCallComposerSession extends ICallComposerSession {

	/**
	 * Set the subject of the composer document
	 * @param subject 
	 * @throws Exception 
	 */
	public void setSubject(String subject) throws Exception;
	
	/**
	 * Set the importance of the composer document
	 * @param importance 
	 * @throws Exception 
	 */
	public void setImportance(boolean importance) throws Exception;

	/**
	 * Set the location of the composer document
	 * @param location 
	 * @throws Exception 
	 */
	public void setLocation(Location location) throws Exception;
	
	/**
	 * Set the picture of the composer document
	 * @param file Content of the picture
	 * @param listener CallDataFileUploadListener
	 * @throws Exception 
	 */
	public void addPicture(MmContent file, CallDataFileUploadListener listener) throws Exception;

	/**
	 * Add the call start
	 * @throws Exception 
	 */
	public void setCallStarted() throws Exception;

	/**
	 * Remove the picture of the composer document
	 * @throws Exception 
	 */
	public void removePicture() throws Exception;

	/**
	 * Handle delivery status of the sent picture
	 * @param messageId the ID of the HTTP FT CPIM document
	 * @param status notification status of the message (delivered, displayed, failed...)
	 * @return true if the file is sent successfully, false otherwise
	 */
	public boolean handlePictureDeliveryStatus(String messageId, String status);

}
