/*
 * Gathers device and screen facts from Android's Build, Settings, Resources and WindowManager, and
 * packages them as string fields of a DeviceParameterInfo. getDeviceParameterInfo is the
 * collecting path. It combines these helpers with the caller's session and tracking ids, the app
 * id from settings and the device id already stored in the UserModel. Screen width and height are
 * density-independent values from the full display, while the DPI values come from the app's
 * resource metrics.
 */
package com.prirovan.connector.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.prirovan.connector.sdk.datamodel.parameter.DeviceParameterInfo;
import com.prirovan.connector.sdk.model.C1ConnectorSettings;
import com.prirovan.connector.sdk.model.UserModel;
import com.prirovan.connector.sdk.web.NetworkSecurity;

public final class DeviceDataUtil {

    /**
     * Sent as the origin field of every DeviceParameterInfo built here.
     */
    public static final String ORIGIN = "app";

    /**
     * Permissions a caller can check with hasPermission; each constant carries its Manifest
     * permission string.
     */
    public enum DevicePermission {
        READ_PHONE(Manifest.permission.READ_PHONE_STATE);

        private String mPermissionTag;

        DevicePermission(String permissionTag) {
            mPermissionTag = permissionTag;
        }

        public String getPermissionTag() {
            return mPermissionTag;
        }
    }

    private DeviceDataUtil() {
    }

    private static DisplayMetrics getRealDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics(); // a copy: the app's own metrics stay as they are
        metrics.setTo(context.getResources().getDisplayMetrics());
        // From API 17 on, the metrics are overwritten with the real display size, which includes
        // areas such as the system bars. On older versions the app's resource metrics are returned
        // unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(metrics);
        }
        return metrics;
    }

    public static String generateAndroidApiLevel() {
        return String.valueOf(android.os.Build.VERSION.SDK_INT);
    }

    public static String generateAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String generateDeviceClass(Context context) {
        return isTablet(context) ? "tablet" : "smartphone";
    }

    public static String generateDeviceId(Context context) {
        String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A missing ANDROID_ID is replaced by an empty string, so generateMD5 never receives null.
        if (deviceId == null) {
            deviceId = "";
        }
        return NetworkSecurity.generateMD5(deviceId);
    }

    public static String getDeviceDisplayName() {
        return Build.MODEL;
    }

    public static DeviceParameterInfo getDeviceParameterInfo(Context context, C1ConnectorSettings settings, UserModel userModel, String sessionId, String trackingId) {
        // The device id is read from the user model, not recomputed through generateDeviceId.
        String deviceId = userModel.getDeviceId();
        String deviceClass = generateDeviceClass(context);
        String osPlatform = generateOsType();
        String deviceName = getDeviceName();
        String deviceDisplayName = getDeviceDisplayName();
        String deviceVersion = getDeviceVersion();
        // osPlatform and deviceOsType carry the same value.
        String deviceOsType = osPlatform;
        String deviceOsVersion = generateAndroidVersion();
        String screenWidth = String.valueOf(getScreenWidth(context));
        String screenHeight = String.valueOf(getScreenHeight(context));
        String screenDpiX = String.valueOf(getScreenDpiX(context));
        String screenDpiY = String.valueOf(getScreenDpiY(context));

        return new DeviceParameterInfo(sessionId, settings.getAppId(), trackingId, deviceId, deviceClass, osPlatform, deviceName, deviceDisplayName, deviceVersion, deviceOsType, deviceOsVersion, screenWidth, screenHeight, screenDpiX, screenDpiY, ORIGIN);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceVersion() {
        return Build.DISPLAY;
    }

    /**
     * Unlike width and height, this reads the app's resource metrics, not the real display
     * metrics.
     */
    public static float getScreenDpiX(Context context) {
        return context.getResources().getDisplayMetrics().xdpi;
    }

    public static float getScreenDpiY(Context context) {
        return context.getResources().getDisplayMetrics().ydpi;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics displayMetrics = getRealDisplayMetrics(context);
        // Converts pixels to dp and adds 0.49 before rounding, so most fractions round up. For
        // example, 2000 px at density 3.0 is 666.67, plus 0.49 gives 667.16, which rounds to 667.
        // 1920 px at 3.0 is 640, plus 0.49 gives 640.49, which rounds to 640.
        return Math.round((displayMetrics.heightPixels / displayMetrics.density) + 0.49f);
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics displayMetrics = getRealDisplayMetrics(context);
        return Math.round((displayMetrics.widthPixels / displayMetrics.density) + 0.49f);
    }

    public static boolean hasPermission(Context context, DevicePermission permission) {
        return context.checkCallingOrSelfPermission(permission.getPermissionTag()) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isPhone(Context context) {
        return !isTablet(context);
    }

    /**
     * Any screen in the large or xlarge size bucket counts as a tablet and small or normal counts
     * as a phone; isPhone and generateDeviceClass both depend on this test.
     */
    public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static String generateOsType() {
        return "android";
    }
}
