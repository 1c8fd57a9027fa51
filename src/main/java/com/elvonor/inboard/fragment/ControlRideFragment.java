/*
 * Turns vertical touches on a dial image into a throttle value and sends it to the main activity
 * every 200 ms while a finger is down. The touch listener writes controlRange and
 * continueSendingThrottle. A Handler message that reposts itself reads both fields and calls
 * doControlThrottle. onCreateView starts that loop and onDestroyView stops it by removing the
 * pending message.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.OnClick;
import butterknife.OnTouch;

import com.elvonor.inboard.R;
import com.elvonor.inboard.utils.LogUtil;

public class ControlRideFragment extends BaseFragment {
  private static final String TAG = "ControlRideFragment";

  /**
   * Marks the repeating throttle tick; handleMessage ignores messages with any other what value.
   */
  private final int MSG_REMOTE_THROTTLE_CONTROL = 1000;
  /**
   * Delay in milliseconds between ticks, and also before the first tick.
   */
  private final int DELAY_REMOTE_THROTTLE_CONTROL = 200;

  /**
   * Throttle value last computed from a touch and read by the tick. 100 is steady, higher values
   * accelerate and lower values brake. It stays 0 until the first touch.
   */
  private int controlRange = 0;
  /**
   * False after UP or CANCEL; the tick still reposts itself but sends nothing.
   */
  private boolean continueSendingThrottle = false;
  /**
   * The no-argument Handler is bound to the looper of the thread that constructs the fragment.
   */
  private final Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      // Once mainActivity is null nothing is reposted, so the loop ends by itself.
      if (msg.what == MSG_REMOTE_THROTTLE_CONTROL && mainActivity != null) {
        if (continueSendingThrottle) {
          LogUtil.d2(TAG, "Send ControlThrottle @val=" + controlRange);
          mainActivity.doControlThrottle(controlRange);
        }

        // Reposted whether or not a value was sent, so sending resumes within one delay of the
        // next touch.
        final Message message = Message.obtain();
        message.what = MSG_REMOTE_THROTTLE_CONTROL;
        handler.sendMessageDelayed(message, DELAY_REMOTE_THROTTLE_CONTROL);
      }
    }
  };

  @OnClick(R.id.btnClose)
  void onCloseClicked() {
    handleButtonGoBack();
  }

  /**
   * With viewHeight 1000, accelerationRange is 400 and the local controlRange, in pixels per step,
   * is 4; this local shadows the field. Y 100 gives 176, Y 400 gives 101, Y 450 gives 100, Y 800
   * gives 50 and Y 999 gives 1.
   */
  private int getControlRange(final int finalY, final int viewHeight) {
    final int accelerationRectHeight = 200;
    final int divider = 100;
    final int brakeRectHeight = viewHeight - accelerationRectHeight;
    final int accelerationRange = brakeRectHeight / 2;
    final int controlRange = accelerationRange / divider;

    int range = divider;
    // Y at or below 0, Y exactly at accelerationRange + accelerationRectHeight, and Y at or past
    // viewHeight match no branch and keep 100.
    if (finalY > 0 && finalY <= accelerationRange) {
      // Accelerating
      range = accelerationRange - finalY;
      // Above the steady band, each step upward adds one to a base of 101; Y 100 gives 300 / 4 +
      // 101 = 176.
      range = range / controlRange;
      range += (divider + 1);

    } else if (finalY > accelerationRange && finalY < (accelerationRange + accelerationRectHeight)) {
      // Steady
      range = divider;

    } else if (finalY > (accelerationRange + accelerationRectHeight) && finalY < viewHeight) {
      // Braking
      range = (finalY - (accelerationRectHeight + accelerationRange));
      // Below the band, the distance in steps is mirrored around 100; Y 800 gives |200 / 4 - 100|
      // = 50.
      range = range / controlRange;
      range = Math.abs(range - divider);
    }

    return range;
  }

  @OnTouch(R.id.imvControl)
  boolean onImageControlTouch(final ImageView imageView, final MotionEvent motionEvent) {
    final int pos[] = new int[2];
    imageView.getLocationOnScreen(pos);

    int startY = 0;
    int finalY = 0;

    // Raw screen Y minus the view's top on screen gives Y within the view.
    final int yCoordinate = (int) motionEvent.getRawY();
    final int action = motionEvent.getAction();
    continueSendingThrottle = (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL);

    switch (action) {
      case MotionEvent.ACTION_DOWN:
        // User touched the dial, get the starting coordinate
        // We're interested with just the control Y axis
        startY = yCoordinate - pos[1];
        break;

      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_UP:
        // User lift off its finger from the dial, reset its position
        // We're interested with just the control Y axis
        finalY = yCoordinate - pos[1];
        break;

      case MotionEvent.ACTION_MOVE:
        // User drag its finger on the dial
        // We're interested with just the control Y axis
        finalY = yCoordinate - pos[1];
        break;
    }

    // startY and finalY are reset on each event. On DOWN the offset is minus the touch Y, which
    // gives 100. On MOVE, UP and CANCEL startY is 0, so the offset is the touch Y within the view.
    controlRange = getControlRange(finalY - startY, imageView.getHeight());

    // Returning true consumes DOWN, so the later MOVE and UP events of the gesture come to this
    // view.
    return true;
  }

  @Override
  protected int getContainerViewId() {
    return R.layout.control_ride_fragment;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    final View view = super.onCreateView(inflater, container, savedInstanceState);

    view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorAppRed));

    final Message message = Message.obtain();
    message.what = MSG_REMOTE_THROTTLE_CONTROL;
    // Starts the send loop; only onDestroyView stops it.
    handler.sendMessageDelayed(message, DELAY_REMOTE_THROTTLE_CONTROL);

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // Without this the pending tick would keep the loop running after the view is gone.
    handler.removeMessages(MSG_REMOTE_THROTTLE_CONTROL);
  }
}
