/*
 * Starts MainActivity through Board in different Bluetooth states and follows the user's path
 * between fragments, checking which fragment and views are shown. The enable request is an
 * activity started for result, and the tests answer it by hand after setting the adapter state. On
 * connect, a reported firmware version decides between the home tabs and the firmware screen.
 * Other tests cover tabs and back, the mode presets, settings, the connect guide's animation and
 * browser link, sharing the log, and the cheat dialog.
 */
package com.elvonor.inboard;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elvonor.inboard.connection.ble.InboardServiceData.InboardCharUUID;
import com.elvonor.inboard.fragment.AboutFragment;
import com.elvonor.inboard.fragment.ConnectInstructionFragment;
import com.elvonor.inboard.fragment.DisconnectM1Fragment;
import com.elvonor.inboard.fragment.FirmwareUpdateFragment;
import com.elvonor.inboard.fragment.ModeFragment;
import com.elvonor.inboard.fragment.PostSkateFragment;
import com.elvonor.inboard.fragment.PreControlSkateFragment;
import com.elvonor.inboard.fragment.PreSkateFragment;
import com.elvonor.inboard.fragment.SettingFragment;
import com.elvonor.inboard.fragment.SetupBluetoothFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main screens' navigation through MainActivity, as Android runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainNavigationTest {

    @Test
    public void bluetoothOffShowsSetupAndEnablingItStartsTheBoardServer() {
        Board board = Board.start(false);
        assertTrue(board.screen() instanceof SetupBluetoothFragment);

        board.click(R.id.txvEnableBlueTooth);
        // The click starts the system enable request for result, and the test reads that request
        // back so it can answer it.
        Intent request = shadowOf(board.activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // The board server opened while Bluetooth is off is closed, not left behind
        assertNull(board.container().gattServerInboard);

        // The user accepts the system dialog
        Board.setBluetooth(true);
        // Bluetooth is switched on before the result arrives, so the app finds the adapter on when
        // it handles RESULT_OK.
        shadowOf(board.activity).receiveResult(request, Activity.RESULT_OK, null);
        Board.idle();
        assertTrue(board.screen() instanceof DisconnectM1Fragment);
        assertTrue(board.view(R.id.textViewM1Disconnected).isShown());

        // Once services are added to the shadow server, the advertisement count can be read: one,
        // for the board server.
        Board.addServices(board.container().gattServerInboard, board.container().gattServiceInboard);
        assertEquals(1, board.advertisements());
    }

    @Test
    public void withoutMultipleAdvertisementTheBoardServerIsClosed() {
        // Multiple advertisement is turned off on an enabled adapter, and the activity is built
        // directly instead of through Board.
        Board.setBluetooth(true);
        shadowOf(Board.adapter()).setIsMultipleAdvertisementSupported(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
        Board.idle();
        assertEquals("Your device doesn't support Bluetooth multiple advertisements",
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertNull(activity.getConnManagerContainer().gattServerInboard);
    }

    @Test
    public void refusingToEnableBluetoothStaysOnSetup() {
        Board board = Board.start(false);
        board.click(R.id.txvEnableBlueTooth);
        Intent request = shadowOf(board.activity).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED keeps the setup screen and shows the failure string as a toast.
        shadowOf(board.activity).receiveResult(request, Activity.RESULT_CANCELED, null);
        Board.idle();
        assertTrue(board.screen() instanceof SetupBluetoothFragment);
        assertEquals(board.activity.getString(R.string.enable_bluetooth_fail_description),
                org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boardConnectingOpensHomeOrTheFirmwareScreenWhenAnUpdateIsDue() {
        Board board = Board.start(true);
        assertTrue(board.screen() instanceof DisconnectM1Fragment);
        board.connect();
        // Up-to-date remote and board: the home tabs
        board.writeFirmwareVersion(2, 0x02000000);
        assertTrue(board.screen() instanceof PreSkateFragment);
        assertTrue(board.view(R.id.toggleLed).isShown());

        Board outdated = Board.start(true);
        outdated.connect();
        outdated.writeFirmwareVersion(2, 0x01000000);
        assertTrue(outdated.screen() instanceof FirmwareUpdateFragment);
    }

    @Test
    public void tabsSwitchAndBackPopsTheStackedScreen() {
        Board board = Board.home();

        // Each tab shows its own views and hides the others. The LED toggle belongs to the
        // pre-ride tab.
        board.click(R.id.txvTabPostRide);
        assertTrue(board.view(R.id.txvProfileName).isShown());
        assertFalse(board.view(R.id.toggleLed).isShown());
        board.click(R.id.txvTabPreControl);
        assertTrue(board.view(R.id.containerControl).isShown());

        board.click(R.id.txvTabPreRide);
        // Mode is stacked above the tabs. One back pops it, and a second back on the tabs finishes
        // the activity.
        board.click(R.id.txvMode);
        assertTrue(board.screen() instanceof ModeFragment);
        board.activity.onBackPressed();
        Board.idle();
        // Any of the three tab fragments counts as the home screen here.
        assertTrue(board.screen() instanceof PreSkateFragment || board.screen() instanceof PreControlSkateFragment
                || board.screen() instanceof PostSkateFragment);
        assertTrue(board.view(R.id.toggleLed).isShown());
        // Back on the home screen leaves the app
        board.activity.onBackPressed();
        assertTrue(board.activity.isFinishing());
    }

    @Test
    public void eachModeFillsTheModeView() {
        Board board = Board.home();
        board.click(R.id.txvMode);

        // The arrays line up by index: each mode's layout, its title string, then its max speed
        // and acceleration texts. For example, the advanced mode shows 20 and 70.
        int[] tabs = {R.id.layoutBeginMode, R.id.layoutAdvanceMode, R.id.layoutEcoMode, R.id.layoutCustomMode};
        int[] titles = {R.string.str_beginner, R.string.str_advance, R.string.str_eco, R.string.str_custom};
        String[][] values = {{"8", "30"}, {"20", "70"}, {"23", "90"}, {"24", "100"}};
        for (int i = 0; i < tabs.length; i++) {
            board.click(tabs[i]);
            assertEquals(board.activity.getString(titles[i]), board.text(R.id.txvModeTitle));
            assertEquals(values[i][0], board.text(R.id.txvMaxSpeed));
            assertEquals(values[i][1], board.text(R.id.txvAcceleration));
        }
        assertTrue(board.view(R.id.seekBarMaxSpeed).isShown());
    }

    @Test
    public void settingsOpensAboutAndFirmwareUpdate() {
        Board board = Board.home();
        board.click(R.id.txvTabPostRide);
        board.click(R.id.txvEdit);
        assertTrue(board.screen() instanceof SettingFragment);

        board.click(R.id.layoutAbout);
        assertTrue(board.screen() instanceof AboutFragment);
        // A home board is expected to show 2.0.0 as the remote firmware.
        assertEquals("2.0.0", board.text(R.id.txvRflxFirmware));
        board.activity.onBackPressed();
        Board.idle();
        assertTrue(board.screen() instanceof SettingFragment);

        board.click(R.id.layoutFirmwareUpdate);
        assertTrue(board.screen() instanceof FirmwareUpdateFragment);
        assertTrue(board.view(R.id.txvUpdateRFLX).isShown());
    }

    @Test
    public void howToConnectPlaysTheKnockAnimationAndLearnMoreOpensTheBrowser() {
        Board board = Board.start(true);
        // Held before the click, so the frame loading started by the knock is captured instead of
        // run.
        List<Runnable> frameLoading = Board.holdBackgroundWork();
        board.click(R.id.btnHowToConnect);
        assertTrue(board.screen() instanceof ConnectInstructionFragment);

        board.click(R.id.imvKnock);
        View overlay = board.view(R.id.imvParingKnock);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The frames load in the background, off the screen, then the animation starts on it
        assertNull(overlay.getBackground());
        // Running the held work builds the 83-frame animation and starts it on the overlay.
        Board.runHeld(frameLoading);
        AnimationDrawable animation = (AnimationDrawable) overlay.getBackground();
        assertTrue(animation.isRunning());
        assertEquals(83, animation.getNumberOfFrames());

        // Tapping the overlay hides it and stops its animation.
        board.click(R.id.imvParingKnock);
        assertEquals(View.GONE, overlay.getVisibility());
        assertFalse(animation.isRunning());

        board.click(R.id.txvNext);
        assertTrue(board.screen() instanceof DisconnectM1Fragment);
        // Learn more opens a VIEW intent whose link contains the product page path.
        board.click(R.id.txvLearnMore);
        Intent browser = shadowOf(board.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString().contains("m1-electric-skateboard"));
    }

    @Test
    public void longPressOnTheDisconnectedTextSharesTheConnectionLog() {
        Board board = Board.start(true);
        // The log line is added first so the shared text can be checked for it in "tag: message"
        // form.
        FSApp.addLog("Test", "board advertising");
        board.view(R.id.textViewM1Disconnected).performLongClick();
        Intent chooser = shadowOf(board.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is carried inside the chooser as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Test: board advertising"));
    }

    @Test
    public void cheatSequenceThenVolumeUpOpensTheDebugDialog() {
        Board board = Board.start(true);
        assertFalse(board.activity.cheatActivator.isCheatEnable());

        // enterCheat turns cheat mode on and, on this screen, leaves a dialog titled for the
        // disconnect screen with six items.
        board.enterCheat();
        assertTrue(board.activity.cheatActivator.isCheatEnable());
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals("Cheat in M1 Disconnect", dialog.getTitleView().getText().toString());

        assertEquals(6, dialog.getItems().size());
    }
}
