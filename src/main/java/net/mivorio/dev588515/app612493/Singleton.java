/*
 * INSTANCE is built when InstanceHolder is first initialized; the private constructor blocks other
 * instances.
 */
package net.mivorio.dev588515.app612493;

public final class Singleton {
    private Singleton() { }

    static final class InstanceHolder {
        public static final Singleton INSTANCE = new Singleton();
    }
}
