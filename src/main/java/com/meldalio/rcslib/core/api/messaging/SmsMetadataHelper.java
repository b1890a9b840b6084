package com.meldalio.rcslib.core.api.messaging;

import com.brasavik.rcs.provider.xms.SmsMetadata;

public final class SmsMetadataHelper {
	/**
	 * The state is stored as its ordinal, so reordering FileTransferUtils.TransferState changes what
	 * stored values mean.
	 */
	public static void setSmsFallbackContent(long originalMessageId, String fallbackContent, FileTransferUtils.TransferState fallbackStatus) {
		SmsMetadata.updateSmsFallbackContent(originalMessageId, fallbackContent, fallbackStatus.ordinal());
	}

	public static boolean hasOriginalMessage(long providerId) {
		return SmsMetadata.getOriginalMsgId(providerId) != 0;
	}
}
