/*
 * Attaches a debounced click listener to the txvRflxUpdated view of a
 * FirmwareUpdateAndContinueView, which calls onButtonOkClicked, and removes it again in unbind. No
 * field of the target holds that view, so this class keeps its own reference for unbind to use.
 */
package com.elvonor.inboard.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class FirmwareUpdateAndContinueView_ViewBinding implements Unbinder {
  private FirmwareUpdateAndContinueView target;

  private View txvRflxUpdatedView;

  @UiThread
  public FirmwareUpdateAndContinueView_ViewBinding(FirmwareUpdateAndContinueView target) {
    this(target, target);
  }

  @UiThread
  public FirmwareUpdateAndContinueView_ViewBinding(final FirmwareUpdateAndContinueView target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.txvRflxUpdated, "method 'onButtonOkClicked'");
    txvRflxUpdatedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonOkClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    txvRflxUpdatedView.setOnClickListener(null);
    txvRflxUpdatedView = null;
  }
}
