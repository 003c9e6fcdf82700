/*
 * Displays featured radio stations as fixed-width cards in a RecyclerView, each with the station
 * name, category and image. Card taps and overflow-button taps go to two separately registered
 * listeners, along with the item and its bound position. onCreateViewHolder always creates
 * OriginalViewHolder from one layout, and item ids are simply positions. The nested NameFilter
 * matches station names by substring against the full list and swaps the result into the list the
 * adapter shows.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;
import com.startapp.sdk.ads.nativead.NativeAdDetails;
import com.startapp.sdk.ads.nativead.StartAppNativeAd;

import java.util.ArrayList;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.utils.Tools;

/**
 * Featured radio adapter; items are read from arrayList, which the filter replaces, while
 * fullArrayList keeps the original full list.
 */
public class AdapterFeaturedRadio extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<ItemRadio> arrayList;
    private NativeAdDetails nativeAdDetails = null;
    private ArrayList<ItemRadio> fullArrayList;
    private NameFilter filter;
    private OnItemOverflowClickListener mOnItemOverflowClickListener;
    private Tools tools;
    private StartAppNativeAd startAppNativeAd;

    private final int VIEW_ITEM = 0;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public interface OnItemOverflowClickListener {
        void onItemOverflowClick(View v, ItemRadio obj, int pos);
    }

    public void setOnItemOverflowClickListener(final OnItemOverflowClickListener mItemOverflowClickListener) {
        this.mOnItemOverflowClickListener = mItemOverflowClickListener;
    }

    /**
     * Looks up the card's views once per inflated layout, so binding does not repeat findViewById.
     */
    public static class OriginalViewHolder extends RecyclerView.ViewHolder {

        private MaterialRippleLayout rippleLayout;
        private TextView txt_radio, txt_category;
        private ImageView img_radio;
        private ImageButton img_overflow;
        LinearLayout lyt_parent;

        private OriginalViewHolder(View view) {
            super(view);
            rippleLayout = view.findViewById(R.id.ripple);
            txt_radio = view.findViewById(R.id.txt_radio);
            txt_category = view.findViewById(R.id.txt_category);
            img_radio = view.findViewById(R.id.img_radio);
            img_overflow = view.findViewById(R.id.img_overflow);
            lyt_parent = view.findViewById(R.id.lyt_parent);
        }
    }


    /**
     * Both lists begin as the same reference passed in; only publishResults later points arrayList
     * elsewhere.
     */
    public AdapterFeaturedRadio(Context context, ArrayList<ItemRadio> arrayList) {
        this.arrayList = arrayList;
        this.context = context;
        this.fullArrayList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_featured, parent, false);
        return new OriginalViewHolder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Always true here, since onCreateViewHolder only returns OriginalViewHolder.
        if (holder instanceof OriginalViewHolder) {
            OriginalViewHolder view = (OriginalViewHolder) holder;

            // Rows are read from arrayList, the list the filter last published, not from
            // fullArrayList.
            final ItemRadio p = arrayList.get(position);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
            // Screen width in pixels from the system display metrics; the card size does not
            // depend on the parent's width.
            int width = Resources.getSystem().getDisplayMetrics().widthPixels;
            // The same truncating arithmetic as the category cards, but keeping about 35%: with a
            // width of 1080, 1080/100 is 10 and 10 times 65 is 650, so the card is 430 px wide
            // rather than 378 px.
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((width - (width / 100 * 65)), LinearLayout.LayoutParams.WRAP_CONTENT);
            view.lyt_parent.setLayoutParams(params);

            view.txt_radio.setText(p.getRadio_name());
            view.txt_category.setText(p.getCategory_name());
            // Spaces in the image name are replaced with %20 so the URL is valid; the placeholder
            // covers loading and failure.
            Picasso.get().load("http://radio.example/1/classic_rock/upload/" + p.getRadio_image().replace(" ", "%20")).placeholder(R.drawable.ic_thumbnail).into(view.img_radio);

            // There is no tap guard here: every tap on the overflow button or the card reaches its
            // listener, if one is set.
            view.img_overflow.setOnClickListener(v -> {
                if (mOnItemOverflowClickListener != null) {
                    mOnItemOverflowClickListener.onItemOverflowClick(v, p, position);
                }
            });

            view.rippleLayout.setOnClickListener(v -> {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick(v, p, position);
                }
            });


        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they do not follow a station across filtering; after the list
        // changes, the same id can belong to a different station.
        return position;
    }

    /**
     * Filter over the full list in fullArrayList; the results replace arrayList, so each
     * filter starts from the complete data and not from the previous result.
     */
    private class NameFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence filterSequence) {
            // Lowercased once here, so each station name only needs lowercasing inside the loop.
            filterSequence = filterSequence.toString().toLowerCase();
            // We implement here the filter logic
            FilterResults result = new FilterResults();
            // A non-empty key builds a fresh list; its count and values are set together so they
            // always agree.
            if (filterSequence.toString().length() > 0) {

                // We perform filtering operation
                ArrayList<ItemRadio> filterList = new ArrayList<>();
                // Scans fullArrayList and never the current arrayList, so changing the query from
                // "rock" to "ro" widens the result again.
                for (int i = 0, l = fullArrayList.size(); i < l; i++) {
                    if (fullArrayList.get(i).getRadio_name().toLowerCase().contains(filterSequence)) {
                        filterList.add(fullArrayList.get(i));
                    }
                }

                result.count = filterList.size();
                result.values = filterList;
            } else {
                // An empty query returns the full list reference itself, with its size as the
                // count.
                synchronized (this) {
                    result.values = fullArrayList;
                    result.count = fullArrayList.size();
                }
            }


            return result;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence filterSequence, FilterResults results) {

            // we set the Array which contains the filtered items into our initial arrayList --> then we notify the adapter to refresh its items
            arrayList = (ArrayList<ItemRadio>) results.values;
            // A full refresh, because the new list can differ from the old one in size and order.
            notifyDataSetChanged();
        }

    }
}
