/*
 * Shows the update_rflx_complete layout and turns a tap on its txvRflxUpdated view into a logged
 * call to the inherited listener, passing the tapped view and a null payload. It has no bound
 * fields, and its binding class only attaches the click handler.
 */
package com.elvonor.inboard.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import butterknife.OnClick;

import com.elvonor.inboard.R;
import com.elvonor.inboard.utils.LogUtil;

public class FirmwareUpdateAndContinueView extends BaseFrameLayout {

    public FirmwareUpdateAndContinueView(@NonNull Context context) {
        super(context);
    }

    public FirmwareUpdateAndContinueView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FirmwareUpdateAndContinueView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Reached through the click listener set in FirmwareUpdateAndContinueView_ViewBinding. The log
     * line is written even when no listener is set.
     */
    @OnClick(R.id.txvRflxUpdated)
    void onButtonOkClicked(View view){
        LogUtil.d2(TAG,"FirmwareUpdateAndContinueView button update clicked");
        if (listener != null) {
            listener.onViewClicked(view, null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_rflx_complete;
    }
}
