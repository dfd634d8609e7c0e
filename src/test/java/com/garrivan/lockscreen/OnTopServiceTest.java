/*
 * Tests the lock screen end to end under Robolectric. Each test starts it the way Android would,
 * through the launcher Activity and the service that Activity asks for. It then acts on the
 * overlay, on broadcasts or on the call state, and reads the results back from the shadows. Static
 * state is reset before each test, and frames are paused so that idle() steps the main looper by
 * hand. assertClosed gathers every sign that the lock screen is fully gone.
 */
package com.garrivan.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import GameAdapters.GameAdapter;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.ralrevo.bear.zipper.screenlock.gospeedlocker.MainActivity;
import com.ralrevo.bear.zipper.screenlock.gospeedlocker.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class OnTopServiceTest {
    Application app;

    @Before
    public void reset() {
        app = RuntimeEnvironment.getApplication();
        // OnTopService keeps its state in static fields, which outlive a test, so they are cleared
        // before each one.
        OnTopService.mOverlay = null;
        OnTopService.openzipp = 0;
        // With the choreographer paused, animation frames run only while the main looper is idled,
        // so a slide advances only through idle().
        ShadowChoreographer.setPaused(true);
    }

    // The README's start command: the launcher Activity, then the service it asked for, as Android runs it.
    static OnTopService start() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The Activity only asks for the service; Robolectric records the Intent instead of
        // starting it, so the service is built and started here by hand.
        Intent asked = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        return Robolectric.buildService(OnTopService.class, asked).create().startCommand(0, 1).get();
    }

    boolean shown() {
        // Counts as shown only while the overlay is among the views added to the shadow window
        // manager.
        return ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(OnTopService.mOverlay);
    }

    // Frame by frame, so that a slide runs as on a phone.
    static void idle(int millis) {
        // idle(25), for example, runs steps of 10, 10 and 5 ms, so frame callbacks fire between
        // steps rather than once at the end.
        for (int i = 0; i < millis; i += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(10, millis - i)));
        }
    }

    void assertClosed(OnTopService service) throws Exception {
        assertEquals(30000, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT));
        assertFalse(shown());
        // An empty list means every receiver the lock screen registered has been unregistered.
        assertTrue(shadowOf(app).getRegisteredReceivers().isEmpty());
        assertNull(GameAdapter.layer);
        assertFalse(OnTopService.IsVisible);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void showsLockScreen() {
        OnTopService service = start();
        assertTrue(shown());
        // isShown is true only if the button and all its parents are visible and attached.
        assertTrue(OnTopService.mOverlay.findViewById(R.id.btnUnlock).isShown());
        assertSame(OnTopService.mOverlay, GameAdapter.layer);
        long firstUse = app.getSharedPreferences("UserData", Context.MODE_PRIVATE).getLong("FirstUse", 0);
        assertTrue(firstUse > 0);

        // A second start after closing must find the same stamp, because FirstUse is written only
        // when absent.
        service.CloseSevice();
        start();
        assertEquals(firstUse, app.getSharedPreferences("UserData", Context.MODE_PRIVATE).getLong("FirstUse", 0));
    }

    @Test
    public void unlockClosesLockScreen() throws Exception {
        OnTopService service = start();
        OnTopService.mOverlay.findViewById(R.id.btnUnlock).performClick();
        assertClosed(service);
    }

    @Test
    public void emergencyCloseClosesLockScreen() throws Exception {
        OnTopService service = start();
        service.EmergencyClose();
        assertClosed(service);
    }

    @Test
    public void alarmSlidesLockerDownThenCloses() throws Exception {
        // Each alarm action gets a fresh start and must slide the locker and then close it.
        for (String action : new String[] {OnTopService.ALARM_ALERT_ACTION, "com.htc.android.worldclock.ALARM_ALERT"}) {
            OnTopService service = start();
            View layer = OnTopService.mOverlay;
            app.sendBroadcast(new Intent(action));
            // At 299 ms the layer has not moved; by 1299 ms it has slid down and the end of the
            // slide has closed everything.
            idle(299);
            assertEquals(0f, layer.getTranslationY(), 0f);
            idle(1000);
            assertTrue(layer.getTranslationY() > 0);
            assertClosed(service);
        }
    }

    @Test
    public void onlyRingingSlidesLockerDown() throws Exception {
        OnTopService service = start();
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Off-hook and then idle must leave the lock screen up, even after two seconds of frames.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        idle(2000);
        assertTrue(shown());

        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        idle(299);
        assertEquals(0f, OnTopService.mOverlay.getTranslationY(), 0f);
        idle(1000);
        assertClosed(service);

        // The closed lock screen no longer hears calls.
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Only the ring heard while the screen was open was logged, so the count stays at 1.
        assertEquals(1, ShadowLog.getLogsForTag("Incoming call").size());
    }

    @Test
    public void batteryShowsChargeInPercent() {
        start();
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 42).putExtra(BatteryManager.EXTRA_SCALE, 200));
        TextView battery = OnTopService.mOverlay.findViewById(R.id.txtBattery);
        // Idling lets the queued broadcast reach the receiver before the text is read; 42 of 200
        // gives 21%.
        idle(100);
        assertEquals("21%", battery.getText().toString());
    }

    @Test
    public void pauseHoldsTheSlideUntilResumed() throws Exception {
        OnTopService service = start();
        app.sendBroadcast(new Intent(OnTopService.ALARM_ALERT_ACTION));
        idle(500);
        // StartLockScreen with false pauses the running slide and asks for no new service start.
        OnTopService.StartLockScreen(app, false);
        assertNull(shadowOf(app).getNextStartedService());
        float held = OnTopService.mOverlay.getTranslationY();
        idle(2000);
        // While paused, the layer keeps its position through two seconds of frames.
        assertEquals(held, OnTopService.mOverlay.getTranslationY(), 0f);

        OnTopService.StartLockScreen(app, true);
        idle(2000);
        assertClosed(service);

        // Paused before the next game starts, it starts paused; an unlock stops its slide.
        OnTopService.StartLockScreen(app, false);
        Intent asked = shadowOf(app).getNextStartedService();
        service = Robolectric.buildService(OnTopService.class, asked).create().startCommand(0, 1).get();
        app.sendBroadcast(new Intent(OnTopService.ALARM_ALERT_ACTION));
        idle(2000);
        // A translation still at 0 after the alarm and two seconds shows that the new slide never
        // advanced.
        assertEquals(0f, OnTopService.mOverlay.getTranslationY(), 0f);
        OnTopService.mOverlay.findViewById(R.id.btnUnlock).performClick();
        assertClosed(service);
    }

    @Test
    public void fourthServiceShowsInterstitial() {
        for (int i = 0; i < 3; i++) {
            start();
            OnTopService.mOverlay.findViewById(R.id.btnUnlock).performClick();
        }
        // Three starts, each unlocked, log no interstitial; the fourth start logs exactly one,
        // through the stub's show().
        assertTrue(ShadowLog.getLogsForTag("PublisherInterstitialAd").isEmpty());
        start();
        assertEquals(1, ShadowLog.getLogsForTag("PublisherInterstitialAd").size());
    }
}
