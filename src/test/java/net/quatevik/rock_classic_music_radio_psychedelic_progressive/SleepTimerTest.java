/*
 * Tests the sleep timer opened from the main screen's timer icon. setTimer opens the dialog, moves
 * the IndicatorSeekBar to a minute count, checks the "N min" label and presses the positive
 * button. The scheduled alarm is read back from the AlarmManager shadow and compared with the end
 * time stored in SharedPref. Firing the alarm's PendingIntent should stop playback through
 * SleepTimeReceiver. Stale end times in SharedPref are checked at start-up and by
 * setCheckSleepTime.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.warkiz.widget.IndicatorSeekBar;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.MainActivity;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.SharedPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.SleepTimeReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SleepTimerTest {

    private static MainActivity open() {
        AppHost.start();
        AppHost.run(2000);
        return AppHost.last(MainActivity.class);
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    // Opens the timer dialog, moves the slider to the given minutes and presses Set
    private static void setTimer(MainActivity main, int minutes) {
        main.findViewById(R.id.img_timer).performClick();
        // The slider is the first child of frameLayout.
        FrameLayout frame = dialog().findViewById(R.id.frameLayout);
        ((IndicatorSeekBar) frame.getChildAt(0)).setProgress(minutes);
        assertEquals(minutes + " min", ((TextView) dialog().findViewById(R.id.txt_minutes)).getText().toString());
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void setTimerSchedulesTheReceiverShowsTheCountdownAndStopCancelsIt() {
        MainActivity main = open();
        SharedPref pref = new SharedPref(main);
        setTimer(main, 75);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        // 75 min is 75 × 60000 = 4 500 000 ms from now, and the 2000 ms tolerance covers the time
        // the dialog steps take.
        assertEquals(System.currentTimeMillis() + 75 * 60000, alarm.getTriggerAtMs(), 2000);
        assertEquals(SleepTimeReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(pref.getIsSleepTimeOn());
        // SharedPref stores the alarm's trigger time as the end time.
        assertEquals(alarm.getTriggerAtMs(), pref.getSleepTime());

        main.findViewById(R.id.img_timer).performClick();
        // With a timer running, the dialog shows a countdown instead; just after setting 75 min it
        // reads 01:15:xx or 01:14:xx.
        assertTrue(((TextView) dialog().findViewById(R.id.txt_time)).getText().toString().matches("01:1[45]:\\d\\d"));
        // In this state the positive button stops the timer: the alarm is gone and the flag is
        // cleared.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.run(0);
        assertNull(alarms().peekNextScheduledAlarm());
        assertFalse(pref.getIsSleepTimeOn());
    }

    @Test
    public void firedAlarmStopsPlaybackAndClearsTheTimer() {
        MainActivity main = open();
        main.findViewById(R.id.img_player_play).performClick();
        AppHost.run(1000);
        assertTrue(RadioPlayerService.getInstance().isPlaying());
        setTimer(main, 1);

        PendingIntent operation = alarms().peekNextScheduledAlarm().operation;
        try {
            // Sending the PendingIntent delivers the alarm's broadcast at once; a cancelled intent
            // fails the test.
            operation.send();
        } catch (PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
        AppHost.run(300);
        // After the receiver runs, no service instance is left, the play icon is back and the
        // timer flag is off.
        assertNull(RadioPlayerService.getInstance());
        assertEquals(R.drawable.ic_play_arrow_white, shadowOf(((ImageView) main.findViewById(R.id.img_player_play)).getDrawable()).getCreatedFromResId());
        assertFalse(new SharedPref(main).getIsSleepTimeOn());
    }

    @Test
    public void anEndTimeAlreadyPassedIsClearedAtStartAndALaterOneKept() {
        SharedPref pref = new SharedPref(RuntimeEnvironment.getApplication());
        // An end time one second in the past is cleared during start-up, which leaves the flag off
        // and the time at 0.
        pref.setSleepTime(true, System.currentTimeMillis() - 1000, 7);
        open();
        assertFalse(pref.getIsSleepTimeOn());
        assertEquals(0, pref.getSleepTime());

        long later = System.currentTimeMillis() + 60000;
        pref.setSleepTime(true, later, 7);
        // setCheckSleepTime keeps an end time a minute ahead. It clears one set to the current
        // moment, because that moment has passed by the time it is checked.
        pref.setCheckSleepTime();
        assertTrue(pref.getIsSleepTimeOn());
        assertEquals(later, pref.getSleepTime());
        pref.setSleepTime(true, System.currentTimeMillis(), 7);
        pref.setCheckSleepTime();
        assertFalse(pref.getIsSleepTimeOn());
    }
}
