/*
 * Shared constants for the firmware-update service: asset base names (DfuService appends ".bin"),
 * the service and characteristic UUIDs, and enums for command codes, image slots and boot flags.
 * DfuCmdFlag maps wire codes to commands, and unknown codes map to kCmdNone.
 */
package com.elvonor.inboard.connection.ble;

import java.util.UUID;

public interface DfuServiceData {

    String PAYLOAD_RFLX_FILE_NAME = "DFU_RFLX";
    String PAYLOAD_M1_A_FILE_NAME = "DFU_M1_A";
    String PAYLOAD_M1_B_FILE_NAME = "DFU_M1_B";

    UUID UUID_BWA_MESSAGE_SERVICE = UUID.fromString("1f2e976c-5373-4861-b112-d8ffea8ea094");
    UUID BWA_MESSAGE_CHARACTERISTIC_UUID = UUID.fromString("18c2c8d0-46bb-4fd3-96eb-66bc5dafbc26");
    UUID FIRMWARE_PAYLOAD_CHARACTERISTIC_UUID = UUID.fromString("EA1C68CD-B3DC-403C-90CA-DCE60FBCFA56");

    enum DfuCmdFlag {
        kCmdReboot(0xC),     // Reboot the device
        kCmdSetBootFlags(0xD),   // Set the boot configuration
        kCmdFirmwareBoot2Flags(0xE),

        kCmdStreamDataDevice(0x15),

        kCmdFirmwareQueryImage(0x25), //  Query a device's firmware image info
        /**
         * Each response code listed here is its request code plus one, as 0x25 query and 0x26
         * reply show.
         */
        kCmdFirmwareQueryImageRsp(0x26), //  the response

        kCmdFirmwareUpdateBLE(0x29), // Start an over-ble firmware update for a device.
        kCmdFirmwareUpdateBLERsp(0x2A), // The response

        kCmdGetBootloaderVersBLE(0x2B), // Get the bootloader version info over ble
        kCmdGetBootloaderVersBLERsp(0x2C), // The response

        kCmdNone(0xFF);

        private final int value;

        DfuCmdFlag(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        private final static DfuCmdFlag[] allValues = DfuCmdFlag.values();
        /**
         * Looks up by declaration position, not wire code, so index 0 is kCmdReboot; an
         * out-of-range index gives kCmdNone.
         */
        public static DfuCmdFlag fromOrdinal(int index) {
            return (index >= 0 && index < allValues.length) ? allValues[index] : DfuCmdFlag.kCmdNone;
        }

        /**
         * A linear search on the wire code: 0x2A yields kCmdFirmwareUpdateBLERsp, and an unlisted
         * code such as 0x10 yields kCmdNone.
         */
        public static DfuCmdFlag fromValue(int value) {
            for (DfuCmdFlag val : DfuCmdFlag.allValues) {
                if (val.getValue() == value) {
                    return val;
                }
            }
            return DfuCmdFlag.kCmdNone;
        }
    }

    enum FirmwareOffset {
        OffsetNone,
        OffsetA,
        OffsetB
    }

    enum BootFlagToRun {

        kBootFlag2RunBorA(1),
        kBootFlag2RunA(2);

        private final int value;

        BootFlagToRun(int newValue) {
            value = newValue;
        }

        public int getValue() { return value; }
    }


}
