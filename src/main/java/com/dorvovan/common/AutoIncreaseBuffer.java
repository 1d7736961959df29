/*
 * Collects bytes in a growable array that enlarges itself when a write would overflow. Writes
 * append at count, backspace and reset only move count, and toByteArray copies out the filled
 * part.
 */
package com.dorvovan.common;

import java.util.Arrays;

/**
 * 这是一个存放字节的缓冲区，如果容量不够，会自动扩充，而不是向Java中从缓冲区写东西时，会抛异常
 */
public class AutoIncreaseBuffer {

    private byte[] buffer;
    /**
     * Number of valid bytes, and the index where the next write goes.
     */
    private int count;

    public AutoIncreaseBuffer() {
        this(32);
    }

    public AutoIncreaseBuffer(int initialCapacity) {
        buffer = new byte[initialCapacity];
    }

    private void ensureCapacity(int newBytesLength) {
        if (count + newBytesLength <= buffer.length) {
            return;
        }
        // Sizes to twice the needed total; for example, 30 held plus 5 new gives 70.
        byte[] newBuffer = new byte[(count + newBytesLength) * 2];
        System.arraycopy(buffer, 0, newBuffer, 0, count);
        buffer = newBuffer;
    }

    public void backspace() {
        if (count > 0) {
            count--;
        }
    }

    public void reset() {
        count = 0;
    }

    public void write(int b) {
        if (count == buffer.length) {
            ensureCapacity(1);
        }
        buffer[count++] = (byte) b;
    }

    public void write(byte[] b) {
        ensureCapacity(b.length);
        System.arraycopy(b, 0, buffer, count, b.length);
        count += b.length;
    }

    public byte[] toByteArray() {
        // Returns a copy, so later writes don't change it.
        return Arrays.copyOfRange(buffer, 0, count);
    }
}
