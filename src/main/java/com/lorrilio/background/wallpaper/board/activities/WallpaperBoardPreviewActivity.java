/*
 * Looks the wallpaper up in the Database by the "url" extra and closes at once if there is none;
 * otherwise it fills the name, author and property list and starts loading the full image. Saving
 * and applying both read the loader's disk-cached copy rather than the ImageView's bitmap, so they
 * work only after the download has finished. loadFailed, set by the loader's callback, picks which
 * toast explains a missing file. On Android 10 and lower, saving first goes through the storage
 * permission request, whose result comes back into saveWallpaper.
 */
package com.lorrilio.background.wallpaper.board.activities;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorrilio.background.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.model.Wallpaper;
import database.Database;
import helpers.FileHelper;
import media.Dimensions;
import permission.PermissionCode;

/**
 * Shows a still wallpaper, opened with its "url", full screen with its name, author and
 * properties; saves its file into FileHelper's folder or sets it as the device wallpaper.
 */
public class WallpaperBoardPreviewActivity extends AppCompatActivity {

    @BindView(R.id.wallpaper)
    ImageView mImageView;
    @BindView(R.id.progress)
    ProgressBar mProgress;
    @BindView(R.id.back)
    ImageView mBack;
    @BindView(R.id.bottom_panel)
    RelativeLayout mBottomPanel;
    @BindView(R.id.name)
    TextView mName;
    @BindView(R.id.author)
    TextView mAuthor;
    @BindView(R.id.menu_preview)
    ImageView mMenuPreview;
    @BindView(R.id.menu_save)
    ImageView mMenuSave;
    @BindView(R.id.menu_apply)
    ImageView mMenuApply;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.sliding_layout)
    SlidingUpPanelLayout mSlidingLayout;

    /**
     * Stays null when onCreate finishes the activity early, and onDestroy checks for that.
     */
    private Wallpaper wallpaper;
    /**
     * Set by the loader's failure callback; getWallpaperFile uses it to tell "still loading" apart
     * from "failed".
     */
    private boolean loadFailed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallpaper_board_preview);
        ButterKnife.bind(this);

        Bundle b = getIntent().getExtras();
        // A missing extras bundle and an unknown url both end up as null here.
        wallpaper = b == null ? null : Database.getInstance(this).getWallpaper(b.getString("url"));
        if (wallpaper == null) {
            Log.e("PreviewActivity", "wallpaper not found");
            finish();
            // Returning here skips the listeners and the image load, so nothing later runs against
            // a null wallpaper.
            return;
        }
        mName.setText(wallpaper.getName());
        mAuthor.setText(wallpaper.getAuthor());
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(new PropertiesAdapter(getProperties()));

        mBack.setOnClickListener(v -> finish());
        mMenuPreview.setOnClickListener(v -> showPanels(false));
        mImageView.setOnClickListener(v -> showPanels(true));
        mMenuApply.setOnClickListener(v -> applyWallpaper());
        mMenuSave.setOnClickListener(v -> {
            // Up to Android 10 (legacy storage) the shared Pictures folder needs the storage permission
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q && ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                // The save continues in onRequestPermissionsResult once the user answers.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PermissionCode.STORAGE);
            } else {
                saveWallpaper();
            }
        });

        // The full-size bitmap is not kept in memory; the disk copy is what save and apply read
        // later.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(false).cacheOnDisk(true).build();
        ImageLoader.getInstance().displayImage(wallpaper.getUrl(), mImageView, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                mProgress.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                mProgress.setVisibility(View.GONE);
                loadFailed = true;
                Toast.makeText(WallpaperBoardPreviewActivity.this, R.string.preview_load_failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // No display task was started when onCreate ended early, so there is nothing to cancel.
        if (wallpaper != null) {
            ImageLoader.getInstance().cancelDisplayTask(mImageView);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PermissionCode.STORAGE) {
            // An empty result array, which the platform gives when the request is interrupted,
            // counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveWallpaper();
            } else {
                Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Hides the back button with its word and the sliding panel to show the bare image, or brings
     * them back.
     */
    private void showPanels(boolean show) {
        ((View) mBack.getParent()).setVisibility(show ? View.VISIBLE : View.GONE);
        // COLLAPSED keeps the panel's header visible at the bottom, while HIDDEN slides it away
        // completely.
        mSlidingLayout.setPanelState(show
                ? SlidingUpPanelLayout.PanelState.COLLAPSED : SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /**
     * The downloaded file from the image loader's disk cache, or null with a toast while loading
     * or after the load failed.
     */
    private File getWallpaperFile() {
        // The disk cache is keyed by the same url that was passed to displayImage, so this finds
        // the file that load wrote.
        File file = ImageLoader.getInstance().getDiskCache().get(wallpaper.getUrl());
        // No file yet means the download is either still running or has failed.
        if (file == null || !file.exists()) {
            Toast.makeText(this, loadFailed ? R.string.preview_load_failed : R.string.preview_loading, Toast.LENGTH_SHORT).show();
            return null;
        }
        return file;
    }

    private void saveWallpaper() {
        File file = getWallpaperFile();
        if (file == null) return;
        File directory = FileHelper.getDirectory(this);
        // The copy is named after the url's last path segment, so ".../walls/sea.jpg" is saved as
        // "sea.jpg", and saving the same url again overwrites it.
        File target = new File(directory, Uri.parse(wallpaper.getUrl()).getLastPathSegment());
        // The result of mkdirs is ignored because it is false when the folder already exists; a
        // folder that really could not be made shows up as an IOException when the output stream
        // opens.
        directory.mkdirs();
        // Both streams are closed on every path, even when the copy throws.
        try (InputStream in = new FileInputStream(file); OutputStream out = new FileOutputStream(target)) {
            IoUtils.copyStream(in, out, null);
            Toast.makeText(this, getString(R.string.preview_saved, target.getAbsolutePath()), Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.e("PreviewActivity", "save failed", e);
            Toast.makeText(this, R.string.preview_save_failed, Toast.LENGTH_LONG).show();
        }
    }

    private void applyWallpaper() {
        File file = getWallpaperFile();
        if (file == null) return;
        try (InputStream in = new FileInputStream(file)) {
            // setStream hands the raw file bytes to the system wallpaper, so no Bitmap of the full
            // image is built here.
            WallpaperManager.getInstance(this).setStream(in);
            Toast.makeText(this, R.string.preview_applied, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            Log.e("PreviewActivity", "apply failed", e);
            Toast.makeText(this, R.string.preview_apply_failed, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Name and value of each property that the wallpaper's list entry gave.
     */
    private List<String[]> getProperties() {
        List<String[]> properties = new ArrayList<>();
        Dimensions dimensions = wallpaper.getDimensions();
        // Dimensions are listed only when the width is positive; a null or zero-width entry is
        // left out.
        if (dimensions != null && dimensions.getWidth() > 0) {
            properties.add(new String[]{getString(R.string.preview_dimensions), dimensions.toString()});
        }
        // The size is a byte count, and Formatter turns it into a short readable value with a
        // unit.
        if (wallpaper.getSize() > 0) {
            properties.add(new String[]{getString(R.string.preview_size), Formatter.formatFileSize(this, wallpaper.getSize())});
        }
        if (!TextUtils.isEmpty(wallpaper.getMimeType())) {
            properties.add(new String[]{getString(R.string.preview_mime_type), wallpaper.getMimeType()});
        }
        // A colour of 0 is treated as absent. %08X prints all four bytes, so 0xFF336699 is shown
        // as #FF336699 even though it is a negative int.
        if (wallpaper.getColor() != 0) {
            properties.add(new String[]{getString(R.string.preview_color), String.format("#%08X", wallpaper.getColor())});
        }
        return properties;
    }

    /**
     * Shows one row for each name/value pair; the list is fixed when the adapter is made and is
     * never changed or notified.
     */
    static class PropertiesAdapter extends RecyclerView.Adapter<PropertiesAdapter.ViewHolder> {
        private final List<String[]> properties;

        PropertiesAdapter(List<String[]> properties) {
            this.properties = properties;
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_wallpaper_property, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.name.setText(properties.get(position)[0]);
            holder.value.setText(properties.get(position)[1]);
        }

        @Override
        public int getItemCount() {
            return properties.size();
        }

        static class ViewHolder extends RecyclerView.ViewHolder {
            final TextView name;
            final TextView value;

            ViewHolder(View view) {
                super(view);
                name = view.findViewById(R.id.property_name);
                value = view.findViewById(R.id.property_value);
            }
        }
    }
}
