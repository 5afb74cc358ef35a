/*
 * Launches the main menu and prints its component name, the visible text, and each image button
 * with its label, followed by any dialog shown over it. print walks the view tree depth first and
 * skips views that are not shown.
 */
package com.fensara.biblia;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.fensara.biblia.controllers.MenuController;

import org.junit.Test;

/**
 * Starts the app in its host, as Android would: Robolectric launches the manifest's launcher
 * activity, and this prints what its first screen shows. The README says how to run it.
 */
public class Start extends AppTest {

    @Test
    public void start() {
        MenuController menu = launch();
        System.out.println("Started " + menu.getComponentName().flattenToShortString() + ", it shows:");
        print(menu.getWindow().getDecorView());
        AlertDialog dialog = dialog();
        // The dialog may be null when none has been shown.
        if (dialog != null && dialog.isShowing()) {
            // Any line that reads only "null" is removed from the printed dialog text.
            System.out.println("Dialog over it:\n" + dialogText(dialog).replace("\nnull\n", "\n"));
        }
    }

    private static void print(View view) {
        if (!view.isShown()) {
            return;
        }
        // An image button is printed by its resource entry name, followed by its parent's text as
        // the label.
        if (view instanceof ImageButton) {
            System.out.println("  button " + view.getResources().getResourceEntryName(view.getId())
                    + ": " + text((View) view.getParent()).trim());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && !(view.getParent() instanceof ViewGroup && ((ViewGroup) view.getParent()).getChildAt(0) instanceof ImageButton)) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
    }
}
