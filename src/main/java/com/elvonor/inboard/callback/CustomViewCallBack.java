/*
 * Generic callback that reports a clicked view together with its related item.
 */
package com.elvonor.inboard.callback;

import android.view.View;

public interface CustomViewCallBack<T> {
    /**
     * custom click view
     */
    void onViewClicked(View view, T t);
}
