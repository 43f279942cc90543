/*
 * Static helpers that read device and app identity. The device ID comes from TelephonyManager, the
 * app's version name and code from PackageManager, and the Wi-Fi MAC address from the first line
 * of wlan0's sysfs address file, read through a shell process.
 */
package me.onehome.map.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;

public class DeviceUtil {

    public static String getDeviceID(Context context) {
        String deviceID;
        // getDeviceId requires the READ_PHONE_STATE permission.
        deviceID = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        // A null or empty ID triggers one more identical query. The result is returned as is, so
        // it can still be null.
        if (null == deviceID || 0 >= deviceID.length()) {
            deviceID = ((TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        }
        return deviceID;
    }

    public static String[] getVersionName(Context context) {
        // These defaults are returned unchanged if the package lookup fails.
        String[] strs = {"未知", "0"};
        // 获取packagemanager的实例
        PackageManager packageManager = context.getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(context.getPackageName(),
                    0);
            strs[0] = packInfo.versionName;
            // The integer version code is returned as a string so both values fit in one String
            // array.
            strs[1] = packInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return strs;
    }

    public static String getMacAddress() {
        String macSerial = null;
        String str = "";
        try {
            Process pp = Runtime.getRuntime().exec(
                    "cat /sys/class/net/wlan0/address");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);

            // Stops at the first non-null line and keeps it trimmed. An empty file or an
            // IOException leaves the result null.
            for (; null != str; ) {
                str = input.readLine();
                if (str != null) {
                    macSerial = str.trim();// 去空格
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return macSerial;
    }

}
