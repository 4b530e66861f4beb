/*
 * Binds a menu grid cell's image and title views into a MenuAdapter.ViewHolder and clears both on
 * unbind. The lookups fail if the cell layout lacks either id or the views have other types, and a
 * second unbind throws because the target is already cleared.
 */
package com.fensarix.ringtonemaker.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fensarix.ringtonemaker.R;

public class MenuAdapter$ViewHolder_ViewBinding implements Unbinder {
    private MenuAdapter.ViewHolder target;

    public MenuAdapter$ViewHolder_ViewBinding(MenuAdapter.ViewHolder target, View source) {
        this.target = target;

        target.icon = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'icon'", ImageView.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.textView2, "field 'title'", TextView.class);
    }

    @Override
    public void unbind() {
        MenuAdapter.ViewHolder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.icon = null;
        target.title = null;
    }
}
