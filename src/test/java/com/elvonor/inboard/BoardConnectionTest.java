/*
 * Drives MainActivity under Robolectric the way a Bluetooth peer would. Board writes values into
 * the app's board GATT characteristics, and the tests check the screens, the control point value
 * the app sets, and its toasts. Update tests go further: after the enter-DFU flag the app opens a
 * DFU server, and Bootloader connects to it, subscribes to the BWA message characteristic, trades
 * command frames with it and reads the firmware payload piece by piece. finishUpdate compares the
 * streamed bytes with the asset file, then expects a reboot command and the DFU server to close.
 * Every test builds its own Board.
 */
package com.elvonor.inboard;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvonor.inboard.connection.ble.BaseGattService;
import com.elvonor.inboard.connection.ble.DfuService;
import com.elvonor.inboard.connection.ble.DfuServiceData;
import com.elvonor.inboard.connection.ble.InboardServiceData.ControlPointFlag;
import com.elvonor.inboard.connection.ble.InboardServiceData.InboardCharUUID;
import com.elvonor.inboard.fragment.AboutFragment;
import com.elvonor.inboard.fragment.ControlRideFragment;
import com.elvonor.inboard.fragment.FirmwareUpdateFragment;
import com.elvonor.inboard.fragment.SetupBluetoothFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The board and its remote as GATT clients of the app's board and firmware update servers.
 */
@RunWith(RobolectricTestRunner.class)
public class BoardConnectionTest {
    /**
     * Device type bytes. They are the first argument of writeFirmwareVersion, the first byte of
     * the serial number write and the first payload byte of a bootloader version reply.
     */
    private static final int RFLX = 2, M1 = 1;
    /**
     * Versions are packed one field per byte. The About screen assertions show 0x02030003 as
     * "2.3.3" and 0x02000000 as "2.0.0".
     */
    private static final int V2_0_0 = 0x02000000, V2_3_3 = 0x02030003;

    private static int drawableOf(Board board, int imageViewId) {
        // Returns the resource id that the ImageView's current drawable came from, so a test can
        // tell which battery image the screen chose.
        return shadowOf(((ImageView) board.view(imageViewId)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Follows the query chain the app runs after connecting. Each report it receives moves the
     * control point to the next request, and the values end up in device info and on screen.
     */
    @Test
    public void boardReportsItsStateAndTheScreensFollowIt() {
        Board board = Board.start(true).connect();
        board.writeFirmwareVersion(RFLX, V2_0_0);
        // With the remote version in hand, the app next asks for the serial number.
        assertEquals(ControlPointFlag.GetSerialNumber.getValue(), board.controlPoint());
        board.write(InboardCharUUID.Rflx, (byte) 1);
        // Once the Rflx flag arrives, the request switches to the firmware version.
        assertEquals(ControlPointFlag.GetFirmwareVersion.getValue(), board.controlPoint());
        board.writeFirmwareVersion(M1, V2_3_3);
        // By the assertion below, the bytes after the M1 type byte must read as 12345, and the
        // trailing zeros fill out the value.
        board.write(InboardCharUUID.SerialNumber, (byte) M1, (byte) 0x39, (byte) 0x30, (byte) 0, (byte) 0);
        assertEquals("12345", board.activity.getDeviceInfo().serialNumber.getValue2());

        board.write(InboardCharUUID.BatteryLevel, (byte) 90);
        board.write(InboardCharUUID.LedToggle, (byte) 1);
        // A level of 90 picks the full battery image, and LED on puts the switch at position 0.
        assertEquals(R.drawable.pre_ride_battery_full, drawableOf(board, R.id.imvBatteryCircle));
        ToggleSwitch toggle = (ToggleSwitch) board.view(R.id.toggleLed);
        assertEquals(0, toggle.getCheckedTogglePosition());
        // New writes move the screen, and mirroring the board's LED sends nothing back
        board.write(InboardCharUUID.BatteryLevel, (byte) 10);
        board.write(InboardCharUUID.LedToggle, (byte) 0);
        // A level of 10 switches both the circle and its dot to their low images.
        assertEquals(R.drawable.pre_ride_battery_low, drawableOf(board, R.id.imvBatteryCircle));
        assertEquals(R.drawable.pre_ride_battery_dot_low, drawableOf(board, R.id.imvBatteryDot));
        assertEquals(1, toggle.getCheckedTogglePosition());
        assertEquals(ControlPointFlag.GetSerialNumber.getValue(), board.controlPoint());

        // Goes through the post-ride tab and settings to About, where both stored versions are
        // shown.
        board.click(R.id.txvTabPostRide);
        board.click(R.id.txvEdit);
        board.click(R.id.layoutAbout);
        assertTrue(board.screen() instanceof AboutFragment);
        assertEquals("2.3.3", board.text(R.id.txvM1Firmware));
        assertEquals("2.0.0", board.text(R.id.txvRflxFirmware));
    }

    /**
     * The LED switch should write the LedToggle flag to the control point. A drag on the throttle
     * image should write an 8-bit value to the throttle characteristic.
     */
    @Test
    public void ledSwitchAndThrottleSendTheirCommandsToTheBoard() {
        Board board = Board.home();
        ToggleSwitch toggle = (ToggleSwitch) board.view(R.id.toggleLed);
        // 1 minus the checked position taps the side that is not checked, so the switch changes
        // whatever its starting state.
        toggle.getChildAt(1 - toggle.getCheckedTogglePosition()).performClick();
        Board.idle();
        assertEquals(ControlPointFlag.LedToggle.getValue(), board.controlPoint());

        board.click(R.id.txvTabPreControl);
        board.activity.openControlSkateFragment();
        Board.idle();
        assertTrue(board.screen() instanceof ControlRideFragment);
        ImageView control = (ImageView) board.view(R.id.imvControl);
        // Gives the image a 400 by 800 size, because the touches below are placed by coordinates
        // inside it.
        control.layout(0, 0, 400, 800);
        long now = android.os.SystemClock.uptimeMillis();
        // Presses at x 200, y 100 and drags up to y 50. The test expects this drag to give a
        // throttle above 100 and at most 200.
        control.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 200, 100, 0));
        control.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 10, android.view.MotionEvent.ACTION_MOVE, 200, 50, 0));
        // Lets scheduled work run for half a second before the characteristic value is read.
        Board.idleFor(500);
        int throttle = board.characteristic(InboardCharUUID.ControlThrottle.getUUID())
                .getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8, 0);
        assertTrue("throttle " + throttle, throttle > 100 && throttle <= 200);
        // Releasing ends the drag, and the second wait lets any work the release scheduled run
        // before the test ends.
        control.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20, android.view.MotionEvent.ACTION_UP, 200, 50, 0));
        Board.idleFor(500);
    }

    /**
     * The board is started but never connected, so both commands only show a toast asking to
     * connect.
     */
    @Test
    public void withoutABoardTheCommandsAskToConnect() {
        Board board = Board.start(true);
        board.activity.doToggleLed();
        assertEquals("Please connect to M1!", ShadowToast.getTextOfLatestToast());
        // Reset so the next assertion can only pass on a toast from the throttle command.
        ShadowToast.reset();
        board.activity.doControlThrottle(150);
        assertEquals("Please connect to M1!", ShadowToast.getTextOfLatestToast());
    }

    /** Plays the device in its bootloader, a client of the app's firmware update server. */
    private static class Bootloader {
        final Board board;
        final BluetoothDevice device;
        final DfuService service;
        /**
         * Request ids passed to the server callback. Each use pre-increments, so the first one is
         * 101.
         */
        int requestId = 100;

        /**
         * Reads the DFU service from the container's private field by reflection and registers its
         * services with the shadow DFU server. It then reports the device connected and writes 1,0
         * to the BWA characteristic's notification descriptor, so the device is subscribed before
         * any message is exchanged.
         */
        Bootloader(Board board, String address) throws Exception {
            this.board = board;
            this.device = Board.adapter().getRemoteDevice(address);
            Field field = board.container().getClass().getDeclaredField("gattServiceDfu");
            field.setAccessible(true);
            service = (DfuService) field.get(board.container());
            Board.addServices(board.container().gattServerDfu, service);
            callback().onConnectionStateChange(device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            callback().onDescriptorWriteRequest(device, ++requestId,
                    characteristic(DfuServiceData.BWA_MESSAGE_CHARACTERISTIC_UUID).getDescriptor(BaseGattService.DESCRIPTOR_NOTIFICATION_UUID),
                    false, true, 0, new byte[]{1, 0});
            Board.idle();
        }

        BluetoothGattServerCallback callback() {
            // Reads the container's DFU server again on every call, so it follows whichever server
            // is current.
            return Board.callbackOf(board.container().gattServerDfu);
        }

        BluetoothGattCharacteristic characteristic(java.util.UUID uuid) {
            // Searches every stack service and returns the characteristic from the first one that
            // holds the UUID. A miss fails the test with the UUID as its message.
            for (BluetoothGattService gattService : service.getStackServices()) {
                if (gattService.getCharacteristic(uuid) != null) {
                    return gattService.getCharacteristic(uuid);
                }
            }
            throw new AssertionError(uuid);
        }

        /** The last BWA message the app sent: command byte, length byte, payload. */
        byte[] lastMessage() {
            return characteristic(DfuServiceData.BWA_MESSAGE_CHARACTERISTIC_UUID).getValue();
        }

        /** A BWA frame from the device: command, length, payload and a trailing byte. */
        void send(DfuServiceData.DfuCmdFlag cmd, int... payload) {
            // The frame is three bytes longer than the payload: command at 0, payload length at 1,
            // payload from 2, and a last byte left at 0. For example, send(cmd, 0) builds {cmd, 1,
            // 0, 0}.
            byte[] frame = new byte[payload.length + 3];
            frame[0] = (byte) cmd.getValue();
            frame[1] = (byte) payload.length;
            for (int i = 0; i < payload.length; i++) {
                frame[i + 2] = (byte) payload[i];
            }
            // Delivered as a plain write request that asks for a response, at offset 0.
            callback().onCharacteristicWriteRequest(device, ++requestId,
                    characteristic(DfuServiceData.BWA_MESSAGE_CHARACTERISTIC_UUID), false, true, 0, frame);
            Board.idle();
        }

        /** Reads the firmware payload in pieces until the app answers with an empty one. */
        byte[] readFirmware(ProgressBar progressBar, List<Integer> progress) {
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            while (true) {
                // Every read asks for offset 0, yet the pieces joined must equal the rest of the
                // image. So the app chooses each next piece, and the loop keeps no offset of its
                // own.
                callback().onCharacteristicReadRequest(device, ++requestId, 0,
                        characteristic(DfuServiceData.FIRMWARE_PAYLOAD_CHARACTERISTIC_UUID));
                Board.idle();
                // The progress bar is sampled after each piece, for the ordering checks in
                // finishUpdate.
                progress.add(progressBar.getProgress());
                List<byte[]> responses = shadowOf(board.container().gattServerDfu).getResponses();
                // The answer to this read is the newest response the shadow server recorded.
                byte[] piece = responses.get(responses.size() - 1);
                // No piece may exceed 22 bytes. The empty piece marks the end and is never
                // appended.
                assertTrue(piece.length <= 22);
                if (piece.length == 0) {
                    return read.toByteArray();
                }
                read.write(piece, 0, piece.length);
            }
        }
    }

    /**
     * Reads a whole asset file. read returns -1 at the end, which stops the loop through its
     * greater-than-zero test.
     */
    private static byte[] asset(String name) throws Exception {
        InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void assertCommand(DfuServiceData.DfuCmdFlag cmd, byte[] message) {
        // Every app message has 18 bytes, whatever the command: command, length and a 16-byte
        // payload. So only byte 0 tells them apart.
        assertEquals(18, message.length);
        assertEquals((byte) cmd.getValue(), message[0]);
    }

    /** Update clicked on the firmware screen: the enter-DFU flag goes out and the DFU server starts. */
    private static void startUpdate(Board board, ControlPointFlag enterDfuMode) {
        // The enter-DFU flag to expect differs: the remote uses RflxEnterDFUMode and the board
        // uses M1EnterDFUMode.
        board.click(R.id.txvUpdateRFLX);
        assertEquals(enterDfuMode.getValue(), board.controlPoint());
        // Gives the app 1.5 s to bring up its DFU server before the test checks for it.
        Board.idleFor(1500);
        assertTrue(board.container().gattServerDfu != null);
    }

    private static void finishUpdate(Bootloader bootloader, String file) throws Exception {
        byte[] image = asset(file);
        // The update command's 16-byte payload must equal image bytes 256 to 271. The firmware
        // read must then return exactly byte 272 through the end of the image.
        byte[] message = bootloader.lastMessage();
        assertCommand(DfuServiceData.DfuCmdFlag.kCmdFirmwareUpdateBLE, message);
        assertArrayEquals(Arrays.copyOfRange(image, 256, 272), Arrays.copyOfRange(message, 2, 18));

        ProgressBar progressBar = (ProgressBar) bootloader.board.view(R.id.progressBarUpdate);
        List<Integer> progress = new java.util.ArrayList<>();
        assertArrayEquals(Arrays.copyOfRange(image, 272, image.length), bootloader.readFirmware(progressBar, progress));
        // The middle sample must show progress under way, and the last sample must be the highest
        // one.
        assertTrue(progress.get(progress.size() / 2) > 0 && progress.get(progress.size() / 2) < 400);
        assertEquals(Collections.max(progress), progress.get(progress.size() - 1));

        // The device's update reply with payload 0 should bring a reboot command and then, after a
        // short wait, a closed DFU server and a full progress bar.
        bootloader.send(DfuServiceData.DfuCmdFlag.kCmdFirmwareUpdateBLERsp, 0);
        assertCommand(DfuServiceData.DfuCmdFlag.kCmdReboot, bootloader.lastMessage());
        Board.idleFor(200);
        assertNull(bootloader.board.container().gattServerDfu);
        assertEquals(progressBar.getMax(), progressBar.getProgress());
    }

    /**
     * A full remote update, from the firmware screen opening on its own to the new version
     * recorded.
     */
    @Test
    public void remoteFirmwareUpdateStreamsTheFileAndCompletes() throws Exception {
        Board board = Board.start(true).connect();
        board.write(InboardCharUUID.Rflx, (byte) 1);
        // An unreported remote version makes an update due: the firmware screen opens
        assertTrue(board.screen() instanceof FirmwareUpdateFragment);
        board.writeFirmwareVersion(M1, V2_3_3);
        // 0x01000000 sits below the 2.0.0 that the final assertion expects once the file is
        // written.
        board.writeFirmwareVersion(RFLX, 0x01000000);
        String rflx = board.activity.getString(R.string.device_type_rflx);
        // Both the update button and the status line name the remote's device type.
        assertEquals(board.activity.getString(R.string.dfu_update_device_type, rflx), board.text(R.id.txvUpdateRFLX));
        assertEquals(board.activity.getString(R.string.dfu_device_type_ready_update, rflx), board.text(R.id.txvTurnOn));

        startUpdate(board, ControlPointFlag.RflxEnterDFUMode);
        Bootloader remote = new Bootloader(board, Board.RFLX_ADDRESS);
        // The subscription alone is enough for the app to ask for the bootloader version.
        assertCommand(DfuServiceData.DfuCmdFlag.kCmdGetBootloaderVersBLE, remote.lastMessage());
        // The reply's first payload byte is the RFLX type, and finishUpdate then checks the update
        // command that follows.
        remote.send(DfuServiceData.DfuCmdFlag.kCmdGetBootloaderVersBLERsp, RFLX, 0, 0, 1, 1);
        finishUpdate(remote, "DFU_RFLX.bin");
        assertTrue(board.view(R.id.txvCarryOn).isShown());
        assertEquals("2.0.0", board.activity.getDeviceInfo().rflxFirmwareVersion.getValue2());
    }

    @Test
    public void boardFirmwareUpdateQueriesBothImagesAndWritesTheOlderOne() throws Exception {
        Board board = Board.start(true).connect();
        board.writeFirmwareVersion(RFLX, V2_0_0);
        board.writeFirmwareVersion(M1, V2_0_0);
        // The firmware screen is opened directly, with the "test" argument, instead of waiting for
        // the app to decide that an update is due.
        board.activity.openFirmwareUpdateFragment(false, "test");
        Board.idle();
        startUpdate(board, ControlPointFlag.M1EnterDFUMode);

        Bootloader m1 = new Bootloader(board, Board.M1_ADDRESS);
        // Unlike the remote, the board's bootloader reply makes the app query an image instead of
        // sending the update command.
        m1.send(DfuServiceData.DfuCmdFlag.kCmdGetBootloaderVersBLERsp, M1, 0, 0, 1, 1);
        byte[] query = m1.lastMessage();
        assertCommand(DfuServiceData.DfuCmdFlag.kCmdFirmwareQueryImage, query);
        assertEquals(1, query[2]);
        // Image A holds version 1, image B version 2: A is the older one
        m1.send(DfuServiceData.DfuCmdFlag.kCmdFirmwareQueryImageRsp, 1, 0, 0, 0, 0, 0, 0, 0);
        query = m1.lastMessage();
        assertCommand(DfuServiceData.DfuCmdFlag.kCmdFirmwareQueryImage, query);
        assertEquals(0, query[2]);
        m1.send(DfuServiceData.DfuCmdFlag.kCmdFirmwareQueryImageRsp, 2, 0, 0, 0, 0, 0, 0, 0);
        finishUpdate(m1, "DFU_M1_A.bin");
        assertTrue(board.view(R.id.txvCarryOn).isShown());
        assertEquals("2.3.3", board.activity.getDeviceInfo().m1FirmwareVersion.getValue2());
    }

    /** A remote update under way: the remote in its bootloader has subscribed. */
    private static Bootloader updatingRemote() throws Exception {
        // Repeats the remote update test up to the bootloader's subscription. Callers reach the
        // board through the returned bootloader.
        Board board = Board.start(true).connect();
        board.write(InboardCharUUID.Rflx, (byte) 1);
        board.writeFirmwareVersion(M1, V2_3_3);
        board.writeFirmwareVersion(RFLX, 0x01000000);
        startUpdate(board, ControlPointFlag.RflxEnterDFUMode);
        return new Bootloader(board, Board.RFLX_ADDRESS);
    }

    /**
     * Sends the intent through the activity, then idles so the receivers and anything they post
     * have run before the assertions.
     */
    private static void broadcast(Board board, Intent intent) {
        board.activity.sendBroadcast(intent);
        Board.idle();
    }

    @Test
    public void bluetoothOffOrAnUnpairedRemoteEndsOnTheRightScreen() throws Exception {
        Board board = Board.start(true);
        // The adapter is turned off before the broadcast, so the app finds it in the state the
        // intent announces.
        Board.setBluetooth(false);
        broadcast(board, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        assertTrue(board.screen() instanceof SetupBluetoothFragment);

        // Mid-update, Bluetooth goes off, or the remote being updated loses its bond: error view
        Board off = updatingRemote().board;
        Board.setBluetooth(false);
        broadcast(off, new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        // txvOk belongs to the update error view.
        assertTrue(off.view(R.id.txvOk).isShown());

        Board updating = updatingRemote().board;
        // Only a bond loss for the remote's own address counts here.
        broadcast(updating, new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, Board.adapter().getRemoteDevice(Board.RFLX_ADDRESS)));
        // Losing the bond drops both the DFU server and the remote device, then shows the error
        // view and the error dialog.
        assertNull(updating.container().gattServerDfu);
        assertNull(updating.container().bluetoothDeviceRflx);
        assertTrue(updating.view(R.id.txvOk).isShown());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(updating.activity.getString(R.string.msg_update_error_title_dlg), dialog.getTitleView().getText().toString());
    }

    @Test
    public void remoteEventsArrivingAfterTheAppIsClosedAreDropped() throws Exception {
        Bootloader remote = updatingRemote();
        BluetoothGattServerCallback callback = remote.callback();
        BluetoothGattCharacteristic bwa = remote.characteristic(DfuServiceData.BWA_MESSAGE_CHARACTERISTIC_UUID);
        // The callback and the characteristic are captured before the activity goes through pause,
        // stop and destroy, so they can still be called afterwards.
        remote.board.controller.pause().stop().destroy();
        // A late reconnect and a late message (no response asked) reach the callback: nothing throws
        callback.onConnectionStateChange(remote.device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        // responseNeeded is false, so no response is owed. The frame is a bootloader version reply
        // with a zero length byte.
        callback.onCharacteristicWriteRequest(remote.device, 1, bwa, false, false, 0,
                new byte[]{(byte) DfuServiceData.DfuCmdFlag.kCmdGetBootloaderVersBLERsp.getValue(), 0, 0});
        Board.idle();
    }

    @Test
    public void aSubscriptionIsStoredAndAnUnsubscribeKeepsTheBoardServerAdvertising() {
        Board board = Board.start(true);
        // Registers the board service with the shadow server so that its characteristics and the
        // advertisement count can be read.
        Board.addServices(board.container().gattServerInboard, board.container().gattServiceInboard);
        BluetoothGattServerCallback inboard = board.inboard();
        inboard.onConnectionStateChange(board.device, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
        BluetoothGattDescriptor last = board.characteristic(InboardCharUUID.ControlPoint.getUUID())
                .getDescriptor(BaseGattService.DESCRIPTOR_NOTIFICATION_UUID);
        // Unsubscribing from the last characteristic is no subscription: advertising goes on
        inboard.onDescriptorWriteRequest(board.device, 1, last, false, true, 0, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        assertEquals(1, board.advertisements());

        // A real enabling subscription stops the advertising.
        board.subscribe(InboardCharUUID.ControlPoint.getUUID());
        assertEquals(0, board.advertisements());
        // A read of the descriptor returns what was written
        inboard.onDescriptorReadRequest(board.device, 2, 0, last);
        List<byte[]> responses = shadowOf(board.container().gattServerInboard).getResponses();
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, responses.get(responses.size() - 1));
    }

    @Test
    public void forgetBoardUnpairsTheBondedBoardAfterConfirming() {
        Board board = Board.home();
        BluetoothDevice bonded = Board.adapter().getRemoteDevice(Board.M1_ADDRESS);
        shadowOf(bonded).setName("Inboard M1");
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        // The adapter's bonded set holds only this device, named so the toast can show the name.
        shadowOf(Board.adapter()).setBondedDevices(new java.util.HashSet<>(Collections.singletonList(bonded)));
        board.activity.openAboutFragment();
        Board.idle();
        board.click(R.id.txvForgetBoard);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Unpairing happens only once the dialog's positive button is pressed.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Board.idle();
        assertEquals("Unpair Inboard M1 successfully", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void firmwareCheatMenusRunEachItem() {
        Board board = Board.home();
        board.activity.openFirmwareUpdateFragment(false, "test");
        // The DFU server runs, so that its advertising can be restarted from the menu
        board.container().startGattServer(com.elvonor.inboard.connection.ble.ServiceType.Dfu, "test");
        Board.idle();
        board.enterCheat();
        for (int key : new int[]{KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            // size starts at 1 so that the first pass opens the menu. After that it holds the
            // menu's item count, so each index is chosen once, and the key is pressed again before
            // each choice to reopen the menu.
            for (int position = 0, size = 1; position < size; position++) {
                board.key(key);
                MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
                size = menu.getItems().size();
                menu.onItemSelected(menu, new android.view.View(board.activity), position, menu.getItems().get(position), false);
                Board.idle();
            }
        }
        // Running every item of both menus must still leave the firmware screen showing.
        assertTrue(board.screen() instanceof FirmwareUpdateFragment);
    }
}
