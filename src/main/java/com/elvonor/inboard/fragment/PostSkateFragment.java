/*
 * Post-ride screen that shows the saved user's name, a result view with fixed average speed, top
 * speed and battery values, and buttons for profile, settings and help. onResumeFragment reloads
 * the profile from SharedPref and is also called from onCreateView, so the name is filled when the
 * view is first built. Help opens the Zendesk support screen with the user's name and email
 * attached, and does nothing without a saved profile.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.elvonor.inboard.utils.StringUtil;
import com.elvonor.inboard.view.PostSkateResultView;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

public class PostSkateFragment extends BaseFragment {

    @BindView(R.id.txvProfileName)
    TextView txvProfileName;

    private ProfileProvider profileProvider;
    private UserProfile userProfile;

    @OnClick(R.id.txvProfileName)
    void onProfileNameClicked() {
        mainActivity.openProfileFragment();
    }

    @OnClick(R.id.imgBtnSetting)
    void onSettingClicked() {
        mainActivity.openSettingFragment();
    }

    @OnClick(R.id.imgBtnHelp)
    void onHelpClicked() {
        if (userProfile != null) {
            // Name and email are each added only when non-empty, so the identity may carry either,
            // both or neither.
            AnonymousIdentity.Builder builder = new AnonymousIdentity.Builder();
            if (profileProvider != null && StringUtil.isNotEmpty(profileProvider.fullName)) {
                builder.withNameIdentifier(profileProvider.fullName);
            }
            if (StringUtil.isNotEmpty(userProfile.getEmail())) {
                builder.withEmailIdentifier(userProfile.getEmail());
            }
            Identity identity = builder.build();
            // The identity is set on the shared config before the support activity opens, so that
            // screen starts with it.
            ZendeskConfig.INSTANCE.setIdentity(identity);
            new SupportActivity.Builder()
                    .show(mainActivity);
        }
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.post_skate_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        onResumeFragment();

        PostSkateResultView postRideResultView = (PostSkateResultView) view.findViewById(R.id.postRideResult);
        postRideResultView.setAverageSpeed(12);
        postRideResultView.setTopSpeed(22);
        postRideResultView.setBatteryRemaining(20);
        postRideResultView.updateAll();

        return view;
    }

    @Override
    public void onResumeFragment() {
        super.onResumeFragment();
        // When no profile is saved, userProfile becomes null, which disables help, while
        // profileProvider and the shown name keep their earlier values.
        userProfile = SharedPref.getUserProfile(getContext());
        if (userProfile != null) {
            profileProvider = new ProfileProvider(userProfile);
            if (StringUtil.isNotEmpty(profileProvider.fullName)) {
                // The full name is trimmed only for display; help sends it untrimmed.
                txvProfileName.setText(profileProvider.fullName.trim());
            } else {
                txvProfileName.setText(getString(R.string.str_profile));
            }
        }
    }
}
