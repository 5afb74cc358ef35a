/*
 * Base activity that applies the theme, keeps the screen on and counts visits per activity class
 * on creation, sends action bar menu work to ActionBarHelper, and handles the back and volume
 * keys. Creating the options menu arms a one-shot flag, and the next menu preparation calls
 * onActivityShowed and marks the activity loaded. Once loaded, volume keys click the page buttons
 * of the Bible and readings controllers. getActionBarContainer finds the action bar view by id,
 * trying the platform id first and then the app package id.
 */
package com.fensara.biblia.utils.views;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.fensara.biblia.R;
import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.controllers.MenuController;
import com.fensara.biblia.controllers.ReadingsController;
import com.fensara.biblia.utils.helpers.ActionBarHelper;
import com.fensara.biblia.utils.helpers.BarAnimationHelper;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.utils.helpers.ThemeHelper;

public class MyActivity extends ActionBarActivity {
    private boolean activityFirstTimeShown;
    protected boolean activityLoaded;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set theme
        ThemeHelper.setTheme(this);

        // Keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Increase visiting counter for current activity
        String currentClassName = getLocalClassName();
        // Counts are keyed by the local class name, so each activity class has its own counter; a
        // first visit reads the default 0 and stores 1.
        int counter = SettingsHelper.getInt(currentClassName, 0);
        counter++; // increase
        SettingsHelper.saveSetting(currentClassName, counter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        ActionBarHelper.onCreateOptionsMenu(this, optionsMenu);

        BarAnimationHelper.init(this);

        // Set each time the menu is created, so onActivityShowed runs again after every menu
        // rebuild, not only after the first one.
        activityFirstTimeShown = true;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return ActionBarHelper.onOptionsItemSelected(this, item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the first prepare after a menu creation runs the hook; later prepares go straight
        // to super.
        if (activityFirstTimeShown) {
            activityFirstTimeShown = false;

            onActivityShowed();
            // Set after the hook returns, so volume paging stays off while onActivityShowed runs.
            activityLoaded = true;
        }

        return super.onPrepareOptionsMenu(menu);
    }

    public void onActivityShowed() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Any about dialog opened through ActionBarHelper is closed when this activity is
        // destroyed.
        ActionBarHelper.closeAboutDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on any screen except MenuController plays a slide-out transition and finishes; the
        // event still reaches super afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && !(this instanceof MenuController)) {
            overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    // Volume keys page through the text, but only once the activity has loaded
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (activityLoaded) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
                // Only the press clicks a button, but the release is consumed too, so the system
                // volume does not change while the activity is loaded.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (this instanceof BibleController) {
                        ((BibleController) this).bibleRightButton.performClick();
                    }
                    if (this instanceof ReadingsController) {
                        ((ReadingsController) this).readingsRightButton.performClick();
                    }
                }

                return true;
            }
            else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (this instanceof BibleController) {
                        ((BibleController) this).bibleLeftButton.performClick();
                    }
                    if (this instanceof ReadingsController) {
                        ((ReadingsController) this).readingsLeftButton.performClick();
                    }
                }

                return true;
            }
        }

        // Before loading, and for all other keys, normal dispatch applies, so volume keys change
        // the volume as usual.
        return super.dispatchKeyEvent(event);
    }

    public String getCurrentText() {
        return "";
    }

    public View getActionBarContainer() {
        // getIdentifier returns 0 when the platform has no id by this name.
        int action_bar_container = getResources().getIdentifier("action_bar_container", "id", "android");

        View ret = null;

        //try find default system element first
        try {
            // Any exception is swallowed and leaves ret null, so the fallback below runs.
            ret = getWindow().getDecorView().findViewById(action_bar_container);
        }
        catch (Exception e) {
        }


        // Falls back to the id in the com.fensara.biblia.simple package when the system id is missing
        // or finds no view; returns null if neither matches.
        if (action_bar_container == 0 || ret == null) {
            action_bar_container = getResources().getIdentifier("action_bar_container", "id", "com.fensara.biblia.simple");

            ret = null;

            try {
                ret = getWindow().getDecorView().findViewById(action_bar_container);
            }
            catch (Exception e) {
            }
        }

        return ret;
    }
}
