/*
 * Looks up the web view in a fragment's root view and stores it in the fragment's mWebView field.
 */
package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import butterknife.internal.Utils;

import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;

import com.lorrilio.background.R;

public class LicensesFragment_ViewBinding implements Unbinder {
  public LicensesFragment_ViewBinding(LicensesFragment target, View source) {
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
  }

  /**
   * Leaves mWebView set; nothing is released here.
   */
  @Override
  public void unbind() {
  }
}
