/*
 * Attaches a PreSkateFragment to its layout. It fills the fragment's toggle, mode label, LED and
 * battery image fields. It wires the mode label's click and the long presses on the battery pin
 * and battery text to fragment methods, and keeps those three views so their listeners can be
 * removed. unbind may run once: it nulls the fragment fields, detaches the listeners, then clears
 * the base binding.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import belka.us.androidtoggleswitch.widgets.ToggleSwitch;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class PreSkateFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Non-null from construction until unbind, which checks it to refuse a second call.
     */
    private PreSkateFragment target;

    /**
     * These three views carry listeners, so they are kept for unbind to detach; views bound only
     * as fields need no such copy.
     */
    private View txvModeView;
    private View imvBatteryPinView;
    private View textViewBatteryView;

    @UiThread
    public PreSkateFragment_ViewBinding(final PreSkateFragment target, View source) {
        super(target, source);

        this.target = target;

        View view;
        // Each required lookup throws at bind time if the id is absent or the view has another
        // type.
        target.toggleLed = Utils.findRequiredViewAsType(source, R.id.toggleLed, "field 'toggleLed'", ToggleSwitch.class);
        view = Utils.findRequiredView(source, R.id.txvMode, "field 'txvMode' and method 'onModeClicked'");
        target.txvMode = Utils.castView(view, R.id.txvMode, "field 'txvMode'", TextView.class);
        txvModeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onModeClicked();
            }
        });
        target.imvLed = Utils.findRequiredViewAsType(source, R.id.imvLed, "field 'imvLed'", ImageView.class);
        target.imvBatteryCircle = Utils.findRequiredViewAsType(source, R.id.imvBatteryCircle, "field 'imvBatteryCircle'", ImageView.class);
        view = Utils.findRequiredView(source, R.id.imvBatteryPin,
                "field 'imvBatteryPin' and method 'onTextViewBatteryPinLongClicked'");
        target.imvBatteryPin = Utils.castView(view, R.id.imvBatteryPin, "field 'imvBatteryPin'", ImageView.class);
        imvBatteryPinView = view;
        // Long presses use a plain listener, not a debouncing one. It passes on the fragment
        // method's return value, which tells Android whether the press was consumed.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onTextViewBatteryPinLongClicked();
            }
        });
        target.imvBatteryDot = Utils.findRequiredViewAsType(source, R.id.imvBatteryDot, "field 'imvBatteryDot'", ImageView.class);
        // The battery text is bound for its long press only; the fragment has no field for it.
        view = Utils.findRequiredView(source, R.id.textViewBattery, "method 'onTextViewBatteryLongClicked'");
        textViewBatteryView = view;
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View p0) {
                return target.onTextViewBatteryLongClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PreSkateFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.toggleLed = null;
            target.txvMode = null;
            target.imvLed = null;
            target.imvBatteryCircle = null;
            target.imvBatteryPin = null;
            target.imvBatteryDot = null;

            txvModeView.setOnClickListener(null);
            txvModeView = null;
            imvBatteryPinView.setOnLongClickListener(null);
            imvBatteryPinView = null;
            textViewBatteryView.setOnLongClickListener(null);
            textViewBatteryView = null;

            super.unbind();
        }
    }
}
