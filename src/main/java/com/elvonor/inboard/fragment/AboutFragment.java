/*
 * Shows the About screen. After the base class inflates and binds the layout, onCreateView sets
 * the toolbar labels and fills the two firmware labels from the host's DeviceInfo. A tap on the
 * forget-board text opens a confirmation dialog, and its OK action asks the host's connection
 * manager container to forget the current device. The host must be a MainActivity, because
 * onCreateView casts getActivity() to it before the base class has set mainActivity.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvonor.inboard.MainActivity;
import com.elvonor.inboard.R;
import com.elvonor.inboard.connection.ble.DeviceInfo;
import com.elvonor.inboard.utils.StringUtil;

public class AboutFragment extends BaseFragment {

    @BindView(R.id.txvM1Firmware)
    TextView txvM1Firmware;
    @BindView(R.id.txvRflxFirmware)
    TextView txvRflxFirmware;
    /**
     * Replaced on each forget-board tap, so only the most recently built dialog builder is kept.
     */
    private MaterialDialog.Builder builder;

    @Override
    protected int getContainerViewId() {
        return R.layout.about_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        txvNext.setVisibility(View.INVISIBLE);
        txvBack.setText(getString(R.string.str_setting));
        txvTitle.setText(getString(R.string.str_about));
        txvTitle.setAllCaps(true);

        // mainActivity is only set in onActivityCreated, which runs after this
        if (mainActivity == null) {
            mainActivity = (MainActivity) getActivity();
        }
        // When no device info is available, both labels keep whatever text the layout gives them.
        DeviceInfo deviceInfo = mainActivity.getDeviceInfo();
        if (deviceInfo != null) {
            // An empty or missing version value leaves the label unchanged instead of blanking it.
            if (StringUtil.isNotEmpty(deviceInfo.m1FirmwareVersion.getValue2())) {
                txvM1Firmware.setText(deviceInfo.m1FirmwareVersion.getValue2());
            }
            if (StringUtil.isNotEmpty(deviceInfo.rflxFirmwareVersion.getValue2())) {
                txvRflxFirmware.setText(deviceInfo.rflxFirmwareVersion.getValue2());
            }
        }

        return view;
    }

    @OnClick(R.id.txvForgetBoard)
    void onForgetBoardClicked() {
        // Forgetting unpairs the bonded board, so the user confirms it first
        builder = new MaterialDialog.Builder(getContext())
                .title(R.string.str_about)
                .content("Forget this board? It will be unpaired from this phone.")
                .positiveText(R.string.btn_ok)
                .negativeText(R.string.btn_cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Runs only on the positive button, and cancel just dismisses.
                        // mainActivity is non-null here because onCreateView already filled it.
                        mainActivity.getConnManagerContainer().forgetCurrentDevice();
                    }
                });
        builder.show();
    }
}
