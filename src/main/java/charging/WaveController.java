package charging;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.lorrilio.background.wallpaper.board.lockscreen.WaveView;

/**
 * Moves the charging screen's wave while the screen is resumed and raises it to the battery level;
 * a full battery shows the full background instead.
 */
public class WaveController {
    private final WaveView wave;
    private final View fullBackground;
    /**
     * Phase runs from 0 to 1 every 2000 ms at constant speed and repeats without end until
     * pause().
     */
    private final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);

    public WaveController(WaveView wave, View fullBackground) {
        this.wave = wave;
        this.fullBackground = fullBackground;
        animator.setDuration(2000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> wave.setPhase((float) a.getAnimatedValue()));
    }

    public void setLevel(float level) {
        wave.setLevel(level);
        // A level of 1 or more counts as full and swaps the wave for the full background.
        boolean full = level >= 1;
        wave.setVisibility(full ? View.GONE : View.VISIBLE);
        fullBackground.setVisibility(full ? View.VISIBLE : View.GONE);
    }

    public void pause() {
        // cancel() stops the endless animation; resume() starts it again from phase 0.
        animator.cancel();
    }

    public void resume() {
        animator.start();
    }
}
