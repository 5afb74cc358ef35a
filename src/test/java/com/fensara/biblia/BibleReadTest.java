package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.data.BibleConsts;

import org.junit.Test;

public class BibleReadTest extends AppTest {

    private static String title(BibleController bible) {
        return ((Button) bible.findViewById(R.id.ac_bible_book)).getText() + " / " + ((Button) bible.findViewById(R.id.ac_bible_chapter)).getText();
    }

    @Test
    public void readAndMove() {
        BibleController bible = openFromMenu(R.id.menu_b_bible);
        // a fresh install opens at Rdz 1
        assertEquals("Księga Rodzaju / 1", title(bible));
        assertTrue(bible.bibleTextView.getText().toString().contains("1 Pierwszy werset przykładowy"));
        // scrolled to its end, the text's last line sits above the bottom bar
        assertTrue(bible.bibleTextView.getPaddingBottom() > bible.findViewById(R.id.bible_text_bbar).getHeight());

        // left: book introduction, part introduction, then it stops
        bible.bibleLeftButton.performClick();
        assertEquals("Księga Rodzaju / Wstęp: Rdz", title(bible));
        bible.bibleLeftButton.performClick();
        assertEquals("Księga Rodzaju / Pięcioksiąg", title(bible));
        bible.bibleLeftButton.performClick();
        assertEquals("Księga Rodzaju / Pięcioksiąg", title(bible));
        // right: back through the introductions to the chapters; volume up pages too
        bible.bibleRightButton.performClick();
        bible.bibleRightButton.performClick();
        bible.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals("Księga Rodzaju / 2", title(bible));
        // the last chapter of a book leads to the next part's introduction
        bible.bibleBook = 20;
        bible.bibleChap = BibleConsts.getNumberOfChapters(20) - 1;
        bible.bibleRightButton.performClick();
        assertEquals("Księga Hioba / Księgi mądrościowe", title(bible));
        bible.bibleLeftButton.performClick();
        assertEquals("2 Księga Machabejska / 15", title(bible));
        // and the last chapter of the Bible stops
        bible.bibleBook = 72;
        bible.bibleChap = 21;
        bible.bibleRightButton.performClick();
        assertEquals(72, bible.bibleBook);
        assertEquals(21, bible.bibleChap);

        // the book button opens the book list, a book its chapters, a chapter its text
        ViewFlipper flipper = find(bible, R.id.bible_flipper);
        bible.findViewById(R.id.ac_bible_book).performClick();
        assertEquals(1, flipper.getDisplayedChild());
        ExpandableListView books = find(bible, R.id.bible_book_list_view);
        assertEquals(2, books.getExpandableListAdapter().getGroupCount());
        assertEquals(46, books.getExpandableListAdapter().getChildrenCount(0));
        books.expandGroup(1);
        books.performItemClick(null, books.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 3)), 0);
        assertEquals(2, flipper.getDisplayedChild());
        GridView chapters = find(bible, R.id.bible_chap_list_view);
        assertEquals(21, chapters.getAdapter().getCount());
        chapters.performItemClick(null, 2, 0);
        assertEquals("Ewangelia według św. Jana / 3", title(bible));
        assertEquals(0, flipper.getDisplayedChild());
        // the chapter button opens the introductions: the part's, then the book's
        bible.findViewById(R.id.ac_bible_chapter).performClick();
        ListView intros = find(bible, R.id.bible_chap_list_intro);
        assertEquals(1, intros.getAdapter().getCount());
        intros.performItemClick(null, 0, 0);
        assertEquals("Ewangelia według św. Jana / Wstęp: J", title(bible));

        // text size is remembered
        float size = bible.bibleTextView.getTextSize();
        bible.findViewById(R.id.bible_text_bbar_plus).performClick();
        assertTrue(bible.bibleTextView.getTextSize() > size);
        // and so is the place: it opens again at the book introduction
        BibleController again = openFromMenu(R.id.menu_b_bible);
        assertEquals(bible.bibleTextView.getTextSize(), again.bibleTextView.getTextSize(), 0.01);
        assertEquals("Ewangelia według św. Jana / Wstęp: J", title(again));
        again.findViewById(R.id.bible_text_bbar_minus).performClick();
    }
}
