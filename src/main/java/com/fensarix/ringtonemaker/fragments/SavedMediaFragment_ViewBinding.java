/*
 * Connects SavedMediaFragment's recyclerView field to the view with id recycler_view inside a
 * given root view, and clears it again on unbind. A missing view makes the constructor throw, and
 * a second unbind throws.
 */
package com.fensarix.ringtonemaker.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fensarix.ringtonemaker.R;

public class SavedMediaFragment_ViewBinding implements Unbinder {
  private SavedMediaFragment target;

  public SavedMediaFragment_ViewBinding(SavedMediaFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    SavedMediaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
