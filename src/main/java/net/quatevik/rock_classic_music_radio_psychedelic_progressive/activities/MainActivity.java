/*
 * Runs the radio app's main screen: a navigation drawer, a fragment container, and a sliding
 * player panel that shows and controls RadioPlayerService. Playback commands go out from clickPlay
 * and togglePlayPosition as action intents to the service. Service state comes back through
 * changePlayPause, changeSongName, setBuffer and seekBarUpdate, which repaint both the collapsed
 * and the expanded player views. The station list, current position, play flag and player object
 * live in static Constant fields shared with other classes. onCreate also starts whichever single
 * ad network AdsPref names and, for AdMob, the consent flow. The activity runs a sleep timer
 * through AlarmManager, a favourites toggle backed by DatabaseHandler, and an exit dialog that can
 * stop the service.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.activities;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.AdSize;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;
import com.labo.kaji.relativepopupwindow.RelativePopupWindow;
import com.makeramen.roundedimageview.RoundedImageView;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.startapp.sdk.ads.banner.Banner;
import com.startapp.sdk.ads.banner.BannerListener;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.StartAppSDK;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsInitializationListener;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.services.banners.BannerErrorInfo;
import com.unity3d.services.banners.BannerView;
import com.unity3d.services.banners.UnityBannerSize;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.BuildConfig;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentSearch;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentSettings;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentSocial;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentTabLayout;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AdsPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AppBarLayoutBehavior;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.DatabaseHandler;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.NativeTemplateStyle;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.SharedPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.SleepTimeReceiver;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.StatusBarView;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.TemplateView;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    private static final int COLLAPSING_TOOLBAR = 0;
    private static final String COLLAPSING_TOOLBAR_FRAGMENT_TAG = "";
    /**
     * Static, so it is shared by every instance of this activity. Only COLLAPSING_TOOLBAR is ever
     * assigned to it here. onSaveInstanceState saves it under SELECTED_TAG, and onCreate reads it
     * back to re-check that drawer menu item after recreation.
     */
    private static int selectedIndex;
    private static final String SELECTED_TAG = "selected_index";
    ActionBarDrawerToggle actionBarDrawerToggle;
    FragmentManager fragmentManager;
    NavigationView navigationView;
    SlidingUpPanelLayout slidingUpPanelLayout;
    View lyt_music_screen;
    ThemePref themePref;
    AdsPref adsPref;
    RoundedImageView img_player;
    ImageButton img_previous, img_next, img_play, img_share, img_timer, img_favorite, img_volume;
    SeekBar seek_bar_song;
    ImageButton img_collapse, img_next_expand, img_previous_expand;
    ImageView img_music_background, img_radio;
    /**
     * txt_name doubles as the selection marker: while it still reads the app name, both play
     * buttons show a toast instead of starting playback.
     */
    TextView txt_name, txt_song, txt_radio_expand, txt_radio_music_song, txt_song_expand, txt_duration, txt_total_duration;
    FloatingActionButton fab_play_expand;
    /**
     * lyt_player_expand and lyt_play_collapse hold the play controls; setBuffer swaps them with
     * progressBar and progressBarCollapse while the stream buffers.
     */
    LinearLayout lyt_player_expand, lyt_play_collapse, lyt_collapse_color;
    RelativeLayout lyt_seek_bar;
    /**
     * lyt_collapse is the mini player and the panel's drag handle, and lyt_expand is the full
     * player. onPanelSlide cross-fades the two and sets the hidden one GONE at each end of the
     * slide.
     */
    RelativeLayout lyt_collapse;
    RelativeLayout lyt_expand;
    EqualizerView equalizerView;
    ProgressBar progressBar, progressBarCollapse;
    /**
     * Records whether the panel last reached its fully expanded end. onPanelSlide uses it to know
     * which layout to make visible again when a slide starts.
     */
    Boolean isExpand = false;
    final int PERMISSIONS_REQUEST = 102;
    DatabaseHandler databaseHandler;
    SharedPref sharedPref;
    Tools tools;
    private DrawerLayout drawerLayout;
    StatusBarView statusBarView;
    /**
     * Drives the once-a-second seek bar refresh posted by seekBarUpdate. It is separate from
     * handler, so clearing the sleep countdown with handler.removeCallbacksAndMessages(null)
     * leaves this refresh alone.
     */
    private Handler seekHandler = new Handler();
    /**
     * Carries the sleep-timer countdown posts made by updateTimer. They are removed when the
     * countdown dialog is dismissed and in onDestroy.
     */
    Handler handler = new Handler();

    /**
     * Compared in validate with the package name held by AdsPref. Also used to build the store
     * listing links for the rate and share drawer entries.
     */
    private static final String PACKAGE_NAME = "net.quatevik.rock_classic_music_radio_psychedelic_progressive";

    // Ads
    private FrameLayout adContainerView;
    /**
     * The AdMob banner is created inside a task posted to its container, so it can still be null
     * when onPause, onResume or onDestroy run; each of those checks for null first.
     */
    private AdView adView;
    com.facebook.ads.AdView fanAdView;
    /**
     * Holds the first StartApp native ad received for the exit dialog. It stays null until an ad
     * arrives, and onReceiveAd checks for that before filling the views.
     */
    private NativeAdDetails nativeAd = null;
    private StartAppNativeAd startAppNativeAd;
    /**
     * Label of the theme picked in openThemeDialog. It starts as the current theme's label and
     * changes with each tap, so pressing OK without a tap reapplies the current theme.
     */
    private String single_choice_selected;
    private AlertDialog dialog;
    private AlertDialog.Builder alert;

    // consent
    private ConsentInformation consentInformation;
    private ConsentForm consentForm;

    // push
    Boolean isCancelled = false;
    /**
     * Push payload fields. id and page_url default to 0 and empty, so a launch without
     * notification extras makes the delayed task only log.
     */
    long id = 0;
    String page_url = "", title = "";

    /**
     * Applies the theme, starts the configured ad SDK, then builds the shell. On a fresh start it
     * adds the tab fragment and wires the player, ads, push handling, theme colours and package
     * check. After recreation it only re-checks the saved drawer item and returns early, leaving
     * onResume to wire the player views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView. openThemeDialog relies on this path by restarting the
        // activity after the theme preference changes.
        Tools.getTheme(this);

        // create ads instance
        adsPref = new AdsPref(this);
        // init ads
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            // StartApp is initialised before the layout is inflated. The same status-and-type
            // check is repeated below to set its consent and splash options.
            StartAppSDK.init(this, adsPref.getStartappAppID(), false);
            StartAppSDK.setTestAdsEnabled(false);
        }
        setContentView(R.layout.activity_main);

        // create ThemePref instance
        themePref = new ThemePref(this);

        // StartApp
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            // Manual GDPR
            StartAppSDK.setUserConsent(this,
                    "pas",
                    System.currentTimeMillis(),
                    true);
            // Turns off StartApp's own splash screen for this launch.
            StartAppAd.disableSplash();
        }


        // admob ads & GDPR
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            // The initialisation callback is empty, so banner loading in initAdNetwork does not
            // wait for it. The consent request follows right after.
            MobileAds.initialize(this, initializationStatus -> {
            });
            // GDPR
            updateConsentStatus();
        }

        // unity
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("unity")) {
            // The Unity listener only logs when an ad is ready; errors, starts and finishes are
            // ignored.
            UnityAds.addListener(new IUnityAdsListener() {
                @Override
                public void onUnityAdsReady(String s) {
                    Log.d("Unity_interstitial", s);
                }

                @Override
                public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {

                }

                @Override
                public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                }

                @Override
                public void onUnityAdsStart(String s) {

                }
            });

            // Initialised with the application context and test mode off. The outcome is only
            // logged, and loadUnityBannerAd later requests the banner either way.
            UnityAds.initialize(getApplicationContext(), adsPref.getUnityGameId(), false, new IUnityAdsInitializationListener() {
                @Override
                public void onInitializationComplete() {
                    Log.d("Unity_ads","Initialization Complete");
                    Log.d("Unity_ads_id", adsPref.getUnityGameId());
                }

                @Override
                public void onInitializationFailed(UnityAds.UnityAdsInitializationError unityAdsInitializationError, String s) {
                    Log.d("Unity_ads", "Initialization Failed: [" + unityAdsInitializationError + "] " + s);
                }
            });
        }

        // disable collapsing toolbar scroll
        AppBarLayout appBarLayout = findViewById(R.id.tab_appbar_layout);
        // Replaces the app bar's scroll behaviour with `AppBarLayoutBehavior`, which disables
        // collapsing on scroll.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        params.setBehavior(new AppBarLayoutBehavior());

        // seekBarUpdate only touches the seek bar while this flag is true; onDestroy clears it.
        Constant.is_app_open = true;

        databaseHandler = new DatabaseHandler(this);
        sharedPref = new SharedPref(this);
        sharedPref.setCheckSleepTime();
        tools = new Tools(this);
        navigationView = findViewById(R.id.navigation_view);
        // Drawer taps arrive in onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);
        drawerLayout = findViewById(R.id.drawer_layout);

        // check if permission READ_PHONE_STATE has granted, menu not show
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            // The permission drawer entry is only needed while READ_PHONE_STATE has not been
            // granted.
            navigationView.getMenu().findItem(R.id.drawer_permission).setVisible(false);
        }

        // After recreation the menu item at the saved index is re-checked and onCreate stops here.
        // statusBarView, ads, push handling, theme colours and validation are not redone. The
        // fragment manager restores the fragments itself, and onResume still runs initComponent
        // and themeColor.
        if (savedInstanceState != null) {
            navigationView.getMenu().getItem(savedInstanceState.getInt(SELECTED_TAG)).setChecked(true);
            return;
        } else {
            // A fresh start shows FragmentTabLayout in fragment_container without a back-stack
            // entry. Back from the tabs therefore reaches the exit dialog.
            selectedIndex = COLLAPSING_TOOLBAR;
            FragmentTabLayout fragmentTabLayout = new FragmentTabLayout();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, fragmentTabLayout, COLLAPSING_TOOLBAR_FRAGMENT_TAG).commit();
        }
        statusBarView = findViewById(R.id.statusBar);

        // initComponent also runs in every onResume, so on the first start it runs twice.
        initComponent();

        initAdNetwork();

        pushNotificationHandler();

        // themeColor colours views that initComponent has just looked up, so it has to come after
        // it.
        themeColor();

        // validate your package
        validate();

    }

    /**
     * Reads the notification extras from the launch intent. After 100 ms it opens ActivityWebView
     * when there is no item id but a page URL other than empty or "no_url". Example: nid 0 with an
     * external_link set opens that page. A non-zero nid does nothing, and a launch without extras
     * only logs.
     */
    public void pushNotificationHandler() {
        if (getIntent().hasExtra("nid")) {
            id = getIntent().getLongExtra("nid", 0);
            title = getIntent().getStringExtra("cat_name");
            page_url = getIntent().getStringExtra("external_link");
        }

        // The task is delayed by 100 ms and checks isCancelled only when it runs, not when it is
        // posted.
        Handler delayHandler = new Handler();
        delayHandler.postDelayed(() -> {
            if (!isCancelled) {
                if (id == 0) {
                    // if post id not found, check for page
                    if (!page_url.equals("") && !page_url.equals("no_url")) {
                        Intent intent = new Intent(getApplicationContext(), ActivityWebView.class);
                        intent.putExtra("title", title);
                        intent.putExtra("url", page_url);
                        startActivity(intent);
                    } else {
                        Log.d("NOTIF", "do nothing");
                    }
                }
            }
        }, 100);
    }


    /**
     * Looks up every player view and attaches its listeners. It runs from onCreate and on each
     * onResume, so the views are bound again and click listeners are replaced each time the
     * activity returns to the front. setIfPlaying then brings the panel in line with the service's
     * current state.
     */
    public void initComponent() {
        fragmentManager = getSupportFragmentManager();
        slidingUpPanelLayout = findViewById(R.id.sliding_layout);
        lyt_music_screen = findViewById(R.id.layout_music_player);
        img_music_background = findViewById(R.id.img_music_background);
        equalizerView = findViewById(R.id.equalizer_view);
        progressBar = findViewById(R.id.progress_bar);
        progressBarCollapse = findViewById(R.id.progress_bar_collapse);
        seek_bar_song = findViewById(R.id.seek_bar_song);
        img_share = findViewById(R.id.img_share);
        img_timer = findViewById(R.id.img_timer);

        img_player = findViewById(R.id.img_cover_small);
        img_previous = findViewById(R.id.img_player_previous);
        img_previous_expand = findViewById(R.id.img_previous_expand);
        img_next = findViewById(R.id.img_player_next);
        img_next_expand = findViewById(R.id.img_next_expand);
        img_play = findViewById(R.id.img_player_play);
        img_favorite = findViewById(R.id.img_favorite);
        img_volume = findViewById(R.id.img_volume);
        img_collapse = findViewById(R.id.img_collapse);
        txt_name = findViewById(R.id.txt_radio_name);
        txt_song = findViewById(R.id.txt_metadata);
        fab_play_expand = findViewById(R.id.fab_play);
        img_radio = findViewById(R.id.img_cover_large);
        txt_radio_expand = findViewById(R.id.txt_radio_name_expand);
        txt_radio_music_song = findViewById(R.id.txt_radio_music_expand);
        txt_song_expand = findViewById(R.id.txt_metadata_expand);
        txt_duration = findViewById(R.id.txt_song_duration);
        txt_total_duration = findViewById(R.id.txt_total_duration);
        lyt_player_expand = findViewById(R.id.lyt_player_expand);
        lyt_play_collapse = findViewById(R.id.lyt_play_collapse);
        lyt_seek_bar = findViewById(R.id.lyt_song_seek_bar);
        lyt_collapse = findViewById(R.id.lyt_collapse);
        lyt_collapse_color = findViewById(R.id.lyt_collapse_color);
        lyt_expand = findViewById(R.id.ll_expand);


        // Offline placeholders. The title is set to the app name, which the play buttons below
        // treat as "no station selected", and the track seek bar is hidden.
        if (!tools.isNetworkAvailable()) {
            txt_name.setText(getResources().getString(R.string.app_name));
            txt_radio_expand.setText(getResources().getString(R.string.app_name));
            txt_song.setText(getResources().getString(R.string.internet_not_connected));
            txt_song_expand.setText(getResources().getString(R.string.internet_not_connected));
            lyt_seek_bar.setVisibility(View.GONE);
        }

        // Syncs the play and pause icons, texts and seek bar with any existing player before the
        // listeners are attached.
        setIfPlaying();

        seek_bar_song.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Seeking happens only when the finger lifts. The bar value pr goes to
            // Tools.getSeekFromPercentage together with the current track's duration, parsed by
            // Tools.calculateTime, to get the seek target. Any failure, such as a missing player
            // or station, is printed and ignored.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int pr = seekBar.getProgress();

                try {
                    Constant.simpleExoPlayer.seekTo((int) Tools.getSeekFromPercentage(pr, Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

        // Tapping the collapsed bar expands the panel; lyt_collapse is also set as the drag handle
        // below.
        lyt_collapse.setOnClickListener(v -> slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED));

        // The empty listener makes the expanded player clickable, so its taps are consumed instead
        // of reaching views underneath.
        lyt_expand.setOnClickListener(view -> {
        });

        slidingUpPanelLayout.setDragView(lyt_collapse);
        slidingUpPanelLayout.setShadowHeight(0);

        slidingUpPanelLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {
                // v is the slide offset, from 0 (collapsed) to 1 (expanded). Between the ends the
                // two layouts cross-fade: at v = 0.3, lyt_expand has alpha 0.3 and lyt_collapse
                // 0.7. Each end sets the fully hidden layout GONE and records in isExpand which
                // end was reached. A later slide then knows which layout to make visible again.
                if (v == 0) {
                    isExpand = false;
                    lyt_expand.setVisibility(View.GONE);
                } else if (v > 0 && v < 1) {
                    if (isExpand) {
                        lyt_collapse.setVisibility(View.VISIBLE);

                        lyt_expand.setAlpha(v);
                        lyt_collapse.setAlpha(1 - v);
                    } else {
                        lyt_expand.setVisibility(View.VISIBLE);

                        lyt_expand.setAlpha(0 + v);
                        lyt_collapse.setAlpha(1 - v);
                    }
                } else {
                    isExpand = true;
                    lyt_collapse.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPanelStateChanged(View view, SlidingUpPanelLayout.PanelState panelState, SlidingUpPanelLayout.PanelState panelState1) {
                if (panelState1 == SlidingUpPanelLayout.PanelState.EXPANDED) {
                    Log.d("INFO", "Do nothing");
                }
            }
        });

        // Offline shows a toast, and a title still equal to the app name means no station was
        // chosen. Otherwise clickPlay starts or toggles the station at Constant.position with the
        // current Constant.radio_type.
        img_play.setOnClickListener(view -> {
            if (!tools.isNetworkAvailable()) {
                Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            } else if (txt_name.getText().equals(this.getString(R.string.app_name))) {
                Toast.makeText(this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
            } else {
                clickPlay(Constant.position, Constant.radio_type);
            }
        });

        // Same checks and action as img_play, for the expanded player's button.
        fab_play_expand.setOnClickListener(view -> {
            if (!tools.isNetworkAvailable()) {
                Toast.makeText(this, getResources().getString(R.string.internet_not_connected), Toast.LENGTH_SHORT).show();
            } else if (txt_name.getText().equals(this.getString(R.string.app_name))) {
                Toast.makeText(this, getResources().getString(R.string.no_radio_selected), Toast.LENGTH_SHORT).show();
            } else {
                clickPlay(Constant.position, Constant.radio_type);
            }
        });

        // Next and previous in both layouts go through togglePlayPosition. The activity does not
        // change Constant.position itself; the step happens in the service.
        img_next.setOnClickListener(view -> togglePlayPosition(true));

        img_next_expand.setOnClickListener(view -> togglePlayPosition(true));

        img_previous.setOnClickListener(view -> togglePlayPosition(false));

        img_previous_expand.setOnClickListener(view -> togglePlayPosition(false));

        // With a sleep timer running, the countdown dialog opens with its stop button; otherwise
        // the minute picker opens.
        img_timer.setOnClickListener(v -> {
            if (sharedPref.getIsSleepTimeOn()) {
                openTimeDialog();
            } else {
                openTimeSelectDialog();
            }
        });

        img_share.setOnClickListener(v -> {
            // Shares only when a station list is loaded. The text names the station at
            // Constant.position and adds a store link built from this app's package name.
            if (Constant.item_radio.size() > 0) {
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, this.getString(R.string.share_radio_text) +
                        " - " +
                        Constant.item_radio.get(Constant.position).getRadio_name() +
                        "\n" +
                        getString(R.string.app_name) +
                        " - http://play.google.com/store/apps/details?id=" +
                        this.getPackageName());
                this.startActivity(shareIntent);
            }
        });

        img_collapse.setOnClickListener(v -> slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED));

        img_volume.setOnClickListener(v -> changeVolume());

        img_favorite.setOnClickListener(view -> {
            if (tools.isNetworkAvailable() && Constant.item_radio.size() > 0) {
                // Uses the favourites table as a toggle. With no row for this id, the station is
                // added and the star filled. A row with a matching id is removed and the star
                // outlined. Nothing happens offline or while the station list is empty.
                List<ItemRadio> row = databaseHandler.getFavRow(Constant.item_radio.get(Constant.position).getRadio_id());
                if (row.size() == 0) {
                    databaseHandler.AddtoFavorite(new ItemRadio(
                            Constant.item_radio.get(Constant.position).getRadio_id(),
                            Constant.item_radio.get(Constant.position).getRadio_name(),
                            Constant.item_radio.get(Constant.position).getRadio_image(),
                            Constant.item_radio.get(Constant.position).getRadio_url(),
                            Constant.item_radio.get(Constant.position).getCategory_name()));

                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_added), Toast.LENGTH_SHORT).show();
                    img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_white));
                } else if (row.get(0).getRadio_id().equals(Constant.item_radio.get(Constant.position).getRadio_id())) {

                    databaseHandler.RemoveFav(new ItemRadio(Constant.item_radio.get(Constant.position).getRadio_id()));
                    Toast.makeText(getApplicationContext(), getString(R.string.favorite_removed), Toast.LENGTH_SHORT).show();
                    img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_outline));
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores selectedIndex so onCreate can re-check the same drawer item after recreation.
        outState.putInt(SELECTED_TAG, selectedIndex);
    }

    /**
     * Each handled item closes the drawer and returns true; unknown ids return false. Social and
     * settings replace the fragment only when their item is not already checked, so a second tap
     * just closes the drawer. The recent entry always loads a new FragmentTabLayout.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        switch (item.getItemId()) {

            case R.id.drawer_about:
                aboutDialog();
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_more:
                Intent intent_more = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_more_apps)));
                startActivity(intent_more);
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            case R.id.drawer_rate:

                // Tries the store app's market scheme first. When no activity handles it,
                // ActivityNotFoundException falls back to the web page of the same listing.
                try {
                    Intent rateApp = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + PACKAGE_NAME));
                    startActivity(rateApp);
                } catch (ActivityNotFoundException anf) {
                    Intent rateAppWeb = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + PACKAGE_NAME));
                    startActivity(rateAppWeb);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            case R.id.drawer_permission:
                // Explains the permission first; only OK goes on to checkPermission, which asks
                // the system.
                new AlertDialog.Builder(this)
                        .setTitle(getString(R.string.title_about_permission))
                        .setMessage(getString(R.string.sub_title_about_permission))
                        .setPositiveButton(R.string.option_ok, (dialog, which) -> checkPermission())
                        .setNegativeButton(R.string.cancel, null)
                        .show();
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            case R.id.drawer_privacy:
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                alertDialog.setTitle(getString(R.string.title_about_privacy));
                // The privacy text comes from AdsPref as HTML and is rendered through
                // Html.fromHtml.
                alertDialog.setMessage(Html.fromHtml(adsPref.getPrivacyPolicy()));
                alertDialog.setPositiveButton(getString(R.string.option_ok), null);
                alertDialog.show();
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            case R.id.drawer_recent:
                // loadFrag clears the back stack and swaps in a fresh tab fragment, even when the
                // tabs are already showing.
                FragmentTabLayout fragmentTabLayout = new FragmentTabLayout();
                loadFrag(fragmentTabLayout, fragmentManager);
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_social:

                if (!item.isChecked()) {
                    item.setChecked(true);
                    FragmentSocial fragmentSocial = new FragmentSocial();
                    loadFrag(fragmentSocial, fragmentManager);
                }

                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_settings:
                if (!item.isChecked()) {
                    item.setChecked(true);
                    FragmentSettings fragmentSettings = new FragmentSettings();
                    loadFrag(fragmentSettings, fragmentManager);
                }
                drawerLayout.closeDrawer(GravityCompat.START);
                hideKeyboard();
                return true;

            case R.id.drawer_share:
                // Action to Share app, which multiple option.
                Intent iShare = new Intent();
                iShare.setAction(Intent.ACTION_SEND);
                iShare.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
                iShare.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content) +
                        "\nhttps://play.google.com/store/apps/details?id=" + PACKAGE_NAME);
                iShare.setType("text/plain");
                startActivity(iShare);
                drawerLayout.closeDrawer(GravityCompat.START);
                return true;

            default:
                return false;
        }

    }

    /**
     * Ties the hamburger toggle on the given toolbar to the drawer. Theme 0 tints the icon grey
     * and themes 1 and 2 tint it light; any other value keeps the default colour.
     */
    public void setupNavigationDrawer(Toolbar toolbar) {
        actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }
        };

        // Updating the color of toggle icon
        if (themePref.getCurrentTheme() == 0) {
            actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.grey));
        } else if (themePref.getCurrentTheme() == 1) {
            actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorLight));
        } else if (themePref.getCurrentTheme() == 2) {
            actionBarDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.colorLight));
        }


        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        // syncState sets the toggle icon to match whether the drawer is currently open or closed.
        actionBarDrawerToggle.syncState();
    }

    /**
     * Asks for READ_PHONE_STATE with request code 1, only when it is missing and the device runs
     * Android 6.0 (M) or later, where runtime requests exist. Below M no request is made. When the
     * permission is already granted, a toast says so.
     */
    public void checkPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }
        } else {
            Toast.makeText(getApplicationContext(), getString(R.string.msg_permission_granted), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Empties the back stack and swaps f1 into fragment_container with a fade, adding no
     * back-stack entry. popBackStack is queued rather than run at once, so the count stays the
     * same during the loop and one pop is queued per entry. With two entries, two pops run before
     * the replace. Back then reaches the exit dialog unless the drawer or panel is open.
     */
    public void loadFrag(Fragment f1, FragmentManager fm) {

        for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
            fm.popBackStack();
        }
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.fragment_container, f1);
        ft.commit();
    }

    /**
     * Does nothing with an empty station list. When the service singleton is missing, it is first
     * created and initialised with the station at Constant.position. That way the NEXT or PREVIOUS
     * action sent through startService has a station to step from.
     */
    private void togglePlayPosition(Boolean isNext) {
        if (Constant.item_radio.size() > 0) {
            if (RadioPlayerService.getInstance() == null)
                RadioPlayerService.createInstance().initialize(MainActivity.this, Constant.item_radio.get(Constant.position));
            Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
            if (isNext) {
                intent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.NEXT");
            } else {
                intent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.PREVIOUS");
            }
            startService(intent);
        }
    }

    /**
     * Records position and type in Constant, then picks the service action. Three cases: a station
     * other than the one playing, or no playing station, re-initialises the singleton and sends
     * PLAY; the same station sends TOGGLE_PLAYPAUSE; no singleton creates one and sends PLAY.
     * Example: with id 7 playing, tapping id 7 toggles it and tapping id 9 switches to it.
     * Constant.item_radio must hold an entry at position.
     */
    public void clickPlay(int position, Boolean radio) {
        Constant.radio_type = radio;
        Constant.position = position;

        ItemRadio itemRadio = Constant.item_radio.get(Constant.position);

        Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);

        if (RadioPlayerService.getInstance() != null) {
            if (RadioPlayerService.getInstance().getPlayingRadioStation() != null) {
                if (!itemRadio.getRadio_id().equals(RadioPlayerService.getInstance().getPlayingRadioStation().getRadio_id())) {
                    RadioPlayerService.getInstance().initialize(MainActivity.this, itemRadio);
                    intent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.PLAY");
                } else {
                    intent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.TOGGLE_PLAYPAUSE");
                }
            } else {
                RadioPlayerService.getInstance().initialize(MainActivity.this, itemRadio);
                intent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.PLAY");
            }
        } else {
            RadioPlayerService.createInstance().initialize(MainActivity.this, itemRadio);
            intent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.PLAY");
        }

        startService(intent);
    }

    /**
     * Receives the service's play state. When playing, the texts and star come from the station
     * the service reports, both buttons show pause and the equalizer animates; a null station
     * leaves the icons unchanged. When stopped, the station at Constant.position is shown if the
     * list is non-empty, and both buttons return to play. A true value needs the service singleton
     * to exist. Constant.is_playing is set first because changeText reads it.
     */
    public void changePlayPause(Boolean isPlay) {
        Constant.is_playing = isPlay;
        if (isPlay) {
            ItemRadio itemRadio = RadioPlayerService.getInstance().getPlayingRadioStation();
            if (itemRadio != null) {
                changeText(itemRadio);

                // change favorite button
                changeFav(itemRadio);

                img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_pause_white));
                equalizerView.animateBars();

            }

        } else {
            if (Constant.item_radio.size() > 0) {

                changeText(Constant.item_radio.get(Constant.position));

                // change favorite button
                changeFav(Constant.item_radio.get(Constant.position));
            }
            img_play.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));
            fab_play_expand.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_play_arrow_white));
            equalizerView.stopBars();
        }
    }

    public void changeFav(ItemRadio itemRadio) {
        checkFav(itemRadio.getRadio_id());
    }

    /**
     * Fills the star when DatabaseHandler.checkFav reports the id as a favourite, and outlines it
     * otherwise.
     */
    public void checkFav(String radio_id) {

        if (databaseHandler.checkFav(radio_id)) {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_white));
        } else {
            img_favorite.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_star_outline));
        }

    }

    /**
     * Fills both player layouts for one station. With Constant.radio_type true, the song lines
     * show Constant.metadata, the timer button appears, the seek bar hides, and FragmentRadio's
     * adapter is refreshed if it exists. With it false, the duration goes to txt_total_duration,
     * the song lines are blanked, the timer is hidden and the seek bar shown. Names are always
     * set, and while not playing the song lines show the category instead.
     */
    public void changeText(ItemRadio itemRadio) {
        if (Constant.radio_type) {
            // if radio type == true, it will show song metadata
            changeSongName(Constant.metadata);

            txt_song_expand.setVisibility(View.VISIBLE);
            img_timer.setVisibility(View.VISIBLE);

            lyt_seek_bar.setVisibility(View.GONE);
            if (FragmentRadio.adapterRadio != null) {
                FragmentRadio.adapterRadio.notifyDataSetChanged();
            }

        } else {
            txt_total_duration.setText(itemRadio.getDuration());

            // if radio type == false, it won't show song metadata
            txt_radio_music_song.setText("");

            txt_song.setText("");
            txt_song_expand.setText(itemRadio.getRadio_name());
            txt_song_expand.setVisibility(View.INVISIBLE);
            img_timer.setVisibility(View.GONE);

            lyt_seek_bar.setVisibility(View.VISIBLE);
        }

        txt_name.setText(itemRadio.getRadio_name());
        txt_radio_expand.setText(itemRadio.getRadio_name());
        if (!Constant.is_playing) {
            txt_song.setText(itemRadio.getCategory_name());
            txt_song_expand.setText(itemRadio.getCategory_name());
        }

        // These 8 dp rounded corners are used only for the large cover.
        RoundedTransformationBuilder rounded = new RoundedTransformationBuilder().cornerRadiusDp(8).oval(false);
        Transformation transformation = rounded.build();

        // The same image path, with spaces escaped as %20, is loaded three times. The background
        // gets a blur (radius 25, sampling 1), the large cover the rounded corners, and the small
        // cover a centre-crop to img_row_radio size. Each load shows ic_artwork until its image
        // arrives.
        Picasso.get().load("http://media.example/1/classic_rock/upload/" + itemRadio.getRadio_image().replace(" ", "%20")).transform(new BlurTransformation(this, 25, 1)).placeholder(R.drawable.ic_artwork).into(img_music_background);

        Picasso.get().load("http://media.example/1/classic_rock/upload/" + itemRadio.getRadio_image().replace(" ", "%20")).placeholder(R.drawable.ic_artwork).transform(transformation).into(img_radio);

        Picasso.get().load("http://media.example/1/classic_rock/upload/" + itemRadio.getRadio_image().replace(" ", "%20")).placeholder(R.drawable.ic_artwork).resizeDimen(R.dimen.img_row_radio, R.dimen.img_row_radio).centerCrop().into(img_player);

    }

    /**
     * Keeps the metadata in Constant so that changeText can show it again later, then writes it to
     * both song lines.
     */
    public void changeSongName(String metadata) {
        Constant.metadata = metadata;
        txt_song.setText(metadata);
        txt_song_expand.setText(metadata);
    }

    /**
     * With a service singleton present, it passes this activity to
     * RadioPlayerService.initNewContext, repaints from the service's play state and restarts the
     * seek bar refresh. Without one, the player shows the stopped state.
     */
    public void setIfPlaying() {
        if (RadioPlayerService.getInstance() != null) {
            RadioPlayerService.initNewContext(this);
            changePlayPause(RadioPlayerService.getInstance().isPlaying());
            seekBarUpdate();
        } else {
            changePlayPause(false);
        }
    }

    /**
     * Refreshes the track seek bar once. While the service reports playing, it schedules the next
     * refresh a second later through run. This only happens for tracks (radio_type false) while
     * the app is open. The elapsed time is formatted by Tools.milliSecondsToTimer, and the
     * player's buffered percentage becomes the secondary progress. removeCallbacks before
     * postDelayed keeps only one refresh pending. Any exception, such as a null player, ends the
     * loop until the next call.
     */
    public void seekBarUpdate() {
        try {
            if (!Constant.radio_type) {
                if (Constant.is_app_open) {
                    seek_bar_song.setProgress(Tools.getProgressPercentage(Constant.simpleExoPlayer.getCurrentPosition(), Tools.calculateTime(Constant.item_radio.get(Constant.position).getDuration())));
                    txt_duration.setText(Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()));

                    Log.e("duration", Tools.milliSecondsToTimer(Constant.simpleExoPlayer.getCurrentPosition()) + "");
                    seek_bar_song.setSecondaryProgress(Constant.simpleExoPlayer.getBufferedPercentage());
                    if (RadioPlayerService.getInstance().isPlaying()) {
                        seekHandler.removeCallbacks(run);
                        seekHandler.postDelayed(run, 1000);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-enters seekBarUpdate, which decides whether to post itself again.
     */
    private Runnable run = () -> {
        try {
            seekBarUpdate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * While buffering, both spinners take the place of the expanded and collapsed control rows,
     * and afterwards the reverse. INVISIBLE keeps the rows' space, so the layouts do not shift.
     */
    public void setBuffer(Boolean isBuffering) {
        if (isBuffering) {
            progressBar.setVisibility(View.VISIBLE);
            lyt_player_expand.setVisibility(View.INVISIBLE);

            progressBarCollapse.setVisibility(View.VISIBLE);
            lyt_play_collapse.setVisibility(View.INVISIBLE);
        } else {
            progressBar.setVisibility(View.INVISIBLE);
            lyt_player_expand.setVisibility(View.VISIBLE);

            progressBarCollapse.setVisibility(View.INVISIBLE);
            lyt_play_collapse.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a vertical volume slider in a popup anchored to the volume button. Its range runs from
     * 0 to the music stream's maximum and it starts at the current level, so slider steps match
     * volume steps one to one. The popup is focusable with a transparent background, so a touch
     * outside closes it.
     */
    public void changeVolume() {
        RelativePopupWindow popupWindow = new RelativePopupWindow(this);

        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.lyt_volume, null);

        // For Vertical SeekBar
        ImageView volume_max = view.findViewById(R.id.img_volume_max);
        ImageView volume_min = view.findViewById(R.id.img_volume_min);

        volume_max.setColorFilter(Color.BLACK);
        volume_min.setColorFilter(Color.BLACK);

        VerticalSeekBar verticalSeekBar = view.findViewById(R.id.seek_bar_volume);
        verticalSeekBar.getThumb().setColorFilter(sharedPref.getFirstColor(), PorterDuff.Mode.SRC_IN);
        verticalSeekBar.getProgressDrawable().setColorFilter(sharedPref.getSecondColor(), PorterDuff.Mode.SRC_IN);
        final AudioManager am = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The stream maximum differs between devices, so it is read at runtime instead of being
        // fixed.
        verticalSeekBar.setMax(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        verticalSeekBar.setProgress(am.getStreamVolume(AudioManager.STREAM_MUSIC));
        verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                am.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        popupWindow.setFocusable(true);
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setContentView(view);

        popupWindow.showOnAnchor(img_volume, 1, 0);
    }

    /**
     * Lets the user pick 1 to 120 minutes and arms a one-shot alarm for SleepTimeReceiver at now
     * plus that time. The end time and a random request code are saved in SharedPref.
     * openTimeDialog needs the request code to rebuild a matching PendingIntent for cancelling,
     * and updateTimer reads the end time for the countdown.
     */
    public void openTimeSelectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sleep_time));

        View customLayout = getLayoutInflater().inflate(R.layout.lyt_dialog_select_time, null);
        builder.setView(customLayout);

        final TextView tv_min = customLayout.findViewById(R.id.txt_minutes);
        // The label starts at 1 to match the bar's starting progress, since onSeeking only fires
        // after the user moves the bar.
        tv_min.setText("1 " + getString(R.string.min));
        FrameLayout frameLayout = customLayout.findViewById(R.id.frameLayout);
        final IndicatorSeekBar seekBar = IndicatorSeekBar.with(this)
                .min(1) // the minimum value
                .max(120) // the Maximum value
                .progress(1) // current value
                .thumbColor(sharedPref.getSecondColor())
                .indicatorColor(sharedPref.getFirstColor())
                .trackProgressColor(sharedPref.getFirstColor())
                .build();
        seekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onSeeking(SeekParams seekParams) {
                tv_min.setText(seekParams.progress + " " + getString(R.string.min));
            }

            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {

            }
        });
        frameLayout.addView(seekBar);

        builder.setPositiveButton(getString(R.string.set), (dialog, which) -> {

            // Minutes become an hh:mm string for Tools.convertToMilliSeconds. For example, 75
            // gives 75 / 60 = 1 and 75 % 60 = 15, padded to "01:15", and 120 gives "02:00".
            String _hour = String.valueOf(seekBar.getProgress() / 60);
            String _minute = String.valueOf(seekBar.getProgress() % 60);

            _hour = _hour.length() == 1 ? "0" + _hour : _hour;
            _minute = _minute.length() == 1 ? "0" + _minute : _minute;

            String getTime = _hour + ":" + _minute;

            long getTimeLong = tools.convertToMilliSeconds(getTime);

            long endTIme = getTimeLong + System.currentTimeMillis();
            Random r = new Random();
            // The request code lies in 0 to 99. It is saved so the stop button can rebuild an
            // equal PendingIntent, because PendingIntents match on request code and intent.
            int SLEEP_REQUEST_CODE = r.nextInt(100);
            sharedPref.setSleepTime(true, endTIme, SLEEP_REQUEST_CODE);

            Intent myIntent = new Intent(MainActivity.this, SleepTimeReceiver.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(MainActivity.this.getApplicationContext(), SLEEP_REQUEST_CODE, myIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);

            // From KitKat on, a plain set may be deferred and batched by the system; setExact
            // keeps the stop on time.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, endTIme, pendingIntent);
            } else {
                alarmManager.set(AlarmManager.RTC_WAKEUP, endTIme, pendingIntent);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

        });

        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the remaining sleep time counting down. Stop cancels the armed alarm and clears the
     * saved timer in SharedPref. Dismissing the dialog removes every pending countdown post from
     * handler.
     */
    public void openTimeDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.sleep_time));

        View customLayout = getLayoutInflater().inflate(R.layout.lyt_dialog_time, null);
        builder.setView(customLayout);

        TextView txt_time = customLayout.findViewById(R.id.txt_time);

        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

        });
        builder.setPositiveButton(getString(R.string.stop), (dialog, which) -> {

            Intent myIntent = new Intent(MainActivity.this, SleepTimeReceiver.class);
            // Built with the saved request code and the same receiver intent as when the timer was
            // armed, so it matches that alarm; both the PendingIntent and the alarm are then
            // cancelled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, sharedPref.getSleepID(), myIntent, PendingIntent.FLAG_ONE_SHOT);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            pendingIntent.cancel();
            alarmManager.cancel(pendingIntent);

            sharedPref.setSleepTime(false, 0, 0);

        });

        // The countdown starts before the dialog is shown; txt_time is already inflated, so it can
        // be written straight away.
        updateTimer(txt_time, sharedPref.getSleepTime());
        // create and show the alert dialog
        AlertDialog dialog = builder.create();
        dialog.setOnDismissListener(d -> handler.removeCallbacksAndMessages(null));
        dialog.show();
    }

    /**
     * Offers the theme names with the current one checked. On OK the chosen label is compared with
     * the light, dark and primary strings, and the matching id 0, 1 or 2 is stored. A label
     * matching none leaves the theme unchanged. The activity is then finished and restarted from
     * the same intent with no transition, so onCreate applies the theme.
     */
    public void openThemeDialog() {
        // Get current theme
        int currentTheme = themePref.getCurrentTheme();
        String[] dialogList = getResources().getStringArray(R.array.dialog_set_theme);
        // The stored theme id is used as an index, so the array has to list the themes in id order
        // 0, 1, 2.
        single_choice_selected = dialogList[themePref.getCurrentTheme()];

        new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_title_theme)
                .setSingleChoiceItems(dialogList, currentTheme, (dialogInterface, i) -> single_choice_selected = dialogList[i])
                .setPositiveButton(R.string.option_ok, (dialogInterface, i) -> {
                    // Apply the selected theme: Light / Dark / Primary
                    if (single_choice_selected.equals(getResources().getString(R.string.theme_light))) {
                        themePref.updateTheme(0);
                    } else if (single_choice_selected.equals(getResources().getString(R.string.theme_dark))) {
                        themePref.updateTheme(1);
                    } else if (single_choice_selected.equals(getResources().getString(R.string.theme_primary))) {
                        themePref.updateTheme(2);
                    }
                    finish();
                    startActivity(getIntent());
                    overridePendingTransition(0, 0);
                })
                .setNegativeButton(R.string.cancel, null)
                .show();

    }

    /**
     * Formats the time left as hh:mm:ss. Example: 3,725,000 ms gives 1 hour, 62 % 60 = 2 minutes
     * and 3,725 % 60 = 5 seconds, so "01:02:05". Hours are not wrapped, so 25 hours show as 25.
     * Once the end time has passed, nothing is written and nothing is posted.
     */
    private void updateTimer(final TextView text, long endTime) {
        long diff = endTime - System.currentTimeMillis();
        if (diff > 0) {
            text.setText(String.format("%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(diff),
                    TimeUnit.MILLISECONDS.toMinutes(diff) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(diff) % TimeUnit.MINUTES.toSeconds(1)));
            // Re-arms itself once a second, reading the end time again from SharedPref each tick.
            // It stops after the timer is switched off or the time left reaches zero. The posts go
            // to the shared `handler`, whose chain is removed when the dialog is dismissed or the
            // activity destroyed.
            handler.postDelayed(() -> {
                if (sharedPref.getIsSleepTimeOn()) {
                    updateTimer(text, sharedPref.getSleepTime());
                }
            }, 1000);
        }
    }

    /**
     * Compares the built-in package name with the one from AdsPref. A match only logs. A mismatch
     * shows a dialog that back and outside taps cannot close, and its OK finishes the activity.
     */
    private void validate() {
        String packageName = adsPref.getPackageName();
        if (PACKAGE_NAME.equals(packageName)) {
            Log.d("PACKAGE_NAME", "Package Name Validated : " + packageName);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.msg_oops));
            builder.setMessage(getResources().getString(R.string.msg_validate));
            builder.setPositiveButton(getResources().getString(R.string.option_ok), (dialog, which) -> finish());
            builder.setCancelable(false);
            builder.show();
            Log.d("PACKAGE_NAME", "Package Name Refused");
        }
    }

    /**
     * Back unwinds in this order: close the drawer, collapse an expanded player, pop the back
     * stack, and finally offer the exit dialog. When popping, the action bar title is set from the
     * tag of the fragment at index count - 1 of getFragments. Without an action bar the back press
     * is not passed on.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else if (slidingUpPanelLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            slidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            if (fragmentManager.getBackStackEntryCount() != 0) {
                if (getSupportActionBar() != null) {
                    getSupportActionBar().setTitle(fragmentManager.getFragments().get(fragmentManager.getBackStackEntryCount() - 1).getTag());
                    super.onBackPressed();
                }
            } else {
                exitDialog();
            }
        }

    }

    /**
     * With ads on, builds a dialog around custom_exit_dialog and starts loading a native ad into
     * it for the configured network: AdMob, Facebook Audience Network or StartApp. A unit id of
     * "0" skips loading, and other types show no ad; this version cannot be closed by back or an
     * outside tap. With ads off, a plain dialog with icon, title and message is shown. Both offer
     * quit, minimise and cancel.
     */
    public void exitDialog() {
        if (adsPref.getAdStatus().equals("on")) {
            View view = LayoutInflater.from(this).inflate(R.layout.custom_exit_dialog, null);

            TemplateView native_template = view.findViewById(R.id.my_template);
            MediaView mediaView = view.findViewById(R.id.media_view);

            if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
                if (!adsPref.getAdMobNativeId().equals("0")) {
                    AdLoader.Builder builder = new AdLoader.Builder(this, adsPref.getAdMobNativeId());

                    // The native ad callback styles the template with a light background for
                    // themes 0 and 2 and the dark dialog colour for theme 1, then reveals it. A
                    // failed load keeps the template hidden.
                    builder.forNativeAd(nativeAd -> {

                        if (themePref.getCurrentTheme() == 0 || themePref.getCurrentTheme() == 2) {
                            ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.colorLight));
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(cd).build();
                            native_template.setStyles(styles);
                        } else if (themePref.getCurrentTheme() == 1) {
                            ColorDrawable cd = new ColorDrawable(ContextCompat.getColor(this, R.color.dark_dialog));
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(cd).build();
                            native_template.setStyles(styles);
                        }

                        mediaView.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                        native_template.setNativeAd(nativeAd);
                        native_template.setVisibility(View.VISIBLE);
                    });
                    AdListener adListener = new AdListener() {
                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                            native_template.setVisibility(View.GONE);
                        }
                    };

                    builder.withAdListener(adListener).build().loadAd(Tools.getAdRequest(this));
                }
            } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
                if (!adsPref.getFanNativeUnitId().equals("0")) {
                    final RelativeLayout fan_native = view.findViewById(R.id.lyt_fan_native);
                    final NativeAdLayout nativeAdLayout = view.findViewById(R.id.native_ad_container);
                    // Audience Network path: once this ad loads, the listener inflates
                    // gnt_fan_template_view into native_ad_container and fills it from the ad's
                    // fields.
                    com.facebook.ads.NativeAd nativeAd = new com.facebook.ads.NativeAd(this, adsPref.getFanNativeUnitId());

                    NativeAdListener nativeAdListener = new NativeAdListener() {
                        @Override
                        public void onMediaDownloaded(Ad ad) {
                            // Native ad finished downloading all assets
                        }

                        @Override
                        public void onError(Ad ad, AdError adError) {
                            // Native ad failed to load
                        }

                        @Override
                        public void onAdLoaded(Ad ad) {
                            fan_native.setVisibility(View.VISIBLE);

                            // Ignore callbacks for other ads
                            if (nativeAd != ad) {
                                return;
                            }
                            // Unregister last Ad, there is only one native ad
                            nativeAd.unregisterView();

                            // Inflate Native Ad into Container
                            LinearLayout adView = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.gnt_fan_template_view, nativeAdLayout, false);

                            nativeAdLayout.addView(adView);

                            // Add the AdOptionsView
                            LinearLayout adChoicesContainer = adView.findViewById(R.id.ad_choices_container);
                            AdOptionsView adOptionsView = new AdOptionsView(getApplicationContext(), nativeAd, nativeAdLayout);

                            adChoicesContainer.removeAllViews();
                            adChoicesContainer.addView(adOptionsView, 0);

                            // Create native UI using the ad metadata.
                            TextView nativeAdTitle = adView.findViewById(R.id.native_ad_title);
                            com.facebook.ads.MediaView nativeAdMedia = adView.findViewById(R.id.native_ad_media);
                            TextView nativeAdSocialContext = adView.findViewById(R.id.native_ad_social_context);
                            TextView nativeAdBody = adView.findViewById(R.id.native_ad_body);
                            TextView sponsoredLabel = adView.findViewById(R.id.native_ad_sponsored_label);
                            Button nativeAdCallToAction = adView.findViewById(R.id.native_ad_call_to_action);

                            LinearLayout ad_unit = adView.findViewById(R.id.ad_unit);

                            // Only the dark theme recolours the texts; the other themes keep the
                            // layout's colours.
                            if (themePref.getCurrentTheme() == 1) {
                                nativeAdTitle.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                nativeAdSocialContext.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                                sponsoredLabel.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textColorGrey));
                                nativeAdBody.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.textColorGrey));
                            }

                            // Set the Text.
                            nativeAdTitle.setText(nativeAd.getAdvertiserName());
                            nativeAdBody.setText(nativeAd.getAdBodyText());
                            nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                            // The call-to-action button is made INVISIBLE when the ad has no call
                            // to action, so it keeps its space.
                            nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                            nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                            sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                            // Create a list of clickable views
                            List<View> clickableViews = new ArrayList<>();
                            clickableViews.add(nativeAdTitle);
                            // ad_unit is registered as clickable along with the title and the
                            // call-to-action button.
                            clickableViews.add(ad_unit);
                            clickableViews.add(nativeAdCallToAction);

                            // Register the Title and CTA button to listen for clicks.
                            nativeAd.registerViewForInteraction(
                                    adView,
                                    nativeAdMedia,
                                    clickableViews);

                        }

                        @Override
                        public void onAdClicked(Ad ad) {
                            // Native ad clicked

                        }

                        @Override
                        public void onLoggingImpression(Ad ad) {
                            // Native ad impression
                        }
                    };

                    // Request an ad

                    nativeAd.loadAd(
                            nativeAd.buildLoadAdConfig()
                                    .withAdListener(nativeAdListener)
                                    .build());

                }
            } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
                if (!adsPref.getStartappAppID().equals("0")) {
                    View lyt_startapp_native = view.findViewById(R.id.startapp_native_template);

                    ImageView startapp_native_image = view.findViewById(R.id.startapp_native_image);
                    ImageView startapp_native_secondary_image = view.findViewById(R.id.startapp_native_secondary_image);
                    TextView startapp_native_title = view.findViewById(R.id.startapp_native_title);
                    TextView startapp_native_description = view.findViewById(R.id.startapp_native_description);
                    Button startapp_native_button = view.findViewById(R.id.startapp_native_button);
                    // Forwarding the button's click to the template makes the button act through
                    // the view registered with the ad.
                    startapp_native_button.setOnClickListener(v -> lyt_startapp_native.performClick());

                    startAppNativeAd = new StartAppNativeAd(this);
                    // Asks for up to three ads with their bitmaps downloaded; only the first one
                    // is shown.
                    NativeAdPreferences nativeAdPreferences = new NativeAdPreferences().setAdsNumber(3).setAutoBitmapDownload(true).setPrimaryImageSize(3); //set your image size here
                    AdEventListener adEventListener = new AdEventListener() {
                        @Override
                        public void onReceiveAd(@NonNull com.startapp.sdk.adsbase.Ad ad) {
                            final ArrayList<NativeAdDetails> ads = startAppNativeAd.getNativeAds();    // get NativeAds list

                            if (ads.size() > 0) {
                                // nativeAd is the activity field, so it holds the first ad of the
                                // latest load. An empty result leaves any earlier value in place.
                                nativeAd = ads.get(0);
                            }

                            // Show the first ad
                            if (nativeAd != null) {
                                startapp_native_image.setImageBitmap(nativeAd.getImageBitmap());
                                startapp_native_secondary_image.setImageBitmap(nativeAd.getSecondaryImageBitmap());
                                startapp_native_title.setText(nativeAd.getTitle());
                                startapp_native_description.setText(nativeAd.getDescription());
                                // The button label depends on whether the ad is for an app.
                                startapp_native_button.setText(nativeAd.isApp() ? "Install" : "Open");

                                // Log Events
                                nativeAd.registerViewForInteraction(lyt_startapp_native);
                            }
                            // show NativeAd
                            lyt_startapp_native.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                            // hide NativeAd
                            lyt_startapp_native.setVisibility(View.GONE);
                        }
                    };
                    startAppNativeAd.loadAd(nativeAdPreferences, adEventListener);
                }
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setView(view);
            builder.setCancelable(false);
            // Quit finishes the activity. If RadioPlayerService appears among the running
            // services, it also sends the STOP action. With no running service no intent is sent,
            // since startService would otherwise start it.
            builder.setPositiveButton(getResources().getString(R.string.dialog_option_quit), (dialog, which) -> {
                finish();
                if (isServiceRunning()) {
                    Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                    intent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.STOP");
                    startService(intent);
                    Log.d("RADIO_SERVICE", "Service Running");
                } else {
                    Log.d("RADIO_SERVICE", "Service Not Running");
                }
            });
            // Minimise leaves playback running and goes to the home screen.
            builder.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), (dialog, which) -> minimizeApp());
            builder.setNeutralButton(getResources().getString(R.string.cancel), (dialog, which) -> {
            });
            builder.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(R.mipmap.ic_launcher);
            builder.setTitle(R.string.app_name);
            builder.setMessage(getResources().getString(R.string.message));
            builder.setPositiveButton(getResources().getString(R.string.dialog_option_quit), (dialog, which) -> {
                finish();
                if (isServiceRunning()) {
                    Intent intent = new Intent(MainActivity.this, RadioPlayerService.class);
                    intent.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.STOP");
                    startService(intent);
                    Log.d("RADIO_SERVICE", "Service Running");
                } else {
                    Log.d("RADIO_SERVICE", "Service Not Running");
                }
            });
            builder.setNegativeButton(getResources().getString(R.string.dialog_option_minimize), (dialog, which) -> minimizeApp());
            builder.setNeutralButton(getResources().getString(R.string.cancel), (dialog, which) -> {
            });
            builder.show();
        }
    }

    /**
     * Opens the home screen with a HOME-category intent, leaving this activity alive in the
     * background. NEW_TASK is set because the home activity runs in a task of its own.
     */
    public void minimizeApp() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    /**
     * Loads a banner only for the single network that AdsPref names while ads are on; any other
     * status or type loads nothing.
     */
    public void initAdNetwork() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            loadAdMobBannerAd();
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            loadFanBannerAd();
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("startapp")) {
            loadStartAppBannerAd();
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("unity")) {
            loadUnityBannerAd();
        }
    }

    /**
     * A banner id of "0" turns the AdMob banner off. The container is shown only after a load
     * succeeds and hidden when it fails. adView is kept for pause, resume and destroy in the
     * lifecycle methods.
     */
    public void loadAdMobBannerAd() {
        if (!adsPref.getAdMobBannerId().equals("0")) {

            adContainerView = findViewById(R.id.admob_banner_view_container);

            // Since we're loading the banner based on the adContainerView size, we need to wait until this
            // view is laid out before we can get the width.
            adContainerView.post(() -> {

                // Create a new ad view.
                adView = new AdView(MainActivity.this);
                adView.setAdUnitId(adsPref.getAdMobBannerId());

                // Clearing the container first means a repeated call still leaves only one banner
                // in it.
                adContainerView.removeAllViews();
                adContainerView.addView(adView);

                // Request an anchored adaptive banner with a width that's appropriate for most devices.
                adView.setAdSize(Tools.getAdSize(MainActivity.this));

                // Start loading the ad in the background.
                adView.loadAd(Tools.getAdRequest(MainActivity.this));

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // The listener is attached after loadAd is called and only toggles the
                        // container's visibility.
                        adContainerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        adContainerView.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAdOpened() {
                        // Code to be executed when an ad opens an overlay that
                        // covers the screen.
                    }

                    @Override
                    public void onAdClicked() {
                        // Code to be executed when the user clicks on an ad.
                    }

                    @Override
                    public void onAdClosed() {
                        // Code to be executed when the user is about to return
                        // to the app after tapping on an ad.
                    }
                });
            });

        }
    }

    /**
     * Adds a 50 dp-high Audience Network banner to its container. The container is shown on load
     * and hidden on error, and fanAdView is kept so onDestroy can destroy it.
     */
    private void loadFanBannerAd() {

        if (!adsPref.getFanBannerUnitId().equals("0")) {
            fanAdView = new com.facebook.ads.AdView(this, adsPref.getFanBannerUnitId(), AdSize.BANNER_HEIGHT_50);

            // Find the Ad Container
            final LinearLayout adContainer = findViewById(R.id.fan_banner_view_container);
            // Add the ad view to your activity layout
            adContainer.addView(fanAdView);
            // Create an ad listener
            final com.facebook.ads.AdListener adListener = new com.facebook.ads.AdListener() {
                @Override
                public void onError(Ad ad, AdError adError) {
                    // Ad error callback
                    adContainer.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Ad loaded callback
                    adContainer.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdClicked(Ad ad) {
                    // Ad clicked callback
                }

                @Override
                public void onLoggingImpression(Ad ad) {
                    // Ad impression logged callback
                }
            };
            // Request an ad
            com.facebook.ads.AdView.AdViewLoadConfig adViewLoadConfig = fanAdView.buildLoadAdConfig()
                    .withAdListener(adListener)
                    .build();
            fanAdView.loadAd(adViewLoadConfig);
        }
    }

    /**
     * The listener shows the container when an ad is received and hides it on failure. The banner
     * is added to the layout with no explicit load call here.
     */
    private void loadStartAppBannerAd() {
        if (!adsPref.getStartappAppID().equals("0")) {
            RelativeLayout bannerLayout = findViewById(R.id.startapp_banner_view_container);

            Banner startAppBanner = new Banner(this, new BannerListener() {
                @Override
                public void onReceiveAd(View view) {
                    bannerLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFailedToReceiveAd(View view) {
                    bannerLayout.setVisibility(View.GONE);
                }

                @Override
                public void onImpression(View view) {
                }

                @Override
                public void onClick(View view) {
                }
            });

            // Add the banner to your RelativeLayout
            bannerLayout.addView(startAppBanner);
        }
    }

    /**
     * Places a 320 by 50 Unity banner in its container and calls load after the view is attached.
     * The listener shows or hides the container and logs the result.
     */
    private void loadUnityBannerAd() {
        if (!adsPref.getUnityBannerPlacementId().equals("0")) {
            RelativeLayout bottomBannerView = findViewById(R.id.unity_banner_view_container);

            final BannerView bannerView = new BannerView(this, adsPref.getUnityBannerPlacementId(), new UnityBannerSize(320, 50));
            // Set the listener for BannerView.
            bannerView.setListener(new BannerView.IListener() {

                @Override
                public void onBannerLoaded(BannerView bannerView) {
                    bottomBannerView.setVisibility(View.VISIBLE);
                    Log.d("Unity_banner", "ready");
                }

                @Override
                public void onBannerFailedToLoad(BannerView bannerView, BannerErrorInfo bannerErrorInfo) {
                    Log.d("SupportTest", "Banner Error" + bannerErrorInfo);
                    bottomBannerView.setVisibility(View.GONE);
                }

                @Override
                public void onBannerClick(BannerView bannerView) {

                }

                @Override
                public void onBannerLeftApplication(BannerView bannerView) {

                }
            });
            bottomBannerView.addView(bannerView);
            bannerView.load();
        }
    }

    /**
     * Scans the running services for RadioPlayerService's class name. Since Android 8.0,
     * getRunningServices returns only the caller's own services, which still covers this app's
     * service.
     */
    private boolean isServiceRunning() {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RadioPlayerService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets the window's soft input mode to always hidden. If a view has focus with a window token,
     * it also asks InputMethodManager to hide the keyboard. Any exception is printed and ignored.
     */
    public void hideKeyboard() {
        try {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            if (getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }

    // UMP consent flow
    public void updateConsentStatus() {
        // Refreshes consent information with default parameters and runs loadForm when a form is
        // available. Update errors are ignored.
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
            .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                () -> {
                    if (consentInformation.isConsentFormAvailable()) {
                        loadForm();
                    }
                },
                formError -> {
                    // Handle the error.
                });

    }

    /**
     * Loads the consent form and shows it only while the status is REQUIRED. When the shown form
     * is dismissed, its callback calls loadForm again, which shows the form again only if consent
     * is still required. The form therefore stops appearing once the status changes.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                consentForm -> {
                    this.consentForm = consentForm;
                    if(consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                        consentForm.show(
                                MainActivity.this,
                                formError -> {
                                    // Handle dismissal by reloading form.
                                    loadForm();
                                });
                    }
                },
                formError -> {
                    // Handle the error.
                }
        );
    }



    /**
     * Shows the about layout with the build's version name. The dialog cannot be cancelled, so
     * only OK closes it.
     */
    public void aboutDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.custom_dialog_about, null);

        TextView versionInfo = view.findViewById(R.id.txt_app_version);
        versionInfo.setText(getString(R.string.sub_about_app_version) + " " + BuildConfig.VERSION_NAME);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setView(view);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.option_ok, (dialog, which) -> {
            dialog.dismiss();
        });
        builder.show();
    }


    /**
     * Hides the current fragment instead of replacing it and adds FragmentSearch on top, with the
     * search label as both tag and back-stack name. Back pops that entry, which removes search and
     * shows the hidden fragment again. A fragment must already be in fragment_container, because
     * it is passed to hide.
     */
    public void searchAction() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentSearch fragmentSearch = new FragmentSearch();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

        Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);
        transaction.hide(currentFragment);
        transaction.add(R.id.fragment_container, fragmentSearch, getString(R.string.menu_search));
        transaction.addToBackStack(getString(R.string.menu_search));

        transaction.commit();
    }

    /**
     * Colours the collapsed bar and its three buttons. Theme 0 gets a light background with black
     * icons, and theme 1 the dark toolbar colour with white icons. Theme 2 and any other value
     * keep the layout's colours.
     */
    public void themeColor(){
        if (themePref.getCurrentTheme() == 0) {
            lyt_collapse.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorLight));
            img_previous.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black), PorterDuff.Mode.SRC_IN);
            img_next.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black), PorterDuff.Mode.SRC_IN);
            img_play.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.black), PorterDuff.Mode.SRC_IN);
        } else if (themePref.getCurrentTheme() == 1) {
            lyt_collapse.setBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.colorToolbarDark));
            img_previous.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_IN);
            img_next.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_IN);
            img_play.setColorFilter(ContextCompat.getColor(getApplicationContext(), R.color.white), PorterDuff.Mode.SRC_IN);
        }

    }
    /**
     * Pauses the AdMob banner only when AdMob is the active network with a banner id and the
     * banner has been created.
     */
    @Override
    public void onPause() {
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobBannerId().equals("0")) {
                if (adView != null) {
                    adView.pause();
                }
            }
        }
        super.onPause();
    }

    /**
     * Re-runs initComponent and themeColor before resuming, so the player shows any change the
     * service made while the activity was in the background. It also resumes the AdMob banner when
     * one exists.
     */
    @Override
    public void onResume() {
        initComponent();
        themeColor();

        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobBannerId().equals("0")) {
                if (adView != null) {
                    adView.resume();
                }
            }
        }
        super.onResume();
    }


    /** Called before the activity is destroyed. */
    @Override
    protected void onDestroy() {
        // Clearing is_app_open stops seekBarUpdate from touching views. The sleep countdown posts
        // are removed, and the banner of the active network is destroyed when it exists.
        Constant.is_app_open = false;
        handler.removeCallbacksAndMessages(null);
        if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("admob")) {
            if (!adsPref.getAdMobBannerId().equals("0")) {
                if (adView != null) {
                    adView.destroy();
                }
            }
        } else if (adsPref.getAdStatus().equals("on") && adsPref.getAdType().equals("fan")) {
            if (!adsPref.getFanBannerUnitId().equals("0")) {
                if (fanAdView != null) {
                    fanAdView.destroy();
                }
            }
        }
        super.onDestroy();
    }

    /**
     * Serves assets from getResources(), the same Resources object that supplies the activity's
     * strings and colours.
     */
    @Override
    public AssetManager getAssets() {
        return getResources().getAssets();
    }
}
