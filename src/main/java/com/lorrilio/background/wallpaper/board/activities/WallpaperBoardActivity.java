/*
 * Runs the app's main screen: a navigation drawer that swaps four content fragments by menu
 * position, plus a video picker, rating and no-network dialogs, and interstitial and rewarded ads
 * through IronSource. onCreate applies theme and locale, starts the service, fetches remote
 * config, picks the starting position and shows its fragment. On later launches it also counts
 * opens and sets up ads; on a first run with the license checker enabled it returns early instead.
 * currentPosition, lastPosition and currentTag are shared by the drawer callbacks, createFragment
 * and showFragment, and a drawer selection only takes effect once the drawer closes. On each
 * resume the wallpaper check is retried until it succeeds, then at most one of a dialog or a back
 * interstitial is chosen, with three flags skipping the ad on resumes caused by the first start,
 * an ad or the picker.
 */
package com.lorrilio.background.wallpaper.board.activities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.fragments.AboutFragment;
import com.lorrilio.background.wallpaper.board.fragments.CollectionFragment;
import com.lorrilio.background.wallpaper.board.fragments.FavoritesFragment;
import com.lorrilio.background.wallpaper.board.fragments.SettingsFragment;
import com.lorrilio.background.wallpaper.board.fragments.dialogs.InAppBillingFragment;
import com.lorrilio.background.wallpaper.board.services.WallpaperBoardService;
import com.lorrilio.background.wallpaper.board.utils.AppUtils;
import com.lorrilio.background.wallpaper.board.utils.NetworkUtils;
import com.lorrilio.background.wallpaper.board.utils.ResourceCleaner;
import com.lorrilio.background.wallpaper.board.video.PPreviewActivity;
import com.lorrilio.background.wallpaper.board.video.SuperFeedbackDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import app.model.Wallpaper;

import app.wallpaper.ApplyingDialog;
import app.wallpaper.DialogAdManager;
import app.wallpaper.EventLogger;
import app.wallpaper.NoNetworkDialog;
import app.wallpaper.ParallaxSpManager;
import app.wallpaper.RatePopDialog;
import app.wallpaper.SuperRateDialog;

import config.BillingConfig;

import charging.DensityUtils;

import database.Database;

import events.GoBuyEvent;
import events.OpenMenuEvent;
import events.RewardClickEvent;

import helpers.FileHelper;
import helpers.LicenseCheckCallback;
import helpers.LocaleHelper;

import inappbilling.InAppBillingHelper;

import listeners.NavigationListener;

import permission.PermissionCode;

import preferences.Preferences;

import providers.BillingConfigProvider;

import tasks.CleanupTask;
import tasks.StorageTask;
import tasks.WallpaperCheckTask;

import viewhelpers.ContainerViewHelper;
import viewhelpers.NavigationViewHelper;
import viewhelpers.OrientationHelper;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;

import net.alhazmy13.mediapicker.Video.VideoPicker;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Abstract: getBillingConfig, required by BillingConfigProvider, is not defined here, so a
 * subclass must supply the billing setup that onCreate reads.
 */
public abstract class WallpaperBoardActivity extends AppCompatActivity implements NavigationListener, BillingConfigProvider, WallpaperCheckTask.Callback {

    @BindView(R.id.drawer_layout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.navigation_view)
    NavigationView mNavigationView;
    @BindView(R.id.premium_btn)
    View mPremiumBtn;

    /**
     * Index of the checked navigation item: 0 to 3 map to fragments in createFragment, 4 opens the
     * billing dialog on drawer close.
     */
    private int currentPosition;
    /**
     * Position of the fragment actually on screen; onDrawerClosed compares it with currentPosition
     * to decide whether to swap fragments.
     */
    private int lastPosition;
    private ActionBarDrawerToggle drawerToggle;
    private FragmentManager fragmentManager;
    /**
     * Written as a side effect of createFragment, then used as the fragment tag in showFragment
     * and checked by onBackPressed.
     */
    private String currentTag;
    private BillingConfig billing;
    private InAppBillingHelper iabHelper;
    /**
     * Becomes true only after a successful wallpaper check; while false, every onResume starts the
     * check again.
     */
    private boolean wallpaperLoaded;
    /**
     * Open count stored for this launch; stays 0 when onCreate returns early, and is compared
     * against the rate threshold in onResume.
     */
    private int openCount;
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Created with the activity, so the delayed wallpaper recheck posted from the remote config
     * listener runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * Skips the back ad on the first resume after creation.
     */
    private boolean firstView = true;
    /**
     * Set when an interstitial was shown or a rewarded video was requested, so the resume that
     * follows it shows no second ad.
     */
    private boolean resumedFromAd = false;
    /**
     * Set when the video picker is opened, so returning from it shows no ad.
     */
    private boolean resumedFromSelect = false;
    /**
     * Limits the no-network dialog to once per activity instance.
     */
    private boolean noNetworkShown = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The locale is applied before the base context is attached so resources load in the
        // chosen language.
        LocaleHelper.setLocale(newBase);
        super.attachBaseContext(newBase);
    }

    /**
     * Adds the pixel value of DensityUtils.dpToPx(50) to the view's current bottom margin; each
     * call adds it again. The cast requires a CoordinatorLayout child, and a null view is ignored.
     */
    public void addViewBottomMargin(View view) {
        if (view == null)
            return;
        CoordinatorLayout.LayoutParams fParams = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        fParams.setMargins(
                fParams.leftMargin, fParams.topMargin, fParams.rightMargin,
                fParams.bottomMargin + (int) DensityUtils.dpToPx(50.0F));
        view.setLayoutParams(fParams);
    }

    @Override
    public void onFinished(boolean success) {
        // Only a successful check marks wallpapers as loaded; otherwise onResume starts the check
        // again. Either way the collection list is refreshed, so a bundled fallback list shows,
        // but only if that fragment is currently attached under its tag.
        if (success) {
            setWallpaperLoaded(true);
        }
        Fragment fm = fragmentManager.findFragmentByTag("collection");
        if (fm != null && fm instanceof CollectionFragment) {
            CollectionFragment fragment = (CollectionFragment) fm;
            fragment.refreshWallpapers();
        }
    }


    /**
     * Handles only a successful video picker result and opens the preview for the first picked
     * path. Every outcome is logged: "1" on success, "err3" for no paths, the picker's error text,
     * or "err4" with the codes for any other result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == VideoPicker.VIDEO_PICKER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The picker reports failure through PICK_ERROR; isEmpty treats a missing extra as
            // success too.
            String pError = data.getStringExtra("PICK_ERROR");
            if (TextUtils.isEmpty(pError)) {
                List<String> paths = data.getStringArrayListExtra("EXTRA_VIDEO_PATH");
                if (paths != null && paths.size() >= 1) {
                    String path = paths.get(0);
                    Log.e("WallActivity", "custom path: " + path);
                    Uri uri = data.getParcelableExtra("PICK_URI");
                    Intent prev = new Intent(this, PPreviewActivity.class);
                    prev.putExtra("PICK_URI", uri);
                    prev.putExtra("url", path);
                    prev.putExtra("is_custom", true);
                    // SINGLE_TOP with CLEAR_TOP reuses a preview already on top of the stack and
                    // clears activities above an existing one instead of stacking a new preview.
                    prev.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    prev.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(prev);
                    EventLogger.logChooseCusRes("1");
                } else {
                    EventLogger.logChooseCusRes("err3");
                }
            } else {
                EventLogger.logChooseCusRes(pError);
            }
        } else {
            EventLogger.logChooseCusRes("err4 " + requestCode + " " + resultCode);
        }
    }

    /**
     * Back is consumed in order: pop the fragment back stack, close the drawer, leave the app from
     * the collection screen. From any other screen, such as "settings", both positions reset to 0
     * and CollectionFragment is shown instead of exiting.
     */
    @Override
    public void onBackPressed() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            popBackStack();
        } else if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else if (currentTag.equals("collection")) {
            ParallaxSpManager.getInstance();
            super.onBackPressed();
        } else {
            lastPosition = 0;
            currentPosition = 0;
            showFragment(createFragment(currentPosition));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The orientation callback runs first, then portrait is forced again and the locale
        // reapplied, since the new configuration can reset it.
        onOrientationChanged(newConfig.orientation);
        OrientationHelper.setOrientation(this, OrientationHelper.Orientation.PORTRAIT_ONLY);
        LocaleHelper.setLocale(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView to apply to the inflated
        // layout.
        super.setTheme(
                (Preferences.get(this).isDarkTheme()
                        ? R.style.AppThemeDark
                        : R.style.AppTheme)
        );
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(0xFF101218);
        }
        setContentView(R.layout.activity_wallpaper_board);
        ButterKnife.bind(this);

        // Started here and stopped in onDestroy, so the service's lifetime follows this activity.
        startService(new Intent(this, WallpaperBoardService.class));

        FrameLayout mBannerContainer = (FrameLayout) findViewById(R.id.main_bottom_ad_div);
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 3600-second minimum interval, fetches within an hour are served from cached
        // values.
        FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(settings);
        // The activity-scoped listener is dropped when the activity stops, so a late completion
        // does not touch a stopped screen.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    Log.e("WallActivity", "Remote cfg data update success");
                    String resServer = remoteConfig.getString("res_server");
                    // When the served res_server differs from the current base URL, the URL is
                    // replaced and the wallpaper check runs again one second later with the new
                    // host.
                    if (resServer != null && Wallpaper.baseUrl != null) {
                        if (!resServer.equals(Wallpaper.baseUrl)) {
                            Log.e("WallActivity", "header change!!");
                            Wallpaper.baseUrl = resServer;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WallpaperCheckTask.prepare(WallpaperBoardActivity.this).callback(WallpaperBoardActivity.this).start();
                                }
                            }, 1000);
                        }
                    }
                } else {
                    EventLogger.logCfgFetchFail();
                }
            }
        });

        // On API 26 and above the legacy service setting is turned off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Preferences.get(this).setLegacyServiceEnabled(false);
        }

        billing = getBillingConfig();
        ContainerViewHelper containerViewHelper = new ContainerViewHelper(this, findViewById(R.id.container));
        containerViewHelper.setup();

        fragmentManager = getSupportFragmentManager();
        setupDrawer();
        setupNavHeader();
        lastPosition = 0;
        currentPosition = 0;
        // Start position precedence: 0 by default, then the saved position, then an intent extra
        // in 0..4. For example, an extra of 2 opens settings, while -1 or 7 are ignored.
        if (savedInstanceState != null) {
            currentPosition = savedInstanceState.getInt("position", 0);
            lastPosition = currentPosition;
        }
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            int position = bundle.getInt("position", -1);
            if (position >= 0 && position < 5) {
                lastPosition = position;
                currentPosition = position;
            }
        }
        showFragment(createFragment(currentPosition));

        // Whether a backup file exists is recorded only on the first run.
        if (Preferences.get(this).isFirstRun()) {
            File file = new File(FileHelper.getDirectory(this), ".backup");
            Preferences.get(this).setBackupExists(file.exists());
        }
        // On a first run with the license checker enabled, billing is initialised and onCreate
        // returns, so the premium button, open count, ads and cache check are not set up on this
        // launch.
        if (Preferences.get(this).isFirstRun() && billing.isLicenseCheckerEnabled()) {
            //Start in-app iabHelper
            iabHelper = new InAppBillingHelper(this);
            iabHelper.init(billing.getLicenseKey(), billing.getLicenseProductIds(), new LicenseCheckCallback(this));
            return;
        } else {
            // Without the license checker the first-run flag is cleared at once; with it, an
            // unlicensed user's activity is finished.
            if (!billing.isLicenseCheckerEnabled())
                Preferences.get(this).setFirstRun(false);
            if (billing.isLicenseCheckerEnabled())
                if (!Preferences.get(this).isLicensed())
                    finish();
        }
        mPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("WallActivity", "click");
                mDrawerLayout.openDrawer(GravityCompat.START);
            }
        });
        // The stored open count is incremented and saved, so the first launch that reaches here
        // records 1.
        ParallaxSpManager spMan = ParallaxSpManager.getInstance();
        openCount = spMan.getOpenTimes() + 1;
        spMan.setOpenTimes(openCount);

        EventLogger.logAppOpen(openCount);

        // Ad setup runs only when ParallaxSpManager.isEnabled is false. The banner counter grows
        // by one per open until it reaches main_banner_ec_times; with a limit of 2, opens one and
        // two raise it from 0 to 2, and the third open calls loadBannerAd if admob-first is off.
        if (!ParallaxSpManager.getInstance().isEnabled()) {
            // show ads...
            DialogAdManager.init(this);
            int ec = ParallaxSpManager.getInstance().getMainBanEcTimes();
            if (ec >= (int) FirebaseRemoteConfig.getInstance().getLong("main_banner_ec_times")) {
                if (!FirebaseRemoteConfig.getInstance().getBoolean("main_banner_admob_first")) {
                    loadBannerAd();
                }
            } else {
                ParallaxSpManager.getInstance().setMainBanEcTimes(ec + 1);
            }
        }
        // Interstitial events are logged under the "is_back" label; closing an ad does not reload
        // here, showBackAd requests a new one when none is ready.
        IronSource.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialAdReady() {
                Log.e("WallActivity", "int ready1");
                EventLogger.logAdFill("is_back");
            }

            @Override
            public void onInterstitialAdLoadFailed(IronSourceError error) {
                String errordesc = "unk";
                try {
                    // Reads the error code defensively; a null error logs "unk", and a failure
                    // while reading it is logged as a bug.
                    errordesc = error == null ? "unk" : String.valueOf(error.getErrorCode());
                } catch (Exception ep) {
                    ep.printStackTrace();
                    EventLogger.logBug("AdErrMsgNull");
                }
                Log.e("WallActivity", "load ad fail...");
                EventLogger.logAdNoFill(errordesc, "is_back");
            }

            @Override
            public void onInterstitialAdOpened() {
                Log.e("WallActivity", "int open1");
            }

            @Override
            public void onInterstitialAdClosed() {
                Log.e("WallActivity", "int close1");
            }

            @Override
            public void onInterstitialAdShowSucceeded() {
                Log.e("WallActivity", "int show1");
                EventLogger.logAdShow("is_back");
            }

            @Override
            public void onInterstitialAdShowFailed(IronSourceError error) {
                Log.e("WallActivity", "int show fail1");
                EventLogger.logAdShowFail("is_back");
            }

            @Override
            public void onInterstitialAdClicked() {
                Log.e("WallActivity", "int click1");
                EventLogger.logAdClick("is_back");
            }
        });
        // Rewarded events are logged under "reward"; closing a video requests the next one so
        // another is ready.
        IronSource.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onRewardedVideoAdOpened() {
                Log.e("WallActivity", "reward open");
                EventLogger.logAdShow("reward");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.e("WallActivity", "reward close");
                loadRewardedAd();
            }

            @Override
            public void onRewardedVideoAvailabilityChanged(boolean available) {
                Log.e("WallActivity", "reward ready: " + available);
                if (available) {
                    EventLogger.logAdFill("reward");
                }
            }

            @Override
            public void onRewardedVideoAdRewarded(Placement placement) {
                Log.e("WallActivity", "reward v reward..");
                // Sets a static flag on PPreviewActivity once IronSource reports the reward.
                PPreviewActivity.rewardWatched = true;
            }

            @Override
            public void onRewardedVideoAdShowFailed(IronSourceError error) {
                Log.e("WallActivity", "reward v show fail");
                EventLogger.logAdShowFail("reward");
                String errordesc = "unk";
                try {
                    errordesc = error == null ? "unk" : String.valueOf(error.getErrorCode());
                } catch (Exception ep) {
                    ep.printStackTrace();
                }
                EventLogger.logAdNoFill(errordesc, "reward");
            }

            @Override
            public void onRewardedVideoAdClicked(Placement placement) {
                Log.e("WallActivity", "reward v cli");
                EventLogger.logAdClick("reward");
            }

            @Override
            public void onRewardedVideoAdStarted() {
                Log.e("WallActivity", "reward v start");
            }

            @Override
            public void onRewardedVideoAdEnded() {
                Log.e("WallActivity", "reward v end");
            }
        });
        // Both listeners are set before init and the first loads; the app key is whatever remote
        // config value is active at this moment, since the fetch above is asynchronous.
        IronSource.init(this, remoteConfig.getString("is_app_key"), IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO);
        loadInterstitialAd();
        loadRewardedAd();

        // The image loader's disk cache is cleared when checkUserCleared returns true.
        if (ParallaxSpManager.getInstance().checkUserCleared()) {
            ImageLoader.getInstance().clearDiskCache();
        }
    }

    @Override
    protected void onDestroy() {
        // The billing helper exists only when the first-run license path created it.
        if (iabHelper != null)
            iabHelper.release();
        stopService(new Intent(this, WallpaperBoardService.class));
        Database.get(getApplicationContext()).closeDatabase();
        // Cleanup runs on the thread pool on each destroy until its done flag is set.
        if (!Preferences.get(this).isCleanupDone())
            CleanupTask.prepare(getApplicationContext()).run(AsyncTask.THREAD_POOL_EXECUTOR);
        ResourceCleaner.clean(this);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with IronSource.onResume in onResume, as the SDK expects.
        IronSource.onPause(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the drawer toggle once the restored drawer state is known.
        drawerToggle.syncState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A denial shows a toast and stops; a grant, or an empty result array from an interrupted
        // request, runs the storage task unless it is already done.
        if (requestCode == PermissionCode.STORAGE) {
            if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, R.string.permission_storage_denied, Toast.LENGTH_LONG).show();
                return;
            }
            if (!Preferences.get(this).isStorageTaskDone())
                StorageTask.prepare(this).run(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        IronSource.onResume(this);
        // Retried on each resume until onFinished reports success.
        if (!wallpaperLoaded) {
            WallpaperCheckTask.prepare(this).callback(this).start();
        }

        // When the paused flag is set, the resume only shows the applied dialog and toast, then
        // clears the flag; no network, rating or ad checks run.
        if (ParallaxSpManager.getInstance().isPaused()) {
            ParallaxSpManager.getInstance().setPaused(false);
            new ApplyingDialog(this, true).show();
            Toast.makeText(this, R.string.wallpaper_applied, Toast.LENGTH_LONG).show();
        } else {
            boolean dialogPop = false;
            if (!noNetworkShown && !NetworkUtils.isNetworkAvailable(this)) {
                noNetworkShown = true;
                dialogPop = true;
                new NoNetworkDialog(this).show();
            }
            boolean needPop = false;
            // Rating needs show_pop_rate and at least one successful wallpaper set.
            if (FirebaseRemoteConfig.getInstance().getBoolean("show_pop_rate")) {
                int cval = ParallaxSpManager.getInstance().getSetWallSuccTimes();
                if (cval >= 1)
                    needPop = true;
            }
            if (needPop) {
                ParallaxSpManager spM = ParallaxSpManager.getInstance();
                // The super rate dialog shows at most three times and never after it was clicked.
                // The wait depends on the stored pop count: 1 means no wait, any other count below
                // 3 needs more than 3600000 ms since the last pop.
                if (FirebaseRemoteConfig.getInstance().getBoolean("show_super_rate")) {
                    if (!spM.isSuperRateClicked()) {
                        int sc = spM.getSuperRatePopTime();
                        if (sc < 3) {
                            long interv = sc == 1 ? 0 : 3600000;
                            if (System.currentTimeMillis() - spM.getLastSuperRatePopTime() > interv) {
                                dialogPop = true;
                                new SuperRateDialog(this).show();
                            }
                        }
                    }
                } else {
                    // The plain rate dialog shows at most once: its count is raised before
                    // showing. With pop_rate_limit_new at 3, it appears on a resume during the
                    // third or a later open.
                    int rateShowTime = spM.getNewRatePopTime();
                    if (rateShowTime < 1) {
                        long showThres = FirebaseRemoteConfig.getInstance().getLong("pop_rate_limit_new");
                        if (openCount >= showThres) {
                            dialogPop = true;
                            spM.setNewRatePopTime(rateShowTime + 1);
                            new RatePopDialog(this).show();
                        }
                    }
                }
            }

            // Any dialog shown on this resume suppresses the ad. Otherwise the checks run in
            // order, and only the first matching flag is cleared; a back ad is considered only
            // when no flag applies.
            if (dialogPop) {
                Log.e("WallActivity", "dialog pop...no ad");
            } else {
                Log.e("WallActivity", "check show ad...");

                if (resumedFromSelect) {
                    Log.d("WallActivity", "resume from select");
                    resumedFromSelect = false;
                } else if (resumedFromAd) {
                    Log.d("WallActivity", "resume from ad");
                    resumedFromAd = false;
                } else if (firstView) {
                    Log.e("WallActivity", "set first view false...");
                    firstView = false;
                } else if (shouldShowBackAd()) {
                    if (showBackAd()) {
                        // Marking the next resume as coming from the ad keeps the return from this
                        // interstitial from triggering another, and the session counter starts
                        // over.
                        resumedFromAd = true;
                        ParallaxSpManager.getInstance().resetSessionCount();
                    }
                }
            }
        }
    }

    /**
     * A rewarded-button click marks the next resume as coming from an ad, so no interstitial
     * follows the rewarded video.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardBtnClick(RewardClickEvent event) {
        resumedFromAd = true;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate to restore the same screen.
        outState.putInt("position", currentPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // This activity receives bus events only between onStart and onStop.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void openMenuEvent(OpenMenuEvent event) {
        toggleDrawer();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onGoBuyEvent(GoBuyEvent event) {
    }

    public boolean isWallpaperLoaded() {
        return wallpaperLoaded;
    }

    public void setWallpaperLoaded(boolean wallpaperLoaded) {
        this.wallpaperLoaded = wallpaperLoaded;
    }

    /**
     * Same toggle as onToggleNavigation; this one serves the bus event, that one the
     * NavigationListener interface.
     */
    public void toggleDrawer() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    @Override
    public void onToggleNavigation() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.START)) {
            mDrawerLayout.closeDrawers();
        } else {
            mDrawerLayout.openDrawer(GravityCompat.START);
        }
    }

    private void onOrientationChanged(int orientation) {
    }

    private void loadBannerAd() {
    }

    private void setupDrawer() {
        onOrientationChanged(getResources().getConfiguration().orientation);
        // A null toolbar means the toggle only tracks drawer state, and its indicator is turned
        // off below.
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, null, R.string.txt_open, R.string.txt_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                updateCacheTitle();
                EventLogger.logOpenMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                // Premium (4) never becomes a screen: the position reverts and its item is
                // re-checked before the billing dialog opens. Otherwise a changed selection is
                // shown; from favorites (1), choosing settings (2) sets lastPosition to 2 and
                // shows SettingsFragment.
                if (currentPosition == 4) {
                    currentPosition = lastPosition;
                    mNavigationView.getMenu().getItem(currentPosition).setChecked(true);
                    InAppBillingFragment.showDialog(fragmentManager, billing.getLicenseKey(), billing.getInAppProductIds());
                } else {
                    if (currentPosition != lastPosition) {
                        lastPosition = currentPosition;
                        showFragment(createFragment(currentPosition));
                    }
                }
            }
        };
        drawerToggle.setDrawerIndicatorEnabled(false);
        mDrawerLayout.setDrawerShadow(R.drawable.navigation_view_shadow, GravityCompat.START);
        mDrawerLayout.addDrawerListener(drawerToggle);
        MenuItem moreBtn = mNavigationView.getMenu().findItem(R.id.nav_more);
        // The more item's visibility comes from remote config as it stands when the drawer is set
        // up.
        if (moreBtn != null)
            moreBtn.setVisible(FirebaseRemoteConfig.getInstance().getBoolean("show_more_btn"));
        mNavigationView.setNavigationItemSelectedListener(
                item -> onNavItemSelected(item)
        );
        NavigationViewHelper.initNavigationView(mNavigationView);
    }

    private void setupNavHeader() {
        String headerTitle = getResources().getString(R.string.navigation_view_header_title);
        TextView title = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.nav_header_title);
        // Any failure reading package info leaves the header text from the layout unchanged.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            headerTitle += ("  v" + versionName);
            title.setText(headerTitle);
        } catch (Exception ignore) {
        }
    }

    private boolean onNavItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the first five menu items change currentPosition; action items further down leave
        // it, so the drawer close triggered below swaps no fragment.
        for (int i = 0; i < 5; i++)
            if (mNavigationView.getMenu().getItem(i) == item) currentPosition = i;
        if (id == R.id.nav_select_sd_video) {
            // Flagged before the picker opens so the resume on return shows no ad; the result
            // comes back through onActivityResult.
            resumedFromSelect = true;
            new VideoPicker.Builder(this)
                    .mode(VideoPicker.Mode.GALLERY)
                    .directory(VideoPicker.Directory.DEFAULT)
                    .extension(VideoPicker.Extension.MP4)
                    .enableDebuggingMode(false)
                    .build();
        } else if (id == R.id.nav_clear_cache) {
            ImageLoader.getInstance().clearDiskCache();
            // Refreshes the item title so the drawer shows the emptied cache size.
            updateCacheTitle();
        } else if (id == R.id.nav_feedback) {
            new SuperFeedbackDialog(this, false).show();
        } else if (id == R.id.nav_share) {
            shareApp();
        } else if (id == R.id.nav_terms) {
            // Terms and privacy URLs come from remote config.
            String link = FirebaseRemoteConfig.getInstance().getString("terms_link");
            AppUtils.openLink(this, Intent.ACTION_VIEW, link, null);
        } else if (id == R.id.nav_privacy) {
            String link = FirebaseRemoteConfig.getInstance().getString("privacy_link");
            AppUtils.openLink(this, Intent.ACTION_VIEW, link, null);
        } else if (id == R.id.nav_more) {
            openStoreLink();
        }

        // Closing the drawer is what triggers onDrawerClosed to apply a fragment selection.
        mDrawerLayout.closeDrawers();
        return true;
    }

    private void updateCacheTitle() {
        MenuItem clearCache = mNavigationView.getMenu().findItem(R.id.nav_clear_cache);
        // Bytes are divided by 1048576 and shown with one decimal; 5767168 bytes gives "(5.5 MB)".
        float size = AppUtils.getDirectorySize(ImageLoader.getInstance().getDiskCache().getDirectory()) / 1048576F;
        DecimalFormat df = new DecimalFormat("0.0");
        clearCache.setTitle(getString(R.string.pref_data_cache) + " (" + df.format(size) + " MB)");
    }

    /**
     * A null fragment is ignored. The back stack is cleared before replacing the container, and
     * the tag is the currentTag that createFragment has just set as the argument was built.
     */
    private void showFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        popBackStack();
        FragmentTransaction ft = fragmentManager.beginTransaction()
                .replace(R.id.container, fragment, currentTag);
        // After the activity state was saved a plain commit would throw, so the transaction is
        // committed allowing state loss instead.
        if (fragmentManager.isStateSaved()) {
            ft.commitAllowingStateLoss();
        } else {
            ft.commit();
        }

        mNavigationView.getMenu().getItem(currentPosition).setChecked(true);
    }

    private void popBackStack() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            // Pops every entry at once, inclusive of the oldest.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    /**
     * Maps positions 0 to 3 to new fragments and sets currentTag; any other position returns null
     * and leaves the tag unchanged.
     */
    private Fragment createFragment(int position) {
        if (position == 0) {
            currentTag = "collection";
            return new CollectionFragment();
        } else if (position == 1) {
            currentTag = "favorites";
            return new FavoritesFragment();
        } else if (position == 2) {
            currentTag = "settings";
            return new SettingsFragment();
        } else if (position == 3) {
            currentTag = "about";
            return new AboutFragment();
        }
        return null;
    }

    private void openStoreLink() {
        try {
            FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            String link = remoteConfig.getString("more_btn_store_link");
            // First tries the store app's package; if that fails, the HTTP link opens in any
            // viewer, and a second failure is only printed.
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
            appIntent.setPackage("com.android.vending");
            startActivity(appIntent);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
                String link = remoteConfig.getString("more_btn_http_link");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
            } catch (Exception r) {
                r.printStackTrace();
            }
        }
    }

    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // Subject and body are formatted with the app name, and the body also gets a store URL
        // built from this package name with a share referrer.
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app_subject, getResources().getString(R.string.app_name)));
        shareIntent.putExtra(Intent.EXTRA_TEXT,
                getResources().getString(R.string.share_app_body,
                        getResources().getString(R.string.app_name), "https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dshare"));
        try {
            startActivity(Intent
                    .createChooser(shareIntent, getString(R.string.navigation_view_share)));
        } catch (ActivityNotFoundException ex) {
            EventLogger.logBug("share_failed");
        }
    }

    private void loadInterstitialAd() {
        // Requests an interstitial only when show_back_ad is on and none is ready, logging each
        // request.
        if (FirebaseRemoteConfig.getInstance().getBoolean("show_back_ad")) {
            if (!IronSource.isInterstitialReady()) {
                IronSource.loadInterstitial();
                EventLogger.logAdRequest("is_back");
                Log.e("WallActivity", "load int ad....");
            } else {
                Log.e("WallActivity", "have ad..do nothing..");
            }
        }
    }

    private void loadRewardedAd() {
        // Same as the interstitial loader, but with no remote config switch.
        if (!IronSource.isRewardedVideoAvailable()) {
            IronSource.loadRewardedVideo();
            EventLogger.logAdRequest("reward");
            Log.e("WallActivity", "load reward ad...");
        } else {
            Log.e("WallActivity", "have reward ad..do nothing..");
        }
    }

    private boolean shouldShowBackAd() {
        // Users with fewer than 3 opens use newbie_pre_back_ad_limit, others pre_back_ad_limit.
        // With a newbie limit of 2 and 2 sessions counted, this returns true.
        int pre_back_limit = (int) (ParallaxSpManager.getInstance().getOpenTimes() < 3 ? FirebaseRemoteConfig.getInstance().getLong("newbie_pre_back_ad_limit") : FirebaseRemoteConfig.getInstance().getLong("pre_back_ad_limit"));
        return ParallaxSpManager.getInstance().getSessionCount() >= pre_back_limit;
    }

    private boolean showBackAd() {
        // Returns true only when an interstitial was shown. A capped placement is logged and
        // skipped; when none is ready, a load is requested and this resume shows nothing.
        if (IronSource.isInterstitialReady()) {
            if (!IronSource.isInterstitialPlacementCapped(FirebaseRemoteConfig.getInstance().getString("pre_back_ad_name"))) {
                Log.e("WallActivity", "show int ad");
                IronSource.showInterstitial(FirebaseRemoteConfig.getInstance().getString("pre_back_ad_name"));
                return true;
            } else {
                EventLogger.logAdCapped("is_back");
                Log.e("WallActivity", "int ad capped.");
            }
        } else {
            loadInterstitialAd();
            EventLogger.logAdNoReady("is_back");
            Log.e("WallActivity", "ad not ready...try to get one...");
        }
        return false;
    }
}
