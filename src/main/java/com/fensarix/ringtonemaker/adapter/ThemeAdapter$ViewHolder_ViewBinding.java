/*
 * Finds a theme row's color square and tick image by id and stores them in a
 * ThemeAdapter.ViewHolder, then nulls both on unbind. The square is taken as a plain View, so only
 * its presence is checked, while the tick must be an AppCompatImageView; unbinding twice throws.
 */
package com.fensarix.ringtonemaker.adapter;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fensarix.ringtonemaker.R;

public class ThemeAdapter$ViewHolder_ViewBinding implements Unbinder {
    private ThemeAdapter.ViewHolder target;

    public ThemeAdapter$ViewHolder_ViewBinding(ThemeAdapter.ViewHolder target, View source) {
        this.target = target;

        target.themeSquare = Utils.findRequiredView(source, R.id.theme_row_square, "field 'themeSquare'");
        target.tickMark = Utils.findRequiredViewAsType(source, R.id.tick_image, "field 'tickMark'", AppCompatImageView.class);
    }

    @Override
    public void unbind() {
        ThemeAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.themeSquare = null;
        target.tickMark = null;
    }
}
