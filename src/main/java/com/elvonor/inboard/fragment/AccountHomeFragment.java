/*
 * Entry screen of the account flow, where each button hands off to the host AccountHomeActivity.
 * Sign-up and sign-in share openSignUp and differ only in its flag, while a long press on the
 * Facebook button logs out of the Facebook SDK. The base class sets accountHomeActivity only when
 * that activity is the host, so the click handlers need that host.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.OnClick;
import butterknife.OnLongClick;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.elvonor.inboard.R;
import com.elvonor.inboard.utils.LogUtil;

public class AccountHomeFragment extends BaseFragment {
    @OnClick(R.id.btnSignUp)
    void openSignUpScreen() {
        accountHomeActivity.openSignUp(false);
    }

    @OnClick(R.id.btnSignInFb)
    void openLoginWithFacebookScreen() {
        accountHomeActivity.openLoginWithFacebook();
    }

    @OnLongClick(R.id.btnSignInFb)
    boolean resetFacebookAccessToken() {
        Toast.makeText(getActivity(), "Log out and clear Facebook AccessToken!", Toast.LENGTH_LONG).show();
        LoginManager.getInstance().logOut();
        // Returning true consumes the long press, so the normal click to the Facebook login screen
        // does not also fire.
        return true;
    }

    @OnClick(R.id.btnSignIn)
    void openSignInScreen() {
        accountHomeActivity.openSignUp(true);
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.account_home_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        assert  view != null;

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        LogUtil.d2(TAG, "FB accessToken=" + accessToken);
    }
}
