package com.brasavik.rcs.utils;

import android.Manifest;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.brasavik.rcs.core.content.MmContent;
import com.brasavik.rcs.core.content.StickerContent;
import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;

import java.io.File;

/**
 * Provides utility methods to get storage information.
 * 
 */
public class StorageUtils {

    /**
     * Get free external storage space
     * 
     * @return free external storage space, or -1 if not mounted
     */
    public static long getExternalStorageFreeSpace() {
        long freeSpace = -1;
        boolean isMediaPresent = Environment.MEDIA_MOUNTED.equals(
                Environment.getExternalStorageState());
        if (isMediaPresent) {
            File extFile = Environment.getExternalStorageDirectory();
            StatFs extStats = new StatFs(extFile.getPath());
			// Casting before multiplying avoids int overflow. For example, 4096-byte blocks times
			// 1,000,000 blocks is 4,096,000,000, past the int maximum.
			freeSpace = (long) extStats.getBlockSize() * extStats.getAvailableBlocks();
        }
        return freeSpace;
    }

    /**
     * Get free space of the application storage path
     * 
     * @return free storage space
     */
	public static long getStorageFreeSpace(Context ctx) {
		String path = StorageUtils.getSubpath(ctx);
		StatFs stats = new StatFs(path);
		return (long) stats.getBlockSize() * stats.getAvailableBlocks();
	}

	/**
	 * Returns the sub path of application storage
	 * 
	 * @param ctx A context
	 * @return the sub path
	 */
	public static String getSubpath(Context ctx) {
		File path = null;
		if (Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState())) {
			path = Environment.getExternalStorageDirectory();
		}
		// Falls back to internal app storage when external storage is not mounted read-write.
		return (path != null ? path.getPath() : ctx.getFilesDir().getPath());
	}

	/**
	 * Tells whether external storage is mounted, read-write or read-only
	 * 
	 * @return boolean
	 */
	public static boolean hasExternalStorage() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/**
	 * Indicates if storage can support a file share, file transfer or vCard
	 * 
	 * @param fileSize file size
	 * @return Returns true if file share is authorized
	 */
	public static boolean isFileShareAutoAccepted(long fileSize) {
		// Check storage
		if (!isFileStorageSupported(fileSize)) {
			return false;
		}
		// Order only affects which check fails first; all three must pass.
		if (!RcsSettings.getInstance().isFileTransferAutoAcceptEnabled()) {
			return false;
		}
		if (FileTransferHelper.Incoming.exceedsMaxSize(fileSize)) {
			return false;
		}
		return true;
	}

	/**
	 * Indicates if storage can support a file share, file transfer or vCard
	 * 
	 * @param content File share content
	 * @return Returns true if file share is authorized
	 */
	public static boolean isFileShareAutoAccepted(MmContent content) {
		// Checked first: without write permission nothing is auto-accepted, stickers included.
		if (!AppUtils.hasPermissions(AndroidFactory.getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			return false;
		}
		// Check storage
		if (!isFileStorageSupported(content.getSize())) {
			return false;
		}

		// Stickers are ALWAYS AUTO ACCEPTED!
		if (StickerContent.isSticker(content)) {
			// Stickers still need permission and free space, but skip the auto-accept setting and
			// the size limit.
			return true;
		}

		// Check the remaining conditions
		return isFileShareAutoAccepted(content.getSize());
	}

	/**
	 * Indicates if the free external storage space can hold a file of the given size
	 * 
	 * @param fileSize file size
	 * @return Returns true if file storage is authorized
	 */
	public static boolean isFileStorageSupported(long fileSize) {
		// When storage is unmounted, free space is -1, so every size, even 0, is refused.
		return (getExternalStorageFreeSpace() >= fileSize);
	}
}
