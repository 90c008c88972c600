/*
 * Callback contract through which audio-focus changes reach the player.
 */
package com.cyvevex.colorplayer.playerservice;

public interface AudioFocusCallback {
    void onFocusLost(boolean canDuck);

    void onFocusGained();
}
