/*
 * Robolectric tests for MainActivity and the "config" preferences it shares with MyService and
 * SettingsActivity. The static prefs() helper is imported by the other test classes so that all of
 * them read the same file. The tests check that defaults are written on first launch and never
 * overwritten on later launches, that switch states are saved and restored, that turning a switch
 * off clears its dependent settings, and that the menu opens settings.
 */
package com.rallara.app.HeadphoneToolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Switch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    @Test
    public void firstLaunchWritesDefaultsOnceAndStartsService() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        SharedPreferences prefs = prefs();
        // Each read passes the opposite of the expected value as the default, so an assertion
        // fails if the key was never written rather than passing on the fallback.
        assertFalse(prefs.getBoolean("light", true));
        assertFalse(prefs.getBoolean("notice", true));
        assertFalse(prefs.getBoolean("diy_switch", true));
        assertEquals("", prefs.getString("notice_diy", null));
        assertTrue(prefs.getBoolean("boot", false));
        assertFalse(prefs.getBoolean("play", true));
        assertEquals("", prefs.getString("whichPlayer", null));
        // The first launch also stores a mapping from a player label to its package name.
        // MyService relies on this mapping for its two-step lookup from whichPlayer.
        assertEquals("com.tencent.qqmusic", prefs.getString("QQ音乐", null));
        assertEquals(MyService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // Changes two defaulted values and launches again. If the defaults were rewritten on every
        // launch, boot would return to true and whichPlayer to empty.
        prefs.edit().putBoolean("boot", false).putString("whichPlayer", "QQ音乐").commit();
        Robolectric.setupActivity(MainActivity.class);
        assertFalse(prefs.getBoolean("boot", true));
        assertEquals("QQ音乐", prefs.getString("whichPlayer", null));
    }

    @Test
    public void switchesAreSavedAndShownAgain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Each click flips a switch from its false default to true and saves the new state.
        for (int id : new int[] {R.id.light_switch, R.id.notice_switch, R.id.play_switch}) {
            activity.findViewById(id).performClick();
        }
        SharedPreferences prefs = prefs();
        assertTrue(prefs.getBoolean("light", false));
        assertTrue(prefs.getBoolean("notice", false));
        assertTrue(prefs.getBoolean("play", false));

        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        for (int id : new int[] {R.id.light_switch, R.id.notice_switch, R.id.play_switch}) {
            assertTrue(((Switch) again.findViewById(id)).isChecked());
        }

        // Turning notice off also resets diy_switch, and turning play off empties whichPlayer. The
        // light setting is left unchanged.
        prefs.edit().putBoolean("diy_switch", true).putString("whichPlayer", "QQ音乐").commit();
        again.findViewById(R.id.notice_switch).performClick();
        again.findViewById(R.id.play_switch).performClick();
        assertFalse(prefs.getBoolean("notice", true));
        assertFalse(prefs.getBoolean("diy_switch", true));
        assertFalse(prefs.getBoolean("play", true));
        assertEquals("", prefs.getString("whichPlayer", null));
        assertTrue(prefs.getBoolean("light", false));
    }

    @Test
    public void settingsItemOpensSettings() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The menu click below needs the support action bar to exist.
        assertNotNull(activity.getSupportActionBar());
        shadowOf(activity).clickMenuItem(R.id.settings_item);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
