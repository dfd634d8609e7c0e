/*
 * A one-shot countdown: start() posts a single callback to the main looper that calls whatever
 * listener is set when it fires.
 */
package GameAdapters;

import android.os.Handler;
import android.os.Looper;

public class Timer {
    int time;
    int delay;
    TimerFinishListner listner;

    public interface TimerFinishListner {
        void DoWork(Timer e);
    }

    public Timer(int time, int delay) {
        this.time = time;
        this.delay = delay;
    }

    /**
     * Counts on the main thread, so DoWork may move views; the listener may be set after start.
     */
    public void start() {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (listner != null) listner.DoWork(Timer.this);
            }
        }, delay + time);
    }

    public void OnTimerFinishCounting(TimerFinishListner listner) {
        this.listner = listner;
    }
}
