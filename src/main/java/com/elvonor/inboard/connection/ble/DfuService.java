/*
 * Hosts the firmware-update GATT service on the app side: one primary service holding a message
 * characteristic and a payload characteristic. It talks to the board by setting an encoded
 * BwaBleMessage on the message characteristic and notifying it. Reboot, bootloader query, image
 * query and begin-update all go through sendBwaMessageToDevice. An update starts by loading a .bin
 * asset chosen by device type and slot, then sending its 16-byte firmware header, which leaves the
 * public read position past both headers for later chunks. initAllServicesAndCharacteristics must
 * run before getServiceUUID or initStackServices, since both read gattService.
 */
package com.elvonor.inboard.connection.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;

import com.elvonor.inboard.utils.ByteUtil;
import com.elvonor.inboard.utils.LogUtil;

import java.io.InputStream;
import java.util.Arrays;

public class DfuService extends BaseGattService implements DfuServiceData {

    public static final int BWA_BLE_MAX_PAYLOAD_LEN = 16;
    public static final int BWA_BLE_MESSAGE_LEN = 18;   // =(16 + 2): (Max payload Len + 2)
    public static final int BIN_FILE_ASCII_HEADER_SIZE = 256;
    public static final int BIN_FILE_FIRMWARE_HEADER_SIZE = 16;
    public static final int MTU_SIZE = BWA_BLE_MAX_PAYLOAD_LEN + 6;

    public static final String PAYLOAD_FILE_EXTENSION = ".bin";

    private final String TAG = getClass().getSimpleName();

    public enum DfuStep {
        Step1, Step2, Step3
    }

    private BluetoothGattCharacteristic bwaMessageCharacteristic;
    private BluetoothGattCharacteristic firmwarePayloadCharateristic;

    private BluetoothGattService gattService;
    /**
     * Hold the loaded .bin image and the progress through it; sendBeginUpdateCommandForDevice
     * replaces the array and resets both counters.
     */
    public byte[] firmwareBinaryData;
    public int firmwareBinaryDataReadLocation;
    public int numOfReadFirmwareBinaryData = 0;

    @NonNull
    private final Context context;

    public DfuService(@NonNull Context context,
                      @NonNull OnCharacteristicListener onCharacteristicListener) {
        super(onCharacteristicListener);
        this.context = context;
        serviceType = ServiceType.Dfu;
    }

    @Override
    @NonNull
    public ParcelUuid getServiceUUID() {
        return new ParcelUuid(gattService.getUuid());
    }

    @Override
    protected void initAllServicesAndCharacteristics() {
        // The message characteristic is writable and indicatable, so the connected peer can write
        // to it and receive indications from it. The payload characteristic only allows reads.
        bwaMessageCharacteristic = createCharacteristicWithDescriptor(BWA_MESSAGE_CHARACTERISTIC_UUID,
                (BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_INDICATE),
                (BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));

        firmwarePayloadCharateristic = createCharacteristicWithDescriptor(FIRMWARE_PAYLOAD_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_READ,
                BluetoothGattCharacteristic.PERMISSION_READ);

        gattService = new BluetoothGattService(UUID_BWA_MESSAGE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        gattService.addCharacteristic(bwaMessageCharacteristic);
        gattService.addCharacteristic(firmwarePayloadCharateristic);
    }

    @Override
    protected void initStackServices() {
        stackServices.add(gattService);
    }

    public boolean sendBwaMessageToDevice(DfuCmdFlag dfuCmdFlag) {
        // Builds a message with zero length and no payload array, for commands that carry no data.
        return sendBwaMessageToDevice(dfuCmdFlag, null, 0);
    }

    /**
     * Payloads over 16 bytes are rejected with false before encoding, but an encoding shorter than
     * 18 bytes throws instead. Only when both checks pass is the value set, notified and true
     * returned.
     */
    public boolean sendBwaMessageToDevice(@NonNull BwaBleMessage bwaBleMessage) {
        LogUtil.d2(TAG, "sendBwaMessage( )@dfuCmdFlag=" + bwaBleMessage.cmd + " @len=" + bwaBleMessage.payloadLen + " @payload=" + Arrays.toString(bwaBleMessage.payload));
        if (bwaBleMessage.payloadLen > BWA_BLE_MAX_PAYLOAD_LEN) return false;

        byte[] bwaBleMessageValue = bwaBleMessage.toBytes();
        if (bwaBleMessageValue.length < BWA_BLE_MESSAGE_LEN) {
            throw new IllegalArgumentException("Bwa Message value length must have at least " + BWA_BLE_MESSAGE_LEN
                    + " bytes. Current message=" + bwaBleMessage);
        }

        bwaMessageCharacteristic.setValue(bwaBleMessageValue);
        notifyCharacterChanged(bwaMessageCharacteristic);
        return true;
    }

    private boolean sendBwaMessageToDevice(DfuCmdFlag dfuCmdFlag, byte[] payload, int payloadLen) {
        BwaBleMessage bwaBleMessage = new BwaBleMessage(dfuCmdFlag, payloadLen, payload);
        return sendBwaMessageToDevice(bwaBleMessage);
    }

    public void getBootloaderVersBLE() {
        LogUtil.d2(TAG, "*** FUNC: getBootloaderVersBLE()");
        sendBwaMessageToDevice(DfuCmdFlag.kCmdGetBootloaderVersBLE);
    }

    public void doReboot() {
        LogUtil.e2(TAG, "*** FUNC: doReboot()");
        sendBwaMessageToDevice(DfuCmdFlag.kCmdReboot);
    }

    public void sendBeginUpdateCommandForDevice(InboardDeviceType deviceType, FirmwareOffset offset) {
        LogUtil.e2(TAG, "sendBeginUpdateCommand(" + deviceType + ", " + offset + "): Start firmware download ==================================");
        firmwareBinaryData = firmwareDataForDevice(deviceType, offset);

        LogUtil.d2(TAG, "firmwareBinaryData with size = " + firmwareBinaryData.length);
        LogUtil.d2(TAG, "Now copy firmwareBinaryData from @offset=" + BIN_FILE_ASCII_HEADER_SIZE + " with " + BWA_BLE_MAX_PAYLOAD_LEN + " bytes");
        // These 16 bytes start right after the 256-byte ASCII header, so they are the firmware
        // header, and they travel as the begin-update command's payload.
        byte[] payload = ByteUtil.copyBytesWithRange(firmwareBinaryData, BIN_FILE_ASCII_HEADER_SIZE, BWA_BLE_MAX_PAYLOAD_LEN);

        // Later reads start at 256 + 16 = 272, past both headers, with the chunk count back at
        // zero for this new update.
        firmwareBinaryDataReadLocation = BIN_FILE_ASCII_HEADER_SIZE + BIN_FILE_FIRMWARE_HEADER_SIZE;
        numOfReadFirmwareBinaryData = 0;

        BwaBleMessage bwaBleMessage = new BwaBleMessage(DfuCmdFlag.kCmdFirmwareUpdateBLE,
                BWA_BLE_MAX_PAYLOAD_LEN, payload);
        sendBwaMessageToDevice(bwaBleMessage);
    }

    public void queryFirmwareImageWithOffset(FirmwareOffset firmwareOffset) {
        LogUtil.d2(TAG,"*** FUNC: queryFirmwareImageWithOffset = " + firmwareOffset + " => kCmdFirmwareQueryImage");

        // Offset A Payload[0] = 0x01
        // Offset B Payload[0] = 0x00
        byte payloadOffset = 0;
        if (firmwareOffset == FirmwareOffset.OffsetA) {
            payloadOffset = 0x01;
        } else if (firmwareOffset == FirmwareOffset.OffsetB) {
            payloadOffset = 0x00;
        }

        byte[] payload = new byte[BWA_BLE_MAX_PAYLOAD_LEN];
        payload[0] = payloadOffset;

        // The payload array is full size, but the declared length is 1, so only the slot byte is
        // counted.
        BwaBleMessage bwaBleMessage = new BwaBleMessage(DfuCmdFlag.kCmdFirmwareQueryImage, 1, payload);
        sendBwaMessageToDevice(bwaBleMessage);
    }

    /**
     * RFLX uses one image whatever the offset, while M1 needs OffsetA or OffsetB to pick its file.
     * Any other combination leaves the name empty and returns null without opening assets.
     */
    public byte[] firmwareDataForDevice(InboardDeviceType deviceType, FirmwareOffset firmwareOffset) {
        LogUtil.d2(TAG, "firmwareDataForDevice() @deviceType=" + deviceType + " @offset=" + firmwareOffset);

        String fileName = "";
        if (deviceType == InboardDeviceType.RFLX) {
            fileName = PAYLOAD_RFLX_FILE_NAME;
        } else if (deviceType == InboardDeviceType.M1) {
            if (firmwareOffset == FirmwareOffset.OffsetA) {
                fileName = PAYLOAD_M1_A_FILE_NAME;
            } else if (firmwareOffset == FirmwareOffset.OffsetB) {
                fileName = PAYLOAD_M1_B_FILE_NAME;
            }
        }

        byte[] buffer = null;
        if (!fileName.isEmpty()) {
            fileName+= PAYLOAD_FILE_EXTENSION;
            InputStream is = null;
            try {
                is = context.getAssets().open(fileName);
                // The buffer is sized from available() and filled by a single read. An exception
                // while opening leaves buffer null, while one after allocation returns the array
                // as far as it was filled.
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
                is.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // This second close covers the paths where an exception skipped the close inside
                // the try.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
            }
        }
        return buffer;
    }
}
