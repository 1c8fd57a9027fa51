/*
 * Binds the fragment's containerControl frame layout on construction and nulls it on unbind, which
 * may run only once. The base binding is set up first and torn down last.
 */
package com.elvonor.inboard.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.internal.Utils;

import com.elvonor.inboard.R;

public class PreControlSkateFragment_ViewBinding extends BaseFragment_ViewBinding {
    private PreControlSkateFragment target;

    @UiThread
    public PreControlSkateFragment_ViewBinding(PreControlSkateFragment target, View source) {
        super(target, source);

        this.target = target;

        // Fails at bind time if the layout has no containerControl or that view is not a
        // FrameLayout.
        target.containerLayout = Utils.findRequiredViewAsType(source, R.id.containerControl, "field 'containerLayout'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        PreControlSkateFragment target = this.target;
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        } else {
            this.target = null;
            target.containerLayout = null;

            super.unbind();
        }
    }
}
