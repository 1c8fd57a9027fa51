/*
 * Wires AccountHomeFragment's three buttons to its handlers after the base binding has done the
 * toolbar views. No fields are bound, only listeners, so unbind just detaches those listeners
 * before the base unbind.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class AccountHomeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AccountHomeFragment target;

  private View signUpView;
  private View facebookSignInView;
  private View signInView;

  @UiThread
  public AccountHomeFragment_ViewBinding(final AccountHomeFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btnSignUp, "method 'openSignUpScreen'");
    signUpView = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap opens
    // one screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSignUpScreen();
      }
    });
    // The Facebook button carries two bindings, so it gets both a debounced click listener and a
    // plain long-click listener, and both are cleared on unbind.
    view = Utils.findRequiredView(source, R.id.btnSignInFb, "method 'openLoginWithFacebookScreen' and method 'resetFacebookAccessToken'");
    facebookSignInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openLoginWithFacebookScreen();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.resetFacebookAccessToken();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnSignIn, "method 'openSignInScreen'");
    signInView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSignInScreen();
      }
    });
  }

  @Override
  public void unbind() {
    // Calling unbind twice throws instead of detaching listeners from views already released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    signUpView.setOnClickListener(null);
    signUpView = null;
    facebookSignInView.setOnClickListener(null);
    facebookSignInView.setOnLongClickListener(null);
    facebookSignInView = null;
    signInView.setOnClickListener(null);
    signInView = null;

    super.unbind();
  }
}
