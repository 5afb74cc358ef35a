/*
 * Turns each text screen with turn and checks that the new activity comes back where the old one
 * was. It covers the Bible's scroll position by text offset, the date on Readings, the chosen
 * prayer, the breviary hour's text, and the search results.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.app.DatePickerDialog;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.controllers.BreviaryController;
import com.fensara.biblia.controllers.LooksController;
import com.fensara.biblia.controllers.PraysController;
import com.fensara.biblia.controllers.ReadingsController;
import com.fensara.biblia.utils.views.MyTextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class TurnScreenTest extends AppTest {

    /**
     * Converts scrollY to a text offset, so that positions compare across layouts whose line
     * breaks differ.
     */
    static float offset(BibleController bible) {
        return MyTextView.getScrollOffsetForPosition(bible.bibleTextView, ((ScrollView) find(bible, R.id.bible_text_scroll)).getScrollY());
    }

    @Test
    public void textScreensComeBackWhereTheyWere() {
        BibleController bible = openFromMenu(R.id.menu_b_bible);
        ScrollView scroll = find(bible, R.id.bible_text_scroll);
        // The scroll goes to the position of the verse labelled 6, taken from
        // BibleLinksTest.positionOf.
        scroll.scrollTo(0, (int) BibleLinksTest.positionOf(bible.bibleTextView, "6 Szósty"));
        float before = offset(bible);
        assertTrue(before > 0);
        BibleController turned = turn(bible);
        assertNotSame(bible, turned);
        assertEquals(0, turned.bibleChap);
        // the line that holds the same text is at the top
        assertEquals(turned.bibleTextView.getLayout().getLineStart(turned.bibleTextView.getLayout().getLineForOffset((int) before)), offset(turned), 0);

        ReadingsController readings = openFromMenu(R.id.menu_b_reads);
        find(readings, R.id.ac_simple_title).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 4 shows as 05 after the turn.
        picker.updateDate(2022, 4, 3);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("2022-05-03", ((ReadingsController) turn(readings)).readingsCalendar.toString());

        PraysController prays = openFromMenu(R.id.menu_b_prays);
        ExpandableListView list = find(prays, R.id.prays_list_view);
        list.expandGroup(2);
        // Group 2, child 1 is chosen, and the title after turning must still name that prayer.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), 0);
        prays = turn(prays);
        assertEquals("Za zmarłych", ((Button) find(prays, R.id.ac_simple_title)).getText());

        BreviaryController breviary = openFromMenu(R.id.menu_b_breviary);
        // The hour is fetched before turning. After the turn, title and text are compared at once,
        // with no wait.
        String hour = BreviaryTest.hour(breviary, 6);
        breviary = turn(breviary);
        assertEquals(hour, ((Button) find(breviary, R.id.ac_simple_title)).getText() + ": " + ((TextView) find(breviary, R.id.breviary_text_view)).getText());

        LooksController looks = openFromMenu(R.id.menu_b_look);
        SearchTest.search("o świetle", true, true);
        SearchTest.results(looks);
        looks = turn(looks);
        ListView results = find(looks, R.id.looks_list_view);
        // Both result rows survive the turn, in the same order.
        assertEquals(2, results.getAdapter().getCount());
        assertTrue(results.getAdapter().getItem(1).toString().startsWith("1, Ewangelia według św. Jana:"));
    }
}
