/*
 * Drives the bookmarks screen through stored settings. Each test writes a counter and numbered
 * "Nbookmarks" entries, opens the screen from the menu, waits for the rows, and checks both the
 * rows and the settings the screen writes back. An entry packs the book from bit 16 up, the
 * chapter in the next byte and the line in the low byte. The rows bear this out: 2 lists as "Rdz
 * 1, 3" and 49 << 16 lists as "J 1, 1". The list, row and confirm helpers are shared by each step.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.controllers.BookmarksController;
import com.fensara.biblia.utils.helpers.SettingsHelper;

import org.junit.Test;

public class BookmarksTest extends AppTest {

    /**
     * The wait ends only when the exact row count is laid out, so later getChildAt calls index
     * real rows and not a stale layout.
     */
    static RecyclerView list(BookmarksController bookmarks, int rows) {
        final RecyclerView list = find(bookmarks, R.id.bookmarks_list_view);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    /**
     * Holds the whole text of the row's views, trimmed. Callers match with startsWith because a
     * row can hold more text after the verse.
     */
    static String row(RecyclerView list, int i) {
        return text(list.getChildAt(i)).trim();
    }

    static void confirm() {
        // Presses the positive button of the latest dialog. The idle then lets the deletion land
        // before the next assertion reads settings or rows.
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void listOpenCopyAndDelete() {
        // Value 2 here matches what the second test finds after a full conversion, so these
        // entries are read as they stand.
        SettingsHelper.saveSetting("pspl16restore", 2);
        // Three entries are stored, but the third points past the last book, so only two rows
        // appear.
        SettingsHelper.saveSetting("bookmarksCounter", 3);
        SettingsHelper.saveSetting("1bookmarks", 2);
        SettingsHelper.saveSetting("2bookmarks", 49 << 16);
        // a verse that doesn't exist isn't listed, and deleting counts only the listed ones
        SettingsHelper.saveSetting("3bookmarks", 74 << 16);
        BookmarksController bookmarks = openFromMenu(R.id.menu_b_bookmarks);
        RecyclerView list = list(bookmarks, 2);
        assertTrue(row(list, 0).startsWith("Rdz 1, 3\nTrzeci werset przykładowy"));
        assertTrue(row(list, 1).startsWith("J 1, 1\nPierwszy werset przykładowy Ewangelii"));

        // Copying puts "reference: text" on the clipboard, with a colon where the row has a
        // newline.
        list.getChildAt(1).findViewById(R.id.buttonViewCopy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("J 1, 1: Pierwszy werset przykładowy Ewangelii mówi o świetle.", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // Tapping the card opens the Bible at that entry's book and chapter, and follow returns
        // the started activity.
        list.getChildAt(1).findViewById(R.id.cardView).performClick();
        BibleController bible = follow();
        assertEquals(49, bible.bibleBook);
        assertEquals(0, bible.bibleChap);

        // The screen is opened again because the tap above left it for the Bible.
        bookmarks = openFromMenu(R.id.menu_b_bookmarks);
        list = list(bookmarks, 2);
        // Deleting the first row renumbers what remains. The entry 49 << 16 moves from slot 2 into
        // slot 1 and the counter drops to 1, which counts only the listed ones.
        list.getChildAt(0).findViewById(R.id.buttonViewDelete).performClick();
        confirm();
        list = list(bookmarks, 1);
        assertEquals(1, SettingsHelper.getInt("bookmarksCounter", -1));
        assertEquals(49 << 16, SettingsHelper.getInt("1bookmarks", -1));
        // A long click also asks to delete. Once the last entry is gone, one placeholder row
        // remains, and it has no delete button.
        list.getChildAt(0).findViewById(R.id.cardView).performLongClick();
        confirm();
        list = list(bookmarks, 1);
        assertEquals(0, SettingsHelper.getInt("bookmarksCounter", -1));
        assertTrue(row(list, 0).startsWith(string(R.string.bookmarks_anyBookmarkTitle) + "\n" + string(R.string.bookmarks_anyBookmarkDesc)));
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.buttonViewDelete).getVisibility());
    }

    @Test
    public void olderBookmarksAreConverted() {
        // the oldest format: one-based bytes under "counter"; a verse that doesn't exist is dropped
        SettingsHelper.saveSetting("counter", 3);
        SettingsHelper.saveSetting("1bookmarks", (1 << 16) + (1 << 8) + 3);
        SettingsHelper.saveSetting("2bookmarks", (74 << 16) + (1 << 8) + 1);
        SettingsHelper.saveSetting("3bookmarks", (50 << 16) + (1 << 8) + 1);
        RecyclerView list = list((BookmarksController) openFromMenu(R.id.menu_b_bookmarks), 2);
        assertTrue(row(list, 0).startsWith("Rdz 1, 3\n"));
        assertTrue(row(list, 1).startsWith("J 1, 1\n"));
        assertEquals(2, SettingsHelper.getInt("bookmarksCounter", -1));
        assertEquals(2, SettingsHelper.getInt("pspl16restore", -1));

        // the second stage lowers ids that still hold one-based bytes
        SettingsHelper.saveSetting("pspl16restore", 1);
        SettingsHelper.saveSetting("bookmarksCounter", 1);
        SettingsHelper.saveSetting("1bookmarks", (1 << 16) + (1 << 8) + 3);
        list = list((BookmarksController) openFromMenu(R.id.menu_b_bookmarks), 1);
        assertTrue(row(list, 0).startsWith("Rdz 1, 3\n"));
        assertEquals(2, SettingsHelper.getInt("1bookmarks", -1));
    }
}
