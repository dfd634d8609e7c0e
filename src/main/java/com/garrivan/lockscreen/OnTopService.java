/*
 * Shows the lock screen as a full-screen system overlay window owned by a started service, and
 * tears it down again. StartLockScreen starts the service only while no overlay is marked visible,
 * and each start command inflates the layout, adds it to the WindowManager and registers the alarm
 * receiver, battery receiver and call-state listener. An alarm broadcast or a ringing call makes
 * the locker layer slide down through a Timer callback, while the unlock button runs the closing
 * script that restores the screen timeout, unregisters everything and stops the service. Static
 * fields (ctx, service, mOverlay, IsVisible, openzipp) share this state with other classes.
 */
package com.garrivan.lockscreen;

import Data.UserDataAdapter;

import GameAdapters.GameAdapter;
import GameAdapters.Timer;

import Layers.lockerLayer;

import Tools.UBattery;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.ralrevo.bear.zipper.screenlock.gospeedlocker.R;

import java.util.ArrayList;
import java.util.List;

public class OnTopService extends Service {
    /**
     * Inflated root of the lock-screen layout; StartLockScreen treats null here as not visible,
     * and removeView detaches it from the window manager.
     */
    public static RelativeLayout mOverlay;

    public static Context ctx;
    WindowManager mWindowManager;
    StateListener phoneStateListener;
    int screenTimeout;

    public static boolean Active = false;
    boolean isRuning = true;
    /**
     * Set to the running instance in InitialWindowAndObjects so the static Close can reach it; it
     * stays null until the first start.
     */
    public static OnTopService service;
    public static boolean OpenCameraWhenClose = false;
    /**
     * Keeps StartLockScreen from starting the service again; set true there and false by both
     * close paths.
     */
    public static boolean IsVisible = false;

    /**
     * Handles every alarm action registered in ManageAlarmEvents the same way: the locker layer
     * slides down once the Timer finishes counting, and the action is only logged.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            Timer t = new Timer(300, 0);
            t.start();
            t.OnTimerFinishCounting(new Timer.TimerFinishListner() {
                @Override
                public void DoWork(Timer e) {
                    lockerLayer.SllideDown();
                }
            });

            Log.i("Alarm", "Alarm :" + action);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        // Started service only; binding is not supported, so null is returned.
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start command builds the overlay and registers the receivers; StartLockScreen
        // avoids repeat starts through IsVisible.
        InitialWindowAndObjects();
        return super.onStartCommand(intent, flags, startId);
    }

    private PublisherInterstitialAd interstitialAd;


    @Override
    public void onCreate() {
        // A new interstitial starts loading on each service creation; without
        // InitAdmobInterstitial it has no listener, so nothing in this class shows it.
        interstitialAd = new PublisherInterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
        // openzipp counts overlay setups through LoadUserData, which runs after this check. With a
        // new service each time, the checks see 0, 1, 2, then 3, so the ad is wired on the fourth
        // creation and the count resets to 0 before onStartCommand raises it to 1.
        if(openzipp == 3) {
            openzipp=0;
            InitAdmobInterstitial();
        }
        super.onCreate();
    }

    /**
     * Static, so the count survives service restarts within the same process.
     */
    public static int openzipp = 0;

    /**
     * Attaches a listener that shows the interstitial as soon as a load completes and reloads
     * after each failure, then requests a load so that listener fires.
     */
    public void InitAdmobInterstitial() {
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdFailedToLoad(int ec) {
                // Retries right away for any error code, with no limit on the number of attempts.
                interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
            }

            @Override
            public void onAdLoaded() {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
        });
        interstitialAd.loadAd(new PublisherAdRequest.Builder().build());
    }

    private void InitialWindowAndObjects() {

        ctx = this;
        service = this;

        // Full-screen translucent window of the system-error type, so it draws above other
        // windows; the flags dismiss the keyguard and let the window show while the device is
        // locked.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        if (ctx == null) {
            Log.i("ctx is null", "ctx is null");
            return;
        }
        LayoutInflater mInfloter;
        try {
            mInfloter = (LayoutInflater) ctx.getSystemService(ctx.LAYOUT_INFLATER_SERVICE);
        } catch (Exception ex) {
            Log.i("Probleem a3chiri", "Probleem a3chiri");
            return;
        }
        // Inflated with a null parent because the window manager, not a view group, becomes its
        // container.
        mOverlay = (RelativeLayout) mInfloter.inflate(R.layout.activity_lockscreen, null);
        mWindowManager = (WindowManager) ctx.getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mOverlay, params);

        // Registers mReceiver, which both close paths unregister.
        ManageAlarmEvents();
        Button b = mOverlay.findViewById(R.id.btnUnlock);
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CloseSevice();
            }
        });

        GameAdapter.StartGame(ctx);
        LoadUserData();
        // Saved so the closing script can write it back; 30000 ms is the fallback when the setting
        // has no value.
        screenTimeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);

        Log.i("service Command finished", "service Command finished");

        // Registered here and unregistered in both close paths, so each start is meant to be
        // paired with one close.
        registerReceiver(UBattery.mBatInfoReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        phoneStateListener = new StateListener();
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        UserDataAdapter.StartFirstUse();
    }

    /**
     * Only the ringing state acts; other call states pass through the switch with no effect.
     */
    private class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    Timer t = new Timer(300, 0);
                    t.start();
                    t.OnTimerFinishCounting(new Timer.TimerFinishListner() {
                        @Override
                        public void DoWork(Timer e) {
                            lockerLayer.SllideDown();
                        }
                    });
                    Log.i("Incoming call", "Incoming call");

                    break;
            }
        }
    }

    /**
     * Reached from the unlock button and from the static Close.
     */
    public void CloseSevice() {
        ApplyClosingScript();
    }

    public void ApplyClosingScript() {
        // This writes back the user's screen-off timeout read at start (30000 ms = 30 s if none was
        // set), which needs the settings-write permission.
        SleepScreenAfter(screenTimeout);
        unregisterReceiver(UBattery.mBatInfoReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);

        unregisterReceiver(mReceiver);
        GameAdapter.close();
        removeView();

        Log.i("Close service called ", "Close service called ");

        IsVisible = false;

        stopForeground(true);
        stopSelf();

    }

    /**
     * Exceptions, for example when the view is not attached, are only logged so the close path can
     * carry on to stopSelf.
     */
    public void removeView() {
        try {
            mWindowManager.removeView(mOverlay);
        } catch (Exception ex) {
            Log.i("cant delete mOverlay", "cant delete mOverlay");
        }
    }

    /**
     * Same teardown as ApplyClosingScript in a different order, with IsVisible cleared only after
     * stopSelf.
     */
    public void EmergencyClose() {
        unregisterReceiver(UBattery.mBatInfoReceiver);
        ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        SleepScreenAfter(screenTimeout);
        unregisterReceiver(mReceiver);
        GameAdapter.close();
        Log.i("EmergencyClose", "EmergencyClose");
        removeView();
        stopForeground(true);
        stopSelf();
        IsVisible = false;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requires a prior start to have set service; before that the field is null and this call
     * throws a NullPointerException.
     */
    public static void Close() {
        service.CloseSevice();
    }

    /**
     * UnwireD picks Resume or Pause for the game on every call, even when the service is already
     * visible. A null overlay resets IsVisible, so a lock screen that was never built gets started
     * again.
     */
    public static void StartLockScreen(Context context, boolean UnwireD) {

        if (mOverlay == null) IsVisible = false;

        if (IsVisible == false) {
            Log.i("Creating service", "Creating service");
            context.startService(new Intent(context, OnTopService.class));
            Log.i("service created", "service created");
            IsVisible = true;
        }

        if (UnwireD) {
            GameAdapter.Resume();
        } else {
            GameAdapter.Pause();
        }

    }

    public final static String ALARM_ALERT_ACTION = "com.android.deskclock.ALARM_ALERT";
    public final static String ALARM_DISMISS_ACTION = "com.android.deskclock.ALARM_DISMISS";
    public final static String ALARM_DONE_ACTION = "com.android.deskclock.ALARM_DONE";
    public final static String ALARM_SNOOZE_ACTION = "com.android.deskclock.ALARM_SNOOZE";

    /**
     * Static, so entries added by earlier starts stay in the list; adding an action the filter
     * already has doesn't change which broadcasts match.
     */
    public static List<String> alarmPackages = new ArrayList<String>();

    private void ManageAlarmEvents() {
        alarmPackages.add(ALARM_ALERT_ACTION);
        alarmPackages.add(ALARM_DISMISS_ACTION);
        alarmPackages.add(ALARM_DONE_ACTION);
        alarmPackages.add(ALARM_SNOOZE_ACTION);
        // Used by Android Default Alarm Clock
        alarmPackages.add("com.android.alarmclock.ALARM_ALERT");
        alarmPackages.add("com.samsung.sec.android.clockpackage.alarm.ALARM_ALERT");
        // Used by HTC Alarm Clock
        alarmPackages.add("com.htc.android.worldclock.ALARM_ALERT");
        // Used by Sony Ericsson Timescape
        alarmPackages.add("com.sonyericsson.alarm.ALARM_ALERT");
        // Used by ZTE Skate
        alarmPackages.add("zte.com.cn.alarmclock.ALARM_ALERT");
        // Used by Motorola Blur
        alarmPackages.add("com.motorola.blur.alarmclock.ALARM_ALERT");
        alarmPackages.add("com.mobitobi.android.gentlealarm.ALARM_INFO");
        // Used by SleepAsAndroid
        alarmPackages.add("com.urbandroid.sleep.alarmclock.ALARM_ALERT");
        alarmPackages.add("com.splunchy.android.alarmclock.ALARM_ALERT");

        // The filter starts with the alert action, and the loop then adds every listed action,
        // that one included.
        IntentFilter intentf = new IntentFilter(ALARM_ALERT_ACTION);
        for (int i = 0; i < alarmPackages.size(); i++) {
            intentf.addAction(alarmPackages.get(i));
        }

        registerReceiver(mReceiver, intentf);
    }

    /**
     * Writes the system screen-off timeout in milliseconds; both close paths pass the value saved
     * at start.
     */
    public void SleepScreenAfter(int milli) {
        Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, milli);
    }

    private void LoadUserData() {
        // Only raises the counter that onCreate checks for the interstitial.
        openzipp++;
    }
}
