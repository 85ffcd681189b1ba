package listeners;

/**
 * Implemented by the activity that hosts the drawer's fragments; their toolbar's menu button
 * calls it to open or close the drawer.
 */
public interface NavigationListener {
    /**
     * Called on each press: a closed drawer opens, an open one closes.
     */
    void onToggleNavigation();
}
