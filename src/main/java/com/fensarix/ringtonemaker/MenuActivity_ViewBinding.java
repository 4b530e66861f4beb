/*
 * Fills MenuActivity's toolbar, grid list, drawer layout and navigation view from a source view by
 * id through Utils.findRequiredViewAsType, which reports the quoted field name when a view is
 * missing or mistyped. unbind nulls all four fields and its own target, so it can run only once; a
 * second call throws IllegalStateException.
 */
package com.fensarix.ringtonemaker;

import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.navigation.NavigationView;

public class MenuActivity_ViewBinding implements Unbinder {
    private MenuActivity target;

    public MenuActivity_ViewBinding(MenuActivity target, View source) {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.tool_bar, "field 'toolbar'", Toolbar.class);
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.drawerLayout = Utils.findRequiredViewAsType(source, R.id.drawerLayout, "field 'drawerLayout'", DrawerLayout.class);
        target.navigation = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'navigation'", NavigationView.class);
    }

    @Override
    public void unbind() {
        MenuActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.toolbar = null;
        target.recyclerView = null;
        target.drawerLayout = null;
        target.navigation = null;
    }
}
