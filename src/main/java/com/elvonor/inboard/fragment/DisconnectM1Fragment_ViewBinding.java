/*
 * Binds the two click handlers and the long-click handler of the disconnected screen to their
 * views, and keeps the views so unbind can detach the listeners. Each view is looked up as
 * required. Clicks go through debouncing listeners, while the long click passes the fragment's
 * result through. unbind runs once, clearing the target, then each listener, then the base
 * binding.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class DisconnectM1Fragment_ViewBinding extends BaseFragment_ViewBinding {
  private DisconnectM1Fragment target;

  /**
   * These three views are kept only so that unbind can remove their listeners.
   */
  private View view2131296313;
  private View view2131296690;
  private View view2131296650;

  @UiThread
  public DisconnectM1Fragment_ViewBinding(final DisconnectM1Fragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Throws if the layout has no such view, naming the method in the message.
    view = Utils.findRequiredView(source, R.id.btnHowToConnect, "method 'btnHowToConnectClicked'");
    view2131296313 = view;
    // Debounced, so a quick double tap opens the instructions only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnHowToConnectClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.txvLearnMore, "method 'btnLearnMoreClicked'");
    view2131296690 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnLearnMoreClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewM1Disconnected, "method 'onTextViewM1DisconnectedLongClick'");
    view2131296650 = view;
    // Not debounced; the handler's true return consumes the long press.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onTextViewM1DisconnectedLongClick();
      }
    });
  }

  @Override
  public void unbind() {
    // Guards against a second unbind, since target is cleared on the first.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    target = null;

    // Each listener is removed before its reference is dropped, so later taps no longer reach the
    // fragment.
    view2131296313.setOnClickListener(null);
    view2131296313 = null;
    view2131296690.setOnClickListener(null);
    view2131296690 = null;
    view2131296650.setOnLongClickListener(null);
    view2131296650 = null;

    // The base binding is cleared last, after this class's own views.
    super.unbind();
  }
}
