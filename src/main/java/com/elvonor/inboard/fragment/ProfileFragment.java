/*
 * Shows the signed-in user's name and country from the profile saved in shared preferences. Its
 * buttons hand edit-profile and sign-out off to the main activity. onCreateView sets up the
 * inherited header bar, then fills the fields by calling onResumeFragment, which can run again
 * later to refresh them.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.auth0.android.result.UserProfile;
import com.elvonor.inboard.R;
import com.elvonor.inboard.storage.ProfileProvider;
import com.elvonor.inboard.storage.SharedPref;
import com.elvonor.inboard.utils.LogUtil;
import com.elvonor.inboard.utils.StringUtil;

/**
 * The type Profile fragment.
 */
public class ProfileFragment extends BaseFragment {

    @BindView(R.id.txvName)
    TextView txvName;

    @BindView(R.id.txvCountry)
    TextView txvCountry;

    @Override
    protected int getContainerViewId() {
        return R.layout.profile_fragment;
    }

    @OnClick(R.id.btnEditProfile)
    void onEditProfileClicked(View v) {
        mainActivity.openEditProfileFragment();
    }

    @OnClick(R.id.btnLogout)
    void onLogoutClicked(View v) {
        mainActivity.signOutFromApp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorProfileBackground));
        // In the header, the back text takes the done string while the back button and next text
        // are hidden.
        txvBack.setText(getString(R.string.btn_done));
        btnBack.setVisibility(View.INVISIBLE);
        txvTitle.setText(getString(R.string.str_profile));
        txvTitle.setAllCaps(true);
        txvNext.setVisibility(View.INVISIBLE);
        // Called here so the fields are filled as soon as the views exist, not only on a later
        // resume.
        onResumeFragment();
        return view;
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
        LogUtil.d2(TAG, "on resume fragment profile fragment");
        UserProfile userProfile = SharedPref.getUserProfile(getContext());
        // Without a saved profile the fields are left untouched and show whatever the layout
        // holds.
        if (userProfile != null) {
            ProfileProvider profileProvider = new ProfileProvider(userProfile);
            // An empty value hides its field with GONE, so the row also gives up its space. The
            // name is trimmed before display; the country is shown as stored.
            if (StringUtil.isNotEmpty(profileProvider.fullName)) {
                txvName.setVisibility(View.VISIBLE);
                txvName.setText(profileProvider.fullName.trim());
            } else {
                txvName.setVisibility(View.GONE);
            }

            if (StringUtil.isNotEmpty(profileProvider.country)) {
                txvCountry.setVisibility(View.VISIBLE);
                txvCountry.setText(profileProvider.country);
            } else {
                txvCountry.setVisibility(View.GONE);
            }
        }
    }


}
