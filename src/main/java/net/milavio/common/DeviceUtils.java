package net.milavio.common;

import android.os.Build;

public class DeviceUtils {
	/** Returns the asked device property; 1010 is the device model. */
	public static String getDeviceInfo(int kind) {
		return kind == 1010 ? Build.MODEL : "";
	}
}
