/*
 * Checks the prayers screen. A flipper shows the prayer text as child 0 and the category list as
 * child 1, and the title button switches to the list. The test covers the default first prayer and
 * choosing a prayer from the second category, which flips back to the text. It also covers the
 * text size buttons and whether the choice is still shown after the screen is opened again.
 */
package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fensara.biblia.controllers.PraysController;

import org.junit.Test;

public class PraysTest extends AppTest {

    static String shown(PraysController prays) {
        // Joins the title and the text so that one assertion checks both.
        return ((Button) find(prays, R.id.ac_simple_title)).getText() + ": " + ((TextView) find(prays, R.id.prays_text_view)).getText();
    }

    @Test
    public void choosePrayerRememberedAndTextSize() {
        PraysController prays = openFromMenu(R.id.menu_b_prays);
        // the first prayer of the first category, its prayers sorted by name
        assertEquals("Modlitwa poranna: Modlitwa poranna\nTekst zastępczy modlitwy na rano.", shown(prays));

        // Tapping the title shows the list (child 1). Choosing a prayer returns to child 0.
        find(prays, R.id.ac_simple_title).performClick();
        assertEquals(1, ((ViewFlipper) find(prays, R.id.prays_flipper)).getDisplayedChild());
        ExpandableListView list = find(prays, R.id.prays_list_view);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());
        assertEquals("Maryjne", list.getExpandableListAdapter().getGroup(1));
        list.expandGroup(1);
        // The group is expanded first so that its child has a flat list position. The packed child
        // (1, 0) is then turned into that flat position for the click.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        assertEquals("Litania: Litania\nTekst zastępczy litanii.", shown(prays));
        assertEquals(0, ((ViewFlipper) find(prays, R.id.prays_flipper)).getDisplayedChild());

        TextView text = find(prays, R.id.prays_text_view);
        float size = text.getTextSize();
        // Plus then minus returns to the starting size within 0.01, so the two steps undo each
        // other.
        find(prays, R.id.prays_text_bbar_plus).performClick();
        assertTrue(text.getTextSize() > size);
        find(prays, R.id.prays_text_bbar_minus).performClick();
        assertEquals(size, text.getTextSize(), 0.01);

        // Opening the screen again still shows the litany, so the choice outlives the activity.
        assertEquals("Litania: Litania\nTekst zastępczy litanii.", shown((PraysController) openFromMenu(R.id.menu_b_prays)));
    }
}
