/*
 * Binds the name and country text views into a ProfileFragment and routes clicks on the
 * edit-profile and logout buttons to it, passing the clicked view along. unbind, allowed once,
 * nulls the fields, removes both listeners, then clears the base binding.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class ProfileFragment_ViewBinding extends BaseFragment_ViewBinding {
    private ProfileFragment target;

    private View btnEditProfileView;
    private View btnLogoutView;

    @UiThread
    public ProfileFragment_ViewBinding(final ProfileFragment target, View source) {
        super(target, source);

        this.target = target;
        target.txvName = Utils.findRequiredViewAsType(source, R.id.txvName, "field 'txvName'", TextView.class);
        target.txvCountry = Utils.findRequiredViewAsType(source, R.id.txvCountry, "field 'txvCountry'", TextView.class);
        // The buttons are bound for clicks only; they are kept in fields so unbind can remove
        // their listeners.
        View view = Utils.findRequiredView(source, R.id.btnEditProfile, "method 'onEditProfileClicked'");
        btnEditProfileView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is forwarded because the fragment's handlers take a View
                // argument.
                target.onEditProfileClicked(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btnLogout, "method 'onLogoutClicked'");
        btnLogoutView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onLogoutClicked(p0);
            }
        });
    }

    @Override
    public void unbind() {
        ProfileFragment target = this.target;
        // A second unbind throws instead of running the teardown again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.txvName = null;
            target.txvCountry = null;

            btnEditProfileView.setOnClickListener(null);
            btnEditProfileView = null;
            btnLogoutView.setOnClickListener(null);
            btnLogoutView = null;

            // The base bindings are cleared only after this class has released its own.
            super.unbind();
        }
    }
}
