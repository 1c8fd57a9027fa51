/*
 * Settings screen whose three rows use the main activity to open the about screen, the firmware
 * update screen and a web page with the privacy policy. onCreateView then sets the inherited
 * header to a done label and a capitalised settings title.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.OnClick;

import com.elvonor.inboard.R;

public class SettingFragment extends BaseFragment {
    @Override
    protected int getContainerViewId() {
        return R.layout.setting_fragment;
    }

    @OnClick(R.id.layoutAbout)
    void onAboutClicked() {
        mainActivity.openAboutFragment();
    }

    @OnClick(R.id.layoutFirmwareUpdate)
    void onFirmwareUpdateClicked() {
        mainActivity.openFirmwareUpdateFragment(false, "onFirmwareUpdateClicked");
    }

    @OnClick(R.id.layoutPrivacyPolicy)
    void onPrivacyPolicyClicked() {
        // The web view is titled with the settings string and opens a fixed policy address.
        mainActivity.openWebViewFragment(getString(R.string.str_setting), "https://www.board-vendor.example/pages/legal");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        txvBack.setText(getString(R.string.btn_done));
        // Only the back text stays visible in the header; the next text and back button are
        // hidden.
        txvNext.setVisibility(View.INVISIBLE);
        btnBack.setVisibility(View.INVISIBLE);
        txvTitle.setText(getString(R.string.str_setting));
        txvTitle.setAllCaps(true);

        return view;
    }
}
