package com.elvonor.inboard;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.auth0.android.Auth0;
import com.auth0.android.authentication.AuthenticationAPIClient;
import com.auth0.android.authentication.AuthenticationException;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.request.AuthenticationRequest;
import com.auth0.android.result.Authentication;
import com.auth0.android.result.UserProfile;
import com.elvonor.inboard.fragment.AccountHomeFragment;
import com.elvonor.inboard.fragment.BaseFragment;
import com.elvonor.inboard.fragment.EditProfileFragment;
import com.elvonor.inboard.fragment.SignUpFragment;
import com.elvonor.inboard.storage.ProfileProvider;
import com.elvonor.inboard.storage.SharedPref;
import com.elvonor.inboard.utils.FragmentUtil;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * The launcher and the host of the account screens: sign up, log in (email or Facebook), password
 * reset and the profile creation. A stored user goes straight on to MainActivity.
 */
public class AccountHomeActivity extends BaseActivity {

    /**
     * The Auth0 connection that Auth0 exchanges Facebook access tokens on.
     */
    private static final String CONNECTION_FACEBOOK = "facebook";

    private FragmentUtil fragmentUtil;
    /**
     * The screen in the container now; each screen replaces the one before it.
     */
    private BaseFragment currentFragment;
    private AuthenticationAPIClient authenticationClient;
    private String databaseConnection;
    /**
     * Receives the Facebook login result from onActivityResult.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initCheatActivator();

        // A user who signed in before (credential and profile stored) skips the account flow.
        if (SharedPref.getUserCredential(this) != null && SharedPref.getUserProfile(this) != null) {
            LogUtil.d2(TAG, "onCreate() found a stored user, open MainActivity");
            openMainActivity();
            return;
        }

        setContentView(R.layout.activity_account_home);
        // Reads com_auth0_client_id and com_auth0_domain from the string resources.
        authenticationClient = new AuthenticationAPIClient(new Auth0(this));
        databaseConnection = getString(R.string.com_auth0_database_connection);
        initFacebookLogin();

        fragmentUtil = new FragmentUtil(getSupportFragmentManager(), R.id.containerAccount);
        showAccountFragment(new AccountHomeFragment(), "onCreate");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The Facebook login screen answers here; the manager hands it to the callback below.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /*----------------------------------------------------------
    |
    |   NAVIGATION
    |
    ----------------------------------------------------------*/
    public void openSignUp(boolean isSignIn) {
        showAccountFragment(SignUpFragment.newInstance(isSignIn), "openSignUp");
    }

    /**
     * Drops the sign-up or profile screen and shows the account home again.
     */
    public void goToAccountHome() {
        showAccountFragment(new AccountHomeFragment(), "goToAccountHome");
    }

    @Override
    public void handleGoBack(boolean isHardwareBack) {
        LogUtil.d2(TAG, "handleGoBack() @isHardwareBack=" + isHardwareBack + " @current=" + currentFragment);
        if (currentFragment instanceof AccountHomeFragment) {
            finish();
        } else {
            closeSoftKeyboard();
            goToAccountHome();
        }
    }

    @Override
    protected void handlePrimaryCheatActivate() {
    }

    @Override
    protected void handleSecondaryCheatActivate() {
        if (currentFragment instanceof SignUpFragment) {
            ((SignUpFragment) currentFragment).handleSecondaryCheatActivate();
        }
    }

    /**
     * The new profile is stored (create mode of EditProfileFragment), so the app can start.
     */
    @Override
    protected void onProfileInfoUpdated() {
        openMainActivity();
    }

    /**
     * Replaces whatever the container shows, so at most one account screen exists at a time.
     */
    private void showAccountFragment(BaseFragment fragment, String from) {
        currentFragment = fragment;
        fragmentUtil.replaceFragment(fragment, from);
    }

    private void openMainActivity() {
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    /*----------------------------------------------------------
    |
    |   ACCOUNT REQUESTS
    |
    ----------------------------------------------------------*/
    public void requestToSignUp(String email, String password) {
        // Auth0 creates the user, then logs it in on the same connection.
        signIn(authenticationClient.signUp(email, password, databaseConnection), "requestToSignUp");
    }

    public void requestToLogIn(String email, String password) {
        signIn(authenticationClient.login(email, password, databaseConnection), "requestToLogIn");
    }

    public void requestToResetPassword(final String email) {
        authenticationClient.resetPassword(email, databaseConnection)
                .start(new BaseCallback<Void, AuthenticationException>() {
                    @Override
                    public void onSuccess(Void payload) {
                        LogUtil.d2(TAG, "requestToResetPassword() sent for " + email);
                        showToastOnUiThread("We've sent you an email to reset your password.");
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        LogUtil.e2(TAG, "requestToResetPassword() failed:\n" + StringUtil.toString(error));
                        showToastOnUiThread("Password reset failed: " + error.getDescription());
                    }
                });
    }

    public void openLoginWithFacebook() {
        // The result comes back through onActivityResult to the callback of initFacebookLogin.
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    /**
     * Registered in onCreate, so a Facebook result reaches it even when this activity was
     * recreated while the Facebook screen was shown.
     */
    private void initFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                LogUtil.d2(TAG, "Facebook login succeeded:\n" + StringUtil.toString(loginResult));
                // Auth0 turns the Facebook access token into its own credentials.
                signIn(authenticationClient.loginWithOAuthAccessToken(
                        loginResult.getAccessToken().getToken(), CONNECTION_FACEBOOK), "facebook");
            }

            @Override
            public void onCancel() {
                LogUtil.d2(TAG, "Facebook login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                LogUtil.e2(TAG, "Facebook login failed: " + error);
                Toast.makeText(AccountHomeActivity.this, "Facebook login failed: " + error.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Runs an Auth0 sign-in, then reads the user's profile (with its user metadata) with the new
     * access token. Both come back on a background thread.
     */
    private void signIn(AuthenticationRequest request, final String from) {
        authenticationClient.getProfileAfter(request)
                .start(new BaseCallback<Authentication, AuthenticationException>() {
                    @Override
                    public void onSuccess(final Authentication authentication) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onSignedIn(authentication, from);
                            }
                        });
                    }

                    @Override
                    public void onFailure(AuthenticationException error) {
                        LogUtil.e2(TAG, from + " failed:\n" + StringUtil.toString(error));
                        showToastOnUiThread("Sign in failed: " + error.getDescription());
                    }
                });
    }

    /**
     * Stores the user, then opens the app when the profile already has a name, else the profile
     * creation screen (EditProfileFragment reads the stored profile).
     */
    private void onSignedIn(Authentication authentication, String from) {
        UserProfile userProfile = authentication.getProfile();
        LogUtil.d2(TAG, from + " succeeded:\n" + StringUtil.toString(userProfile));
        SharedPref.saveUserCredential(this, authentication.getCredentials());
        SharedPref.saveUserProfile(this, userProfile);

        if (StringUtil.isNotEmpty(new ProfileProvider(userProfile).fullName)) {
            openMainActivity();
        } else {
            closeSoftKeyboard();
            showAccountFragment(new EditProfileFragment(), from);
        }
    }

    private void showToastOnUiThread(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AccountHomeActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
