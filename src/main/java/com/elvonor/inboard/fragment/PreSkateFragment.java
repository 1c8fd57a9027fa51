/*
 * Drives the pre-ride screen: an LED toggle, a mode label that opens the mode screen, and a
 * battery gauge built from three images. The main activity pushes device state in through
 * updateLedToggle and updateBatteryLevel, and onActivityCreated pulls the same state once from its
 * device info. Battery redraws are limited by comparing each reading's band with the last level
 * kept in preBatteryLevel, which is reset whenever a new layout is made. Toggle changes flow the
 * other way, straight to the main activity.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.BaseToggleSwitch;
import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.elvonor.inboard.R;
import com.elvonor.inboard.connection.ble.DeviceInfo;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.NumberUtil;

/**
 * The type Pre skate fragment.
 */
public class PreSkateFragment extends BaseFragment {

    private static final String TAG = "PreSkateFragment";

    @BindView(R.id.toggleLed)
    ToggleSwitch toggleLed;

    @BindView(R.id.txvMode)
    TextView txvMode;

    @BindView(R.id.imvLed)
    ImageView imvLed;

    @BindView(R.id.imvBatteryCircle)
    ImageView imvBatteryCircle;

    @BindView(R.id.imvBatteryPin)
    ImageView imvBatteryPin;

    @BindView(R.id.imvBatteryDot)
    ImageView imvBatteryDot;

    /**
     * Each new layout starts in the 75-100 band, that of its default battery images. A first drawn
     * reading in that band therefore skips the redraw and leaves those images.
     */
    private int preBatteryLevel = 100;

    /**
     * Going by the four range checks, true when both readings fall in one of the bands 0-24,
     * 25-49, 50-74 or 75-100. For example, 80 then 90 stay in one band, while 80 then 60 do not,
     * so the gauge is redrawn.
     */
    private boolean isBatteryLevelRangeNotChange(int preBatteryLevel, int curBatteryLevel) {
        return NumberUtil.inRange(0, 24, preBatteryLevel, curBatteryLevel) ||
                NumberUtil.inRange(25, 49, preBatteryLevel, curBatteryLevel) ||
                NumberUtil.inRange(50, 74, preBatteryLevel, curBatteryLevel) ||
                NumberUtil.inRange(75, 100, preBatteryLevel, curBatteryLevel);
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.pre_skate_fragment;
    }

    @OnLongClick(R.id.textViewBattery)
    boolean onTextViewBatteryLongClicked() {
        mainActivity.onBatteryTextLongClicked();
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @OnLongClick({R.id.imvBatteryPin})
    boolean onTextViewBatteryPinLongClicked() {
        // Consumes the long press on the battery pin and does nothing else.
        return true;
    }

    @OnClick(R.id.txvMode)
    void onModeClicked() {
        mainActivity.openModeFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorProfileBackground));
        // The field outlives the views. Without this reset, a last level of 10 from an older
        // layout would make a first reading of 12 look unchanged, leaving this layout's full-band
        // images in place.
        preBatteryLevel = 100;

        // A view reports width 0 until it has been laid out, so the copy is posted to run later on
        // the UI thread, once the toggle normally has its measured width.
        txvMode.post(new Runnable() {
            @Override
            public void run() {
                int led_width = toggleLed.getWidth();
                txvMode.setWidth(led_width);
            }
        });

        toggleLed.setOnToggleSwitchChangeListener(new BaseToggleSwitch.OnToggleSwitchChangeListener() {
            @Override
            public void onToggleSwitchChangeListener(int position, boolean isChecked) {
                // Any position change is reported to the main activity as a toggle request; the
                // chosen position itself is not passed on.
                mainActivity.doToggleLed();
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no main activity or no device info, nothing is updated and the views keep their
        // layout defaults.
        DeviceInfo deviceInfo = mainActivity == null ? null : mainActivity.getDeviceInfo();
        if (deviceInfo != null) {
            toggleDisConnectView(!deviceInfo.isM1Connected);
            updateBatteryLevel(deviceInfo.batteryLevel);
            updateLedToggle(deviceInfo.isLedOn);
        }
    }

    /**
     * Adjust the Led Toggle Follow isChecked value
     * @param isLedOn
     */
    public void updateLedToggle(boolean isLedOn) {

        LogUtil.d2(TAG, "UI: updateLedToggle() @isLedOn=" + isLedOn + " @ledSwitch.activePos=" + toggleLed.getCheckedTogglePosition());

        // Position 0 stands for LED on and position 1 for off; the position is set only when it is
        // not already active.
        if (isLedOn) {
            if (!toggleLed.isActive(0)) {
                toggleLed.setCheckedTogglePosition(0, false);
            }
        }
        else {
            if (!toggleLed.isActive(1)) {
                toggleLed.setCheckedTogglePosition(1, false);
            }
        }

        int position = toggleLed.getCheckedTogglePosition();
        LogUtil.d2(TAG, "onToggleSwitchChangeListener position>>" + position + ">>isChecked>>" + isLedOn);
        // Example: isLedOn false moves the switch to position 1, so the LED image is hidden; every
        // other case shows it.
        if (position == 1 && !isLedOn) {
            imvLed.setVisibility(View.INVISIBLE);
        } else {
            imvLed.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Adjusts the Battery UI
     */
    public void updateBatteryLevel(int batteryLevel) {

        // With no live layout, only the level is recorded; a new layout compares against its own
        // default band instead.
        if (!isFragmentLayoutAlive) {
            preBatteryLevel = batteryLevel;
            LogUtil.e2(TAG, "Fragment " + TAG + " is not attached, so don't updateBatteryLevel(" + batteryLevel +")");
            return;
        }

        // Example: a previous 60 and a current 70 share the 50-74 band, so only the stored level
        // moves on and the images stay.
        if (isBatteryLevelRangeNotChange(preBatteryLevel, batteryLevel)) {
            LogUtil.d2(TAG, "Battery RANGE is not changed @battery=" + batteryLevel + ", so don't need to update UI");
            preBatteryLevel = batteryLevel;
            return;
        }

        // Stored before drawing, so the next reading is compared against this one.
        preBatteryLevel = batteryLevel;

        LogUtil.d2(TAG, "UI: updateBatteryLevel(" + batteryLevel + ")");

        if (NumberUtil.inRange(0, 24, batteryLevel)) {
            imvBatteryPin.setImageResource(R.drawable.pre_ride_battery_icon);
            imvBatteryDot.setImageResource(R.drawable.pre_ride_battery_dot_low);
            imvBatteryCircle.setImageResource(R.drawable.pre_ride_battery_low);
        } else if (NumberUtil.inRange(25, 49, batteryLevel)) {
            imvBatteryPin.setImageResource(R.drawable.pre_ride_battery_icon);
            imvBatteryDot.setImageResource(R.drawable.pre_ride_battery_dot_midlow);
            imvBatteryCircle.setImageResource(R.drawable.pre_ride_battery_midlow);
        } else if (NumberUtil.inRange(50, 74, batteryLevel)) {
            imvBatteryPin.setImageResource(R.drawable.pre_ride_battery_icon);
            imvBatteryDot.setImageResource(R.drawable.pre_ride_battery_dot_midfull);
            imvBatteryCircle.setImageResource(R.drawable.pre_ride_battery_midfull);
        } else {
            // Reached for every level the three bands above do not match, 75 and up among them.
            imvBatteryPin.setImageResource(R.drawable.pre_ride_battery_icon);
            imvBatteryDot.setImageResource(R.drawable.pre_ride_battery_dot_full);
            imvBatteryCircle.setImageResource(R.drawable.pre_ride_battery_full);
        }
    }
}
