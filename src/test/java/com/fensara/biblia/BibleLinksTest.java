/*
 * Checks link navigation in the Bible screen: notes and verse numbers jump to each other within a
 * chapter, a cross reference opens another book, and an introduction's reference opens its
 * chapter. Back walks the jump history before it finishes the activity. Links are clicked by
 * calling the span's onClick directly, and scroll positions are compared with the ones MyTextView
 * computes for the linked words.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ScrollView;

import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.utils.views.MyTextView;

import org.junit.Test;

public class BibleLinksTest extends AppTest {

    /** Clicks the link that starts at the given words, as the link movement method does. */
    static void clickLink(MyTextView view, String words) {
        Spanned text = (Spanned) view.getText();
        int at = text.toString().indexOf(words);
        for (ClickableSpan span : text.getSpans(at, at + 1, ClickableSpan.class)) {
            // getSpans over at..at+1 can also return a span that ends exactly at at, which is the
            // link before the words; requiring an end past at skips it.
            if (text.getSpanEnd(span) > at) {
                span.onClick(view);
                idle();
                return;
            }
        }
        throw new AssertionError("no link at " + words);
    }

    static float positionOf(MyTextView view, String words) {
        // The scroll position that puts the line holding the words' first character at the top.
        return MyTextView.getScrollPositionForOffset(view, view.getText().toString().indexOf(words));
    }

    static void back(BibleController bible) {
        bible.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void notesCrossReferencesIntroductionsAndBack() {
        BibleController bible = openFromMenu(R.id.menu_b_bible);
        ScrollView scroll = find(bible, R.id.bible_text_scroll);
        MyTextView text = bible.bibleTextView;
        // An oversized scroll is clamped to the maximum, so bottom records the furthest reachable
        // position.
        scroll.scrollTo(0, 100000);
        int bottom = scroll.getScrollY();
        assertTrue(bottom > 0);

        // a note jumps to its verse, the verse's number to its note, and Back walks them back
        clickLink(text, "Rdz 1, 2");
        assertEquals("Rdz 1, 2", toast());
        assertEquals((int) positionOf(text, "2 Drugi werset"), scroll.getScrollY());
        scroll.scrollTo(0, 0);
        clickLink(text, "2 Drugi werset");
        // Words near the end cannot reach the top, so the expected position is capped at bottom.
        assertEquals(Math.min(bottom, (int) positionOf(text, "Rdz 1, 2")), scroll.getScrollY());
        back(bible);
        assertEquals((int) positionOf(text, "2 Drugi werset"), scroll.getScrollY());
        back(bible);
        assertEquals(Math.min(bottom, (int) positionOf(text, "Rdz 1, 2")), scroll.getScrollY());

        // a cross reference opens the other chapter, and Back returns before leaving
        clickLink(text, "J 1, 1");
        assertEquals("Ewangelia według św. Jana", ((Button) find(bible, R.id.ac_bible_book)).getText());
        assertEquals(49, bible.bibleBook);
        assertEquals(0, bible.bibleChap);
        back(bible);
        assertEquals(0, bible.bibleBook);
        assertEquals(Math.min(bottom, (int) positionOf(text, "J 1, 1")), scroll.getScrollY());
        assertFalse(bible.isFinishing());
        // The first Back undid the cross reference; with the history now empty, the next one
        // finishes the activity.
        back(bible);
        assertTrue(bible.isFinishing());

        // an introduction's reference opens its chapter
        bible.bibleLeftButton.performClick();
        // Chapter -1 is how the controller marks the book introduction.
        assertEquals(-1, bible.bibleChap);
        clickLink(text, "Rdz 1, 1");
        assertEquals(0, bible.bibleChap);
        assertTrue(text.getText().toString().contains("1 Pierwszy werset"));
    }
}
