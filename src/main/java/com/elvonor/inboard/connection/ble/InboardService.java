/*
 * Hosts the board's three GATT services on the app side and pushes control values to it.
 * initAllServicesAndCharacteristics builds a primary service (control point, Rflx and LED), a
 * control service (throttle) and an information service (battery level, firmware version, serial
 * number). initStackServices then queues these three services, information first and primary last.
 * Each send method writes one unsigned byte into a notify characteristic and notifies it, so the
 * characteristics must be built first.
 */
package com.elvonor.inboard.connection.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;

import com.elvonor.inboard.utils.LogUtil;

public final class InboardService extends BaseGattService implements InboardServiceData {

    private final String TAG = getClass().getSimpleName();

    // 1. InboardPrimaryService
    private BluetoothGattCharacteristic controlPointCharacteristic;
    private BluetoothGattCharacteristic rflxCharacteristic;
    private BluetoothGattCharacteristic ledToggleCharacteristic;
    /**
     * Built from the three characteristics above; its UUID is the one getServiceUUID reports for
     * this whole stack.
     */
    private BluetoothGattService primaryService;

    // 2. InboardControlService
    private BluetoothGattCharacteristic controlThrottleCharacteristic;
    private BluetoothGattService controlService;

    // 3. InboardInformationService
    private BluetoothGattCharacteristic m1BatteryLevelCharacteristic;
    private BluetoothGattCharacteristic firmwareVersionCharacteristic;
    private BluetoothGattCharacteristic serialNumberCharacteristic;
    private BluetoothGattService informationService;

    public InboardService(@NonNull OnCharacteristicListener onCharacteristicListener) {
        super(onCharacteristicListener);
    }

    /**
     * The control point and throttle characteristics carry notify and indicate with no
     * permissions, so the app pushes their values and the peer cannot read or write them directly.
     * The other characteristics accept only writes from the peer.
     */
    @Override
    protected void initAllServicesAndCharacteristics() {
        // 1. ======= InboardPrimaryService =======
        // 1.1 Init primary characteristics
        // 1.1.1 Control Point
        controlPointCharacteristic = createCharacteristicWithDescriptor(InboardCharUUID.ControlPoint.getUUID(),
                    (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE),
                    0);

        // 1.1.2 Rflx value
        rflxCharacteristic = createCharacteristicWithDescriptor(InboardCharUUID.Rflx.getUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);

        // 1.1.3 Led
        ledToggleCharacteristic = createCharacteristicWithDescriptor(InboardCharUUID.LedToggle.getUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);

        // 1.2 Init primary service
        primaryService = createGattServiceWithCharacteristic(InboardServUUID.Primary,
                controlPointCharacteristic, rflxCharacteristic, ledToggleCharacteristic);

        // 2. ======= InboardControlService =======
        // 2.1 Init control characteristic
        controlThrottleCharacteristic = createCharacteristicWithDescriptor(InboardCharUUID.ControlThrottle.getUUID(),
                (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE),
                0);

         // 2.2 Init control service
        controlService = createGattServiceWithCharacteristic(InboardServUUID.Control,
                 controlThrottleCharacteristic);

        // 3. ======= InboardInformationService =======
        // 3.1 init information characteristic
        m1BatteryLevelCharacteristic = createCharacteristicWithDescriptor(InboardCharUUID.BatteryLevel.getUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);

        firmwareVersionCharacteristic = createCharacteristicWithDescriptor(InboardCharUUID.FirmwareVersion.getUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);

        serialNumberCharacteristic = createCharacteristicWithDescriptor(InboardCharUUID.SerialNumber.getUUID(),
                BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE);

        // 3.2 Init information service
        informationService = createGattServiceWithCharacteristic(InboardServUUID.Information,
                m1BatteryLevelCharacteristic, firmwareVersionCharacteristic, serialNumberCharacteristic);

    }

    @Override
    @NonNull
    public ParcelUuid getServiceUUID() {
        // This dereferences primaryService, so initAllServicesAndCharacteristics must have run
        // first.
        return new ParcelUuid(primaryService.getUuid());
    }

    @Override
    protected void initStackServices() {
        // Services are registered as information, control, primary, the reverse of the order they
        // are built in.
        stackServices.add(informationService);
        stackServices.add(controlService);
        stackServices.add(primaryService);
    }

    // Send sendControlPoint to Inboard device
    public void sendControlPointToDevice(@NonNull ControlPointFlag controlPointFlag) {
        LogUtil.d2(TAG, "sendControlPointToDevice: " + controlPointFlag + ": " + controlPointFlag.getValue());
        // The flag's value replaces the characteristic's value as one unsigned byte at offset 0,
        // before the notification goes out.
        controlPointCharacteristic.setValue(controlPointFlag.getValue(), BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        notifyCharacterChanged(controlPointCharacteristic);
    }

    // Send sendControlThrottle to Inboard device
    public void sendControlThrottleToDevice(int progress) {
        // Send control throttle data
        controlThrottleCharacteristic.setValue(progress, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        // The throttle goes out as one unsigned byte, and the platform keeps only its low 8 bits,
        // so a progress of 300 would arrive as 44.
        notifyCharacterChanged(controlThrottleCharacteristic);
    }
}
