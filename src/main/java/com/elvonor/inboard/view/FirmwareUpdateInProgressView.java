/*
 * Shows a three-step firmware update screen (reboot, connect, install) and moves it forward as the
 * caller reports progress through handleSteps. Each step has a bullet image and a label, and
 * changeStepState switches them between not started, current and done. The step layouts are
 * swapped so that only the active one shows. init sets the label colours, the default M1 text and
 * the progress maximum. The inherited listener is told when the install step finishes and when the
 * install bullet is long-pressed.
 */
package com.elvonor.inboard.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnLongClick;

import com.elvonor.inboard.R;
import com.elvonor.inboard.connection.ble.DeviceConfig;
import com.elvonor.inboard.connection.ble.InboardDeviceType;
import com.elvonor.inboard.utils.LogUtil;

public class FirmwareUpdateInProgressView extends BaseFrameLayout {
    @BindView(R.id.imvBulletRebootRflx) ImageView imvBulletReboot;
    @BindView(R.id.imvBulletConnectRflx) ImageView imvBulletConnect;
    @BindView(R.id.imvBulletInstallUpdate) ImageView imvBulletInstall;

    @BindView(R.id.txvRebootRflx) TextView txvRebootRflx;
    @BindView(R.id.txvConnectRflx) TextView txvConnectRflx;
    @BindView(R.id.txvInstallUpdate) TextView txvInstallUpdate;

    @BindView(R.id.layoutReboot) LinearLayout layoutRebooting;
    @BindView(R.id.layoutConnecting) LinearLayout layoutConnecting;
    @BindView(R.id.layoutUpdateProgress) LinearLayout layoutUpdateProgress;
    @BindView(R.id.progressBarUpdate) ProgressBar progressBarUpdate;

    private ImageView[] bulletImages = {imvBulletReboot, imvBulletConnect, imvBulletInstall};
    private TextView[] bulletText = {txvRebootRflx, txvConnectRflx, txvInstallUpdate};

    private int textSelectedColor, textUnSelectedColor;


    public FirmwareUpdateInProgressView(@NonNull Context context) {
        super(context);
    }

    public FirmwareUpdateInProgressView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FirmwareUpdateInProgressView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.firmware_update_in_progress;
    }

    @Override
    protected void init() {
        super.init();

        textSelectedColor = Color.WHITE;
        textUnSelectedColor = ContextCompat.getColor(getContext(), R.color.colorFirmwareUpdateUnselectText);

        // The labels use the M1 name until updateText is called with another type.
        updateText(InboardDeviceType.M1);

        // ProgressBar clamps progress to the range 0 to max, so the maximum is set here, before
        // handleSteps passes any progress.
        progressBarUpdate.setMax(DeviceConfig.DEFAULT_DFU_MAX_PROGRESS);
    }

    // A null state means the step has not started yet.
    private void changeStepState(int step, Boolean isDone){
        // A true state only swaps in the done bullet and leaves the label colour as it was. A
        // false state marks the step current with an image and white text. A null state only
        // resets the label colour and leaves the image unchanged.
        if (isDone == null){
            bulletText[step].setTextColor(textUnSelectedColor);
        } else if (isDone){
            bulletImages[step].setImageResource(R.drawable.dfu_bullet_done);
        } else {
            bulletImages[step].setImageResource(R.drawable.dfu_bullet_current);
            bulletText[step].setTextColor(textSelectedColor);
        }
    }

    // Steps are numbered from 1 (reboot, connect, install); bullet indices from 0.
    public void handleSteps(int step, Boolean enableState, int progress){
        LogUtil.d(TAG, "handleSteps>>"+step+">>"+enableState+" "+progress+"%");

        // Steps 2 and 3 first mark the previous bullet done and then apply enableState to their
        // own bullet. Any step other than 1, 2 or 3 changes nothing. Example: handleSteps(2,
        // false, 0) marks reboot done, makes connect current and replaces the reboot layout with
        // the connecting one.
        switch (step) {
            case 1:
                changeStepState(0, enableState);
                break;

            case 2:
                changeStepState(0, true);
                changeStepState(1, enableState);
                layoutRebooting.setVisibility(GONE);
                layoutConnecting.setVisibility(VISIBLE);
                break;

            case 3:
                changeStepState(1, true);
                changeStepState(2, enableState);
                layoutConnecting.setVisibility(GONE);
                layoutUpdateProgress.setVisibility(VISIBLE);
                // Boolean.TRUE.equals avoids unboxing a null enableState. A true state fills the
                // bar to its maximum, marks install done and notifies the listener with
                // layoutUpdateProgress as the view. A false or null state shows the given
                // progress: handleSteps(3, false, 40) draws 40 out of DEFAULT_DFU_MAX_PROGRESS.
                if (Boolean.TRUE.equals(enableState)) {
                    progressBarUpdate.setProgress(progressBarUpdate.getMax());
                    changeStepState(2, true);
                    if (listener != null) {
                        listener.onViewClicked(layoutUpdateProgress, null);
                    }
                } else {
                    progressBarUpdate.setProgress(progress);
                }
                break;
        }
    }

    @OnLongClick(R.id.imvBulletInstallUpdate)
    boolean onBulletInstallingUpdateLongClick(){
        if (listener != null){
            listener.onViewClicked(imvBulletInstall, null);
        }

        // Returning true consumes the long press, so no click follows it.
        return true;
    }

    public void updateText(InboardDeviceType deviceType){
        String bulletName = "M1";
        // Any other type, null included, keeps the M1 name. The install label is never changed
        // here.
        if (deviceType == InboardDeviceType.RFLX) {
            bulletName = "RFLX";
        }
        txvConnectRflx.setText(getContext().getString(R.string.connect_rflx, bulletName));
        txvRebootRflx.setText(getContext().getString(R.string.reboot_rflx, bulletName));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
