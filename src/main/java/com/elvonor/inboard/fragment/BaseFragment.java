/*
 * Common base for the app's screens. onCreateView inflates the subclass's layout, binds it with
 * ButterKnife and keeps the Unbinder. onActivityCreated then records the host as mainActivity or
 * accountHomeActivity, depending on which it is, and marks the layout alive. onDestroyView clears
 * that flag, unbinds and closes the soft keyboard. The toolbar and disconnect views are optional
 * because not every layout has them, so code using them must cope with null.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;
import butterknife.Unbinder;

import com.elvonor.inboard.AccountHomeActivity;
import com.elvonor.inboard.BaseActivity;
import com.elvonor.inboard.MainActivity;
import com.elvonor.inboard.R;
import com.elvonor.inboard.utils.LogUtil;

public abstract class BaseFragment extends Fragment {
    /**
     * Taken from the runtime class, so log lines carry the subclass name.
     */
    protected final String TAG = this.getClass().getSimpleName();
    protected MainActivity mainActivity;
    protected AccountHomeActivity accountHomeActivity;
    @Nullable
    @BindView(R.id.txvNext)
    TextView txvNext;
    @Nullable
    @BindView(R.id.layoutBack)
    LinearLayout layoutBack;
    @Nullable
    @BindView(R.id.btnBack)
    ImageButton btnBack;
    @Nullable
    @BindView(R.id.txvTitle)
    TextView txvTitle;
    @Nullable
    @BindView(R.id.txvBack)
    TextView txvBack;
    @Nullable
    @BindView(R.id.disConnectView)
    View disConnectView;
    /**
     * True only between onActivityCreated and onDestroyView.
     */
    public boolean isFragmentLayoutAlive = false;
    private Unbinder unbinder;

    @LayoutRes
    protected abstract int getContainerViewId();

    @OnClick(R.id.layoutBack)
    @Optional
    void onBackClicked() {
        handleButtonGoBack();
    }

    @OnClick(R.id.btnHowToConnect)
    @Optional
    void btnHowToConnectClicked() {
        // Does nothing when the host is not a MainActivity, such as on the account screens.
        if (mainActivity != null) {
            mainActivity.openConnectInstructionFragment();
        }
    }

    @OnClick(R.id.txvLearnMore)
    @Optional
    void btnLearnMoreClicked() {
        if (mainActivity != null) {
            mainActivity.openWebPage("https://www.vendor.example/products/m1-electric-skateboard");
        }
    }

    /**
     * The host must extend BaseActivity, since the cast throws otherwise, and the back action is
     * passed to it with false.
     */
    protected void handleButtonGoBack() {
        LogUtil.d2(this.getClass().getSimpleName(), "handleButtonGoBack() -> will let " + getActivity().getClass().getSimpleName() + " handle BACK action instead");
        ((BaseActivity) getActivity()).handleGoBack(false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isFragmentLayoutAlive = true;

        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
        }
        if (getActivity() instanceof AccountHomeActivity) {
            accountHomeActivity = (AccountHomeActivity) getActivity();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(getContainerViewId(), container, false);
        unbinder = ButterKnife.bind(this, view);

        // A clickable root consumes touches, so taps on this screen do not reach views beneath it,
        // and the opaque background hides them.
        view.setClickable(true);
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.colorBackground));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // An invisible back arrow keeps its space, so its width is cut to the toolbar margin and
        // the back label's padding is removed. txvBack must exist whenever btnBack does.
        if (btnBack != null && btnBack.getVisibility() == View.INVISIBLE) {
            btnBack.getLayoutParams().width = getResources().getDimensionPixelSize(R.dimen.toolbar_margin_left_right);

            txvBack.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        isFragmentLayoutAlive = false;

        if (unbinder != null) {
            unbinder.unbind();
        }
        // Runs after unbinding and needs the fragment still attached to a BaseActivity.
        closeActivitySoftKeyboard();
    }

    public void onResumeFragment() {
        LogUtil.d2(TAG, "onResumeFragment");
    }

    protected void closeActivitySoftKeyboard() {
        ((BaseActivity) getActivity()).closeSoftKeyboard();
    }

    public void toggleDisConnectView(boolean show) {
        LogUtil.d2(TAG, this.getClass().getSimpleName() + ":toggleDisConnectView() @show=" + show + " @view=" + disConnectView);
        // After unbind, or on a layout without this view, the call is a no-op.
        if (disConnectView != null) {
            disConnectView.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
