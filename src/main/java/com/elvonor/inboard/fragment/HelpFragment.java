/*
 * Shows the layout named by getContainerViewId and relabels the shared header: the title reads
 * help, the next label reads contact us, the back label reads cancel, and the back arrow is
 * hidden.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvonor.inboard.R;

public class HelpFragment extends BaseFragment {

    @Override
    protected int getContainerViewId() {
        return R.layout.help_fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // INVISIBLE keeps the arrow's space in the header, unlike GONE.
        btnBack.setVisibility(View.INVISIBLE);
        txvTitle.setText(getString(R.string.str_help));
        txvNext.setText(getString(R.string.contact_us));
        txvBack.setText(getString(R.string.btn_cancel));
        return view;
    }

    private void buildZendeskHelpCenter() {
    }


}
