/*
 * Connects the txvOk view of a FirmwareUpdateErrorView to onButtonOkClicked through a debounced
 * click listener and detaches it in unbind. The view is kept in okView because the target has no
 * field for it.
 */
package com.elvonor.inboard.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class FirmwareUpdateErrorView_ViewBinding implements Unbinder {
  private FirmwareUpdateErrorView target;

  private View okView;

  @UiThread
  public FirmwareUpdateErrorView_ViewBinding(FirmwareUpdateErrorView target) {
    this(target, target);
  }

  @UiThread
  public FirmwareUpdateErrorView_ViewBinding(final FirmwareUpdateErrorView target, View source) {
    this.target = target;

    View view;
    // Throws, naming onButtonOkClicked, if the layout has no txvOk view.
    view = Utils.findRequiredView(source, R.id.txvOk, "method 'onButtonOkClicked'");
    okView = view;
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
    // Throws on a second call, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    okView.setOnClickListener(null);
    okView = null;
  }
}
