// Stand-in for BaseToggleSwitch of Android Toggle Switch (belka.us.androidtoggleswitch). This is a
// small local replacement written from the app's callers: the real library is not served by any
// registry here.
package belka.us.androidtoggleswitch.widgets;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of toggle positions that reports user changes to one listener.
 */
public abstract class BaseToggleSwitch extends LinearLayout {
    protected OnToggleSwitchChangeListener onToggleSwitchChangeListener;

    public BaseToggleSwitch(Context context) {
        super(context);
    }

    public BaseToggleSwitch(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseToggleSwitch(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnToggleSwitchChangeListener(OnToggleSwitchChangeListener listener) {
        this.onToggleSwitchChangeListener = listener;
    }

    public interface OnToggleSwitchChangeListener {
        void onToggleSwitchChangeListener(int position, boolean isChecked);
    }
}
