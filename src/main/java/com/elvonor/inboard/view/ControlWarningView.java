/*
 * Shows a two-choice warning panel from the control_ride_warning_view layout and forwards either
 * choice to the inherited listener. Both handlers send the tapped view with a null payload, so the
 * receiver tells agree from disagree by that view's id. ControlWarningView_ViewBinding fills the
 * two TextView fields and wires the clicks, and init then gives the disagree text the width of the
 * agree text.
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

import com.elvonor.inboard.R;

public class ControlWarningView extends BaseFrameLayout {
    @BindView(R.id.txvAgree) TextView txvAgree;
    @BindView(R.id.txvDisagree) TextView txvDisagree;

    public ControlWarningView(@NonNull Context context) {
        super(context);
    }

    public ControlWarningView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ControlWarningView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @OnClick(R.id.txvAgree)
    void onAgreed(View view){
        if (listener != null){
            listener.onViewClicked(view, null);
        }
    }

    @OnClick(R.id.txvDisagree)
    void onDisagreed(View view){
        if (listener != null){
            listener.onViewClicked(view, null);
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.control_ride_warning_view;
    }

    @Override
    protected void init() {
        super.init();

        // Posted rather than run at once because getWidth() returns 0 before layout. The queued
        // runnable runs later on the UI thread, after the agree text has normally been measured.
        txvDisagree.post(new Runnable() {
            @Override
            public void run() {
                txvDisagree.setWidth(txvAgree.getWidth());
            }
        });
    }
}
