/*
 * Exercises MyService under Robolectric with real broadcasts on the main looper, after seeding the
 * preferences by launching MainActivity. startService replays the exact intent MainActivity
 * started, and headset sends a plug broadcast, then drains the looper so the receiver runs before
 * the assertions. The tests cover the boot receiver and the rule that only a live service reacts,
 * ignoring the sticky state it sees at start. They also cover each of the three plug-in actions
 * along with the flags that gate them.
 */
package com.rallara.app.HeadphoneToolbox;

import static com.rallara.app.HeadphoneToolbox.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MyServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts MyService as MainActivity does, after its first launch wrote the defaults. */
    private ServiceController<MyService> startService() {
        Robolectric.setupActivity(MainActivity.class);
        Intent started = shadowOf(app).getNextStartedService();
        // create() runs onCreate, which registers the receiver. onStartCommand is then called
        // directly only to check the restart mode it returns.
        ServiceController<MyService> controller = Robolectric.buildService(MyService.class, started).create();
        assertEquals(Service.START_STICKY, controller.get().onStartCommand(started, 0, 1));
        return controller;
    }

    private void headset(int state) {
        // A plain broadcast, so the receiver does not see it as the initial sticky one. A state of
        // 1 means plugged in and 0 means unplugged.
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state));
        // Broadcast delivery is queued on the main looper, and idle runs it before returning.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootStartsServiceUnlessBootIsOff() {
        // No activity has been launched, so no preferences exist yet, and the service still
        // starts.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        prefs().edit().putBoolean("boot", false).commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // With boot set to false, the same broadcast starts nothing.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void serviceListensWhileRunning() {
        ServiceController<MyService> controller = startService();
        prefs().edit().putBoolean("notice", true).commit();
        // Destroying the service unregisters the receiver, so the plug-in below shows no toast
        // even though notice is on.
        controller.destroy();
        headset(1);
        assertNull(ShadowToast.getLatestToast());

        // A headset already plugged in when the service starts is no plug-in.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        // Notice is still on from above. The sticky state-1 intent arrives when the new service
        // registers its receiver, but it is marked as the initial sticky broadcast and ignored.
        Robolectric.buildService(MyService.class).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void plugInLightsTheScreenForAFewSeconds() {
        startService();
        prefs().edit().putBoolean("light", true).commit();
        headset(1);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        // Ten seconds passes the 5000 ms timeout, so the lock releases itself.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertFalse(wakeLock.isHeld());
    }

    @Test
    public void plugInShowsCustomOrDefaultNotice() {
        startService();
        // Custom text is stored, but diy_switch is still false from the first-launch defaults, so
        // the default text is shown.
        prefs().edit().putBoolean("notice", true).putString("notice_diy", "你好").commit();
        headset(1);
        assertEquals("耳机已插入", ShadowToast.getTextOfLatestToast());

        prefs().edit().putBoolean("diy_switch", true).commit();
        headset(1);
        assertEquals("你好", ShadowToast.getTextOfLatestToast());

        // An empty custom text falls back to the default even with diy_switch on.
        prefs().edit().putString("notice_diy", "").commit();
        headset(1);
        assertEquals("耳机已插入", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void plugInOpensTheChosenInstalledPlayer() {
        // Installs a launcher activity so that getLaunchIntentForPackage can resolve the package
        // that MainActivity's default mapping gives for this label.
        SettingsActivityTest.installApp("QQ音乐", "com.tencent.qqmusic", 0);
        startService();
        prefs().edit().putBoolean("play", true).putString("whichPlayer", "QQ音乐").commit();
        headset(1);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.qqmusic", opened.getComponent().getPackageName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // An empty name, the spinner's placeholder label, and a player that is not installed each
        // end with no launchable package, so nothing starts.
        for (String player : new String[] {"", "点这选择播放器", "酷狗音乐"}) {
            prefs().edit().putString("whichPlayer", player).commit();
            headset(1);
            assertNull(player, shadowOf(app).getNextStartedActivity());
        }
    }

    @Test
    public void nothingHappensOnUnplugOrWithSwitchesOff() {
        SettingsActivityTest.installApp("QQ音乐", "com.tencent.qqmusic", 0);
        startService();
        prefs().edit().putString("whichPlayer", "QQ音乐").commit();
        // This plug-in happens with every switch still off and must do nothing. The unplug below
        // then happens with every switch on and must also do nothing.
        headset(1);
        prefs().edit().putBoolean("light", true).putBoolean("notice", true).putBoolean("play", true).commit();
        headset(0);
        // A null latest wake lock shows that neither broadcast ever created one.
        assertNull(ShadowPowerManager.getLatestWakeLock());
        assertNull(ShadowToast.getLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
