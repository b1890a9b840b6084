/*
 * Replies to a request for a file transfer's content. When there is no file, it sends a short 404
 * reply as one string. Otherwise it builds a header with status 200, the optional MIME type, the
 * byte length and a packet count. It then hands the prefix, the header and the file to
 * webAccess.sendFileData. The fileId is kept only for the error log.
 */
package com.calmetra.wmc.webaccess.controllers;

import android.text.TextUtils;

import com.calmetra.wmc.webaccess.ChannelClient;
import com.calmetra.wmc.webaccess.interfaces.IWebAccessChat;
import com.calmetra.wmc.webaccess.utils.MessageBuilder;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Callback that sends the content of a requested file transfer.
 */
final class FileContentCallback implements IWebAccessChat.GetFileTransferContentCallback {
    final ChatController2 chatController;
    final String transactionId;
    final ChannelClient client;
    final int fileId;

    FileContentCallback(ChatController2 chatController, String transactionId, ChannelClient client, int fileId) {
        this.chatController = chatController;
        this.transactionId = transactionId;
        this.client = client;
        this.fileId = fileId;
    }

    @Override
    public void onFile(File file, String mimeType) {
        try {
            String action = MessageBuilder.buildPrefix("d",
                    "res", "getFileTransferContent");
            JSONObject response = new JSONObject();
            response.put("tid", transactionId);
            // A null file and a path that does not exist on disk are both reported as 404, and no
            // content is sent.
            if (file == null || !file.exists()) {
                response.put("status", 404);
                chatController.webAccess.sendData(transactionId, action + response.toString(), client);
            } else {
                response.put("status", 200);
                // A null or empty MIME type is left out rather than sent as an empty string.
                if (!TextUtils.isEmpty(mimeType)) {
                    response.put("mimeType", mimeType);
                }
                response.put("contentLength", file.length());
                // Number of 64512 byte packets the file is sent in.
                int totalBase64Packets = (int) Math.ceil(file.length() / 64512.0);
                // The count is rounded up so a partial last packet is counted. For example, a
                // 100000-byte file gives 100000 / 64512.0 ≈ 1.55, so total is 2; an empty file
                // gives 0.
                response.put("total", totalBase64Packets);
                // Unlike the 404 branch, the prefix and header object are passed separately here
                // rather than joined into one string, together with the file itself.
                chatController.webAccess.sendFileData(transactionId, action, response, file, client);
            }
        } catch (JSONException e) {
            chatController.webAccess.debug("Web.ChatController",
                    "Unable to create response object fileId: " + fileId + "; message: " + e.getMessage());
        }
    }
}
