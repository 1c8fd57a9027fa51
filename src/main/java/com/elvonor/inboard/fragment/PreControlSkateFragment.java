/*
 * Shows a warning view in the control container. Once the user taps its agree button, the warning
 * is swapped for a pre-control view, whose callback asks the main activity to open the control
 * screen. Both views are built fresh on every onCreateView, so each new layout starts at the
 * warning step. After the activity is created, the disconnected overlay is set from the main
 * activity's device info.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.elvonor.inboard.R;
import com.elvonor.inboard.callback.CustomViewCallBack;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.view.ControlWarningView;
import com.elvonor.inboard.view.PreControlView;

public class PreControlSkateFragment extends BaseFragment {

    @Override
    protected int getContainerViewId() {
        // Supplies the base class with the layout resource that holds containerControl.
        return R.layout.pre_control_skate_fragment;
    }

    @BindView(R.id.containerControl)
    FrameLayout containerLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        final ControlWarningView controlWarningView = new ControlWarningView(getContext());
        final PreControlView preControlView = new PreControlView(getContext());
        preControlView.setCustomViewListener(new CustomViewCallBack() {
            @Override
            public void onViewClicked(View view, Object data) {
                LogUtil.d2(TAG, "preControlView: anim is DONE. Now openControlSkateFragment()");
                mainActivity.openControlSkateFragment();
            }
        });

        controlWarningView.setCustomViewListener(new CustomViewCallBack() {
            @Override
            public void onViewClicked(View view, Object data) {
                // Only the agree button advances the flow; clicks reported from any other view
                // leave the warning showing.
                if (view.getId() == R.id.txvAgree) {
                    // The warning is removed before the pre-control view is added, so the
                    // container holds just one of the two.
                    containerLayout.removeView(controlWarningView);
                    containerLayout.addView(preControlView);
                }
            }
        });

        containerLayout.addView(controlWarningView);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Counts as disconnected when there is no main activity, no device info, or isM1Connected
        // is false; only all three present and true clears the overlay.
        boolean isDisconnected = !(mainActivity != null && mainActivity.getDeviceInfo() != null && mainActivity.getDeviceInfo().isM1Connected);
        toggleDisConnectView(isDisconnected);
    }
}
