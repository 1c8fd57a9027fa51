/*
 * Holds shared constants that DeviceInfo implements so it can use them unqualified. The
 * CURRENT_*_DFU_VERSION values are the integer firmware thresholds that DeviceInfo compares
 * against. The DEFAULT_* values are what its reset methods restore.
 */
package com.elvonor.inboard.connection.ble;

import java.util.UUID;

import org.javatuples.Pair;
import org.javatuples.Triplet;

public interface DeviceConfig {

    int NUM_OF_CONTINUOUS_CONNECTED_TO_UNPAIR = 7;

    String REAL_M1_DFU_VERSION = "3.3.3M";
    /**
     * A parsed M1 version below this number is ignored once a nonzero M1 version is already
     * stored.
     */
    int CURRENT_M1_DFU_VERSION = 33751043;

    String REAL_RFLX_DFU_VERSION = "3.0.0R";
    int CURRENT_RFLX_DFU_VERSION = 33554432;

    boolean DEFAULT_M1_STATUS = false;
    boolean DEFAULT_RFLX_STATUS = false;
    int DEFAULT_DFU_MAX_PROGRESS = 400;
    int DEFAULT_NUM_OF_PARSE_FIRMWARE_VERSION = 0;
    boolean DEFAULT_LED_STATUS = true;
    int DEFAULT_BATTERY_LEVEL = 100;
    Triplet<InboardDeviceType, Integer, String> DEFAULT_FIRMWARE_VERSION = Triplet.with(InboardDeviceType.None, 0, "0.0.0");
    Triplet<InboardDeviceType, Integer, String> DEFAULT_SERIAL_NUMBER = Triplet.with(InboardDeviceType.None, 0, "0.0.0");
    Triplet<InboardDeviceType, Integer, String> DEFAULT_BOOTLOADER_VERSION = Triplet.with(InboardDeviceType.None, 0, "0.0.0");
    /**
     * Both offset records start as (-1, 0) and stay so until a query response arrives for that
     * offset.
     */
    Pair<Integer, Integer> DEFAULT_FIRMWARE_OFFSET_INFO_A = Pair.with(-1, 0);
    Pair<Integer, Integer> DEFAULT_FIRMWARE_OFFSET_INFO_B = Pair.with(-1, 0);
    DfuServiceData.FirmwareOffset DEFAULT_QUERY_OFFSET = DfuServiceData.FirmwareOffset.OffsetNone;
    /**
     * Starting at MIN_VALUE means that, for any int, currentDfuProgress - 1 >= previousDfuProgress
     * holds, so the first progress value after a reset is always reported.
     */
    int DEFAULT_PREVIOUS_DFU_PROGRESS = Integer.MIN_VALUE;

    InboardServiceData.InboardCharUUID FIRST_INBOARD_WRITE_REQUEST_CHARACTERISTIC = InboardServiceData.InboardCharUUID.ControlThrottle;
    InboardServiceData.InboardCharUUID LAST_INBOARD_WRITE_REQUEST_CHARACTERISTIC = InboardServiceData.InboardCharUUID.ControlPoint;

    UUID FIRST_DFU_WRITE_REQUEST_CHARACTERISTIC = DfuServiceData.BWA_MESSAGE_CHARACTERISTIC_UUID;
    UUID LAST_DFU_WRITE_REQUEST_CHARACTERISTIC = DfuServiceData.BWA_MESSAGE_CHARACTERISTIC_UUID;
}
