/*
 * Binds each ItemRadio of the caller's list to an lsv_item_radio row. The row shows the station
 * name and category as text, plus an image that Picasso fetches from the upload path. The whole
 * row (its ripple layout) and the overflow button each report a click through their own listener.
 * The adapter holds the caller's list object itself, not a copy, so a change to that list shows
 * after the caller notifies the adapter.
 */
package net.quatevik.rock_classic_music_radio_psychedelic_progressive.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.balysv.materialripple.MaterialRippleLayout;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import net.quatevik.rock_classic_music_radio_psychedelic_progressive.R;
import net.quatevik.rock_classic_music_radio_psychedelic_progressive.models.ItemRadio;

/**
 * Plain list of stations (recent, favorites, search results). A row click and the overflow button
 * are handed to the listeners; the caller plays or shows the menu.
 */
public class AdapterRadio extends RecyclerView.Adapter<AdapterRadio.OriginalViewHolder> {

    private ArrayList<ItemRadio> arrayList;
    /**
     * Both listeners share one interface; each stays null until its setter is called, and while
     * null its clicks do nothing.
     */
    private OnItemClickListener mOnItemClickListener;
    private OnItemClickListener mOnItemOverflowClickListener;

    public interface OnItemClickListener {
        void onItemClick(View view, ItemRadio obj, int position);
    }

    public void setOnItemClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemClickListener = mItemClickListener;
    }

    public void setOnItemOverflowClickListener(final OnItemClickListener mItemClickListener) {
        this.mOnItemOverflowClickListener = mItemClickListener;
    }

    public static class OriginalViewHolder extends RecyclerView.ViewHolder {
        private TextView txt_radio;
        private TextView txt_category;
        private ImageView img_radio;
        private ImageButton img_overflow;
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
     * Only the list is kept; getItemCount and onBindViewHolder read it again on every call.
     */
    public AdapterRadio(Context context, ArrayList<ItemRadio> arrayList) {
        this.arrayList = arrayList;
    }

    @NonNull
    @Override
    public OriginalViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.lsv_item_radio, parent, false);
        return new OriginalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull OriginalViewHolder holder, final int position) {
        final ItemRadio c = arrayList.get(position);

        holder.txt_radio.setText(c.getRadio_name());
        holder.txt_category.setText(c.getCategory_name());

        // The station's image file name is appended to the fixed upload path.
        String imageURL = "http://radio.example/1/classic_rock/upload/" + c.getRadio_image();
        // Spaces are escaped before loading, so "my radio.png" is requested as "my%20radio.png".
        // The placeholder shows while the download is pending.
        Picasso.get().load(imageURL.replace(" ", "%20")).placeholder(R.drawable.ic_thumbnail).into(holder.img_radio);

        // The listener field is read when the click happens, not when the row is bound, so a
        // listener set after binding still receives clicks.
        holder.rippleLayout.setOnClickListener(view -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(view, c, position);
            }
        });

        // The overflow button has its own click target, so tapping it calls only the overflow
        // listener, not the row listener.
        holder.img_overflow.setOnClickListener(view -> {
            if (mOnItemOverflowClickListener != null) {
                mOnItemOverflowClickListener.onItemClick(view, c, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // An empty list gives zero rows, and onBindViewHolder is then never called.
        return arrayList.size();
    }
}
