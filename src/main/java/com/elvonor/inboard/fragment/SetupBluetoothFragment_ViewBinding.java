/*
 * Binds the enable-Bluetooth view of SetupBluetoothFragment to its click handler, on top of
 * whatever BaseFragment_ViewBinding binds, and removes that binding in unbind. The constructor
 * stores the target and the view so that unbind can clear them later.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class SetupBluetoothFragment_ViewBinding extends BaseFragment_ViewBinding {
    private SetupBluetoothFragment target;

    private View txvEnableBlueToothView;

    @UiThread
    public SetupBluetoothFragment_ViewBinding(final SetupBluetoothFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // If the view is missing, findRequiredView throws, and its error message includes this
        // text.
        view = Utils.findRequiredView(source, R.id.txvEnableBlueTooth, "method 'enableBlueToothClicked'");
        txvEnableBlueToothView = view;
        // ButterKnife's debouncing listener drops repeated clicks that arrive in quick succession,
        // so a burst of taps reaches the handler only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.enableBlueToothClicked();
            }
        });
    }

    @Override
    public void unbind() {
        // A null target marks an earlier unbind, so a second call fails instead of clearing the
        // bindings twice.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        target = null;

        txvEnableBlueToothView.setOnClickListener(null);
        txvEnableBlueToothView = null;

        // The base bindings are cleared last, after this class's own bindings.
        super.unbind();
    }
}
