/*
 * Previews a video wallpaper in a GL view and lets the user set it as this app's live wallpaper,
 * with a coin unlock and reward or interstitial ads placed in front of applying. onCreate builds
 * the Wallpaper from the intent extras and sets up the views, and the first onResume calls
 * loadWallpaper. That method either uses the image loader's disk-cache file or downloads into it,
 * showing simulated and then real progress, and then passes the file to the GL view. Applying runs
 * showRewardOrApply, then applyWallpaper, then CopyWallpaperTask or setLiveWallpaperUri, then
 * setLiveWallpaper, which opens the system wallpaper screen with request code 7. onActivityResult
 * handles the outcome. The applying flag, the static rewardWatched and currWallpaperPath, and
 * settings in ParallaxSpManager tie these steps together.
 */
package com.lorrilio.background.wallpaper.board.video;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatSeekBar;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.ironsource.mediationsdk.IronSource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.NonViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.lorrilio.background.wallpaper.board.espresso.GLWallpaperService;
import com.lorrilio.background.wallpaper.board.espresso.PreviewGLView;
import com.lorrilio.background.wallpaper.board.espresso.WallpaperSource;
import com.lorrilio.background.wallpaper.board.utils.ImageLoaderConfig;
import com.lorrilio.background.wallpaper.board.utils.NetworkUtils;

import app.wallpaper.ApplyingDialog;
import app.wallpaper.CoinManager;
import app.wallpaper.DialogAdManager;
import app.wallpaper.DownloadFailedDialog;
import app.wallpaper.EventLogger;
import app.wallpaper.ParallaxSpManager;

import database.Database;

import events.FinishEvent;
import events.GoBuyEvent;
import events.PreviewResumedEvent;
import events.PreviewStartPlayEvent;

import formatting.SizeFormatter;

import helpers.WindowUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.concurrent.Executors;

import app.model.Wallpaper;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import render.WallpaperRenderState;

/**
 * Activity for wallpaper preview
 */
public class PPreviewActivity extends AppCompatActivity {

    /**
     * Made visible only when no cached file exists and the device is offline; no code in this
     * activity hides it again.
     */
    private View noNetworkView;

    /**
     * apply button
     */
    private TextView applyButton;
    /**
     * Container of the apply button; updateVisibility shows either this or unlockButton, never
     * both.
     */
    private View applyDiv;

    /**
     * unlock button
     */
    private View unlockButton;
    /**
     * Created at the end of onCreate and added to glContainer; it receives the WallpaperSource
     * from loadWallpaper and every volume change.
     */
    private PreviewGLView glView;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * Simulated percentage stepped by progressRunnable; onDownloadProgress draws a real percentage
     * only when it is above this value, so the bar never moves backward.
     */
    private int fakeProgress;
    /**
     * Set once a real percentage overtakes fakeProgress; progressRunnable sees it on its next tick
     * and stops rescheduling itself.
     */
    private boolean realProgressStarted;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, the main
     * thread, so posted runnables can touch views.
     */
    private Handler handler = new Handler();
    // Simulated progress shown until real download progress arrives
    private Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // Stops after eight steps of 100 ms: starting from 0 the bar reads 1%, 2% ... 8% over
            // about 0.8 s and then waits for real progress.
            if (fakeProgress >= 8 || realProgressStarted) {
                return;
            }
            fakeProgress++;
            progressBar.setProgress(fakeProgress);
            progressText.setText(formatProgress(fakeProgress));
            // Each run queues the next one, so the fake bar keeps moving only while neither stop
            // condition holds.
            handler.postDelayed(progressRunnable, 100);
        }
    };
    /**
     * Stays -1 until the RewardDialog listener reports. onResume applies on either 0 or 1, so a
     * failed reward still leads to applying.
     */
    private int rewardResult = -1; //0 failed, 1 succ.
    /**
     * True from showing the RewardDialog until an onResume finds a 0 or 1 result. It keeps
     * onResume from applying when no dialog was shown.
     */
    private boolean rewardDialogShown = false;
    private View speedUpView;
    private View slowDownView;
    /**
     * Gets bottom padding equal to the navigation bar height in applyNavPadding.
     */
    private LinearLayout bottomLayout;
    private RelativeLayout glContainer;
    /**
     * Hidden until PreviewStartPlayEvent reports that playback has begun.
     */
    private View volumeDiv;

    /**
     * Runs only from unlockClickListener after a positive coin check. It stores the unlock by URL,
     * spends one coin and refreshes the buttons. When the remote flag unlock_auto_apply is set it
     * goes straight into the reward/apply flow; otherwise it shows a toast.
     */
    private void onUnlocked() {
        Database.getInstance(this).setUnlocked(wallpaper.getUrl(), true);
        CoinManager.getInstance().setPendingCode(wallpaper.getUrl());
        CoinManager.getInstance().spendCoins(1);
        // Must come before updateVisibility and updateApplyButtons, which read isUnlocked to
        // choose between the unlock and apply buttons.
        wallpaper.setUnlocked(true);

        updateVisibility();
        showApplyText();
        updateApplyButtons();
        if (FirebaseRemoteConfig.getInstance().getBoolean("unlock_auto_apply")) {
            showRewardOrApply();
        } else {
            Toast.makeText(this, getString(com.lorrilio.background.R.string.unlocked), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Built in onCreate and attached to unlockButton by updateApplyButtons, only while the
     * wallpaper counts as locked.
     */
    private View.OnClickListener unlockClickListener;

    /**
     * Locked means premium with an empty or null unlock key. A premium wallpaper with key "" is
     * locked, and a non-premium one never is.
     */
    private boolean isLocked() {
        return wallpaper.isPremium() && TextUtils.isEmpty(wallpaper.getUnlockKey());
    }

    /**
     * Loaded from Database by url, or built in place for a custom pick; isLocked, updateVisibility
     * and applyWallpaper all read it.
     */
    private Wallpaper wallpaper;

    /**
     * Uses the same three-part condition as updateApplyButtons; if one changes, the other must
     * change with it, or a visible button is left without a listener.
     */
    private void updateVisibility() {
        if (isLocked() && !ParallaxSpManager.getInstance().isEnabled() && !wallpaper.isUnlocked()) {
            unlockButton.setVisibility(View.VISIBLE);
            applyDiv.setVisibility(View.GONE);
        } else {
            applyDiv.setVisibility(View.VISIBLE);
            unlockButton.setVisibility(View.GONE);
        }
    }

    /**
     * Makes onResume start loading only on the first resume, not again after the user returns from
     * an ad or a dialog.
     */
    private boolean loadStarted;

    /**
     * Value of the "url" extra; it is the disk-cache key both for loading the preview and for the
     * copy in applyWallpaper.
     */
    private String url = null;

    /**
     * Asset wallpapers skip the percentage display; onLoadingStarted gives them an indeterminate
     * bar with loading text instead.
     */
    private boolean isAssetWallpaper() {
        return wallpaper.getUrl().startsWith("assets");
    }

    /**
     * Start of the current download, used to log durations in whole seconds: 12,500 ms elapsed
     * logs 12 through integer division.
     */
    private long downloadStartTime = 0;
    /**
     * Non-null only while a download is in flight; onDestroy cancels through it, and each loader
     * outcome clears it.
     */
    private NonViewAware downloadTarget = null;
    /**
     * From the is_custom extra. Custom picks play from their content URI and skip both the
     * download and the copy.
     */
    private boolean isCustom = false;

    /**
     * Three routes: a cached file or custom URI goes to the GL view after 200 ms; no network shows
     * the offline view; otherwise the loader downloads into the disk cache and reports progress to
     * onDownloadProgress.
     */
    private void loadWallpaper(final String wallpaperUrl) {
        File file = ImageLoader.getInstance().getDiskCache().get(wallpaperUrl);
        if ((file != null && file.exists()) || isCustom) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Custom picks go to the GL view from their content URI; any other wallpaper
                    // uses the file the disk cache returned above.
                    if (isCustom) {
                        glView.setWallpaper(buildWallpaperFromUri(wallpaper.getUri()));
                    } else {
                        glView.setWallpaper(buildWallpaperFromPath(file.getAbsolutePath()));
                    }
                    // Also called on the download-success route, so the session counter rises on
                    // both routes that hand a file to the GL view.
                    ParallaxSpManager.getInstance().incrementSessionCount();
                    progressBar.setVisibility(View.GONE);
                    progressText.setVisibility(View.GONE);
                }
            }, 200);
            // Set at once, before the posted runnable hides the bar, so a loading state shows
            // during the 200 ms wait.
            progressBar.setIndeterminate(true);
            progressText.setText(com.lorrilio.background.R.string.wallpaper_loading);
            // This route and the download-success route are the only loading routes that call
            // updateApplyButtons; on them the apply button becomes clickable once a file is there.
            updateApplyButtons();
        } else {
            boolean isOnline = NetworkUtils.isNetworkAvailable(this);
            if (!isOnline) {
                EventLogger.logDownWp("no_net");
                Toast.makeText(this, com.lorrilio.background.R.string.network_failed, Toast.LENGTH_LONG).show();
                noNetworkView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                progressText.setVisibility(View.GONE);
            } else {
                Log.e("PreActivity", "start download...");
                downloadStartTime = System.currentTimeMillis();
                // Assets get no simulated progress; onLoadingStarted switches them to the
                // indeterminate bar instead.
                if (!isAssetWallpaper()) {
                    fakeProgress = 0;
                    realProgressStarted = false;
                    handler.post(progressRunnable);
                }
                //start download
                DisplayImageOptions.Builder optionsBuilder = ImageLoaderConfig.optionsBuilder();
                // Only the disk cache matters here: the result is later read back as a file by its
                // key, and onLoadingComplete ignores the bitmap.
                optionsBuilder.cacheInMemory(false);
                optionsBuilder.cacheOnDisk(true);
                // A target with no view. The 300x300 size only guides decoding, and keeping the
                // reference lets onDestroy cancel the task.
                downloadTarget = new NonViewAware(wallpaperUrl, new ImageSize(300, 300), ViewScaleType.CROP);
                ImageLoader.getInstance().displayImage(wallpaperUrl, downloadTarget, optionsBuilder.build(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        downloadTarget = null;
                        Log.e("PreActivity", "complete");
                        EventLogger.logDownWp("succ");
                    }

                    @Override
                    public void onLoadingStarted(String s, View view) {
                        super.onLoadingStarted(s, view);
                        Log.e("PreActivity", "start");
                        // Posted through the handler so the bar change runs on the main thread.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isAssetWallpaper()) {
                                    progressBar.setIndeterminate(false);
                                } else {
                                    progressBar.setIndeterminate(true);
                                    progressText.setText(com.lorrilio.background.R.string.wallpaper_loading);
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        super.onLoadingFailed(s, view, failReason);
                        downloadTarget = null;
                        Log.e("PreActivity", "fail: " + failReason.getType());
                        // A decoding error means the file itself was downloaded; only decoding it as an image failed
                        if (failReason.getType().equals(FailReason.FailType.DECODING_ERROR)) {
                            Log.d("PreActivity", "download success");
                            EventLogger.logDownWp("succ");
                            // Example: a download that ran 46,900 ms logs a cost of 46.
                            long cost = (System.currentTimeMillis() - downloadStartTime) / 1_000; //seconds
                            EventLogger.logDownSuccTime(cost);

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // The downloaded file is known only by its cache key, so it is
                                    // looked up again; a null result leads to the failed dialog
                                    // instead.
                                    File file = ImageLoader.getInstance().getDiskCache().get(wallpaperUrl);
                                    if (file != null) {
                                        glView.setWallpaper(buildWallpaperFromPath(file.getAbsolutePath()));
                                        ParallaxSpManager.getInstance().incrementSessionCount();
                                        progressBar.setIndeterminate(true);
                                        progressText.setText(com.lorrilio.background.R.string.wallpaper_loading);
                                        updateApplyButtons();
                                    } else {
                                        Log.e("PreActivity", "file null");
                                        EventLogger.logBug("download_file_null");
                                        progressBar.setVisibility(View.GONE);
                                        progressText.setVisibility(View.GONE);
                                        // Any exception from building or showing the dialog is
                                        // only logged, so this callback cannot crash the activity.
                                        try {
                                            DownloadFailedDialog dialog = new DownloadFailedDialog(PPreviewActivity.this);
                                            dialog.show();
                                        } catch (Exception ee) {
                                            EventLogger.logBug("PPreviewActivity597");
                                        }
                                    }
                                }
                            });
                        } else {
                            // Every failure type other than decoding counts as a real download
                            // failure: its duration is logged and the failed dialog is shown.
                            long cost = (System.currentTimeMillis() - downloadStartTime) / 1_000; //seconds
                            EventLogger.logDownFailTime(cost);
                            EventLogger.logDownWp("failed");

                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.setVisibility(View.GONE);
                                    progressText.setVisibility(View.GONE);
                                    try {
                                        DownloadFailedDialog dialog = new DownloadFailedDialog(PPreviewActivity.this);
                                        dialog.show();
                                    } catch (Exception ee) {
                                        EventLogger.logBug("PPreviewActivity726");
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        super.onLoadingCancelled(s, view);
                        // Cancelling only clears the target and logs the event; the progress views
                        // are left as they are.
                        downloadTarget = null;
                        EventLogger.logDownWp("cancel");
                        long cost = (System.currentTimeMillis() - downloadStartTime) / 1_000; //seconds
                        EventLogger.logDownCancelTime(cost);
                        Log.e("PreActivity", "cancel");
                    }
                }, new ImageLoadingProgressListener() {
                    @Override
                    public void onProgressUpdate(String s, View view, int current, int total) {
                        // Runs for every chunk the loader reports; onDownloadProgress filters
                        // repeats and stale values.
                        onDownloadProgress(s, view, current, total);
                    }
                });
            }
        }
    }

    /**
     * Built on the first progress callback from the total size and reused for every later
     * percentage; formatProgress places it under the number.
     */
    private String sizeInfo = null;
    /**
     * Last drawn percentage. It starts at 0, so callbacks that round down to 0% are dropped as
     * repeats.
     */
    private int lastPercent = 0;

    /**
     * With no size info, 5 gives "5%"; once sizeInfo is set, it gives "5%", then the size line and
     * the downloading line.
     */
    private String formatProgress(int p) {
        StringBuilder sb = new StringBuilder();
        sb.append(p).append("%");
        if (sizeInfo != null) {
            sb.append("\n").append(sizeInfo);
        }
        return sb.toString();
    }

    private void onDownloadProgress(String s, View view, int current, int total) {
        if (sizeInfo == null) {
            sizeInfo = getString(com.lorrilio.background.R.string.wallpaper_property_size, SizeFormatter.format(total)) + "\n" + getString(com.lorrilio.background.R.string.wallpaper_downloading);
        }
        // Multiplying in long avoids int overflow: 30,000,000 of 60,000,000 bytes gives
        // 3,000,000,000 before the division, beyond int range, and ends as 50.
        final int percent = (int) (current * 100L / total);
        if (lastPercent == percent) {
            return;
        }
        lastPercent = percent;
        if (!isAssetWallpaper()) {
            // Only values above the simulated one are drawn. With fakeProgress at 6, a real 3 is
            // ignored; a real 9 sets the flag and shows "9%".
            if (percent > fakeProgress) {
                realProgressStarted = true;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(percent);
                        progressText.setText(formatProgress(percent));
                    }
                });
            }
        }
    }

    /**
     * Bottom padding equals the navigation bar height. It is set to 0 before Lollipop, on
     * non-tablet layouts not in portrait, and in multi-window mode on N and later. A phone in
     * landscape gets 0.
     */
    private void applyNavPadding() {
        int navHeight = WindowUtils.getNavigationBarHeight(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (!getResources().getBoolean(com.lorrilio.background.R.bool.android_helpers_tablet_mode)) {
                if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                    navHeight = 0;
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && isInMultiWindowMode()) {
                navHeight = 0;
            }
        } else {
            navHeight = 0;
        }
        bottomLayout.setPadding(0, 0, 0, navHeight);
    }

    /**
     * The apply button's listener; all apply logic sits in showRewardOrApply.
     */
    private void onApplyClick(View v) {
        showRewardOrApply();
    }

    private void showApplyText() {
        applyButton.setText(com.lorrilio.background.R.string.wallpaper_apply);
    }

    /**
     * Puts a listener on whichever button updateVisibility shows. Until this runs, neither button
     * has a listener set in this activity.
     */
    private void updateApplyButtons() {
        if (isLocked() && !ParallaxSpManager.getInstance().isEnabled() && !wallpaper.isUnlocked()) {
            // unlock button enabled
            unlockButton.setOnClickListener(unlockClickListener);
            unlockButton.setAlpha(1.0f);
        } else {
            applyButton.setOnClickListener(v->onApplyClick(v));
            applyDiv.setAlpha(1.0f);
        }
    }

    /**
     * Posts the failure tags and device info as a form to the feedback_url from remote config,
     * asynchronously through OkHttp. Any HTTP response, whatever its status, marks the failure as
     * reported, and the isSetFailBug checks in the two setters then stop later reports.
     */
    private static void sendFeedback(String errInfo, String deviceInfo) {
        FormBody formBody = new FormBody.Builder()
                .add("feedback_email", "bug")
                .add("feedback_content", errInfo)
                .add("feedback_device", deviceInfo)
                .build();
        String url = FirebaseRemoteConfig.getInstance().getString("feedback_url");
        Request request = new Request.Builder()
                .url(url)
                .post(formBody)
                .build();
        Call call = new OkHttpClient().newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("PreActivity", "send feedback err");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("PreActivity", "send feedback succ");
                response.close();
                ParallaxSpManager.getInstance().markSetFailBug();
            }
        });
    }

    /**
     * Publishes the file as the render source. If this app's wallpaper is already active, only an
     * ApplyingDialog appears, and dismissing it finishes the activity. Otherwise it opens the
     * system preview for GLWallpaperService, falls back to the live wallpaper chooser, and reports
     * failures.
     */
    public static void setLiveWallpaper(final Activity context, String path) {
        File liveWP = new File(path);
        Uri uri = Uri.fromFile(liveWP);
        WallpaperSource wallpaper = new WallpaperSource(path, uri, WallpaperSource.Type.EXTERNAL);
        // Stored before either branch, so the shared render state holds the new source whichever
        // path runs.
        WallpaperRenderState.setWallpaper(wallpaper);
        if (isWallpaperRunning(context)) {
            Dialog dialog = new ApplyingDialog(context);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    context.finish();
                }
            });
            dialog.show();
            // No system screen is involved here, so the success is counted at once rather than in
            // onActivityResult.
            ParallaxSpManager.getInstance().incrementSetWallSuccTimes(true);
        } else {
            StringBuilder setFailTags = new StringBuilder();
            try {
                // first try setting our live wallpaper directly
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                String packageLive = context.getPackageName();
                String canonicalName = GLWallpaperService.class.getCanonicalName();
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(
                        packageLive, canonicalName));
                // Request code 7 is the value onActivityResult checks to clear applying and handle
                // the outcome.
                context.startActivityForResult(intent, 7);
            } catch (Exception e) {
                setFailTags.append("set_fail1 ");
                try {
                    // fall back to the system live wallpaper chooser
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    context.startActivityForResult(intent, 7);
                } catch (Exception ee) {
                    setFailTags.append("set_fail2");
                    Toast.makeText(context, context.getString(com.lorrilio.background.R.string.set_live_wp_err), Toast.LENGTH_SHORT).show();
                    // No result will arrive, so a later apply tap is let through again.
                    if (context instanceof PPreviewActivity) ((PPreviewActivity) context).applying = false;
                }
            }
            // Reports only when a tag was added and no earlier report went through. If the direct
            // intent fails but the chooser opens, "set_fail1 " is sent.
            if (!TextUtils.isEmpty(setFailTags.toString()) && !ParallaxSpManager.getInstance().isSetFailBug()) {
                String deviceInfo = SuperFeedbackDialog.buildDeviceInfo(context);
                sendFeedback(setFailTags.toString(), deviceInfo);
                EventLogger.logBug(setFailTags.toString());
                Log.e("PreActivity", "err: " + setFailTags);
            }
        }
    }

    /**
     * True only when the active live wallpaper belongs to this app's package. With a static
     * wallpaper getWallpaperInfo returns null, giving false.
     */
    private static boolean isWallpaperRunning(Context context) {
        WallpaperManager wm = WallpaperManager.getInstance(context.getApplicationContext());
        WallpaperInfo info = wm.getWallpaperInfo();
        if (info != null) {
            if (info.getPackageName().equals(context.getApplicationContext().getPackageName())) {
                Log.d("PreActivity", "We're already running");
                return true;
            }
        }
        Log.d("PreActivity", "We're not running, this should be a preview");
        return false;
    }

    /**
     * Variant for custom picks: the URI string serves as the path, and useContentUri marks the
     * source as a content URI rather than a file.
     */
    public WallpaperSource buildWallpaperFromUri(Uri uri) {
        WallpaperSource wallpaper = new WallpaperSource(uri.toString(), uri, WallpaperSource.Type.EXTERNAL);
        wallpaper.useContentUri();
        return wallpaper;
    }

    public WallpaperSource buildWallpaperFromPath(String path) {
        File liveWP = new File(path);
        Uri uri = Uri.fromFile(liveWP);
        return new WallpaperSource(path, uri, WallpaperSource.Type.EXTERNAL);
    }

    /**
     * Requests an interstitial only when remote config allows back ads and none is ready yet.
     */
    private void loadInterstitialAd() {
        if (FirebaseRemoteConfig.getInstance().getBoolean("show_back_ad")) {
            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial();
                EventLogger.logAdRequest("is_back");
                Log.e("PreActivity", "load int ad.pre...");
            } else {
                Log.e("PreActivity", "have ad..do nothing.pre.");
            }
        }
    }

    /**
     * Requests a rewarded video only when none is available yet.
     */
    private void loadRewardAd() {
        if (!IronSource.isRewardedVideoAvailable()) {
            IronSource.loadRewardedVideo();
            EventLogger.logAdRequest("reward");
            Log.e("PreActivity", "load reward ad...");
        } else {
            Log.e("PreActivity", "have reward ad..do nothing..");
        }
    }

    /**
     * Set in onCreate to "curr_wp" in the app's files directory. It is static so the static
     * CopyWallpaperTask can read it, and each apply overwrites the same file.
     */
    public static String currWallpaperPath = null;

    /**
     * Reset in every onCreate and set when a reward video completes; while it is true, applying
     * skips the ad offer.
     */
    public static boolean rewardWatched = false;
    /**
     * Blocks repeat taps on apply while a system wallpaper screen may be open.
     */
    private boolean applying = false;

    /**
     * Checks, in order: an uncapped rewarded video, then an uncapped interstitial, then the
     * self-promotion flag. Example: reward capped but interstitial ready and uncapped gives true.
     */
    private boolean hasAdToShow() {
        if (IronSource.isRewardedVideoAvailable()) {
            if (!IronSource.isRewardedVideoPlacementCapped(FirebaseRemoteConfig.getInstance().getString("reward_ad_name"))) {
                EventLogger.logAdState("rew_p");
                return true;
            }
            EventLogger.logAdCapped("reward_cap_rw");
            Log.e("PreActivity", "no ad, reward ad capped.");
        }
        if (IronSource.isInterstitialReady()) {
            if (!IronSource.isInterstitialPlacementCapped(FirebaseRemoteConfig.getInstance().getString("pre_back_ad_name"))) {
                Log.e("PreActivity", "have int ad");
                return true;
            }
            EventLogger.logAdCapped("int_cap_rw");
            Log.e("PreActivity", "int ad capped.");
        }
        // Reached when neither ad placement can be used, whether not loaded or capped.
        EventLogger.logAdState("both");
        if (FirebaseRemoteConfig.getInstance().getBoolean("show_self_promote_ad")) {
            Log.e("PreActivity", "show self ad");
            return true;
        }
        return false;
    }

    /**
     * Decides whether this tap applies at once, shows the reward dialog, or only preloads ads.
     * Taps made while applying is set do nothing.
     */
    private void showRewardOrApply() {
        boolean showApply = false;
        if (applying) {
            return;
        }
        // The remote switch no_ask_reward skips ads entirely and applies at once.
        if (FirebaseRemoteConfig.getInstance().getBoolean("no_ask_reward")) {
            showApply = true;
        } else if (rewardWatched) {
            showApply = true;
        } else {
            if (hasAdToShow()) {
                RewardDialog rewardDialog = new RewardDialog(PPreviewActivity.this);
                rewardDialog.setOnResultListener(new RewardDialog.OnResultListener() {
                    @Override
                    public void onResult(int result) {
                        Log.d("PreActivity", "succ..." + result);
                        if (result == 1) {// playback completed
                            // A completed or failed reward only records its result; the apply
                            // happens in onResume when the user comes back from the ad.
                            rewardResult = 1;
                            rewardWatched = true;
                            return;
                        } else if (result == 0) {
                            rewardResult = 0;
                            return;
                        } else {
                            Log.d("PreActivity", "set no sound...");
                            // Any other result applies at once with the volume stored as 0.
                            applyWallpaper(true);
                        }
                    }
                });
                rewardDialog.show();
                rewardDialogShown = true;
            } else {
                Log.e("pvdev", "no ad to show,,,");
                loadInterstitialAd();
                loadRewardAd();
            }
        }
        if (showApply) {
            applyWallpaper(false);
        }
    }

    /**
     * Stores speed and volume, sets applying, and then takes one of two routes. Custom picks go
     * straight to setLiveWallpaperUri from their content URI. Downloaded wallpapers are copied to
     * currWallpaperPath in the background, and CopyWallpaperTask then applies the result.
     */
    private void applyWallpaper(boolean replaceMute) {
        ParallaxSpManager.getInstance().setVideoSpeed(videoSpeed);
        // Set before the system dialog is launched; showRewardOrApply returns early while it is
        // true, and it is cleared in onActivityResult for request code 7, or when no system
        // wallpaper screen could be opened.
        applying = true;
        EventLogger.logApplyClick(wallpaper.getName());
        if (isCustom) {
            if (replaceMute) {
                // With replaceMute the stored volume is 0; otherwise the current slider volume is
                // stored, for example 0.5 at slider position 10.
                ParallaxSpManager.getInstance().setVolume(0.0f);
            } else {
                ParallaxSpManager.getInstance().setVolume(volume);
            }
            String videoPath = wallpaper.getUri().toString();
            ParallaxSpManager.getInstance().setWallVPath(videoPath);
            // Custom picks are stored as having sound; the copied-file route in CopyWallpaperTask
            // stores false.
            ParallaxSpManager.getInstance().setHasSound(true);
            setLiveWallpaperUri(PPreviewActivity.this, wallpaper.getUri());
        } else {
            // copy the downloaded file to internal storage
            if (replaceMute) {
                ParallaxSpManager.getInstance().setVolume(0.0f);
            } else {
                ParallaxSpManager.getInstance().setVolume(volume);
            }
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(com.lorrilio.background.R.string.wallpaper_loading);
            progressBar.setIndeterminate(true);
            progressBar.setVisibility(View.VISIBLE);

            // currWallpaperPath is static and set in onCreate, so the same destination file is
            // overwritten by every apply.
            // url can be null when the activity started without extras, and the cache may no
            // longer hold the file; a null source reaches copyFile and ends in the failed-copy
            // branch.
            CopyWallpaperTask task = new CopyWallpaperTask(ImageLoader.getInstance().getDiskCache().get(url), new File(currWallpaperPath), PPreviewActivity.this);
            // Runs the copy off the main thread; the progress views set just above stay up until
            // onPostExecute.
            task.executeOnExecutor(Executors.newCachedThreadPool());
        }
    }

    /**
     * Same flow as setLiveWallpaper, but the source is a content URI and the failure tags end in
     * "_cus", so the two routes can be told apart in reports.
     */
    public static void setLiveWallpaperUri(final Activity activity, final Uri uri) {
        WallpaperSource wallpaper = new WallpaperSource(uri.toString(), uri, WallpaperSource.Type.EXTERNAL);
        wallpaper.useContentUri();
        WallpaperRenderState.setWallpaper(wallpaper);
        if (isWallpaperRunning(activity)) {
            Dialog dialog = new ApplyingDialog(activity);
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    activity.finish();
                }
            });
            dialog.show();
            ParallaxSpManager.getInstance().incrementSetWallSuccTimes(true);
        } else {
            StringBuilder setFailTags = new StringBuilder();
            try {
                // first try setting our live wallpaper directly
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.setAction(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                String packageLive = activity.getPackageName();
                String canonicalName = GLWallpaperService.class.getCanonicalName();
                intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(
                        packageLive, canonicalName));
                activity.startActivityForResult(intent, 7);
            } catch (Exception e) {
                setFailTags.append("set_fail1_cus ");
                try {
                    // fall back to the system live wallpaper chooser
                    Intent intent = new Intent();
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    activity.startActivityForResult(intent, 7);
                } catch (Exception ee) {
                    setFailTags.append("set_fail2_cus");
                    Toast.makeText(activity, activity.getString(com.lorrilio.background.R.string.set_live_wp_err), Toast.LENGTH_SHORT).show();
                    // No result will arrive for request code 7, so applying is cleared here to let
                    // a later tap through.
                    if (activity instanceof PPreviewActivity) ((PPreviewActivity) activity).applying = false;
                }
            }
            if (!TextUtils.isEmpty(setFailTags.toString()) && !ParallaxSpManager.getInstance().isSetFailBug()) {
                String deviceInfo = SuperFeedbackDialog.buildDeviceInfo(activity);
                sendFeedback(setFailTags.toString(), deviceInfo);
                EventLogger.logBug(setFailTags.toString());
                Log.e("PreActivity", "err: " + setFailTags);
            }
        }
    }

    /**
     * Holds the activity only weakly, so the copy does not keep it alive. If the activity is gone,
     * a successful copy still stores the path but sets no wallpaper.
     */
    private static class CopyWallpaperTask extends AsyncTask<Void, Void, Boolean> {
        private WeakReference<PPreviewActivity> activityRef;
        private File srcFile;
        private File destFile;
        private long startTime;

        CopyWallpaperTask(File srcFile, File destFile, PPreviewActivity activity) {
            this.destFile = destFile;
            this.srcFile = srcFile;
            this.activityRef = new WeakReference<>(activity);
            startTime = System.currentTimeMillis();
        }

        /**
         * Overwrites dst (append is false) in 1 KB chunks until read returns -1 at the end of the
         * stream. Both streams are closed even when a read or write throws.
         */
        public void copyFile(File src, File dst) throws IOException {
            InputStream in = new FileInputStream(src);
            try {
                OutputStream out = new FileOutputStream(dst, false);
                try {
                    // Transfer bytes from in to out
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) > 0) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                copyFile(srcFile, destFile);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean isCopySucc) {
            super.onPostExecute(isCopySucc);
            PPreviewActivity activity = activityRef.get();
            if (activity != null) {
                activity.progressBar.setVisibility(View.INVISIBLE);
                activity.progressText.setVisibility(View.INVISIBLE);
            }
            if (isCopySucc) {
                EventLogger.logCopyVTime((System.currentTimeMillis() - startTime));
                // The copied file becomes the stored path before setLiveWallpaper publishes it.
                ParallaxSpManager.getInstance().setWallVPath(currWallpaperPath);
                ParallaxSpManager.getInstance().setHasSound(false);
                if (activity != null) {
                    setLiveWallpaper(activity, currWallpaperPath);
                }
            } else {
                // When the copy fails, the disk-cache file itself is stored and applied instead of
                // the copy.
                Log.e("PreActivity", "copy err, try src file");
                EventLogger.logBug("copy_v_err");
                if (activity != null) {
                    String srcPath = srcFile.getAbsolutePath();
                    ParallaxSpManager.getInstance().setWallVPath(srcPath);
                    ParallaxSpManager.getInstance().setHasSound(false);
                    setLiveWallpaper(activity, srcPath);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 7) {
            applying = false;
            boolean isSetSuccess = resultCode == RESULT_OK;
            if (isSetSuccess) {
                ParallaxSpManager.getInstance().incrementSetWallSuccTimes(true);
                ParallaxSpManager.getInstance().setPaused(true);
                finish();
            } else {
                if (isWallpaperRunning(this)) {
                    ParallaxSpManager.getInstance().incrementSetWallSuccTimes(true);
                    ParallaxSpManager.getInstance().setPaused(true);
                    finish();
                } else {
                    final ApplyingDialog dialog = new ApplyingDialog(this, false);
                    dialog.show();
                }
            }
        }
    }

    /**
     * Stored by applyWallpaper; nothing in this activity changes it from 1.0.
     */
    private float videoSpeed = 1.0f;
    /**
     * Volume from 0 upward, kept in step with the slider as progress / 20; the default 0.5 matches
     * slider position 10.
     */
    private float volume = 0.5f;

    /**
     * Resets the static state, binds the views and builds the Wallpaper from the extras before
     * updateVisibility reads it. It then sets up ads and the GL view; loading itself waits for
     * onResume.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.lorrilio.background.R.layout.activity_parallax_preview);
        currWallpaperPath = this.getFilesDir() + File.separator + "curr_wp";
        WindowUtils.setTranslucentMode(this, WindowUtils.TranslucentMode.PORTRAIT_ONLY);
        rewardWatched = false;
        progressBar = (ProgressBar) findViewById(com.lorrilio.background.R.id.preview_progress);
        progressText = (TextView) findViewById(com.lorrilio.background.R.id.preview_progress_str);
        applyDiv = findViewById(com.lorrilio.background.R.id.preview_apply_div);
        applyButton = (TextView) findViewById(com.lorrilio.background.R.id.preview_apply_btn);
        unlockButton = findViewById(com.lorrilio.background.R.id.preview_apply_free_btn);
        TextView expBox = (TextView) findViewById(com.lorrilio.background.R.id.preview_apply_free_btn_str);
        noNetworkView = findViewById(com.lorrilio.background.R.id.preview_no_network);
        speedUpView = findViewById(com.lorrilio.background.R.id.preview_speed_up);
        slowDownView = findViewById(com.lorrilio.background.R.id.preview_slow_down);

        glContainer = (RelativeLayout) findViewById(com.lorrilio.background.R.id.preview_gl_view_container);

        findViewById(com.lorrilio.background.R.id.preview_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PPreviewActivity.this.onBackPressed();
            }
        });

        volumeDiv = findViewById(com.lorrilio.background.R.id.preview_volume_div);
        AppCompatImageView volumeIcon = (AppCompatImageView) findViewById(com.lorrilio.background.R.id.volume_icon);
        AppCompatSeekBar volumeSeekbar = (AppCompatSeekBar) findViewById(com.lorrilio.background.R.id.volume_bar);
        volumeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Example: slider position 7 gives 0.35 and position 20 gives 1.0; position 0 also
                // switches the icon to the muted image.
                volume = progress / 20.0f;
                glView.setVolume(volume);
                if (progress == 0) { // muted
                    volumeIcon.setImageResource(com.lorrilio.background.R.drawable.sound_off_icon);
                } else {
                    volumeIcon.setImageResource(com.lorrilio.background.R.drawable.sound_on_icon);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        volumeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between muted and 0.5, moving the slider to 10 or 0 so the slider and
                // icon agree with the volume.
                if (volume == 0.0f) { // turn sound back on
                    volume = 0.5f;
                    glView.setVolume(volume);
                    volumeIcon.setImageResource(com.lorrilio.background.R.drawable.sound_on_icon);
                    volumeSeekbar.setProgress(10);
                } else {
                    volume = 0.0f;
                    glView.setVolume(volume);
                    volumeIcon.setImageResource(com.lorrilio.background.R.drawable.sound_off_icon);
                    volumeSeekbar.setProgress(0);
                }
            }
        });

        FrameLayout topAdDiv = (FrameLayout) findViewById(com.lorrilio.background.R.id.preview_top_ad_div);

        bottomLayout = (LinearLayout) findViewById(com.lorrilio.background.R.id.preview_bottom);
        // Without extras url stays null and wallpaper is not set; the condition is only logged.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            url = b.getString("url");

            isCustom = b.getBoolean("is_custom", false);
            if (isCustom) {
                // The placeholder is non-premium with an empty unlock key, so isLocked is false;
                // its url is then replaced by the extra's value.
                wallpaper = Wallpaper.newBuilder().withName("custom").withUrl("http").withThumbUrl("http").withCustom(true).withPremium(false).withUnlockKey("").build();
                wallpaper.setUrl(url);
                Uri uri = getIntent().getParcelableExtra("PICK_URI");
                wallpaper.setUri(uri);
            } else {
                wallpaper = Database.getInstance(this).getWallpaper(url);
            }
        } else {
            EventLogger.logBug("PPreviewActivity104");
            Log.e("PreActivity", "image url null!");
        }
        updateVisibility();

        View titleDiv = findViewById(com.lorrilio.background.R.id.preview_title_div);
        setupTitleBar(titleDiv);

        applyNavPadding();

        // Does nothing when the coin count is 0 or below. With unlock_confirm_dia the user must
        // confirm before onUnlocked runs.
        unlockClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CoinManager.getInstance().getCoinCount() > 0) {
                    // unlock confirmation dialog
                    if (FirebaseRemoteConfig.getInstance().getBoolean("unlock_confirm_dia")) {
                        UnlockConfirmDialog unlockDialog = new UnlockConfirmDialog(PPreviewActivity.this, new UnlockConfirmDialog.OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                onUnlocked();
                            }
                        });
                        unlockDialog.show();
                    } else {
                        onUnlocked();
                    }
                }
            }
        };

        // Dialog ads are set up only when ParallaxSpManager is not enabled, the same condition
        // that also hides the unlock button.
        if (!ParallaxSpManager.getInstance().isEnabled()) {
            DialogAdManager.init(this);
            if (FirebaseRemoteConfig.getInstance().getBoolean("preview_dialog_ad")) {
                DialogAdManager.getInstance().requestAd();
            }
        }
        if (!ParallaxSpManager.getInstance().isEnabled()) {
            int preBanEcTimes = ParallaxSpManager.getInstance().getPreBanEcTimes();
            // Counts preview openings until the remote threshold is reached; after that the banner
            // ad is loaded unless admob is configured to go first.
            if (preBanEcTimes >= (int) FirebaseRemoteConfig.getInstance().getLong("pre_banner_ec_times")) {
                if (!FirebaseRemoteConfig.getInstance().getBoolean("pre_banner_admob_first")) {
                    loadBannerAd();
                }
            } else {
                // Example with a threshold of 3: the first three openings store 1, 2 and 3, and
                // the fourth opening meets 3 >= 3 and goes to the banner branch.
                ParallaxSpManager.getInstance().setPreBanEcTimes(++preBanEcTimes);
            }
        }

        // Created after the layout and listeners are set up; its volume is set again when playback
        // starts.
        glView = new PreviewGLView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        glView.setLayoutParams(params);
        glContainer.addView(glView);

        // Preloads both ad types so showRewardOrApply can find one on the first tap.
        loadInterstitialAd();
        loadRewardAd();
    }

    @Override
    protected void onDestroy() {
        // Marks the shared render state released and cancels any download still in flight, whose
        // cancel callback then only logs.
        WallpaperRenderState.released = true;
        if (downloadTarget != null) {
            ImageLoader.getInstance().cancelDisplayTask(downloadTarget);
        }
        super.onDestroy();
    }

    /**
     * Shifts the title bar below the status bar
     */
    public void setupTitleBar(View titleArea) {
        // Adds the status bar height to the title's top margin on Lollipop and later. It changes
        // the existing layout params object in place and is called once, from onCreate.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int systemUiHeight = WindowUtils.getStatusBarHeight(this);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleArea.getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin,
                    layoutParams.topMargin + systemUiHeight,
                    layoutParams.rightMargin,
                    layoutParams.bottomMargin);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private void loadBannerAd() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After the user comes back from a reward ad with a result of 0 or 1, the wallpaper is
        // applied unmuted; a different result is applied muted in the listener itself.
        if (rewardDialogShown) { // returning from the reward ad
            if (rewardResult == 1 || rewardResult == 0) {
                rewardDialogShown = false;
                applyWallpaper(false);
            }
        }
        // The first resume starts loading; later resumes skip it.
        if (!loadStarted) {
            loadStarted = true;
            loadWallpaper(url);
        }
        EventBus.getDefault().post(new PreviewResumedEvent());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the subscriber methods below
        // receive events only while the activity is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPreviewStartPlayEvent(PreviewStartPlayEvent event) {
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        volumeDiv.setVisibility(View.VISIBLE);
        glView.setVolume(volume);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(FinishEvent event) {
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoBuyEvent(GoBuyEvent event) {
    }
}
