/*
 * Starts MyService whenever this receiver gets a broadcast, unless the "boot" flag in the private
 * "config" preferences is false. A missing flag reads as true, so by default the service starts.
 */
package com.rallara.app.HeadphoneToolbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

public class BootCompletedReciever extends BroadcastReceiver {
    public BootCompletedReciever() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        if(prefs.getBoolean("boot",true)) {
            Intent serviceIntent =  new Intent(context,MyService.class);
            context.startService(serviceIntent);
        }
    }
}
