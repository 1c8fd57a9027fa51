/*
 * Hosts the app's screens, owns the BLE connection container, forwards device events to the
 * current fragments, and drives the firmware-update (DFU) handoff. The container is created in
 * initBleConnectionBeforeSetLayout and released in onDestroy, and several methods use it without a
 * null check, so they rely on being called between those two points. Bluetooth broadcasts reach
 * the two updateUiWhenReceiveBluetoothBroadcast methods, which stop advertising and both GATT
 * servers, forget the M1 and Rflx devices, and choose the next fragment from the top fragment and
 * whether Bluetooth is still on. Starting an update sends an enter-DFU control point over the
 * Inboard service, then in timed steps stops Inboard advertising, starts the DFU GATT server and
 * advances the update screen. Public fields such as dfuDeviceType and
 * isInDfuSuccessAndWaiForReconnect hold DFU state between these callbacks.
 */
package com.elvonor.inboard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvonor.inboard.connection.ble.ConnManagerContainer;
import com.elvonor.inboard.connection.ble.DeviceInfo;
import com.elvonor.inboard.connection.ble.DfuService;
import com.elvonor.inboard.connection.ble.InboardDeviceType;
import com.elvonor.inboard.connection.ble.InboardServiceData;
import com.elvonor.inboard.connection.ble.ServiceType;
import com.elvonor.inboard.fragment.BaseFragment;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class MainActivity extends MainNavigationActivity {
    /**
     * Log tag, and also the prefix of uniqueName.
     */
    private static final String TAG = "MainActivity";

    //+++++++ Connection attributes ++++++++++++++++++++++++++++++++++++++++++++
    private ConnManagerContainer connManagerContainer;

    public int dfuProgress;
    /**
     * Checked once in onResume, then cleared on every resume and in the turning-off branch, so a
     * stale BOND_NONE is never handled twice.
     */
    public boolean justReceiveBondNoneBroadcast = false;
    public boolean isInDfuPeriod = false;
    /**
     * Decides which enter-DFU flag and delay onButtonStartUpdateClick uses, and whose BOND_NONE
     * resets the services; with None, updateUiWhenReceiveBluetoothBroadcastBondNone never resets
     * anything.
     */
    @NonNull
    public InboardDeviceType dfuDeviceType = InboardDeviceType.None; //To control message to firmwareScreen according to Rflx/M1
    // TRUE while waiting in the DFU continue-success screen, FALSE when just come back from it, null otherwise
    public Boolean isInDfuSuccessAndWaiForReconnect = null;
    /**
     * Set only by updateUiWhenUpdateComplete and never cleared in this class.
     */
    public boolean dfuUpdateComplete = false;

    /**
     * Replaced in onCreate by TAG followed by the current time in milliseconds, so log lines from
     * different activity instances can be told apart.
     */
    public String uniqueName = "MainActivity";

    @Override
    protected boolean isBluetoothEnable() {
        // Needs the container to exist, so it must not be called before
        // initBleConnectionBeforeSetLayout or after onDestroy.
        return connManagerContainer.isBluetoothEnable();
    }

    @Override
    protected void requestBluetoothAndStartAdvertising() {
        LogUtil.d2(TAG, "requestBluetoothAndStartAdvertising() ----------------");
        // Only the Inboard service is started here; the DFU GATT server is started later by
        // onButtonStartUpdateClick.
        connManagerContainer.startGattServer(ServiceType.Inboard, "requestBluetoothAndStartAdvertising");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FSApp.resetLog();
        // Gives this instance a distinct name for the logs, because onDestroy kills the process
        // and a fresh instance starts from scratch.
        uniqueName = TAG + System.currentTimeMillis();
        LogUtil.e2(TAG, "New instance: onCreate() " + uniqueName);
    }

    @Override
    protected void initBleConnectionBeforeSetLayout() {
        //---------------- Keep the screen from sleeping -----------------------
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        //++++++++ Bluetooth Connection Container +++++++++++++++++++++++++++++++++++++++++++++
        String adapterName = "Inboard " + Build.MANUFACTURER + " " + Build.MODEL;
        // The adapter name takes the form "Inboard <manufacturer> <model>", built from the Build
        // constants above.
        LogUtil.e2(TAG, " =====================================");
        LogUtil.e2(TAG, " ===== enter BleAdvertisingActivity ========");
        LogUtil.e2(TAG, " ===== adapterName = " + adapterName + " ========");
        LogUtil.e2(TAG, " =====================================");
        // Created here so it exists before the layout and fragments that query it are set up.
        connManagerContainer = new ConnManagerContainer(this, adapterName);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A BOND_NONE broadcast arrived while paused and M1 is gone: handle it as Bluetooth turning off
        if (justReceiveBondNoneBroadcast
                && getConnManagerContainer() != null && getConnManagerContainer().bluetoothDeviceM1 == null) {
            LogUtil.d2(TAG, "onResume() but bluetoothDeviceM1=Null, let updateUiWhenReceiveBluetoothBroadcastOff()");
            updateUiWhenReceiveBluetoothBroadcastOff(BluetoothAdapter.STATE_TURNING_OFF);
        }
        // Cleared unconditionally, so a BOND_NONE seen before this resume is acted on at most
        // once.
        justReceiveBondNoneBroadcast = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Teardown order: advertising stops before both GATT servers, then the container releases
        // its own resources and the field is nulled, so later null-checked callbacks do nothing.
        fragmentUtil.clearFragmentList();
        if (connManagerContainer != null) {
            connManagerContainer.stopAllAdvertising("onDestroy");
            connManagerContainer.stopGattServer(false, ServiceType.Inboard, "onDestroy");
            connManagerContainer.stopGattServer(false, ServiceType.Dfu, "onDestroy");
            connManagerContainer.onDestroy();
            connManagerContainer = null;
        }

        // Ends the whole process once the activity is destroyed, so no connection state outlives
        // it.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (connManagerContainer != null) {
            if (setupBluetoothFragment != fragmentUtil.getLastFragmentInList()) {
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (connManagerContainer != null) {
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (connManagerContainer != null) {
            // Every result is passed to the container; results that arrive before setup or after
            // destroy are dropped.
            connManagerContainer.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void handlePrimaryCheatActivate() {
        LogUtil.d2(TAG, "CheatActivator: to Main: Primary");
        BaseFragment curFragment = fragmentUtil.getLastFragmentInList();
        if (curFragment == null) {
            LogUtil.e2(TAG, "This case cannot happen when disconnect");
        } else {
            if (curFragment == firmwareUpdateFragment) {
                firmwareUpdateFragment.handlePrimaryCheatActivate();
                return;
            } else if (curFragment == disconnectM1Fragment) {
                // The order of these labels matters: the dialog callback maps each position, 0 to
                // 5, to an action by index.
                List<String> items = Arrays.asList("Force stop Inboard & DFU service",
                        "Force start Inboard service",
                        "Force start Inboard advertising",
                        "Force start DFU service",
                        "Force start DFU advertising",
                        "Share Connection Debug log");
                MaterialDialog dialog = new MaterialDialog.Builder(this)
                        .title("Cheat in M1 Disconnect")
                        .items(items)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                                LogUtil.d2(TAG, "Click on @pos=" + position + ": " + items.get(position));
                                if (position == 0) {
                                    // Passes true to stopGattServer where the lifecycle and
                                    // broadcast teardowns pass false.
                                    connManagerContainer.stopAllAdvertising("CheatDialog");
                                    connManagerContainer.stopGattServer(true, ServiceType.Inboard, "CheatDialog");
                                    connManagerContainer.stopGattServer(true, ServiceType.Dfu, "CheatDialog");
                                } else if (position == 1) {
                                    connManagerContainer.startGattServer(ServiceType.Inboard, "CheatDialog");
                                } else if (position == 2) {
                                    // Advertising is restarted by stopping it first and then
                                    // starting it again, for the same service.
                                    connManagerContainer.stopAdvertising(ServiceType.Inboard, "CheatDialog");
                                    connManagerContainer.startAdvertising(ServiceType.Inboard, "CheatDialog");
                                } else if (position == 3) {
                                    connManagerContainer.startGattServer(ServiceType.Dfu, "CheatDialog");
                                } else if (position == 4) {
                                    connManagerContainer.stopAdvertising(ServiceType.Dfu, "CheatDialog");
                                    connManagerContainer.startAdvertising(ServiceType.Dfu, "CheatDialog");
                                } else if (position == 5) {
                                    FSApp.shareConnectionDebugLog(MainActivity.this);
                                }
                            }
                        })
                        .build();
                dialog.show();
            }
        }
    }

    @Override
    protected void handleSecondaryCheatActivate() {
        LogUtil.d2(TAG, "CheatActivator: to Main: Secondary");
        BaseFragment curFragment = fragmentUtil.getLastFragmentInList();
        if (curFragment == null) {
            LogUtil.e2(TAG, "This case cannot happen when disconnect");
        } else {
            if (curFragment == firmwareUpdateFragment) {
                firmwareUpdateFragment.handleSecondaryCheatActivate();
            }
        }
    }

    @Override
    public ConnManagerContainer getConnManagerContainer() {
        return connManagerContainer;
    }

    @NonNull
    public DeviceInfo getDeviceInfo() {
        // Falls back to a new, empty DeviceInfo so callers never get null; changes made to that
        // fallback are not stored anywhere.
        return connManagerContainer != null ? connManagerContainer.deviceInfo : new DeviceInfo();
    }

    @UiThread
    public void updateUIBatteryLevel(int batteryLevel) {
        // Screen updates are dropped while the pre-ride fragment has not been created.
        if (preRideFragment != null) {
            preRideFragment.updateBatteryLevel(batteryLevel);
        }
    }

    @UiThread
    public void updateUILedToggle(boolean isLedOn) {
        if (preRideFragment != null) {
            preRideFragment.updateLedToggle(isLedOn);
        }
    }

    /**
     * Acts only when there is a top fragment, a device and a container. Services are reset only
     * when a DFU target is set and the unbonded device is not the other peer; the next screen then
     * depends on the top fragment and whether Bluetooth is still enabled.
     */
    public void updateUiWhenReceiveBluetoothBroadcastBondNone(int bluetoothNewBond, @Nullable BluetoothDevice device) {
        BaseFragment curFragment = fragmentUtil.getLastFragmentInList();
        if (curFragment != null && device != null) {
            LogUtil.e2(TAG, "updateUiWhenReceiveBluetoothBroadcastBondNone(" + StringUtil.bluetoothDeviceStateText(bluetoothNewBond) + ")"
                    + " @curFragment=" + curFragment.getClass().getSimpleName() + " @device=" + device);
            ConnManagerContainer connManagerContainer = getConnManagerContainer();
            if (connManagerContainer != null) {

                // Reset services only when BOND_NONE belongs to the device being updated, not the other one
                boolean needToResetService = false;
                // Example: with dfuDeviceType RFLX, BOND_NONE for the stored M1 device is ignored,
                // while any other device, including one that matches neither stored device,
                // triggers a reset. With None, neither branch runs.
                if (dfuDeviceType == InboardDeviceType.RFLX) {
                    if (device.equals(connManagerContainer.bluetoothDeviceM1)) {
                        LogUtil.d2(TAG, "Being DFU for Rflx, but receive BOND_NONE for M1. So ignore it.");
                    } else {
                        LogUtil.d2(TAG, "Being DFU for Rflx, but receive BOND_NONE for itself.");
                        needToResetService = true;
                    }
                } else if (dfuDeviceType == InboardDeviceType.M1) {
                    if (device.equals(connManagerContainer.bluetoothDeviceRflx)) {
                        LogUtil.d2(TAG, "Being DFU for M1, but receive BOND_NONE for Rflx. So ignore it.");
                    } else {
                        LogUtil.d2(TAG, "Being DFU for M1, but receive BOND_NONE for itself.");
                        needToResetService = true;
                    }
                }

                // Read before the teardown so the screen choice below reflects the adapter state
                // at the time of the broadcast.
                boolean hasBluetoothEnable = connManagerContainer.isBluetoothEnable();
                if (needToResetService) {
                    LogUtil.d2(TAG, "Since BluetoothTurnOff, stopAdvertising() and stopGattServer() of Dfu, Inboard");
                    connManagerContainer.stopAllAdvertising("BluetoothTurnOff");
                    connManagerContainer.stopGattServer(false, ServiceType.Inboard, "BluetoothTurnOff");
                    connManagerContainer.stopGattServer(false, ServiceType.Dfu, "BluetoothTurnOff");

                    LogUtil.d2(TAG, "Since BluetoothTurnOff, set bluetoothDeviceM1=null and bluetoothDeviceRflx= null");
                    // Forgetting both devices means onResume treats the next resume after a
                    // BOND_NONE as a Bluetooth shutdown.
                    connManagerContainer.bluetoothDeviceM1 = null;
                    connManagerContainer.bluetoothDeviceRflx = null;

                    // On the disconnect screen the app stays put while Bluetooth is on and
                    // otherwise returns home to Bluetooth setup. On the firmware screen it leaves
                    // only if that fragment returns a view; other screens get the teardown but no
                    // navigation.
                    if (curFragment == disconnectM1Fragment) {
                        if (hasBluetoothEnable) {
                            LogUtil.d2(TAG, "... but has Bluetooth, so still stay in DisconnectM1Fragment instead back to SetupBluetoothFragment");
                        } else {
                            LogUtil.d2(TAG, "... go back to SetupBluetoothFragment");
                            comeBackToHomescreen("BluetoothTurnOff");
                            fragmentUtil.showFragment(setupBluetoothFragment, "BluetoothTurnOff");
                        }
                    } else if (curFragment == firmwareUpdateFragment) {
                        View view = firmwareUpdateFragment.viewShouldBackToSetupBluetoothWhenTurnOff();
                        if (view != null) {
                            if (hasBluetoothEnable) {
                                LogUtil.d2(TAG, "... from DfuScreen:" + view.getClass().getSimpleName()
                                        + ", let back to DisconnectM1Fragment due to still have Bluetooth enable");
                                comeBackToHomescreen("BluetoothTurnOff");
                                fragmentUtil.showFragment(disconnectM1Fragment, "BluetoothTurnOff");
                            } else {
                                LogUtil.d2(TAG, "... from DfuScreen:" + view.getClass().getSimpleName()
                                        + ", let back to SetupBluetoothFragment");
                                comeBackToHomescreen("BluetoothTurnOff");
                                fragmentUtil.showFragment(setupBluetoothFragment, "BluetoothTurnOff");
                            }
                        } else {
                            LogUtil.d2(TAG, "... let firmwareUpdateFragment handle this BluetoothTurnOff case");
                        }
                    }
                }
            } else {
                LogUtil.e2(TAG, ".. .but connManagerContainer is Null");
            }
        }
    }

    /**
     * On turning off: stops advertising and gatt servers of DFU and Inboard, resets device data
     * and goes back to the Setup-Bluetooth screen when needed.
     * On turning on while still in the Setup-Bluetooth screen: goes to M1 disconnect and starts the Inboard service.
     */
    public void updateUiWhenReceiveBluetoothBroadcastOff(int bluetoothNewState) {
        BaseFragment curFragment = fragmentUtil.getLastFragmentInList();
        if (curFragment != null) {
            LogUtil.e2(TAG, "updateUiWhenReceiveBluetoothBroadcastOff(" +
                    StringUtil.bluetoothAdapterStateText(bluetoothNewState) + ") @curFragment=" + curFragment);
            // Only TURNING_OFF triggers the teardown; STATE_ON acts only when Bluetooth setup is
            // on top, and every other state is ignored.
            if (bluetoothNewState == BluetoothAdapter.STATE_TURNING_OFF) {
                // Cleared so that onResume does not run this teardown a second time.
                justReceiveBondNoneBroadcast = false;
                LogUtil.d2(TAG, "Since BluetoothTurningOff, stopAdvertising() and stopGattServer() of Dfu, Inboard");
                // Advertising and servers stop first, and only then are the device data and stored
                // devices reset.
                connManagerContainer.stopAllAdvertising("BluetoothTurningOff");
                connManagerContainer.stopGattServer(false, ServiceType.Inboard, "BluetoothTurningOff");
                connManagerContainer.stopGattServer(false, ServiceType.Dfu, "BluetoothTurningOff");

                DeviceInfo deviceInfo = getDeviceInfo();
                LogUtil.d2(TAG, "Since BluetoothTurnOff, reset DfuData and InboardData");
                deviceInfo.resetDfuData();
                deviceInfo.resetInboardData();

                // This local shadows the field only inside this branch; the STATE_ON branch below
                // reads the field.
                ConnManagerContainer connManagerContainer = getConnManagerContainer();
                // Stays false when there is no container, which sends the disconnect screen back
                // to Bluetooth setup.
                boolean hasBluetoothEnable = false;
                if (connManagerContainer != null) {
                    hasBluetoothEnable = connManagerContainer.isBluetoothEnable();
                    LogUtil.d2(TAG, "Since BluetoothTurnOff, set bluetoothDeviceM1=null and bluetoothDeviceRflx= null");
                    connManagerContainer.bluetoothDeviceM1 = null;
                    connManagerContainer.bluetoothDeviceRflx = null;
                }
                if (curFragment == disconnectM1Fragment) {
                    if (hasBluetoothEnable) {
                        LogUtil.d2(TAG, "... but has Bluetooth, so still stay in DisconnectM1Fragment instead back to SetupBluetoothFragment");
                    } else {
                        LogUtil.d2(TAG, "... go back to SetupBluetoothFragment");
                        comeBackToHomescreen("BluetoothTurnOff");
                        fragmentUtil.showFragment(setupBluetoothFragment, "BluetoothTurnOff");
                    }
                } else if (curFragment == firmwareUpdateFragment) {
                    View view = firmwareUpdateFragment.viewShouldBackToSetupBluetoothWhenTurnOff();
                    if (view != null) {
                        if (hasBluetoothEnable) {
                            LogUtil.d2(TAG, "... from DfuScreen:" + view.getClass().getSimpleName()
                                    + ", let back to DisconnectM1Fragment due to still have Bluetooth enable");
                            comeBackToHomescreen("BluetoothTurnOff");
                            fragmentUtil.showFragment(disconnectM1Fragment, "BluetoothTurnOff");
                        } else {
                            LogUtil.d2(TAG, "... from DfuScreen:" + view.getClass().getSimpleName()
                                    + ", let back to SetupBluetoothFragment");
                            comeBackToHomescreen("BluetoothTurnOff");
                            fragmentUtil.showFragment(setupBluetoothFragment, "BluetoothTurnOff");
                        }
                    } else {
                        LogUtil.d2(TAG, "... let firmwareUpdateFragment handle this BluetoothTurnOff case");
                    }
                }
            } else if (bluetoothNewState == BluetoothAdapter.STATE_ON && (setupBluetoothFragment == fragmentUtil.getLastFragmentInList())) {
                LogUtil.d2(TAG, "updateUiWhenReceiveBluetoothBroadcastOff: Bluetooth is ON, why still in setupBluetoothFragment? Must go to M1Disconnect");
                comeBackToHomescreen("BluetoothTurnOn");
                fragmentUtil.showFragment(disconnectM1Fragment, "BluetoothTurnOn");
                LogUtil.d2(TAG, "... then, start Inboard service with delay = 50ms");
                // The Inboard GATT server starts 50 ms after the screen switch, on the looper of
                // the calling thread, and reads the container field only when it runs.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        connManagerContainer.startGattServer(ServiceType.Inboard, "BluetoothTurnOn");
                    }
                }, 50);
            }
        }
    }

    public void updateUiWhenReceiveDfuData(@NonNull DfuService.DfuStep dfuStep, Boolean enableState, int progress) {
        // Logged with uniqueName so DFU steps can be traced to a particular activity instance.
        LogUtil.d(TAG, uniqueName + ": updateUiWhenReceiveDfuData() " + dfuStep + ", enable=" + enableState + ", progress=" + progress);
        if (firmwareUpdateFragment != null) {
            // A progress of -1 is what onButtonStartUpdateClick passes when it changes a step's
            // state without any progress value.
            firmwareUpdateFragment.updateUiWhenReceiveDfuData(dfuStep, enableState, progress);
        }
    }

    public void updateUiWhenUpdateComplete() {
        // Records completion only; the screen itself is not updated here.
        dfuUpdateComplete = true;
    }

    /**
     * Updates the firmware screen's change log and button once the firmware versions are known,
     * and does nothing beyond a log line when that fragment does not exist.
     */
    public void updateUiWhenReceiveInboardWriteData(UUID characteristicUuid, final DeviceInfo deviceInfo) {
        if (firmwareUpdateFragment != null) {
            if (InboardServiceData.InboardCharUUID.FirmwareVersion.equal(characteristicUuid)) {
                // An even count, such as 0 or 2, resets it to 0 and refreshes the screen; an odd
                // count, such as 1, waits for another firmware version write.
                if (deviceInfo.numOfParseFirmwareVersion % 2 == 0) {
                    deviceInfo.numOfParseFirmwareVersion = 0;// reset value for next time run this action
                    firmwareUpdateFragment.updateContentOfDfuChangeLogAndButton("Char=FwVer|Rflx");
                } else {
                    LogUtil.d2(TAG, "Only have M1 fw version. Wait for get Rflx fw version done before updateContentOfDfuChangeLogAndButton");
                }
            } else if (InboardServiceData.InboardCharUUID.Rflx.equal(characteristicUuid)) {
                // Refreshes the screen 200 ms after an Rflx write, but only if the activity is
                // alive, the fragment exists and no firmware version is pending (count still 0).
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainActivity.this.isAppAlive
                                && deviceInfo.numOfParseFirmwareVersion == 0
                                && MainActivity.this.firmwareUpdateFragment != null) {
                            MainActivity.this.firmwareUpdateFragment.updateContentOfDfuChangeLogAndButton("NoChar=FwVer");
                        }
                    }
                }, 200);
            }
        } else {
            LogUtil.e2(TAG, "updateUiWhenReceiveInboardWriteData() but firmwareUpdateFragment is NULL");
        }
    }

    public void onBatteryTextLongClicked() {
    }

    /**
     * Chooses what to show after Rflx DFU when M1 is connected again, keyed on
     * isInDfuSuccessAndWaiForReconnect: TRUE keeps waiting; null with the firmware screen present
     * refreshes it in place; FALSE resets the flag to null and falls through. Any case that does
     * not return goes back home and calls firstEnterApp(true).
     */
    public void handleNextScreenAfterDfuRflxToM1AndConnected(String from) {
        LogUtil.e2(TAG, "----------------------------------------------------------------------");
        LogUtil.e2(TAG, "handleNextScreenAfterDfuRflxToM1AndConnected(" + from + ")");
        LogUtil.e2(TAG, "----------------------------------------------------------------------");

        // This is an identity check on Boolean; it works because autoboxed values and Boolean.TRUE
        // share the same cached instance.
        if (isInDfuSuccessAndWaiForReconnect == Boolean.TRUE) {
            LogUtil.d2(TAG, "... but User is in DFU:ContinueSuccess screen but not touch on `Continue Update for M1`, hence still wait)");
        } else {
            if (firmwareUpdateFragment != null && fragmentUtil.checkFragmentExists(firmwareUpdateFragment)) {
                if (isInDfuSuccessAndWaiForReconnect == null) {
                    //firmwareUpdateFragment is exists but not come back from Dfu:Continue ==> means enter FirmwareScreen when connected
                    LogUtil.d2(TAG, "... but already in firmwareUpdateFragment, hence don't need to remove-and-add firmwareUpdateFragment");
                    firmwareUpdateFragment.updateContentOfDfuChangeLogAndButton("handleNextScreenAfterDfu");
                    return;
                } else if (isInDfuSuccessAndWaiForReconnect == Boolean.FALSE) {
                    LogUtil.d2(TAG, "... but just come back from firmwareUpdateFragment:ContinueSuccess, hence need update UI");
                    isInDfuSuccessAndWaiForReconnect = null;
                }
            }
            comeBackToHomescreen("DfuSuccessContinue");
            firstEnterApp(true);
        }
    }

    public void doToggleLed() {
        // Sends the LED toggle only while M1 is connected, otherwise shows a toast; the container
        // must already exist.
        if (connManagerContainer.deviceInfo.isM1Connected) {
            LogUtil.d2(TAG, "*** REQUEST: doToggleLed()");
            connManagerContainer.gattServiceInboard.sendControlPointToDevice(InboardServiceData.ControlPointFlag.LedToggle);
        } else {
            Toast.makeText(this, "Please connect to M1!", Toast.LENGTH_LONG).show();
        }
    }

    public void doControlThrottle(int progress) {
        // Same M1-connected guard as doToggleLed, with the progress value sent unchanged.
        if (connManagerContainer.deviceInfo.isM1Connected) {
            LogUtil.d2(TAG, "*** REQUEST: doControlThrottle() @progress=" + progress);
            connManagerContainer.gattServiceInboard.sendControlThrottleToDevice(progress);
        } else {
            Toast.makeText(this, "Please connect to M1!", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Starts DFU for dfuDeviceType. For M1 the timeline is: at 0 ms the flag is sent and Step1
     * disabled; at 200 ms Rflx is cancelled and Inboard advertising stopped; at 300 ms the DFU
     * server starts; at 1200 ms Step1 is enabled and Step2 disabled. For Rflx these run at 0, 100,
     * 200 and 1100 ms.
     */
    public void onButtonStartUpdateClick() {
        if (connManagerContainer.gattServiceInboard == null) {
            LogUtil.e2(TAG, "onButtonStartUpdateClick but gattServiceInboard is NULL ---------------------------------------------");
        } else {
            // Only logs; the update goes ahead anyway.
            if (getDeviceInfo().isRflxConnected && dfuDeviceType == InboardDeviceType.RFLX) {
                LogUtil.e2(TAG, "------------------ DFU for Rflx but remote is not turned on yet? -------------------------------");
            }

            InboardServiceData.ControlPointFlag enterDfuModeFlag;
            // Any type other than M1, including None, gets the Rflx enter-DFU flag.
            if (dfuDeviceType == InboardDeviceType.M1) {
                enterDfuModeFlag = InboardServiceData.ControlPointFlag.M1EnterDFUMode;
            } else {
                enterDfuModeFlag = InboardServiceData.ControlPointFlag.RflxEnterDFUMode;
            }

            // Only logs; the control point is still sent through the Inboard service.
            if (connManagerContainer.bluetoothDeviceM1 == null) {
                LogUtil.e2(TAG, "Hmmm, Prepare DFU for " + dfuDeviceType + " but M1 device is NuLL. " +
                        "How can we reboot with " + enterDfuModeFlag + "---------------------------------------------");
            }

            connManagerContainer.gattServiceInboard.sendControlPointToDevice(enterDfuModeFlag);

            LogUtil.e2(TAG, "onButtonStartUpdateClick() ----------------------------------------------------------------------------");
            LogUtil.e2(TAG, "onButtonStartUpdateClick() @dfuDeviceType=" + dfuDeviceType
                    + " @enterDfuModeFlag=" + enterDfuModeFlag);
            LogUtil.e2(TAG, "onButtonStartUpdateClick() ----------------------------------------------------------------------------");
            // Marks Step1 as disabled right away; the delayed task further down enables it again.
            updateUiWhenReceiveDfuData(DfuService.DfuStep.Step1, Boolean.FALSE, -1);

            // The M1 path waits 200 ms instead of 100 ms before the teardown steps run.
            long delayTime = dfuDeviceType == InboardDeviceType.M1 ? 200 : 100;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (dfuDeviceType == InboardDeviceType.M1) {
                        // Cancel the Rflx connection first, in case Rflx is being connected through M1
                        LogUtil.d2(TAG, ".. but at first, we need to cancelConnection for Rflx (in case its connection to M1 exists)");
                        connManagerContainer.cancelConnectionForRflxDeviceFromM1();

                        // Below API 23 (Marshmallow) the M1 connection is also cancelled before
                        // the DFU server starts.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                            LogUtil.d2(TAG, ".. This is Android 5: There is a bug which need to unpair device before continue)");
                            connManagerContainer.cancelConnectionForM1Device();
                        }

                        LogUtil.d2(TAG, "And, because to DFU for M1, we also stop Inboard Service --- ");
                        connManagerContainer.stopAdvertising(ServiceType.Inboard, "Inboard:BeforeDfu");

                        // Give the previous connection time to settle before starting the DFU gatt server
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d2(TAG, "onButtonStartUpdateClick() wait 100ms to startGattServer(Dfu) M1");
                                // The container is fetched through the getter when the task runs,
                                // not captured when it is posted.
                                getConnManagerContainer().startGattServer(ServiceType.Dfu, "onButtonStartUpdateClick" + dfuDeviceType);
                            }
                        }, 100);
                    } else {
                        connManagerContainer.stopAdvertising(ServiceType.Inboard, "Inboard:BeforeDfu");
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LogUtil.d2(TAG, "onButtonStartUpdateClick() wait 100ms to startGattServer(Dfu) Rflx");
                                getConnManagerContainer().startGattServer(ServiceType.Dfu, "onButtonStartUpdateClick" + dfuDeviceType);
                            }
                        }, 100);
                    }

                    // Runs 1000 ms after the outer delayed task, so the step change comes after
                    // the DFU server has started.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateUiWhenReceiveDfuData(DfuService.DfuStep.Step1, Boolean.TRUE, -1);
                            updateUiWhenReceiveDfuData(DfuService.DfuStep.Step2, Boolean.FALSE, -1);
                        }
                    }, 1000);
                }
            }, delayTime);
        }
    }
}
