/*
 * Looks up the list view in a fragment's root view and stores it in the fragment's mListView
 * field.
 */
package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ListView;

import butterknife.Unbinder;

import com.lorrilio.background.R;

public class LanguagesFragment_ViewBinding implements Unbinder {
  public LanguagesFragment_ViewBinding(LanguagesFragment target, View source) {
    target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
  }

  /**
   * Leaves mListView set; nothing is released here.
   */
  @Override
  public void unbind() {
  }
}
