package com.lorrilio.background.wallpaper.board.activities;

import butterknife.internal.Utils;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.Unbinder;

import com.google.android.material.navigation.NavigationView;
import com.lorrilio.background.R;

/**
 * Binds the main screen's drawer, its navigation view and the premium button by resource id,
 * each checked against the expected class.
 */
public class WallpaperBoardActivity_ViewBinding implements Unbinder {
  public WallpaperBoardActivity_ViewBinding(WallpaperBoardActivity target, View source) {
    // findRequiredViewAsType throws if an id is missing or its view has another class. The quoted
    // field name is used in that error.
    target.mDrawerLayout = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'mDrawerLayout'", DrawerLayout.class);
    target.mNavigationView = Utils.findRequiredViewAsType(source, R.id.navigation_view, "field 'mNavigationView'", NavigationView.class);
    target.mPremiumBtn = Utils.findRequiredViewAsType(source, R.id.premium_btn, "field 'mPremiumBtn'", View.class);
  }

  @Override
  public void unbind() {
  }
}
