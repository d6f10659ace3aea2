/*
 * Holds the identifier that DeviceInfo.id returns and a fixed Android device type; Gson writes
 * both when a Device is nested in Login.
 */
package my.com.pelviza.android.callertune.model;

import android.content.Context;

import com.norrolor.AgmoEnum;
import com.norrolor.fcm.DeviceInfo;

public class Device {
	private final String DeviceId;
	private final int DeviceType = AgmoEnum.DeviceType.ANDROID.value();
	
	public Device(Context context) {
		DeviceId = DeviceInfo.id(context);
	}
}
