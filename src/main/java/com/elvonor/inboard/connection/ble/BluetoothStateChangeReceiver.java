/*
 * Receives Bluetooth adapter and bond broadcasts, logs every extra they carry, and passes two
 * kinds of event on to MainActivity. bluetoothIntentFilter is built once in a static block for
 * registering the receiver. Adapter state changes go to the activity's UI update. Bond changes set
 * the activity's justReceiveBondNoneBroadcast flag, and on BOND_NONE they also trigger a UI update
 * with the device. Nothing is forwarded when the activity is null or its isAppAlive is false.
 */
package com.elvonor.inboard.connection.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.elvonor.inboard.MainActivity;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;

import java.util.Set;

public class BluetoothStateChangeReceiver extends BroadcastReceiver {

    private static final String TAG = "BluetoothStateChgRcvr";

    public static final IntentFilter bluetoothIntentFilter = new IntentFilter();
    static {
        bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        bluetoothIntentFilter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);
        bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        bluetoothIntentFilter.addAction(BluetoothAdapter.ACTION_REQUEST_ENABLE);
    }


    private final MainActivity activity;


    public BluetoothStateChangeReceiver(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent == null){
            LogUtil.e(TAG, "Bluetooth broadcast receiver but Intent is NuLL");
            return;
        }

        String action = intent.getAction();
        if (action == null){
            // A null action becomes empty, so the equals checks below cannot throw and the event
            // falls through both branches.
            action = "";
        }
        LogUtil.e(TAG, "Bluetooth broadcast receiver: action="+action);

        Bundle bundle = intent.getExtras();
        if (bundle == null){
            LogUtil.d2(TAG, "... but Bundle data is Null");
            // An empty bundle keeps the getInt calls below working, and they then return 0 for the
            // missing state keys.
            bundle = new Bundle();
        }else{
            Set<String> keys = bundle.keySet();
            Object value;
            for (String key : keys){
                value = bundle.get(key);
                String msg = "... "+key+": ";
                if (value != null){
                    // Bond-state and adapter-state extras are cast to Integer and logged as
                    // readable text; every other extra is appended with its default string form.
                    if (key.equalsIgnoreCase(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE) || (key.equalsIgnoreCase(BluetoothDevice.EXTRA_BOND_STATE) ) ){
                        msg += " ("+ StringUtil.bluetoothDeviceStateText(( (Integer) value));
                    }
                    else if (key.equalsIgnoreCase(BluetoothAdapter.EXTRA_PREVIOUS_STATE) || (key.equalsIgnoreCase(BluetoothAdapter.EXTRA_STATE) ) ){
                        msg += " ("+ StringUtil.bluetoothAdapterStateText(((Integer) value));
                    }
                    else{
                        msg += value;
                    }
                }

                LogUtil.d2(TAG, msg);
            }

            BluetoothDevice device = (BluetoothDevice) bundle.get(BluetoothDevice.EXTRA_DEVICE);
        }

        if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
            int bluetoothState = bundle.getInt(BluetoothAdapter.EXTRA_STATE);
            // The state is read before this check, but the activity is reached only when it exists
            // and reports isAppAlive.
            if (activity == null || !activity.isAppAlive){
                return;
            }
            activity.updateUiWhenReceiveBluetoothBroadcastOff(bluetoothState);
        }else if (action.equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)){
            int bondState = bundle.getInt(BluetoothDevice.EXTRA_BOND_STATE);
            if (activity == null || !activity.isAppAlive){
                return;
            }
            // Only BOND_NONE sets the shared flag and updates the UI with the device taken from
            // the extras; any other bond state just clears the flag.
            if (bondState == BluetoothDevice.BOND_NONE){
                activity.justReceiveBondNoneBroadcast = true;
                LogUtil.d2(TAG, "... ACTION_BOND_STATE_CHANGED: BOND_NONE: set justReceiveBondNoneBroadcast=true");
                activity.updateUiWhenReceiveBluetoothBroadcastBondNone(bondState, (BluetoothDevice) bundle.get(BluetoothDevice.EXTRA_DEVICE));
            }else{
                activity.justReceiveBondNoneBroadcast = false;
            }
        }
    }
}
