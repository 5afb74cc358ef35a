package com.fensara.biblia.utils.views;

import android.content.Context;
import android.text.Layout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Text view of the reading screens; scroll positions are kept as text offsets, which survive a
 * change of text size or screen width.
 */
public class MyTextView extends TextView {

    public MyTextView(Context context) {
        super(context);
    }

    public MyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The offset of the first character on the line shown at scrollY; 0 before the text is laid out.
     */
    public static float getScrollOffsetForPosition(MyTextView textView, int scrollY) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return 0;
        }
        int line = layout.getLineForVertical(scrollY - textView.getTop() - textView.getTotalPaddingTop());
        return layout.getLineStart(line);
    }

    /**
     * The scroll position at which the line holding offset is at the top; 0 before the text is laid out.
     */
    public static float getScrollPositionForOffset(MyTextView textView, float offset) {
        Layout layout = textView.getLayout();
        if (layout == null) {
            return 0;
        }
        int line = layout.getLineForOffset((int) offset);
        return textView.getTop() + textView.getTotalPaddingTop() + layout.getLineTop(line);
    }

    /**
     * The text offset under a touch at x, y in the view.
     */
    public static int getTouchOffsetForPosition(MyTextView textView, float x, float y) {
        return textView.getOffsetForPosition(x, y);
    }

    /**
     * The same text with only its character styles (links, colours, bold), which any view takes.
     */
    public static CharSequence getTextWithAllowedSpans(Spanned text) {
        SpannableString ret = new SpannableString(text.toString());
        for (CharacterStyle span : text.getSpans(0, text.length(), CharacterStyle.class)) {
            ret.setSpan(span, text.getSpanStart(span), text.getSpanEnd(span), text.getSpanFlags(span));
        }
        return ret;
    }
}
