/*
 * Shows three after-ride figures (battery left, top speed and average speed), each as a ring and a
 * text label. The three setters only store values. Nothing on screen changes until updateAll
 * copies all three into the rings and labels. Each constructor inflates the layout into this view
 * and binds the six child fields, so they are ready before any setter or updateAll call.
 */
package com.elvonor.inboard.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvonor.inboard.R;

public class PostSkateResultView extends FrameLayout {
    public PostSkateResultView(@NonNull Context context) {
        super(context);
        init();
    }

    public PostSkateResultView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PostSkateResultView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Set by ButterKnife.bind in init and null before it, as are the five fields below.
     */
    @BindView(R.id.circleBatteryRemaining)
    ColorfulRingProgressView circleBatteryRemaining;
    @BindView(R.id.circleTopSpeed)
    ColorfulRingProgressView circleTopSpeed;
    @BindView(R.id.circleAverageSpeed)
    ColorfulRingProgressView circleAverageSpeed;
    @BindView(R.id.txvBatteryRemaining)
    TextView txvBatteryRemaining;
    @BindView(R.id.txvTopSpeed)
    TextView txvTopSpeed;
    @BindView(R.id.txvAverageSpeed)
    TextView txvAverageSpeed;
    /**
     * Last values passed to the setters. They default to 0, so calling updateAll before any setter
     * shows zeros.
     */
    private int batteryRemaining;
    private int topSpeed;
    private int averageSpeed;

    private void init() {
        // Inflating with this as root attaches the layout's children directly under this
        // FrameLayout. Binding must follow, because the ids are looked up in that inflated tree.
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.post_skate_result_view, this);

        ButterKnife.bind(this, view);
    }

    /**
     * The same int feeds both the ring and the label, with no scaling or range check. For example,
     * topSpeed 18 sets ring percent 18 and the text "18 mph".
     */
    public void updateAll() {
        circleBatteryRemaining.setPercent(batteryRemaining);
        circleTopSpeed.setPercent(topSpeed);
        circleAverageSpeed.setPercent(averageSpeed);

        txvBatteryRemaining.setText(batteryRemaining + " %");
        txvTopSpeed.setText(topSpeed + " mph");
        txvAverageSpeed.setText(averageSpeed + " mph");
    }

    /**
     * Stores the value only; call updateAll to show it, as with the two setters below.
     */
    public void setBatteryRemaining(int batteryRemaining) {
        this.batteryRemaining = batteryRemaining;
    }

    public void setTopSpeed(int topSpeed) {
        this.topSpeed = topSpeed;
    }

    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }
}
