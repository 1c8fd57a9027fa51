/*
 * Shows the firmware_update_complete layout with two actions, carry on and view pairing, and
 * reports either one to the inherited listener. Both ids share onActionClicked, so the listener
 * gets the tapped view with a null payload and must branch on its id.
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

public class FirmwareUpdateCompleteView extends BaseFrameLayout {

    public FirmwareUpdateCompleteView(@NonNull Context context) {
        super(context);
    }

    public FirmwareUpdateCompleteView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FirmwareUpdateCompleteView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The binding class registers a separate listener on each of the two views, and both listeners
     * lead to this one method.
     */
    @OnClick({R.id.txvCarryOn, R.id.txvViewPairing})
    void onActionClicked(View view){
        if (listener != null){
            listener.onViewClicked(view, null);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.firmware_update_complete;
    }
}
