package at.torvaria.baselibrary.dao.util

import android.content.Context
import android.provider.Settings

object ApplicationInfo {
	/**
	 * A labelRes of 0 means the label has no string resource, so the plain nonLocalizedLabel is
	 * used instead.
	 */
	fun getApplicationName(context: Context): String = context.applicationInfo.labelRes.let {
		if (it == 0) {
			context.applicationInfo.nonLocalizedLabel.toString()
		} else {
			context.getString(it)
		}
	}
	
	fun getPackageName(context: Context): String = context.applicationInfo.packageName
	
	/**
	 * Returns the Android ID (Settings.Secure.ANDROID_ID)
	 * <pre>
	 * From the Android documentation:
	 * "Settings.Secure#ANDROID_ID
	 * A 64-bit number (as a hex string) that is randomly generated on the device's first boot and should remain constant for the lifetime of the device. (The value may change if a factory reset is performed on the device.)"
	 * </pre>
	 */
	fun getAndroidId(context: Context): String = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
}
