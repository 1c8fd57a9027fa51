package com.elvonor.inboard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.elvonor.inboard.connection.ble.BaseGattService;
import com.elvonor.inboard.connection.ble.ConnManagerContainer;
import com.elvonor.inboard.connection.ble.InboardServiceData.InboardCharUUID;
import com.elvonor.inboard.fragment.BaseFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper that plays the outside parties: the phone's Bluetooth adapter and the board, a GATT
 * client of the app's servers, through the callbacks that the app registered.
 */
class Board {
    static final String M1_ADDRESS = "00:11:22:33:44:01";
    static final String RFLX_ADDRESS = "00:11:22:33:44:02";

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final BluetoothDevice device;
    private int requestId = 0;

    private Board(ActivityController<MainActivity> controller, String address) {
        this.controller = controller;
        this.activity = controller.get();
        this.device = adapter().getRemoteDevice(address);
    }

    static BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    static void setBluetooth(boolean on) {
        shadowOf(adapter()).setEnabled(on);
        shadowOf(adapter()).setIsMultipleAdvertisementSupported(true);
    }

    /**
     * Starts MainActivity as Android would, with Bluetooth on or off.
     */
    static Board start(boolean bluetoothOn) {
        setBluetooth(bluetoothOn);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        idle();
        return new Board(controller, M1_ADDRESS);
    }

    /**
     * Started, connected, and reporting up-to-date remote and board firmware: the home tabs show.
     */
    static Board home() {
        Board board = start(true).connect();
        board.writeFirmwareVersion(2, 0x02000000);
        board.writeFirmwareVersion(1, 0x02030003);
        return board;
    }

    static void idle() {
        ShadowLooper.idleMainLooper();
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    ConnManagerContainer container() {
        return activity.getConnManagerContainer();
    }

    BaseFragment screen() {
        return activity.fragmentUtil.getLastFragmentInList();
    }

    /**
     * A view of the current screen first (several screens share toolbar ids), else of the activity.
     */
    View view(int id) {
        View view = screen() != null && screen().getView() != null ? screen().getView().findViewById(id) : null;
        return view != null ? view : activity.findViewById(id);
    }

    void click(int id) {
        view(id).performClick();
        idle();
    }

    String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    void key(int keyCode) {
        activity.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    /**
     * The cheat sequence up, down, down, up. It counts only within two seconds of the activator's
     * start, so the activator is made anew first, as onCreate makes it (a first test's start may
     * take longer than that).
     */
    void enterCheat() {
        activity.initCheatActivator();
        for (int keyCode : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN,
                KeyEvent.KEYCODE_VOLUME_DOWN, KeyEvent.KEYCODE_VOLUME_UP}) {
            key(keyCode);
        }
    }

    static BluetoothGattServerCallback callbackOf(BluetoothGattServer server) {
        return shadowOf(server).getGattServerCallback();
    }

    /**
     * Plays the stack's part: each added service is answered with onServiceAdded, which makes the
     * app add the next one and, after the last, advertise.
     */
    static void addServices(BluetoothGattServer server, BaseGattService service) {
        List<BluetoothGattService> services = service.getStackServices();
        for (BluetoothGattService added : services) {
            callbackOf(server).onServiceAdded(BluetoothGatt.GATT_SUCCESS, added);
        }
        idle();
    }

    /**
     * The board connects, subscribes to the first and last characteristics and writes.
     */
    Board connect() {
        addServices(container().gattServerInboard, container().gattServiceInboard);
        inboard().onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        subscribe(InboardCharUUID.ControlThrottle.getUUID());
        subscribe(InboardCharUUID.ControlPoint.getUUID());
        idle();
        return this;
    }

    BluetoothGattServerCallback inboard() {
        return callbackOf(container().gattServerInboard);
    }

    void subscribe(UUID characteristicUuid) {
        inboard().onDescriptorWriteRequest(device, ++requestId,
                characteristic(characteristicUuid).getDescriptor(BaseGattService.DESCRIPTOR_NOTIFICATION_UUID),
                false, true, 0, new byte[]{1, 0});
    }

    /**
     * The board writes a value to one of the board service's characteristics.
     */
    void write(InboardCharUUID uuid, byte... value) {
        inboard().onCharacteristicWriteRequest(device, ++requestId, characteristic(uuid.getUUID()), false, true, 0, value);
        idle();
    }

    /**
     * Firmware version as the board reports it: a type byte, then the version little-endian.
     */
    void writeFirmwareVersion(int type, int version) {
        write(InboardCharUUID.FirmwareVersion, (byte) type, (byte) version, (byte) (version >> 8),
                (byte) (version >> 16), (byte) (version >> 24));
    }

    BluetoothGattCharacteristic characteristic(UUID uuid) {
        for (BluetoothGattService service : container().gattServiceInboard.getStackServices()) {
            BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
            if (characteristic != null) {
                return characteristic;
            }
        }
        throw new AssertionError("no characteristic " + uuid);
    }

    /**
     * The last command the app notified on the control point.
     */
    int controlPoint() {
        return characteristic(InboardCharUUID.ControlPoint.getUUID())
                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
    }

    /**
     * Background work (AsyncTask) waits in the list until runHeld runs it on the test's thread, so
     * a fault in it fails the test.
     */
    static List<Runnable> holdBackgroundWork() {
        List<Runnable> held = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        return held;
    }

    static void runHeld(List<Runnable> held) {
        while (!held.isEmpty()) {
            held.remove(0).run();
        }
        idle();
    }

    int advertisements() {
        return shadowOf(adapter().getBluetoothLeAdvertiser()).getAdvertisementRequestCount();
    }
}
