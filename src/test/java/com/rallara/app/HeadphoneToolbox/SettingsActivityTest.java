/*
 * Robolectric tests for SettingsActivity against the shared "config" preferences, seeded by
 * launching MainActivity first. The installApp helper, also used by MyServiceTest, puts fake apps
 * with launcher activities into the package manager. The tests check that the custom notice
 * controls unlock only when notice is on, and that the boot switch reflects and saves its value.
 * They also check that the player spinner offers only some installed apps, saves the choice, and
 * restores it on reopening. The last test covers the back menu item.
 */
package com.rallara.app.HeadphoneToolbox;

import static com.rallara.app.HeadphoneToolbox.MainActivityTest.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /** Installs an app with a launcher activity, as a user's phone would have it. */
    static void installApp(String label, String packageName, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        // The flags let a test mark an app as a system or updated system app. The launcher intent
        // filter makes the app discoverable by launcher queries and by getLaunchIntentForPackage.
        ShadowPackageManager packageManager = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packageManager.installPackage(info);
        ComponentName main = new ComponentName(packageName, packageName + ".Main");
        packageManager.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packageManager.addIntentFilterForActivity(main, filter);
    }

    private SettingsActivity openSettings() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        // Idling lets posted work, such as spinner selection callbacks, finish before the test
        // inspects the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void customNoticeMessage() {
        Robolectric.setupActivity(MainActivity.class);
        // With notice off by default, the custom message switch starts disabled.
        assertFalse(openSettings().findViewById(R.id.diy_switch).isEnabled());

        prefs().edit().putBoolean("notice", true).commit();
        SettingsActivity activity = openSettings();
        EditText edit = activity.findViewById(R.id.diy_edit);
        // The text box stays disabled until the custom message switch is turned on.
        assertFalse(edit.isEnabled());
        activity.findViewById(R.id.diy_switch).performClick();
        assertTrue(edit.isEnabled());
        assertTrue(activity.findViewById(R.id.submit_button).isEnabled());
        edit.setText("音乐来了");
        // Submitting saves the typed text and leaves diy_switch stored as true.
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals("音乐来了", prefs().getString("notice_diy", null));
        assertTrue(prefs().getBoolean("diy_switch", false));

        // Switching the custom message off clears the saved text and disables submit again.
        activity.findViewById(R.id.diy_switch).performClick();
        assertEquals("", prefs().getString("notice_diy", null));
        assertFalse(activity.findViewById(R.id.submit_button).isEnabled());
    }

    @Test
    public void bootSwitch() {
        Robolectric.setupActivity(MainActivity.class);
        Switch boot = openSettings().findViewById(R.id.boot_switch);
        // The switch shows the true value that the first launch wrote for boot.
        assertTrue(boot.isChecked());
        boot.performClick();
        assertFalse(prefs().getBoolean("boot", true));
    }

    @Test
    public void choosePlayerAndReopen() {
        installApp("QQ音乐", "com.tencent.qqmusic", 0);
        installApp("酷狗音乐", "com.kugou.android", 0);
        installApp("系统音乐", "com.android.music", ApplicationInfo.FLAG_SYSTEM);
        installApp("Music+", "org.example.updated", ApplicationInfo.FLAG_UPDATED_SYSTEM_APP);
        installApp("相机", "org.example.camera", 0);
        Robolectric.setupActivity(MainActivity.class);
        // With play off, the player spinner is disabled.
        assertFalse(openSettings().findViewById(R.id.select_spinner).isEnabled());

        prefs().edit().putBoolean("play", true).commit();
        SettingsActivity activity = openSettings();
        Spinner spinner = activity.findViewById(R.id.select_spinner);
        assertTrue(spinner.isEnabled());
        // The placeholder plus two entries, so three of the five installed apps, including both
        // system-flagged ones, are not offered.
        assertEquals(3, spinner.getCount());
        assertEquals("点这选择播放器", spinner.getItemAtPosition(0));
        // whichPlayer is still empty, so the text reports that no player is chosen.
        assertEquals("您当前没有选择播放器", ((TextView) activity.findViewById(R.id.playerText)).getText().toString());
        // A fresh activity is opened for each position so that the restore check below reads the
        // saved value, not leftover view state.
        for (int position = 1; position < 3; position++) {
            activity = openSettings();
            spinner = activity.findViewById(R.id.select_spinner);
            String player = (String) spinner.getItemAtPosition(position);
            // Idling after setSelection lets the selection listener run and save the player name.
            spinner.setSelection(position);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(player, prefs().getString("whichPlayer", null));
            assertEquals("您当前选择的播放器是：" + player,
                    ((TextView) activity.findViewById(R.id.playerText)).getText().toString());

            SettingsActivity reopened = openSettings();
            assertEquals(player, ((Spinner) reopened.findViewById(R.id.select_spinner)).getSelectedItem());
            assertEquals(player, prefs().getString("whichPlayer", null));
        }

        // A stored name that is not in the list makes the spinner fall back to the placeholder at
        // position 0.
        prefs().edit().putString("whichPlayer", "网易云音乐").commit();
        assertEquals(0, ((Spinner) openSettings().findViewById(R.id.select_spinner)).getSelectedItemPosition());
    }

    @Test
    public void backItemClosesSettings() {
        SettingsActivity activity = openSettings();
        shadowOf(activity).clickMenuItem(R.id.menu_back);
        // The back menu item finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
