/*
 * Lays out category cards in a RecyclerView at a fixed width derived from the screen width; each
 * card shows a name, station count and thumbnail, and a case-insensitive name filter narrows the
 * cards. The source list and the displayed list are separate references that start out equal. The
 * Filter computes a new display list in the background, and publishResults replaces the displayed
 * list and redraws. Clicks pass a two-second guard shared by all cards before reaching the
 * registered listener.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemCategory;

public class AdapterFeaturedCategory extends RecyclerView.Adapter<AdapterFeaturedCategory.MyViewHolder> implements Filterable {

    private Context context;
    private List<ItemCategory> categoryList;
    /**
     * The display list; getItemCount and binding both read from it, never from categoryList.
     */
    private List<ItemCategory> categoryListFiltered;
    private OnItemClickListener mOnItemClickListener;
    /**
     * A single guard for all cards: one tap blocks taps on every card for two seconds.
     */
    private boolean clicked;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemCategory obj, int pos);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemOverflowClickListener) {
        this.mOnItemClickListener = mItemOverflowClickListener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {

        private MaterialRippleLayout rippleLayout;
        private ImageView img_category;
        private TextView txt_category_name, txt_radio_count;
        private LinearLayout lyt_parent;

        public MyViewHolder(View view) {
            super(view);
            rippleLayout = view.findViewById(R.id.ripple);
            txt_category_name = view.findViewById(R.id.txt_category_name);
            txt_radio_count = view.findViewById(R.id.txt_radio_count);
            img_category = view.findViewById(R.id.img_category);
            lyt_parent = view.findViewById(R.id.lyt_parent);
        }
    }

    public AdapterFeaturedCategory(Context context, List<ItemCategory> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
        this.categoryListFiltered = categoryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Reuses the plain category row layout, which must include a view with id lyt_parent
        // because binding sets that view's size.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterFeaturedCategory.MyViewHolder holder, final int position) {

        final ItemCategory category = categoryListFiltered.get(position);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displaymetrics);
        // The width comes from the system display metrics in pixels, not from the width of the
        // parent RecyclerView.
        int width = Resources.getSystem().getDisplayMetrics().widthPixels;
        // Integer division truncates first. With a width of 1080, 1080/100 is 10 and 10 times 80
        // is 800, so each card is 280 px wide: a little more than 20% of the screen, which would
        // be 216 px. Height wraps the content.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((width - (width / 100 * 80)), LinearLayout.LayoutParams.WRAP_CONTENT);
        // New layout params are set on every bind, so any size the inflated layout gave lyt_parent
        // is overwritten.
        holder.lyt_parent.setLayoutParams(params);
        holder.txt_category_name.setText(category.getCategory_name());

        String count = category.getRadio_count() + " " + context.getResources().getString(R.string.station);
        holder.txt_radio_count.setText(count);
        holder.txt_radio_count.setVisibility(View.VISIBLE);

        // Spaces in the image name are encoded as %20 before loading; the thumbnail placeholder
        // shows until the image arrives.
        Picasso.get().load("http://radio.example/1/classic_rock/upload/category/" + category.getCategory_image().replace(" ", "%20")).placeholder(R.drawable.ic_thumbnail).into(holder.img_category);

        holder.rippleLayout.setOnClickListener(v -> {
            if (clicked) {
                return;
            }
            clicked = true;
            // The guard reopens on the main thread 2000 ms after the accepted tap.
            new Handler().postDelayed(() -> clicked = false, 2000);

            if (mOnItemClickListener != null) {
                // Passes the filtered-list position captured at bind time along with the category.
                mOnItemClickListener.onItemClick(v, category, position);
            }
        });
    }


    @Override
    public int getItemCount() {
        return categoryListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String key = charSequence.toString();
                List<ItemCategory> result;
                // An empty query restores the original list reference, showing every category
                // again.
                if (key.isEmpty()) {
                    result = categoryList;
                } else {
                    List<ItemCategory> filteredList = new ArrayList<>();
                    for (ItemCategory row : categoryList) {
                        // A case-insensitive substring match, so "PROG" matches "Progressive".
                        if (row.getCategory_name().toLowerCase().contains(key.toLowerCase())) {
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
                // The result replaces the display list, and a full redraw follows because the size
                // may have changed.
                categoryListFiltered = (ArrayList<ItemCategory>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }
}
