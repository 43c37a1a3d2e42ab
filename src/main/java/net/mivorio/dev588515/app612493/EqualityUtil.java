/*
 * Compares int fields by value, for use in equals implementations.
 */
package net.mivorio.dev588515.app612493;

/**
 * Field comparisons for equals implementations.
 */
final class EqualityUtil {
    private EqualityUtil() { }

    static boolean areEqual(final int a, final int b) {
        return a == b;
    }
}
