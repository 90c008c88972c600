/*
 * Wraps AudioManager focus calls for music playback and turns the system's focus-change codes into
 * AudioFocusCallback calls. This object is both the listener registered on request and the one
 * passed on abandon, so requestFocus and abandonFocus must be called on the same instance.
 */
package com.cyvevex.colorplayer.playerservice;

import android.content.Context;
import android.media.AudioManager;

public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener
{
    private final Context context;
    private AudioManager audioManager;
    private AudioFocusCallback listener;

    public AudioFocusManager(Context context, AudioFocusCallback listener)
    {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.context = context;
        this.listener = listener;
    }

    /**
     * True only when the system grants lasting focus on the music stream; any other result gives
     * false.
     */
    public boolean requestFocus()
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.requestAudioFocus(this,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
    }

    public boolean abandonFocus()
    {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange)
    {
        if (listener != null)
        {

            // Permanent and transient losses both report no ducking, and a null listener drops
            // every change; other codes, such as transient gains, are ignored.
            switch (focusChange)
            {
                case AudioManager.AUDIOFOCUS_GAIN:
                    listener.onFocusGained();
                    break;

                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    listener.onFocusLost(false);
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    listener.onFocusLost(true);
                    break;
            }

        }


    }
}
