/*
 * Connects AllMediaFragment's recyclerView field to the view with id recycler_view inside a given
 * root view, and clears that field again on unbind. ButterKnife.bind in the fragment creates this
 * object, and a second unbind throws.
 */
package com.fensarix.ringtonemaker.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fensarix.ringtonemaker.R;

public class AllMediaFragment_ViewBinding implements Unbinder {
  private AllMediaFragment target;

  public AllMediaFragment_ViewBinding(AllMediaFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    AllMediaFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
