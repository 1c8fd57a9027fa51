/*
 * Binds AboutFragment's views. The base binding runs first for the shared toolbar, then the two
 * firmware labels and the forget-board click are wired. unbind undoes this in reverse before
 * handing over to the base.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class AboutFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AboutFragment target;

  private View forgetBoardView;

  @UiThread
  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    super(target, source);

    this.target = target;

    // Required lookups throw if the layout lacks the id or the view has the wrong type.
    target.txvM1Firmware = Utils.findRequiredViewAsType(source, R.id.txvM1Firmware, "field 'txvM1Firmware'", TextView.class);
    target.txvRflxFirmware = Utils.findRequiredViewAsType(source, R.id.txvRflxFirmware, "field 'txvRflxFirmware'", TextView.class);
    forgetBoardView = Utils.findRequiredView(source, R.id.txvForgetBoard, "method 'onForgetBoardClicked'");
    forgetBoardView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onForgetBoardClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // A second unbind call fails here rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txvM1Firmware = null;
    target.txvRflxFirmware = null;

    forgetBoardView.setOnClickListener(null);
    forgetBoardView = null;

    super.unbind();
  }
}
