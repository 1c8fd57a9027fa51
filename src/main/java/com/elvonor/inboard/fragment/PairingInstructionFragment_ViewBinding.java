/*
 * Binds PairingInstructionFragment's dot image and scroll view on top of the base binding, and
 * routes clicks on the txvNext view to onSkipClicked through a debounced listener. unbind nulls
 * both fields, detaches the listener, then releases the base binding, and throws if called twice.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class PairingInstructionFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PairingInstructionFragment target;

  private View txvNextView;

  @UiThread
  public PairingInstructionFragment_ViewBinding(PairingInstructionFragment target, View source) {
    super(target, source);

    this.target = target;

    target.imvPairingDot = Utils.findRequiredViewAsType(source, R.id.imvPairingDot, "field 'imvPairingDot'", ImageView.class);
    target.viewPairingScrollView = Utils.findRequiredViewAsType(source, R.id.viewPairingScrollView, "field 'viewPairingScrollView'", DiscreteScrollView.class);
    // Looked up only for its click handler, so the view is kept in txvNextView rather than in a
    // fragment field, where unbind can reach it to detach the listener.
    View view = Utils.findRequiredView(source, R.id.txvNext, "method 'onSkipClicked'");
    txvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSkipClicked();
      }
    });
  }

  @Override
  public void unbind() {
    PairingInstructionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvPairingDot = null;
    target.viewPairingScrollView = null;

    txvNextView.setOnClickListener(null);
    txvNextView = null;

    super.unbind();
  }
}
