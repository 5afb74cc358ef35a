/*
 * Builds and shows the app's dialogs: a loading spinner and several scrollable text dialogs whose
 * look follows the day or night theme chosen in ThemeHelper. The text dialogs share one recipe: a
 * padded MyScrollView holding a MyTextView set up by TextHelper, a holo light or dark builder on
 * API 11 and up, the app icon, a single OK button and a fullscreen window. Callers create a dialog
 * with one of the getters, show it through show, which checks the activity's state, and close it
 * with dismiss.
 */
package com.fensara.biblia.utils.helpers;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.fensara.biblia.R;
import com.fensara.biblia.utils.enums.READINGS_GOODIES;
import com.fensara.biblia.utils.views.MyActivity;
import com.fensara.biblia.utils.views.MyScrollView;
import com.fensara.biblia.utils.views.MyTextView;

public class DialogHelper {

    /**
     * Ignores null and swallows any exception thrown by dismiss, so callers can close a dialog
     * without checking its state first.
     */
    public static void dismiss(DialogInterface dialog) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Builds a non-cancelable spinner. It uses the light holo theme when the day theme is selected
     * and dark otherwise, and falls back to the default theme below API 11.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static ProgressDialog getProgressDialog(final MyActivity controller) {
        ProgressDialog dialog;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ThemeHelper.getSelectedTheme() == ThemeHelper.THEME_DAY) {
                dialog = new ProgressDialog(controller, ProgressDialog.THEME_HOLO_LIGHT);
            } else {
                dialog = new ProgressDialog(controller, ProgressDialog.THEME_HOLO_DARK);
            }
        } else {
            dialog = new ProgressDialog(controller);
        }
        // Because the dialog cannot be cancelled, back does not close it by itself; only the key
        // listener below reacts to back.
        dialog.setCancelable(false);
        dialog.setMessage(controller.getString(R.string.net_loading));
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // The back key is forwarded to the activity's onKeyDown, and that result reports whether
        // the key was handled. Other keys return false and get default handling.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return controller.onKeyDown(keyCode, event);
                }
                return false;
            }
        });
        return dialog;
    }

    /**
     * The title is always the app name; aboutHtml supplies the body.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog getAboutDialog(final MyActivity controller, String aboutHtml) {
        String aboutTitle = controller.getString(R.string.common_appName);
        AlertDialog.Builder dialogBuilder;
        MyScrollView scrollView = new MyScrollView(controller);
        scrollView.setPadding(16, 16, 16, 16);
        // The HTML is parsed into spans and copied into a SpannableString, so Linkify can add web,
        // email, phone and map links alongside the markup's own links.
        Spanned aboutTexts = Html.fromHtml(aboutHtml);
        MyTextView message = new MyTextView(controller);
        TextHelper.configureTextViewSize(message);
        TextHelper.configureTextViewLinks(message);
        SpannableString s = new SpannableString(aboutTexts);
        message.setText(s);
        Linkify.addLinks(message, Linkify.ALL);
        message.setLinkTextColor(controller.getResources().getColor(R.color.textLink));
        scrollView.addView(message);
        // The ProgressDialog theme constants are inherited from AlertDialog, so they select the
        // holo light or dark theme here too. The text color is set only on API 11 and up; older
        // devices keep the default color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ThemeHelper.getSelectedTheme() == ThemeHelper.THEME_DAY) {
                dialogBuilder = new AlertDialog.Builder(controller, ProgressDialog.THEME_HOLO_LIGHT);
                message.setTextColor(controller.getResources().getColor(R.color.textDay));
            } else {
                dialogBuilder = new AlertDialog.Builder(controller, ProgressDialog.THEME_HOLO_DARK);
                message.setTextColor(controller.getResources().getColor(R.color.textNight));
            }
        } else {
            dialogBuilder = new AlertDialog.Builder(controller);
        }
        // Cancelable, so the back key closes it as well as OK.
        dialogBuilder.setTitle(aboutTitle).setCancelable(true);
        dialogBuilder.setIcon(R.drawable.x_common_dialog_icon);
        // A null listener leaves the OK button simply closing the dialog.
        dialogBuilder.setPositiveButton(controller.getString(android.R.string.ok), null);
        dialogBuilder.setView(scrollView);
        AlertDialog dialog = dialogBuilder.create();
        // The fullscreen flag keeps the status bar hidden while the dialog is open.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    /**
     * Same layout as getAboutDialog, but it always shows the support text from resources instead
     * of caller HTML.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog getSupportDialog(final MyActivity controller) {
        String aboutTitle = controller.getString(R.string.common_appName);
        String aboutText = controller.getString(R.string.dialog_support);
        AlertDialog.Builder dialogBuilder;
        MyScrollView scrollView = new MyScrollView(controller);
        scrollView.setPadding(16, 16, 16, 16);
        Spanned aboutTexts = Html.fromHtml(aboutText);
        MyTextView message = new MyTextView(controller);
        TextHelper.configureTextViewSize(message);
        TextHelper.configureTextViewLinks(message);
        SpannableString s = new SpannableString(aboutTexts);
        message.setText(s);
        Linkify.addLinks(message, Linkify.ALL);
        message.setLinkTextColor(controller.getResources().getColor(R.color.textLink));
        scrollView.addView(message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ThemeHelper.getSelectedTheme() == ThemeHelper.THEME_DAY) {
                dialogBuilder = new AlertDialog.Builder(controller, ProgressDialog.THEME_HOLO_LIGHT);
                message.setTextColor(controller.getResources().getColor(R.color.textDay));
            } else {
                dialogBuilder = new AlertDialog.Builder(controller, ProgressDialog.THEME_HOLO_DARK);
                message.setTextColor(controller.getResources().getColor(R.color.textNight));
            }
        } else {
            dialogBuilder = new AlertDialog.Builder(controller);
        }
        dialogBuilder.setTitle(aboutTitle).setCancelable(true);
        dialogBuilder.setIcon(R.drawable.x_common_dialog_icon);
        dialogBuilder.setPositiveButton(controller.getString(android.R.string.ok), null);
        dialogBuilder.setView(scrollView);
        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    /**
     * Shows text that is already styled for a readings extra. The title is the saint or comment
     * heading for those two values and the app name otherwise.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static AlertDialog getReadingsGoodiesDialog(final MyActivity controller, Spanned dialogText, READINGS_GOODIES goodies) {
        String dialogTitle = controller.getString(R.string.common_appName);
        if (goodies == READINGS_GOODIES.SAINT) {
            dialogTitle = controller.getString(R.string.reads_saint);
        }
        if (goodies == READINGS_GOODIES.COMMENT) {
            dialogTitle = controller.getString(R.string.reads_comment);
        }
        AlertDialog.Builder dialogBuilder;
        MyScrollView scrollView = new MyScrollView(controller);
        scrollView.setPadding(16, 16, 16, 16);
        MyTextView message = new MyTextView(controller);
        TextHelper.configureTextViewSize(message);
        TextHelper.configureTextViewLinks(message);
        message.setText(dialogText);
        // Only the saint text has web links detected; the comment keeps whatever spans it already
        // has.
        if (goodies == READINGS_GOODIES.SAINT) {
            Linkify.addLinks(message, Linkify.WEB_URLS);
            message.setLinkTextColor(controller.getResources().getColor(R.color.textLink));
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ThemeHelper.getSelectedTheme() == ThemeHelper.THEME_DAY) {
                dialogBuilder = new AlertDialog.Builder(controller, ProgressDialog.THEME_HOLO_LIGHT);
                message.setTextColor(controller.getResources().getColor(R.color.textDay));
            } else {
                dialogBuilder = new AlertDialog.Builder(controller, ProgressDialog.THEME_HOLO_DARK);
                message.setTextColor(controller.getResources().getColor(R.color.textNight));
            }
        } else {
            // Below API 11 this dialog uses the night text color, whereas the about, support and
            // update dialogs leave the color unset there.
            dialogBuilder = new AlertDialog.Builder(controller);
            message.setTextColor(controller.getResources().getColor(R.color.textNight));
        }
        scrollView.addView(message);
        dialogBuilder.setTitle(dialogTitle).setCancelable(true);
        dialogBuilder.setIcon(R.drawable.x_common_dialog_icon);
        dialogBuilder.setPositiveButton(controller.getString(android.R.string.ok), null);
        dialogBuilder.setView(scrollView);
        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

    /**
     * Skips showing when the activity is null or already finishing, so no dialog is opened over an
     * activity that is closing.
     */
    public static void show(MyActivity myActivity, AlertDialog dialog) {
        if (myActivity != null && !myActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same activity check, for the progress spinner.
     */
    public static void show(MyActivity myActivity, ProgressDialog dialog) {
        if (myActivity != null && !myActivity.isFinishing()) {
            dialog.show();
        }
    }

    /**
     * Same recipe as the about dialog, using the update text from resources. After linking, it
     * also sets LinkMovementMethod and marks the message clickable.
     */
    public static AlertDialog getActualizationDialog(final MyActivity controller) {
        String aboutTitle = controller.getString(R.string.common_appName);
        String aboutText = controller.getString(R.string.dialog_actualization);
        AlertDialog.Builder dialogBuilder;
        MyScrollView scrollView = new MyScrollView(controller);
        scrollView.setPadding(16, 16, 16, 16);
        Spanned aboutTexts = Html.fromHtml(aboutText);
        MyTextView message = new MyTextView(controller);
        TextHelper.configureTextViewSize(message);
        TextHelper.configureTextViewLinks(message);
        SpannableString s = new SpannableString(aboutTexts);
        message.setText(s);
        Linkify.addLinks(message, Linkify.ALL);
        message.setLinkTextColor(controller.getResources().getColor(R.color.textLink));
        message.setMovementMethod(LinkMovementMethod.getInstance());
        message.setClickable(true);
        scrollView.addView(message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ThemeHelper.getSelectedTheme() == ThemeHelper.THEME_DAY) {
                dialogBuilder = new AlertDialog.Builder(controller, ProgressDialog.THEME_HOLO_LIGHT);
                message.setTextColor(controller.getResources().getColor(R.color.textDay));
            } else {
                dialogBuilder = new AlertDialog.Builder(controller, ProgressDialog.THEME_HOLO_DARK);
                message.setTextColor(controller.getResources().getColor(R.color.textNight));
            }
        } else {
            dialogBuilder = new AlertDialog.Builder(controller);
        }
        dialogBuilder.setTitle(aboutTitle).setCancelable(true);
        dialogBuilder.setIcon(R.drawable.x_common_dialog_icon);
        dialogBuilder.setPositiveButton(controller.getString(android.R.string.ok), null);
        dialogBuilder.setView(scrollView);
        AlertDialog dialog = dialogBuilder.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }

}
