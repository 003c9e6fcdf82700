/*
 * Shows a theme-matched splash image and a spinner while Volley fetches a JSON settings object,
 * stores the ad and app settings from it through AdsPref, then opens MainActivity. The request
 * goes through the application's shared request queue. The success, parse-failure and
 * network-error paths all end the same way: after a one-second delay, MainActivity is started and
 * the splash is finished, so Back does not return to it. Settings are saved only when every
 * expected field parses.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AdsPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.SharedPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends AppCompatActivity {

    SharedPref sharedPref;

    ImageView img_splash;
    ThemePref themePref;
    AdsPref adsPref;
    ProgressBar progressBar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so anything it applies to the activity's theme is already in
        // effect when the layout is inflated.
        Tools.getTheme(this);
        setContentView(R.layout.activity_splash);

        sharedPref = new SharedPref(this);
        themePref = new ThemePref(this);
        adsPref = new AdsPref(this);

        img_splash = findViewById(R.id.img_splash);

        // Theme codes: 0 picks the light splash and 1 the dark one; any other value, including an
        // unknown code, falls back to the primary image.
        if (themePref.getCurrentTheme() == 0) {
            img_splash.setImageResource(R.drawable.splash_light);
        } else if (themePref.getCurrentTheme() == 1) {
            img_splash.setImageResource(R.drawable.splash_dark);
        } else {
            img_splash.setImageResource(R.drawable.splash_primary);
        }

        progressBar = findViewById(R.id.progressBar);
        // The spinner is never hidden here; it stays visible until the activity finishes after the
        // request completes.
        progressBar.setVisibility(View.VISIBLE);
        requestAds();

    }

    private void requestAds() {
        // GET with a null body. Volley delivers both listeners on the main thread, so the Handlers
        // created inside them post back to the UI looper.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET,
                "https://radio.example/1/classic_rock/services/api.php?get_settings", null,
                (JSONObject response) -> {
                    try {
                        // All fields are read before anything is saved. getString or getInt throws
                        // JSONException on a missing key or on an int field that cannot be
                        // converted, so one bad field skips saveAds entirely and previously stored
                        // settings stay as they were.
                        String ad_status = response.getString("ad_status");
                        String ad_type = response.getString("ad_type");
                        String admob_publisher_id = response.getString("admob_publisher_id");
                        String admob_app_id = response.getString("admob_app_id");
                        String admob_banner_unit_id = response.getString("admob_banner_unit_id");
                        String admob_interstitial_unit_id = response.getString("admob_interstitial_unit_id");
                        String admob_native_unit_id = response.getString("admob_native_unit_id");
                        String fan_banner_unit_id = response.getString("fan_banner_unit_id");
                        String fan_interstitial_unit_id = response.getString("fan_interstitial_unit_id");
                        String fan_native_unit_id = response.getString("fan_native_unit_id");
                        String startapp_app_id = response.getString("startapp_app_id");
                        String unity_game_id = response.getString("unity_game_id");
                        String unity_banner_placement_id = response.getString("unity_banner_placement_id");
                        String unity_interstitial_placement_id = response.getString("unity_interstitial_placement_id");
                        int interstitial_ad_interval = response.getInt("interstitial_ad_interval");
                        int native_ad_interval = response.getInt("native_ad_interval");
                        int native_ad_index = response.getInt("native_ad_index");
                        // The value of the date_time field is what goes into the argument slot
                        // named secret_key.
                        String secret_key = response.getString("date_time");
                        String package_name = response.getString("package_name");
                        String privacy_policy = response.getString("privacy_policy");

                        // Argument order must match the saveAds parameter list exactly; most of
                        // them are Strings, so swapping two would still compile but store values
                        // under the wrong keys.
                        adsPref.saveAds(ad_status, ad_type, admob_publisher_id, admob_app_id, admob_banner_unit_id, admob_interstitial_unit_id,
                                admob_native_unit_id, fan_banner_unit_id, fan_interstitial_unit_id, fan_native_unit_id,
                                startapp_app_id, unity_game_id, unity_banner_placement_id, unity_interstitial_placement_id,
                                interstitial_ad_interval, native_ad_interval, native_ad_index, secret_key,
                                package_name, privacy_policy);

                        Log.d("AD_STATUS", "Ads Data is saved");
                        // The one-second delay keeps the splash on screen briefly even after a
                        // fast response; finish() removes the splash, so Back from MainActivity
                        // leaves the app instead of returning here.
                        new Handler().postDelayed(() -> {
                            Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(mainActivity);
                            finish();
                        }, 1000L);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A malformed response still proceeds to MainActivity, which then works
                        // with whatever ad settings were stored before.
                        new Handler().postDelayed(() -> {
                            Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                            startActivity(mainActivity);
                            finish();
                        }, 1000L);
                        Log.d("INFO", "Do Nothing");
                    }
                }, error -> {
            // Network and server errors take the same path, so the app still opens when offline or
            // when the settings request fails.
            new Handler().postDelayed(() -> {
                Intent mainActivity = new Intent(getApplicationContext(), MainActivity.class);
                startActivity(mainActivity);
                finish();
            }, 1000L);
            Log.d("INFO", "Do Nothing");
        });
        // Nothing is sent until the request is added to the shared queue held by the application
        // instance.
        MyApplication.getInstance().addToRequestQueue(jsonObjectRequest);
    }

}
