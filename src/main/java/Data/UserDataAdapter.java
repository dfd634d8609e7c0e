/*
 * Records the time of first use once, in the private UserData preferences of the service's
 * context; later calls keep that first stamp.
 */
package Data;

import android.content.Context;
import android.content.SharedPreferences;

import com.garrivan.lockscreen.OnTopService;

public class UserDataAdapter {
    public static void StartFirstUse() {
        SharedPreferences prefs = OnTopService.ctx.getSharedPreferences("UserData", Context.MODE_PRIVATE);
        if (!prefs.contains("FirstUse")) {
            prefs.edit().putLong("FirstUse", System.currentTimeMillis()).apply();
        }
    }
}
