/*
 * Connects the close button's clicks and the dial image's touches to the fragment's handlers, and
 * keeps both views so unbind can detach their listeners. The constructor looks up each required
 * view and sets a listener on it. unbind clears the target and the listeners once, then calls the
 * base binding.
 */
package com.elvonor.inboard.fragment;

import android.annotation.SuppressLint;
import android.support.annotation.UiThread;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class ControlRideFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ControlRideFragment target;

  /**
   * Kept only so that unbind can remove the click listener.
   */
  private View view2131296308;
  private View view2131296430;

  @SuppressLint("ClickableViewAccessibility")
  @UiThread
  public ControlRideFragment_ViewBinding(final ControlRideFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // findRequiredView throws if the layout has no such view; the string names the method in that
    // error.
    view = Utils.findRequiredView(source, R.id.btnClose, "method 'onCloseClicked'");
    view2131296308 = view;
    // DebouncingOnClickListener drops clicks that follow too closely after a previous one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.imvControl, "method 'onImageControlTouch'");
    view2131296430 = view;
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        // castParam casts the touched view to ImageView; the handler's result decides whether the
        // touch is consumed.
        return target.onImageControlTouch(Utils.castParam(p0, "onTouch", 0, "onImageControlTouch", 0, ImageView.class), p1);
      }
    });
  }

  @Override
  public void unbind() {
    // A second unbind throws, because target is already null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");

    target = null;

    // Removing the listeners stops events from reaching a fragment whose bindings have been
    // cleared.
    view2131296308.setOnClickListener(null);
    view2131296308 = null;
    view2131296430.setOnTouchListener(null);
    view2131296430 = null;

    super.unbind();
  }
}
