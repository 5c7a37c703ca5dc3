package com.evririo.lockscreen.viewbinding.util.highscores;

/**
 * Told when the high scores have loaded; null when they could not be.
 */
public interface IHighScoreCallback {
    void onFinishedLoading(HallOfFameResponse response);
}
