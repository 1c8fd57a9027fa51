/*
 * Shows a mode's title, max speed and acceleration, optionally with two seek bars for those
 * values. Unlike the other views it extends FrameLayout directly, and each constructor inflates
 * mode_view into itself and binds the fields with ButterKnife. The three-argument updateText hides
 * the seek bars. The five-argument one calls it and then shows the bars and sets their positions.
 */
package com.elvonor.inboard.view;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.elvonor.inboard.R;

public class ModeView extends FrameLayout {
    @BindView(R.id.txvModeTitle) TextView txvModeTitle;
    @BindView(R.id.txvMaxSpeed) TextView txvMaxSpeed;
    @BindView(R.id.txvAcceleration) TextView txvAcceleration;

    @BindView(R.id.seekBarMaxSpeed) SeekBar seekBarMaxSpeed;
    @BindView(R.id.seekBarAcceleration) SeekBar seekBarAcceleration;

    public ModeView(@NonNull Context context) {
        super(context);
        init();
    }

    public ModeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ModeView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mode_view, this);
        // inflate with this as root attaches the layout and returns this, so the bind searches the
        // whole view.
        ButterKnife.bind(this, view);
    }

    public void updateText(String title, int maxSpeed, int acceleration){
        // Only VISIBLE bars are hidden, so an INVISIBLE bar stays INVISIBLE here and in the
        // five-argument overload.
        if (seekBarMaxSpeed.getVisibility() == VISIBLE){ seekBarMaxSpeed.setVisibility(GONE);}
        if (seekBarAcceleration.getVisibility() == VISIBLE){ seekBarAcceleration.setVisibility(GONE);}

        txvModeTitle.setText(title);
        // Concatenation turns the int into text. Passed straight to setText(int), it would be
        // looked up as a string resource id.
        txvMaxSpeed.setText(""+maxSpeed);
        txvAcceleration.setText(""+acceleration);
    }

    public void updateText(String title, int maxSpeed, int acceleration, int maxSpeedProgress, int accelerationProgress){
        // Example: updateText("Eco", 12, 3, 40, 20) first hides both bars and sets the texts to 12
        // and 3, then shows the bars again at 40 and 20.
        updateText(title, maxSpeed, acceleration);
        if (seekBarMaxSpeed.getVisibility() == GONE){ seekBarMaxSpeed.setVisibility(VISIBLE);}
        if (seekBarAcceleration.getVisibility() == GONE){ seekBarAcceleration.setVisibility(VISIBLE);}

        seekBarMaxSpeed.setProgress(maxSpeedProgress);
        seekBarAcceleration.setProgress(accelerationProgress);
    }
}
