package com.lorrilio.background.wallpaper.board.fragments;

import com.lorrilio.background.R;

import java.util.List;

import app.model.Wallpaper;
import database.Database;

/**
 * The favourite wallpapers, shown as the collection shows them; unmarking one takes it off the
 * list.
 */
public class FavoritesFragment extends CollectionFragment {

    @Override
    protected List<Wallpaper> loadWallpapers(Database database) {
        return database.getFavoriteWallpapers();
    }

    @Override
    protected int getTitle() {
        return R.string.favorites_title;
    }

    @Override
    protected void onFavoriteChanged(Wallpaper wallpaper) {
        // Only an unmarking changes what this list holds. Marking a wallpaper that is already
        // listed leaves the list as it is.
        if (!wallpaper.isFavorite()) {
            refreshWallpapers();
        }
    }
}
