/*
 * Shows the Bluetooth setup screen with its back and next controls hidden, and reacts to taps on
 * the enable-Bluetooth text. On an emulator a tap opens the firmware update screen through the
 * main activity. On a device it asks the main activity's connection manager container to start a
 * GATT server for the Inboard service type. getContainerViewId supplies the layout resource id for
 * this screen.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.elvonor.inboard.R;
import com.elvonor.inboard.connection.ble.ServiceType;
import com.elvonor.inboard.utils.DeviceUtil;
import com.elvonor.inboard.utils.LogUtil;

public class SetupBluetoothFragment extends BaseFragment {

    /*----------------------------------------------------------
    |
    |   ATTRIBUTES
    |
    ----------------------------------------------------------*/
    public int countClickOnEnableBluetooth = 0;

    /*----------------------------------------------------------
    |
    |   UI HANDLING
    |
    ----------------------------------------------------------*/
    @OnClick(R.id.txvEnableBlueTooth)
    void enableBlueToothClicked() {
        // Counts taps for this fragment instance and is never reset here; the count only appears
        // in the log line below.
        countClickOnEnableBluetooth++;
        LogUtil.d2(TAG, "Click on R.id.txvEnableBlueTooth @countClickOnEnableBluetooth=" + countClickOnEnableBluetooth);

        // The emulator branch skips the Bluetooth work entirely and goes straight on to the next
        // screen.
        if (DeviceUtil.isDeviceEmulator()) {
            LogUtil.d2(TAG, "Emulator, so enter FirmwareUpdateFragment for testing UI");
            mainActivity.openFirmwareUpdateFragment(false, "enableBlueToothClicked");

        } else {
            // Like the emulator branch, this passes a text label naming the click handler along
            // with the request.
            mainActivity.getConnManagerContainer().startGattServer(ServiceType.Inboard,
                    "btnEnableBlueToothClicked");
        }
    }

    /*----------------------------------------------------------
    |
    |   FRAGMENT EVENT HANDLING
    |
    ----------------------------------------------------------*/
    @Override
    protected int getContainerViewId() {
        return R.layout.setup_bluetooth_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // The header views are used only after super.onCreateView has returned, so the base class
        // has set them by this point.
        layoutBack.setVisibility(View.INVISIBLE);
        txvTitle.setText(getString(R.string.setup_bluetooth));
        txvNext.setVisibility(View.INVISIBLE);

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Adds nothing beyond the base class behaviour.
        super.onActivityCreated(savedInstanceState);
    }
}
