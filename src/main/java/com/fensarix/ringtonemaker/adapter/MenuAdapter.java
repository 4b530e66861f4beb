/*
 * Fills a grid of menu tiles from matching arrays of icon resources and titles, and turns a tile
 * tap into an activity start. Position 3 opens RecordActivity; every other position opens
 * MainActivity with the tile's position in an "index" extra.
 */
package com.fensarix.ringtonemaker.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fensarix.ringtonemaker.MainActivity;
import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.activities.RecordActivity;

public class MenuAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Drawable resource ids indexed like titles; the array must be at least as long as titles,
     * since getItemCount counts only titles.
     */
    private int[] icons;
    private String[] titles;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        bindViewHolder((ViewHolder) h, position);
    }

    public MenuAdapter(Context context, int[] icons, String[] titles) {
        this.context = context;
        this.icons = icons;
        this.titles = titles;
    }

    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_grid, parent, false);

        final ViewHolder holder = new ViewHolder(layoutView);
        // layout click listener
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Read at tap time because recycled holders move between positions; NO_POSITION
                // means the tile has left the layout.
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                if (pos == 3) {
                    Intent intent = new Intent(context, RecordActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    // Example: tapping the first tile starts MainActivity with index 0; position 3
                    // never reaches this branch.
                    intent.putExtra("index", pos);
                    context.startActivity(intent);
                }
            }
        });

        return holder;
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(titles[position]);
        // The icon is set as the view's background, not as its image source.
        holder.icon.setBackgroundResource(icons[position]);
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.imageView)
        ImageView icon;
        @BindView(R.id.textView2)
        TextView title;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
