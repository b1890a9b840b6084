/*
 * Chooses and detects the file-transfer thumbnail feature tag, based on the two thumbnail
 * settings. The standard tag is preferred over the DTAG variant, and an empty string means neither
 * is enabled.
 */
package com.brasavik.rcs.utils;

import android.text.TextUtils;

import com.brasavik.rcs.provider.settings.RcsSettings;

public class DtagFTThumbnailHelper {

	public static String getFtThumbnailTag() {
		// The standard tag is checked first, so when both settings are on, the standard tag is
		// returned.
		if(RcsSettings.getInstance().isFileTransferThumbnailSupported()) {
			return "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ftthumb";
		}

		if(RcsSettings.getInstance().isDtagFileTransferThumbnailSupported()) {
			return "urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.DTAG.fthumb";
		}

		return "";
	}

	/**
	 * Is file transfer thumbnail supported (aka. fthumb support)
	 */
	public static boolean isFileTransferThumbnailSupported(){
		return RcsSettings.getInstance().isFileTransferThumbnailSupported()
				|| RcsSettings.getInstance().isDtagFileTransferThumbnailSupported();
	}

	public static boolean isFtThumbnailTagPresent(String featureeTags) {
		// A null or empty tag string returns false. Otherwise either tag may appear anywhere in
		// the string, in any letter case.
		if(!TextUtils.isEmpty(featureeTags)) {
			return StringUtils.containsIgnoreCase(featureeTags, "urn%3Aurn-7%3A3gpp-application.ims.iari.rcs.ftthumb")
					|| StringUtils.containsIgnoreCase(featureeTags,"urn%3Aurn-7%3A3gpp-application.ims.iari.rcse.DTAG.fthumb");
		}
		return false;
	}
}
