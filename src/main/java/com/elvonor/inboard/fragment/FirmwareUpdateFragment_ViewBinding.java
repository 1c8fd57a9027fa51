/*
 * Fills FirmwareUpdateFragment's containerFirmwareUpdate field with the FrameLayout found in the
 * source view, after the base class has bound its own views, and nulls it again in unbind. A
 * second unbind throws, since the first one clears target.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class FirmwareUpdateFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FirmwareUpdateFragment target;

  @UiThread
  public FirmwareUpdateFragment_ViewBinding(FirmwareUpdateFragment target, View source) {
    super(target, source);

    this.target = target;

    target.containerFirmwareUpdate = Utils.findRequiredViewAsType(source, R.id.containerFirmwareUpdate, "field 'containerFirmwareUpdate'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    FirmwareUpdateFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.containerFirmwareUpdate = null;

    super.unbind();
  }
}
