/*
 * Moves the running game's layer down by one screen height, then closes the lock screen when the
 * animation ends; the animator is kept in slide so that GameAdapter can pause, resume or cancel
 * it.
 */
package Layers;

import GameAdapters.GameAdapter;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.view.View;

import com.garrivan.lockscreen.OnTopService;

public class lockerLayer {
    public static ObjectAnimator slide;

    /**
     * Slides the locker layer down out of sight, then closes the lock screen so that what rings
     * beneath can be reached. Does nothing when no game runs.
     */
    public static void SllideDown() {
        View layer = GameAdapter.layer;
        if (layer == null) return;
        slide = ObjectAnimator.ofFloat(layer, "translationY", layer.getResources().getDisplayMetrics().heightPixels);
        slide.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                OnTopService.Close();
            }
        });
        slide.start();
        // If the game is already paused, the slide halts at once and waits for Resume.
        if (GameAdapter.paused) slide.pause();
    }
}
