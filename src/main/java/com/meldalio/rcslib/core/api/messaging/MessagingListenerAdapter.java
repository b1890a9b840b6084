/*
 * Supplies empty bodies for the six MessagingListener callbacks that FileTransferSessionWrapper
 * invokes, so a subclass overrides only the events it needs and ignores the rest. Each callback
 * receives the remote ChatId and session ID first, and the remaining arguments are passed as the
 * wrapper reads them from its session.
 */
package com.meldalio.rcslib.core.api.messaging;

import com.meldalio.rcslib.core.files.MimeType;
import com.meldalio.rcslib.core.telephony.PhoneNumber;

public abstract class MessagingListenerAdapter implements MessagingListener {
    
    @Override
    public void onFileTransferred(ChatId chatId, final String sessionId, final PhoneNumber phoneNumber, final String url, final MimeType mimeType, final String subType) {
    }
   
    @Override
    public void onSessionAborted(ChatId chatId, final String sessionId, final boolean isHttpTransfer, final int reason) {   	
    }
        
    @Override
    public void onSessionStarted(ChatId chatId, final String sessionId) {      
    }
    
    @Override
    public void onSessionTerminated(ChatId chatId, final String sessionId) {   	
    }
    
    @Override
    public void onTransferError(ChatId chatId, final String sessionId, final int errorCode) {   	
    }
    
    @Override
    public void onTransferProgress(ChatId chatId, final String sessionId, final long currentSize, final long totalSize) {   	
    }
}
