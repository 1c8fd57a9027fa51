/*
 * Assigns the five views of a ModeView from its layout and clears them in unbind. No listeners are
 * attached, so unlike the other bindings it keeps no view references of its own. unbind throws if
 * it is called a second time.
 */
package com.elvonor.inboard.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class ModeView_ViewBinding implements Unbinder {
  private ModeView target;

  @UiThread
  public ModeView_ViewBinding(ModeView target) {
    this(target, target);
  }

  @UiThread
  public ModeView_ViewBinding(ModeView target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view is not of the requested class.
    target.txvModeTitle = Utils.findRequiredViewAsType(source, R.id.txvModeTitle, "field 'txvModeTitle'", TextView.class);
    target.txvMaxSpeed = Utils.findRequiredViewAsType(source, R.id.txvMaxSpeed, "field 'txvMaxSpeed'", TextView.class);
    target.txvAcceleration = Utils.findRequiredViewAsType(source, R.id.txvAcceleration, "field 'txvAcceleration'", TextView.class);
    target.seekBarMaxSpeed = Utils.findRequiredViewAsType(source, R.id.seekBarMaxSpeed, "field 'seekBarMaxSpeed'", SeekBar.class);
    target.seekBarAcceleration = Utils.findRequiredViewAsType(source, R.id.seekBarAcceleration, "field 'seekBarAcceleration'", SeekBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Read into a local so the target's fields can be cleared after this.target is set to null.
    ModeView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txvModeTitle = null;
    target.txvMaxSpeed = null;
    target.txvAcceleration = null;
    target.seekBarMaxSpeed = null;
    target.seekBarAcceleration = null;
  }
}
