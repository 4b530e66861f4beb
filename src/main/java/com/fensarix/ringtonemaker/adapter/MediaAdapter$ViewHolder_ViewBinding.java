/*
 * Looks up a media row's icon, name, artist, duration, overflow button and play indicator by id
 * and assigns them to a MediaAdapter.ViewHolder, then nulls all six on unbind. The holder's
 * constructor runs this through ButterKnife.bind, so the row layout must contain every id with a
 * matching view type or building the holder fails.
 */
package com.fensarix.ringtonemaker.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fensarix.ringtonemaker.R;

public class MediaAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MediaAdapter.ViewHolder target;

    public MediaAdapter$ViewHolder_ViewBinding(MediaAdapter.ViewHolder target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.image, "field 'icon'", AppCompatImageView.class);
        target.name = Utils.findRequiredViewAsType(source, R.id.name, "field 'name'", TextView.class);
        target.artist = Utils.findRequiredViewAsType(source, R.id.artist, "field 'artist'", TextView.class);
        target.duration = Utils.findRequiredViewAsType(source, R.id.duration, "field 'duration'", TextView.class);
        target.overflow = Utils.findRequiredViewAsType(source, R.id.imOverflow, "field 'overflow'", AppCompatImageButton.class);
        target.playIcon = Utils.findRequiredViewAsType(source, R.id.playIcon, "field 'playIcon'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        MediaAdapter.ViewHolder target = this.target;
        // Clearing target before the fields makes unbind usable only once; a repeated call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.name = null;
        target.artist = null;
        target.duration = null;
        target.overflow = null;
        target.playIcon = null;
    }
}
