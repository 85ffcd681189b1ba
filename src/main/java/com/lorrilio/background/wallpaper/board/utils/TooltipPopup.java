/*
 * Shows a one-row popup anchored to a view, holding a title, an optional description with a tinted
 * icon, an optional checkbox and one button. A caller gets a Builder from create, sets text
 * resources, the anchor and the listener, then calls build. The constructor sizes the popup from
 * the longer text, colors its background and installs a single-item adapter that inflates the
 * tooltip layout. The adapter is an inner class: it reads the builder's fields and writes the
 * checkbox state into the outer checked field, which isChecked exposes to the button listener.
 * Call show after build; dismiss does nothing when the popup is not showing.
 */
package com.lorrilio.background.wallpaper.board.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.ListPopupWindow;

import com.lorrilio.background.R;

import fonts.TypefaceHelper;
import graphics.ColorHelper;
import graphics.DrawableHelper;
import logging.LogUtil;

public class TooltipPopup {

    /**
     * Kept after build because measureWidth and the adapter read its fields when measuring and
     * binding.
     */
    private final Builder builder;
    private final ListPopupWindow popup;

    /**
     * Only the checkbox listener in the adapter changes this, so it stays false if the checkbox is
     * hidden or never toggled.
     */
    private boolean checked = false;

    public static TooltipPopup.Builder create(Context context) {
        return new TooltipPopup.Builder(context);
    }

    public interface OnButtonClickListener {
        void onButtonClick(TooltipPopup tooltip);
    }

    public void dismiss() {
        if (popup.isShowing()) popup.dismiss();
    }

    public boolean isChecked() {
        return checked;
    }

    /**
     * Any exception thrown while showing is logged through LogUtil and swallowed, so a failed show
     * leaves the tooltip hidden without reaching the caller.
     */
    public void show() {
        try {
            popup.show();
        } catch (Exception e) {
            LogUtil.e(Log.getStackTraceString(e));
        }
    }

    /**
     * Collects the tooltip settings. Its constructor is private, so instances come only from
     * TooltipPopup.create. Setters return this for chaining, and the string setters resolve their
     * resource at once through the builder's context.
     */
    public static class Builder {

        private OnButtonClickListener listener;
        private final Context context;
        private String content;
        /**
         * Starts null, and null means the description text and its icon are never filled in by
         * getView.
         */
        private String description;
        private String buttonText;
        private View anchorView;
        private boolean showCheckbox;
        /**
         * 0 means no icon; getView checks for 0 before loading and tinting a drawable.
         */
        private int iconRes;

        public TooltipPopup build() {
            return new TooltipPopup(this);
        }

        public Builder setListener(OnButtonClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setContent(@StringRes int text) {
            this.content = context.getResources().getString(text);
            return this;
        }

        public Builder setDescription(@StringRes int text) {
            this.description = context.getResources().getString(text);
            return this;
        }

        public Builder setIcon(@DrawableRes int resId) {
            this.iconRes = resId;
            return this;
        }

        // Has no effect
        public Builder setDismissable(boolean dismissable) {
            return this;
        }

        public Builder setAnchor(View anchorView) {
            this.anchorView = anchorView;
            return this;
        }

        public Builder setShowCheckbox(boolean showCheckbox) {
            this.showCheckbox = showCheckbox;
            return this;
        }

        private Builder(Context context) {
            this.context = context;
            this.content = "";
            this.iconRes = 0;
            // The button label defaults to the platform OK string, and no setter here changes it.
            this.buttonText = context.getResources().getString(android.R.string.ok);
            this.showCheckbox = false;
        }
    }

    private TooltipPopup(Builder builder) {
        // Must be assigned before measureWidth runs, since that method reads builder.content and
        // builder.description.
        this.builder = builder;
        this.popup = new ListPopupWindow(builder.context);

        // measureWidth casts the context to Activity, so the builder must have been created with
        // an Activity context.
        this.popup.setContentWidth(measureWidth(builder.context));

        // From Lollipop on, the popup's own background is tinted with card_background using
        // SRC_IN, which keeps its shape and alpha but replaces its color; older versions get a
        // flat ColorDrawable instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = popup.getBackground();
            if (drawable != null) {
                drawable.setColorFilter(ColorHelper.getAttributeColor(builder.context, R.attr.card_background), PorterDuff.Mode.SRC_IN);
            }
        } else {
            popup.setBackgroundDrawable(new ColorDrawable(ColorHelper.getAttributeColor(builder.context, R.attr.card_background)));
        }
        // A transparent selector keeps the single row from showing a press highlight.
        popup.setListSelector(new ColorDrawable(Color.TRANSPARENT));

        this.popup.setAnchorView(builder.anchorView);
        // The adapter receives this instance so the button handler can pass the tooltip to the
        // listener.
        this.popup.setAdapter(new TooltipAdapter(builder.context, this));
    }

    // Width of the longer text, kept between the min and max tooltip width
    private int measureWidth(Context context) {
        // The screen width found here caps the text measurement through the AT_MOST spec below.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        int maxTooltipWidth = context.getResources().getDimensionPixelSize(R.dimen.tooltip_max_width);
        int minTooltipWidth = context.getResources().getDimensionPixelSize(R.dimen.tooltip_min_width);

        String text = builder.content;
        // The longer of the two strings, by character count, is measured; a null description
        // leaves content as the text.
        if (builder.description != null && builder.content.length() < builder.description.length()) {
            text = builder.description;
        }

        int padding = context.getResources().getDimensionPixelSize(R.dimen.content_margin);

        TextView textView = new TextView(context);
        textView.setPadding(padding, 0, padding, 0);
        textView.setTypeface(TypefaceHelper.getTypeface(context));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_content_subtitle));
        textView.setText(text);
        textView.measure(
                View.MeasureSpec.makeMeasureSpec(displayMetrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        // The measured width already includes the left and right padding set above, and one more
        // padding is added here. For example, with a 200 px minimum and a 280 px maximum: 240 plus
        // 16 returns 256 unchanged, 300 plus 16 is clamped to 280, and 150 plus 16 is raised to
        // 200.
        int width = textView.getMeasuredWidth() + padding;

        if (width <= minTooltipWidth) {
            return minTooltipWidth;
        } else if (width >= minTooltipWidth && width <= maxTooltipWidth) {
            return width;
        } else {
            return maxTooltipWidth;
        }
    }

    class TooltipAdapter extends BaseAdapter {

        private final Context context;
        private final TooltipPopup tooltip;

        TooltipAdapter(Context context, TooltipPopup tooltip) {
            this.context = context;
            this.tooltip = tooltip;
        }

        @Override
        public int getCount() {
            // The whole tooltip is a single list row.
            return 1;
        }

        @Override
        public String getItem(int position) {
            return builder.content;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private void setChecked(CompoundButton buttonView, boolean isChecked) {
            checked = isChecked;
        }

        /**
         * With a listener set, the popup stays open and the listener gets the tooltip, so it can
         * read isChecked and call dismiss itself; without a listener, the button only dismisses.
         */
        private void onButtonClick(View v) {
            if (builder.listener != null) {
                builder.listener.onButtonClick(tooltip);
            } else dismiss();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;

            if (view == null) {
                // A recycled convertView is reused, so every field below is set again on each
                // bind.
                view = View.inflate(context, R.layout.tooltips_popup, null);
            }

            TextView content = view.findViewById(R.id.content);
            TextView description = view.findViewById(R.id.desc);
            AppCompatCheckBox checkBox = view.findViewById(R.id.checkbox);
            TextView button = view.findViewById(R.id.button);

            content.setText(builder.content);
            button.setText(builder.buttonText);

            // The icon is attached only when a description exists. It is tinted with the theme's
            // primary text color and drawn to the right of the description.
            if (builder.description != null) {
                description.setVisibility(View.VISIBLE);
                description.setText(builder.description);

                if (builder.iconRes != 0) {
                    int color = ColorHelper.getAttributeColor(context, android.R.attr.textColorPrimary);
                    Drawable icon = DrawableHelper.getTintedDrawable(context, builder.iconRes, color);

                    description.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
                }
            }

            checkBox.setVisibility(builder.showCheckbox ? View.VISIBLE : View.GONE);
            // Each toggle writes into the outer checked field, so isChecked always returns the
            // latest box state.
            checkBox.setOnCheckedChangeListener((checkBoxView, isChecked) ->
                    setChecked(checkBoxView, isChecked));

            button.setOnClickListener((v) -> onButtonClick(v));

            return view;
        }
    }
}
