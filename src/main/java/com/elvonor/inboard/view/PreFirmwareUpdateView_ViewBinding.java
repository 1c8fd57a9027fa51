/*
 * Connects a PreFirmwareUpdateView to its layout. It fills txvTurnOn and txvUpdate, routes a click
 * on txvUpdateRFLX to onUpdateRFLX, and routes a long press on textViewDfuKeyUpdate to
 * onLongClickTextViewKeyUpdate. The two views that carry listeners are kept in fields so unbind
 * can remove those listeners.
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

public class PreFirmwareUpdateView_ViewBinding implements Unbinder {
  private PreFirmwareUpdateView target;

  /**
   * Holds a view that has a listener attached, so unbind can detach it; the next field does the
   * same.
   */
  private View view2131296708;

  private View view2131296648;

  @UiThread
  public PreFirmwareUpdateView_ViewBinding(PreFirmwareUpdateView target) {
    this(target, target);
  }

  @UiThread
  public PreFirmwareUpdateView_ViewBinding(final PreFirmwareUpdateView target, View source) {
    this.target = target;

    View view;
    target.txvTurnOn = Utils.findRequiredViewAsType(source, R.id.txvTurnOn, "field 'txvTurnOn'", TextView.class);
    // One lookup serves both the field and the click handler, and castView checks that the view is
    // a TextView.
    view = Utils.findRequiredView(source, R.id.txvUpdateRFLX, "field 'txvUpdate' and method 'onUpdateRFLX'");
    target.txvUpdate = Utils.castView(view, R.id.txvUpdateRFLX, "field 'txvUpdate'", TextView.class);
    view2131296708 = view;
    // DebouncingOnClickListener drops a click that arrives before the main thread has run the
    // re-enable post queued by an earlier click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onUpdateRFLX(p0);
      }
    });
    // This view is bound only for its long press and has no field.
    view = Utils.findRequiredView(source, R.id.textViewDfuKeyUpdate, "method 'onLongClickTextViewKeyUpdate'");
    view2131296648 = view;
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onLongClickTextViewKeyUpdate(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PreFirmwareUpdateView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a second unbind hit the check above and throw.
    this.target = null;

    target.txvTurnOn = null;
    target.txvUpdate = null;

    // Removing the listeners drops the views' references to the anonymous listeners, each of which
    // holds target.
    view2131296708.setOnClickListener(null);
    view2131296708 = null;
    view2131296648.setOnLongClickListener(null);
    view2131296648 = null;
  }
}
