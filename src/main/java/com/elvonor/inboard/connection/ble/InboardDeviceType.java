/*
 * Maps the board's one-byte device-type code to a device kind, with None for any code not listed.
 */
package com.elvonor.inboard.connection.ble;

import android.support.annotation.NonNull;

public enum InboardDeviceType {
    Deck(0x00),
    M1(0x01),
    RFLX(0x02),
    None(-1);

    private final int type;

    InboardDeviceType(int type) {
        this.type = type;
    }

    public int getValue() {
        return type;
    }

    private final static InboardDeviceType[] allValues = values();

    @NonNull
    public static InboardDeviceType fromValue(int value) {
        for (InboardDeviceType val : allValues) {
            if (val.getValue() == value) {
                return val;
            }
        }
        return None;
    }
}
