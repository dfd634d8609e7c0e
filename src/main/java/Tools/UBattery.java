/*
 * Each battery broadcast sets the overlay's battery text to a whole percent of level over scale.
 */
package Tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.TextView;

import com.garrivan.lockscreen.OnTopService;
import com.ralrevo.bear.zipper.screenlock.gospeedlocker.R;

public class UBattery {
    public static BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            TextView t = OnTopService.mOverlay.findViewById(R.id.txtBattery);
            // Integer division truncates: level 42 of scale 200 gives 42*100/200 = 21%, and a
            // broadcast without a level reads 0%.
            t.setText(level * 100 / scale + "%");
        }
    };
}
