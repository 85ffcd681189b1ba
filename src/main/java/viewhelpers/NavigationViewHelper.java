/*
 * Builds one two-state colour list, uses it for both item text and icon tint, and paints the
 * drawer with the theme's card background.
 */
package viewhelpers;

import android.content.res.ColorStateList;

import com.google.android.material.navigation.NavigationView;
import com.lorrilio.background.R;

import graphics.ColorHelper;

/**
 * Colours the drawer for the current theme: its background, and the checked item apart from the
 * others.
 */
public class NavigationViewHelper {

    public static void initNavigationView(NavigationView navigationView) {
        int text = ColorHelper.getAttributeColor(navigationView.getContext(), android.R.attr.textColorPrimary);
        // The first matching state set wins: a checked item takes navigation_view_checked, and the
        // empty set catches every other item with the theme's primary text colour.
        ColorStateList colors = new ColorStateList(
                new int[][]{{android.R.attr.state_checked}, {}},
                new int[]{navigationView.getResources().getColor(R.color.navigation_view_checked), text});
        navigationView.setBackgroundColor(ColorHelper.getAttributeColor(navigationView.getContext(), R.attr.card_background));
        navigationView.setItemTextColor(colors);
        navigationView.setItemIconTintList(colors);
    }
}
