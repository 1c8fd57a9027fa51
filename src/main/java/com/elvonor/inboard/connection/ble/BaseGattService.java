/*
 * Base class for GATT server services that a subclass defines by building characteristics and
 * primary services with the helpers here. The constructor stores the listener and then runs the
 * two abstract setup hooks, initAllServicesAndCharacteristics first and initStackServices second.
 * Built services can be kept in stackServices, which callers reach through its getter.
 * Characteristic changes go out through notifyCharacterChanged, tagged with this instance's
 * serviceType, to the listener until onDestroy clears it.
 */
package com.elvonor.inboard.connection.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.ParcelUuid;
import android.support.annotation.NonNull;

import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;

import java.util.List;
import java.util.Stack;
import java.util.UUID;

public abstract class BaseGattService {

    private static final String TAG = "BaseGattService";

    protected static final int CHARACTERISTIC_FORMAT_UINT8 = BluetoothGattCharacteristic.FORMAT_UINT8;

    protected static final int CHARACTERISTIC_PERM_READ_WRITE = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;
    protected static final int CHARACTERISTIC_PERM_WRITE = BluetoothGattCharacteristic.PERMISSION_WRITE;
    protected static final int CHARACTERISTIC_PROP_WRITE = BluetoothGattCharacteristic.PROPERTY_WRITE;
    protected static final int CHARACTERISTIC_PROP_INDICATE_NOTIFY = BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE;

    protected static final int DESCRIPTOR_PERM_READ = BluetoothGattDescriptor.PERMISSION_READ;
    protected static final byte[] DESCRIPTOR_VAL_ENABLE_NOTIFICATION = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
    /**
     * This is the Bluetooth SIG Client Characteristic Configuration descriptor UUID, which a
     * client writes to switch notifications or indications on.
     */
    public static final UUID DESCRIPTOR_NOTIFICATION_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    protected static final int DESCRIPTOR_PERM_READ_WRITE = BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE;

    @NonNull
    protected final Stack<BluetoothGattService> stackServices = new Stack<>();
    @NonNull
    public Stack<BluetoothGattService> getStackServices() {
        return stackServices;
    }

    /**
     * Every change forwarded by notifyCharacterChanged carries this value, so a subclass that
     * stands for another service must reassign it.
     */
    protected ServiceType serviceType = ServiceType.Inboard;

    protected OnCharacteristicListener listener;
    public interface OnCharacteristicListener{
        void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, ServiceType serviceType);
    }

    /**
     * Both hooks run inside this constructor, before any field initializers of the subclass have
     * run, so the hooks cannot rely on subclass fields set by initializers.
     */
    public BaseGattService(@NonNull OnCharacteristicListener listener){
        this.listener = listener;
        initAllServicesAndCharacteristics();
        initStackServices();
    }

    protected abstract void initAllServicesAndCharacteristics();
    protected abstract void initStackServices();

    public void onDestroy(){
        listener = null;
    }

    @NonNull
    public abstract ParcelUuid getServiceUUID();

    @NonNull
    protected BluetoothGattCharacteristic createCharacteristicWithDescriptor(UUID inboardCharUUID, int charProperties, int charPermissions){
        BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(inboardCharUUID, charProperties, charPermissions);

        if ( (charProperties & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE ||
                (charProperties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == BluetoothGattCharacteristic.PROPERTY_NOTIFY){
            BluetoothGattDescriptor descriptor = new BluetoothGattDescriptor(DESCRIPTOR_NOTIFICATION_UUID, DESCRIPTOR_PERM_READ_WRITE);
            characteristic.addDescriptor(descriptor);
        }
        return characteristic;
    }

    @NonNull
    protected BluetoothGattService createGattServiceWithCharacteristic(InboardServiceData.InboardServUUID inboardServUUID, @NonNull BluetoothGattCharacteristic... characteristics){
        BluetoothGattService gattService = new BluetoothGattService(inboardServUUID.getUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);

        for (BluetoothGattCharacteristic characteristic : characteristics){
            // add charac with descriptor automatically
            gattService.addCharacteristic(characteristic);
        }

        return gattService;
    }

    /**
     * True only when the indicate bit is present, so a notify-only characteristic returns false
     * while one made with CHARACTERISTIC_PROP_INDICATE_NOTIFY returns true.
     */
    public static boolean characteristicWithPropertyIndicate(@NonNull BluetoothGattCharacteristic characteristic){
        return (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) == BluetoothGattCharacteristic.PROPERTY_INDICATE;
    }

    /**
     * Logs a three-level tree of services, their characteristics and their descriptors, treating a
     * null characteristic or descriptor list as zero entries.
     */
    public static void printDebugServicesAdded(@NonNull List<BluetoothGattService> services){
        LogUtil.e2(TAG, "After adding service DONE, we have "+services.size()+" services in mGattServer");
        for (BluetoothGattService service : services){
            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            int charSize = characteristics == null ? 0 : characteristics.size();
            UUID serviceUuid = service.getUuid();
            LogUtil.d2(TAG, "... "+ StringUtil.serviceNameFromUUID(serviceUuid)+" ( "+serviceUuid+" ), with "+charSize+" characteristics" );

            if (charSize > 0){
                for (BluetoothGattCharacteristic characteristic: characteristics){
                    List<BluetoothGattDescriptor> descriptors = characteristic.getDescriptors();
                    int descriptorSize = descriptors == null ? 0 : descriptors.size();
                    UUID charUuid = characteristic.getUuid();
                    LogUtil.d2(TAG, "... ... "+ StringUtil.characteristicNameFromUUID(charUuid)+" ( "+charUuid+" ) with "+descriptorSize +" descriptor");
                    if (descriptorSize > 0){
                        for (BluetoothGattDescriptor descriptor : descriptors){
                            LogUtil.d2(TAG, "... ... ... descriptor: "+StringUtil.bluetoothGattDescriptorText(descriptor, ", ") );
                        }
                    }
                }
            }
        }
        LogUtil.e2(TAG, "~~~ END of debug services which is added to mGattServer");
    }


    /**
     * Uses the listener as it is at call time, with no null check, so this must run before
     * onDestroy clears it.
     */
    protected void notifyCharacterChanged(BluetoothGattCharacteristic characteristic){
        listener.onCharacteristicChanged(characteristic, serviceType);
    }
}
