/*
 * Checks the search screen, which opens with a dialog for a phrase and two testament checkboxes.
 * The search helper fills and submits that dialog, and results waits for the list once the dialog
 * has closed. One test finds a phrase in two books and opens the first result, checking its single
 * highlight and the scroll position. The other checks the two rejected inputs and the single
 * "search again" row shown when nothing is found.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;

import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.controllers.LooksController;
import com.fensara.biblia.utils.views.MyTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class SearchTest extends AppTest {

    /** Fills the search dialog in and presses its search button. */
    static void search(String phrase, boolean oldTestament, boolean newTestament) {
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        // The form is read by child position. Child 0 is the phrase, child 1 is a group whose
        // first child is the Old Testament box, and child 2 is the New Testament box, so a layout
        // change must keep this order.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText(phrase);
        ((CheckBox) ((ViewGroup) form.getChildAt(1)).getChildAt(0)).setChecked(oldTestament);
        ((CheckBox) form.getChildAt(2)).setChecked(newTestament);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static ListView results(LooksController looks) {
        final ListView list = find(looks, R.id.looks_list_view);
        // The wait needs the latest dialog hidden and at least one row present. Even an empty
        // search shows a search-again row.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void findsAPhraseInTwoBooksAndOpensAResult() {
        LooksController looks = openFromMenu(R.id.menu_b_look);
        // An uppercase phrase still finds the lowercase text.
        search("o ŚWIETLE", true, true);
        ListView list = results(looks);
        assertEquals(2, list.getAdapter().getCount());
        // Results come in book order, and each row starts with the chapter and the book's full
        // title.
        assertTrue(list.getAdapter().getItem(0).toString().startsWith("1, Księga Rodzaju:"));
        assertTrue(list.getAdapter().getItem(1).toString().startsWith("1, Ewangelia według św. Jana:"));
        assertTrue(list.getAdapter().getItem(1).toString().contains("mówi o świetle"));

        list.performItemClick(null, 0, 0);
        BibleController bible = follow();
        assertEquals(0, bible.bibleBook);
        assertEquals(0, bible.bibleChap);
        Spanned text = (Spanned) bible.bibleTextView.getText();
        // The opened chapter holds exactly one colour span, which covers the found phrase.
        ForegroundColorSpan[] marks = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, marks.length);
        assertEquals("o świetle", text.subSequence(text.getSpanStart(marks[0]), text.getSpanEnd(marks[0])).toString());
        ScrollView scroll = find(bible, R.id.bible_text_scroll);
        // The scroll is set to the pixel position MyTextView computes for the start of the
        // highlight.
        assertEquals((int) MyTextView.getScrollPositionForOffset(bible.bibleTextView, text.getSpanStart(marks[0])), scroll.getScrollY());
    }

    @Test
    public void shortPhraseOrNoTestamentClosesAndNothingFoundOffersAnotherSearch() {
        LooksController looks = openFromMenu(R.id.menu_b_look);
        // With its trailing space this input is three characters, yet it is still rejected as too
        // short.
        search("ab ", true, true);
        assertEquals(string(R.string.looks_atLeast3Char), toast());
        // A rejected input finishes the screen rather than asking again.
        assertTrue(looks.isFinishing());

        looks = openFromMenu(R.id.menu_b_look);
        search("o świetle", false, false);
        assertEquals(string(R.string.looks_selectTestament), toast());
        assertTrue(looks.isFinishing());

        // the phrase is in the Old Testament only
        looks = openFromMenu(R.id.menu_b_look);
        search("opisuje wodę", false, true);
        ListView list = results(looks);
        assertEquals(1, list.getAdapter().getCount());
        // With no match, the only row is the search-again entry, and tapping it shows the search
        // dialog again.
        assertEquals(string(R.string.looks_searchAgain), list.getAdapter().getItem(0).toString());
        list.performItemClick(null, 0, 0);
        idle();
        assertTrue(dialog().isShowing());
    }
}
