/*
 * Keeps the day or night theme choice in a process-wide static and applies it to activities. The
 * first setTheme call loads the saved choice and later calls save the in-memory value, so
 * toggleTheme only flips it and restarts the activity, whose onCreate then saves and applies it.
 */
package com.fensara.biblia.utils.helpers;

import android.app.Activity;
import android.content.Intent;

import com.fensara.biblia.R;
import com.fensara.biblia.utils.views.MyActivity;

public class ThemeHelper {
	public static final int THEME_DAY = 1;
	public static final int THEME_NIGHT = 2;

	private static final int THEME_UNSET = -1;
	private static int sTheme = THEME_UNSET;

	public static int getSelectedTheme() {
		return sTheme;
	}

	public static void setTheme(MyActivity activity) {
		if (sTheme == THEME_UNSET) {
			sTheme = SettingsHelper.getInt("theme", THEME_DAY);
		}
		else {
			SettingsHelper.saveSetting("theme", sTheme);
		}

		// Any value other than night, including an unknown stored one, gets the day style.
		switch (sTheme) {
			case THEME_NIGHT:
				activity.setTheme(R.style.ThemeNight);
				break;
			default:
				activity.setTheme(R.style.ThemeDay);
				break;
		}
	}

	public static void toggleTheme(Activity activity) {
		switch (sTheme) {
			case THEME_NIGHT:
				sTheme = THEME_DAY;
				break;
			default:
				sTheme = THEME_NIGHT;
		}
		
		activity.finish();

		Intent intent = new Intent(activity, activity.getClass());
		activity.startActivity(intent);
	}
}
