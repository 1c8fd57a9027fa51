// Stand-in for ToggleSwitch of Android Toggle Switch (belka.us.androidtoggleswitch). This is a
// small local replacement written from the app's callers: the real library is not served by any
// registry here. It offers the two-argument setCheckedTogglePosition and a public isActive that
// the app calls.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

/**
 * Two positions side by side, "ON" (0) and "OFF" (1). At most one is checked; none is until a tap
 * or setCheckedTogglePosition picks one.
 */
public class ToggleSwitch extends BaseToggleSwitch {
    private static final String[] LABELS = {"ON", "OFF"};
    // Checked: white on dark green; unchecked: dark grey on light grey.
    private static final int COLOR_CHECKED_BACKGROUND = 0xFF2E7D32;
    private static final int COLOR_CHECKED_TEXT = Color.WHITE;
    private static final int COLOR_UNCHECKED_BACKGROUND = 0xFFE0E0E0;
    private static final int COLOR_UNCHECKED_TEXT = 0xFF424242;

    private final TextView[] txvPositions = new TextView[LABELS.length];
    private int checkedPosition = -1;

    public ToggleSwitch(Context context) {
        super(context);
        init();
    }

    public ToggleSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ToggleSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < LABELS.length; i++) {
            final int position = i;
            TextView txvPosition = new TextView(getContext());
            txvPosition.setText(LABELS[i]);
            txvPosition.setGravity(Gravity.CENTER);
            txvPosition.setPadding(padding, padding / 2, padding, padding / 2);
            // A tap is the user's choice, so the listener always hears of it.
            txvPosition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCheckedTogglePosition(position, true);
                }
            });
            addView(txvPosition, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
            txvPositions[i] = txvPosition;
        }
        refreshColors();
    }

    /**
     * -1 while no position is checked.
     */
    public int getCheckedTogglePosition() {
        return checkedPosition;
    }

    public boolean isActive(int position) {
        return position == checkedPosition;
    }

    /**
     * Checks the position. notifyListener false mirrors a state set elsewhere (such as the board's
     * LED) without the listener hearing of it. Checking the position that is already checked
     * changes nothing and tells no one.
     */
    public void setCheckedTogglePosition(int position, boolean notifyListener) {
        if (position < 0 || position >= txvPositions.length || position == checkedPosition) {
            return;
        }
        checkedPosition = position;
        refreshColors();
        if (notifyListener && onToggleSwitchChangeListener != null) {
            onToggleSwitchChangeListener.onToggleSwitchChangeListener(position, true);
        }
    }

    private void refreshColors() {
        for (int i = 0; i < txvPositions.length; i++) {
            boolean isChecked = i == checkedPosition;
            txvPositions[i].setBackgroundColor(isChecked ? COLOR_CHECKED_BACKGROUND : COLOR_UNCHECKED_BACKGROUND);
            txvPositions[i].setTextColor(isChecked ? COLOR_CHECKED_TEXT : COLOR_UNCHECKED_TEXT);
        }
    }
}
