/*
 * Combines a running hash with one more field as seed * 37 + value, so a hashCode can chain one
 * call per field.
 */
package net.mivorio.dev588515.app612493;

import java.util.Arrays;

/**
 * Builds hash codes field by field, for hashCode implementations that match equals.
 */
final class HashUtil {
    private static final int PRIME = 37;

    private HashUtil() { }

    static int hash(final int seed, final int value) {
        // Example: hash(17, 5) = 17 * 37 + 5 = 634; a large product wraps around as int overflow.
        return seed * PRIME + value;
    }

    /**
     * An array is hashed by its elements, as Arrays.equals compares it; null hashes as 0.
     */
    static int hash(final int seed, final Object value) {
        if (value instanceof Object[]) {
            return hash(seed, Arrays.hashCode((Object[]) value));
        }
        return hash(seed, value == null ? 0 : value.hashCode());
    }
}
