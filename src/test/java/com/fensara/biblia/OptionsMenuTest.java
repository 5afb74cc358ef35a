/*
 * Checks the option item, which switches the theme. It finishes the current screen and starts it
 * again with the other theme, stored under "theme". Two clicks go night then day, checking the
 * theme resource of each new activity, so the item toggles rather than always setting one theme.
 * The test then checks that the Readings screen's own menu still opens the about and support
 * dialogs.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.fensara.biblia.controllers.PraysController;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.utils.helpers.ThemeHelper;

import org.junit.Test;

public class OptionsMenuTest extends AppTest {

    @Test
    public void optionSwitchesThemeAndAboutSupportShowTheirDialogs() {
        Activity prays = openFromMenu(R.id.menu_b_prays);
        // After the click the old screen is finishing, and follow picks up the one started with
        // the new theme.
        shadowOf(prays).clickMenuItem(R.id.om_option);
        assertTrue(prays.isFinishing());
        Activity night = follow();
        assertEquals(PraysController.class, night.getClass());
        assertEquals(R.style.ThemeNight, (int) shadowOf(night).callGetThemeResId());
        assertEquals(ThemeHelper.THEME_NIGHT, SettingsHelper.getInt("theme", 0));

        // The second click on the night screen brings back the day theme.
        shadowOf(night).clickMenuItem(R.id.om_option);
        Activity day = follow();
        assertEquals(R.style.ThemeDay, (int) shadowOf(day).callGetThemeResId());
        assertEquals(ThemeHelper.THEME_DAY, SettingsHelper.getInt("theme", 0));

        // Readings has its own menu and hands these items on
        Activity readings = openFromMenu(R.id.menu_b_reads);
        shadowOf(readings).clickMenuItem(R.id.om_about);
        assertTrue(dialogText(dialog()).contains(string(R.string.dialog_about).trim()));
        shadowOf(readings).clickMenuItem(R.id.om_support);
        assertTrue(dialogText(dialog()).contains(string(R.string.dialog_support)));
    }
}
