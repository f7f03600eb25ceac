/*
 * Defines the playback controls and the is-playing check that any implementing player must
 * provide.
 */
package com.garlenex.siamdio.helpers;

public interface AudioFocusAwarePlayer {

    void setVolume(float volume);

    void stop();

    void pause();

    void play();

    boolean isPlaying();
}
