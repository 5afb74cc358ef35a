/*
 * Sets up the support action bar and options menu for the app's screens, and handles the menu
 * items they share. onCreateOptionsMenu picks the custom bar layout and the menu resource from the
 * concrete controller type. onOptionsItemSelected either toggles the theme or opens an HTML dialog
 * through DialogHelper. The last dialog opened is kept in a static field so closeAboutDialog can
 * dismiss it later.
 */
package com.fensara.biblia.utils.helpers;

import android.app.AlertDialog;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.fensara.biblia.R;
import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.controllers.MenuController;
import com.fensara.biblia.controllers.ReadingsController;
import com.fensara.biblia.utils.views.MyActivity;

public class ActionBarHelper {

    /**
     * Holds the last dialog built by showAboutDialog. Each call replaces it, so closeAboutDialog
     * only dismisses the most recent one.
     */
    private static AlertDialog aboutDialog;

    private static MenuItem readOptionMenu;

    public static void onCreateOptionsMenu(MyActivity controller, Menu optionsMenu) {
        // The layout defaults to the simple bar. A BibleController gets the bible bar and a
        // MenuController gets the menu bar.
        int customViewId = R.layout.actionbar_simple;
        if (controller instanceof BibleController) {
            customViewId = R.layout.actionbar_bible;
        } else if (controller instanceof MenuController) {
            customViewId = R.layout.actionbar_menu;
        }
        MenuInflater inflater = controller.getMenuInflater();
        // Only ReadingsController inflates its own menu; every other controller shares
        // simple_menu.
        if (controller instanceof ReadingsController) {
            inflater.inflate(R.menu.readings_menu, optionsMenu);
        } else {
            inflater.inflate(R.menu.simple_menu, optionsMenu);
        }
        Drawable drawableIcon = controller.getResources().getDrawable(R.drawable.x_bar_top_app_icon);
        // The menu screen gets no icon and no up affordance. Other screens show the app icon, with
        // the home button enabled as up. The title is hidden in both branches, and the custom view
        // below is shown instead.
        if (controller instanceof MenuController) {
            controller.getSupportActionBar().setDisplayShowTitleEnabled(false);
        } else {
            controller.getSupportActionBar().setIcon(drawableIcon);
            controller.getSupportActionBar().setHomeButtonEnabled(true);
            controller.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            controller.getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        // The custom view is set and then switched on, after the icon and title settings above.
        controller.getSupportActionBar().setCustomView(customViewId);
        controller.getSupportActionBar().setDisplayShowCustomEnabled(true);
    }

    /**
     * Returns true only for the theme, about and support items, so the caller can pass any other
     * item on to default handling.
     */
    public static boolean onOptionsItemSelected(MyActivity controller, MenuItem item) {
        boolean isSpecificElementSelected = true;
        switch (item.getItemId()) {
            case R.id.om_option:
                ThemeHelper.toggleTheme(controller);
                break;

            case R.id.om_about:
                showAboutDialog(controller, controller.getString(R.string.dialog_about));
                break;

            // The support item goes through the same about dialog path, with different HTML text.
            case R.id.om_support:
                showAboutDialog(controller, controller.getString(R.string.dialog_support));
                break;

            default:
                isSpecificElementSelected = false;
                break;
        }
        return isSpecificElementSelected;
    }

    public static void showAboutDialog(MyActivity controller, String html) {
        aboutDialog = DialogHelper.getAboutDialog(controller, html);
        DialogHelper.show(controller, aboutDialog);
    }

    /**
     * Does nothing when no dialog has been shown yet, because DialogHelper.dismiss ignores null.
     */
    public static void closeAboutDialog() {
        DialogHelper.dismiss(aboutDialog);
    }

}
