/*
 * Wires the about, firmware-update and privacy-policy rows of a SettingFragment to its click
 * handlers, and keeps the three rows so unbind can detach them. No fragment fields are bound here,
 * so unbind only clears the target, removes the listeners and then clears the base binding. A
 * second call throws.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class SettingFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Also serves as the bound flag: unbind nulls it and treats null as already cleared.
     */
    private SettingFragment target;

    private View layoutAboutView;
    private View layoutFirmwareUpdateView;
    private View layoutPrivacyPolicyView;

    @UiThread
    public SettingFragment_ViewBinding(final SettingFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Throws at bind time if the layout has no row with this id, naming the handler in the
        // message.
        view = Utils.findRequiredView(source, R.id.layoutAbout, "method 'onAboutClicked'");
        layoutAboutView = view;
        // The debouncing listener ignores further clicks until the main thread has handled the one
        // in progress.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onAboutClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutFirmwareUpdate, "method 'onFirmwareUpdateClicked'");
        layoutFirmwareUpdateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onFirmwareUpdateClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.layoutPrivacyPolicy, "method 'onPrivacyPolicyClicked'");
        layoutPrivacyPolicyView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onPrivacyPolicyClicked();
            }
        });
    }

    @Override
    public void unbind() {
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            target = null;

            layoutAboutView.setOnClickListener(null);
            layoutAboutView = null;
            layoutFirmwareUpdateView.setOnClickListener(null);
            layoutFirmwareUpdateView = null;
            layoutPrivacyPolicyView.setOnClickListener(null);
            layoutPrivacyPolicyView = null;

            // The base binding is released only after this class has dropped its own views.
            super.unbind();
        }
    }
}
