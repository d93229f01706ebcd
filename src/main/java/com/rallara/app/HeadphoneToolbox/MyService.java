/*
 * Runs in the background to react to headset plug-ins by reading the shared "config" preferences
 * on each plug-in. Depending on three independent flags, it briefly turns the screen on, shows a
 * toast, and launches the chosen player app. The receiver is registered in onCreate and
 * unregistered in onDestroy, so plug-ins are handled only while the service is alive.
 * onStartCommand returns START_STICKY, and binding is not supported.
 */
package com.rallara.app.HeadphoneToolbox;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.Toast;

public class MyService extends Service {
//    耳机插拔广播不能在manifest中注册，所以由这个后台服务在运行时注册
    private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
//            注册时收到的粘性广播和拔出耳机都不处理
            if(!isInitialStickyBroadcast() && intent.getIntExtra("state",0) == 1) {
                headsetPlugged();
            }
        }
    };

    /**
     * The three actions run in order (light, notice, play) and each is gated only by its own flag.
     * Every flag defaults to false, so a missing key disables that action.
     */
    public void headsetPlugged() {
//        每次插入时重新读取配置，设置可能在服务运行时被修改
        SharedPreferences prefs = getSharedPreferences("config", MODE_PRIVATE);
        if(prefs.getBoolean("light",false)) {
            // Each plug-in creates a new wake lock. The 5000 ms timeout on acquire releases it
            // without any further call.
            PowerManager powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
//            点亮屏幕，几秒后自动释放
            powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                    "HeadphoneToolbox:light").acquire(5000);
        }
        if(prefs.getBoolean("notice",false)) {
            String message = prefs.getString("notice_diy","");
            // The custom text is used only when diy_switch is on and the text is non-empty. For
            // example, diy_switch true with notice_diy "" still shows the default text.
            if(!prefs.getBoolean("diy_switch",false) || message.isEmpty()) {
                message = "耳机已插入";
            }
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
        if(prefs.getBoolean("play",false)) {
//            用播放器名取出MainActivity保存的包名，没有包名或没有安装时什么也不做
            String packageName = prefs.getString(prefs.getString("whichPlayer",""),"");
            // An empty package name skips the lookup. getLaunchIntentForPackage returns null when
            // the package has no launcher activity, which covers apps that are not installed.
            Intent launchIntent = packageName.isEmpty() ? null : getPackageManager().getLaunchIntentForPackage(packageName);
            if(launchIntent != null) {
                // This flag is needed because the activity is started from a Service context, not
                // from an activity.
                launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(launchIntent);
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The headset broadcast is sticky, so registering here immediately delivers the current
        // state to the receiver, where the check above filters it out.
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
//        被系统杀死后重新启动，保持在后台运行
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(headsetReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns null, so clients cannot bind and the service runs only as a started service.
        return null;
    }
}
