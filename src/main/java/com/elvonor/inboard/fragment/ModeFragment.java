/*
 * Shows four mode tabs, each a LinearLayout with an icon button and a label, above a ModeView held
 * in modeContainer. onCreateView reads the three tab colors, adds the ModeView and then selects
 * the beginner tab itself, so the colors and modeView exist before any tap reaches onModeTabClick.
 * Every tap, routed through the generated binding, repaints all four tabs and passes the chosen
 * mode's title and numbers to ModeView.updateText.
 */
package com.elvonor.inboard.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elvonor.inboard.R;
import com.elvonor.inboard.view.ModeView;

public class ModeFragment extends BaseFragment {
    @BindView(R.id.btnBeginMode)
    ImageButton btnBeginMode;
    @BindView(R.id.btnAdvanceMode)
    ImageButton btnAdvanceMode;
    @BindView(R.id.btnEcoMode)
    ImageButton btnEcoMode;
    @BindView(R.id.btnCustomMode)
    ImageButton btnCustomMode;
    @BindView(R.id.txvBeginMode)
    TextView txvBeginMode;
    @BindView(R.id.txvAdvanceMode)
    TextView txvAdvanceMode;
    @BindView(R.id.txvEcoMode)
    TextView txvEcoMode;
    @BindView(R.id.txvCustomMode)
    TextView txvCustomMode;
    @BindView(R.id.layoutBeginMode)
    LinearLayout layoutBeginMode;
    @BindView(R.id.layoutAdvanceMode)
    LinearLayout layoutAdvanceMode;
    @BindView(R.id.layoutEcoMode)
    LinearLayout layoutEcoMode;
    @BindView(R.id.layoutCustomMode)
    LinearLayout layoutCustomMode;
    @BindView(R.id.modeContainer)
    FrameLayout modeContainer;

    /**
     * Resolved once in onCreateView; colorTabSelected tints both the chosen icon and its label.
     */
    private int colorTabUnselected, colorTabSelected, colorTextUnselected;
    private ModeView modeView;

    /**
     * Works in two passes, greying every icon and label and then coloring only the clicked tab, so
     * a previously selected tab never stays highlighted.
     */
    @OnClick({R.id.layoutBeginMode, R.id.layoutAdvanceMode, R.id.layoutCustomMode, R.id.layoutEcoMode})
    public void onModeTabClick(View view) {
        btnBeginMode.setColorFilter(colorTabUnselected);
        btnAdvanceMode.setColorFilter(colorTabUnselected);
        btnEcoMode.setColorFilter(colorTabUnselected);
        btnCustomMode.setColorFilter(colorTabUnselected);
        txvBeginMode.setTextColor(colorTextUnselected);
        txvAdvanceMode.setTextColor(colorTextUnselected);
        txvEcoMode.setTextColor(colorTextUnselected);
        txvCustomMode.setTextColor(colorTextUnselected);

        ImageButton imgButton = null;
        TextView txvButton = null;

        // Matches the clicked layout's id; for example, a tap on layoutAdvanceMode picks
        // btnAdvanceMode and txvAdvanceMode and sends the advance title with 20 and 70 to the
        // ModeView.
        switch (view.getId()) {
            case R.id.layoutBeginMode:
                imgButton = btnBeginMode;
                txvButton = txvBeginMode;
                modeView.updateText(getString(R.string.str_beginner), 8, 30);
                break;
            case R.id.layoutAdvanceMode:
                imgButton = btnAdvanceMode;
                txvButton = txvAdvanceMode;
                modeView.updateText(getString(R.string.str_advance), 20, 70);
                break;
            case R.id.layoutEcoMode:
                imgButton = btnEcoMode;
                txvButton = txvEcoMode;
                modeView.updateText(getString(R.string.str_eco), 23, 90);
                break;
            case R.id.layoutCustomMode:
                imgButton = btnCustomMode;
                txvButton = txvCustomMode;
                // The custom tab uses the five-argument updateText overload, with two values more
                // than the other tabs.
                modeView.updateText(getString(R.string.str_custom), 24, 100, 20, 70);
                break;

            // Any other id leaves both references null, so every tab stays in the unselected
            // colors and the ModeView keeps its text.
            default:
                break;
        }

        if (imgButton != null) {
            imgButton.setColorFilter(colorTabSelected);
        }

        if (txvButton != null) {
            txvButton.setTextColor(colorTabSelected);
        }
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.mode_fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        btnBack.setVisibility(View.INVISIBLE);
        txvNext.setVisibility(View.INVISIBLE);
        txvBack.setText(getString(R.string.btn_done));
        txvTitle.setText(getString(R.string.str_mode_setting));

        colorTabUnselected = ContextCompat.getColor(getContext(), R.color.colorUnselectTabBar);
        colorTabSelected = ContextCompat.getColor(getContext(), R.color.colorAppRed);
        colorTextUnselected = ContextCompat.getColor(getContext(), R.color.colorModeTextUnselect);

        // The ModeView is created in code rather than inflated, and each onCreateView call adds a
        // new one.
        modeView = new ModeView(getContext());
        modeContainer.addView(modeView);
        // Calling the handler directly with layoutBeginMode selects the beginner tab at start,
        // exactly as a tap would, without going through the debounced listener.
        onModeTabClick(layoutBeginMode);
        return view;
    }


}
