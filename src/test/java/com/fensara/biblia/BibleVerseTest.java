/*
 * Exercises verse selection in the Bible screen: the center bar button asks for a verse until one
 * is chosen, tapping toggles the highlight over a verse, and the action bar then bookmarks or
 * copies it. Taps are built from the text layout, the highlight is read back as the first
 * background-colour span, and action items are found by walking the window's view tree.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.view.menu.MenuView;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.utils.views.MyTextView;

import org.junit.Test;

public class BibleVerseTest extends AppTest {

    /** Taps the text where it shows the given words. */
    static void tap(MyTextView view, String words) {
        int offset = view.getText().toString().indexOf(words);
        Layout layout = view.getLayout();
        int line = layout.getLineForOffset(offset);
        // Two pixels right of the character's left edge, plus padding, puts the touch inside the
        // glyph rather than on its boundary; y is the vertical middle of the line.
        float x = layout.getPrimaryHorizontal(offset) + view.getTotalPaddingLeft() + 2;
        float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2f + view.getTotalPaddingTop();
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    static String selected(BibleController bible) {
        Spanned text = (Spanned) bible.bibleTextView.getText();
        BackgroundColorSpan[] spans = text.getSpans(0, text.length(), BackgroundColorSpan.class);
        // Null when nothing is highlighted; otherwise the text under the first span only.
        return spans.length == 0 ? null : text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString();
    }

    /** Clicks an item of the action mode's bar. */
    static void clickActionItem(View view, int id) {
        // Clicks every matching item in the tree, not just the first, and keeps walking.
        if (view instanceof MenuView.ItemView && ((MenuView.ItemView) view).getItemData().getItemId() == id) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                clickActionItem(((ViewGroup) view).getChildAt(i), id);
            }
        }
    }

    @Test
    public void selectBookmarkAndCopyAVerse() {
        BibleController bible = openFromMenu(R.id.menu_b_bible);
        bible.findViewById(R.id.bible_text_bbar_center).performClick();
        assertEquals(string(R.string.bible_selectLine), toast());

        // The tap lands in verse 3, and the whole verse becomes selected rather than only the
        // tapped screen line.
        tap(bible.bibleTextView, "opisuje ziemię");
        assertEquals("Trzeci werset przykładowy opisuje ziemię, a jego dalszy ciąg zajmuje na ekranie kilka wierszy tekstu zastępczego.", selected(bible));
        // A second tap on the selected verse clears it, and the third selects it again for the
        // actions below.
        tap(bible.bibleTextView, "opisuje ziemię");
        assertNull(selected(bible));
        tap(bible.bibleTextView, "opisuje ziemię");

        View decor = bible.getWindow().getDecorView();
        bible.findViewById(R.id.bible_text_bbar_center).performClick();
        clickActionItem(decor, R.id.om_bookmark);
        assertEquals(string(R.string.bible_bookmarkAdded), toast());
        // book << 16 | chapter << 8 | line
        assertEquals(1, SettingsHelper.getInt("bookmarksCounter", 0));
        // Book 0, chapter 0 and line index 2 (verse 3) give 0 << 16 | 0 << 8 | 2 = 2.
        assertEquals(2, SettingsHelper.getInt("1bookmarks", 0));
        // no duplicate
        bible.findViewById(R.id.bible_text_bbar_center).performClick();
        clickActionItem(decor, R.id.om_bookmark);
        assertEquals(1, SettingsHelper.getInt("bookmarksCounter", 0));

        bible.findViewById(R.id.bible_text_bbar_center).performClick();
        clickActionItem(decor, R.id.om_copy);
        assertEquals(string(R.string.bible_copied), toast());
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the reference in the "Rdz 1, 3" form, then a colon, then the verse
        // text.
        assertEquals("Rdz 1, 3: Trzeci werset przykładowy opisuje ziemię, a jego dalszy ciąg zajmuje na ekranie kilka wierszy tekstu zastępczego.",
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
