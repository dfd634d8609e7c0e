/*
 * The launcher screen asks OnTopService to start the lock screen and closes at once, so it never
 * shows anything of its own.
 */
package com.ralrevo.bear.zipper.screenlock.gospeedlocker;

import android.app.Activity;
import android.os.Bundle;

import com.garrivan.lockscreen.OnTopService;

public class MainActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        OnTopService.StartLockScreen(this, true);
        finish();
    }
}
