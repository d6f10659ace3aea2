/*
 * Produces an identifier per installation, cached in a static field and stored in a file named
 * INSTALLATION in the app's files directory. On the first call the file is written using the first
 * available of: Android ID, device IMEI when phone-state permission is granted, Wi-Fi MAC before
 * Marshmallow when Wi-Fi-state permission is granted, and otherwise a random UUID. Later calls,
 * including those after a process restart, read the stored value back, so it stays stable until
 * the file is removed.
 */
package com.norrolor.fcm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class DeviceInfo {
    private static final String INSTALLATION = "INSTALLATION";
    private static String sID;

    /**
     * Synchronized so concurrent first calls cannot both write the file; the application context
     * avoids holding an Activity, and any read or write failure is rethrown unchecked.
     */
    public synchronized static String id(Context context) {
        context = context.getApplicationContext();
        if (sID == null) {
            File installation = new File(context.getFilesDir(), INSTALLATION);
            try {
                if (!installation.exists()) {
                    writeInstallationFile(context, installation);
                }
                sID = readInstallationFile(installation);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return sID;
    }

    private static String readInstallationFile(File installation) throws IOException {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } finally {
            try {
                if (f != null) f.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private static void writeInstallationFile(Context context, File installation) throws IOException {
        // Opening the stream first creates or truncates the file before an identifier is chosen.
        FileOutputStream out = new FileOutputStream(installation);

        String androidId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);

        // try retrieving imei as an alternative for android id
        if ((TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId))
                && ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // getDeviceId is used before Oreo and getImei from Oreo on; any exception resets the
            // value to empty so the later fallbacks run.
            try {
                final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                androidId = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                        tm.getDeviceId() : tm.getImei();
            } catch (Exception e) {
                e.printStackTrace();
                androidId = "";
            }
        }

        // try wi-fi mac address as alternative only before marshmallow
        if (TextUtils.isEmpty(androidId) && ContextCompat.checkSelfPermission(context,
                Manifest.permission.ACCESS_WIFI_STATE) == PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // Any failure here leaves the value unchanged, so the UUID fallback below still
            // applies.
            try {
                WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                androidId = wifiManager.getConnectionInfo().getMacAddress();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The random UUID guarantees the stored identifier is never empty.
        if (TextUtils.isEmpty(androidId)) {
            androidId = UUID.randomUUID().toString();
        }

        try {
            // Encoded with the default charset, matching how readInstallationFile decodes it.
            out.write(androidId.getBytes());
        } finally {
            out.close();
        }
    }
}
