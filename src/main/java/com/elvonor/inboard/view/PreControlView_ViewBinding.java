/*
 * Binds the hold label and the two control images of a PreControlView by id as plain Views, and
 * nulls them on unbind. Each lookup throws an exception naming the field if its id is absent from
 * the target's view tree.
 */
package com.elvonor.inboard.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class PreControlView_ViewBinding implements Unbinder {
  private PreControlView target;

  @UiThread
  public PreControlView_ViewBinding(PreControlView target) {
    // With one argument, the target view itself is the root searched for the ids.
    this(target, target);
  }

  @UiThread
  public PreControlView_ViewBinding(PreControlView target, View source) {
    this.target = target;

    target.textViewHoldControl = Utils.findRequiredView(source, R.id.textViewHoldControl, "field 'textViewHoldControl'");
    target.imageViewLeftControl = Utils.findRequiredView(source, R.id.imageViewLeftControl, "field 'imageViewLeftControl'");
    target.imageViewRightControl = Utils.findRequiredView(source, R.id.imageViewRightControl, "field 'imageViewRightControl'");
  }

  @Override
  @CallSuper
  public void unbind() {
    PreControlView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind hit the check above and throw.
    this.target = null;

    target.textViewHoldControl = null;
    target.imageViewLeftControl = null;
    target.imageViewRightControl = null;
  }
}
