/*
 * refreshWallpapers fills the shared list from the Database and notifies the adapter, which binds
 * each row to one list entry; onCreateView runs it each time the view is built. loadWallpapers,
 * getTitle and onFavoriteChanged are the points a subclass overrides to show another list or
 * title, or to react to a favourite change, which here does nothing. A favourite toggle updates
 * both the in-memory Wallpaper and the Database before that hook runs.
 */
package com.lorrilio.background.wallpaper.board.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.activities.WallpaperBoardPreviewActivity;
import com.lorrilio.background.wallpaper.board.utils.ImageLoaderConfig;
import com.lorrilio.background.wallpaper.board.video.PPreviewActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import app.model.Wallpaper;
import database.Database;
import listeners.NavigationListener;

/**
 * The stored wallpapers as a grid of thumbnails and names, each with a favourite toggle the
 * Database keeps. A tap opens the video preview for a video (parallax) wallpaper, else the still
 * one. The toolbar's menu button asks the host (a NavigationListener) to toggle the drawer.
 */
public class CollectionFragment extends Fragment {
    /**
     * Shared by every instance and built once from ImageLoaderConfig's builder for the grid's
     * thumbnails.
     */
    private static final DisplayImageOptions THUMB_OPTIONS = ImageLoaderConfig.optionsBuilder().build();

    /**
     * Read by the adapter by position; it is only replaced as a whole in refreshWallpapers, which
     * then calls notifyDataSetChanged.
     */
    private final List<Wallpaper> wallpapers = new ArrayList<>();
    final RecyclerView.Adapter<Holder> adapter = new RecyclerView.Adapter<Holder>() {
        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallpaper, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final Wallpaper wallpaper = wallpapers.get(position);
            ImageLoader.getInstance().displayImage(wallpaper.getThumbUrl(), holder.thumb, THUMB_OPTIONS);
            holder.name.setText(wallpaper.getName());
            // Cleared before setChecked because a recycled holder still carries the listener of
            // the wallpaper it showed before; without this, setChecked would write that old
            // wallpaper's favourite state to the Database.
            holder.favorite.setOnCheckedChangeListener(null);
            holder.favorite.setChecked(wallpaper.isFavorite());
            holder.favorite.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean checked) {
                    // The row's Wallpaper object is updated too, so a rebind before the next
                    // refresh shows the new state.
                    wallpaper.setFavorite(checked);
                    Database.get(requireContext()).setFavorite(wallpaper.getUrl(), checked);
                    onFavoriteChanged(wallpaper);
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    open(wallpaper);
                }
            });
        }

        @Override
        public int getItemCount() {
            return wallpapers.size();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);
        ((TextView) view.findViewById(R.id.toolbar_title)).setText(getTitle());
        view.findViewById(R.id.toolbar_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavigationListener) requireActivity()).onToggleNavigation();
            }
        });
        RecyclerView grid = view.findViewById(R.id.wallpapers_grid);
        grid.setLayoutManager(new GridLayoutManager(getContext(), 2));
        grid.setAdapter(adapter);
        // Loading on every view creation means that coming back from the back stack shows the
        // Database's current rows.
        refreshWallpapers();
        return view;
    }

    /** Reloads the grid from the Database. */
    public void refreshWallpapers() {
        // requireContext throws when the fragment is not attached, so this must only be called
        // while it is attached.
        wallpapers.clear();
        wallpapers.addAll(loadWallpapers(Database.get(requireContext())));
        adapter.notifyDataSetChanged();
    }

    protected List<Wallpaper> loadWallpapers(Database database) {
        return database.getWallpapers();
    }

    protected int getTitle() {
        return R.string.collection_title;
    }

    protected void onFavoriteChanged(Wallpaper wallpaper) {
    }

    private void open(Wallpaper wallpaper) {
        // isParallax picks the screen, and both get the url under the "url" key;
        // WallpaperBoardPreviewActivity uses that key to look the wallpaper up again in the
        // Database.
        Intent intent = new Intent(getActivity(), wallpaper.isParallax() ? PPreviewActivity.class : WallpaperBoardPreviewActivity.class);
        startActivity(intent.putExtra("url", wallpaper.getUrl()));
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name;
        final CheckBox favorite;

        Holder(View view) {
            super(view);
            thumb = view.findViewById(R.id.wallpaper_thumb);
            name = view.findViewById(R.id.wallpaper_name);
            favorite = view.findViewById(R.id.wallpaper_favorite);
        }
    }
}
