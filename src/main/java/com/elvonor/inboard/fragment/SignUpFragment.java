/*
 * One screen handles both sign-up and log-in. newInstance stores the mode in the fragment
 * arguments, and onCreateView reads it back. Next validates the email and password, then asks the
 * account home activity to sign up or log in. Forgot-password opens a dialog that validates an
 * email and then requests a password reset. Every validation failure is shown as a long toast. The
 * soft keyboard opens once the activity is created and is closed again by back and by both dialog
 * buttons.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elvonor.inboard.R;
import com.elvonor.inboard.utils.StringUtil;

import org.apache.commons.validator.routines.EmailValidator;

public class SignUpFragment extends BaseFragment {

    /*----------------------------------------------------------
    |
    |   ATTRIBUTES
    |
    ----------------------------------------------------------*/
    private final String TAG = getClass().getSimpleName();
    /**
     * This is the argument key written by newInstance and read in onCreateView.
     */
    private final static String EXTRA_IS_SIGN_IN = "extra_is_sign_in";
    @BindView(R.id.edtEmail)
    EditText edtEmail;
    @BindView(R.id.edtPassword)
    EditText edtPassword;
    @BindView(R.id.txvForgotPassword)
    TextView txvForgotPassword;
    /**
     * Stays false (sign-up mode) until onCreateView reads the argument.
     */
    private boolean isSignIn = false;

    /*----------------------------------------------------------
    |
    |   CHEAT HANDLING
    |
    ----------------------------------------------------------*/
    @OnLongClick(R.id.edtEmail)
    boolean onEmailLongClicked() {
        // Returning false leaves the long click unconsumed, so the EditText's own long-press
        // handling still runs.
        return false;
    }

    public void handleSecondaryCheatActivate() {
        // Runs the same code as a long click on the email field.
        onEmailLongClicked();
    }

    /*----------------------------------------------------------
    |
    |   UI HANDLING
    |
    ----------------------------------------------------------*/
    @OnClick(R.id.txvForgotPassword)
    void forgotPasswordClicked() {
        // autoDismiss(false) keeps the dialog open after a button press. Each button callback
        // dismisses it explicitly, so an invalid email leaves the dialog up for correction.
        MaterialDialog dialogResetPassword = new MaterialDialog.Builder(getContext())
                .title(R.string.password_reset)
                .content(R.string.enter_your_email)
                .inputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS | InputType.TYPE_CLASS_TEXT)
                .positiveText(R.string.btn_reset_password)
                .negativeText(R.string.btn_cancel)
                .input(R.string.email_hint, 0, new MaterialDialog.InputCallback() {
                    // The typed email is read from the input field in the positive callback, not
                    // here.
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {

                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        closeActivitySoftKeyboard();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Zero means no error. Generated resource ids are positive, so any value
                        // above zero is a message to show.
                        int errorMsgId = 0;
                        String email = dialog.getInputEditText().getText().toString();

                        // Empty input is checked before format: an empty email reports the
                        // empty-email message, and anything else that fails EmailValidator reports
                        // the invalid-email message.
                        if (StringUtil.isEmpty(email)) {
                            errorMsgId = R.string.msg_account_empty_email;

                        } else {
                            // Create a validator
                            EmailValidator validator = EmailValidator.getInstance();
                            if (!validator.isValid(email)) {
                                errorMsgId = R.string.msg_account_invalid_email;
                            }
                        }
                        if (errorMsgId > 0) {
                            Toast.makeText(getContext(), errorMsgId, Toast.LENGTH_LONG).show();

                        } else {
                            dialog.dismiss();
                            closeActivitySoftKeyboard();
                            // The dialog and keyboard close first, and only then is the reset
                            // requested for the validated address.
                            accountHomeActivity.requestToResetPassword(email);
                        }
                    }
                })
                .autoDismiss(false)
                .build();
        dialogResetPassword.show();
    }

    @Override
    void onBackClicked() {
        closeActivitySoftKeyboard();
        // Back closes the keyboard and returns to the account home screen.
        accountHomeActivity.goToAccountHome();
    }

    @OnClick(R.id.txvNext)
    void onNext() {
        // The mode from the arguments decides whether the same two fields are sent as a log-in or
        // as a sign-up.
        if (isSignIn) {
            validateDataAndRequestLogin();
        } else {
            validateDataAndRequestSignUp();
        }
    }

    /*----------------------------------------------------------
    |
    |   FRAGMENT HANDLING
    |
    ----------------------------------------------------------*/
    public static SignUpFragment newInstance(boolean isSignIn) {
        Bundle args = new Bundle();
        // Using arguments, rather than a constructor parameter, keeps the mode in the Bundle that
        // onCreateView reads.
        args.putBoolean(EXTRA_IS_SIGN_IN, isSignIn);

        SignUpFragment signUpFragment = new SignUpFragment();
        signUpFragment.setArguments(args);

        return signUpFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        // A missing key reads as false, which selects sign-up mode.
        isSignIn = getArguments().getBoolean(EXTRA_IS_SIGN_IN);
        if (isSignIn) {
            // The forgot-password link is shown only in sign-in mode; in sign-up mode it keeps the
            // layout's own visibility.
            txvForgotPassword.setVisibility(View.VISIBLE);
        }

        edtEmail.requestFocus();

        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The keyboard is shown here, after focus was given to the email field in onCreateView.
        accountHomeActivity.showSoftKeyboard();
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.sign_up_fragment;
    }

    /*----------------------------------------------------------
    |
    |   LOGIC
    |
    ----------------------------------------------------------*/
    private void validateDataAndRequestSignUp() {
        // Only one message is shown, chosen in this order: both fields empty, then empty email,
        // then invalid email, then empty password. For example, "abc" with an empty password
        // reports only the invalid email, and an empty email with password "x" reports the empty
        // email.
        int errorMsgId = 0;
        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
        boolean isEmptyEmail = StringUtil.isEmpty(email);
        boolean isEmptyPassword = StringUtil.isEmpty(password);

        if (isEmptyEmail) {
            if (isEmptyPassword) errorMsgId = R.string.msg_account_empty_email_password;
            else errorMsgId = R.string.msg_account_empty_email;

        } else {
            // Create a validator
            EmailValidator validator = EmailValidator.getInstance();
            if (!validator.isValid(email)) {
                errorMsgId = R.string.msg_account_invalid_email;

            } else {
                if (isEmptyPassword) errorMsgId = R.string.msg_account_empty_password;
            }
        }

        if (errorMsgId > 0) {
            Toast.makeText(getContext(), errorMsgId, Toast.LENGTH_LONG).show();

        } else {
            // The request is reached only when errorMsgId is still zero.
            accountHomeActivity.requestToSignUp(email, password);
        }
    }

    /**
     * The checks and messages are the same as in validateDataAndRequestSignUp; only the final call
     * differs, sending a log-in request instead.
     */
    private void validateDataAndRequestLogin() {
        int errorMsgId = 0;
        String email = edtEmail.getText().toString();
        String password = edtPassword.getText().toString();
        boolean isEmptyEmail = StringUtil.isEmpty(email);
        boolean isEmptyPassword = StringUtil.isEmpty(password);

        if (isEmptyEmail) {
            if (isEmptyPassword) errorMsgId = R.string.msg_account_empty_email_password;
            else errorMsgId = R.string.msg_account_empty_email;

        } else {
            // Create a validator
            EmailValidator validator = EmailValidator.getInstance();
            if (!validator.isValid(email)) {
                errorMsgId = R.string.msg_account_invalid_email;

            } else {
                if (isEmptyPassword) errorMsgId = R.string.msg_account_empty_password;
            }
        }

        if (errorMsgId > 0) {
            Toast.makeText(getContext(), errorMsgId, Toast.LENGTH_LONG).show();

        } else {
            accountHomeActivity.requestToLogIn(email, password);
        }
    }
}
