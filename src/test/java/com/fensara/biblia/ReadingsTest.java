/*
 * Checks the readings screen. Its title shows a date, and the arrow buttons, today button and date
 * picker keep it to dates with readings. The saint and comment menu items fetch text for the shown
 * day in the background and show it in a dialog. The withoutNetwork and fetch helpers are also
 * used by other tests. The test walks the dates, then both fetches, then the no-network and
 * server-error messages.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.Button;

import com.fensara.biblia.controllers.ReadingsController;
import com.fensara.biblia.utils.views.MyCalendar;

import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ReadingsTest extends AppTest {

    /** Runs with the HTTP proxy pointed at a port where nothing listens. */
    static void withoutNetwork(Runnable run) throws Exception {
        // ServerSocket(0) takes a free port and is closed at once. The port then serves as the
        // proxy, so connections to it are refused.
        int port;
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        withProxyPort(port, run);
    }

    /** Picks a menu item that fetches in the background and waits for the dialog it shows. */
    static String fetch(ReadingsController readings, int item) {
        shadowOf(readings).clickMenuItem(item);
        // Right after the click, the latest dialog is the loading one. The wait ends only when it
        // is closed and a different dialog is showing, which holds the result.
        final AlertDialog loading = (AlertDialog) ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing() && dialog() != loading && dialog().isShowing());
        return dialogText(dialog());
    }

    @Test
    public void datesStayBehindTheExpiryCheckAndSaintAndCommentAreFetched() throws Exception {
        final ReadingsController readings = openFromMenu(R.id.menu_b_reads);
        // The title shows today as dd.MM.yyyy. With no readings for today, the text view holds the
        // placeholder text.
        String today = new SimpleDateFormat("dd.MM.yyyy").format(new Date());
        Button title = find(readings, R.id.ac_simple_title);
        assertEquals(today, title.getText().toString());
        assertEquals(string(R.string.common_anyText), readings.readingsTextView.getText().toString());
        // left and right keep to the dates the app has readings for
        readings.readingsLeftButton.performClick();
        readings.readingsRightButton.performClick();
        // After left then right, the calendar equals a fresh MyCalendar, so the pair ends where it
        // began.
        assertEquals(new MyCalendar().toString(), readings.readingsCalendar.toString());

        title.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's month is zero-based, so 0 appears as 01 in the title.
        picker.updateDate(2022, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("15.01.2022", title.getText().toString());
        assertEquals(string(R.string.common_anyText), readings.readingsTextView.getText().toString());
        title.performClick();
        // A day without readings shows the toast and leaves the shown date unchanged.
        picker.updateDate(2021, 10, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(string(R.string.reads_anyReadsForDay), toast());
        // today has no readings: the screen stays on the date it shows
        find(readings, R.id.readings_text_bbar_today).performClick();
        assertEquals("15.01.2022", title.getText().toString());
        assertEquals("2022-01-15", readings.readingsCalendar.toString());

        // The day is formatted with Polish month names to match the fetched text.
        String day = LocalDate.of(2022, 1, 15).format(DateTimeFormatter.ofPattern("d MMMM yyyy", new Locale("pl")));
        String saint = fetch(readings, R.id.om_saint);
        assertTrue(saint.startsWith(string(R.string.reads_saint)));
        assertTrue(saint, saint.contains("Życie patrona dnia sobota, " + day));
        String comment = fetch(readings, R.id.om_comment);
        assertTrue(comment.startsWith(string(R.string.reads_comment)));
        assertTrue(comment, comment.contains("Komentarz do czytań: sobota, " + day));

        // On failure, the message appears inside the fetched dialog's text.
        withoutNetwork(() -> assertTrue(fetch(readings, R.id.om_saint).contains(string(R.string.net_anyNet))));
        withServerError(() -> assertTrue(fetch(readings, R.id.om_comment).contains(string(R.string.net_errorServer))));
    }
}
