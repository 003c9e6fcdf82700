/*
 * Feeds a RecyclerView with radio stations from a list that a name filter can narrow, drawing up
 * to five positions with a native-ad row layout and the rest as plain station rows.
 * getItemViewType picks the layout from the ad index and interval in AdsPref, onCreateViewHolder
 * inflates it, and onBindViewHolder fills station data, starts native and interstitial ad loads
 * and wires taps. A tap copies the shown list into the shared Constant.item_radio and
 * Constant.position before starting RadioPlayerService. The interstitial fields and tap counter
 * are shared by all rows, and the context must be an Activity because it is cast to one.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.facebook.ads.Ad;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.NativeAdPreferences;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;
import com.startapp.sdk.adsbase.StartAppAd;
import com.startapp.sdk.adsbase.adlisteners.AdEventListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;

import java.util.ArrayList;
import java.util.List;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.fragments.FragmentCategoryDetail;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.services.RadioPlayerService;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.AdsPref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Constant;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.NativeTemplateStyle;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.TemplateView;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.ThemePref;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

/**
 * Implements Filterable so a search query swaps productListFiltered; item count, view types,
 * binding and click positions all read that list, so every position refers to a filtered row.
 */
public class AdapterCategoryDetail extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * Full list given to the constructor; the filter always searches this one, so an earlier query
     * never narrows a later one.
     */
    private List<ItemRadio> productList;
    /**
     * Rows currently shown. It starts as the same list object as productList and is replaced only
     * in publishResults.
     */
    private List<ItemRadio> productListFiltered;
    /**
     * Cast to Activity for ad requests and interstitial shows, so callers must pass an Activity
     * context.
     */
    private Context context;
    /**
     * Optional; while null, taps on a row's overflow button do nothing.
     */
    private OnItemClickListener mOnItemOverflowClickListener;
    /**
     * View type for a plain station row, also returned for every position outside the native-ad
     * slots.
     */
    private final int VIEW_ITEM = 0;
    /**
     * View type for a station row that also carries the native-ad areas.
     */
    private final int VIEW_HEAD = 1;
    /**
     * Set when an AdMob interstitial finishes loading and cleared once it is shown or fails to
     * load, so a non-null value means one is ready to show.
     */
    private InterstitialAd adMobInterstitialAd;
    /**
     * Replaced by a new object on each station-row bind while the FAN network is chosen.
     */
    private com.facebook.ads.InterstitialAd fanInterstitialAd;
    /**
     * Created only while StartApp is chosen and its app id is not "0"; showInterstitialAdNetwork
     * calls showAd on whichever object is current.
     */
    private StartAppAd startAppAd;
    /**
     * Held by the adapter rather than a holder, so all StartApp heading rows share it; when a load
     * returns no ads the last value stays and is drawn again.
     */
    private NativeAdDetails nativeAdDetails = null;
    /**
     * Tap counter for interstitial pacing, shared across all rows: a qualifying tap either
     * increases it or schedules a show, after which it goes back to 1.
     */
    int counter = 1;

    /**
     * Holds the views of a plain station row; static because it needs nothing from the adapter
     * instance.
     */
    public static class OriginalViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_radio;
        private TextView txt_category;
        private ImageView img_radio;
        private ImageButton img_overflow;
        /**
         * Receives the tap that starts playback; onBindViewHolder sets its listener on every bind.
         */
        MaterialRippleLayout rippleLayout;

        public OriginalViewHolder(View v) {
            super(v);

            txt_radio = v.findViewById(R.id.txt_radio);
            txt_category = v.findViewById(R.id.txt_category);
            img_radio = v.findViewById(R.id.img_radio);
            img_overflow = v.findViewById(R.id.img_overflow);
            rippleLayout = v.findViewById(R.id.ripple);
        }
    }

    /**
     * Holds a station row plus one ad area per network. It is an inner class because its bind
     * methods read the adapter's context and nativeAdDetails. Only the chosen network's area is
     * filled, and only for the slot positions checked in onBindViewHolder.
     */
    public class HeadingViewHolder extends RecyclerView.ViewHolder {
        private MaterialRippleLayout rippleLayout;
        private TextView txt_radio;
        private TextView txt_category;
        private ImageView img_radio;
        private ImageButton img_overflow;
        /**
         * Wrapper around the AdMob template; the loader's listener shows or hides it together with
         * the template.
         */
        LinearLayout lyt_native_ad;

        // For AdMob Native Ad
        TemplateView admob_native_template;
        MediaView admob_media_view;
        TextView primary;
        TextView secondary;

        // For Facebook Native Ad
        RelativeLayout lyt_fan_native;
        /**
         * The FAN ad most recently requested by this holder; each new request replaces it, which
         * lets onAdLoaded drop results that belong to an earlier request.
         */
        private NativeAd nativeAd;
        /**
         * Container whose children are replaced with a freshly inflated template on each completed
         * FAN load.
         */
        private NativeAdLayout nativeAdLayout;
        private LinearLayout nativeAdView;

        // For StartApp Native Ad
        private StartAppNativeAd startAppNativeAd;
        RelativeLayout lyt_startapp_native;
        ImageView startapp_native_image;
        TextView startapp_native_title;
        TextView startapp_native_description;
        Button startapp_native_button;

        private HeadingViewHolder(View itemView) {
            super(itemView);
            rippleLayout = itemView.findViewById(R.id.ripple);
            txt_radio = itemView.findViewById(R.id.txt_radio);
            txt_category = itemView.findViewById(R.id.txt_category);
            img_radio = itemView.findViewById(R.id.img_radio);
            img_overflow = itemView.findViewById(R.id.img_overflow);
            lyt_native_ad = itemView.findViewById(R.id.lyt_native_ad);

            // For AdMob Native Ad
            admob_native_template = itemView.findViewById(R.id.native_template);
            admob_media_view = itemView.findViewById(R.id.media_view);
            primary = itemView.findViewById(R.id.primary);
            secondary = itemView.findViewById(R.id.secondary);

            // For Facebook Native Ad
            lyt_fan_native = itemView.findViewById(R.id.lyt_fan_native);
            nativeAdLayout = itemView.findViewById(R.id.native_ad_container);

            // For StartApp Native Ad
            lyt_startapp_native = itemView.findViewById(R.id.lyt_startapp_native);
            startapp_native_image = itemView.findViewById(R.id.startapp_native_image);
            startapp_native_title = itemView.findViewById(R.id.startapp_native_title);
            startapp_native_description = itemView.findViewById(R.id.startapp_native_description);
            startapp_native_button = itemView.findViewById(R.id.startapp_native_button);
            // Forwards button taps to the row's root view, which bindStartAppNativeAdView
            // registers with the StartApp ad, so the button acts on the ad too.
            startapp_native_button.setOnClickListener(view -> itemView.performClick());
        }

        /**
         * Requests one AdMob native ad for this row. The forNativeAd callback styles the template
         * and hands it the ad, while the listener switches visibility: shown on load, gone on
         * failure.
         */
        private void bindAdMobNativeAdView(){
            ThemePref themePref = new ThemePref(context);
            AdsPref adsPref = new AdsPref(context);

            AdLoader adLoader = new AdLoader.Builder(context, adsPref.getAdMobNativeId())
                    .forNativeAd(nativeAd -> {
                        NativeTemplateStyle styles;
                        ColorDrawable colorDrawable;

                        // Theme 1 is dark, any other theme uses the light colors
                        if (themePref.getCurrentTheme() == 0 || themePref.getCurrentTheme() == 2) {
                            colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.colorLight));
                            styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                            admob_native_template.setStyles(styles);
                            primary.setBackgroundResource(R.color.colorLight);
                            secondary.setBackgroundResource(R.color.colorLight);
                            lyt_native_ad.setBackgroundResource(R.color.colorLight);

                        } else if (themePref.getCurrentTheme() == 1) {
                            colorDrawable = new ColorDrawable(ContextCompat.getColor(context, R.color.colorBackgroundDark));
                            styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(colorDrawable).build();
                            admob_native_template.setStyles(styles);
                            primary.setBackgroundResource(R.color.colorBackgroundDark);
                            secondary.setBackgroundResource(R.color.colorBackgroundDark);
                            lyt_native_ad.setBackgroundResource(R.color.colorBackgroundDark);
                        }

                        admob_media_view.setImageScaleType(ImageView.ScaleType.CENTER_CROP);
                        admob_native_template.setNativeAd(nativeAd);

                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Template and wrapper are made visible only here, after a successful
                            // load; until then their state comes from the inflated layout.
                            admob_native_template.setVisibility(View.VISIBLE);
                            lyt_native_ad.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            admob_native_template.setVisibility(View.GONE);
                            lyt_native_ad.setVisibility(View.GONE);
                        }
                    }).build();

            adLoader.loadAd(Tools.getAdRequest((Activity) context));
        }

        /**
         * Requests one FAN native ad. The ad view is built only when the load completes, so until
         * then the row keeps whatever ad view an earlier load left in the container.
         */
        private void bindFanNativeAdView(){
            AdsPref adsPref = new AdsPref(context);
            ThemePref themePref = new ThemePref(context);

            // Replacing the field here makes the callback of any earlier request from this holder
            // fail the identity check in onAdLoaded.
            nativeAd = new NativeAd(context, adsPref.getFanNativeUnitId());

            NativeAdListener nativeAdListener = new NativeAdListener() {
                @Override
                public void onMediaDownloaded(Ad ad) {
                    // Native ad finished downloading all assets
                }

                @Override
                public void onError(Ad ad, com.facebook.ads.AdError adError) {
                    // Native ad failed to load
                }

                @Override
                public void onAdLoaded(Ad ad) {

                    // Example with interval 8 and index 2: adapter position 10 gives 10 % 8 = 2
                    // and shows the ad area, position 11 gives 3 and hides it. The position is
                    // read when the load finishes, so it reflects where the row sits at that
                    // moment.
                    if (getAdapterPosition() % adsPref.getNativeAdInterval() == adsPref.getNativeAdIndex()) {
                        lyt_fan_native.setVisibility(View.VISIBLE);
                    } else {
                        lyt_fan_native.setVisibility(View.GONE);
                        return;
                    }

                    // Only show the ad this holder requested
                    if (nativeAd == null || nativeAd != ad) {
                        return;
                    }

                    // Unregister last ad
                    nativeAd.unregisterView();

                    // Inflate the ad view and add it into the ad container
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The view is inflated with attachToRoot false and then added to the container
                    // explicitly, in place of the ad view of an earlier load into this row.
                    nativeAdView = (LinearLayout) inflater.inflate(R.layout.gnt_fan_template_view, nativeAdLayout, false);
                    nativeAdLayout.removeAllViews();
                    nativeAdLayout.addView(nativeAdView);

                    // Add the AdOptionsView
                    LinearLayout adChoicesContainer = nativeAdView.findViewById(R.id.ad_choices_container);
                    // A new options view is made for each load because the choices container
                    // belongs to the template just inflated.
                    AdOptionsView adOptionsView = new AdOptionsView(context, nativeAd, nativeAdLayout);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Find the views of the native ad template
                    TextView nativeAdTitle = nativeAdView.findViewById(R.id.native_ad_title);
                    com.facebook.ads.MediaView nativeAdMedia = nativeAdView.findViewById(R.id.native_ad_media);
                    TextView nativeAdSocialContext = nativeAdView.findViewById(R.id.native_ad_social_context);
                    TextView nativeAdBody = nativeAdView.findViewById(R.id.native_ad_body);
                    TextView sponsoredLabel = nativeAdView.findViewById(R.id.native_ad_sponsored_label);
                    Button nativeAdCallToAction = nativeAdView.findViewById(R.id.native_ad_call_to_action);
                    LinearLayout clickContainer = nativeAdView.findViewById(R.id.ad_unit);

                    // Setting the theme
                    if (themePref.getCurrentTheme() == 0 || themePref.getCurrentTheme() == 2) {
                        nativeAdTitle.setBackgroundResource(R.color.colorLight);
                        lyt_fan_native.setBackgroundResource(R.color.colorLight);
                    } else if (themePref.getCurrentTheme() == 1) {
                        nativeAdTitle.setBackgroundResource(R.color.colorBackgroundDark);
                        lyt_fan_native.setBackgroundResource(R.color.colorBackgroundDark);
                    }

                    // Set the Text.
                    nativeAdTitle.setText(nativeAd.getAdvertiserName());
                    nativeAdBody.setText(nativeAd.getAdBodyText());
                    nativeAdSocialContext.setText(nativeAd.getAdSocialContext());
                    // Without a call to action the button becomes INVISIBLE rather than GONE, so
                    // the template keeps its space and layout.
                    nativeAdCallToAction.setVisibility(nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
                    nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
                    sponsoredLabel.setText(nativeAd.getSponsoredTranslation());

                    // Create a list of clickable views
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdTitle);
                    clickableViews.add(clickContainer);
                    clickableViews.add(nativeAdCallToAction);

                    // Registering the ad view for interaction
                    nativeAd.registerViewForInteraction(nativeAdView, nativeAdMedia, clickableViews);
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
            NativeAdBase.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig()
                    .withAdListener(nativeAdListener)
                    .build();
            nativeAd.loadAd(config);
        }

        /**
         * Loads StartApp native ads and shows the first one in this row's StartApp area; the area
         * is hidden when the load fails or the row's position is not an ad slot.
         */
        private void bindStartAppNativeAdView(){
            startAppNativeAd = new StartAppNativeAd(context);

            AdsPref adsPref = new AdsPref(context);
            ThemePref themePref = new ThemePref(context);

            // Three ads are requested, but only the first one in the returned list is used below.
            NativeAdPreferences nativeAdPreferences = new NativeAdPreferences()
                    .setAdsNumber(3)                // Load 3 Native Ads
                    .setAutoBitmapDownload(true)    // Retrieve images during the loading
                    .setPrimaryImageSize(3);

            AdEventListener adEventListener = new AdEventListener() {
                @Override
                public void onReceiveAd(com.startapp.sdk.adsbase.Ad ad) {

                    // Same slot test as the FAN path: the adapter position modulo the interval
                    // must equal the ad index.
                    if (getAdapterPosition() % adsPref.getNativeAdInterval() == adsPref.getNativeAdIndex()) {

                        ArrayList<NativeAdDetails> nativeAds = startAppNativeAd.getNativeAds(); // get NativeAds list
                        // An empty result leaves nativeAdDetails at whatever an earlier load in
                        // any row set, because the field belongs to the adapter.
                        if (nativeAds.size() > 0){
                            nativeAdDetails = nativeAds.get(0);
                        }

                        if (nativeAdDetails != null) {
                            startapp_native_image.setImageBitmap(nativeAdDetails.getImageBitmap());

                            if (themePref.getCurrentTheme() == 0 || themePref.getCurrentTheme() == 2) {
                                startapp_native_title.setBackgroundResource(R.color.colorLight);
                                startapp_native_description.setBackgroundResource(R.color.colorLight);
                                lyt_startapp_native.setBackgroundResource(R.color.colorLight);
                            } else if (themePref.getCurrentTheme() == 1) {
                                startapp_native_title.setBackgroundResource(R.color.colorBackgroundDark);
                                startapp_native_description.setBackgroundResource(R.color.colorBackgroundDark);
                                lyt_startapp_native.setBackgroundResource(R.color.colorBackgroundDark);
                            }

                            startapp_native_title.setText(nativeAdDetails.getTitle());
                            startapp_native_description.setText(nativeAdDetails.getDescription());
                            // The label depends on whether the ad promotes an app.
                            startapp_native_button.setText(nativeAdDetails.isApp() ? "Install" : "Open");
                            // The row's root view is registered, which is also where the button's
                            // forwarded click lands.
                            nativeAdDetails.registerViewForInteraction(itemView);
                        }

                        // Shown whenever the position is an ad slot, whether or not ad details
                        // were found.
                        lyt_startapp_native.setVisibility(View.VISIBLE);

                    }  else {
                        lyt_startapp_native.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailedToReceiveAd(com.startapp.sdk.adsbase.Ad ad) {
                    lyt_startapp_native.setVisibility(View.GONE);
                }
            };

            // Load an ad
            startAppNativeAd.loadAd(nativeAdPreferences, adEventListener);

        }

    }

    /**
     * Callback for the overflow button, receiving the tapped view, the station and its position in
     * the filtered list.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int position);
    }

    public void setOnItemOverflowClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemOverflowClickListener = mItemClickListener;
    }

    /**
     * The filtered list starts as the same object as the full list, so until a filter publishes a
     * new list, changes to one show in the other.
     */
    public AdapterCategoryDetail(Context context, List<ItemRadio> productList) {
        this.context = context;
        this.productList = productList;
        this.productListFiltered = productList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder vh;
        View v;
        if (viewType == VIEW_ITEM) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
            vh = new OriginalViewHolder(v);
        } else if (viewType == VIEW_HEAD) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_native_ad, parent, false);
            vh = new HeadingViewHolder(v);
        } else {
            // Any unknown view type falls back to the plain station row.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
            vh = new OriginalViewHolder(v);
        }
        return vh;
    }

    /**
     * Plain rows get station data, an interstitial preload and tap handlers. Heading rows also
     * request a native ad when ads are on and the position is one of the five slots, and their tap
     * starts playback without the interstitial step.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof OriginalViewHolder){
            OriginalViewHolder Vholder = (OriginalViewHolder) holder;
            // position indexes the filtered list, matching getItemCount.
            final ItemRadio c = productListFiltered.get(position);

            // Setting item radio data in row card
            Vholder.txt_radio.setText(c.getRadio_name());
            Vholder.txt_category.setText(c.getCategory_name());

            String imageURL = "http://radio.example/1/classic_rock/upload/" + c.getRadio_image();
            // The stored image name is appended to a fixed upload path and spaces are encoded as
            // %20 before Picasso loads it; the placeholder shows until the image arrives.
            Picasso.get().load(imageURL.replace(" ","%20")).placeholder(R.drawable.ic_thumbnail).into(Vholder.img_radio);

            // Load Ad Network when the radio item is loaded
            loadAdNetwork();

            // The tap copies the whole filtered list into the shared Constant.item_radio and
            // stores the position, so Constant.item_radio.get(position) is the tapped station.
            Vholder.rippleLayout.setOnClickListener(view -> {

                Constant.item_radio.clear();
                Constant.item_radio.addAll(productListFiltered); // Save the filtered list to play items

                Constant.position = position; // item position to play radio

                Intent i = new Intent(context, RadioPlayerService.class);
                // The service instance is initialized with the station before the PLAY intent is
                // sent, so setup comes ahead of the play action.
                RadioPlayerService.createInstance().initialize(context, Constant.item_radio.get(position));
                i.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.PLAY");
                context.startService(i);

                // Runs after playback has been requested; on most taps it only advances the
                // counter.
                showInterstitialAdNetwork();

            });

            // Uses the station and position captured when this row was bound.
            Vholder.img_overflow.setOnClickListener(view -> {
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(view, c, position);
                }
            });

        }else{
            // Any holder that is not a plain row is a heading holder, the only other type
            // onCreateViewHolder creates.
            HeadingViewHolder headingViewHolder = (HeadingViewHolder) holder;
            final ItemRadio c = productListFiltered.get(position);

            AdsPref adsPref = new AdsPref(context);
            // Example with index 2 and interval 8: next_index is 2 + 8 * 5 = 42, and the loop
            // checks 2, 10, 18, 26 and 34, so only the rows at those five positions request a
            // native ad.
            int next_index = adsPref.getNativeAdIndex() + (adsPref.getNativeAdInterval() * 5);

            if (adsPref.getAdStatus().equals("on")) {
                for (int i = adsPref.getNativeAdIndex(); i < next_index; i += adsPref.getNativeAdInterval()) {
                    if (position == i) {
                        // An ad type other than admob, fan or startapp matches no case, so the row
                        // requests no native ad.
                        switch (adsPref.getAdType()) {
                            case "admob":
                                // An id of "0" skips the request for that network and leaves the
                                // ad areas as they are.
                                if(!adsPref.getAdMobNativeId().equals("0")){
                                    headingViewHolder.bindAdMobNativeAdView();
                                }
                                break;
                            case "fan":
                                if(!adsPref.getFanNativeUnitId().equals("0")){
                                    headingViewHolder.bindFanNativeAdView();
                                }
                                break;
                            case "startapp":
                                if(!adsPref.getStartappAppID().equals("0")){
                                    headingViewHolder.bindStartAppNativeAdView();
                                }
                                break;
                        }
                    }
                }
            }

            // Setting item radio data in row card
            headingViewHolder.txt_radio.setText(c.getRadio_name());
            headingViewHolder.txt_category.setText(c.getCategory_name());

            String imageURL = "http://radio.example/1/classic_rock/upload/" + c.getRadio_image();
            Picasso.get().load(imageURL.replace(" ","%20")).placeholder(R.drawable.ic_thumbnail).into(headingViewHolder.img_radio);

            // Same playback steps as the plain row, but no interstitial is considered after this
            // tap.
            headingViewHolder.rippleLayout.setOnClickListener(view -> {

                Constant.item_radio.clear();
                Constant.item_radio.addAll(productListFiltered); // Save the filtered list to play items

                Constant.position = position; // item position to play radio

                Intent i = new Intent(context, RadioPlayerService.class);
                RadioPlayerService.createInstance().initialize(context, Constant.item_radio.get(position));
                i.setAction("net.quatevik.rock_classic_music_radio_psychedelic_progressive.action.PLAY");
                context.startService(i);

            });

            headingViewHolder.img_overflow.setOnClickListener(view -> {
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemClick(view, c, position);
                }
            });

        }
    }

    /**
     * Counts the filtered rows, so every position passed to the type and bind methods indexes
     * productListFiltered.
     */
    @Override
    public int getItemCount() {
        return productListFiltered.size();
    }

    /**
     * Uses the same five-slot loop as onBindViewHolder but does not read the ad status, so slot
     * positions get the heading layout even when ads are off; a null item is always a plain row.
     * With index 2 and interval 8, position 18 is a heading and 42 is a plain row.
     */
    public int getItemViewType(int position) {
        if (productListFiltered.get(position) != null) {
            AdsPref adsPref = new AdsPref(context);
            int next_index = adsPref.getNativeAdIndex() + (adsPref.getNativeAdInterval() * 5);
            for (int i = adsPref.getNativeAdIndex(); i < next_index; i += adsPref.getNativeAdInterval()) {
                if (position == i) {
                    return VIEW_HEAD;
                }
            }
        }
        return VIEW_ITEM;
    }

    /**
     * Each call returns a new Filter that searches the current productList.
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                List<ItemRadio> result;
                // An empty query returns the full list object itself rather than a copy.
                if (charString.isEmpty()) {
                    result = productList;
                } else {
                    List<ItemRadio> filteredList = new ArrayList<>();
                    for (ItemRadio row : productList) {
                        // name match condition
                        if (row.getRadio_name().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The filtered result is assigned only here, on the main thread, right before
                // notifyDataSetChanged runs.
                productListFiltered = (ArrayList<ItemRadio>) filterResults.values;
                // A full refresh is needed because view types depend on positions, and every
                // position can shift when the list shrinks or grows.
                notifyDataSetChanged();
            }
        };
    }

    /**
     * Starts an interstitial load for the chosen network, or for StartApp only creates the ad
     * object. It runs on every plain-row bind and again when an AdMob ad is dismissed, so the ad
     * fields hold the newest request.
     */
    private void loadAdNetwork() {
        AdsPref adsPref = new AdsPref(context);

        if (adsPref.getAdStatus().equals("on")) {
            if (adsPref.getAdType().equals("admob")) {
                // An AdMob id of "0" skips loading and leaves adMobInterstitialAd unchanged.
                if(!adsPref.getAdMobInterstitialId().equals("0")){
                    // Initialize Interstitial Ad
                    InterstitialAd.load(context, adsPref.getAdMobInterstitialId(), Tools.getAdRequest((Activity) context),
                            new InterstitialAdLoadCallback() {
                                @Override
                                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                    adMobInterstitialAd = interstitialAd;

                                    // Callbacks are attached before any show, so dismissal can
                                    // start the next load and hide the progress indicator that
                                    // showInterstitialAdNetwork turned on.
                                    adMobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                        @Override
                                        public void onAdDismissedFullScreenContent() {
                                            // Reloading after dismissal prepares an ad for the
                                            // next counter match.
                                            loadAdNetwork();
                                            FragmentCategoryDetail.showProgress(false);
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                                            Log.d("Interstitial", "The ad failed to show.");
                                            FragmentCategoryDetail.showProgress(false);
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent() {
                                            // Set the InterstitialAd's reference to now be null.
                                            adMobInterstitialAd = null;
                                            Log.d("Interstitial", "The ad was shown.");
                                        }
                                    });

                                    Log.i("Interstitial", "onAdLoaded");

                                }

                                @Override
                                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                    Log.i("Interstitial", loadAdError.getMessage());
                                    // Clearing the field makes showInterstitialAdNetwork skip the
                                    // AdMob path, without moving the counter, until a later load
                                    // succeeds.
                                    adMobInterstitialAd = null;
                                    Log.d("Interstitial", "Failed load AdMob Interstitial Ad");
                                }
                            });
                }

            } else if (adsPref.getAdType().equals("fan")){

                // A new FAN interstitial replaces the previous one every time a row is bound. The
                // FAN unit id is not checked against "0" before loading.
                fanInterstitialAd = new com.facebook.ads.InterstitialAd(context, adsPref.getFanInterstitialUnitId());

                InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {

                    @Override
                    public void onInterstitialDisplayed(Ad ad) {
                        // Interstitial ad displayed callback
                    }

                    // On dismissal the same object loads again without a config, and the progress
                    // indicator shown before the ad is hidden.
                    @Override
                    public void onInterstitialDismissed(Ad ad) {

                        // Interstitial dismissed callback
                        fanInterstitialAd.loadAd();
                        FragmentCategoryDetail.showProgress(false);
                    }

                    @Override
                    public void onError(Ad ad, com.facebook.ads.AdError adError) {
                        // Ad error callback
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // Interstitial ad is loaded and ready to be displayed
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
                fanInterstitialAd.loadAd(
                        fanInterstitialAd.buildLoadAdConfig()
                                .withAdListener(interstitialAdListener)
                                .build());

            } else if (adsPref.getAdType().equals("startapp")){
                if(!adsPref.getStartappAppID().equals("0")){
                    // A new StartAppAd is created on each plain-row bind while the app id is set.
                    startAppAd = new StartAppAd(context);
                }
            }
        }
    }

    /**
     * Decides on each plain-row tap whether to show an interstitial. For the chosen network, when
     * an ad is available, the counter either matches the interval and a show is scheduled or it is
     * increased. The progress indicator appears after 300 ms and the show runs after 2000 ms, both
     * on the main looper.
     */
    public void showInterstitialAdNetwork() {
        AdsPref adsPref = new AdsPref(context);

        if (adsPref.getAdStatus().equals("on")) {
            if(adsPref.getAdType().equals("admob")){

                if(!adsPref.getAdMobInterstitialId().equals("0")){

                    // With no loaded AdMob ad the counter does not move, so only taps while an ad
                    // is ready count toward the interval.
                    if (adMobInterstitialAd != null){
                        // Example with interval 3: the first two taps see counter 1 and 2 and
                        // increase it, the third sees 3 and schedules the show, after which the
                        // counter returns to 1.
                        if(counter == adsPref.getInterstitialAdInterval()){

                            new Handler(Looper.getMainLooper()).postDelayed(() -> FragmentCategoryDetail.showProgress(true), 300);

                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                if (adMobInterstitialAd != null) adMobInterstitialAd.show((Activity) context);
                                // The counter is reset inside the delayed task. Taps during the
                                // two-second wait still see the old value and schedule another
                                // show, which finds the ad already shown and cleared and skips.
                                counter = 1;
                            }, 2000);

                        }else{
                            counter++;
                        }
                    }
                }

            }else if(adsPref.getAdType().equals("fan")){

                if(!adsPref.getFanInterstitialUnitId().equals("0")) {

                    // A new row bind replaces the FAN object, so it must finish loading again
                    // before taps count toward the interval.
                    if (fanInterstitialAd != null && fanInterstitialAd.isAdLoaded()) {
                        if (counter == adsPref.getInterstitialAdInterval()) {

                            new Handler(Looper.getMainLooper()).postDelayed(() -> FragmentCategoryDetail.showProgress(true), 300);

                            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                                // The progress indicator stays on until onInterstitialDismissed
                                // hides it.
                                fanInterstitialAd.show();
                                counter = 1;
                            }, 2000);

                        } else {
                            counter++;
                        }
                    }
                }

            }else if(adsPref.getAdType().equals("startapp")){

                // StartApp has no loaded-ad check, so every tap counts toward the interval while
                // its app id is set.
                if(!adsPref.getStartappAppID().equals("0")){
                    if(counter == adsPref.getInterstitialAdInterval()){

                        new Handler(Looper.getMainLooper()).postDelayed(() -> FragmentCategoryDetail.showProgress(true), 300);

                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            // Here the progress indicator is hidden just before showAd rather than
                            // in a dismissal callback.
                            FragmentCategoryDetail.showProgress(false);
                            startAppAd.showAd();
                            counter = 1;
                        }, 2000);

                    }else{
                        counter++;
                    }
                }
            }else if(adsPref.getAdType().equals("unity")){

                // The tap counts only when the Unity placement reports it is ready.
                if(!adsPref.getUnityInterstitialPlacementId().equals("0") && UnityAds.isReady(adsPref.getUnityInterstitialPlacementId())){

                    if(counter == adsPref.getInterstitialAdInterval()){

                        new Handler(Looper.getMainLooper()).postDelayed(() -> FragmentCategoryDetail.showProgress(true), 300);

                        new Handler(Looper.getMainLooper()).postDelayed(() -> {
                            FragmentCategoryDetail.showProgress(false);
                            // The show listener's methods are empty, so the counter reset below
                            // runs right after the show call, without waiting for the ad to
                            // finish.
                            UnityAds.show((Activity) context, adsPref.getUnityInterstitialPlacementId(), new IUnityAdsShowListener() {
                                @Override
                                public void onUnityAdsShowFailure(String s, UnityAds.UnityAdsShowError unityAdsShowError, String s1) {

                                }

                                @Override
                                public void onUnityAdsShowStart(String s) {

                                }

                                @Override
                                public void onUnityAdsShowClick(String s) {

                                }

                                @Override
                                public void onUnityAdsShowComplete(String s, UnityAds.UnityAdsShowCompletionState unityAdsShowCompletionState) {

                                }
                            });
                            counter = 1;
                        }, 2000);

                    }else{
                        counter++;
                    }
                }
            }
        }
    }

}
