/*
 * Binds the preview screen's widgets to fields of WallpaperBoardPreviewActivity: the constructor
 * looks up each view by resource id inside the given root view and stores it on the activity, cast
 * to the class it expects. It must run after the layout is inflated into that root, because every
 * lookup is required and fails if its id is absent.
 */
package com.lorrilio.background.wallpaper.board.activities;

import butterknife.internal.Utils;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.lorrilio.background.R;

public class WallpaperBoardPreviewActivity_ViewBinding implements Unbinder {

    /* 初始化视图绑定 */
    public WallpaperBoardPreviewActivity_ViewBinding(WallpaperBoardPreviewActivity activity, View view) {
        // 主图像视图
        activity.mImageView = Utils.findRequiredViewAsType(view, R.id.wallpaper, "field 'mImageView'",
                ImageView.class);

        // 进度条
        activity.mProgress = Utils.findRequiredViewAsType(view, R.id.progress, "field 'mProgress'",
                ProgressBar.class);

        // 返回按钮
        activity.mBack = Utils.findRequiredViewAsType(view, R.id.back, "field 'mBack'",
                ImageView.class);

        // 底部面板
        activity.mBottomPanel = Utils.findRequiredViewAsType(view, R.id.bottom_panel, "field 'mBottomPanel'",
                RelativeLayout.class);

        // 名字名称
        activity.mName = Utils.findRequiredViewAsType(view, R.id.name, "field 'mName'",
                TextView.class);
        // 作者名称
        activity.mAuthor = Utils.findRequiredViewAsType(view, R.id.author, "field 'mAuthor'",
                TextView.class);

        // 按钮预览、保存和应用
        activity.mMenuPreview = Utils.findRequiredViewAsType(view, R.id.menu_preview, "field 'mMenuPreview'",
                ImageView.class);
        // The quoted field name only labels the error message when the view is missing; the id and
        // the class decide what is fetched.
        activity.mMenuSave = Utils.findRequiredViewAsType(view, R.id.menu_save, "field 'mMenuSave'",
                ImageView.class);
        activity.mMenuApply = Utils.findRequiredViewAsType(view, R.id.menu_apply, "field 'mMenuApply'",
                ImageView.class);

        // Cast to RecyclerView, so an element with this id but of another class fails the lookup
        // instead of being assigned.
        activity.mRecyclerView = Utils.findRequiredViewAsType(view, R.id.recyclerview, "field 'mRecyclerView'",
                RecyclerView.class);

        // 滑动面板布局
        activity.mSlidingLayout = Utils.findRequiredViewAsType(view, R.id.sliding_layout, "field 'mSlidingLayout'",
                SlidingUpPanelLayout.class);
    }

    /**
     * Has an empty body, so calling it leaves every field set above unchanged.
     */
    @Override
    public void unbind() {
    }
}
