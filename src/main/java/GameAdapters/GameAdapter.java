/*
 * Holds the state that other classes share while a game runs: the view that the locker slides, a
 * pause flag, and the calls that pause, resume or cancel the slide that lockerLayer starts.
 */
package GameAdapters;

import Layers.lockerLayer;

import android.content.Context;
import android.view.View;

import com.garrivan.lockscreen.OnTopService;

public class GameAdapter {
    // The locker layer of the running game; null when no game runs.
    public static View layer;
    // Holds for a game that starts later too.
    public static boolean paused = false;

    public static void StartGame(Context ctx) {
        layer = OnTopService.mOverlay;
    }

    public static void Pause() {
        paused = true;
        if (lockerLayer.slide != null) lockerLayer.slide.pause();
    }

    public static void Resume() {
        paused = false;
        if (lockerLayer.slide != null) lockerLayer.slide.resume();
    }

    public static void close() {
        if (lockerLayer.slide != null) {
            // Listeners go first because cancel() also fires onAnimationEnd, which would close the
            // lock screen again.
            lockerLayer.slide.removeAllListeners();
            lockerLayer.slide.cancel();
        }
        lockerLayer.slide = null;
        layer = null;
    }
}
