package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import viewbinding.ViewUtils;

import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;

import com.lorrilio.background.R;

/**
 * Binds the number picker and the minute and hour radio buttons. Every id must be present in the
 * layout, or binding fails.
 */
public class RefreshDurationFragment_ViewBinding implements Unbinder {
  public RefreshDurationFragment_ViewBinding(RefreshDurationFragment target, View source) {
    target.mNumberPicker = ViewUtils.findRequiredView(source, R.id.number_picker, "field 'mNumberPicker'", NumberPicker.class);
    target.mMinute = ViewUtils.findRequiredView(source, R.id.minute, "field 'mMinute'", AppCompatRadioButton.class);
    target.mHour = ViewUtils.findRequiredView(source, R.id.hour, "field 'mHour'", AppCompatRadioButton.class);
  }

  @Override
  public void unbind() {
  }
}
