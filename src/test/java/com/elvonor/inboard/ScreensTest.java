/*
 * Reaches the custom views and library screens through MainActivity and checks what they draw or
 * show. Hold timing is tested with Robolectric's choreographer paused while frames advances the
 * clock 15 ms at a time, so view animations move step by step. Ring views are drawn into a bitmap
 * canvas so their arc angles can be read. The pairing guide is driven through its RecyclerView
 * pages, with frame loading held back and released by the test. Stored user data is cleared before
 * every test.
 */
package com.elvonor.inboard;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.AnimationDrawable;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.auth0.android.result.UserProfile;
import com.elvonor.inboard.fragment.ControlRideFragment;
import com.elvonor.inboard.fragment.FirmwareUpdateFragment;
import com.elvonor.inboard.fragment.PairingInstructionFragment;
import com.elvonor.inboard.fragment.WebViewFragment;
import com.elvonor.inboard.storage.SharedPref;
import com.google.gson.Gson;
import com.zendesk.sdk.support.SupportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom views and the stand-ins' screens, reached through MainActivity as the user reaches them.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void clearUser() {
        SharedPref.clearAllDataOfCurrentUser(RuntimeEnvironment.getApplication());
    }

    private static void touch(View view, int action) {
        // Down time and event time are both now, and the point 10,10 lies inside the view.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 10, 10, 0));
    }

    /**
     * Lets time pass frame by frame: with frames paused, each step of the clock draws one frame.
     */
    private static void frames(long millis) {
        // One step per 15 ms, so 600 ms gives 40 steps.
        for (long t = 0; t < millis; t += 15) {
            Board.idleFor(15);
        }
    }

    @Test
    public void controlTabAgreeThenHoldingOneSecondOpensTheThrottleScreen() {
        Board board = Board.home();
        board.click(R.id.txvTabPreControl);
        board.click(R.id.txvAgree);
        View hold = board.view(R.id.textViewHoldControl);
        assertTrue(hold.isShown());
        // Else Robolectric runs a whole view animation within one idle
        ShadowChoreographer.setPaused(true);

        // A 600 ms hold followed by release is too short: 1.5 s later there is still no throttle
        // screen.
        touch(hold, MotionEvent.ACTION_DOWN);
        frames(600);
        touch(hold, MotionEvent.ACTION_UP);
        frames(1500);
        assertFalse(board.screen() instanceof ControlRideFragment);

        touch(hold, MotionEvent.ACTION_DOWN);
        // On a second hold the screen is not open at 800 ms but is open at 1400 ms, so the
        // required hold falls between the two.
        frames(800);
        assertFalse(board.screen() instanceof ControlRideFragment);
        frames(600);
        assertTrue(board.screen() instanceof ControlRideFragment);
    }

    @Test
    public void postRideSummaryFillsTheRingsAndLabels() {
        Board board = Board.home();
        board.click(R.id.txvTabPostRide);
        assertEquals("20 %", board.text(R.id.txvBatteryRemaining));
        assertEquals("22 mph", board.text(R.id.txvTopSpeed));
        assertEquals("12 mph", board.text(R.id.txvAverageSpeed));
        int[] rings = {R.id.circleBatteryRemaining, R.id.circleTopSpeed, R.id.circleAverageSpeed};
        // Each expected sweep is the label's number as a share of 360 degrees: 20 gives 72, 22
        // gives 79.2 and 12 gives 43.2. Every arc starts at -90.
        float[] sweeps = {72f, 79.2f, 43.2f};
        for (int i = 0; i < rings.length; i++) {
            View ring = board.view(rings[i]);
            // A width above zero shows that layout has run, which the bitmap needs.
            assertTrue(ring.isShown() && ring.getWidth() > 0);
            Canvas canvas = new Canvas(Bitmap.createBitmap(ring.getWidth(), ring.getHeight(), Bitmap.Config.ARGB_8888));
            ring.draw(canvas);
            ShadowCanvas drawn = shadowOf(canvas);
            // Exactly one arc is drawn per ring.
            assertEquals(1, drawn.getArcPaintHistoryCount());
            assertEquals(-90f, drawn.getDrawnArc(0).startAngle, 0.01f);
            assertEquals(sweeps[i], drawn.getDrawnArc(0).sweepAngle, 0.01f);
        }
    }

    @Test
    public void privacyPolicyLoadsInTheWebViewUnderTheSettingsLabel() {
        Board board = Board.home();
        board.click(R.id.txvTabPostRide);
        board.click(R.id.txvEdit);
        board.click(R.id.layoutPrivacyPolicy);
        assertTrue(board.screen() instanceof WebViewFragment);
        WebView webView = (WebView) board.view(R.id.webView);
        assertEquals("https://www.board-vendor.example/pages/legal", shadowOf(webView).getLastLoadedUrl());
        // The back label names the settings screen that the page was opened from.
        assertEquals(board.activity.getString(R.string.str_setting), board.text(R.id.txvBack));
    }

    @Test
    public void helpOpensTheSupportScreenWithTheStoredNameAndEmail() {
        // The metadata's first and last names appear joined by a space on the post-ride tab, and
        // the email is stored as well.
        UserProfile profile = new Gson().fromJson("{\"id\":\"auth0|1\",\"email\":\"ann@example.com\","
                + "\"userMetadata\":{\"firstName\":\"Ann\",\"lastName\":\"Lee\"}}", UserProfile.class);
        SharedPref.saveUserProfile(RuntimeEnvironment.getApplication(), profile);
        Board board = Board.home();
        board.click(R.id.txvTabPostRide);
        assertEquals("Ann Lee", board.text(R.id.txvProfileName));

        board.click(R.id.txvHelpCenter);
        Intent intent = shadowOf(board.activity).getNextStartedActivity();
        assertEquals(SupportActivity.class.getName(), intent.getComponent().getClassName());
        // SupportActivity is built from the started intent, and its first content child must show
        // the stored name and email.
        Activity support = Robolectric.buildActivity(SupportActivity.class, intent).setup().get();
        ViewGroup content = (ViewGroup) support.findViewById(android.R.id.content);
        String shown = ((TextView) content.getChildAt(0)).getText().toString();
        assertTrue(shown, shown.contains("Ann Lee") && shown.contains("ann@example.com"));
    }

    @Test
    public void pairingGuideSwipesToStepTwoPlaysShowMeAndSkipCloses() {
        Board board = Board.start(true).connect();
        // Remote type 2 at 0x01000000 makes an update due, so the firmware screen opens.
        board.writeFirmwareVersion(2, 0x01000000);
        assertTrue(board.screen() instanceof FirmwareUpdateFragment);
        // The firmware screen's debug menu shows the update-complete view
        board.enterCheat();
        MaterialDialog menu = (MaterialDialog) ShadowDialog.getLatestDialog();
        menu.onItemSelected(menu, new View(board.activity), 2, menu.getItems().get(2), false);
        Board.idle();
        // Held before the guide opens, so its frame loading waits for runHeld.
        List<Runnable> frameLoading = Board.holdBackgroundWork();
        board.click(R.id.txvViewPairing);
        assertTrue(board.screen() instanceof PairingInstructionFragment);

        RecyclerView steps = (RecyclerView) board.view(R.id.viewPairingScrollView);
        assertEquals(2, steps.getAdapter().getItemCount());
        // The dot image follows the page: the step-one dot first, then the step-two dot once the
        // scroll has settled within 2 s.
        assertEquals(R.drawable.view_pairing_step1_dot, dot(board));
        steps.smoothScrollToPosition(1);
        Board.idleFor(2000);
        assertEquals(R.drawable.view_pairing_step2_dot, dot(board));

        // "Show me" on step 2's image before the frames have loaded: it plays once they have
        View step2 = steps.findViewHolderForAdapterPosition(1).itemView;
        step2.findViewById(R.id.imvParingStep).performClick();
        Board.idle();
        Board.runHeld(frameLoading);
        View overlay = step2.findViewById(R.id.imvPairing);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        AnimationDrawable animation = (AnimationDrawable) overlay.getBackground();
        assertTrue(animation.isRunning());
        assertEquals(88, animation.getNumberOfFrames());
        // A tap beside it stops it; "show me" once the frames are there plays at once
        step2.performClick();
        assertFalse(animation.isRunning());
        step2.findViewById(R.id.imvParingStep).performClick();
        assertTrue(animation.isRunning());

        // Next returns to the firmware screen and stops the running animation.
        board.click(R.id.txvNext);
        assertTrue(board.screen() instanceof FirmwareUpdateFragment);
        assertFalse(animation.isRunning());

        // Skipped before its frames begin to load: the loading ends without a crash
        board.click(R.id.txvViewPairing);
        // Next is pressed before the held loading runs. Running it afterwards must leave the
        // firmware screen in place.
        board.click(R.id.txvNext);
        Board.runHeld(frameLoading);
        assertTrue(board.screen() instanceof FirmwareUpdateFragment);
    }

    private static int dot(Board board) {
        // Returns the resource id the pairing dot's drawable was created from.
        return shadowOf(((ImageView) board.view(R.id.imvPairingDot)).getDrawable()).getCreatedFromResId();
    }
}
