/*
 * Reads 32-bit and 64-bit big-endian integers from a byte array at an offset.
 */
package com.ixrorio.hsp.util;

/**
 * Big-endian numbers in byte arrays.
 */
public final class ByteUtil {
    private ByteUtil() {
    }

    public static int getInt(byte[] b, int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    public static long getLong(byte[] b, int off) {
        // The low half is masked to unsigned so that its sign bit does not spread into the high 32
        // bits.
        return ((long) getInt(b, off) << 32) | (getInt(b, off + 4) & 0xffffffffL);
    }
}
