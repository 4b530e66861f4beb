/*
 * Shows audio tracks in a RecyclerView in which at most one row is selected and marked with a play
 * icon. Row and overflow taps go to the hosting Context, which must implement MediaItemListener. A
 * row tap also moves the selection and rebinds the old and new rows, so bindViewHolder redraws the
 * icon from selectedPosition. The icon on every row depends on the ringtone mode flag fixed at
 * construction, and updateSongs diffs a new list into the private copy through the same remove,
 * insert and move methods that callers can use, so each change is notified one item at a time.
 */
package com.fensarix.ringtonemaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.model.AudioTrack;

import java.util.ArrayList;

public class MediaAdapter extends RecyclerView.Adapter {

    private static final String TAG = "MediaAdapter";
    private ArrayList<AudioTrack> songs;
    /**
     * NO_POSITION means nothing is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * Picks the ringtone icon when true and the cropped-audio icon otherwise, for all rows.
     */
    private boolean isRingtoneMode;

    private MediaItemListener listener;

    public MediaAdapter(Context context, ArrayList<AudioTrack> songs, boolean isRingtoneMode) {
        this.songs = new ArrayList<>(songs);
        this.listener = (MediaItemListener) context;
        this.isRingtoneMode = isRingtoneMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        bindViewHolder((ViewHolder) h, position);
    }

    public ArrayList<AudioTrack> getSongs() {
        return songs;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Expects the currently selected position; NO_POSITION does nothing, and any other index
     * clears the selection and is rebound so its play icon hides.
     */
    public void deselect(int index) {
        if (index != RecyclerView.NO_POSITION) {
            selectedPosition = RecyclerView.NO_POSITION;
            notifyItemChanged(index);
        }
    }

    /**
     * Only the field changes and nothing is notified, so the caller must refresh the affected rows
     * itself.
     */
    public MediaAdapter setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        return this;
    }

    public ViewHolder buildViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_media, parent, false);

        ViewHolder holder = new ViewHolder(layoutView);

        // setup click listener
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layout position is what the user sees at tap time; NO_POSITION means the row
                // has no place on screen, so the tap is ignored.
                int index = holder.getLayoutPosition();
                if (index == RecyclerView.NO_POSITION) return;

                // Taken before selectedPosition changes, so it tells whether the tapped row was
                // already selected. Example: with row 2 selected, a tap on row 5 rebinds rows 2
                // and 5 and reports false; a second tap on row 5 reports true.
                boolean selected = selectedPosition == index;
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    holder.playIcon.setVisibility(View.GONE);
                    notifyItemChanged(selectedPosition);
                }
                selectedPosition = index;
                notifyItemChanged(index);

                listener.onSongClick(songs.get(index), index, selected);
            }
        });

        holder.overflow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = holder.getLayoutPosition();
                if (index == RecyclerView.NO_POSITION) return;

                // The overflow button view itself is passed along with the track and its position.
                listener.onOverflowClick(songs.get(index), v, index);
            }
        });

        return holder;
    }

    public void bindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(songs.get(position).getName());
        holder.artist.setText(songs.get(position).getArtist());
        holder.icon.setImageResource(isRingtoneMode ? R.drawable.ic_ringtone : R.drawable.ic_cropped);
        // Both branches set the visibility because a recycled holder keeps whatever its previous
        // row left.
        if (selectedPosition == position) {
            holder.playIcon.setVisibility(View.VISIBLE);
        } else {
            holder.playIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return songs.size();
    }

    public void removeSong(int position) {
        songs.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * New songs go to the top of the list.
     */
    public void addSong(AudioTrack song) {
        songs.add(0, song);
        notifyItemInserted(0);
    }

    public AudioTrack removeSongAt(int position) {
        final AudioTrack song = songs.remove(position);
        notifyItemRemoved(position);
        return song;
    }

    public void insertSong(int position, AudioTrack song) {
        songs.add(position, song);
        notifyItemInserted(position);
    }

    public void moveSong(int fromPosition, int toPosition) {
        final AudioTrack song = songs.remove(fromPosition);
        songs.add(toPosition, song);
        notifyItemMoved(fromPosition, toPosition);
    }

    /**
     * The same three-pass diff as the contact list: removal, then insertion, then moves, matched
     * with AudioTrack equals. Example: old A B C and new C A D ends as C A D after removing B,
     * inserting D at 2 and moving A from 0 to 1.
     */
    public void updateSongs(ArrayList<AudioTrack> newSongs) {
        removeMissingSongs(newSongs);
        addNewSongs(newSongs);
        reorderSongs(newSongs);
    }

    private void removeMissingSongs(ArrayList<AudioTrack> newSongs) {
        // Walking backward keeps removals from shifting indices not yet checked.
        for (int i = songs.size() - 1; i >= 0; i--) {
            final AudioTrack song = songs.get(i);
            if (!newSongs.contains(song)) {
                removeSongAt(i);
            }
        }
    }

    private void addNewSongs(ArrayList<AudioTrack> newSongs) {

        for (int i = 0, size = newSongs.size(); i < size; i++) {
            final AudioTrack item = newSongs.get(i);
            if (!songs.contains(item)) {
                insertSong(i, item);
            }
        }
    }

    private void reorderSongs(ArrayList<AudioTrack> newSongs) {
        // Working from the last position down, each move shifts only items up to toPosition and
        // leaves the already placed tail intact.
        for (int toPosition = newSongs.size() - 1; toPosition >= 0; toPosition--) {
            final AudioTrack item = newSongs.get(toPosition);

            final int fromPosition = songs.indexOf(item);
            if (fromPosition >= 0 && fromPosition != toPosition) {
                moveSong(fromPosition, toPosition);
            }
        }
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.artist)
        TextView artist;
        @BindView(R.id.duration)
        TextView duration;
        @BindView(R.id.image)
        AppCompatImageView icon;
        @BindView(R.id.name)
        TextView name;
        @BindView(R.id.imOverflow)
        AppCompatImageButton overflow;
        @BindView(R.id.playIcon)
        AppCompatImageView playIcon;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }
    }

    public interface MediaItemListener {
        void onSongClick(AudioTrack song, int position, boolean alreadySelected);

        void onOverflowClick(AudioTrack song, View view, int position);
    }
}
