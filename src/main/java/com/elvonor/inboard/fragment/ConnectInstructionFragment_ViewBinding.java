/*
 * Binds ConnectInstructionFragment on top of the base binding. The pairing-knock image is both a
 * field and a click target, the knock image starts the animation handler, and the toolbar's next
 * text is wired to skip. Unbind clears these fields and listeners, then lets the base clear the
 * toolbar fields.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class ConnectInstructionFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ConnectInstructionFragment target;

  private View imvParingKnockView;
  private View imvKnockView;
  private View txvNextView;

  @UiThread
  public ConnectInstructionFragment_ViewBinding(final ConnectInstructionFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Required lookup: the layout must contain this id, unlike the optional lookups in the base
    // binding.
    view = Utils.findRequiredView(source, R.id.imvParingKnock, "field 'imvParingNock' and method 'onImageParingKnockClicked'");
    target.imvParingNock = Utils.castView(view, R.id.imvParingKnock, "field 'imvParingNock'", ImageView.class);
    imvParingKnockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed on, and the handler hides that view.
        target.onImageParingKnockClicked(p0);
      }
    });
    target.txvInstruction = Utils.findRequiredViewAsType(source, R.id.txvInstruction, "field 'txvInstruction'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imvKnock, "method 'onImageKnockClicked'");
    imvKnockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onImageKnockClicked(p0);
      }
    });
    // txvNext was already bound as an optional field by the base, but here it is required, and its
    // click goes to skip.
    view = Utils.findRequiredView(source, R.id.txvNext, "method 'btnSkipOnClick'");
    txvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSkipOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    ConnectInstructionFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imvParingNock = null;
    target.txvInstruction = null;

    imvParingKnockView.setOnClickListener(null);
    imvParingKnockView = null;
    imvKnockView.setOnClickListener(null);
    imvKnockView = null;
    // This listener is removed here, while the base unbind later nulls the txvNext field itself.
    txvNextView.setOnClickListener(null);
    txvNextView = null;

    super.unbind();
  }
}
