/*
 * Binds the views every BaseFragment may share. Each lookup is optional: a missing id leaves the
 * field null and attaches no listener. The listener views are remembered only when found, so
 * unbind can detach exactly those. Subclass bindings call this constructor first and this unbind
 * last.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  private View backLayoutView;
  private View howToConnectView;
  private View learnMoreTextView;

  @UiThread
  public BaseFragment_ViewBinding(final BaseFragment target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.layoutBack);
    // castView passes a null view through, so layoutBack stays null when the layout has no back
    // area, while a view of the wrong type throws.
    target.layoutBack = Utils.castView(view, R.id.layoutBack, "field 'layoutBack'", LinearLayout.class);
    if (view != null) {
      backLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.onBackClicked();
        }
      });
    }
    target.txvTitle = Utils.findOptionalViewAsType(source, R.id.txvTitle, "field 'txvTitle'", TextView.class);
    target.txvBack = Utils.findOptionalViewAsType(source, R.id.txvBack, "field 'txvBack'", TextView.class);
    target.txvNext = Utils.findOptionalViewAsType(source, R.id.txvNext, "field 'txvNext'", TextView.class);
    target.btnBack = Utils.findOptionalViewAsType(source, R.id.btnBack, "field 'btnBack'", ImageButton.class);
    // Kept as a plain View, so no type check is needed.
    target.disConnectView = source.findViewById(R.id.disConnectView);
    view = source.findViewById(R.id.btnHowToConnect);
    if (view != null) {
      howToConnectView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.btnHowToConnectClicked();
        }
      });
    }
    view = source.findViewById(R.id.txvLearnMore);
    if (view != null) {
      learnMoreTextView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.btnLearnMoreClicked();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFragment target = this.target;
    // Unbinding twice throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBack = null;
    target.txvTitle = null;
    target.txvBack = null;
    target.txvNext = null;
    target.btnBack = null;
    target.disConnectView = null;

    // Each listener view is null when its id was absent at bind time, so it is checked before
    // detaching.
    if (backLayoutView != null) {
      backLayoutView.setOnClickListener(null);
      backLayoutView = null;
    }
    if (howToConnectView != null) {
      howToConnectView.setOnClickListener(null);
      howToConnectView = null;
    }
    if (learnMoreTextView != null) {
      learnMoreTextView.setOnClickListener(null);
      learnMoreTextView = null;
    }
  }
}
