/*
 * Holds one cross-reference: the zero-based book, chapter and line it points to, where it was
 * found, and which kind of note it is. One constructor takes a position directly; the others take
 * raw note text and parse its first line into book, chapter and line, and mark the note broken
 * when parsing fails. The constructor used fixes the type, which the is* checks read. Cursor and
 * target positions are mutable values kept with the note.
 */
package com.fensara.biblia.utils.views;

import com.fensara.biblia.data.BibleConsts;
import com.fensara.biblia.utils.enums.BIBLE_PART;

import java.io.Serializable;

public class MyAnnotation implements Serializable {
    private static final long serialVersionUID = 2680286772285573423L;

    /**
     * Kind codes kept in type; each constructor picks one.
     */
    private static int BIBLE_INNER_TOP = 0;
    private static int BIBLE_INNER_BOTTOM = 1;
    private static int BIBLE_OUTER = 2;
    private static int BIBLE_BOOK_INTRO = 3;
    private static int BIBLE_PART_INTRO = 4;
    private static int READS = 5;

    /**
     * Target of the reference, all zero-based; book and chap stay 0 when parsing fails or does not
     * run.
     */
    private int book;
    private int chap;
    private int line;
    private String lineText;
    /**
     * Where the note was found; partFrom is set only for part intros and chapFrom only by the two
     * chapter-level constructors.
     */
    private int bookFrom;
    private BIBLE_PART partFrom;
    private int chapFrom;

    private String raw;
    private boolean isBroken = false;

    private int type;

    /**
     * -1 means no position has been recorded.
     */
    private int cursorPosition = -1;
    private int toAnnotationPosition = -1;
    private MyCalendar calendar;

    public MyAnnotation(int _book, int _chap, String _line, int _cursorPosition, int _toAnnotationPosition) {
        type = BIBLE_INNER_TOP;

        bookFrom = _book;
        chapFrom = _chap;

        cursorPosition = _cursorPosition;
        toAnnotationPosition = _toAnnotationPosition;

        // The line is resolved against the origin book and chapter; lineText keeps the raw text
        // only when BibleConsts treats it as a special line.
        line = BibleConsts.getValidLineNumber(_book, _chap, _line);

        if (BibleConsts.isSpecialLine(_book, _chap, _line)) {
            lineText = _line;
        }
        else {
            lineText = null;
        }
    }

    public MyAnnotation(String _raw, int _book, int _chap) {
        if (_raw.contains("<i>")) {
            type = BIBLE_OUTER;
        }
        else {
            type = BIBLE_INNER_BOTTOM;
        }
        bookFrom = _book;
        chapFrom = _chap;

        parseRaw(_raw);
    }

    public MyAnnotation(String _raw, int _book) {
        type = BIBLE_BOOK_INTRO;

        bookFrom = _book;

        parseRaw(_raw);
    }

    public MyAnnotation(String _raw, int _book, BIBLE_PART _bible_part) {
        type = BIBLE_PART_INTRO;

        partFrom = _bible_part;
        bookFrom = _book;

        parseRaw(_raw);
    }

    public MyAnnotation(String _raw, MyCalendar _calendar) {
        type = READS;

        calendar = _calendar;

        parseRaw(_raw);
    }

    public int getBook() {
        return book;
    }

    public int getChapter() {
        return chap;
    }

    public String getLineText() {
        return isSpecialLineNumber() ? lineText : String.valueOf(line + 1);
    }

    public int getLine() {
        return line;
    }

    public int getBookOrigin() {
        return bookFrom;
    }

    public BIBLE_PART getPartOrigin() {
        return partFrom;
    }

    public int getChapterOrigin() {
        return chapFrom;
    }

    public boolean isSpecialLineNumber() {
        return lineText != null;
    }

    public boolean isBroken() {
        return isBroken;
    }

    public boolean isBible() {
        // True for every kind except READS.
        return type == BIBLE_INNER_BOTTOM || type == BIBLE_INNER_TOP || type == BIBLE_OUTER || type == BIBLE_PART_INTRO || type == BIBLE_BOOK_INTRO;
    }

    public boolean isBibleInnerBottom() {
        return type == BIBLE_INNER_BOTTOM;
    }

    public boolean isBibleInnerTop() {
        return type == BIBLE_INNER_TOP;
    }

    public boolean isBibleOuter() {
        return type == BIBLE_OUTER;
    }

    public boolean isReads() {
        return type == READS;
    }

    public boolean isBibleBookIntro() {
        return type == BIBLE_BOOK_INTRO;
    }

    public boolean isBiblePartIntro() {
        return type == BIBLE_PART_INTRO;
    }

    private void parseRaw(String _raw) {
        // Any exception in here, such as a missing space or a chapter with no digits, skips to the
        // end and marks the note broken; raw keeps the tag-free text even then.
        try {
            // Clean from HTML tags
            raw = _raw.replaceAll("<[^>]*>", "").trim();

            // Remove "Por." markers
            String s = raw.replace("Por.", "").replace("por.", "").trim();

            // Empty or without numbers at all
            if (s.trim().length() == 0 || s.replaceAll("\\D", "").trim().length() == 0) {
                // The test runs on the text with markers removed, so a note holding only "Por."
                // counts as broken.
                isBroken = true;

                return;
            }

            // Remove everything after first line, because parsing here works only with first lines
            int endLineIndex = s.indexOf("\n");
            if (endLineIndex != -1) {
                s = s.substring(0, endLineIndex);
            }

            int firstSpaceIndex = s.indexOf(" ");
            // With no space, indexOf gives -1 and substring throws, which the catch turns into a
            // broken note.
            String shortTitle = s.substring(0, firstSpaceIndex);

            // Exception for books which can start with number
            if (shortTitle.endsWith("1") || shortTitle.endsWith("2") || shortTitle.endsWith("3")) {
                // A title ending in 1, 2 or 3 is a book number, so the title runs to the second
                // space: "1 T 2,5" gives "1 T".
                firstSpaceIndex = s.indexOf(" ", firstSpaceIndex + 1);
                shortTitle = s.substring(0, firstSpaceIndex);
            }

            // Titles must match a book's short title exactly; if none matches, the loop ends and
            // the note is marked broken.
            for (int i = 0; i < BibleConsts.getNumberOfBooks(); i++) {
                if (BibleConsts.getBookTitleShort(i).equals(shortTitle)) {
                    book = i;

                    // Chapter
                    int breakAfterChapter = s.indexOf(",");
                    // When there is no comma, the first dot ends the chapter.
                    if (breakAfterChapter == -1) {
                        breakAfterChapter = s.indexOf(".");
                    }
                    String chapRaw = s.substring(firstSpaceIndex + 1, breakAfterChapter).trim();

                    // Exceptions for psalms
                    // Ps. 24[25]
                    // Ps. 24(25)
                    if (book == 22) {
                        int be = chapRaw.indexOf("[");
                        if (be != -1) {
                            chapRaw = chapRaw.substring(0, be);
                        }
                        int re = chapRaw.indexOf("(");
                        if (re != -1) {
                            chapRaw = chapRaw.substring(0, re);
                        }
                    }

                    // Non-digits are dropped and the number made zero-based: "3" gives 2.
                    chap = Integer.parseInt(chapRaw.replaceAll("\\D", "")) - 1;

                    // Line
                    String lineRaw = s.substring(s.indexOf(",") + 1).trim();

                    // 2-3
                    int breakDash = lineRaw.indexOf("-");
                    // lineRaw starts after the first comma, or at the very start when there is
                    // none, because indexOf then gives -1. Each cut keeps only the first verse:
                    // "16-18i." becomes "16".
                    if (breakDash != -1) {
                        lineRaw = lineRaw.substring(0, breakDash);
                    }

                    // 10-11i
                    int breakI = lineRaw.indexOf("i");
                    // Any letter i ends the number, not only one that follows a range.
                    if (breakI != -1) {
                        lineRaw = lineRaw.substring(0, breakI);
                    }

                    // 12.
                    int breakDot = lineRaw.indexOf(".");
                    if (breakDot != -1) {
                        lineRaw = lineRaw.substring(0, breakDot);
                    }

                    // 12;
                    int breakSemicolon = lineRaw.indexOf(";");
                    if (breakSemicolon != -1) {
                        lineRaw = lineRaw.substring(0, breakSemicolon);
                    }

                    // The verse goes in as text, so BibleConsts decides both the index and whether
                    // it is a special line.
                    line = BibleConsts.getValidLineNumber(book, chap, lineRaw);

                    if (BibleConsts.isSpecialLine(book, chap, lineRaw)) {
                        lineText = lineRaw;
                    }
                    else {
                        lineText = null;
                    }
                    // This return is the only path that leaves isBroken false.
                    return;
                }
            }
        }
        catch (Exception e) {
        }

        // If parser didn't parse anything
        isBroken = true;
    }

    public String getText() {
        return raw;
    }

    public int getCursorPosition() {
        return cursorPosition;
    }

    public void setCursorPosition(int _cursorPosition) {
        cursorPosition = _cursorPosition;
    }

    public int getToAnnotationPosition() {
        return this.toAnnotationPosition;
    }

    public void setToAnnotationPosition(int _toAnnotationPosition) {
        toAnnotationPosition = _toAnnotationPosition;
    }

    public MyCalendar getCalendar() {
        return this.calendar;
    }

    public void setText(String _raw) {
        // Replaces the text only; book, chapter, line and isBroken keep their parsed values.
        raw = _raw;
    }
}
