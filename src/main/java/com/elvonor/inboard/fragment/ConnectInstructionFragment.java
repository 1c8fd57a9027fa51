package com.elvonor.inboard.fragment;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elvonor.inboard.R;

/**
 * "How to connect" screen. Tapping the knock image shows an overlay that loops a frame animation,
 * and tapping the overlay or the background hides it.
 */
public class ConnectInstructionFragment extends BaseFragment {

    @BindView(R.id.imvParingKnock)
    ImageView imvParingNock;
    @BindView(R.id.txvInstruction)
    TextView txvInstruction;
    private int textColorDefault;
    private int textColorOverlay;

    /**
     * In milliseconds. 83 frames × 200 ms gives about 16.6 s per loop.
     */
    private final int FRAME_DURATION = 200;
    private AnimationDrawable animationDrawable;

    /**
     * Both flags are written only on the main thread, by the click handlers and onPostExecute, so
     * no synchronization is needed.
     */
    private boolean isLoadFrameComplete = false;
    private boolean isPlayFrame = false;
    /**
     * Loads the frames of the current view's drawable; cancelled with that view.
     */
    private AsyncTask<Void, Void, Void> loadFrameTask;

    @OnClick(R.id.imvKnock)
    void onImageKnockClicked(View view) {
        // change font color
        txvInstruction.setTextColor(textColorOverlay);
        imvParingNock.setVisibility(View.VISIBLE);
        // If the frames are still loading, onPostExecute starts the animation once they are ready.
        isPlayFrame = true;

        // START ANIM
        if (isLoadFrameComplete) {
            animationDrawable.start();
        }
    }

    @OnClick(R.id.imvParingKnock)
    void onImageParingKnockClicked(View view) {
        // reset text color
        txvInstruction.setTextColor(textColorDefault);
        isPlayFrame = false;

        // STOP ANIM
        if (isLoadFrameComplete) {
            if (animationDrawable.isRunning()) {
                animationDrawable.stop();
            }
        }

        view.setVisibility(View.GONE);
    }

    /**
     * The Next text acts as Skip and leaves the screen like Back.
     */
    @OnClick(R.id.txvNext)
    void btnSkipOnClick() {
        handleButtonGoBack();
    }

    /**
     * Runs on a background thread and appends frames to the given drawable. Every numbered drawable
     * must exist, because getIdentifier returns 0 for a missing name and getDrawable(0) throws.
     */
    private void initImageFrame(Resources res, String pkgName, AnimationDrawable frames) {
        Drawable drawable;
        int id;

        // Loads frames _1 through _83, that is, 83 frames.
        for (int i = 1; i < 84; i++) {
            // stop loading once the fragment is detached or its view, with this drawable, is gone
            if (getActivity() == null || frames != animationDrawable) {
                return;
            }

            String name = "onboard_m1_knock_pairing_" + i;
            id = res.getIdentifier(name, "drawable", pkgName);

            // The themed getDrawable overload exists only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                drawable = res.getDrawable(id, null);
                frames.addFrame(drawable, FRAME_DURATION);
            } else {
                drawable = res.getDrawable(id);
                frames.addFrame(drawable, FRAME_DURATION);
            }
        }
    }

    @Override
    protected int getContainerViewId() {
        return R.layout.connect_instruction_fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The back button is hidden, so Skip is the only toolbar exit. This layout must contain
        // the toolbar views used here.
        layoutBack.setVisibility(View.INVISIBLE);
        txvNext.setText(getString(R.string.btn_skip));
        txvTitle.setText(getString(R.string.how_to_connect));

        animationDrawable = new AnimationDrawable();
        // Loops until it is stopped explicitly.
        animationDrawable.setOneShot(false);
        isLoadFrameComplete = false;

        textColorDefault = Color.WHITE;
        textColorOverlay = ContextCompat.getColor(getContext(), R.color.textColorInstructionOverlay);

        // Tapping anywhere on the screen hides the overlay, the same as tapping the overlay
        // itself.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View button) {
                onImageParingKnockClicked(imvParingNock);
            }
        });

        // load animation frames in background; what the worker needs is read here on the main
        // thread, as the fragment may have left its activity by the time it runs
        final Resources res = getResources();
        final String pkgName = getContext().getPackageName();
        final AnimationDrawable frames = animationDrawable;
        loadFrameTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                initImageFrame(res, pkgName, frames);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                isLoadFrameComplete = true;
                // BIND view, only now: the UI thread must not draw the drawable while frames are
                // added to it
                imvParingNock.setBackground(animationDrawable);

                // play was requested before the frames were loaded
                if (isPlayFrame) {
                    animationDrawable.start();
                }
            }
        }.execute();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The animation is stopped and the frame loading cancelled before super, which unbinds the
        // views.
        loadFrameTask.cancel(false);
        if (animationDrawable != null && animationDrawable.isRunning()) {
            animationDrawable.stop();
            animationDrawable = null;
        }
        super.onDestroyView();
    }
}
