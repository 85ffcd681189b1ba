package viewhelpers;

import android.app.Activity;
import android.view.View;

import com.lorrilio.background.R;

import graphics.ColorHelper;

/**
 * Gives the main screen's fragment container the background of the activity's theme (light or
 * dark).
 */
public class ContainerViewHelper {
    private final Activity activity;
    private final View container;

    public ContainerViewHelper(Activity activity, View container) {
        this.activity = activity;
        this.container = container;
    }

    public void setup() {
        // Read from the activity's theme, so call this after the theme is set. It is transparent
        // when the theme lacks card_background.
        container.setBackgroundColor(ColorHelper.getAttributeColor(activity, R.attr.card_background));
    }
}
