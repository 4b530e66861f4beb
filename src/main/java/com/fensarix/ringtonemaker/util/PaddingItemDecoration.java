package com.fensarix.ringtonemaker.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Gives every item the same offset on all four sides, read once from a dimension resource.
 */
public class PaddingItemDecoration extends RecyclerView.ItemDecoration {

    private final int offset;

    public PaddingItemDecoration(Context context, int dimenRes) {
        offset = context.getResources().getDimensionPixelSize(dimenRes);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(offset, offset, offset, offset);
    }
}
