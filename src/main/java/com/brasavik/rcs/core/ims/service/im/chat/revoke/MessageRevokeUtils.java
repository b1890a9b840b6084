package com.brasavik.rcs.core.ims.service.im.chat.revoke;

import android.support.annotation.NonNull;

/**
 * Builds revocation bodies. From and To pass through SipUtils.formatNumberToSipUri inside
 * MessageRevokeInfo.toString.
 */
class MessageRevokeUtils {
    /**
     * Build a message revocation request document.
     * <pre><code class="xml">
     * &lt;imRevoke xmlns="urn:gsma:params:xml:ns:rcs:rcs:rcsrevoke"&gt;
     *      &lt;Message-ID&gt;...&lt;/Message-ID&gt;
     *      &lt;From&gt;sip:...&lt;/From&gt;
     *      &lt;To&gt;sip:...&lt;/To&gt;
     * &lt;/imRevoke&gt;
     * </code></pre>
     */
    static String buildRevokeRequest(@NonNull String msgId, @NonNull String from, @NonNull String to) {
        // build message content
        MessageRevokeInfo info = new MessageRevokeInfo();
        // No result is set, which is what marks the document as a request.
        info.msgId = msgId;
        info.from = from;
        info.to = to;

        return info.toString();
    }

    /**
     * Build a message revocation response document.
     * <pre><code class="xml">
     * &lt;imRevoke xmlns="urn:gsma:params:xml:ns:rcs:rcs:rcsrevoke"&gt;
     *      &lt;Message-ID&gt;...&lt;/Message-ID&gt;
     *      &lt;result&gt;success&lt;/result&gt;
     *      &lt;From&gt;sip:...&lt;/From&gt;
     *      &lt;To&gt;sip:...&lt;/To&gt;
     * &lt;/imRevoke&gt;
     * </code></pre>
     */
    static String buildRevokeResponse(@NonNull String msgId, @NonNull String from, @NonNull String to, boolean success) {
        // build message content
        MessageRevokeInfo info = new MessageRevokeInfo();
        info.msgId = msgId;
        info.from = from;
        info.to = to;
        // The caller decides success; for received requests it means the message was not yet
        // delivered.
        info.result = success? MessageRevokeInfo.RESPONSE_SUCCESS : MessageRevokeInfo.RESPONSE_FAILURE;

        return info.toString();
    }
}
