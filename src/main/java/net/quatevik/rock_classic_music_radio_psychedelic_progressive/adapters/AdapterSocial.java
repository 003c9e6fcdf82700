/*
 * Binds each ItemSocial of the caller's list to an lsv_item_social row showing the link's name and
 * URL text. A tap on the row's parent layout is passed, with the item and its position, to the one
 * listener, if one is set.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemSocial;

/**
 * One row per social link; a click is handed to the listener, which opens the link.
 */
public class AdapterSocial extends RecyclerView.Adapter<AdapterSocial.MyViewHolder> {

    private List<ItemSocial> socialList;
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemSocial obj, int position);
    }

    /**
     * Until this is called the listener is null, and taps are ignored.
     */
    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout lyt_parent;
        private TextView txt_social_name, txt_social_url;

        public MyViewHolder(View view) {
            super(view);
            lyt_parent = view.findViewById(R.id.lyt_parent);
            txt_social_name = view.findViewById(R.id.txt_social_name);
            txt_social_url = view.findViewById(R.id.txt_social_url);
        }
    }

    /**
     * Stores the caller's list itself, not a copy; getItemCount and onBindViewHolder read it on
     * each call.
     */
    public AdapterSocial(Context context, List<ItemSocial> socialList) {
        this.socialList = socialList;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_social, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, final int position) {
        // The item is fetched once per bind, and the click lambda captures it, so a tap reports
        // the item shown in the row.
        final ItemSocial social = socialList.get(position);
        holder.txt_social_name.setText(social.getName());
        holder.txt_social_url.setText(social.getUrl());

        // The listener is read at click time, so setting it after the rows are bound still takes
        // effect.
        holder.lyt_parent.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(v, social, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Reads the size of the stored list on each call, so an empty list shows no rows.
        return socialList.size();
    }
}
