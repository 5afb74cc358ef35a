/*
 * Shows the app's main menu: six image buttons each open another screen through startController
 * with their own request code, and an about button opens a dialog built from two string resources.
 * Opening a screen slides it in from the right, and returning from any of them plays the opposite
 * slide in onActivityResult. When the menu is shown, the action bar container is hidden and, if
 * MyCalendar reports the app out of date, an update dialog is shown and kept in a field so
 * onDestroy can dismiss it.
 */
package com.fensara.biblia.controllers;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;

import com.fensara.biblia.R;
import com.fensara.biblia.utils.helpers.ActionBarHelper;
import com.fensara.biblia.utils.helpers.DialogHelper;
import com.fensara.biblia.utils.views.MyActivity;
import com.fensara.biblia.utils.views.MyCalendar;
import com.fensara.biblia.utils.views.MyImageButton;

public class MenuController extends MyActivity {
	/**
	 * Request codes are consecutive multiples of 4096, from 1 × 4096 for the breviary up to 6 ×
	 * 4096 for the Bible; onActivityResult in this class does not read them.
	 */
	public static final int BREVIARY_REQUEST = 4096;
	public static final int PRAYS_REQUEST = 8192;
	public static final int BOOKMARKS_REQUEST = 12288;
	public static final int LOOKS_REQUEST = 16384;
	public static final int READINGS_REQUEST = 20480;
	public static final int BIBLE_REQUEST = 24576;

	/**
	 * Stays null until onActivityShowed finds the app out of date, so onDestroy may pass null to
	 * DialogHelper.dismiss.
	 */
	public AlertDialog menuActualizationDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu);
		createUiFields();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		super.onCreateOptionsMenu(optionsMenu);
		return true;
	}

	@SuppressWarnings("UnusedParameters")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every returning screen, whatever its request or result code, gets the reverse of the
		// slide used in startController.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	public void onActivityShowed() {
		View actionBar = getActionBarContainer();
		// The container may be absent, so it is hidden only when found.
		if (actionBar != null)
			actionBar.setVisibility(View.INVISIBLE);
		if (MyCalendar.isAppOutOfDate()) {
			menuActualizationDialog = DialogHelper.getActualizationDialog(this);
			menuActualizationDialog.show();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismissing the dialog here keeps it from outliving the activity window that owns it.
		DialogHelper.dismiss(menuActualizationDialog);
	}

	private void createUiFields() {
		MyImageButton bible = (MyImageButton) findViewById(R.id.menu_b_bible);
		bible.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startController(BibleController.class, BIBLE_REQUEST);
			}
		});

		MyImageButton look = (MyImageButton) findViewById(R.id.menu_b_look);
		look.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startController(LooksController.class, LOOKS_REQUEST);
			}
		});

		MyImageButton bookmarks = (MyImageButton) findViewById(R.id.menu_b_bookmarks);
		bookmarks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startController(BookmarksController.class, BOOKMARKS_REQUEST);
			}
		});

		MyImageButton reads = (MyImageButton) findViewById(R.id.menu_b_reads);
		reads.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startController(ReadingsController.class, READINGS_REQUEST);
			}
		});

		MyImageButton prays = (MyImageButton) findViewById(R.id.menu_b_prays);
		prays.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startController(PraysController.class, PRAYS_REQUEST);
			}
		});

		MyImageButton breviary = (MyImageButton) findViewById(R.id.menu_b_breviary);
		breviary.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startController(BreviaryController.class, BREVIARY_REQUEST);
			}
		});

		// The about text is the about string followed directly by the support string, with no
		// separator added here.
		ImageButton menu_about = (ImageButton) findViewById(R.id.ic_about);
		menu_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ActionBarHelper.showAboutDialog(MenuController.this, getString(R.string.dialog_about) + getString(R.string.dialog_support));
			}
		});
	}

	@SuppressWarnings("rawtypes")
	private void startController(Class type, int requestId) {
		final Intent intent = new Intent(this, type);
		startActivityForResult(intent, requestId);
		// overridePendingTransition only affects a transition when called right after the activity
		// is started, so it must stay after startActivityForResult.
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
	}
}
