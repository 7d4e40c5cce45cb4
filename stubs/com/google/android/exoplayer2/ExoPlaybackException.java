// Stands in for the media player's playback error, handed to VideoInfoListener.onPlayerError.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    public ExoPlaybackException(String message) {
        super(message);
    }
}
