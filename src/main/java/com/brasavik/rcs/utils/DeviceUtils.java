package com.brasavik.rcs.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;

import com.brasavik.rcs.platform.AndroidFactory;
import com.brasavik.rcs.provider.settings.RcsSettings;
import com.brasavik.rcs.utils.logger.Logger;

import java.util.UUID;

/**
 * Device utility methods.
 */
public class DeviceUtils {

	/**
	 * Device UUID.
	 */
	private static UUID uuid = null;	
	
	/**
	 * The logger
	 */
	private static Logger logger = Logger.getLogger(DeviceUtils.class.getName());
	/**
	 * Get Device UUID.
	 * <p>This method depends on the IMEI, hence
	 * it requires READ_PHONE_STATE permission.
	 * 
	 * @param context Current SDK context.
	 * @return Device UUID.
	 */
	public static UUID getDeviceUUID(Context context) {
		// A null context returns null even when a UUID is already cached; once generated, the UUID
		// is kept in a static field for the process lifetime.
		if (context == null) {
			return null;
		} else if (uuid != null) {
			return uuid;
		} else {
			// Get IMEI
			String imei = getImei(context);

			if (imei == null) {
				// No IMEI available, fall back to the device serial
				imei = getSerial();
			}

			// nameUUIDFromBytes gives a name-based (MD5) UUID, so the same IMEI or serial always
			// maps to the same UUID.
			if (imei != null) {
				// Generate new UUID based on IMEI
				uuid = UUID.nameUUIDFromBytes(imei.getBytes());
			}
		}

		return uuid;
	}
	/**
	 * Gets the device IMEI or null if there is no radio.
	 *
	 * @param context
	 * @return imei
	 */
	@SuppressLint("HardwareIds")
	@Nullable
	public static String getImei(Context context){
		try{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// Up to three reads with 100 ms pauses, so the calling thread can block for about 200
			// ms when no IMEI is available.
			int i = 1;
			// Retry up to two more times if the IMEI is not available yet
			String imei = tm.getDeviceId();
			while (imei == null && i < 3) {
				if (logger.isActivated()) {
					logger.warn("Retrying to access IMEI!");
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {/* Not used */}
				i++;
				imei = tm.getDeviceId();
			}
			return imei;
		}
		catch(SecurityException e){
			logger.warn("Failed to get the IMEI", e);
			return null;
		}
	}


	/**
	 * Gets the instance-id to be used in the contact (IMEI or UUID URN, quoted and in angle brackets).
	 * @param context
	 * @return instance-id, or null if none is available.
	 */
	public static String getInstanceId(Context context){
		if(context == null){
			return null;
		}
		else if(RcsSettings.getInstance().isImeiUsedAsDeviceId()){
			String imei = getImei(context);
			if(imei != null){
				return "\"<urn:gsma:imei:" + imei + ">\"";
			}
		}
		else{
			UUID uuid = getDeviceUUID(context);
			// Produces a quoted, angle-bracketed URN, e.g. "\"<urn:uuid:...>\"".
			return (uuid != null) ? "\"<urn:uuid:"+uuid.toString()+">\"" : null;
		}
		return null;
	}

	/**
	 * Gets the device serial.
	 */
	@SuppressLint("HardwareIds")
  private static String getSerial(){
		return Build.SERIAL;
	}

	/**
	 * Checks whether an application is installed in the device or not
	 * @param context application context
	 * @param uri package name
	 * @return true if the package is installed
	 */
	static boolean isApplicationInstalled(Context context, String uri) {
		PackageManager packageManager = context.getPackageManager();
		if (packageManager != null) {
			try {
				// A NameNotFoundException means the package is not installed and falls through to
				// false.
				packageManager.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
				return true;
			} catch (PackageManager.NameNotFoundException e) {}
		}
		return false;
	}
	
	/**
	 * Returns true if the mobile network is in roaming mode.
	 * 
	 * @return boolean
	 */
	public static boolean isMobileRoaming() {
		Context ctx = AndroidFactory.getApplicationContext();
    try {
      ConnectivityManager cnxMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

      NetworkInfo networkInfo = cnxMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
      // Any failure, including the absence of mobile network info, is reported as not roaming.
      return networkInfo.isRoaming();
    } catch (Exception e) {
      logger.warn("Error while determining roaming state!", e);
      return false;
    }
  }
	
	/**
	 * Indicate if the device has a phone radio and an available SIM card
	 * @return boolean
	 */
	public static boolean isSimReadyDevice() {
		Context ctx = AndroidFactory.getApplicationContext();
		if(ctx != null) {
			return isSimReadyDevice(ctx);
		} else {
			logger.warn("No context available! Assuming SIM-less device.");
		}
		return false;
	}
	/**
	 * Indicate if the SIM card provides network connectivity.
	 *
	 * Requires a phone radio and a SIM card that is not absent.
	 *
	 * @param context
	 * @return simReadyDevice
	 */
	public static boolean isSimReadyDevice(@NonNull Context context){
		return isPhoneRadioSupported(context) && isSimCardAvailable(context);
	}
	/**
	 * Checks if the device has a radio and can search for networks.
	 */
	private static boolean isPhoneRadioSupported(@NonNull Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// A missing TelephonyManager is treated as no radio.
		int type = (tm != null) ? tm.getPhoneType() : TelephonyManager.PHONE_TYPE_NONE;
		return type != TelephonyManager.PHONE_TYPE_NONE;
	}
	/**
	 * Checks if the SIM card actually provides any network connection.
	 */
	private static boolean isSimCardAvailable(@NonNull Context context){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		int simState = (tm != null) ? tm.getSimState() : TelephonyManager.SIM_STATE_ABSENT;
		// Any state other than absent counts as available, including locked or unknown states.
		return simState != TelephonyManager.SIM_STATE_ABSENT;
	}

	/**
	 * Indicate if we have access to the XMS provider (SMS,MMS), supported for sim-ready devices only.
	 * @return XMSSupported
	 */
	public static boolean isXmsSupported() {
			// Requires a SIM-ready device and the SIM-agnostic setting to be off.
			return isSimReadyDevice() && !RcsSettings.getInstance().isSimAgnosticMode();
	}
}
