/*
 * Shows the firmware pre-update screen: an update button and a status line whose text and enabled
 * state depend on the device type and which devices are connected. updateTextAndButton picks both
 * strings and the enabled flag in one branch, then applies them together. A button click and a
 * long press on the key-update label both pass their view to the listener with null data, so the
 * listener tells them apart by the view it receives.
 */
package com.elvonor.inboard.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.elvonor.inboard.R;
import com.elvonor.inboard.connection.ble.InboardDeviceType;
import com.elvonor.inboard.utils.LogUtil;

public class PreFirmwareUpdateView extends BaseFrameLayout {
    /**
     * The field name differs from its id, txvUpdateRFLX; the binding maps one to the other.
     */
    @BindView(R.id.txvUpdateRFLX)
    TextView txvUpdate;

    @BindView(R.id.txvTurnOn)
    TextView txvTurnOn;

    public PreFirmwareUpdateView(@NonNull Context context) {
        super(context);
    }

    public PreFirmwareUpdateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public PreFirmwareUpdateView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.pre_firmwareupdate_view;
    }

    /**
     * Each branch reads only one connection flag: M1 reads isM1Connected, RFLX reads
     * isRflxConnected, and any other type reads isM1Connected. Every path assigns all three locals
     * before they are applied below.
     */
    public void updateTextAndButton(boolean isM1Connected, boolean isRflxConnected, @NonNull InboardDeviceType deviceType) {
        String updateBtnText, updateDeviceStatus;
        boolean isEnableBtn;

        if (deviceType == InboardDeviceType.M1) {
            String type = getResources().getString(R.string.device_type_m1);
            // A connected M1 enables the button, puts the M1 name into the button text and shows
            // the ready status. A disconnected M1 disables it and shows the plain btn_update text.
            if (isM1Connected) {
                isEnableBtn = true;
                updateBtnText = getResources().getString(R.string.dfu_update_device_type, type);
                updateDeviceStatus = getResources().getString(R.string.dfu_device_type_ready_update, type);
            } else {
                isEnableBtn = false;
                updateBtnText = getResources().getString(R.string.btn_update);
                updateDeviceStatus = getResources().getString(R.string.dfu_m1_need_connect);
            }
        } else if (deviceType == InboardDeviceType.RFLX) {
            String type = getResources().getString(R.string.device_type_rflx);
            // In the RFLX branch the button text and enabled state are the same whether or not
            // RFLX is connected; only the status line changes.
            updateBtnText = getResources().getString(R.string.dfu_update_device_type, type);
            if (isRflxConnected) {
                isEnableBtn = true;
                updateDeviceStatus = getResources().getString(R.string.dfu_device_type_ready_update, type);
            } else {
                isEnableBtn = true;
                updateDeviceStatus = getResources().getString(R.string.dfu_rflx_need_connect);
            }
        } else {
            //TODO cannot get device type
            if (isM1Connected) {
                // With any other type the button is disabled either way; a connected M1 shows the
                // all-up-to-date status.
                isEnableBtn = false;
                updateBtnText = getResources().getString(R.string.btn_update);
                updateDeviceStatus = getResources().getString(R.string.dfu_all_up_to_date);
            } else {
                isEnableBtn = false;
                updateBtnText = getResources().getString(R.string.btn_update);
                updateDeviceStatus = getResources().getString(R.string.dfu_m1_need_connect);
            }
        }

        LogUtil.d2(TAG, "updateTextAndButton(" + deviceType + "=>M1:" + isM1Connected + ",Rflx:" + isRflxConnected + ") @updateBtnText=" + updateBtnText + " @updateDeviceStatus=" + updateDeviceStatus);

        txvUpdate.setEnabled(isEnableBtn);
        // Alpha 0.4 dims the button while it is disabled.
        txvUpdate.setAlpha(isEnableBtn ? 1.0f : 0.4f);
        txvUpdate.setText(updateBtnText);
        txvTurnOn.setText(updateDeviceStatus);
    }


    /**
     * Reached through the binding's debounced click listener.
     */
    @OnClick(R.id.txvUpdateRFLX)
    void onUpdateRFLX(View view) {
        LogUtil.d2(TAG, "PreFirmwareUpdateView:onUpdateDeviceType");
        if (listener != null) {
            listener.onViewClicked(view, null);
        }
    }

    @OnLongClick(R.id.textViewDfuKeyUpdate)
    boolean onLongClickTextViewKeyUpdate(View view) {
        LogUtil.d2(TAG, "PreFirmwareUpdateView:onLongClickTextViewKeyUpdate");
        if (listener != null) {
            listener.onViewClicked(view, null);
        }
        return true;
    }
}
