/*
 * Holds one Fragment reference, set at construction and returned by getFragment.
 */
package app.model;

import androidx.fragment.app.Fragment;

public class FragmentHolder {

    private final Fragment fragment;

    public FragmentHolder(int i, Fragment fragment, String str) {
        this.fragment = fragment;
    }

    public Fragment getFragment() {
        return this.fragment;
    }
}
