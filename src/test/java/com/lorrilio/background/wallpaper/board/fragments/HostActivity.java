package com.lorrilio.background.wallpaper.board.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import listeners.NavigationListener;
import tasks.WallpaperCheckTask;

/**
 * Hosts the drawer's fragments as WallpaperBoardActivity does: a drawer over a container,
 * fragments under their tags, the collection refreshed when a wallpaper check succeeds.
 */
public class HostActivity extends AppCompatActivity implements NavigationListener, WallpaperCheckTask.Callback {
    DrawerLayout drawer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        drawer = new DrawerLayout(this);
        FrameLayout container = new FrameLayout(this);
        container.setId(1);
        drawer.addView(container, new DrawerLayout.LayoutParams(-1, -1));
        drawer.addView(new View(this), new DrawerLayout.LayoutParams(200, -1, GravityCompat.START));
        setContentView(drawer);
    }

    public <T extends Fragment> T show(T fragment, String tag) {
        getSupportFragmentManager().beginTransaction().replace(1, fragment, tag).commitNow();
        return fragment;
    }

    @Override
    public void onToggleNavigation() {
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START, false);
        } else {
            drawer.openDrawer(GravityCompat.START, false);
        }
    }

    @Override
    public void onFinished(boolean b) {
        Fragment fm = getSupportFragmentManager().findFragmentByTag("collection");
        if (b && fm instanceof CollectionFragment) {
            ((CollectionFragment) fm).refreshWallpapers();
        }
    }
}
