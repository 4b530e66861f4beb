/*
 * Lists directory entries in a RecyclerView, with a folder icon and a subtitle for directories and
 * a ringtone icon without a subtitle for other entries. Taps are reported with their position and
 * item to the hosting Context, which must implement OnFileClickListener. The list passed in is
 * kept by reference, so the caller's changes show up once this adapter is notified.
 */
package com.fensarix.ringtonemaker.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fensarix.ringtonemaker.R;
import com.fensarix.ringtonemaker.model.FileItem;

import java.util.ArrayList;

public class FileAdapter extends RecyclerView.Adapter {

    private final Context context;
    private final ArrayList<FileItem> files;
    private OnFileClickListener listener;

    public FileAdapter(Context context, ArrayList<FileItem> files) {
        this.context = context;
        this.files = files;
        this.listener = (OnFileClickListener) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return buildViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        bindViewHolder((FileHolder) h, position);
    }

    public FileHolder buildViewHolder(ViewGroup parent, int viewType) {
        // inflate the layout
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file, parent, false);

        // setup click listener
        final FileHolder holder = new FileHolder(layoutView);
        layoutView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resolved at tap time because the holder is recycled across rows; NO_POSITION
                // while the row is being removed or not yet laid out, so the tap is dropped.
                int index = holder.getAdapterPosition();
                if (index == RecyclerView.NO_POSITION) return;

                listener.onFileClick(index, files.get(index));
            }
        });
        return holder;
    }

    public void bindViewHolder(FileHolder holder, int position) {
        holder.titleText.setText(files.get(position).getName());
        // The count text is hidden for plain files and shown again for directories, because a
        // recycled holder may come from the other kind of row.
        if (files.get(position).isDirectory()) {
            holder.iconView.setImageResource(R.drawable.ic_folder_24dp);
            holder.countText.setVisibility(View.VISIBLE);
            holder.countText.setText(files.get(position).getSubtitle());
        } else {
            holder.iconView.setImageResource(R.drawable.ic_ringtone);
            holder.countText.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    public interface OnFileClickListener {
        void onFileClick(int position, FileItem file);
    }

    /**
     * Finds the three views by id once per inflated row, so binding does not search the layout
     * again.
     */
    public class FileHolder extends RecyclerView.ViewHolder {
        TextView titleText, countText;
        ImageView iconView;

        public FileHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.txt_title);
            countText = view.findViewById(R.id.txt_count);
            iconView = view.findViewById(R.id.icon_file);
        }
    }
}
