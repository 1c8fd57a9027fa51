package com.elvonor.inboard.utils;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class ByteUtil {

    private final String TAG = getClass().getSimpleName();

    /**
     * Convert bytes, which incorrect unsigned in Java, to unsigned value (little-endian)
     *
     * @param values   - array of unsigned bytes
     * @param byteSize - not used, all bytes of {@code values} are read
     * @return unsigned long value
     * @throws EOFException
     * @throws IOException
     */
    public static long getUInt(byte[] values, int byteSize) throws EOFException, IOException {
        long bt;
        int position = 0;
        long num = 0;
        // Little-endian: values[0] is the lowest byte, so {0x34, 0x12} gives 0x1234 = 4660. An
        // empty array gives 0.
        for (int i = 0; i < values.length; i++) {
            if (i == 0) {
                // The 0xFF mask stops a negative byte from sign-extending, so 0xFF adds 255 rather
                // than -1.
                bt = ((long) (values[i] & 0xFF)) << position;
                num = bt;
            } else {
                bt = ((long) (values[i] & 0xFF)) << position;
                num = num | bt;
            }
            // A long shift uses the distance modulo 64, so a ninth byte lands on bits 0-7 again
            // and is ORed into the first.
            position += Byte.SIZE;
        }
        return num;
    }

    public static byte[] copyBytes(byte[] byteArray, int from, int to) {
        return Arrays.copyOfRange(byteArray, from, to);
    }

    public static byte[] copyBytesWithRange(byte[] byteArray, int from, int byteCount) {
        return Arrays.copyOfRange(byteArray, from, from + byteCount);
    }
}
