package com.elvonor.inboard.utils;

import android.os.Build;

/**
 * Facts about the phone the app runs on.
 */
public final class DeviceUtil {

    /**
     * True on an Android emulator, told by its build signs. An emulator has no Bluetooth LE
     * peripheral role, so the connection code skips the GATT servers there.
     */
    public static boolean isDeviceEmulator() {
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk_gphone")
                || "google_sdk".equals(Build.PRODUCT);
    }
}
