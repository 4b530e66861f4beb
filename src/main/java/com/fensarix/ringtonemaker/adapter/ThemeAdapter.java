/*
 * Shows the entries of the theme array resource as colored squares inside a dialog and ticks the
 * one whose index is saved in the default shared preferences under "write_theme_index". A tap
 * saves the new index there, passes the array and the index to the hosting Context, which must
 * implement ThemeSelectListener, and closes the dialog.
 */
package com.fensarix.ringtonemaker.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fensarix.ringtonemaker.R;

public class ThemeAdapter extends RecyclerView.Adapter {

    private Context context;
    private Dialog dialog;
    private TypedArray themes;
    private ThemeSelectListener listener;
    /**
     * Read once at construction, so it holds the choice that was saved when the dialog opened.
     */
    private int selectedIndex;

    public ThemeAdapter(Context context, Dialog dialog) {
        this.context = context;
        this.dialog = dialog;
        this.listener = (ThemeSelectListener) context;
        themes = context.getResources().obtainTypedArray(R.array.theme_array);
        // Falls back to the first theme when nothing has been saved yet.
        selectedIndex = PreferenceManager.getDefaultSharedPreferences(context).getInt("write_theme_index", 0);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        bindViewHolder((ViewHolder) h, position);
    }

    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.theme_row, null);

        final ViewHolder holder = new ViewHolder(layoutView);
        // layout click listener
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int pos = holder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) return;

                // apply writes in the background, so the listener is called without waiting for
                // the write to finish.
                PreferenceManager.getDefaultSharedPreferences(context)
                        .edit().putInt("write_theme_index", pos).apply();
                listener.onThemeSelected(themes, pos);
                dialog.dismiss();
            }
        });

        return holder;
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        // An array entry that is not a resource reference yields 0 here, which leaves the square
        // without a background.
        holder.themeSquare.setBackgroundResource(themes.getResourceId(position, 0));
        // Both visibilities are set because a recycled row may still carry the tick from another
        // position.
        if (selectedIndex == position)
            holder.tickMark.setVisibility(View.VISIBLE);
        else
            holder.tickMark.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        // One row for each entry of the theme array.
        return themes.length();
    }

    public interface ThemeSelectListener {
        void onThemeSelected(TypedArray themes, int index);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.theme_row_square)
        View themeSquare;
        @BindView(R.id.tick_image)
        AppCompatImageView tickMark;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }
}
