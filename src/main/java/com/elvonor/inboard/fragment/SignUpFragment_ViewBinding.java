package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

/**
 * Binds the email and password fields, the forgot-password link and the Next button. The back
 * layout is wired by the base binding to onBackClicked(), which SignUpFragment overrides.
 */
public class SignUpFragment_ViewBinding extends BaseFragment_ViewBinding {
  private SignUpFragment target;

  private View edtEmailView;
  private View txvForgotPasswordView;
  private View txvNextView;

  @UiThread
  public SignUpFragment_ViewBinding(final SignUpFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.edtEmail, "field 'edtEmail' and method 'onEmailLongClicked'");
    target.edtEmail = Utils.castView(view, R.id.edtEmail, "field 'edtEmail'", EditText.class);
    edtEmailView = view;
    // The long click is not debounced. The fragment's return value decides whether the press is
    // consumed.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onEmailLongClicked();
      }
    });
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edtPassword, "field 'edtPassword'", EditText.class);
    view = Utils.findRequiredView(source, R.id.txvForgotPassword, "field 'txvForgotPassword' and method 'forgotPasswordClicked'");
    target.txvForgotPassword = Utils.castView(view, R.id.txvForgotPassword, "field 'txvForgotPassword'", TextView.class);
    txvForgotPasswordView = view;
    // Debounced, so a double tap opens only one reset dialog.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.forgotPasswordClicked();
      }
    });
    // txvNext is optional in the base binding but required here.
    view = Utils.findRequiredView(source, R.id.txvNext, "method 'onNext'");
    txvNextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onNext();
      }
    });
  }

  @Override
  public void unbind() {
    SignUpFragment target = this.target;
    // A second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtEmail = null;
    target.edtPassword = null;
    target.txvForgotPassword = null;

    // All three views were required at bind time, so no null checks are needed.
    edtEmailView.setOnLongClickListener(null);
    edtEmailView = null;
    txvForgotPasswordView.setOnClickListener(null);
    txvForgotPasswordView = null;
    txvNextView.setOnClickListener(null);
    txvNextView = null;

    // The base toolbar bindings are released last.
    super.unbind();
  }
}
