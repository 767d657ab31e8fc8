/*
 * Holds one static switch that the bit encoder reads while it runs.
 */
package com.a.a.a.e.bits;

/**
 * Switch read by BitPayloadEncoder. shortCircuit stays false; true would cut the encoder's loops
 * short after their first pass.
 */
public class EncoderFlags {
    public static boolean shortCircuit;
}
