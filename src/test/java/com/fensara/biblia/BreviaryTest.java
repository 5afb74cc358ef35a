/*
 * Checks the breviary screen, which lists 8 hours and fetches the chosen hour's text in the
 * background. The hour helper clears the text view, clicks a list position, waits for new text,
 * and returns title and text as one string. The tests cover today's text and the messages shown
 * with no network or on a server error.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.biblia.controllers.BreviaryController;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;

public class BreviaryTest extends AppTest {

    /** Chooses an hour and waits for what it fetches. */
    static String hour(BreviaryController breviary, int position) {
        final TextView text = find(breviary, R.id.breviary_text_view);
        // Without this clear, the wait below would end at once on the previous hour's text.
        text.setText("");
        ((ListView) find(breviary, R.id.breviary_list_view)).performItemClick(null, position, 0);
        waitFor(() -> text.getText().length() > 0);
        return ((Button) find(breviary, R.id.ac_simple_title)).getText() + ": " + text.getText();
    }

    @Test
    public void todaysHourFromTheService() {
        BreviaryController breviary = openFromMenu(R.id.menu_b_breviary);
        assertEquals(8, ((ListView) find(breviary, R.id.breviary_list_view)).getAdapter().getCount());
        String today = LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, d MMMM yyyy", new Locale("pl")));
        // Position 2 is the morning hour and 7 the night hour. The expected body carries today's
        // date in Polish long form.
        assertEquals("Jutrznia: Jutrznia\n" + today + "\nTekst zastępczy tej godziny.", hour(breviary, 2));
        assertEquals("Kompleta: Kompleta\n" + today + "\nTekst zastępczy tej godziny.", hour(breviary, 7));
    }

    @Test
    public void noNetworkAndServerError() throws Exception {
        final BreviaryController breviary = openFromMenu(R.id.menu_b_breviary);
        // Both failures keep the hour's title and put a message in place of the text.
        ReadingsTest.withoutNetwork(() -> assertEquals("Jutrznia: " + string(R.string.net_anyNet), hour(breviary, 2)));

        withServerError(() -> assertEquals("Jutrznia: " + string(R.string.net_errorServer), hour(breviary, 2)));
    }
}
