/*
 * Tests two view helpers. HeaderView measures its height from the width it is given, using
 * heightRatio and widthRatio attributes. TooltipPopup is put together by a builder and shows a
 * popup at its anchor, whose checkbox state the tooltip reports and whose OK button dismisses it.
 */
package com.lorrilio.background.wallpaper.board.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.utils.views.HeaderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ViewsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * The height spec is UNSPECIFIED, so only the width spec and the ratio decide the height.
     */
    private static int heightAt(HeaderView view, int width, int mode) {
        view.measure(MeasureSpec.makeMeasureSpec(width, mode), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredHeight();
    }

    @Test
    public void headerHeightFollowsItsWidthAtTheRatio() {
        // With no attributes, an exact width of 360 px gives a height of 202 px.
        assertEquals(202, heightAt(new HeaderView(activity, null), 360, MeasureSpec.EXACTLY));
        HeaderView photo = new HeaderView(activity, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.heightRatio, "2").addAttribute(R.attr.widthRatio, "3").build());
        assertEquals(200, heightAt(photo, 300, MeasureSpec.AT_MOST));
        // Under AT_MOST the view takes the whole 300 px, and the state bits carry no too-small
        // flag, since the value is exactly 300.
        assertEquals(300, photo.getMeasuredWidthAndState());
    }

    @Test
    public void tooltipShowsAtItsAnchorAndItsButtonDismissesIt() {
        FrameLayout root = new FrameLayout(activity);
        View anchor = new View(activity);
        root.addView(anchor, 100, 100);
        activity.setContentView(root);
        TooltipPopup tooltip = TooltipPopup.create(activity).setAnchor(anchor)
                .setContent(R.string.app_name).setShowCheckbox(true).build();
        tooltip.show();
        ShadowLooper.idleMainLooper();
        // The popup is found through the application's shadow, which tracks the latest PopupWindow
        // shown.
        PopupWindow popup = Shadows.shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View row = popup.getContentView();
        row.findViewById(R.id.checkbox).performClick();
        assertTrue(tooltip.isChecked());
        Button button = row.findViewById(R.id.button);
        assertEquals(activity.getString(android.R.string.ok), button.getText().toString());
        // The OK button dismisses the popup.
        button.performClick();
        assertFalse(popup.isShowing());
    }
}
