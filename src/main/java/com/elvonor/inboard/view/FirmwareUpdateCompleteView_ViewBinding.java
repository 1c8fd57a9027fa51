/*
 * Connects both action views of a FirmwareUpdateCompleteView to its onActionClicked method through
 * debounced click listeners, and unbind removes them. The two views are held here, not on the
 * target, so unbind can reach them. unbind throws if it runs a second time.
 */
package com.elvonor.inboard.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class FirmwareUpdateCompleteView_ViewBinding implements Unbinder {
  private FirmwareUpdateCompleteView target;

  private View carryOnView;

  private View viewPairingView;

  @UiThread
  public FirmwareUpdateCompleteView_ViewBinding(FirmwareUpdateCompleteView target) {
    this(target, target);
  }

  @UiThread
  public FirmwareUpdateCompleteView_ViewBinding(final FirmwareUpdateCompleteView target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout lacks the id, and the error text names the method that
    // needed it.
    view = Utils.findRequiredView(source, R.id.txvCarryOn, "method 'onActionClicked'");
    carryOnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClicked(p0);
      }
    });
    // The local view variable is reused, so the first view has to be stored in carryOnView before
    // this reassignment.
    view = Utils.findRequiredView(source, R.id.txvViewPairing, "method 'onActionClicked'");
    viewPairingView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onActionClicked(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    carryOnView.setOnClickListener(null);
    carryOnView = null;
    viewPairingView.setOnClickListener(null);
    viewPairingView = null;
  }
}
