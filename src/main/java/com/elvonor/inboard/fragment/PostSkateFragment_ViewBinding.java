/*
 * Connects a PostSkateFragment to its inflated layout. The constructor finds the profile-name,
 * edit and help-center views inside the given root, stores the profile-name text view on the
 * fragment, and routes each view's clicks to a fragment method. unbind undoes this once: it
 * detaches the listeners and drops every reference, then lets the base binding clear its own.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class PostSkateFragment_ViewBinding extends BaseFragment_ViewBinding {
    /**
     * Set by the constructor and nulled by unbind; null means the bindings are already cleared.
     */
    private PostSkateFragment target;

    /**
     * Kept only so unbind can remove the click listener later.
     */
    private View txvProfileNameView;
    private View txvEditView;
    private View txvHelpCenterView;

    @UiThread
    public PostSkateFragment_ViewBinding(final PostSkateFragment target, View source) {
        // The base binding runs first, so its shared views are bound before this subclass adds its
        // own.
        super(target, source);

        this.target = target;

        View view;
        // Butter Knife throws an IllegalStateException naming this description if the layout lacks
        // the id, so a missing view fails at bind time instead of on first click.
        view = Utils.findRequiredView(source, R.id.txvProfileName,
                "field 'txvProfileName' and method 'onProfileNameClicked'");
        target.txvProfileName = Utils.castView(view, R.id.txvProfileName, "field 'txvProfileName'", TextView.class);
        txvProfileNameView = view;
        // The debouncing listener ignores further clicks until the main thread has handled the one
        // in progress.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onProfileNameClicked();
            }
        });
        // Bound for its click only; no fragment field receives this view.
        view = Utils.findRequiredView(source, R.id.txvEdit, "method 'onSettingClicked'");
        txvEditView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onSettingClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.txvHelpCenter, "method 'onHelpClicked'");
        txvHelpCenterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHelpClicked();
            }
        });
    }

    @Override
    public void unbind() {
        PostSkateFragment target = this.target;
        // A second unbind call stops here with an exception instead of running the teardown again.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.txvProfileName = null;

            txvProfileNameView.setOnClickListener(null);
            txvProfileNameView = null;
            txvEditView.setOnClickListener(null);
            txvEditView = null;
            txvHelpCenterView.setOnClickListener(null);
            txvHelpCenterView = null;

            super.unbind();
        }
    }
}
