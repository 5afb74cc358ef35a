/*
 * Creates the home screen widget through Robolectric's widget manager and checks its random verse,
 * the refresh button, six launch buttons, and a tap on the verse. The shown verse's book, chapter
 * and line are stored under bookOuter, chapOuter and lineOuter, and the test reads them to check
 * both the widget text and the Bible it opens.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.data.DataProvider;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.widget.MyWidgetProvider;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

@Config(shadows = WidgetTest.HomeScreen.class)
public class WidgetTest extends AppTest {

    /** The home screen: an update for a provider updates each of its widgets, as on Android. */
    @Implements(AppWidgetManager.class)
    public static class HomeScreen extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    /**
     * Joins the title and description with ": ", as in "J 1, 1: text".
     */
    static String verse(View widget) {
        return ((TextView) widget.findViewById(R.id.randomContentTitle)).getText() + ": "
                + ((TextView) widget.findViewById(R.id.randomContentDesc)).getText();
    }

    @Test
    public void randomVerseRefreshButtonsAndTap() {
        ShadowAppWidgetManager manager = shadowOf(AppWidgetManager.getInstance(app()));
        int id = manager.createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        View widget = manager.getViewFor(id);
        String first = verse(widget);
        int book = SettingsHelper.getInt("bookOuter", -1), chap = SettingsHelper.getInt("chapOuter", -1);
        // A reference may have a letter suffix such as 1a. The text must start with a capital
        // letter and end with ".", "!" or "?".
        assertTrue(first, first.matches(".+ \\d+, \\d+[a-z]?: \\p{Lu}.*[.!?]"));
        assertTrue(first.endsWith(DataProvider.getBibleLineContent(book, chap, SettingsHelper.getInt("lineOuter", -1))));

        // refresh picks another verse
        String next = first;
        // A random draw can repeat the same verse, so up to 10 refreshes are tried before
        // comparing.
        for (int i = 0; i < 10 && next.equals(first); i++) {
            manager.getViewFor(id).findViewById(R.id.widget_b_refresh).performClick();
            idle();
            next = verse(manager.getViewFor(id));
        }
        assertNotEquals(first, next);
        // the home screen builds the widget again from its last update, buttons and all
        manager.reconstructWidgetViewAsIfPhoneWasRotated(id);

        int[] buttons = {R.id.widget_b_bible, R.id.widget_b_look, R.id.widget_b_bookmarks, R.id.widget_b_reads, R.id.widget_b_prays, R.id.widget_b_breviary};
        for (int i = 0; i < buttons.length; i++) {
            manager.getViewFor(id).findViewById(buttons[i]).performClick();
            idle();
            // Each button's intent must name the class at the same index of SCREENS used by the
            // menu test.
            assertEquals(SCREENS[i].getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }

        // tapping the verse opens the Bible at it
        manager.getViewFor(id).findViewById(R.id.randomContentTitle).performClick();
        BibleController bible = follow();
        assertEquals(SettingsHelper.getInt("bookOuter", -1), bible.bibleBook);
        assertEquals(SettingsHelper.getInt("chapOuter", -1), bible.bibleChap);
        // The text after the first ": " is the verse content, and it must appear in the opened
        // chapter.
        assertTrue(bible.bibleTextView.getText().toString().contains(next.substring(next.indexOf(": ") + 2)));
    }
}
