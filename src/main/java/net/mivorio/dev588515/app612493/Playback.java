/*
 * Holds the State enum with its four playback states.
 */
package net.mivorio.dev588515.app612493;

public final class Playback {
    @SuppressWarnings("unused")
    enum State { Stopped, Preparing, Playing, Paused }
}
