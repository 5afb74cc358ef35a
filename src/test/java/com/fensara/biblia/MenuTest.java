/*
 * Launches the main menu and checks the update dialog it shows. It then opens six screens in turn,
 * checking that each button starts the class at the same index of SCREENS and that Back finishes
 * it. Last, it checks the text of the about dialog.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.fensara.biblia.controllers.MenuController;

import org.junit.Test;

public class MenuTest extends AppTest {

    @Test
    public void menuOpensEveryScreenAndBackReturns() {
        MenuController menu = launch();
        // the expiry check stays in force: past 2022 the update dialog shows
        assertTrue(menu.menuActualizationDialog.isShowing());
        assertTrue(dialogText(dialog()).contains(string(R.string.dialog_actualization)));

        // The button order must match SCREENS, which the widget test also indexes in the same
        // order.
        int[] buttons = {R.id.menu_b_bible, R.id.menu_b_look, R.id.menu_b_bookmarks, R.id.menu_b_reads, R.id.menu_b_prays, R.id.menu_b_breviary};
        for (int i = 0; i < buttons.length; i++) {
            Activity screen = open(menu, buttons[i]);
            assertEquals(SCREENS[i], screen.getClass());
            // The Back key goes straight to the activity's onKeyDown. isFinishing shows the screen
            // closes rather than staying.
            screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(screen.isFinishing());
        }

        menu.findViewById(R.id.ic_about).performClick();
        String about = dialogText(dialog());
        // The resource string is trimmed before the contains check, so whitespace around it in the
        // resource can't fail the match.
        assertTrue(about.contains(string(R.string.dialog_about).trim()));
        assertTrue(about.contains(string(R.string.dialog_support)));
    }
}
