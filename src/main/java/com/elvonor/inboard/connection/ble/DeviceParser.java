/*
 * Decodes raw byte arrays from the board into typed values, and decides whether firmware needs
 * updating and which image slot to write. The firmware, serial and bootloader parsers share one
 * layout: a 5-byte array whose first byte names the device type and whose other four bytes form a
 * packed integer. In that integer, major sits in the top byte, minor in the next byte and revision
 * in the low 16 bits. The need*Update methods compare packed integers against DeviceConfig's
 * targets, and parserVersionFrom turns one back into text. Every method is static and no state is
 * kept.
 */
package com.elvonor.inboard.connection.ble;

import android.support.annotation.NonNull;

import com.elvonor.inboard.utils.ByteUtil;
import com.elvonor.inboard.utils.LogUtil;

import java.io.IOException;
import java.util.Locale;

import org.javatuples.Pair;
import org.javatuples.Triplet;

public final class DeviceParser {

    /**
     * Returns DeviceConfig's default firmware triplet when the array is null, is not exactly 5
     * bytes, or any step throws. Otherwise the triplet holds the type from byte 0, the packed
     * integer and its dotted text; a packed value of 0x02030003 gives major 2, minor 3, revision 3
     * and "2.3.3".
     */
    public static Triplet<InboardDeviceType, Integer, String> parseFirmwareVersion(byte[] value) {
        Triplet<InboardDeviceType, Integer, String> firmwareVersion = DeviceConfig.DEFAULT_FIRMWARE_VERSION;
        try {

            if (value == null || value.length != 5) return firmwareVersion;

            byte[] deviceTypeData = ByteUtil.copyBytes(value, 0, 1);
            int deviceTypeValue = (int) ByteUtil.getUInt(deviceTypeData, 8);
            InboardDeviceType deviceType = InboardDeviceType.fromValue(deviceTypeValue);

            byte[] versionData = ByteUtil.copyBytes(value, 1, value.length);
            int versionValue = (int) ByteUtil.getUInt(versionData, 32);
            // Major and minor each take one byte, but revision takes the whole low 16 bits, so it
            // can reach 65535.
            int major = (versionValue & 0xFF000000) >> 24;
            int minor = (versionValue & 0x00FF0000) >> 16;
            int revision = (versionValue & 0x0000FFFF);
            String strVersionValue = String.format(Locale.US, "%d.%d.%d", major, minor, revision);

            return new Triplet<>(deviceType, versionValue, strVersionValue);

        } catch (Exception e) {
            e.printStackTrace();
            return firmwareVersion;
        }
    }

    /**
     * Same 5-byte layout as the version parsers, but the serial is the packed integer itself, and
     * its text is that integer in decimal with no splitting into parts.
     */
    public static Triplet<InboardDeviceType, Integer, String> parseSerialNumber(byte[] value) {
        Triplet<InboardDeviceType, Integer, String> serialVersion = DeviceConfig.DEFAULT_SERIAL_NUMBER;
        try {

            if (value == null || value.length != 5) return serialVersion;

            byte[] typeData = ByteUtil.copyBytes(value, 0, 1);
            int typeValue = (int) ByteUtil.getUInt(typeData, 8);
            InboardDeviceType deviceType = InboardDeviceType.fromValue(typeValue);

            byte[] versionData = ByteUtil.copyBytes(value, 1, value.length);
            int versionValue = (int) ByteUtil.getUInt(versionData, 32);

            return new Triplet<>(deviceType, versionValue, "" + versionValue);

        } catch (Exception e) {
            e.printStackTrace();
            return serialVersion;
        }
    }

    /**
     * True only when the first byte is exactly 1. Index 0 is read without a length check, so an
     * empty array throws.
     */
    public static boolean parseRflxConnect(@NonNull byte[] value) {
        return value[0] == (byte) 0x01;
    }

    public static boolean parseLedToggle(@NonNull byte[] value) {
        return value[0] == (byte) 0x01;
    }

    public static int parseBatteryLevel(@NonNull byte[] value) {
        return value[0];
    }

    /**
     * Decodes exactly like parseFirmwareVersion, falling back to DeviceConfig's bootloader default
     * on null, wrong-length or failing input.
     */
    public static Triplet<InboardDeviceType, Integer, String> parseBootloaderVersion(byte[] value) {
        Triplet<InboardDeviceType, Integer, String> bootLoaderVersion = DeviceConfig.DEFAULT_BOOTLOADER_VERSION;
        try {

            if (value == null || value.length != 5) return bootLoaderVersion;

            // 1. at first 1 byte
            byte[] data1 = ByteUtil.copyBytes(value, 0, 1);
            int typeValue = (int) ByteUtil.getUInt(data1, 8);
            InboardDeviceType versionType = InboardDeviceType.fromValue(typeValue);

            // 2. the rest 4 bytes
            byte[] data2 = ByteUtil.copyBytes(value, 1, value.length);
            int versionValue = (int) ByteUtil.getUInt(data2, 32);
            int major = (versionValue & 0xFF000000) >> 24;
            int minor = (versionValue & 0x00FF0000) >> 16;
            int revision = (versionValue & 0x0000FFFF);
            String strVersionValue = String.format(Locale.US, "%d.%d.%d", major, minor, revision);

            return new Triplet<>(versionType, versionValue, strVersionValue);

        } catch (Exception e) {
            e.printStackTrace();
            return bootLoaderVersion;
        }
    }

    /**
     * Expects exactly 8 bytes: the first four are read as the image version and bytes four to
     * seven as flags. A null or wrong-length array, or an IOException from ByteUtil, leaves the
     * (0, 0) pair.
     */
    public static Pair<Integer, Integer> parseFirmwareQueryImage(byte[] value) {
        Pair<Integer, Integer> queryResult = new Pair<>(0, 0);

        if (value == null || value.length != 8) return queryResult;

        try {
            byte[] data1 = ByteUtil.copyBytes(value, 0, value.length);
            int deviceVer = (int) ByteUtil.getUInt(data1, 32);

            byte[] data2 = ByteUtil.copyBytes(value, 4, value.length);
            int flags = (int) ByteUtil.getUInt(data2, 32);

            queryResult = new Pair<>(deviceVer, flags);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return queryResult;
    }

    /**
     * A zero first byte counts as a positive response; the array is not length-checked.
     */
    public static boolean parseFirmwareUpdateResponse(byte[] value) {
        return value[0] == (byte)0x00;
    }

    /**
     * Both checks always run and both log, but RFLX takes precedence: if both versions are
     * outdated the result is RFLX, and M1 is returned only once RFLX is current. None means
     * neither needs an update.
     */
    @NonNull
    public static InboardDeviceType needUpdate(int m1VersionInt, int rflxVersionInt) {
        boolean rflxCheck = needRflxUpdate(rflxVersionInt);
        boolean m1Check = needM1Update(m1VersionInt);

        InboardDeviceType deviceType = InboardDeviceType.None;

        if (rflxCheck) {
            deviceType = InboardDeviceType.RFLX;
        } else if (m1Check) {
            deviceType = InboardDeviceType.M1;
        }

        return deviceType;
    }

    public static boolean needRflxUpdate(int rflxVersionInt) {
        return needRflxUpdate(rflxVersionInt, true);
    }
    public static boolean needRflxUpdate(int rflxVersionInt, boolean logging) {
        int appVersionRflx = DeviceConfig.CURRENT_RFLX_DFU_VERSION; // 2.0.0
        // Because major occupies the highest bits, a plain integer comparison orders packed
        // versions by major, then minor, then revision.
        boolean result = rflxVersionInt < appVersionRflx;
        if (logging) LogUtil.d2("InboardDeviceInfo", "needUpdateRflxFirmware() @rflxVer=" + rflxVersionInt + " @appVer=" + appVersionRflx + " => " + result);
        return result;
    }

    public static boolean needM1Update(int m1VersionInt) {
        return needM1Update(m1VersionInt, true);
    }
    public static boolean needM1Update(int m1VersionInt, boolean logging) {
        int appVersionM1 = DeviceConfig.CURRENT_M1_DFU_VERSION; // 2.3.3
        // A version of zero or below never triggers an update, whatever the configured target.
        boolean result = m1VersionInt > 0 && m1VersionInt < appVersionM1;
        if (logging) LogUtil.d2("InboardDeviceInfo", "needUpdateM1Firmware() @m1Ver=" + m1VersionInt + " @appVer=" + appVersionM1 + " => " + result);
        return result;
    }

    /**
     * Only the version halves of the two query results are compared: if value0's is higher OffsetB
     * is chosen, if lower OffsetA, and on a tie OffsetB. For example, versions 0x02030003 and
     * 0x02030002 give OffsetB.
     */
    @NonNull
    public static DfuServiceData.FirmwareOffset decideOffsetToUpdate(@NonNull Pair<Integer, Integer> value0,
                                                                     @NonNull Pair<Integer, Integer> value1) {
        return value0.getValue0() > value1.getValue0() ? DfuServiceData.FirmwareOffset.OffsetB :
                (value0.getValue0() < value1.getValue0()) ? DfuServiceData.FirmwareOffset.OffsetA :
                    DfuServiceData.FirmwareOffset.OffsetB;

    }

    /**
     * Reverses the packing used by the parsers, so 0x02000000 becomes "2.0.0".
     */
    public static String parserVersionFrom(int currentRflxDfuVersion) {
        int major = (currentRflxDfuVersion & 0xFF000000) >> 24;
        int minor = (currentRflxDfuVersion & 0x00FF0000) >> 16;
        int revision = (currentRflxDfuVersion & 0x0000FFFF);
        return String.format(Locale.US, "%d.%d.%d", major, minor, revision);
    }
}
