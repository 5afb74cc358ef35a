/*
 * Hydrates the data, settings, text and clipboard helpers with the application context when the
 * process starts, before any activity is created, so MyActivity.onCreate can already read
 * settings.
 */
package com.fensara.biblia.utils.views;

import android.app.Application;

import com.fensara.biblia.data.DataRepository;
import com.fensara.biblia.utils.helpers.ClipboardHelper;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.utils.helpers.TextHelper;

public class MyApplication extends Application {
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		hydrateHelpers();
	}

	private void hydrateHelpers() {
		DataRepository.hydrate(getApplicationContext());
		SettingsHelper.hydrate(getApplicationContext());
		TextHelper.hydrate(getApplicationContext());
		ClipboardHelper.hydrate(getApplicationContext());
	}
}
