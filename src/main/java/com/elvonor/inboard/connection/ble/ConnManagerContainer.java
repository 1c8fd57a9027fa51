/*
 * Runs the phone as a Bluetooth LE peripheral with two GATT servers, one for the Inboard service
 * and one for firmware update (DFU), and advertises each so the board and its RFLX unit can
 * connect. startGattServer opens a server and adds the first service from its callback's stack;
 * onServiceAddedAllDone then starts advertising. If Bluetooth is off, ensureBleFeaturesAvailable
 * asks the user to enable it and onActivityResult resumes with the saved serviceType. The inner
 * callbacks record which peer is the M1 or the RFLX, stop advertising once a peer subscribes,
 * unpair a peer that keeps reconnecting, and route incoming writes into deviceInfo and onto the
 * activity's UI thread. The DFU callback drives the update as a chain of request/response messages
 * and serves the firmware image in chunks on read requests; the activity, handler, device fields
 * and counters are shared by all inner classes.
 */
package com.elvonor.inboard.connection.ble;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.elvonor.inboard.FSApp;
import com.elvonor.inboard.MainActivity;
import com.elvonor.inboard.R;
import com.elvonor.inboard.callback.BaseGattServerCallback;
import com.elvonor.inboard.utils.ByteUtil;
import com.elvonor.inboard.utils.DeviceUtil;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import org.javatuples.Triplet;

/**
 * Holds the peripheral state for one MainActivity. The constructor registers a Bluetooth state
 * receiver that onDestroy must unregister, and the activity reference is the only route for UI
 * updates, toasts and the enable-Bluetooth request, so every callback checks it for null after
 * onDestroy.
 */
public final class ConnManagerContainer {
    private static final String TAG = ConnManagerContainer.class.getSimpleName();
    public static final String INBOARD_DEVICE_NAME = "Inboard M1";
    /**
     * Request code passed by ensureBleFeaturesAvailable to startActivityForResult;
     * onActivityResult ignores every other code.
     */
    protected static final int REQUEST_ENABLE_BT = 1; // Used to ask user to turn ON Bluetooth
    protected final BluetoothAdapter mBluetoothAdapter;
    @NonNull
    protected final BluetoothManager mBluetoothManager;
    protected BluetoothLeAdvertiser mAdvertiser;
    public BluetoothStateChangeReceiver bluetoothStateChangeReceiver;
    @NonNull
    protected MainActivity activity;

    /**
     * When true, startGattServer, startAdvertising and ensureBleFeaturesAvailable return at once
     * and the adapter is not renamed, so the rest of the class runs with no servers open.
     */
    private final boolean isEmulator;
    /**
     * Last type given to startGattServer. onActivityResult restarts that type after the user
     * enables Bluetooth, and restartAdvertisingRunnable stops and restarts advertising for it.
     */
    private ServiceType serviceType = ServiceType.None; // Record which service is starting
    @NonNull
    protected final AdvertiseSettings advertiseSettings;
    /**
     * Set true on the first descriptor write of the DFU server.
     */
    public boolean bwaMessageEnable = false;
    /**
     * Counts connects on the inboard server since the last reset; it is reset on the first
     * descriptor write, on the first write request that adopts the M1 peer, and after an unpair,
     * so it grows only while connects keep failing to reach those steps.
     */
    public int numInboardContinuousConnectedCount = 0;
    public int numDfuContinuousConnectedCount = 0;

    /**
     * One callback object per advertising set; stopAdvertising identifies the set by this object,
     * so the same instance must be passed to start and to stop.
     */
    public final ConnAdvertiseCallback advertiseInboardCallback;
    public final ConnAdvertiseCallback advertiseDfuCallback;
    /**
     * Nulled by stopGattServer. startGattServer reuses a server only while it and its service are
     * both non-null.
     */
    public BluetoothGattServer gattServerInboard;
    public BluetoothGattServer gattServerDfu;
    public InboardService gattServiceInboard;
    protected DfuService gattServiceDfu;
    /**
     * Created before the inboard server is opened and passed to openGattServer; nulled together
     * with the server.
     */
    private InboardGattServerCallback inboardGattServerCallback;
    private DfuGattServerCallback dfuGattServerCallback;
    @Nullable
    public BluetoothDevice bluetoothDeviceM1;
    @Nullable
    public BluetoothDevice bluetoothDeviceRflx;
    @NonNull
    public final DeviceInfo deviceInfo = new DeviceInfo();
    @NonNull
    private final Handler handler;
    /**
     * Built once from the service UUID on the first startAdvertising call and reused afterwards;
     * this class never resets it. Its null state also picks the short first restart delay for
     * Inboard.
     */
    private AdvertiseData advertiseInboard = null;
    private AdvertiseData advertiseDfu = null;

    /**
     * adapterName becomes the local Bluetooth name shown to scanners, except on an emulator.
     */
    public ConnManagerContainer(@NonNull MainActivity activity, String adapterName) {
        this.activity = activity;
        bluetoothStateChangeReceiver = new BluetoothStateChangeReceiver(activity);
        isEmulator = DeviceUtil.isDeviceEmulator();

        // The no-argument Handler binds to the looper of the constructing thread, so the restart
        // and watchdog runnables posted through it run on that thread.
        handler = new Handler();
        // Diagnostic only: after 500 ms logs which activity instance owns this container, if the
        // app is still alive.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activity != null && activity.isAppAlive) {
                    LogUtil.e2(TAG, "New instance of ConnManagerContainer with MainActivity = " + ConnManagerContainer.this.activity.uniqueName);

                }
            }
        }, 500);

        final FSApp fsApp = (FSApp) activity.getApplication();
        // Firmware versions left in FSApp are copied into fresh Triplets in deviceInfo and then
        // cleared from FSApp, so each stored value is restored only once; the RFLX version is read
        // whenever the M1 version is present.
        if (fsApp.m1FirmwareVersion != null) {
            LogUtil.d2(TAG, "DebugFwVer: Restore m1FirmwareVersion and rflxFirmwareVersion from FSApp");
            deviceInfo.m1FirmwareVersion = new Triplet<>(fsApp.m1FirmwareVersion.getValue0(), fsApp.m1FirmwareVersion.getValue1(), fsApp.m1FirmwareVersion.getValue2());
            deviceInfo.rflxFirmwareVersion = new Triplet<>(fsApp.rflxFirmwareVersion.getValue0(), fsApp.rflxFirmwareVersion.getValue1(), fsApp.rflxFirmwareVersion.getValue2());
            LogUtil.d2(TAG, "... DebugFwVer: M1: " + deviceInfo.m1FirmwareVersion.getValue2() + ", " + deviceInfo.m1FirmwareVersion.getValue1());
            LogUtil.d2(TAG, "... DebugFwVer: Rflx: " + deviceInfo.rflxFirmwareVersion.getValue2() + ", " + deviceInfo.rflxFirmwareVersion.getValue1());
            LogUtil.d2(TAG, "... DebugFwVer: dfuDeviceTYpe: " + activity.dfuDeviceType);
            fsApp.m1FirmwareVersion = null;
            fsApp.rflxFirmwareVersion = null;
        }

        // The adapter comes from the system BluetoothManager; isBluetoothEnable and
        // hasSupportMultipleAdvertisement still check it for null.
        mBluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (!isEmulator) {
            mBluetoothAdapter.setName(adapterName);
        }

        // Balanced mode at high transmit power; a timeout of 0 sets no time limit, so advertising
        // runs until stopAdvertising. Connectable is required for a central to open a connection
        // to the GATT servers.
        advertiseSettings = new AdvertiseSettings.Builder().setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED).setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).setTimeout(0).setConnectable(true).build();

        advertiseInboardCallback = new ConnAdvertiseCallback("AdvtsInboard");
        advertiseDfuCallback = new ConnAdvertiseCallback("AdvtsDfu");
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        activity.registerReceiver(bluetoothStateChangeReceiver, BluetoothStateChangeReceiver.bluetoothIntentFilter);
    }

    /**
     * Unregisters the receiver and drops the activity. The null check makes a second call do
     * nothing, and every later callback sees activity == null and skips UI work.
     */
    public void onDestroy() {
        if (activity != null) {
            activity.unregisterReceiver(bluetoothStateChangeReceiver);
            activity = null;
        }
    }


    /**
     * Each cancelConnection variant needs both the peer and the server to exist; otherwise it only
     * logs. This one drops the M1 link on the inboard server.
     */
    public void cancelConnectionForM1Device() {
        if (bluetoothDeviceM1 != null && gattServerInboard != null) {
            LogUtil.d2(TAG, "gattServerInboard.cancelConnection for bluetoothDeviceM1=" + bluetoothDeviceM1);
            gattServerInboard.cancelConnection(bluetoothDeviceM1);
        } else {
            LogUtil.d2(TAG, "Try to cancelConnectionForM1Device() but fail: bluetoothDeviceM1=" + bluetoothDeviceM1 + ", gattServerInboard=" + gattServerInboard);
        }
    }

    public void cancelConnectionForRflxDevice() {
        if (bluetoothDeviceRflx != null && gattServerDfu != null) {
            LogUtil.d2(TAG, "gattServerDfu.cancelConnection for bluetoothDeviceRflx=" + bluetoothDeviceRflx);
            gattServerDfu.cancelConnection(bluetoothDeviceRflx);
        } else {
            LogUtil.d2(TAG, "Try to cancelConnectionForRflxDevice() but fail: bluetoothDeviceRflx=" + bluetoothDeviceRflx + ", gattServerDfu=" + gattServerDfu);
        }
    }

    /**
     * Drops the RFLX peer's link through the inboard server rather than the DFU server.
     */
    public void cancelConnectionForRflxDeviceFromM1() {
        if (bluetoothDeviceRflx != null && gattServerInboard != null) {
            LogUtil.d2(TAG, "gattServerInboard.cancelConnection for bluetoothDeviceRflx=" + bluetoothDeviceRflx);
            gattServerInboard.cancelConnection(bluetoothDeviceRflx);
        } else {
            LogUtil.d2(TAG, "Try to gattServerInboard.cancelConnection() but fail: bluetoothDeviceRflx=" + bluetoothDeviceRflx + ", gattServerInboard=" + gattServerInboard);
        }
    }

    /**
     * Tears down only the server of the given type, so Inboard and DFU can be closed
     * independently. Nulling the server and its callback makes the next startGattServer for that
     * type build a new server, service and callback.
     */
    public void stopGattServer(boolean stopAdvertising, ServiceType serviceType, String from) {
        LogUtil.e2(TAG, "stopGattServer service: " + serviceType + ", stopAdvertising=" + stopAdvertising + " @ " + from);
        if (serviceType == ServiceType.Inboard && gattServerInboard != null) {
            // For Inboard, the M1 link is cancelled before closing; the DFU branch closes without
            // cancelling any connection.
            if (bluetoothDeviceM1 != null && gattServerInboard != null) {
                LogUtil.d2(TAG, "gattServerInboard.cancelConnection for bluetoothDeviceM1=" + bluetoothDeviceM1);
                gattServerInboard.cancelConnection(bluetoothDeviceM1);
            }

            LogUtil.d2(TAG, "stopGattServer(" + from + ") - gattServerInboard.close()");
            // The service's own onDestroy runs before its services are cleared and the server
            // closed.
            if (gattServiceInboard != null) {
                gattServiceInboard.onDestroy();
            }
            gattServerInboard.clearServices();
            gattServerInboard.close();
            gattServerInboard = null;
            inboardGattServerCallback = null;
        }

        if (serviceType == ServiceType.Dfu && gattServerDfu != null) {
            LogUtil.d2(TAG, "stopGattServer(" + from + ") - gattServerDfu.close()");
            if (gattServiceDfu != null) {
                gattServiceDfu.onDestroy();
            }
            gattServerDfu.clearServices();
            gattServerDfu.close();
            gattServerDfu = null;
            dfuGattServerCallback = null;
        }
    }

    /**
     * Order of a fresh start: build the service, build the callback that reads it, open the
     * server, then check Bluetooth and multiple-advertisement support, and add one service. The
     * remaining adds and the first startAdvertising follow through the callback's
     * onServiceAddedAllDone.
     */
    public void startGattServer(ServiceType serviceType, String from) {
        if (isEmulator) {
            LogUtil.e2(TAG, "--------------- EMULATOR MODE: don't startGattServer(" + serviceType + "," + from + ")");
            return;
        }

        LogUtil.d2(TAG, "startGattServer(" + serviceType + "," + from + "): open a BluetoothGattServer");
        // Saved before any early return so onActivityResult can retry this same type once
        // Bluetooth is on.
        this.serviceType = serviceType;
        boolean isGattServerNull = false;
        boolean dontNeedToInitAndAddServices = false;
        if (serviceType == ServiceType.Inboard) {
            // Reuse needs both the server and the service; after stopGattServer the server is
            // null, so this path rebuilds.
            if (gattServerInboard != null && gattServiceInboard != null) {
                dontNeedToInitAndAddServices = true;
            } else {
                // The service must exist before the callback, because the callback's constructor
                // reads gattServiceInboard and its stack of services.
                final OnCharacterChangeListener onInboardCharacterChangeListener = new OnCharacterChangeListener();
                gattServiceInboard = new InboardService(onInboardCharacterChangeListener);
                inboardGattServerCallback = new InboardGattServerCallback();
                gattServerInboard = mBluetoothManager.openGattServer(activity, inboardGattServerCallback);
                // The callback gets its server only after openGattServer returns, so it cannot use
                // the server before this line.
                inboardGattServerCallback.setParentGattServer(gattServerInboard);
                isGattServerNull = (gattServerInboard == null);
            }
        } else if (serviceType == ServiceType.Dfu) {
            if (gattServerDfu != null && gattServiceDfu != null) {
                dontNeedToInitAndAddServices = true;
            } else {
                final OnCharacterChangeListener onDfuCharacterChangeListener = new OnCharacterChangeListener();
                gattServiceDfu = new DfuService(activity, onDfuCharacterChangeListener);
                dfuGattServerCallback = new DfuGattServerCallback();
                gattServerDfu = mBluetoothManager.openGattServer(activity, dfuGattServerCallback);
                dfuGattServerCallback.setParentGattServer(gattServerDfu);
                isGattServerNull = (gattServerDfu == null);
            }
        }

        // openGattServer can return null when Bluetooth is off; either condition leads to teardown
        // and the enable request below.
        if (isGattServerNull || !isBluetoothEnable()) {
            if (!isBluetoothEnable()) {
                LogUtil.d2(TAG, "openGattServer(" + serviceType + "," + from + ") but Bluetooth is OFF. Need to turn it on");
            } else {
                LogUtil.d2(TAG, "openGattServer(" + serviceType + "," + from + ") but gattServer is Null. Need to check Bluetooth is ON?");
            }
            // Closing and clearing this type's server makes the reuse test above fail, so the next
            // call rebuilds. ensureBleFeaturesAvailable then asks the user to turn Bluetooth on,
            // and onActivityResult calls this method again.
            stopGattServer(false, serviceType, "StartGattServerBluetoothOff");
            ensureBleFeaturesAvailable();
            return;
        }

        // Once Bluetooth is usable, the Bluetooth setup screen is replaced by the M1 disconnected
        // screen.
        if (activity.isFragmentSetupBluetoothVisible()) {
            LogUtil.w2(TAG, "Bluetooth is turned on but you're still in SetUpBluetooth screen. Must close it and go to M1Disconnect screen");
            activity.openM1DisConnectedFragment(true, "StartGattServerView");
        }

        // Without multiple-advertisement support, both servers cannot advertise, so the
        // just-opened server is closed again and the user sees a toast.
        if (!hasSupportMultipleAdvertisement()) {
            showError(true, true, "Your device doesn't support Bluetooth multiple advertisements");
            stopGattServer(false, serviceType, "StartGattServerNoMultipleAdvertisement");
            return;
        }

        // A reused server already has its services, so advertising starts at once instead of
        // waiting for onServiceAddedAllDone.
        if (dontNeedToInitAndAddServices) {
            LogUtil.e2(TAG, "Because gattService(" + serviceType + ") exists, don't need to re-init and re-add services");
            startAdvertising(serviceType, "ReStartGattServerDontInit");
        } else if (serviceType == ServiceType.Inboard && inboardGattServerCallback != null) {
            // Only the first service from the stack is added here; if the stack is empty, nothing
            // is added and advertising does not start.
            final BluetoothGattService service = inboardGattServerCallback.popFromStack();
            if (service != null) {
                LogUtil.d2(TAG, "startGattServer(" + from + "): gattServerInboard with no service yet. Add @service=" + StringUtil.serviceNameFromUUID(service.getUuid()));
                gattServerInboard.addService(service);

                // add a timer to watch if any of the services was not added
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gattServerInboard != null && inboardGattServerCallback != null && !inboardGattServerCallback.isAllServicesAdded) {
                            String log = "ERROR: It was 500ms but InboardService doesn't have all services added. That's why it cannot startAdvertising(). Check the log!!!";
                            LogUtil.e2(TAG, "*********** " + log);
                            if (activity != null && activity.isAppAlive && activity.cheatActivator.isCheatEnable()) {
                                Toast.makeText(activity, log, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, 500);
            } else {
                LogUtil.e2(TAG, "No BluetoothGattService in inboardGattServerCallback");
            }
        } else if (serviceType == ServiceType.Dfu && dfuGattServerCallback != null) {
            // Same single-service add and 500 ms watchdog as the Inboard branch, for the DFU
            // server.
            final BluetoothGattService service = dfuGattServerCallback.popFromStack();
            if (service != null) {
                LogUtil.d2(TAG, "startGattServer(" + from + "): gattServerDfu with no service yet. Add @service=" + StringUtil.serviceNameFromUUID(service.getUuid()));
                gattServerDfu.addService(service);

                // add a timer to watch if any of the services was not added
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (gattServerDfu != null && dfuGattServerCallback != null && !dfuGattServerCallback.isAllServicesAdded) {
                            String log = "ERROR: It was 500ms but DfuService doesn't have all services added. That's why it cannot startAdvertising(). Check the log!!!";
                            LogUtil.e2(TAG, "*********** " + log);
                            if (activity != null && activity.isAppAlive && activity.cheatActivator.isCheatEnable()) {
                                Toast.makeText(activity, log, Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, 500);
            } else {
                LogUtil.e2(TAG, "No BluetoothGattService in dfuGattServerCallback");
            }
        }
    }

    /**
     * Entry point after the system enable-Bluetooth dialog started by ensureBleFeaturesAvailable.
     * On success it shows the M1 disconnected screen and restarts the saved serviceType; on
     * refusal it only logs and shows a toast.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ENABLE_BT) {
            if (resultCode == Activity.RESULT_OK) {
                if (!hasSupportMultipleAdvertisement()) {
                    Toast.makeText(activity, R.string.enable_bluetooth_no_multiple_advertising, Toast.LENGTH_LONG).show();
                } else {
                    LogUtil.d2(TAG, "onActivityResult: Bluetooth is ON . Now startGattServer(" + serviceType + ")");
                    activity.openM1DisConnectedFragment(true, "IntentBluetoothToOn");
                    startGattServer(serviceType, "REQUEST_ENABLE_BT_Success");
                }
            } else {
                showError(false, true, "onActivityResult: Bluetooth not enabled");
                Toast.makeText(activity, R.string.enable_bluetooth_fail_description, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Needs the service of the given type to exist on the first call, because its UUID is read to
     * build the advertise data. Returns without effect on an emulator or while Bluetooth is off.
     */
    public void startAdvertising(ServiceType serviceType, String from) {
        if (isEmulator) {
            LogUtil.e2(TAG, "--------------- EMULATOR MODE: don`t startAdvertising(" + serviceType + "," + from + ")");
            return;
        } else if (!isBluetoothEnable()) {
            LogUtil.e2(TAG, "-----Cannot start advertising because bluetooth is disable");
            return;
        }

        // The advertiser is fetched once and kept; stopAdvertising does nothing until this has
        // run.
        if (mAdvertiser == null) {
            mAdvertiser = mBluetoothAdapter.getBluetoothLeAdvertiser();
        }

        if (serviceType == ServiceType.Inboard) {
            // Example: on the first Inboard call advertiseInboard is null, so the restart check
            // runs after 1000 ms; that run restarts advertising, finds the data cached, and
            // schedules the next check after 30000 ms, repeating until an M1 peer is known.
            long delayRestartAdvertising = 30 * 1000L;
            if (advertiseInboard == null) {
                delayRestartAdvertising = 1000L;
                advertiseInboard = new AdvertiseData.Builder()
                        .setIncludeTxPowerLevel(true)
                        .addServiceUuid(gattServiceInboard.getServiceUUID())
                        .build();
            }

            mAdvertiser.startAdvertising(advertiseSettings, advertiseInboard, advertiseInboardCallback);
            LogUtil.d2(TAG, "mAdvertiser.startAdvertising(" + serviceType + ", " + from + ")" + " with @uuid=" + advertiseInboard.getServiceUuids());

            LogUtil.d2(TAG, "Post a delay " + (delayRestartAdvertising / 1000) + "sec to re-startAdvertising if needed");
            // Each call posts another run of restartAdvertisingRunnable; onNewDescriptorWrite on
            // the last characteristic removes every pending run.
            handler.postDelayed(restartAdvertisingRunnable, delayRestartAdvertising);
        } else if (serviceType == ServiceType.Dfu) {
            // DFU advertising has no restart timer; it continues until stopAdvertising for Dfu.
            if (advertiseDfu == null) {
                advertiseDfu = new AdvertiseData.Builder()
                        .setIncludeTxPowerLevel(true)
                        .addServiceUuid(gattServiceDfu.getServiceUUID())
                        .build();
            }

            mAdvertiser.startAdvertising(advertiseSettings, advertiseDfu, advertiseDfuCallback);
            LogUtil.d2(TAG, "mAdvertiser.startAdvertising(" + serviceType + ", " + from + ")" + " with @uuid=" + advertiseDfu.getServiceUuids());
        }

    }

    /**
     * Does nothing while Bluetooth is off or before any advertiser was fetched by
     * startAdvertising.
     */
    public void stopAdvertising(ServiceType serviceType, String from) {
        LogUtil.d2(TAG, "After " + from + " => stopAdvertising(" + serviceType + ")");

        if (!isBluetoothEnable() || mAdvertiser == null) {
            return;
        }

        if (serviceType == ServiceType.Inboard) {
            mAdvertiser.stopAdvertising(advertiseInboardCallback);
        }
        if (serviceType == ServiceType.Dfu) {
            mAdvertiser.stopAdvertising(advertiseDfuCallback);
        }
    }

    /**
     * Stops both sets; stopping a set that never started goes through the same callback lookup.
     */
    public void stopAllAdvertising(String from) {
        stopAdvertising(ServiceType.Inboard, from);
        stopAdvertising(ServiceType.Dfu, from);
    }

    /**
     * False when there is no adapter, so startGattServer treats a missing adapter like missing
     * support.
     */
    public boolean hasSupportMultipleAdvertisement() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isMultipleAdvertisementSupported();
    }

    public boolean isBluetoothEnable() {
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
    }

    /**
     * Missing adapter finishes the activity; a disabled adapter starts the system enable dialog,
     * whose result returns to onActivityResult with REQUEST_ENABLE_BT; an enabled adapter needs
     * nothing.
     */
    protected void ensureBleFeaturesAvailable() {
        if (isEmulator) {
            LogUtil.e2(TAG, "--------------- EMULATOR MODE: don`t ensureBleFeaturesAvailable()");
            return;
        }

        if (mBluetoothAdapter == null) {
            showError(true, true, "ensureBleFeaturesAvailable(): Bluetooth not supported");
            activity.finish(); // We should not allow this App to running
        } else if (!mBluetoothAdapter.isEnabled()) {
            LogUtil.d2(TAG, "ensureBleFeaturesAvailable(): request to turn on Bluetooth: ACTION_REQUEST_ENABLE");
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // After this call, onActivityResult will receive again
            activity.startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        }
    }

    /**
     * Every bonded device whose name passes isM1Device is unpaired. The toast tells whether
     * removeBond went through.
     */
    public void forgetCurrentDevice() {
        // Unpair every bonded M1 device
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBondedDevices();
        // With no adapter or no bonded set the count is 0, so no device is unpaired and no toast
        // is shown.
        int numOfPairedDevice = (pairedDevices != null) ? pairedDevices.size() : 0;
        LogUtil.i2(TAG, "btnForgetDevice:click: there are " + numOfPairedDevice + " paired devices in mBluetoothAdapter");
        if (numOfPairedDevice > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (isM1Device(device)) {
                    boolean unpaired = unpairDevice(device);
                    Toast.makeText(activity, "Unpair " + device.getName() + (unpaired ? " successfully" : " failed"), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    public String getBatteryInfoDebug() {
        return "Battery @level=" + deviceInfo.batteryLevel + " @count=" + deviceInfo.batteryResponseCount;
    }

    /**
     * Returns the first bonded device that passes isM1Device in the set's iteration order, or null
     * when there is none or no adapter.
     */
    @Nullable
    public BluetoothDevice findBondedDevice(String from) {
        BluetoothDevice pairedDevice = null;
        Set<BluetoothDevice> pairedDevices = mBluetoothAdapter == null ? null : mBluetoothAdapter.getBondedDevices();
        if (pairedDevices != null && pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                LogUtil.d2(TAG, from + ": device>>" + device + ">>" + device.getUuids());
                if (isM1Device(device)) {
                    pairedDevice = device;
                    break;
                }
            }
        }

        return pairedDevice;
    }

    /**
     * Case-insensitive substring match on the device name; for example a device named "inboard m1
     * board" matches, and a device with no name never matches.
     */
    private static boolean isM1Device(@NonNull BluetoothDevice device) {
        return device.getName() != null && device.getName().toLowerCase().contains(INBOARD_DEVICE_NAME.toLowerCase());
    }

    /**
     * Returns -1 when there is no adapter and 0 when the bonded set is null; used only for log
     * lines after a bond.
     */
    protected int getNumberOfPairDevices() {
        int numOfPairDevice = -1;
        if (mBluetoothAdapter != null) {
            Set<BluetoothDevice> devices = mBluetoothAdapter.getBondedDevices();
            numOfPairDevice = (devices != null) ? devices.size() : 0;
        }
        return numOfPairDevice;
    }

    /**
     * removeBond is not public API on BluetoothDevice, so it is called by reflection. Any failure
     * is logged and returns false.
     */
    public static boolean unpairDevice(@NonNull BluetoothDevice device) {
        LogUtil.d2(TAG, "... unpairDevice() (via reflection) device=" + device);
        try {
            // A null parameter-type array looks up the no-argument removeBond; the boolean it
            // returns is not inspected, so true here only means the call did not throw.
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
            return true;
        } catch (Exception e) {
            LogUtil.e2(TAG, e.getMessage());
            return false;
        }
    }

    public void updateDeviceConnectedUi() {

    }


    // Forwards changed characteristics to the connected device as notifications/indications
    private class OnCharacterChangeListener implements BaseGattService.OnCharacteristicListener {

        /**
         * Picks the peer for the notification: Inboard always uses the M1 peer; Dfu uses the M1 or
         * RFLX peer by activity.dfuDeviceType, and any other DFU target leaves it null.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGattCharacteristic characteristic, ServiceType serviceType) {
            String characteristicName = StringUtil.characteristicNameFromUUID(characteristic.getUuid());
            if (activity != null && activity.isAppAlive) {
                BluetoothDevice bluetoothDevice = null;
                String strDeviceType = "N/A";
                if (serviceType == ServiceType.Inboard) {
                    bluetoothDevice = bluetoothDeviceM1;
                    strDeviceType = "InbM1";
                } else if (serviceType == ServiceType.Dfu) {
                    if (activity.dfuDeviceType == InboardDeviceType.M1) {
                        bluetoothDevice = bluetoothDeviceM1;
                        strDeviceType = "DfuM1";
                    } else if (activity.dfuDeviceType == InboardDeviceType.RFLX) {
                        bluetoothDevice = bluetoothDeviceRflx;
                        strDeviceType = "DfuRflx";
                    }
                }

                // A null peer or empty address ends the call here, so the else branch below is
                // reached only for Dfu and never for a missing peer.
                if (bluetoothDevice == null || StringUtil.isEmpty(bluetoothDevice.getAddress())) {
                    LogUtil.e2(TAG, "onCharacteristicChanged(" + serviceType + ", " + characteristicName + ") but device" + strDeviceType + "=NuLL");
                    return;
                }

                // A characteristic with the indicate property is sent as an indication that the
                // peer must confirm; otherwise as a notification.
                boolean isIndicate = BaseGattService.characteristicWithPropertyIndicate(characteristic);
                final String valueFlag = StringUtil.characteristicValueToString(serviceType, characteristic);
                LogUtil.d2(TAG, "onCharacteristicChanged(" + characteristicName + "," + valueFlag + ")" + " @device" + strDeviceType + "=" + bluetoothDevice + " @indicate=" + isIndicate + " @val=" +
                        Arrays.toString(characteristic.getValue()));

                // The server is chosen by serviceType; the value sent is whatever the
                // characteristic holds at this moment.
                boolean okChanged = false;
                if (serviceType == ServiceType.Inboard) {
                    okChanged = gattServerInboard.notifyCharacteristicChanged(bluetoothDevice, characteristic, isIndicate);
                } else {
                    okChanged = gattServerDfu.notifyCharacteristicChanged(bluetoothDevice, characteristic, isIndicate);
                }
                if (!okChanged) {
                    LogUtil.e2(TAG, "... but it seems gattServerDfu.notifyCharacteristicChanged FAIL");
                }
            } else {
                LogUtil.e2(TAG, "onCharacteristicChanged(" + serviceType + ", " + characteristicName + ") but MainAct is destroyed!");
            }
        }
    }

    private class InboardGattServerCallback extends BaseGattServerCallback {
        public InboardGattServerCallback() {
            // Reads gattServiceInboard, so startGattServer must create the service before this
            // callback; the first and last write-request characteristic UUIDs bound the descriptor
            // writes that report first and last.
            super(gattServiceInboard, ServiceType.Inboard, gattServiceInboard.getStackServices(), DeviceConfig.FIRST_INBOARD_WRITE_REQUEST_CHARACTERISTIC.getUUID(), DeviceConfig.LAST_INBOARD_WRITE_REQUEST_CHARACTERISTIC.getUUID());
        }

        @Override
        protected boolean isValidConnectionStateChange(@NonNull final BluetoothDevice device) {
            // Outside a DFU period every Inboard connection change is processed.
            if (activity != null && activity.isAppAlive && activity.isInDfuPeriod) {
                LogUtil.w2(TAG, "Inboard:isValidConnectionStateChange() dfuDeviceType=" + activity.dfuDeviceType + ", BluetoothDevice Rflx=" + bluetoothDeviceRflx + ", M1=" + bluetoothDeviceM1 + ", device=" + device);
                // With an RFLX target, the change is dropped when the device is the recorded RFLX
                // peer, or an M1 peer is recorded and this device is not it. With an M1 target it
                // is always dropped. With any other target it is processed.
                boolean isAcceptById = (activity.dfuDeviceType == InboardDeviceType.RFLX) ?
                        (bluetoothDeviceRflx != null) && bluetoothDeviceRflx.equals(device) || (bluetoothDeviceM1 != null) && !bluetoothDeviceM1.equals(device)
                        :
                        (activity.dfuDeviceType == InboardDeviceType.M1);
                if (isAcceptById) {
                    // When we Update Firmware for RFLX/M1 (from RFLX to M1) => then now we accept to connect back to RFLX/M1, but just ignore!
                    return false;
                }
            }

            return true;
        }

        @Override
        protected void onNewDescriptorWrite(@NonNull final BluetoothDevice bluetoothDevice, boolean isFirstCharacteristic, boolean isLastCharacteristic) {
            // The first subscribed characteristic marks a completed connection, so the
            // consecutive-connect counter restarts at 0.
            if (isFirstCharacteristic) {
                int numOfPairDevice = getNumberOfPairDevices();
                LogUtil.i2(TAG, "Inboard: After BOND_BONDED successful, there are " + numOfPairDevice + " paired devices in BluetoothAdapter");
            }

            if (isFirstCharacteristic) {
                numInboardContinuousConnectedCount = 0;
            }

            // The last subscription means the M1 is fully set up, so the restart timer and Inboard
            // advertising both stop.
            if (isLastCharacteristic) {
                LogUtil.d2(TAG, "Inboard:onDescriptorWriteRequestInboard:Last, we've already had connected device. So remove schedule to re- startAdvertising");
                handler.removeCallbacks(restartAdvertisingRunnable);

                stopAdvertising(ServiceType.Inboard, "onDescriptorWriteRequestInboard:Last");
            }
        }

        @Override
        protected void onNewConnectionState(@NonNull final BluetoothDevice device, boolean isConnected) {
            if (activity != null) {
                LogUtil.d2(TAG, "Inboard:onNewConnectionState() " + serviceType + " @connected=" + isConnected + ", numOfContinuousConnected=" + numInboardContinuousConnectedCount +
                        " @device=" + device);
                if (isConnected) {
                    // While the DFU target is RFLX and an RFLX peer is known, connects are not
                    // counted and no unpair happens.
                    boolean isBlockProcess = (activity.dfuDeviceType == InboardDeviceType.RFLX) ? (bluetoothDeviceRflx != null) : false;
                    if (!isBlockProcess) {
                        // Example with threshold N: each connect raises the count while it is at
                        // most N, so without a reset the (N+2)th connect finds N+1 and unpairs the
                        // device, resets the count and advertises again.
                        if (numInboardContinuousConnectedCount > DeviceConfig.NUM_OF_CONTINUOUS_CONNECTED_TO_UNPAIR) {
                            LogUtil.e2(TAG, "Inboard: Because enter STATE_CONNECTED -> STATE_DISCONNECTED with numInboardContinuousConnectedCount > 7 times, we need to FORGET this device " + device);
                            unpairDevice(device);
                            numInboardContinuousConnectedCount = 0;
                            startAdvertising(serviceType, "AfterUnpairM1");
                        } else {
                            numInboardContinuousConnectedCount++;
                        }
                    }
                    // autoConnect true is requested on every connect, including right after an
                    // unpair.
                    boolean connectSuccess = gattServerInboard.connect(device, true); // --> Hoping will auto-reconnect when turn on Bluetooth next time
                    LogUtil.e2(TAG, "gattServer.connect(Inboard, " + device + ", autoConnect=true , connectSuccess=" + connectSuccess);
                } else {
                    LogUtil.d2(TAG, "Inboard: when disconnect: deviceInfo.resetInboardData, with @bluetoothDeviceM1=" + bluetoothDeviceM1);
                    // A disconnect clears the Inboard data and forgets the M1 peer, which lets
                    // restartAdvertisingRunnable resume restarting advertising.
                    deviceInfo.resetInboardData();
                    if (bluetoothDeviceM1 != null) {
                        LogUtil.d2(TAG, "Because Inboard is disconnect, set bluetoothDeviceM1 = NuLL");
                        bluetoothDeviceM1 = null;
                    }
                }
            }
        }

        @Override
        protected void onServiceAddedAllDone(@NonNull BluetoothGattService service) {
            // Final step of a fresh Inboard start: advertising begins only after all services were
            // added.
            startAdvertising(ServiceType.Inboard, "servicesAdded");
        }

        @Override
        protected void onProcessCharacteristicRead(BluetoothDevice device, int requestId, int offset, final BluetoothGattCharacteristic characteristic) {
            // Reads are answered only at offset 0 with the whole current value; any other offset
            // gets GATT_INVALID_OFFSET and no data.
            if (offset != 0) {
                gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, null);
                return;
            }
            gattServer.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, final BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded,
                                                 int offset, final byte[] value) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            final UUID characteristicUuid = characteristic.getUuid();
            final String charName = StringUtil.characteristicNameFromUUID(characteristicUuid);
            int status;
            // The status only affects the response sent at the end; the value is parsed into
            // deviceInfo whatever the offset.
            if (offset != 0) {
                status = BluetoothGatt.GATT_INVALID_OFFSET;
            } else {
                status = BluetoothGatt.GATT_SUCCESS;
            }

            deviceInfo.parseCharacteristicData(characteristicUuid, value);

            // The first write while no M1 peer is known adopts the sender as the M1, resets its
            // connect counter, marks it connected and requests its firmware version.
            if (bluetoothDeviceM1 == null) {
                LogUtil.e2(TAG, "Hmmmmm, why we still can enter onCharWriteRequest(" + charName + ") while bluetoothDeviceM1 is not NuLL");

                // When devices sometimes onServicesDiscovered but receive very late => Have to handle here at the first Receiving Write data
                bluetoothDeviceM1 = device;
                numInboardContinuousConnectedCount = 0;
                LogUtil.e2(TAG, "onCharWriteRequest(" + charName + ") set bluetoothDeviceM1: " + bluetoothDeviceM1 + " --------------------------");
                deviceInfo.isM1Connected = true;
                LogUtil.d2(TAG, "onCharWriteRequest(" + charName + ") => First time: GetFirmwareVersion");
                gattServiceInboard.sendControlPointToDevice(InboardServiceData.ControlPointFlag.GetFirmwareVersion);

                if (activity != null && activity.isAppAlive) {
                    LogUtil.d2(TAG, "And handleNextScreenAfterDfuRflxToM1AndConnected() after onCharWriteRequest(" + charName + ")");
                    // The next-screen handling runs on the UI thread, since this callback is not
                    // on it.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // If onCharWriteRequest but connect from RFLX, it means RFLX <---> M1 is attached now
                            activity.handleNextScreenAfterDfuRflxToM1AndConnected("onCharWriteRequest");
                        }
                    });
                }
            }

            // Every write refreshes the UI with the parsed deviceInfo, on the UI thread.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.updateUiWhenReceiveInboardWriteData(characteristicUuid, deviceInfo);
                    }
                });
            }

            // Query to confirm if the firmware version
            if (InboardServiceData.InboardCharUUID.FirmwareVersion.equal(characteristicUuid)) {
                // Request chain: a firmware version write is followed by a serial number request,
                // and an Rflx write that reports the RFLX as connected triggers a fresh firmware
                // version request.
                gattServiceInboard.sendControlPointToDevice(InboardServiceData.ControlPointFlag.GetSerialNumber);
            } else if (InboardServiceData.InboardCharUUID.Rflx.equal(characteristicUuid)) {
                if (deviceInfo.isRflxConnected) {
                    LogUtil.d2(TAG, "Receiving RflxConnected event, now get firmware version");
                    gattServiceInboard.sendControlPointToDevice(InboardServiceData.ControlPointFlag.GetFirmwareVersion);
                }
            } else if (InboardServiceData.InboardCharUUID.BatteryLevel.equal(characteristicUuid) && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.updateUIBatteryLevel(deviceInfo.batteryLevel);
                    }
                });
            } else if (InboardServiceData.InboardCharUUID.LedToggle.equal(characteristicUuid) && activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.updateUILedToggle(deviceInfo.isLedOn);
                    }
                });
            }

            // The response goes last, after parsing and UI posting, with the status chosen above,
            // offset 0 and no value.
            if (responseNeeded) {
                gattServerInboard.sendResponse(device, requestId, status, /* No need to respond an offset */ 0, null);
            }
        }
    }

    private class DfuGattServerCallback extends BaseGattServerCallback {
        public DfuGattServerCallback() {
            // Reads gattServiceDfu, so the DFU service must exist before this callback, as
            // startGattServer arranges.
            super(gattServiceDfu, ServiceType.Dfu, gattServiceDfu.getStackServices(), DeviceConfig.FIRST_DFU_WRITE_REQUEST_CHARACTERISTIC, DeviceConfig.LAST_DFU_WRITE_REQUEST_CHARACTERISTIC);
        }

        @Override
        protected boolean isValidConnectionStateChange(@NonNull final BluetoothDevice device) {
            // Outside a DFU period, or with no activity, every DFU connection change is processed.
            if (activity == null || !activity.isAppAlive || !activity.isInDfuPeriod) return true;

            // In a DFU period a change is processed only from the expected peer: with an RFLX
            // target, when no RFLX is recorded or the device matches it; with M1, the same for the
            // M1 peer; with target None, never; with any other target, always.
            boolean isAcceptById = (activity.dfuDeviceType == InboardDeviceType.RFLX) ? (bluetoothDeviceRflx == null || bluetoothDeviceRflx.equals(device)) :
                    (activity.dfuDeviceType == InboardDeviceType.M1) ? (bluetoothDeviceM1 == null || bluetoothDeviceM1.equals(device)) :
                            (activity.dfuDeviceType != InboardDeviceType.None);

            return isAcceptById;
        }

        @Override
        protected void onNewDescriptorWrite(@NonNull final BluetoothDevice bluetoothDevice, boolean isFirstCharacteristic, boolean isLastCharacteristic) {
            if (activity == null) return;
            if (isFirstCharacteristic) {
                // The first DFU subscription records the peer for the current DFU target; only the
                // M1 target resets the DFU connect counter.
                bwaMessageEnable = true;
                LogUtil.d2(TAG, "onNewDescriptorWriteDfu:First: last time bluetoothDevice @M1=" + bluetoothDeviceM1 + ", @Rflx=" + bluetoothDeviceRflx + ", inDfuPeriod=" + activity.isInDfuPeriod);
                if (activity.dfuDeviceType == InboardDeviceType.M1) {
                    bluetoothDeviceM1 = bluetoothDevice;
                    numDfuContinuousConnectedCount = 0;
                    LogUtil.e2(TAG, "onNewDescriptorWriteDfu: set bluetoothDeviceM1: " + bluetoothDeviceM1 + " --------------------------");
                } else if (activity.dfuDeviceType == InboardDeviceType.RFLX) {
                    bluetoothDeviceRflx = bluetoothDevice;
                    LogUtil.e2(TAG, "onNewDescriptorWriteDfu: set bluetoothDeviceRflx: " + bluetoothDeviceRflx + " --------------------------");
                }

                int numOfPairDevice = getNumberOfPairDevices();
                LogUtil.i2(TAG, "Dfu: After BOND_BONDED successful, there are " + numOfPairDevice + " paired devices in BluetoothAdapter");

                // The bond-none flag on the activity is cleared once a peer has subscribed again.
                activity.justReceiveBondNoneBroadcast = false;

                LogUtil.d2(TAG, "DebugFwVer: After BOND_BONDED: " + activity.getDeviceInfo().getDebugStringFirmwareVersion() + ", dfuDeviceType: " + activity.dfuDeviceType);
            }
            if (isLastCharacteristic) {
                LogUtil.d2(TAG, "onNewDescriptorWriteDfu:Last -> gattServiceDfu.getBootloaderVersBLE() with 1sec delay");
                // Requesting the bootloader version opens the DFU message chain handled in
                // onCharacteristicWriteRequest under kCmdGetBootloaderVersBLERsp.
                gattServiceDfu.getBootloaderVersBLE();
                // DFU advertising stops here only for an RFLX target; for M1 it keeps running.
                if (activity.dfuDeviceType == InboardDeviceType.RFLX) {
                    stopAdvertising(ServiceType.Dfu, "onNewDescriptorWriteDfu:Last");
                }
            }
        }

        @Override
        protected void onNewConnectionState(@NonNull final BluetoothDevice device, boolean isConnected) {
            if (activity == null) return;
            LogUtil.d2(TAG, "Dfu:onNewConnectionState() " + serviceType + " @connected=" + isConnected + ", numOfContinuousConnected=" + numDfuContinuousConnectedCount + " @device=" + device);
            if (isConnected) {
                // Same counting and unpair rule as the Inboard server, on
                // numDfuContinuousConnectedCount.
                boolean isBlockProcess = (activity.dfuDeviceType == InboardDeviceType.RFLX) ? (bluetoothDeviceRflx != null) : false;
                if (!isBlockProcess) {
                    if (numDfuContinuousConnectedCount > DeviceConfig.NUM_OF_CONTINUOUS_CONNECTED_TO_UNPAIR) {
                        LogUtil.e2(TAG, "Dfu: Because enter STATE_CONNECTED -> STATE_DISCONNECTED with numDfuContinuousConnectedCount > 7 times, we need to FORGET this device " + device);
                        unpairDevice(device);
                        numDfuContinuousConnectedCount = 0;
                        startAdvertising(serviceType, "AfterUnpairM1");
                    } else {
                        numDfuContinuousConnectedCount++;
                    }
                }
                boolean connectSuccess = gattServerDfu.connect(device, true); // --> Hoping will auto-reconnect when turn on Bluetooth next time
                LogUtil.e2(TAG, "gattServer.connect(Dfu, " + device + ", autoConnect=true , connectSuccess=" + connectSuccess);
            } else {
                LogUtil.d2(TAG, "Dfu: when disconnect: deviceInfo.resetDfuData");
                // A DFU disconnect resets only the DFU data; the recorded M1 and RFLX peers stay
                // set.
                deviceInfo.resetDfuData();
            }
        }

        @Override
        protected void onServiceAddedAllDone(@NonNull BluetoothGattService service) {
            startAdvertising(serviceType, "servicesAdded");
        }

        /**
         * Posts a DFU step, success flag and progress to the activity on the UI thread; does
         * nothing once the activity is gone.
         */
        public void sendDfuCallbackToMainActivity(@NonNull final DfuService.DfuStep dfuSte, final Boolean success, final int progress) {
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.updateUiWhenReceiveDfuData(dfuSte, success, progress);
                    }
                });
            }
        }

        @Override
        protected void onProcessCharacteristicRead(BluetoothDevice device, int requestId, int offset, final BluetoothGattCharacteristic characteristic) {
            // Only the firmware payload characteristic is served; any other read gets
            // GATT_REQUEST_NOT_SUPPORTED.
            if (!characteristic.getUuid().equals(DfuServiceData.FIRMWARE_PAYLOAD_CHARACTERISTIC_UUID)) {
                LogUtil.e2(TAG, "In DufGattServerCallback, we only process FIRMWARE_PAYLOAD_CHARACTERISTIC. Otherwise, ignore");
                gattServerDfu.sendResponse(device, requestId, BluetoothGatt.GATT_REQUEST_NOT_SUPPORTED, 0, null);
                return;
            }

            // With no firmware loaded, the read gets no response at all.
            if (gattServiceDfu.firmwareBinaryData == null || gattServiceDfu.firmwareBinaryData.length <= 0) {
                LogUtil.e2(TAG, "DFU:onProcessCharacteristicRead: but not init firmwareBinaryData, @readLocation=" + gattServiceDfu.firmwareBinaryDataReadLocation + " -> should IGNORE it");
                return;
            }

            final int readLocation = gattServiceDfu.firmwareBinaryDataReadLocation;
            int size = gattServiceDfu.firmwareBinaryData.length;

            // Progress is on a 0 to 400 scale; for example readLocation 250 of a 1000-byte image
            // gives 250*100*4/1000 = 100.
            final int progress = (int) ((readLocation * 100 * 4) * 1.0F / size);
            int codeBytesRemaining = size - readLocation;

            // Each read returns the next chunk from readLocation regardless of the offset
            // argument; remaining 0 means the image is complete, and a negative value means this
            // read came after completion.
            final boolean allBinaryDataSent = codeBytesRemaining <= 0;
            if (codeBytesRemaining < 0) {
                LogUtil.e2(TAG, "Read request for Firmware Payload is already DONE. It seems duplicated " + "onCharacteristicReadRequest(). Ignore it.");
                return;
            } else if (codeBytesRemaining > 0) {
                // Chunks are at most MTU_SIZE bytes; for example with 750 bytes left the chunk is
                // min(750, MTU_SIZE), and readLocation advances by that length.
                final int chunkLength = Math.min(codeBytesRemaining, DfuService.MTU_SIZE);
                final byte[] newValues = ByteUtil.copyBytesWithRange(gattServiceDfu.firmwareBinaryData, readLocation, chunkLength);
                gattServiceDfu.firmwareBinaryDataReadLocation += chunkLength;
                gattServiceDfu.numOfReadFirmwareBinaryData++;
                boolean response = gattServerDfu.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, newValues);

                LogUtil.d(TAG, progress + "/400%: FwPayload=" + readLocation + "/" + size + " @device=" + device + " @response=" + response + " @offset=" + offset + " @val=" +
                        Arrays.toString(newValues) + " @device= " + device.toString());
                LogUtil.logConnectionAppend("" + progress);
            } else {
                gattServiceDfu.firmwareBinaryDataReadLocation++; // Push readLocation past the end so later duplicate read requests are ignored
                // Completion is signalled by a successful response with an empty value.
                boolean response = gattServerDfu.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, new byte[0]);
                LogUtil.e2(TAG, "Read request received for Firmware Payload is DONE 100%, @response=" + response);
            }

            // Reported after every served chunk, including the final empty one; Step3 with false
            // means the transfer is still in progress.
            sendDfuCallbackToMainActivity(DfuService.DfuStep.Step3, false, progress);

            if (allBinaryDataSent) {
                LogUtil.d2(TAG, "Wait for onCharacteristicWriteRequest:kCmdFirmwareUpdateBLERsp to cancelConnection() and doReboot()");
            }
        }


        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, final BluetoothGattCharacteristic characteristic, boolean preparedWrite, boolean responseNeeded,
                                                 int offset, final byte[] value) {
            super.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);

            if (DfuServiceData.BWA_MESSAGE_CHARACTERISTIC_UUID.equals(characteristic.getUuid())) {
                // A BWA message needs at least 3 bytes; shorter or null values get
                // GATT_INVALID_ATTRIBUTE_LENGTH when a response is needed, and nothing else
                // happens.
                if (value == null || value.length < 3) {
                    LogUtil.e2(TAG, "Receive BWA message with invalid length=" + (value == null ? -1 : value.length));
                    if (responseNeeded) {
                        gattServerDfu.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_ATTRIBUTE_LENGTH, 0, null);
                    }
                    return;
                }

                final BwaBleMessage message = new BwaBleMessage(value);
                LogUtil.d2(TAG, "... bwaBleMessage: " + message);

                // An offset past the value length is answered with GATT_INVALID_OFFSET, echoing
                // the value, even when no response was requested.
                if (offset > value.length) {
                    LogUtil.e2(TAG, "Receive offset=" + offset + " which is larger than value.length=" + value.length);
                    gattServerDfu.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, value);
                    return;
                }

                if (responseNeeded) { // When receiving response data, must response to Service. If not service will lost connect.
                    gattServerDfu.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null);
                }

                // The parser gets a copy with start 2 and length value.length - 3; for example a
                // 10-byte message yields 7 bytes.
                final byte[] rawPayload = ByteUtil.copyBytesWithRange(value, 2, value.length - 3);
                deviceInfo.parseDfuCharacteristicData(message.cmd, rawPayload); // Parse raw data
                if (activity == null) return;
                // Each command is handled on the UI thread and starts the next step of the DFU
                // chain.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        byte[] payload = message.payload;
                        switch (message.cmd) {
                            case kCmdGetBootloaderVersBLERsp:
                                // A bootloader type that differs from the DFU target is only
                                // logged; the update continues for activity.dfuDeviceType.
                                InboardDeviceType bootloaderDeviceType = activity.getDeviceInfo().bootLoaderVersion.getValue0();
                                if (bootloaderDeviceType != activity.dfuDeviceType) {
                                    LogUtil.e2(TAG, "------------- kCmdGetBootloaderVersBLERsp: Mismatch bootloader device type -------------------");
                                    LogUtil.e2(TAG, "---- From Firmware version, target DFU device is : " + activity.dfuDeviceType);
                                    LogUtil.e2(TAG, "---- From Get Bootloader version, target DFU device is : " + bootloaderDeviceType);
                                }
                                if (activity.dfuDeviceType == InboardDeviceType.RFLX) {
                                    // RFLX skips the image queries and begins the update at
                                    // OffsetNone. Setting previousDfuProgress to Integer.MIN_VALUE
                                    // records that the begin command was sent.
                                    if (deviceInfo.previousDfuProgress < 0) {
                                        sendDfuCallbackToMainActivity(DfuService.DfuStep.Step2, true, -1);
                                        sendDfuCallbackToMainActivity(DfuService.DfuStep.Step3, false, -1);
                                        final DfuServiceData.FirmwareOffset targetOffset = DfuServiceData.FirmwareOffset.OffsetNone;
                                        LogUtil.d2(TAG, "*** FUNC: RFLX, don't need Query FirmwareImage A & B. Now will copy FW data to " + targetOffset);
                                        deviceInfo.previousDfuProgress = Integer.MIN_VALUE;
                                        gattServiceDfu.sendBeginUpdateCommandForDevice(activity.dfuDeviceType, targetOffset);
                                    }
                                    break;
                                }
                                // Other targets query image A first; its response below triggers
                                // the query of image B.
                                deviceInfo.currentOffsetQuery = DfuServiceData.FirmwareOffset.OffsetA;
                                LogUtil.e2(TAG, "*** FUNC: prepareFirmwareUpdate(): queryFirmwareImageWithOffset(OffsetA)");
                                gattServiceDfu.queryFirmwareImageWithOffset(deviceInfo.currentOffsetQuery);
                                break;
                            case kCmdFirmwareQueryImageRsp:
                                // The response to the A query starts the B query and ends this
                                // run; the response to B reports the step change and falls through
                                // to choosing the target offset.
                                if (deviceInfo.currentOffsetQuery == DfuServiceData.FirmwareOffset.OffsetA) {
                                    deviceInfo.currentOffsetQuery = DfuServiceData.FirmwareOffset.OffsetB;
                                    LogUtil.e2(TAG, "*** FUNC: prepareFirmwareUpdate(): queryFirmwareImageWithOffset(OffsetB)");
                                    gattServiceDfu.queryFirmwareImageWithOffset(deviceInfo.currentOffsetQuery);
                                    break;
                                } else {
                                    sendDfuCallbackToMainActivity(DfuService.DfuStep.Step2, true, -1);
                                    sendDfuCallbackToMainActivity(DfuService.DfuStep.Step3, false, -1);
                                }

                                // Compare suitable for both inboard & RFLX binary file
                                final DfuServiceData.FirmwareOffset targetOffset = deviceInfo.decideOffsetToUpdate();
                                LogUtil.d2(TAG, "*** FUNC: Query FirmwareImage A & B done. Now will copy FW data to " + targetOffset);
                                gattServiceDfu.sendBeginUpdateCommandForDevice(activity.dfuDeviceType, targetOffset);
                                break;
                            case kCmdFirmwareUpdateBLERsp: // Call from onCharWriteRequest
                                // success is only logged; reboot and completion run either way.
                                boolean success = DeviceParser.parseFirmwareUpdateResponse(payload);
                                LogUtil.d2(TAG, "... parseFirmwareUpdateResponse(kCmdFirmwareUpdateBLERsp) Firmware end response: @success=" + success);
                                gattServiceDfu.doReboot();
                                activity.updateUiWhenUpdateComplete();

                                // Delay for 100ms in order to asure sending successfully bytes into Client (RFLX device or Applications)
                                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        LogUtil.d2(TAG, "Dfu:" + activity.dfuDeviceType + " is Done. Now need to cancelConnection() " + device);

                                        // cancelConnection here to make sure RFLX is disconnect from M1
                                        // cancelConnecion only for rflx
                                        if (gattServerDfu != null && activity.dfuDeviceType == InboardDeviceType.RFLX) {
                                            gattServerDfu.cancelConnection(device);
                                        }

                                        LogUtil.d2(TAG, "stopAdvertising and service Dfu after rebooting like iOS");
                                        stopAdvertising(ServiceType.Dfu, "stop advertising dfu after rebooting");
                                        // Closing the DFU server here means the next DFU needs a
                                        // fresh startGattServer(Dfu).
                                        stopGattServer(false, ServiceType.Dfu, "stopGattServer dfu after rebooting");
                                        // sending Step3 with true
                                        sendDfuCallbackToMainActivity(DfuService.DfuStep.Step3, true, 100);
                                    }
                                }, 100);
                                break;
                            default:
                                break;

                        }
                    }
                });
            }
        }
    }

    /**
     * from labels each advertising set in log lines, so failures of the Inboard and DFU sets can
     * be told apart.
     */
    private class ConnAdvertiseCallback extends AdvertiseCallback {
        private final String from;

        public ConnAdvertiseCallback(String from) {
            this.from = from;
        }

        @Override
        public void onStartFailure(int errorCode) {
            super.onStartFailure(errorCode);
            // Every failure is logged at error level without a toast; advertising is not retried
            // here.
            switch (errorCode) {
                case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                    showError(false, true, from + ": AdvertiseCallback: FAIL: App was already advertising");
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                    showError(false, true, from + ": AdvertiseCallback: FAIL: Byte is too large");
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                    showError(false, true, from + ": AdvertiseCallback: FAIL: Advertise is not supported");
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                    showError(false, true, from + ": AdvertiseCallback: FAIL: Advertise internal error");
                    break;
                case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                    showError(false, true, from + ": AdvertiseCallback: FAIL: Too many advertisers");
                    break;
                default:
                    showError(false, true, from + ": AdvertiseCallback: FAIL: Unhandled error: " + errorCode);
            }
        }

        @Override
        public void onStartSuccess(AdvertiseSettings settingsInEffect) {
            super.onStartSuccess(settingsInEffect);
            // Success is logged at debug level only.
            showError(false, false, from + ": AdvertiseCallback: onStartSuccess");
        }
    }

    /**
     * Runs on the handler's thread after startAdvertising for Inboard. Without an M1 peer it stops
     * and restarts advertising for the saved serviceType, and the restart posts the next run; with
     * a peer it removes every pending run.
     */
    private final Runnable restartAdvertisingRunnable = new Runnable() {
        @Override
        public void run() {
            if (bluetoothDeviceM1 == null) {
                LogUtil.d2(TAG, "Previous " + serviceType + "Advertising is timeout. Need to stop, then re- startAdvertising");
                stopAdvertising(serviceType, "AdvtTimeoutRestartAdvt");
                startAdvertising(serviceType, "AdvtTimeoutRestartAdvt");
            } else {
                LogUtil.d2(TAG, "After 30sec, we've already had connected device. So remove schedule to re- startAdvertising");
                handler.removeCallbacks(restartAdvertisingRunnable);
            }
        }
    };

    /**
     * Chooses error or debug log level, and optionally shows the message as a short toast on the
     * activity.
     */
    protected void showError(boolean isToast, boolean isErrorLevelLog, String message) {
        if (isErrorLevelLog) {
            LogUtil.e2(TAG, message);
        } else {
            LogUtil.d2(TAG, message);
        }
        if (isToast) {
            Toast.makeText(activity, message, /* duration */ Toast.LENGTH_SHORT).show();
        }
    }
}
