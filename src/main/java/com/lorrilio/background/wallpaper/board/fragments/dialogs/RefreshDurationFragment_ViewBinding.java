/*
 * Looks up the number picker and the minute and hour radio buttons in a fragment's root view and
 * assigns them to the fragment's fields; unbind leaves them set.
 */
package com.lorrilio.background.wallpaper.board.fragments.dialogs;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.NumberPicker;

import androidx.appcompat.widget.AppCompatRadioButton;

import butterknife.Unbinder;

import com.lorrilio.background.R;

public class RefreshDurationFragment_ViewBinding implements Unbinder {
  public RefreshDurationFragment_ViewBinding(RefreshDurationFragment target, View source) {
    // Each lookup fails with an error naming the field if its id is absent or the view has another
    // type.
    target.mNumberPicker = Utils.findRequiredViewAsType(source, R.id.number_picker, "field 'mNumberPicker'", NumberPicker.class);
    target.mMinute = Utils.findRequiredViewAsType(source, R.id.minute, "field 'mMinute'", AppCompatRadioButton.class);
    target.mHour = Utils.findRequiredViewAsType(source, R.id.hour, "field 'mHour'", AppCompatRadioButton.class);
  }

  @Override
  public void unbind() {
  }
}
