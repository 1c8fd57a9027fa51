package com.elvonor.inboard.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import com.elvonor.inboard.callback.CustomViewCallBack;

/**
 * Base of the custom views that inflate one layout into themselves and report clicks through a
 * CustomViewCallBack. Inflating and binding run inside the constructor, so a subclass's field
 * initialisers already see the bound views.
 */
public abstract class BaseFrameLayout extends FrameLayout {
    // A field initialiser of this class, so it is set before the constructor body calls init().
    protected String TAG = getClass().getSimpleName();

    /**
     * Raw type: the hosts pass themselves or anonymous raw callbacks, and the views send a null
     * payload.
     */
    protected CustomViewCallBack listener;

    public BaseFrameLayout(@NonNull Context context) {
        super(context);
        initLayout();
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    public BaseFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initLayout();
    }

    private void initLayout() {
        init();
        afterInitLayoutDone();
    }

    @LayoutRes
    protected abstract int getLayoutId();

    /**
     * Inflates getLayoutId() into this view and binds it. Subclasses that override it call
     * super.init() first and may then use the bound views. The binding is never undone: the hosts
     * detach and re-attach the same instances and keep calling them while detached.
     */
    protected void init() {
        LayoutInflater.from(getContext()).inflate(getLayoutId(), this, true);
        ButterKnife.bind(this);
    }

    /**
     * Hook called once after init(); the default does nothing.
     */
    protected void afterInitLayoutDone() {
    }

    public void setCustomViewListener(CustomViewCallBack listener) {
        this.listener = listener;
    }
}
