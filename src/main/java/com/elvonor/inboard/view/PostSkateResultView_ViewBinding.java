/*
 * Looks up the six child views of a PostSkateResultView by id and writes them into its fields,
 * then nulls them on unbind. ButterKnife.bind(this, view) in PostSkateResultView.init reaches this
 * class through the two-argument constructor. Each lookup throws an exception naming the field if
 * the id is absent or the view has a different type.
 */
package com.elvonor.inboard.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class PostSkateResultView_ViewBinding implements Unbinder {
  private PostSkateResultView target;

  @UiThread
  public PostSkateResultView_ViewBinding(PostSkateResultView target) {
    // With one argument, the target view itself is the root searched for the ids.
    this(target, target);
  }

  @UiThread
  public PostSkateResultView_ViewBinding(PostSkateResultView target, View source) {
    this.target = target;

    target.circleBatteryRemaining = Utils.findRequiredViewAsType(source, R.id.circleBatteryRemaining, "field 'circleBatteryRemaining'", ColorfulRingProgressView.class);
    target.circleTopSpeed = Utils.findRequiredViewAsType(source, R.id.circleTopSpeed, "field 'circleTopSpeed'", ColorfulRingProgressView.class);
    target.circleAverageSpeed = Utils.findRequiredViewAsType(source, R.id.circleAverageSpeed, "field 'circleAverageSpeed'", ColorfulRingProgressView.class);
    target.txvBatteryRemaining = Utils.findRequiredViewAsType(source, R.id.txvBatteryRemaining, "field 'txvBatteryRemaining'", TextView.class);
    target.txvTopSpeed = Utils.findRequiredViewAsType(source, R.id.txvTopSpeed, "field 'txvTopSpeed'", TextView.class);
    target.txvAverageSpeed = Utils.findRequiredViewAsType(source, R.id.txvAverageSpeed, "field 'txvAverageSpeed'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PostSkateResultView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a second unbind hit the check above and throw.
    this.target = null;

    // Nulling the fields drops the target's references to its child views.
    target.circleBatteryRemaining = null;
    target.circleTopSpeed = null;
    target.circleAverageSpeed = null;
    target.txvBatteryRemaining = null;
    target.txvTopSpeed = null;
    target.txvAverageSpeed = null;
  }
}
