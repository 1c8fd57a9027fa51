/*
 * Shows the update_firmware_error layout, logs a tap on its OK view and then reports it to the
 * inherited listener. The listener gets the tapped view and a null payload. The binding class
 * attaches the click handler.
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

public class FirmwareUpdateErrorView extends BaseFrameLayout {

    public FirmwareUpdateErrorView(@NonNull Context context) {
        super(context);
    }

    public FirmwareUpdateErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FirmwareUpdateErrorView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.update_firmware_error;
    }

    /**
     * Called through the debounced listener from FirmwareUpdateErrorView_ViewBinding. Without a
     * listener the tap is only logged.
     */
    @OnClick(R.id.txvOk)
    void onButtonOkClicked(View view){
        LogUtil.d2(TAG, "FirmwareUpdateErrorView buttonOkClicked>>");

        if (listener != null) {
            listener.onViewClicked(view, null);
        }
    }
}
