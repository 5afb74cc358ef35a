/*
 * Copies plain text to the system clipboard. It uses the ClipData API on Honeycomb and later, and
 * the older text ClipboardManager before that. hydrate must run first with a Context to fetch the
 * clipboard service, because copy uses the cached fields directly.
 */
package com.fensara.biblia.utils.helpers;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;

import com.fensara.biblia.R;

public class ClipboardHelper {

    private static ClipboardManager clipboardNew;

    private static android.text.ClipboardManager clipboardOld;

    /**
     * Label for the clip. It is only loaded on the newer API path, where ClipData takes one.
     */
    private static String copyLabel;

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void copy(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ClipData clip = ClipData.newPlainText(copyLabel, text);
            clipboardNew.setPrimaryClip(clip);
        } else {
            clipboardOld.setText(text);
        }
    }

    @SuppressWarnings("deprecation")
    public static void hydrate(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            clipboardNew = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            copyLabel = context.getString(R.string.bible_lineFromBible);
        } else {
            clipboardOld = (android.text.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        }
    }

}
