/*
 * Keeps the server's ad and app settings in the private SharedPreferences file "ads_setting".
 * saveAds writes all twenty values in one editor with one apply. Each getter reads a single key
 * and returns its fixed default when saveAds has never run.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The server's settings (get_settings), saved by ActivitySplash. Until they are saved, ads are off,
 * every unit id is "0" and the package name and privacy policy are empty.
 */
public class AdsPref {

    private final SharedPreferences sharedPreferences;

    public AdsPref(Context context) {
        // Every instance opens the same named file, so a new AdsPref sees values saved through
        // another instance.
        this.sharedPreferences = context.getSharedPreferences("ads_setting", Context.MODE_PRIVATE);
    }

    public void saveAds(String ad_status, String ad_type, String admob_publisher_id, String admob_app_id,
                        String admob_banner_unit_id, String admob_interstitial_unit_id, String admob_native_unit_id,
                        String fan_banner_unit_id, String fan_interstitial_unit_id, String fan_native_unit_id,
                        String startapp_app_id, String unity_game_id, String unity_banner_placement_id,
                        String unity_interstitial_placement_id, int interstitial_ad_interval, int native_ad_interval,
                        int native_ad_index, String secret_key, String package_name, String privacy_policy) {
        // apply updates the in-memory values at once and writes to disk in the background, so
        // getters called right after this see the new values.
        sharedPreferences.edit()
                .putString("ad_status", ad_status)
                .putString("ad_type", ad_type)
                .putString("admob_publisher_id", admob_publisher_id)
                .putString("admob_app_id", admob_app_id)
                .putString("admob_banner_unit_id", admob_banner_unit_id)
                .putString("admob_interstitial_unit_id", admob_interstitial_unit_id)
                .putString("admob_native_unit_id", admob_native_unit_id)
                .putString("fan_banner_unit_id", fan_banner_unit_id)
                .putString("fan_interstitial_unit_id", fan_interstitial_unit_id)
                .putString("fan_native_unit_id", fan_native_unit_id)
                .putString("startapp_app_id", startapp_app_id)
                .putString("unity_game_id", unity_game_id)
                .putString("unity_banner_placement_id", unity_banner_placement_id)
                .putString("unity_interstitial_placement_id", unity_interstitial_placement_id)
                .putInt("interstitial_ad_interval", interstitial_ad_interval)
                .putInt("native_ad_interval", native_ad_interval)
                .putInt("native_ad_index", native_ad_index)
                .putString("secret_key", secret_key)
                .putString("package_name", package_name)
                .putString("privacy_policy", privacy_policy)
                .apply();
    }

    public String getAdStatus() {
        // "off" until saved.
        return sharedPreferences.getString("ad_status", "off");
    }

    public String getAdType() {
        // Empty until saved.
        return sharedPreferences.getString("ad_type", "");
    }

    public String getAdMobBannerId() {
        // This and the other unit and placement ids return "0" until saveAds has stored them.
        return sharedPreferences.getString("admob_banner_unit_id", "0");
    }

    public String getAdMobInterstitialId() {
        return sharedPreferences.getString("admob_interstitial_unit_id", "0");
    }

    public String getAdMobNativeId() {
        return sharedPreferences.getString("admob_native_unit_id", "0");
    }

    public String getFanBannerUnitId() {
        return sharedPreferences.getString("fan_banner_unit_id", "0");
    }

    public String getFanInterstitialUnitId() {
        return sharedPreferences.getString("fan_interstitial_unit_id", "0");
    }

    public String getFanNativeUnitId() {
        return sharedPreferences.getString("fan_native_unit_id", "0");
    }

    public String getStartappAppID() {
        return sharedPreferences.getString("startapp_app_id", "0");
    }

    public String getUnityGameId() {
        return sharedPreferences.getString("unity_game_id", "0");
    }

    public String getUnityBannerPlacementId() {
        return sharedPreferences.getString("unity_banner_placement_id", "0");
    }

    public String getUnityInterstitialPlacementId() {
        return sharedPreferences.getString("unity_interstitial_placement_id", "0");
    }

    // Intervals are divisors and loop steps in the adapters, so the defaults stay positive
    public int getInterstitialAdInterval() {
        // The defaults 3, 8 and 2 apply only while a key is absent; any saved int replaces them,
        // including 0.
        return sharedPreferences.getInt("interstitial_ad_interval", 3);
    }

    public int getNativeAdInterval() {
        return sharedPreferences.getInt("native_ad_interval", 8);
    }

    /**
     * Default 2 until saved.
     */
    public int getNativeAdIndex() {
        return sharedPreferences.getInt("native_ad_index", 2);
    }

    public String getPackageName() {
        // Empty until saved.
        return sharedPreferences.getString("package_name", "");
    }

    public String getPrivacyPolicy() {
        // Empty until saved.
        return sharedPreferences.getString("privacy_policy", "");
    }

}
