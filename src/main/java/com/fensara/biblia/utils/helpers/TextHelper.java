/*
 * Applies the app's shared text styling to MyTextView instances: a global font size kept in
 * SettingsHelper, link colors, line spacing and a length cap. The size is read once when the class
 * loads, so SettingsHelper.hydrate must already have run; otherwise the 14sp default is used and
 * not stored. hydrate caches colors from resources, and until it runs they are 0.
 */
package com.fensara.biblia.utils.helpers;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;

import com.fensara.biblia.R;
import com.fensara.biblia.utils.views.MyTextView;

public class TextHelper {

    private static float TEXT_SIZE_DEFAULT = 14.0f;

    private static String TEXT_SIZE_KEY = "globalTextSize";

    public static int textSelectedDayColor;

    public static int textSelectedNightColor;

    public static int textLinkColor;

    private static float textSize;

    static {
        textSize = SettingsHelper.getFloat(TEXT_SIZE_KEY, TEXT_SIZE_DEFAULT);
    }

    public static void hydrate(Context context) {
        textSelectedDayColor = context.getResources().getColor(R.color.textSelectedDay);
        textSelectedNightColor = context.getResources().getColor(R.color.textSelectedNight);
        textLinkColor = context.getResources().getColor(R.color.textLink);
    }

    public static void configureTextViewSize(MyTextView textView) {
        // Line height is 1.15 times the font's normal spacing, with no extra pixels added.
        textView.setLineSpacing(0, 1.15f);

        TextHelper.setTextSize(textView);
        // The single LengthFilter caps the view's text at 30000 characters.
        InputFilter[] FilterArray = new InputFilter[1];
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        FilterArray[0] = new InputFilter.LengthFilter(30000);
        textView.setFilters(FilterArray);
    }

    public static void configureTextViewLinks(MyTextView textView) {
        textView.setLinkTextColor(TextHelper.textLinkColor);
        textView.setLinksClickable(true);
        textView.setFocusable(false);
    }

    /**
     * Adds the delta to the global size with no bounds, saves it, and applies it to this view
     * only. Other views pick up the new size when they are next configured.
     */
    public static void changeTextSize(MyTextView textView, float textSizeDelta) {
        textSize = textSize + textSizeDelta;
        SettingsHelper.saveSetting(TEXT_SIZE_KEY, textSize);
        setTextSize(textView);
    }

    private static void setTextSize(MyTextView textView) {
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
    }

    /**
     * If the view throws while taking the spans, the text is set again using the result of
     * MyTextView.getTextWithAllowedSpans.
     */
    public static void setText(MyTextView textView, Spanned spannedText) {
        try {
            textView.setText(spannedText);
        } catch (Exception e) {
            textView.setText(MyTextView.getTextWithAllowedSpans(spannedText));
        }
    }

}
