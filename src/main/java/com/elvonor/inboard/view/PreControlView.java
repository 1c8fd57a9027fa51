/*
 * Runs a press-and-hold gesture: touching the hold label slides the left and right control images
 * toward each other, and holding until the slide finishes reports a click to the listener. A press
 * posts a delayed start message to the Handler, which starts both translate animations, and the
 * left animation's listener tracks whether the slide is running. Release or cancel drops any
 * pending start, clears that flag and stops both animations, so a short press reports nothing.
 * After a full slide, a second delayed message snaps both images back. The touch listener, the
 * Handler and the animation listener share distanceX and isAnimTransition.
 */
package com.elvonor.inboard.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import butterknife.BindView;

import com.elvonor.inboard.R;
import com.elvonor.inboard.utils.LogUtil;

public class PreControlView extends BaseFrameLayout {
    public PreControlView(@NonNull Context context) {
        super(context);
    }

    public PreControlView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PreControlView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @BindView(R.id.textViewHoldControl)
    View textViewHoldControl;

    @BindView(R.id.imageViewLeftControl)
    View imageViewLeftControl;

    @BindView(R.id.imageViewRightControl)
    View imageViewRightControl;

    /**
     * Slide distance in pixels. It is -1 until the first touch, when it becomes half the hold
     * label's width.
     */
    private int distanceX = -1;

    /**
     * Times in milliseconds: a 1 s slide, a 100 ms wait before starting, and a 100 ms wait before
     * snapping back.
     */
    private static final long DURATION_ANIM_CONTROL_MOVE_NEAR = 1000;
    private static final long DURATION_WAIT_BEFORE_ANIM = 100;
    private static final long DURATION_WAIT_BEFORE_REVERSE_ANIM = 100;
    private static final int MSG_START_ANIM = 0;
    private static final int MSG_REVERSE_ANIM = 1;

    /**
     * True from the start of the left slide until it ends or the finger lifts. Only a true value
     * at the end reports a click.
     */
    private boolean isAnimTransition = false;

    /**
     * Attached only to the left animation. Both animations start together with the same duration,
     * so the left one's callbacks stand for the pair.
     */
    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation animation) {
            isAnimTransition = true;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            LogUtil.d2(TAG, "TransAnim is DONE. @isAnimTransition=" + isAnimTransition);

            // Animation is NOT REALLY DONE YET but MOTION UP/CANCEL is being triggered.
            if (listener != null) {
                // Up/cancel sets the flag to false before calling clearAnimation, so an end
                // callback from a slide stopped by release sees false and reports nothing.
                if (isAnimTransition) {
                    LogUtil.d2(TAG, "Invoke callback to its parent (PreControlSkateFragment)");
                    listener.onViewClicked(PreControlView.this, null);
                } else {
                    LogUtil.d2(TAG, "Anim is not done yet but is cancelled by MotionEvent.UP/ CANCEL");
                }
            }

            // Reset so that the next press starts from false.
            isAnimTransition = false;

            // After a finished slide, fillAfter holds the images at their end points; this message
            // clears them 100 ms later.
            Message msg = Message.obtain();
            msg.what = MSG_REVERSE_ANIM;
            handler.sendMessageDelayed(msg, DURATION_WAIT_BEFORE_REVERSE_ANIM);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    /**
     * A Handler built without a Looper uses the looper of the thread that constructs this view, so
     * both messages run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // === START ANIM
            if (msg.what == MSG_START_ANIM) {
                // The left image moves by +distanceX and the right by -distanceX. For example, a
                // label 300 px wide gives distanceX 150, and the images end 300 px closer
                // together.
                TranslateAnimation animLeft = new TranslateAnimation(0, distanceX, 0, 0);
                animLeft.setDuration(DURATION_ANIM_CONTROL_MOVE_NEAR);
                // fillAfter keeps the image at its end position until clearAnimation is called.
                animLeft.setFillAfter(true);
                animLeft.setAnimationListener(animationListener);
                imageViewLeftControl.startAnimation(animLeft);

                TranslateAnimation animRight = new TranslateAnimation(0, -distanceX, 0, 0);
                animRight.setDuration(DURATION_ANIM_CONTROL_MOVE_NEAR);
                animRight.setFillAfter(true);
                imageViewRightControl.startAnimation(animRight);
                return;
            }

            // === REVERSE ANIM (NOT REALLY ANIM)
            if (msg.what == MSG_REVERSE_ANIM) {
                // clearAnimation drops the fill, so both images jump back to their layout
                // positions.
                imageViewLeftControl.clearAnimation();
                imageViewRightControl.clearAnimation();
                return;
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.pre_control_view;
    }

    @Override
    protected void afterInitLayoutDone() {

        textViewHoldControl.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();

                // The width is 0 before layout, so a value of 0 or less is retried on later
                // touches. For example, a 240 px label gives 120.
                if (distanceX <= 0) {
                    distanceX = textViewHoldControl.getWidth() / 2;
                }

                if (action == MotionEvent.ACTION_DOWN) {
                    // Removing any pending start first means quick repeated presses queue at most
                    // one start.
                    if (handler.hasMessages(MSG_START_ANIM)) {
                        handler.removeMessages(MSG_START_ANIM);
                    }

                    Message msg = Message.obtain();
                    msg.what = MSG_START_ANIM;
                    // Release removes this message, so a tap shorter than 100 ms never starts the
                    // slide.
                    handler.sendMessageDelayed(msg, DURATION_WAIT_BEFORE_ANIM);

                    return true;
                }

                if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
                    LogUtil.d2(TAG,
                            "textViewHoldControl: MotionEvent:UP/CANCEL: ignore anim. @isAnimTransition="
                                    + isAnimTransition);
                    isAnimTransition = false;   // For sure

                    // Cancels a start that was posted but has not run yet.
                    if (handler.hasMessages(MSG_START_ANIM)) {
                        handler.removeMessages(MSG_START_ANIM);
                    }

                    imageViewLeftControl.clearAnimation();
                    imageViewRightControl.clearAnimation();

                    return true;
                }

                // Returning true for every action keeps this listener receiving the rest of the
                // gesture through the release.
                return true;
            }
        });

    }
}
