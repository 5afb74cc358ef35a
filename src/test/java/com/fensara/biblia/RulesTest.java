package com.fensara.biblia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.text.Html;

import com.fensara.biblia.data.BibleConsts;
import com.fensara.biblia.data.DataProvider;
import com.fensara.biblia.utils.enums.BIBLE_PART;
import com.fensara.biblia.utils.views.MyAnnotation;
import com.fensara.biblia.utils.views.MyCalendar;

import org.junit.Test;

public class RulesTest extends AppTest {

    @Test
    public void lineNumberingAndFriendlyText() {
        assertEquals(73, BibleConsts.getNumberOfBooks());
        assertEquals("Mt", BibleConsts.getBookTitleShort(BibleConsts.getFirstBookOfNewTestamentId()));
        // Est 1 has the verses 1, 1a, 2
        assertEquals(3, BibleConsts.getNumberOfLines(18, 0));
        // Line id 1 carries the label "1a", so from there ids and labels differ: id 2 is labelled
        // "2".
        assertEquals("1a", BibleConsts.getValidLineText(18, 0, 1));
        assertEquals(2, BibleConsts.getValidLineNumber(18, 0, "2"));
        // a label that isn't its line's plain number is special
        assertFalse(BibleConsts.isSpecialLine(18, 0, "1"));
        assertTrue(BibleConsts.isSpecialLine(18, 0, "1a"));
        assertTrue(BibleConsts.isSpecialLine(18, 0, "2"));
        assertTrue(BibleConsts.existsBibleLine(18, 0, 2));
        assertFalse(BibleConsts.existsBibleLine(18, 0, 3));
        // A label the chapter lacks throws IllegalArgumentException rather than returning a
        // number.
        try {
            BibleConsts.getValidLineNumber(18, 0, "3");
            fail("an unknown label has no line");
        } catch (IllegalArgumentException expected) {
        }
        assertEquals("Est 1, 1a", BibleConsts.getFriendlyText(18, 0, 1));
        assertEquals("1 Sm 2, 1", BibleConsts.getFriendlyText(8, 1, 0));
        // only a book that opens a part has one, and the book after the last has none
        assertEquals(BIBLE_PART.MINOR_PROPHETS, BibleConsts.getPartOfBook(34));
        assertEquals(BIBLE_PART.NONE, BibleConsts.getPartOfBook(35));
        assertEquals(BIBLE_PART.NONE, BibleConsts.getPartOfBook(73));
        assertEquals(BibleConsts.getPartTitle(BIBLE_PART.PAUL), BibleConsts.getPartTitle(51));
    }

    static MyAnnotation note(String raw) {
        return new MyAnnotation(raw, 0, 0);
    }

    /**
     * Returns "book:chapter:line label", or "broken", so one comparison covers every parsed field.
     */
    static String where(MyAnnotation a) {
        return a.isBroken() ? "broken" : a.getBook() + ":" + a.getChapter() + ":" + a.getLine() + " " + a.getLineText();
    }

    @Test
    public void annotationParsing() {
        // "Rdz 1, 3-4" gives line id 2 with label 3. The range end does not change the position,
        // and bold alone marks an inner note.
        assertEquals("0:0:2 3", where(note("<b>Rdz 1, 3-4</b>")));
        assertTrue(note("<b>Rdz 1, 3-4</b>").isBibleInnerBottom());
        // Bold with italic marks an outer note instead.
        MyAnnotation outer = note("<b><i>1 Sm 2, 1-3</i></b>");
        assertTrue(outer.isBibleOuter());
        assertEquals("8:1:0 1", where(outer));
        // A "Por." or "por." prefix is skipped, and only the first reference before ";" is used.
        assertEquals("49:0:0 1", where(note("<b>Por. J 1, 1; 2, 1</b>")));
        assertEquals("0:1:0 1", where(note("<b>por. Rdz 2, 1</b>")));
        // The trailing dot is dropped, and label 1a maps to line id 1.
        assertEquals("18:0:1 1a", where(note("<b>Est 1, 1a.</b>")));
        // Psalms give their number before the brackets
        assertEquals("22:22:0 1", where(new MyAnnotation("<b>Ps 23[24], 1</b>", 22)));
        // The psalm parses with or without bold tags and with square or round brackets, as long as
        // the number comes before them.
        assertEquals("22:22:0 1", where(new MyAnnotation("Ps 23(24), 1", 0, BIBLE_PART.PENTATEUCH)));
        // The constructor that takes a calendar marks the note as a readings note.
        assertTrue(new MyAnnotation("<b>Ps 23[24], 1</b>", new MyCalendar()).isReads());
        // broken: no numbers, no such book, no space, no such chapter or verse
        assertEquals("broken", where(note("<b>Przypisy:</b>")));
        assertEquals("broken", where(note("<b>X 5, 3-4</b>")));
        assertEquals("broken", where(note("<b>Rdz1,1</b>")));
        assertEquals("broken", where(note("<b>Rdz 51, 1</b>")));
        assertEquals("broken", where(note("<b>Rdz 1, 11</b>")));
    }

    @Test
    public void verseAndOffsetMapping() {
        // DataProvider returns HTML, and offsets count in the text left after Html.fromHtml.
        String chapter = DataProvider.getBibleChapter(0, 0);
        // offsets are those of the text the view shows
        String shown = Html.fromHtml(chapter).toString();
        // The offset of line id 1 points at its label "2", not at its first word.
        assertEquals(shown.indexOf("2 Drugi werset"), DataProvider.getBibleOffsetForWholeLine(0, 0, 1));
        assertEquals("3", DataProvider.getBibleLineTextForOffset(0, 0, shown.indexOf("opisuje ziemię")));
        assertEquals("10", DataProvider.getBibleLineTextForOffset(0, 0, shown.indexOf("człowieka")));
        // Text that belongs to no verse, such as the notes, gives null.
        assertNull(DataProvider.getBibleLineTextForOffset(0, 0, shown.indexOf("świata")));
        assertNull(DataProvider.getBibleLineTextForOffset(0, 0, shown.indexOf("Przypis do")));
        String est = Html.fromHtml(DataProvider.getBibleChapter(18, 0)).toString();
        assertEquals("1a", DataProvider.getBibleLineTextForOffset(18, 0, est.indexOf("Dodatek")));
        // a verse ends at the next one, the last at the notes
        assertEquals("Dodatek przykładowy do wersetu.", DataProvider.getBibleLineContent(18, 0, 1));
        assertEquals("Drugi werset przykładowy.", DataProvider.getBibleLineContent(18, 0, 2));
        // a search highlights each match, whatever its case
        String found = DataProvider.getBibleChapter(49, 0, "O świetle");
        assertTrue(found.contains("mówi <font color=#e88b40>o świetle</font>."));
    }

    @Test
    public void calendarValidityAndOffset() {
        // the expiry check is in force
        assertTrue(MyCalendar.isAppOutOfDate());
        // Offsets are one-based day counts from the first day of the opening month. That month's
        // 31 days put the next month's first day at 32, and adding a 365-day year gives 396 for
        // the last valid day.
        assertTrue(MyCalendar.isValid(new MyCalendar(2022, MyCalendar.MARCH, 1)));
        assertTrue(MyCalendar.isValid(new MyCalendar(2021, MyCalendar.DECEMBER, 5)));
        assertFalse(MyCalendar.isValid(new MyCalendar(2021, MyCalendar.NOVEMBER, 30)));
        assertFalse(MyCalendar.isValid(new MyCalendar(2023, MyCalendar.JANUARY, 1)));
        assertEquals(5, new MyCalendar(2021, MyCalendar.DECEMBER, 5).getDateOffset());
        assertEquals(32, new MyCalendar(2022, MyCalendar.JANUARY, 1).getDateOffset());
        assertEquals(396, new MyCalendar(2022, MyCalendar.DECEMBER, 31).getDateOffset());
        MyCalendar day = new MyCalendar(2021, MyCalendar.DECEMBER, 31);
        // addDay rolls over both month and year. toString gives the yyyy-MM-dd form, and
        // getFriendlyString gives dd.MM.yyyy.
        day.addDay();
        assertEquals("2022-01-01", day.toString());
        assertEquals("01.01.2022", day.getFriendlyString());
    }
}
