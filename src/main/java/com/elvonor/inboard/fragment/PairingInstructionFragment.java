/*
 * Shows pairing instructions in a DiscreteScrollView, with a dot image tracking the current page
 * and a looping frame animation that plays on a tapped "show me". onCreateView wires the adapter
 * and the scroll and item listeners, then loads the animation frames in a background AsyncTask. A
 * tap made before loading ends is recorded in isPlayFrame and played from onPostExecute;
 * scrolling, a tap outside or destroying the view stops the animation and restores the label
 * color. The skip label closes the fragment through mainActivity.
 */
package com.elvonor.inboard.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elvonor.inboard.R;
import com.elvonor.inboard.adapter.ViewPairingAdapter;
import com.elvonor.inboard.utils.LogUtil;
import com.yarolegovich.discretescrollview.DiscreteScrollView;

public class PairingInstructionFragment extends BaseFragment {
    @BindView(R.id.imvPairingDot)
    ImageView imvPairingDot;
    @BindView(R.id.viewPairingScrollView)
    DiscreteScrollView viewPairingScrollView;

    /**
     * addFrame takes milliseconds, so with all 88 frames one loop lasts 88 × 200 = 17,600 ms.
     */
    private final int FRAME_DURATION = 200;
    private AnimationDrawable animationDrawable;
    private ImageView currentImageView;
    private TextView currentTextView;
    private int textColorDefault;
    private int textColorOverlay;
    /**
     * isLoadFrameComplete only ever turns true, once loading has finished; isPlayFrame marks a
     * pending tap and is cleared by stopAnimation.
     */
    private boolean isLoadFrameComplete = false, isPlayFrame = false;

    @OnClick(R.id.txvNext)
    void onSkipClicked() {
        mainActivity.closeMainFragment();
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.pairing_instruction_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        txvTitle.setText(getString(R.string.how_to_connect));
        // The back control is hidden, so this screen offers only skip.
        layoutBack.setVisibility(View.INVISIBLE);

        txvNext.setText(getString(R.string.btn_skip));

        animationDrawable = new AnimationDrawable();
        // Not one-shot, so the frames loop until stopAnimation stops them.
        animationDrawable.setOneShot(false);
        textColorDefault = Color.WHITE;
        textColorOverlay = ContextCompat.getColor(getContext(), R.color.textColorInstructionOverlay);

        ViewPairingAdapter adapter = new ViewPairingAdapter();
        viewPairingScrollView.setAdapter(adapter);
        adapter.setOnViewPairingListener(new ViewPairingAdapter.OnViewPairingShowMe() {
            @Override
            public void onShowMe(TextView textView, ImageView imageView) {
                // While frames are still loading, the tapped views and the request are remembered,
                // and onPostExecute starts the animation on them.
                currentImageView = imageView;
                currentTextView = textView;
                if (isLoadFrameComplete) {
                    startAnimation();
                } else {
                    isPlayFrame = true;
                }
            }

            @Override
            public void onClickOutSide() {
                stopAnimation();
            }
        });

        viewPairingScrollView.addScrollStateChangeListener(new DiscreteScrollView.ScrollStateChangeListener<RecyclerView.ViewHolder>() {
            @Override
            public void onScrollStart(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {
            }

            @Override
            public void onScrollEnd(@NonNull RecyclerView.ViewHolder currentItemHolder, int adapterPosition) {

            }

            // Any scroll movement, even a small one, stops the animation so it does not keep
            // playing on a page that is leaving the screen.
            @Override
            public void onScroll(float scrollPosition, int currentPosition, int newPosition, @Nullable RecyclerView.ViewHolder currentHolder, @Nullable RecyclerView.ViewHolder newCurrent) {
                LogUtil.d2(TAG, "onScroll @scrollPosition=" + scrollPosition + " @currentPosition=" + currentPosition + " @newPosition=" + newPosition);
                stopAnimation();
            }
        });

        viewPairingScrollView.addOnItemChangedListener(new DiscreteScrollView.OnItemChangedListener<ViewPairingAdapter.ViewHolder>() {
            @Override
            public void onCurrentItemChanged(@Nullable ViewPairingAdapter.ViewHolder holder, int position) {
                // Only positions 0 and 1 have dot images; any other position leaves the previous
                // dot shown.
                switch (position) {
                    case 0:
                        imvPairingDot.setImageResource(R.drawable.view_pairing_step1_dot);
                        break;
                    case 1:
                        imvPairingDot.setImageResource(R.drawable.view_pairing_step2_dot);
                        break;
                }
            }
        });

        //Begin: Load images in the background
        // Read here on the main thread: the worker may run after the fragment has left its activity.
        final Resources res = getResources();
        final String pack = getContext().getPackageName();
        // doInBackground adds the frames off the main thread; onPostExecute runs on the main
        // thread, where it marks loading done and plays a tap made while waiting.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                initImageFrame(res, pack);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                isLoadFrameComplete = true;
                if (isPlayFrame) {
                    startAnimation();
                }
            }
        }.execute();

        //End: Load images
        return view;
    }

    /**
     * One AnimationDrawable is shared by all pages, so it becomes the background of whichever
     * image the last tap supplied, and that tap's label switches to the overlay color.
     */
    private void startAnimation() {
        if (currentImageView != null) {
            currentImageView.setVisibility(View.VISIBLE);
            currentImageView.setBackground(animationDrawable);
        }
        if (currentTextView != null) {
            currentTextView.setTextColor(textColorOverlay);
        }
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }
    }

    /**
     * May run before any "show me" tap or several times in a row, because each step is guarded.
     * A tap that waits for the frames is dropped too.
     */
    private void stopAnimation() {
        isPlayFrame = false;
        if (currentImageView != null) {
            currentImageView.setVisibility(View.GONE);
        }
        if (currentTextView != null) {
            currentTextView.setTextColor(textColorDefault);
        }
        if (animationDrawable.isRunning()) {
            animationDrawable.stop();
        }
    }

    /**
     * Runs on the worker thread with the Resources and package name read beforehand. Frame i is
     * looked up by name and appended with FRAME_DURATION, so frames play in numeric order 1, 2, …
     * 88.
     */
    private void initImageFrame(Resources res, String pack) {
        // Frames are drawables named onboard_m1_pairing_1 .. onboard_m1_pairing_88
        // Loading ends early if the fragment leaves its activity, and the drawable then holds
        // fewer than 88 frames.
        for (int i = 1; i <= 88 && getActivity() != null; i++) {
            String drawableName = "onboard_m1_pairing_" + i;
            // getIdentifier returns 0 for a name that has no drawable, and getDrawable then throws
            // Resources.NotFoundException.
            int imageResource = res.getIdentifier(drawableName, "drawable", pack);
            // The two-argument getDrawable with a null theme exists from API 21; older devices use
            // the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                animationDrawable.addFrame(res.getDrawable(imageResource, null), FRAME_DURATION);
            } else {
                animationDrawable.addFrame(res.getDrawable(imageResource), FRAME_DURATION);
            }
        }
    }

    /**
     * Stops the loop and restores the label color when the view goes away, so no animation keeps
     * running on removed views.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopAnimation();
    }
}
