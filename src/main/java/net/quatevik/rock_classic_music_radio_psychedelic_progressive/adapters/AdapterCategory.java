/*
 * Binds category rows (name, station count and thumbnail) into a RecyclerView and narrows them
 * with a case-insensitive name search. The source list and the shown list begin as the same
 * reference. The Filter builds a new list off the main thread, and publishResults swaps it in as
 * the shown list, so positions passed to the click listener index the shown list. Taps pass a
 * two-second guard shared by every row before reaching the listener set with
 * setOnItemClickListener.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemCategory;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.MyViewHolder> implements Filterable {

    private Context context;
    /**
     * The unfiltered source; every search starts from it rather than from the previous result.
     */
    private List<ItemCategory> categoryList;
    /**
     * What the adapter actually displays and counts; publishResults replaces it wholesale.
     */
    private List<ItemCategory> categoryListFiltered;
    private OnItemClickListener mOnItemClickListener;
    /**
     * One flag for the whole adapter, not one per row: after a tap on any row, taps on every row
     * are ignored for two seconds.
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

        public MyViewHolder(View view) {
            super(view);
            rippleLayout = view.findViewById(R.id.ripple);
            txt_category_name = view.findViewById(R.id.txt_category_name);
            txt_radio_count = view.findViewById(R.id.txt_radio_count);
            img_category = view.findViewById(R.id.img_category);
        }
    }

    public AdapterCategory(Context context, List<ItemCategory> categoryList) {
        this.context = context;
        this.categoryList = categoryList;
        this.categoryListFiltered = categoryList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_category, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AdapterCategory.MyViewHolder holder, final int position) {

        final ItemCategory category = categoryListFiltered.get(position);
        holder.txt_category_name.setText(category.getCategory_name());

        // For example, a radio count of 12 and a station string of "stations" gives "12 stations".
        String count = category.getRadio_count() + " " + context.getResources().getString(R.string.station);
        holder.txt_radio_count.setText(count);
        holder.txt_radio_count.setVisibility(View.VISIBLE);

        // Spaces in the image name become %20 so the URL loads, e.g. "blues rock.png" becomes
        // "blues%20rock.png". The placeholder shows until Picasso finishes, and stays if loading
        // fails.
        Picasso.get().load("http://radio.example/1/classic_rock/upload/category/" + category.getCategory_image().replace(" ", "%20")).placeholder(R.drawable.ic_thumbnail).into(holder.img_category);

        holder.rippleLayout.setOnClickListener(v -> {
            if (clicked) {
                return;
            }
            clicked = true;
            // Cleared on the main thread after 2000 ms, which lets taps through again.
            new Handler().postDelayed(() -> clicked = false, 2000);

            if (mOnItemClickListener != null) {
                // position is the index in the filtered list at bind time, not the index in
                // categoryList.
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
                // performFiltering runs off the main thread, so it builds the result without
                // touching the shown list; publishResults assigns it on the main thread.
                List<ItemCategory> result;
                // An empty query hands back the original list object itself, restoring every row.
                if (key.isEmpty()) {
                    result = categoryList;
                } else {
                    List<ItemCategory> filteredList = new ArrayList<>();
                    for (ItemCategory row : categoryList) {
                        // Substring match on the lowercased name and the lowercased key, so "ROCK"
                        // matches "Classic rock".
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
                categoryListFiltered = (ArrayList<ItemCategory>) filterResults.values;
                // A full refresh is used because the shown list may differ from the old one in
                // both size and content.
                notifyDataSetChanged();
            }
        };
    }
}
