package com.google.android.gms.internal;

/**
 * vu under the names that the StateRoundFunction rounds use. a, apply and transform are one call:
 * each implementation overrides one of them and the other two reach it.
 */
interface RoundFunction extends vu {
    @Override
    default void a(byte[] input, byte[] output) {
        apply(input, output);
    }

    default void apply(byte[] input, byte[] output) {
        transform(input, output);
    }

    default void transform(byte[] input, byte[] output) {
        a(input, output);
    }
}
