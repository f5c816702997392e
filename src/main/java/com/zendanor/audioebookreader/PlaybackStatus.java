package com.zendanor.audioebookreader;

/**
 * State the media notification shows: PLAYING offers pause, PAUSED offers play.
 */
public enum PlaybackStatus {
    PLAYING,
    PAUSED
}
