/*
 * Ends the sleep timer when its alarm fires: it sends the player service a STOP action, then
 * clears the stored timer state.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;

/**
 * Fired by the sleep timer's alarm: stops playback and switches the timer off.
 */
public class SleepTimeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent stopIntent = new Intent(context, RadioPlayerService.class);
        stopIntent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.STOP");
        context.startService(stopIntent);
        // Writing the off state here means the stored end time and request code no longer describe
        // a pending alarm.
        new SharedPref(context).setSleepTime(false, 0, 0);
    }

}
