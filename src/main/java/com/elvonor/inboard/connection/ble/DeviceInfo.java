/*
 * Keeps the state of one connected device, filled from Inboard and DFU characteristic data.
 * parseCharacteristicData and parseDfuCharacteristicData dispatch on the characteristic UUID or
 * the DFU command flag, hand the bytes to DeviceParser and store the result. resetInboardData and
 * resetDfuData restore the DeviceConfig defaults, and the constructor calls both. Neither reset
 * touches m1FirmwareVersion, rflxFirmwareVersion or isM1Connected. The update decisions delegate
 * to DeviceParser using the stored versions and offsets.
 */
package com.elvonor.inboard.connection.ble;

import android.support.annotation.NonNull;

import com.elvonor.inboard.utils.LogUtil;

import java.util.UUID;

import org.javatuples.Pair;
import org.javatuples.Triplet;

// includes Inboard + Dfu data
public class DeviceInfo implements DeviceConfig {

    public static final String TAG = "InboardDeviceInfo";

    public boolean isLedOn = DEFAULT_LED_STATUS;

    public int batteryLevel = DEFAULT_BATTERY_LEVEL;
    /**
     * Counts battery-level responses since the last resetInboardData.
     */
    public int batteryResponseCount;

    // contain m1 type and version for m1 service
    @NonNull
    public Triplet<InboardDeviceType, Integer, String> m1FirmwareVersion = DEFAULT_FIRMWARE_VERSION;
    // contain rflx type and version for rflx service
    @NonNull
    public Triplet<InboardDeviceType, Integer, String> rflxFirmwareVersion = DEFAULT_FIRMWARE_VERSION;

    public Triplet<InboardDeviceType, Integer, String> serialNumber;
    public boolean isRflxConnected;

    /**
     * Counts every firmware-version response, including those the version rule then ignores.
     */
    public int numOfParseFirmwareVersion;

    // contain type and version for DFU service
    public Triplet<InboardDeviceType, Integer, String> bootLoaderVersion;
    // contain version and offset status for DFU service
    public Pair<Integer, Integer> offsetInfoA;
    // contain version and offset status for DFU service
    public Pair<Integer, Integer> offsetInfoB;
    /**
     * Must be set before an image query is sent, because the response is stored as offset A only
     * when this is OffsetA.
     */
    public DfuServiceData.FirmwareOffset currentOffsetQuery;
    public int previousDfuProgress;

    public boolean isM1Connected;

    public DeviceInfo(){
        resetInboardData();
        resetDfuData();
    }

    public void resetInboardData(){
        LogUtil.e2(TAG, "Set all variables of Inboard to default value");
        serialNumber = DEFAULT_SERIAL_NUMBER;
        isLedOn = DEFAULT_LED_STATUS;
        batteryLevel = DEFAULT_BATTERY_LEVEL;
        numOfParseFirmwareVersion = DEFAULT_NUM_OF_PARSE_FIRMWARE_VERSION;
        isRflxConnected = DEFAULT_RFLX_STATUS;
        batteryResponseCount = 0;
    }

    public void resetDfuData(){
        LogUtil.e2(TAG, "Set all variables of Dfu to default value");
        bootLoaderVersion = DEFAULT_BOOTLOADER_VERSION;
        offsetInfoA = DEFAULT_FIRMWARE_OFFSET_INFO_A;
        offsetInfoB = DEFAULT_FIRMWARE_OFFSET_INFO_B;
        currentOffsetQuery = DEFAULT_QUERY_OFFSET;
        previousDfuProgress = DEFAULT_PREVIOUS_DFU_PROGRESS;
    }

    public String getDebugStringFirmwareVersion(){
        return "[M1:"+m1FirmwareVersion.getValue2()+","+m1FirmwareVersion.getValue1()+","+DeviceParser.needM1Update(this.m1FirmwareVersion.getValue1(), false)+"], "
                + "[Rflx:"+rflxFirmwareVersion.getValue2()+","+rflxFirmwareVersion.getValue1()+","+DeviceParser.needRflxUpdate(this.rflxFirmwareVersion.getValue1(), false)+"]";
    }

    // handle value read or notify from characteristic of Dfu Service
    public void parseDfuCharacteristicData(DfuServiceData.DfuCmdFlag dfuCmdFlag, @NonNull byte[] payload){
        // Only three command flags are handled, and any other flag leaves the state unchanged.
        if (dfuCmdFlag == DfuServiceData.DfuCmdFlag.kCmdGetBootloaderVersBLERsp){
            this.bootLoaderVersion = DeviceParser.parseBootloaderVersion(payload);
            LogUtil.d2(TAG, "... parseBootloaderVersion(kCmdGetBootloaderVersBLERsp) @type="+this.bootLoaderVersion.getValue0()+" @versionInt="+this.bootLoaderVersion.getValue1());
        }
        else if (dfuCmdFlag == DfuServiceData.DfuCmdFlag.kCmdFirmwareQueryImageRsp){
            Pair<Integer, Integer> offsetInfo = DeviceParser.parseFirmwareQueryImage(payload);
            String log = "... parseFirmwareQueryImage(kCmdFirmwareQueryImageRsp,";
            if (this.currentOffsetQuery == DfuServiceData.FirmwareOffset.OffsetA){
                log += "FwOffA";
                this.offsetInfoA = offsetInfo;
            }else{
                log += "FwOffB";
                this.offsetInfoB = offsetInfo;
            }
            LogUtil.d2(TAG, log+") @version="+offsetInfo.getValue0()+" @flag="+offsetInfo.getValue1());
        }
        else if (dfuCmdFlag == DfuServiceData.DfuCmdFlag.kCmdFirmwareUpdateBLERsp){
            // The success result is only logged, not stored.
            boolean isFirmwareUpdatedSuccessful = DeviceParser.parseFirmwareUpdateResponse(payload);
            LogUtil.d2(TAG, "... parseFirmwareUpdateResponse(kCmdFirmwareUpdateBLERsp) Firmware end response: @success="+isFirmwareUpdatedSuccessful);
        }
    }

    // handle value read or notify from characteristic of Inboard Service
    public void parseCharacteristicData(@NonNull UUID characteristicUuid, @NonNull byte[] byteVal){
        // UUIDs that match none of the five characteristics below are ignored.
        if (InboardServiceData.InboardCharUUID.LedToggle.equal(characteristicUuid)){
            this.isLedOn = DeviceParser.parseLedToggle(byteVal);
            LogUtil.i2(TAG, "~~~ ... parseLedToggleValue() @isLedOn="+isLedOn);
        }
        else if (InboardServiceData.InboardCharUUID.BatteryLevel.equal(characteristicUuid)){
            this.batteryLevel = DeviceParser.parseBatteryLevel(byteVal);
            this.batteryResponseCount++;
            LogUtil.i2(TAG, "~~~ ... parseBatteryLevelValue() @batteryLevel="+batteryLevel);
        }
        else if (InboardServiceData.InboardCharUUID.Rflx.equal(characteristicUuid)){
            this.isRflxConnected = DeviceParser.parseRflxConnect(byteVal);
            LogUtil.i2(TAG, "~~~ ... parseRflxConnect() @rflxConnected="+isRflxConnected);
        }
        else if (InboardServiceData.InboardCharUUID.FirmwareVersion.equal(characteristicUuid)){
            this.numOfParseFirmwareVersion++;
            Triplet<InboardDeviceType, Integer, String> parseVersion = DeviceParser.parseFirmwareVersion(byteVal);

            InboardDeviceType type = parseVersion.getValue0();
            Integer versionInt = parseVersion.getValue1();
            LogUtil.i2(TAG, "~~~ ... DebugFwVer: parseFirmwareVersion() @type="+type+" @verI="+versionInt +" @verStr="+parseVersion.getValue2() + ", old m1Fw="+this.m1FirmwareVersion.getValue2() + ", old rflxFw="+this.rflxFirmwareVersion.getValue2());
            // A version is stored when none is held yet (stored value 0) or when it is at least
            // the current threshold. For example, with an M1 version already stored, 33751042 is
            // ignored and 33751043 replaces it. Types other than M1 and RFLX are counted but not
            // stored.
            if (type == InboardDeviceType.M1){
                if (this.m1FirmwareVersion.getValue1() != 0 && versionInt < CURRENT_M1_DFU_VERSION){
                    LogUtil.d2(TAG, "~~~ ... ... DebugFwVer: IGNORE because versionInt="+versionInt + "< CURENT_M1_VERSION="+CURRENT_M1_DFU_VERSION);
                }else{
                    this.m1FirmwareVersion = parseVersion;
                }
            }else if (type == InboardDeviceType.RFLX){
                if (this.rflxFirmwareVersion.getValue1() != 0 && versionInt < CURRENT_RFLX_DFU_VERSION){
                    LogUtil.d2(TAG, "~~~ ... ... DebugFwVer: IGNORE because versionInt="+versionInt + "< CURENT_RFLX_VERSION="+CURRENT_RFLX_DFU_VERSION);
                }else{
                    this.rflxFirmwareVersion = parseVersion;
                }
            }

        }
        else if (InboardServiceData.InboardCharUUID.SerialNumber.equal(characteristicUuid)){
            this.serialNumber = DeviceParser.parseSerialNumber(byteVal);
            LogUtil.i2(TAG, "~~~ ... parseSerialNumber() @type="+this.serialNumber.getValue0() +" @serI="+ this.serialNumber.getValue1()+" @serStr="+this.serialNumber.getValue2());
        }
    }

    /**
     * With previousDfuProgress at 5, a progress of 5 gives 4 >= 5, which is false. A progress of 6
     * returns true and stores 6, so repeated or lower values are not reported.
     */
    public boolean shouldSendDfuUpdate(int currentDfuProgress){
        boolean isSend = false;

        // only report when progress moved forward since the last report
        if (currentDfuProgress - 1 >= previousDfuProgress){
            previousDfuProgress = currentDfuProgress;
            isSend = true;
        }

        return isSend;
    }

    @NonNull
    public DfuServiceData.FirmwareOffset decideOffsetToUpdate(){
        return DeviceParser.decideOffsetToUpdate(offsetInfoA, offsetInfoB);
    }

    @NonNull
    public InboardDeviceType needUpdateFirmware(){
        return DeviceParser.needUpdate(this.m1FirmwareVersion.getValue1(), this.rflxFirmwareVersion.getValue1());
    }

    public boolean needUpdateM1Firmware(){
        return DeviceParser.needM1Update(this.m1FirmwareVersion.getValue1());
    }
}
