package com.elvonor.inboard;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.auth0.android.Auth0;
import com.auth0.android.callback.BaseCallback;
import com.auth0.android.management.ManagementException;
import com.auth0.android.management.UsersAPIClient;
import com.auth0.android.result.Credentials;
import com.auth0.android.result.UserProfile;
import com.elvonor.inboard.storage.SharedPref;
import com.elvonor.inboard.utils.CheatActivator;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;

import java.util.Map;

/**
 * Host of every fragment: back navigation, the soft keyboard, the profile update and the cheat
 * key handling that all screens share.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    /**
     * Created in onCreate of each host; the volume keys go through it first.
     */
    public CheatActivator cheatActivator;

    /**
     * @param isHardwareBack - true for the device's back key, false for the toolbar back
     */
    public abstract void handleGoBack(boolean isHardwareBack);

    protected abstract void handlePrimaryCheatActivate();

    protected abstract void handleSecondaryCheatActivate();

    /**
     * The cheat window (see CheatActivator) starts here, so call this early in onCreate.
     */
    protected void initCheatActivator() {
        cheatActivator = new CheatActivator(TAG, false, new CheatActivator.Callback() {
            @Override
            public void onPrimaryCheatActivate() {
                handlePrimaryCheatActivate();
            }

            @Override
            public void onSecondaryCheatActivate() {
                handleSecondaryCheatActivate();
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A volume key used by the cheat does not change the volume
        if (cheatActivator != null && cheatActivator.onKeyUp(keyCode)) {
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        handleGoBack(true);
    }

    public void closeSoftKeyboard() {
        // Also called while a fragment's view is destroyed, when the window may have no focus
        View view = getCurrentFocus();
        if (view == null && getWindow() != null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public void showSoftKeyboard() {
        View view = getCurrentFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (view != null && imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Sends the profile metadata to Auth0 with the stored token, stores the profile it answers
     * and then lets the host go on (onProfileInfoUpdated). Failures show a toast.
     */
    public void requestToUpdateProfileInfo(String profileId, Map<String, Object> userMetadata) {
        Credentials credentials = SharedPref.getUserCredential(this);
        if (credentials == null) {
            LogUtil.e2(TAG, "requestToUpdateProfileInfo() but there is no stored credential");
            Toast.makeText(this, "Please sign in again", Toast.LENGTH_LONG).show();
            return;
        }
        // The id token identifies the user to Auth0's users API; the access token is the fallback.
        String token = StringUtil.isNotEmpty(credentials.getIdToken())
                ? credentials.getIdToken() : credentials.getAccessToken();

        new UsersAPIClient(new Auth0(this), token)
                .updateMetadata(profileId, userMetadata)
                .start(new BaseCallback<UserProfile, ManagementException>() {
                    @Override
                    public void onSuccess(UserProfile userProfile) {
                        // Auth0 answers on a background thread; the hosts change screens on the
                        // main thread.
                        SharedPref.saveUserProfile(BaseActivity.this, userProfile);
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onProfileInfoUpdated();
                            }
                        });
                    }

                    @Override
                    public void onFailure(final ManagementException error) {
                        LogUtil.e2(TAG, "requestToUpdateProfileInfo() failed:\n" + StringUtil.toString(error));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(BaseActivity.this, "Profile update failed: "
                                        + error.getDescription(), Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                });
    }

    /**
     * Called on the main thread once the new profile is stored; each host goes on from there.
     */
    protected abstract void onProfileInfoUpdated();
}
