package com.google.android.gms.internal;

/**
 * One round applied in place to the state it was built with; the buffers are not read.
 */
interface vu {
    void a(byte[] input, byte[] output);
}
