/*
 * Every broadcast with an action is re-sent to MusicService through startService with the same
 * action string. Only SHUFFLE and REPEAT get a "value" extra added, and all other actions pass
 * through bare.
 */
package com.cyvevex.colorplayer.playerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import unnamed.SettingsPrefs;

/**
 * Forwards the notification's and the widget's button broadcasts to MusicService. The widget's
 * SHUFFLE and REPEAT carry no value, so the next state is computed here.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action could match nothing, so it is dropped.
        if (action == null) {
            return;
        }
        Intent serviceIntent = new Intent(context, MusicService.class).setAction(action);
        if (action.equals(context.getPackageName() + ".action.SHUFFLE")) {
            // A value sent by the sender wins. Without one, the stored shuffle flag is inverted,
            // so stored true becomes false.
            serviceIntent.putExtra("value", intent.getBooleanExtra("value", !SettingsPrefs.isShuffle(context)));
        } else if (action.equals(context.getPackageName() + ".action.REPEAT")) {
            // Repeat mode cycles through 0, 1 and 2: a stored 2 gives (2 + 1) % 3 = 0, and a
            // stored 0 gives 1.
            serviceIntent.putExtra("value", intent.getIntExtra("value", (SettingsPrefs.getRepeatMode(context) + 1) % 3));
        }
        context.startService(serviceIntent);
    }
}
