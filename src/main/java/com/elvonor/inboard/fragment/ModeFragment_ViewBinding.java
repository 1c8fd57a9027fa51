/*
 * Binds ModeFragment's four icon buttons, four labels, four tab layouts and mode container to
 * views found in the source view, and hooks each tab layout to onModeTabClick through a debounced
 * click listener. The base binding runs first in the constructor and last in unbind, so base views
 * are bound before and released after this class's own. unbind nulls every field it set, detaches
 * the four listeners and may run only once.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class ModeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ModeFragment target;

  /**
   * Kept apart from the target's fields so unbind can still reach the views to remove their
   * listeners after it has cleared the target's layout fields.
   */
  private View layoutBeginModeView;
  private View layoutAdvanceModeView;
  private View layoutEcoModeView;
  private View layoutCustomModeView;

  @UiThread
  public ModeFragment_ViewBinding(ModeFragment target, View source) {
    super(target, source);

    this.target = target;

    // findRequiredViewAsType throws an exception naming the field when the id is absent or of
    // another type, so a mismatched layout shows up at bind time rather than as a later null.
    target.btnBeginMode = Utils.findRequiredViewAsType(source, R.id.btnBeginMode, "field 'btnBeginMode'", ImageButton.class);
    target.btnAdvanceMode = Utils.findRequiredViewAsType(source, R.id.btnAdvanceMode, "field 'btnAdvanceMode'", ImageButton.class);
    target.btnEcoMode = Utils.findRequiredViewAsType(source, R.id.btnEcoMode, "field 'btnEcoMode'", ImageButton.class);
    target.btnCustomMode = Utils.findRequiredViewAsType(source, R.id.btnCustomMode, "field 'btnCustomMode'", ImageButton.class);
    target.txvBeginMode = Utils.findRequiredViewAsType(source, R.id.txvBeginMode, "field 'txvBeginMode'", TextView.class);
    target.txvAdvanceMode = Utils.findRequiredViewAsType(source, R.id.txvAdvanceMode, "field 'txvAdvanceMode'", TextView.class);
    target.txvEcoMode = Utils.findRequiredViewAsType(source, R.id.txvEcoMode, "field 'txvEcoMode'", TextView.class);
    target.txvCustomMode = Utils.findRequiredViewAsType(source, R.id.txvCustomMode, "field 'txvCustomMode'", TextView.class);
    // The tab layouts are looked up once as plain views and cast separately, because the same view
    // object is needed both for the field and for the click listener.
    View view = Utils.findRequiredView(source, R.id.layoutBeginMode, "field 'layoutBeginMode' and method 'onModeTabClick'");
    target.layoutBeginMode = Utils.castView(view, R.id.layoutBeginMode, "field 'layoutBeginMode'", LinearLayout.class);
    layoutBeginModeView = view;
    // DebouncingOnClickListener drops a tap that arrives before the previous debounced click has
    // been handled, and forwards the tapped view, so onModeTabClick can switch on its id.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModeTabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutAdvanceMode, "field 'layoutAdvanceMode' and method 'onModeTabClick'");
    target.layoutAdvanceMode = Utils.castView(view, R.id.layoutAdvanceMode, "field 'layoutAdvanceMode'", LinearLayout.class);
    layoutAdvanceModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModeTabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutEcoMode, "field 'layoutEcoMode' and method 'onModeTabClick'");
    target.layoutEcoMode = Utils.castView(view, R.id.layoutEcoMode, "field 'layoutEcoMode'", LinearLayout.class);
    layoutEcoModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModeTabClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.layoutCustomMode, "field 'layoutCustomMode' and method 'onModeTabClick'");
    target.layoutCustomMode = Utils.castView(view, R.id.layoutCustomMode, "field 'layoutCustomMode'", LinearLayout.class);
    layoutCustomModeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onModeTabClick(p0);
      }
    });
    target.modeContainer = Utils.findRequiredViewAsType(source, R.id.modeContainer, "field 'modeContainer'", FrameLayout.class);
  }

  @Override
  public void unbind() {
    ModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnBeginMode = null;
    target.btnAdvanceMode = null;
    target.btnEcoMode = null;
    target.btnCustomMode = null;
    target.txvBeginMode = null;
    target.txvAdvanceMode = null;
    target.txvEcoMode = null;
    target.txvCustomMode = null;
    target.layoutBeginMode = null;
    target.layoutAdvanceMode = null;
    target.layoutEcoMode = null;
    target.layoutCustomMode = null;
    target.modeContainer = null;


    // Removing the listeners stops the views from holding the anonymous listeners, which reference
    // the fragment through the captured target.
    layoutBeginModeView.setOnClickListener(null);
    layoutBeginModeView = null;
    layoutAdvanceModeView.setOnClickListener(null);
    layoutAdvanceModeView = null;
    layoutEcoModeView.setOnClickListener(null);
    layoutEcoModeView = null;
    layoutCustomModeView.setOnClickListener(null);
    layoutCustomModeView = null;

    super.unbind();
  }
}
