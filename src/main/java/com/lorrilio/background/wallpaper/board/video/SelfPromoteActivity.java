/*
 * Shows a full-screen promotion page whose image, icon, title, text, video and two target links
 * all come from Firebase Remote Config. onCreate binds the views, sizes the banner and wires the
 * clicks, then calls loadAd. loadAd reads the config into fields, fills the views, and calls
 * playVideo only when a network is available. While the video prepares, a loading view is shown;
 * once it is ready, the static image is made transparent and playback starts. The image and the
 * action button both call openLink, which tries the store link first and falls back to the web
 * link.
 */
package com.lorrilio.background.wallpaper.board.video;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.lorrilio.background.R;
import com.lorrilio.background.wallpaper.board.utils.NetworkUtils;

import charging.DensityUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import app.wallpaper.EventLogger;

public class SelfPromoteActivity extends AppCompatActivity {


    /**
     * Targets for openLink, filled by loadAd. An empty store link, or the literal "no", means the
     * web link is used.
     */
    private String storeLink;
    private String httpLink;
    /**
     * playVideo skips playback and hides the loading view when this is null.
     */
    private String videoUrl;
    private String imageUrl;
    private String iconUrl;
    private String titleText;
    private String descText;

    private VideoView videoView;
    private View loadingView;
    private ImageView adImage;
    private ImageView adIcon;
    private TextView titleView;
    private TextView descView;
    private FirebaseRemoteConfig remoteConfig;

    private void openLink() {
        // The empty check comes first, so storeLink.equals never runs on a null value.
        if (TextUtils.isEmpty(storeLink) || storeLink.equals("no")) {
            //no store link, open http link
            if (!TextUtils.isEmpty(httpLink)) {
                // An empty web link means nothing opens at all. A launch failure is only printed.
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(httpLink));
                    startActivity(it);
                } catch (Exception exp) {
                    exp.printStackTrace();
                }
            }
        } else {
            try {
                Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(storeLink));
                // Pinned to the Play Store package; if that app is missing, startActivity throws
                // and the catch below opens the web link instead.
                it.setPackage("com.android.vending");
                startActivity(it);
            } catch (Exception exp) {
                exp.printStackTrace();
                // If the web link cannot be opened either, the error is printed and nothing opens.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(httpLink)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 加载自有广告
     */
    public void loadAd() {
        // Must run after onCreate has found the views it writes into. It reads every key again on
        // each call.
        storeLink = remoteConfig.getString("self_promote_store_link");
        httpLink = remoteConfig.getString("self_promote_http_link");
        videoUrl = remoteConfig.getString("self_promote_video");
        imageUrl = remoteConfig.getString("self_promote_img");
        iconUrl = remoteConfig.getString("self_promote_icon");
        titleText = remoteConfig.getString("self_promote_title");
        descText = remoteConfig.getString("self_promote_desc");
        // ImageLoader fills both image views asynchronously, so the texts may appear before the
        // pictures.
        ImageLoader.getInstance().displayImage(imageUrl, new ImageViewAware(adImage));
        ImageLoader.getInstance().displayImage(iconUrl, new ImageViewAware(adIcon));
        titleView.setText(titleText);
        descView.setText(descText);

        // Offline, the loading view is hidden and the image, icon and texts are all the page
        // shows.
        if (NetworkUtils.isNetworkAvailable(this)) {
            playVideo();
        } else {
            Log.e("SelfPromoteActivity", "not network");
            loadingView.setVisibility(View.GONE);
        }

    }

    public void playVideo() {
        if (videoUrl == null) {
            Log.e("SelfPromoteActivity", "video path null");
            loadingView.setVisibility(View.GONE);
            return;
        }

        // Stays visible until the video is prepared or fails.
        loadingView.setVisibility(View.VISIBLE);

        Log.e("SelfPromoteActivity", "video path is: " + videoUrl);

        try {
            MediaController mc = new MediaController(this);
            // The controller is attached but kept invisible, so no playback controls are shown.
            mc.setVisibility(View.INVISIBLE);
            Uri uri = Uri.parse(videoUrl);
            videoView.setMediaController(mc);
            videoView.setVideoURI(uri);

            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    loadingView.setVisibility(View.GONE);
                    // Hides the static image by making it fully transparent once the video is
                    // ready.
                    adImage.setAlpha(0F);
                    videoView.start();
                    EventLogger.logSelfVideoPlay("reward", true);
                }
            });

            videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    Log.e("SelfPromoteActivity", "play video error");
                    EventLogger.logSelfVideoPlay("reward", false);
                    loadingView.setVisibility(View.GONE);
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own.
                    return true;
                }
            });
        } catch (Exception e) {
            // Any exception while setting up the player hides the loading view and is reported
            // through EventLogger.logBug.
            loadingView.setVisibility(View.GONE);
            EventLogger.logBug("self_v_fail");
            Log.e("SelfPromoteActivity", "play video error");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar for this activity.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        setContentView(R.layout.activity_self_promote);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        loadingView = findViewById(R.id.self_ad_loading);
        adImage = (ImageView) findViewById(R.id.self_ad_img);
        adIcon = (ImageView) findViewById(R.id.self_ad_icon);
        videoView = (VideoView) findViewById(R.id.self_ad_video_view);
        titleView = (TextView) findViewById(R.id.self_ad_title);
        descView = (TextView) findViewById(R.id.self_ad_desc);

        RelativeLayout adBanner = (RelativeLayout) findViewById(R.id.self_ad_banner);
        // The banner takes the screen width minus 32 dp, at a 4:3 ratio. For example, if
        // dpToPx(32) gives 96 px on a 1080-px-wide screen, w is 984 and h is 738.
        float w = DensityUtils.getScreenWidth(this) - DensityUtils.dpToPx(32.0F);
        int h = (int) (w / 4f * 3f);
        ViewGroup.LayoutParams lp = adBanner.getLayoutParams();
        // The height is written into the banner's existing layout params object.
        lp.height = h;


        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("SelfPromoteActivity", "img desc click");
                // The image and the action button log the same click event and open the same link.
                EventLogger.logAdClick("rew_self");
                openLink();
            }
        });

        findViewById(R.id.self_ad_close_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.self_ad_action_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("SelfPromoteActivity", "ad click");
                EventLogger.logAdClick("rew_self");
                openLink();
            }
        });

        // Called last because it writes into the views found above.
        loadAd();
        EventLogger.logAdShow("rew_self");

    }
}
