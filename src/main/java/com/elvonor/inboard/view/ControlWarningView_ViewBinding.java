/*
 * Binds a ControlWarningView to its layout. It looks up the agree and disagree views, stores them
 * in the target's fields and attaches click listeners that call onAgreed and onDisagreed. Both
 * views are also kept here, so unbind can detach the listeners after the target's fields are
 * cleared. unbind may run once; a second call throws.
 */
package com.elvonor.inboard.view;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class ControlWarningView_ViewBinding implements Unbinder {
  private ControlWarningView target;

  private View agreeView;

  private View disagreeView;

  /**
   * Uses the view itself as the root for the id lookups.
   */
  @UiThread
  public ControlWarningView_ViewBinding(ControlWarningView target) {
    this(target, target);
  }

  @UiThread
  public ControlWarningView_ViewBinding(final ControlWarningView target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws with the given description if the id is missing, and castView throws
    // if the view is not a TextView.
    view = Utils.findRequiredView(source, R.id.txvAgree, "field 'txvAgree' and method 'onAgreed'");
    target.txvAgree = Utils.castView(view, R.id.txvAgree, "field 'txvAgree'", TextView.class);
    agreeView = view;
    // DebouncingOnClickListener ignores a click that arrives before it re-enables itself on the
    // main thread, so a fast double tap does not call onAgreed twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAgreed(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txvDisagree, "field 'txvDisagree' and method 'onDisagreed'");
    target.txvDisagree = Utils.castView(view, R.id.txvDisagree, "field 'txvDisagree'", TextView.class);
    disagreeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDisagreed(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ControlWarningView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txvAgree = null;
    target.txvDisagree = null;

    agreeView.setOnClickListener(null);
    agreeView = null;
    disagreeView.setOnClickListener(null);
    disagreeView = null;
  }
}
