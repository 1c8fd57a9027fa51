/*
 * Base GATT server callback that chains service registration and handles requests the same way for
 * every service type, leaving connection, completion, subscription and read handling to subclass
 * hooks. The caller's stack of services is copied, and after the first service is added each
 * onServiceAdded pops and adds the next until the stack is empty, then calls
 * onServiceAddedAllDone. Connection changes are passed on only once isAllServicesAdded is set.
 * setParentGattServer has to run before requests arrive, because responses go through gattServer.
 * Descriptor reads and writes are answered here, while characteristic reads are answered by the
 * subclass.
 */
package com.elvonor.inboard.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.elvonor.inboard.connection.ble.BaseGattService;
import com.elvonor.inboard.connection.ble.ServiceType;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;

import java.util.Arrays;
import java.util.Stack;
import java.util.UUID;

/**
 * BaseGattServerCallback: defines everything that is independent from the service type.
 */

public abstract class BaseGattServerCallback extends BluetoothGattServerCallback {
    private static final String TAG = "ConnMgr.GattServerCb";

    protected BluetoothGattServer gattServer;
    /**
     * Set by onServiceAdded once the last addService is requested, one callback before
     * onServiceAddedAllDone; until then onConnectionStateChange drops every event.
     */
    public boolean isAllServicesAdded=false;
    /**
     * Construction time in milliseconds, put in most log lines to tell callback instances apart.
     */
    private String uniqueTime = System.currentTimeMillis() + "";
    private BaseGattService baseGattService;
    private final ServiceType serviceType;
    /**
     * Private copy shared by popFromStack and onServiceAdded; entries come off the top.
     */
    private final Stack<BluetoothGattService> gattServiceStack;
    /**
     * Only compared with the characteristic that owns a written descriptor, to flag that write for
     * onNewDescriptorWrite.
     */
    protected final UUID firstCharacteristicToWrite;
    protected final UUID lastCharacteristicToWrite;


    public BaseGattServerCallback(@NonNull BaseGattService baseGattService,
                                  @NonNull ServiceType serviceType,
                                  @NonNull Stack<BluetoothGattService> gattServiceStack,
                                  @NonNull UUID firstCharacteristicToWrite,
                                  @NonNull UUID lastCharacteristicToWrite)
    {
        //log for tracking
        LogUtil.e2(TAG, "Set BaseGattServerCallback for " + serviceType + ", unique=" + uniqueTime);

        this.baseGattService = baseGattService;
        this.serviceType = serviceType;
        // Because of the clone, pops here leave the caller's stack with all its entries; the
        // services themselves are the same objects.
        this.gattServiceStack = (Stack<BluetoothGattService>) gattServiceStack.clone();
        this.firstCharacteristicToWrite = firstCharacteristicToWrite;
        this.lastCharacteristicToWrite = lastCharacteristicToWrite;
    }

    /**
     * Needed after construction, since responses and addService go through this server; while it
     * is null, read requests only log an error.
     */
    public void setParentGattServer(@NonNull BluetoothGattServer gattServer) {
        this.gattServer = gattServer;
    }

    @Nullable
    public BluetoothGattService popFromStack(){
        // Returns null instead of throwing EmptyStackException when empty. onServiceAdded only
        // fires after some addService call, so the first service must be added from outside, and
        // this lets a caller take it from the same stack.
        return gattServiceStack.isEmpty() ? null : gattServiceStack.pop();
    }

    //=========================================================================//
    //=========================== Abstract Functions ==========================//
    //=========================================================================//
    /**
     *
     * @param device
     * @return true if this joint of connection is still valid as for each onConnectionStateChange()
     * callback, there will be many connection services hold at the same time or happening in other scenarios,
     * but if this is not valid, return false and the {@link BaseGattServerCallback#onConnectionStateChange(BluetoothDevice, int, int)}
     * will simply return!
     */
    protected abstract boolean isValidConnectionStateChange(@NonNull BluetoothDevice device);
    /**
     * Called only when the change passed isValidConnectionStateChange, all services are added and
     * status is GATT_SUCCESS, with true for STATE_CONNECTED and false for STATE_DISCONNECTED.
     */
    protected abstract void onNewConnectionState(@NonNull BluetoothDevice device, boolean isConnected);
    /**
     * Receives the service from the final onServiceAdded callback.
     */
    protected abstract void onServiceAddedAllDone(@NonNull BluetoothGattService bluetoothGattService);
    /**
     * Both flags are false when neither UUID matches, and both are true if the two UUIDs are
     * equal.
     */
    protected abstract void onNewDescriptorWrite(@NonNull BluetoothDevice device, boolean isForFirstCharacteristic, boolean isForLastCharacteristic);
    /**
     * No response is sent before this call, so an implementation must answer the request through
     * gattServer.
     */
    protected abstract void onProcessCharacteristicRead(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic);

    //=========================================================================//
    //=========================== Override Callback ===========================//
    //=========================================================================//
    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        super.onConnectionStateChange(device, status, newState);

        String strState = StringUtil.bluetoothGattStateText(newState);

        if(!isValidConnectionStateChange(device)){
            LogUtil.w2(TAG, "... This is invalid onConnectionStateChange() for " + serviceType + ", device=" + device + ", state=" + strState);
        }else{
            LogUtil.d2(TAG, "*** " + uniqueTime + ": onConnectionStateChange(" + serviceType + ") @status="+ StringUtil.bluetoothGattStatusText(status)+ " @newState=" + strState + ") @device=" + device);
            // Events that arrive before the last addService are dropped, so a subclass never sees
            // a connection on a half-built server.
            if(!isAllServicesAdded){
                LogUtil.e2(TAG,"But you haven't added any service yet. Is there any error??? Don't continue");
            }else{
                // Other newState values, such as STATE_CONNECTING, are ignored; only the two
                // settled states reach the subclass.
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        onNewConnectionState(device, true);
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        onNewConnectionState(device, false);
                    }
                }else {
                    LogUtil.e2(TAG, uniqueTime + ": "  + serviceType + ": Error when connecting: " + StringUtil.bluetoothGattStatusText(status));
                }
            }
        }
    }

    /**
     * Adds the next service from the stack, and reports completion once the last one is added.
     *
     * @param status
     * @param service
     */
    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        super.onServiceAdded(status, service);
        LogUtil.d2(TAG, "*** " + uniqueTime + ": onServiceAdded(" + serviceType + ") @status="+ StringUtil.bluetoothGattStatusText(status)+ " @service=" + StringUtil.serviceNameFromUUID(service.getUuid()));

        //add next service if needed
        if (!gattServiceStack.empty()){
            // Example with services A, B and C, where A was added from outside and C is on top.
            // The callback for A adds C. The callback for C adds B, finds the stack empty with the
            // flag still false, sets the flag and waits. The callback for B finds the stack empty
            // on entry, sets the flag in the else branch and reaches onServiceAddedAllDone(B).
            gattServer.addService(gattServiceStack.pop());
        }else {
            //no more services to add
            isAllServicesAdded=true;
        }

        //when is the LAST service added?
        if (gattServiceStack.isEmpty()) {
            //the last service was just requested; wait for its own onServiceAdded() callback
            if(!isAllServicesAdded){
                // Reached only in the callback that just popped the last entry; setting the flag
                // here lets connection events through before the final service's own callback.
                isAllServicesAdded=true;
                LogUtil.d2(TAG, "just gattServer" + serviceType + ".addService(). Please wait for next DfuGattServerCallback.onServiceAdded() callback next time");
            } else {
                BaseGattService.printDebugServicesAdded(gattServer.getServices());
                LogUtil.d2(TAG, "Automatically startAdvertising(" + serviceType + ")) after all services added");
                // Reached in any callback that finds the stack empty on entry, which after
                // chaining is the final service's callback; if only one service was ever added,
                // its own callback gets here at once.
                onServiceAddedAllDone(service);
            }
        }
    }


    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattDescriptor descriptor) {
        super.onDescriptorReadRequest(device, requestId, offset, descriptor);
        LogUtil.d2(TAG, "*** " + uniqueTime + ": onDescriptorReadRequest(" + serviceType + ") @device=" + device);
        LogUtil.d2(TAG, ".. with descriptor: " + descriptor.getUuid() + ", value=" + Arrays.toString(descriptor.getValue()));

        if(gattServer == null){
            LogUtil.e2(TAG, "But gattServer" + serviceType + " is Null");
        }else{
            // Partial reads are not served: any nonzero offset gets GATT_INVALID_OFFSET with no
            // value, and offset 0 returns the whole stored value, including one set by an earlier
            // descriptor write.
            if (offset != 0) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, /* value (optional) */ null);

            } else {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, descriptor.getValue());
            }
        }
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        super.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);

        // The written value is kept, so a later read returns it.
        descriptor.setValue(value);
        UUID parentCharacteristicUuid = descriptor.getCharacteristic().getUuid();
        // Example: a write to a descriptor of firstCharacteristicToWrite gives first=true and
        // last=false; a descriptor of any other characteristic gives both false and still reaches
        // onNewDescriptorWrite.
        boolean isForFirstCharacteristic = firstCharacteristicToWrite.equals(parentCharacteristicUuid);
        boolean isForLastCharacteristic = lastCharacteristicToWrite.equals(parentCharacteristicUuid);


        final String log = "*** " + uniqueTime + ": onDescriptorWriteRequest/didSubscribeTo (" + serviceType + ")" +
                " ["+device+","+StringUtil.characteristicNameFromUUID(descriptor.getCharacteristic().getUuid())+"]" +
                " @first=" + isForFirstCharacteristic +
                " @last=" + isForLastCharacteristic +
                " @val=" + Arrays.toString(descriptor.getValue());

        LogUtil.d2(TAG, log);


        if (responseNeeded) {
            // Answered before the subclass hook runs, with no value echoed back.
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, /* offset */ 0, /* value (optional) */ null);
        }

        // Runs on every descriptor write but an unsubscribe, whether or not a response was
        // requested.
        if (!Arrays.equals(value, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
            // Arrays.equals needs the exact bytes, so a null value or one of a different length
            // still gets through.
            onNewDescriptorWrite(device, isForFirstCharacteristic, isForLastCharacteristic);
        }

    }


    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset, BluetoothGattCharacteristic characteristic) {
        super.onCharacteristicReadRequest(device, requestId, offset, characteristic);
        UUID uuidOfCharacteristic = characteristic.getUuid();
        String characteristicName = StringUtil.characteristicNameFromUUID(uuidOfCharacteristic);
        String serviceName = StringUtil.serviceNameFromUUID(characteristic.getService().getUuid());
        String log = "- " + uniqueTime + ": onCharacteristicReadRequest(" + serviceType + ") " +
                ", [" + device + "," + characteristicName  + "," + serviceName + "]" +
                ", @val=" + Arrays.toString(characteristic.getValue()) +
                ", @offset=" + offset;

        //firmware payload reads of the DFU service are not logged
        if (serviceType!=ServiceType.Dfu || !characteristicName.equalsIgnoreCase("FirmwarePayload_C")) {
            LogUtil.d2(TAG, log);
        }

        if(gattServer == null){
            LogUtil.e2(TAG, "But mGattServer" + serviceType + " is Null");
        }else{
            // Gets the raw offset, so paging through long values is left to the implementation.
            onProcessCharacteristicRead(device, requestId, offset, characteristic);

        }
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
        UUID uuidOfCharacteristic = characteristic.getUuid();
        String characteristicName = StringUtil.characteristicNameFromUUID(uuidOfCharacteristic);
        String serviceName = StringUtil.serviceNameFromUUID(characteristic.getService().getUuid());
        String log = "- " + uniqueTime + ": onCharacteristicWriteRequest(" + serviceType + "), [" + device +","+characteristicName+","+serviceName+"]" +
                ", @val=" + Arrays.toString(value) + ", @offset=" + offset +
                " @needResponse=" + responseNeeded +
                " @preparedWrite=" + preparedWrite;
        LogUtil.d2(TAG, log);

        // Only logs here; this class neither stores the written value nor sends a response, so any
        // answer has to come from an override.
        if(gattServer == null){
            LogUtil.e2(TAG, "But mGattServer" + serviceType + " is Null");
        }
    }
}
