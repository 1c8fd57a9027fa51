/*
 * Watches key-up events to flip a boolean mode and, while that mode is on, turns the volume keys
 * into two callbacks. The constructor records the creation time. A matching key chain can flip the
 * mode only within TIME_VALID_TO_TOGGLE_CHEAT milliseconds of that time, and at most once per
 * instance. The owner passes each key-up code to onKeyUp, whose return value tells whether the
 * event was consumed.
 */
package com.elvonor.inboard.utils;

import android.support.annotation.NonNull;
import android.view.KeyEvent;

public final class CheatActivator {
    private static final long TIME_VALID_TO_TOGGLE_CHEAT = 2000L;
    private static final String KEYCODE_REACTIVATE_CHEAT = "24252524"; // [UP,DOWN,DOWN,UP]

    private final static String TAG = CheatActivator.class.getSimpleName();

    /**
     * Decimal key codes are appended with no separator, and the chain only grows, so after one
     * wrong key it can never equal the target again.
     */
    private String keyCodeToggleCheatChain;
    private final long timeWhenStartInit;
    @NonNull
    private final Callback callback;

    private boolean isCheatEnable;
    private boolean allowToToggleCheat;

    public CheatActivator(String from, boolean isCheatEnableFirstTime, @NonNull final Callback callback) {
        this.keyCodeToggleCheatChain = "";
        this.timeWhenStartInit = System.currentTimeMillis();
        this.isCheatEnable = isCheatEnableFirstTime;
        this.allowToToggleCheat = true;
        this.callback = callback;
        LogUtil.e2(TAG, "Init CheatActivator() for " + from + " with @isCheatEnable=" + isCheatEnable);
    }

    public boolean isCheatEnable() {
        return isCheatEnable;
    }

    public boolean onKeyUp(int keyCode) {
        // The time window is checked only when a key arrives. The first key after the window
        // closes ends toggling for good, because nothing sets allowToToggleCheat back to true.
        if (allowToToggleCheat)
            if (System.currentTimeMillis() - timeWhenStartInit < TIME_VALID_TO_TOGGLE_CHEAT) {
                keyCodeToggleCheatChain += keyCode;
                if (KEYCODE_REACTIVATE_CHEAT.equalsIgnoreCase(keyCodeToggleCheatChain)) {
                    isCheatEnable = !isCheatEnable;
                    allowToToggleCheat = false;
                    LogUtil.e2(TAG, "Toggle cheat in " + TIME_VALID_TO_TOGGLE_CHEAT + "ms from init() SUCCESS => @isCheatEnable=" + isCheatEnable + ". From now, you cannot toggle cheat");
                }
            } else {
                allowToToggleCheat = false;
                keyCodeToggleCheatChain = "";
            }

        // The key that completes the chain also falls through to here, with the flag already
        // flipped, so it can fire a callback at once.
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if (isCheatEnable) {
                LogUtil.d2(TAG, "Activate Primary Cheat when KEYCODE_VOLUME_UP");
                callback.onPrimaryCheatActivate();
                return true;
            }
        } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if (isCheatEnable) {
                LogUtil.d2(TAG, "Activate Secondary Cheat when KEYCODE_VOLUME_DOWN");
                callback.onSecondaryCheatActivate();
                return true;
            }
        }
        return false;
    }

    public interface Callback {
        void onPrimaryCheatActivate();

        void onSecondaryCheatActivate();
    }
}
