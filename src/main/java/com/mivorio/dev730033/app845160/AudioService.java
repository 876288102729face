/*
 * Names the four playback states of the audio player; the enum constants keep the names' exact
 * spelling and case.
 */
package com.mivorio.dev730033.app845160;

/**
 * The audio player's states, as its status broadcasts name them.
 */
final class AudioService {

    enum PlaybackState {
        Preparing, Playing, Paused, Stopped
    }

    private AudioService() {
    }
}
