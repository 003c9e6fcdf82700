package net.quatevik.rock_classic_music_radio_psychedelic_progressive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities.ActivitySplash;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Android's part for the tests and the start command: sets up Picasso's provider as Android does at
 * start, and while the main looper runs, creates each activity that the app starts and hands each
 * service intent to RadioPlayerService, which ActivityManager then lists as running.
 */
public final class AppHost {

    /** The app's activities, in the order they were created. */
    public static final List<Activity> activities = new ArrayList<>();
    /** Intents for other apps (share, store, home), in the order they were sent. */
    public static final List<Intent> outside = new ArrayList<>();

    private AppHost() {
    }

    /** Starts the app from its launcher activity with the app-wide state of a new process. */
    public static ActivitySplash start() {
        return start("");
    }

    /**
     * The same, after setting the stub server's settings by the query of its /stub/settings page:
     * use=FILE (for example settings-admob.json), drop=KEY, status=CODE; "" for its own settings.
     */
    public static ActivitySplash start(String settings) {
        try {
            // Changes the stub server's settings for all later requests, before the app starts.
            HttpURLConnection connection = (HttpURLConnection) new URL("http://radio.example/stub/settings?" + settings).openConnection();
            // Any code but 200 fails the test before the app starts.
            if (connection.getResponseCode() != 200) throw new AssertionError("stub server: " + connection.getResponseCode());
            connection.disconnect();
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        activities.clear();
        outside.clear();
        // Stops a player service left by an earlier start, using the app's own STOP action.
        if (RadioPlayerService.getInstance() != null) {
            send(new Intent(context(), RadioPlayerService.class).setAction(BuildConfig.APPLICATION_ID + ".action.STOP"));
        }
        // Static state outlives a test's activities in one JVM, so it is reset to the values of a
        // new process.
        Constant.item_radio.clear();
        Constant.position = 0;
        Constant.radio_type = true;
        Constant.is_playing = false;
        Constant.metadata = "";
        // Set up before the splash is built, so the provider exists before any Picasso call.
        Robolectric.setupContentProvider(PicassoProvider.class, BuildConfig.APPLICATION_ID + ".com.squareup.picasso");
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        activities.add(splash);
        return splash;
    }

    /** Runs the main looper for about the given real time, in steps, doing Android's part between them. */
    public static void run(long millis) {
        // Uses 50 ms steps of both looper time and real time, so work on other threads can finish
        // and post back.
        for (long t = 0; t < millis; t += 50) {
            // idleFor advances the paused looper's clock and runs every task that falls due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            handOn();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // A last idle runs the tasks that are due, including ones posted during the final handOn.
        shadowOf(Looper.getMainLooper()).idle();
        handOn();
    }

    /** The newest activity of the given class. */
    public static <T extends Activity> T last(Class<T> type) {
        // Searches from the newest, so a class started twice gives its later instance.
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (type.isInstance(activities.get(i))) return type.cast(activities.get(i));
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Hands one service intent to the player service, as Android does for startService. */
    public static void send(Intent intent) {
        // Each intent builds and creates a new service object, then delivers one start command
        // with startId 1.
        Robolectric.buildService(RadioPlayerService.class, intent).create().startCommand(0, 1);
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(context(), RadioPlayerService.class);
        ActivityManager manager = (ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE);
        // The service is listed as running only while getInstance is non-null, for example not
        // after STOP.
        shadowOf(manager).setServices(RadioPlayerService.getInstance() != null
                ? Collections.singletonList(info) : new ArrayList<>());
    }

    @SuppressWarnings("unchecked")
    private static void handOn() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The queue is drained until empty, including activities started during setup of ones
        // launched here.
        for (Intent intent; (intent = app.getNextStartedActivity()) != null; ) {
            ComponentName component = intent.getComponent();
            // Implicit intents and other packages' activities are recorded, not launched.
            if (component == null || !component.getPackageName().equals(BuildConfig.APPLICATION_ID)) {
                outside.add(intent);
                continue;
            }
            try {
                // Only the app's activity classes are expected here, and the cast is unchecked.
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(component.getClassName());
                activities.add(Robolectric.buildActivity(type, intent).setup().get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // Services are delivered after activities, so a service started during activity setup is
        // handled in this same call.
        for (Intent intent; (intent = app.getNextStartedService()) != null; ) {
            send(intent);
        }
    }

    private static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
