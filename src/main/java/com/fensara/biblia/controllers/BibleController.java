/*
 * Shows Bible text one screen at a time and handles moving between part introductions, book
 * introductions and chapters. The view position is kept in bibleBook and bibleChap: bibleChap -1
 * means an introduction, and when bibleBook is also -1 the part introduction of biblePartBook is
 * shown. Title buttons, the bottom bar, the book list and the chapter grid change these fields and
 * then call updateContent. updateContent saves the position through SettingsHelper and rebuilds
 * the text with clickable annotation spans; clicked annotations are pushed onto a history that the
 * back key walks backwards. A tap on a chapter line highlights it, and the centre button opens an
 * action mode that can bookmark or copy the highlighted line.
 */
package com.fensara.biblia.controllers;

import android.os.Bundle;
import android.support.v7.view.ActionMode;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fensara.biblia.R;
import com.fensara.biblia.data.BibleConsts;
import com.fensara.biblia.data.DataProvider;
import com.fensara.biblia.utils.enums.BIBLE_PART;
import com.fensara.biblia.utils.enums.VIEW;
import com.fensara.biblia.utils.helpers.AnimationsHelper;
import com.fensara.biblia.utils.helpers.BarAnimationHelper;
import com.fensara.biblia.utils.helpers.ClipboardHelper;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.utils.helpers.TextHelper;
import com.fensara.biblia.utils.helpers.ThemeHelper;
import com.fensara.biblia.utils.views.MyActivity;
import com.fensara.biblia.utils.views.MyAnnotation;
import com.fensara.biblia.utils.views.MyExpandableListAdapter;
import com.fensara.biblia.utils.views.MyExpandableListChild;
import com.fensara.biblia.utils.views.MyScrollView;
import com.fensara.biblia.utils.views.MyTextView;
import com.fensara.biblia.utils.views.MyToast;
import com.fensara.biblia.utils.views.MyViewFlipper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The three content modes are chosen from bibleBook and bibleChap in the same order by
 * getCurrentText, onActivityShowed, the intro list handler and both bottom-bar buttons, so a
 * change to one mode test should be made in all of them.
 */
public class BibleController extends MyActivity {
    //data fields
    public int bibleBook, bibleChap;
    /**
     * Used only in part-introduction mode (bibleBook and bibleChap both -1), together with
     * biblePartBook, to choose which introduction DataProvider returns.
     */
    public BIBLE_PART biblePartId;
    /**
     * Book index whose part introduction is shown; when bibleBook is -1 it also stands in as the
     * book for titles, the chapter grid and the intro list.
     */
    public int biblePartBook;
    /**
     * A single span object is reused for every highlight, so removeSpan(selectionSpan) always
     * clears the previous selection and at most one line is highlighted at a time.
     */
    private BackgroundColorSpan selectionSpan;
    /**
     * Line label returned by DataProvider for the highlighted line, or null when nothing is
     * highlighted; a second tap on the same label clears the highlight.
     */
    private String selectedLineText;
    /**
     * Stack of clicked annotations: InternalURLSpan pushes, the back key pops the newest, and
     * opening the book list clears it.
     */
    private Vector<MyAnnotation> annotationsHistory;
    /**
     * Offset passed to scrollToSavedOffset by onActivityShowed; it comes from the intent extras in
     * onCreate or from onRestoreInstanceState.
     */
    private float bibleRestoredOffset;
    /**
     * When false, onActivityShowed scrolls to the top instead of to bibleRestoredOffset.
     */
    private boolean bibleRestoreNeededFlag;
    /**
     * Search text for the next chapter load only; updateContent() clears it after one use.
     */
    private String bibleSearchValue;
    /**
     * Number of stored bookmark slots; it is read from settings together with bibleBookmarkIdsList
     * on the first addBookmark call.
     */
    private int bibleBookmarksCounter;
    /**
     * Cache of stored bookmark ids used to reject duplicates; null until addBookmark first runs.
     */
    private ArrayList<Integer> bibleBookmarkIdsList;
    //UI fields
    public MyTextView bibleTextView;
    /**
     * The handlers switch children by index: 0 is the text page, 1 the book list and 2 the chapter
     * grid with its intro list.
     */
    private MyViewFlipper bibleViewFlipper;
    private MyScrollView bibleScrollView;
    private GridView bibleChapGridView;
    private ListView bibleChapListView;
    public ImageButton bibleLeftButton, bibleRightButton;
    private Button bibleBookTitleButton, bibleChapTitleButton;
    /**
     * Keyed by testament title; each child carries the book index as a decimal string, which the
     * child-click handler parses back.
     */
    private Map<String, List<MyExpandableListChild>> bibleBookNames;
    private List<String> bibleTestamentNames;
    //ui helper fields
    private ActionMode actionMode;
    /**
     * Built once in createUiFields and reused by the centre button every time it starts an action
     * mode.
     */
    private ActionMode.Callback actionModeCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The data fields must be set before createUiFields, because the adapters it builds read
        // bibleBook, biblePartBook and the book name lists.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bible);
        createDataFields();
        createUiFields();
        //if needed restore other state
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Integer.MAX_VALUE acts as the "no VIEW extra" sentinel, so any stored view id is
            // accepted.
            int iVIEWid = extras.getInt("VIEW", Integer.MAX_VALUE);
            if (iVIEWid != Integer.MAX_VALUE) {
                VIEW view = VIEW.valueOf(iVIEWid);
                if (view == VIEW.RANDOM) {
                    // Each setting falls back to Integer.MIN_VALUE, and a restore happens only
                    // when all three of book, chapter and line are present.
                    int bookOuter = SettingsHelper.getInt("bookOuter", Integer.MIN_VALUE);
                    int chapOuter = SettingsHelper.getInt("chapOuter", Integer.MIN_VALUE);
                    int lineOuter = SettingsHelper.getInt("lineOuter", Integer.MIN_VALUE);
                    if (bookOuter != Integer.MIN_VALUE && chapOuter != Integer.MIN_VALUE && lineOuter != Integer.MIN_VALUE) {
                        bibleRestoreNeededFlag = true;
                        // The stored line is turned into a text offset here, while bibleBook and
                        // bibleChap are switched to that chapter for the first display.
                        bibleRestoredOffset = DataProvider.getBibleOffsetForWholeLine(bookOuter, chapOuter, lineOuter);
                        bibleBook = bookOuter;
                        bibleChap = chapOuter;
                    }
                }
                if (view == VIEW.LOOK) {
                    int bookOuter = SettingsHelper.getInt("bookOuter", Integer.MIN_VALUE);
                    int chapOuter = SettingsHelper.getInt("chapOuter", Integer.MIN_VALUE);
                    // The search value is kept even when book or chapter is missing; it then
                    // applies to whatever chapter updateContent next loads.
                    bibleSearchValue = SettingsHelper.getString("searchValue", null);
                    int searchOffset = SettingsHelper.getInt("searchOffset", 0);
                    // Unlike the random view, only book and chapter are required here, and the
                    // scroll offset is the stored searchOffset, which defaults to 0.
                    if (bookOuter != Integer.MIN_VALUE && chapOuter != Integer.MIN_VALUE) {
                        bibleRestoreNeededFlag = true;
                        bibleRestoredOffset = searchOffset;
                        bibleBook = bookOuter;
                        bibleChap = chapOuter;
                    }
                }
                // Dropping the extra stops a later onCreate that sees the same intent from jumping
                // back to the stored location.
                getIntent().removeExtra("VIEW"); //clear it
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        final int book;
        // In part-introduction mode bibleBook is -1, so the part's book supplies the title.
        if (bibleBook == -1) book = biblePartBook;
        else book = bibleBook;
        //update title
        //Title B-button
        bibleBookTitleButton = (Button) findViewById(R.id.ac_bible_book);
        bibleBookTitleButton.setText(BibleConsts.getBookTitleLong(book));
        bibleBookTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActionMode();
                // Nothing happens when the book list (child 1) is already showing.
                if (bibleViewFlipper.getDisplayedChild() != 1) {
                    // Picking a new book starts a new reading context, so earlier link hops can no
                    // longer be undone with back.
                    annotationsHistory.clear();
                    bibleBookTitleButton.setText(getString(R.string.bible_book));
                    bibleChapTitleButton.setText(getString(R.string.bible_chapter));
                    AnimationsHelper.slideRight(bibleViewFlipper, 1);
                }
            }
        });
        //Title B-button-chapter
        bibleChapTitleButton = (Button) findViewById(R.id.ac_bible_chapter);
        bibleChapTitleButton.setText(bibleChap + 1 + "");
        bibleChapTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActionMode();
                // Nothing happens when the chapter page (child 2) is already showing.
                if (bibleViewFlipper.getDisplayedChild() != 2) {
                    int book;
                    if (bibleBook == -1) book = biblePartBook;
                    else book = bibleBook;
                    //update title
                    bibleBookTitleButton.setText(BibleConsts.getBookTitleLong(book));
                    bibleChapTitleButton.setText(getString(R.string.bible_chapter));
                    //update Chapters list
                    bibleChapGridView.setAdapter(new ArrayAdapter<String>(BibleController.this, R.layout.bible_list_chap_item, getChaptersData(book)));
                    //update intro list
                    bibleChapListView.setAdapter(new ArrayAdapter<String>(BibleController.this, R.layout.list_item_child_chap, getIntroData(book)));
                    //animate
                    AnimationsHelper.slideLeft(bibleViewFlipper, 2);
                }
            }
        });
        // Returning true keeps the options menu enabled after the title buttons are wired.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // The restore flag is always saved, so a recreated activity scrolls back rather than
            // to the top.
            outState.putBoolean("BibleRestoreNeeded", true);
            // The scroll Y is stored as the value MyTextView derives from it, and onActivityShowed
            // passes that value back to scrollToSavedOffset.
            float offset = MyTextView.getScrollOffsetForPosition(bibleTextView, bibleScrollView.getScrollY());
            outState.putFloat("BibleOffset", offset);
            super.onSaveInstanceState(outState);
        }
    }


    @Override
    public void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The offset is read only when the flag is set; otherwise bibleRestoredOffset keeps
            // whatever value onCreate set.
            bibleRestoreNeededFlag = savedInstanceState.getBoolean("BibleRestoreNeeded");
            if (bibleRestoreNeededFlag)
                bibleRestoredOffset = savedInstanceState.getFloat("BibleOffset");
        }
    }

    @Override
    public String getCurrentText() {
        // The same precedence as in onActivityShowed: a chapter first, then a book introduction,
        // then a part introduction.
        if (bibleBook != -1 && bibleChap != -1)
            return DataProvider.getBibleChapter(bibleBook, bibleChap);

        if (bibleBook != -1)
            return DataProvider.getBibleBookIntroduction(bibleBook);

        return DataProvider.getBiblePartIntroduction(biblePartId);
    }

    @Override
    public void onActivityShowed() {
        //update B-button-title
        if (bibleChap == -1) {
            // With both indexes at -1 the part introduction is loaded and titled from
            // biblePartBook.
            if (bibleBook == -1)
                updateContent(DataProvider.getBiblePartIntroduction(biblePartId), BibleConsts.getBookTitleLong(biblePartBook), BibleConsts.getPartTitle(biblePartBook));
            else
                updateContent(DataProvider.getBibleBookIntroduction(bibleBook), BibleConsts.getBookTitleLong(bibleBook), BibleConsts.getTitleOfBookIntroduction(bibleBook));
        } else updateContent();
        //scroll view up default
        if (!bibleRestoreNeededFlag)
            bibleScrollView.scrollTo(0, 0);
        else
            bibleScrollView.scrollToSavedOffset(bibleRestoredOffset);
    }

    //---------------------------------------private methods--------------------------------------------------------
    private void createDataFields() {
        // The defaults of 0 open the first chapter of the first book on a first launch.
        bibleBook = SettingsHelper.getInt("bibleBook", 0);
        bibleChap = SettingsHelper.getInt("bibleChap", 0);
        biblePartId = BIBLE_PART.valueOf(SettingsHelper.getInt("biblePartId", -1));
        biblePartBook = SettingsHelper.getInt("biblePartBook", 0);
        annotationsHistory = new Vector<>();
        // The night theme gets the night selection colour; every other value gets the day colour.
        switch (ThemeHelper.getSelectedTheme()) {
            default:
                selectionSpan = new BackgroundColorSpan(TextHelper.textSelectedDayColor);
                break;
            case ThemeHelper.THEME_NIGHT:
                selectionSpan = new BackgroundColorSpan(TextHelper.textSelectedNightColor);
                break;
        }
        // The book name lists must be filled before createUiFields hands them to the expandable
        // list adapter.
        initBooksData();
    }

    private void createUiFields() {
        bibleViewFlipper = (MyViewFlipper) findViewById(R.id.bible_flipper);
        //LINK CLICK
        bibleTextView = (MyTextView) findViewById(R.id.bible_text_view);
        TextHelper.configureTextViewSize(bibleTextView);
        TextHelper.configureTextViewLinks(bibleTextView);
        //handle touch
        bibleTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the text closes an open action mode.
                finishActionMode();
                //on touch up inside a chapter show the bars and toggle the line selection
                if (event.getAction() == MotionEvent.ACTION_UP && (bibleChap != -1 && bibleBook != -1)) {
                    BarAnimationHelper.show();
                    finishActionMode();
                    //process event
                    int offset = MyTextView.getTouchOffsetForPosition(bibleTextView, event.getX(), event.getY());
                    String text = DataProvider.getBibleChapter(bibleBook, bibleChap);
                    // Taps at an offset of titleEnd or beyond go to the else branch and only clear
                    // the highlight.
                    int titleEnd = DataProvider.getBibleAnnotationOffsetBeforeTitleClean(text);
                    //make selection
                    if (titleEnd > offset)
                        try {
                            // Any exception in this block, such as a failed cast or a missing
                            // line, is swallowed and leaves the highlight as the last successful
                            // step left it.
                            SpannableString newText = (SpannableString)
                                    bibleTextView.getText();
                            String newLineText = DataProvider.getBibleLineTextForOffset(bibleBook, bibleChap, offset);
                            // set new
                            newText.removeSpan(selectionSpan);
                            if (!newLineText.equals(selectedLineText)) {
                                selectedLineText = newLineText;
                                // Example: label "3" with content "In the beginning" found as "3
                                // In the beginning" at 120 gives posStart 122, which skips the
                                // label and the space; without the label prefix, the content alone
                                // is searched.
                                int line = BibleConsts.getValidLineNumber(bibleBook, bibleChap, selectedLineText);
                                String lineText = DataProvider.getBibleLineContent(bibleBook, bibleChap, line);
                                // Positions are found in the cleaned text and applied to the
                                // displayed spannable, so both must have the same characters.
                                int posStart = DataProvider.cleanHtmlText(text).indexOf(selectedLineText + " " + lineText);
                                if (posStart != -1) posStart += selectedLineText.length() + 1;
                                else posStart = DataProvider.cleanHtmlText(text).indexOf(lineText);
                                // A line that cannot be found leaves nothing highlighted and
                                // resets the selection, so the next tap starts fresh.
                                if (posStart == -1) {
                                    selectedLineText = null;
                                } else {
                                    int posEnd = posStart + lineText.length();
                                    // The span covers only the verse content, from posStart to
                                    // posStart plus its length, and not the label.
                                    newText.setSpan(selectionSpan, posStart, posEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            } else {
                                //if clicked the same line - unselect things
                                selectedLineText = null;
                            }
                            //fall back to the allowed spans if the text can't be set as it is
                            try {
                                // setText is called again so the view shows the span change; if it
                                // throws IndexOutOfBoundsException, the text is reset with only
                                // the spans MyTextView allows.
                                bibleTextView.setText(newText);
                            } catch (IndexOutOfBoundsException e) {
                                bibleTextView.setText(MyTextView.getTextWithAllowedSpans(newText));
                            }
                        } catch (Exception ignored) {
                        }
                    else {
                        // Here the highlight is removed in place without calling setText again.
                        Spannable newText = (Spannable) bibleTextView.getText();
                        newText.removeSpan(selectionSpan);
                        selectedLineText = null;
                    }
                }
                // Returning false lets the TextView handle the event too, so link spans still
                // receive their clicks.
                return false;
            }
        });

        //scrollView
        bibleScrollView = (MyScrollView)
                findViewById(R.id.bible_text_scroll);
        bibleScrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int newX, int newY, int oldX, int oldY) {
                // The last argument is the scrollable range, the text height minus the viewport
                // height, which BarAnimationHelper uses with the new and old Y.
                BarAnimationHelper.onScrollChanged(newY, oldY, bibleTextView.getHeight() - bibleScrollView.getHeight());
            }
        });

        //Lists and Grid View
        //init first level, get list view's by my id's and fill books
        final ExpandableListView bibleBookListView = (ExpandableListView) findViewById(R.id.bible_book_list_view);
        final MyExpandableListAdapter expListAdapter = new MyExpandableListAdapter(
                this,
                bibleTestamentNames,
                bibleBookNames,
                false
        );
        bibleBookListView.setAdapter(expListAdapter);
        bibleBookListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView listView, View view,
                                        int groupPosition, int childPosition,
                                        long id) {
                // The child id is the book index that initBooksData wrote with String.format, so
                // parsing it gives the book directly.
                bibleBook = Integer.parseInt(bibleBookNames.get(
                        bibleTestamentNames.get(groupPosition)).get(childPosition).id);
                bibleBookTitleButton.setText(BibleConsts.getBookTitleLong(bibleBook));
                //update intro list
                bibleChapListView.setAdapter(new ArrayAdapter<>(BibleController.this, R.layout.list_item_child_chap, getIntroData(bibleBook)));
                //update grid
                bibleChapGridView.setAdapter(new ArrayAdapter<>(BibleController.this, R.layout.bible_list_chap_item, getChaptersData(bibleBook)));
                AnimationsHelper.slideLeft(bibleViewFlipper, 2);
                // The book is selected and the chapter page is shown, but bibleChap and the text
                // stay unchanged until a chapter or intro is picked.
                return false;
            }
        });
        //second level intro
        final int book;
        // In part-introduction mode the lists start on the part's book.
        if (bibleBook == -1) book = biblePartBook;
        else book = bibleBook;
        bibleChapListView = (ListView) findViewById(R.id.bible_chap_list_intro);
        bibleChapListView.setAdapter(new ArrayAdapter<>(this, R.layout.list_item_child_chap, getIntroData(book)));
        bibleChapListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                int book;
                if (bibleBook == -1) book = biblePartBook;
                else book = bibleBook;
                final BIBLE_PART part = BibleConsts.getPartOfBook(book);
                // getIntroData puts the part title first when a book has a part, so position 0
                // means the part introduction and position 1 the book introduction; books without
                // a part have only the book entry.
                if (part == BIBLE_PART.NONE || position == 1) {
                    bibleBook = book;
                    bibleChap = -1;
                    updateContent(DataProvider.getBibleBookIntroduction(bibleBook),
                            BibleConsts.getBookTitleLong(bibleBook),
                            BibleConsts.getTitleOfBookIntroduction(bibleBook));
                } else {
                    // Part mode: the book index moves into biblePartBook and both indexes become
                    // -1, the state every mode check reads as a part introduction.
                    biblePartId = part;
                    biblePartBook = book;
                    bibleBook = -1;
                    bibleChap = -1;
                    updateContent(DataProvider.getBiblePartIntroduction(biblePartId), BibleConsts.getBookTitleLong(biblePartBook),
                            BibleConsts.getPartTitle(biblePartBook));
                }
                // Both branches return to the text page.
                AnimationsHelper.slideLeft(bibleViewFlipper, 0);
            }
        });
        //second level Grid View
        bibleChapGridView = (GridView) findViewById(R.id.bible_chap_list_view);
        bibleChapGridView.setAdapter(new ArrayAdapter<String>(BibleController.this, R.layout.bible_list_chap_item, getChaptersData(book)));
        bibleChapGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Choosing a chapter from part mode uses the part's book as the current book.
                if (bibleBook == -1) bibleBook = biblePartBook;
                bibleChap = position;
                // The content is replaced only for an index below the book's chapter count, but
                // the text page is shown either way.
                if (BibleConsts.getNumberOfChapters(bibleBook) > bibleChap) {
                    updateContent();
                }
                AnimationsHelper.slideLeft(bibleViewFlipper, 0);
            }
        });

        //bottom BBAR
        bibleLeftButton = (ImageButton) findViewById(R.id.bible_text_bbar_left);
        bibleLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActionMode();
                // The only state that does nothing is the part introduction of book 0 (both
                // indexes -1, biblePartBook 0).
                if ((bibleBook != -1 || bibleChap != -1) || biblePartBook != 0) {
                    // From a part introduction the step goes to the last chapter of the previous
                    // book; for example, from the part of book 5 to book 4 with 3 chapters gives
                    // bibleChap 2.
                    if (bibleChap == -1 && bibleBook == -1) {
                        bibleBook = biblePartBook - 1;
                        bibleChap = BibleConsts.getNumberOfChapters(bibleBook) - 1;
                    } else if (bibleChap == -1) {
                        final BIBLE_PART part = BibleConsts.getPartOfBook(bibleBook);
                        if (part != BIBLE_PART.NONE) {
                            biblePartBook = bibleBook;
                            biblePartId = part;
                            bibleBook = -1;
                        } else {
                            bibleBook--;
                            bibleChap = BibleConsts.getNumberOfChapters(bibleBook) - 1;
                        }
                    } else bibleChap--;
                    //update content
                    if (bibleChap == -1 && bibleBook == -1) {
                        updateContent(DataProvider.getBiblePartIntroduction(biblePartId),
                                BibleConsts.getBookTitleLong(biblePartBook),
                                BibleConsts.getPartTitle(biblePartId));
                    } else if (bibleChap == -1)
                        updateContent(DataProvider.getBibleBookIntroduction(bibleBook),
                                BibleConsts.getBookTitleLong(bibleBook),
                                BibleConsts.getTitleOfBookIntroduction(bibleBook));
                    else updateContent();
                }
            }
        });

        bibleRightButton = (ImageButton) findViewById(R.id.bible_text_bbar_right);
        bibleRightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActionMode();
                // Nothing happens on the last chapter of the last book.
                if ((bibleBook != BibleConsts.getNumberOfBooks() - 1)
                        || (bibleChap != BibleConsts.getNumberOfChapters(BibleConsts.getNumberOfBooks() - 1) - 1)) {
                    final BIBLE_PART part = BibleConsts.getPartOfBook(bibleBook + 1);
                    // After the last chapter of a book, a next book with a part goes to that
                    // part's introduction; for example, book 4 at chapter 2 of 3, with book 5 in a
                    // part, gives biblePartBook 5 and both indexes -1.
                    if (bibleBook != -1 &&
                            bibleChap == BibleConsts.getNumberOfChapters(bibleBook) - 1
                            && part != BIBLE_PART.NONE) {
                        biblePartBook = bibleBook + 1;
                        biblePartId = part;
                        bibleBook = -1;
                        bibleChap = -1;
                    } else if (bibleBook == -1) bibleBook = biblePartBook;
                    else if (bibleChap == BibleConsts.getNumberOfChapters(bibleBook) - 1) {
                        bibleBook += 1;
                        bibleChap = -1;
                    } else bibleChap += 1;
                    //update content
                    if (bibleChap == -1 && bibleBook == -1) {
                        updateContent(DataProvider.getBiblePartIntroduction(biblePartId),
                                BibleConsts.getBookTitleLong(biblePartBook),
                                BibleConsts.getPartTitle(biblePartId));
                    } else if (bibleChap == -1)
                        updateContent(DataProvider.getBibleBookIntroduction(bibleBook),
                                BibleConsts.getBookTitleLong(bibleBook),
                                BibleConsts.getTitleOfBookIntroduction(bibleBook));
                    else updateContent();
                }

            }
        });
        //book actions
        //line actions menu, started from the center button
        actionModeCallback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.bible_line_menu, menu);
                return true;
            }

            // Called each time the action mode is shown; nothing to update here
            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the action mode that the menu was not changed.
                return false; // Return false if nothing is done
            }

            // Called when the user selects a contextual menu item
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.om_bookmark:
                        //check if anything selected
                        Spannable newText = (Spannable) bibleTextView.getText();
                        // A span start of -1 means the shared selection span is not attached, so
                        // nothing is highlighted.
                        if (newText.getSpanStart(selectionSpan) == -1) {
                            MyToast.showMessage(BibleController.this, R.string.bible_selectLine);
                            break;
                        }
                        //add bookmark
                        try {
                            int line = BibleConsts.getValidLineNumber(bibleBook, bibleChap, selectedLineText);
                            int bookmarkId = (bibleBook << 16) + (bibleChap << 8) + line;
                            addBookmark(bookmarkId);
                            MyToast.showMessage(BibleController.this, R.string.bible_bookmarkAdded);
                        } catch (Exception ignored) {
                            // When the line number cannot be resolved, the highlight is removed so
                            // the user must pick another line.
                            newText.removeSpan(selectionSpan);
                            MyToast.showMessage(BibleController.this, R.string.bible_selectOtherLine);
                        }
                        break;
                    case R.id.om_copy:
                        //check if anything selected
                        newText = (Spannable) bibleTextView.getText();
                        if (newText.getSpanStart(selectionSpan) == -1) {
                            MyToast.showMessage(BibleController.this, R.string.bible_selectLine);
                            break;
                        }
                        //copy selected text
                        int line = BibleConsts.getValidLineNumber(bibleBook, bibleChap, selectedLineText);
                        String lineText = DataProvider.getBibleLineContent(bibleBook, bibleChap, line);
                        // The copied text is the readable reference from BibleConsts, then ": "
                        // and the verse content.
                        ClipboardHelper.copy(BibleConsts.getFriendlyText(bibleBook, bibleChap, line) + ": " + lineText);
                        MyToast.showMessage(BibleController.this, R.string.bible_copied);
                        break;
                    default:
                        break;
                }
                //finish mode
                actionMode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Clearing the field lets the centre button start a new mode, because it only
                // starts one while actionMode is null.
                actionMode = null;
            }
        };

        ImageButton blankButton = (ImageButton) findViewById(R.id.bible_text_bbar_plus);
        blankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActionMode();
                // The text size changes in steps of 3.0F; the minus button uses -3.0F.
                TextHelper.changeTextSize(bibleTextView, 3.0F);
            }
        });

        blankButton = (ImageButton) findViewById(R.id.bible_text_bbar_minus);
        blankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActionMode();
                TextHelper.changeTextSize(bibleTextView, -3.0F);
            }
        });

        blankButton = (ImageButton) findViewById(R.id.bible_text_bbar_center);
        blankButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Spannable newText = (Spannable) bibleTextView.getText();
                // The action mode opens only with a highlighted line and only if none is already
                // open.
                if (newText.getSpanStart(selectionSpan) != -1) {
                    if (actionMode == null) {
                        // Start the CAB using the ActionMode.Callback defined above
                        actionMode = startSupportActionMode(actionModeCallback);
                    }
                } else
                    MyToast.showMessage(BibleController.this, R.string.bible_selectLine);
            }
        });

    }

    private void finishActionMode() {
        // Safe to call when no mode is open; onDestroyActionMode then resets the field to null.
        if (actionMode != null) actionMode.finish();
    }

    private String[] getIntroData(int book) {
        final BIBLE_PART part = BibleConsts.getPartOfBook(book);
        // The result has one entry for books without a part, and two for books in a part, with the
        // part title first; the intro list click handler relies on this order.
        if (part == BIBLE_PART.NONE)
            return new String[]{BibleConsts.getTitleOfBookIntroduction(book),};
        return new String[]{BibleConsts.getPartTitle(book), BibleConsts.getTitleOfBookIntroduction(book),};
    }


    private void addBookmark(int id) {
        //convert to id representation (if not yet)
        if (SettingsHelper.getInt("pspl16restore", -1) == -1) {
            SettingsHelper.saveSetting("pspl16restore", 1);
            int cnt = SettingsHelper.getInt("counter", 0);
            int cntNew = 1;
            for (int i = 1; i <= cnt; i++) {
                int value = SettingsHelper.getInt(i + "bookmarks", Integer.MIN_VALUE);
                // Missing slots are skipped; entries whose line lookup throws are dropped, and the
                // rest are renumbered from slot 1 onwards.
                if (value != Integer.MIN_VALUE) {
                    int line = (value & 0xff) - 1;
                    int chap = ((value >> 8) & 0xff) - 1;
                    int book = ((value >> 16) & 0xff) - 1;
                    try {
                        DataProvider.getBibleLineContent(book, chap, line);
                        int bookmarkId = (book << 16) + (chap << 8) + line;
                        SettingsHelper.saveSetting(cntNew + "bookmarks", bookmarkId);
                        cntNew++;
                    } catch (Exception ignored) {
                    }
                }
            }
            // cntNew is one past the last written slot, so cnt is the number of bookmarks kept.
            cnt = cntNew - 1;
            SettingsHelper.saveSetting("bookmarksCounter", cnt);
        }
        // The second stage runs once after the first, when the key is 1, and sets it to 2.
        if (SettingsHelper.getInt("pspl16restore", -1) == 1) {
            SettingsHelper.saveSetting("pspl16restore", 2);
            //check current
            int cnt = SettingsHelper.getInt("bookmarksCounter", 0);
            for (int i = 1; i <= cnt; i++) {
                int pos = SettingsHelper.getInt(i + "bookmarks", Integer.MIN_VALUE);
                int line = pos & 0xff;
                int chap = (pos >> 8) & 0xff;
                int book = (pos >> 16) & 0xff;
                // Each stored id whose line lookup throws has all three fields lowered by one and
                // is written back into its own slot.
                try {
                    DataProvider.getBibleLineContent(book, chap, line);
                } catch (Exception e) {
                    line = line - 1;
                    book = book - 1;
                    chap = chap - 1;
                    int bookmarkId = (book << 16) + (chap << 8) + line;
                    SettingsHelper.saveSetting(i + "bookmarks", bookmarkId);
                }
            }
        }
        // The cache is loaded only on the first call; later calls keep it up to date by appending.
        if (bibleBookmarkIdsList == null) {
            bibleBookmarksCounter = SettingsHelper.getInt("bookmarksCounter", 0);
            bibleBookmarkIdsList = new ArrayList<>(bibleBookmarksCounter);
            for (int i = 1; i <= bibleBookmarksCounter; i++) {
                int bookmarkId = SettingsHelper.getInt(i + "bookmarks", Integer.MIN_VALUE);
                bibleBookmarkIdsList.add(bookmarkId);
            }
        }
        // An id that is already stored is ignored; a new one goes into the next slot, and the
        // counter and cache are updated with it.
        if (!bibleBookmarkIdsList.contains(id)) {
            bibleBookmarksCounter++;
            SettingsHelper.saveSetting("bookmarksCounter", bibleBookmarksCounter);
            SettingsHelper.saveSetting(bibleBookmarksCounter + "bookmarks", id);
            bibleBookmarkIdsList.add(id);
        }
    }

    private String[] getChaptersData(int book) {
        // Grid labels are one-based ("1" to "n"), while the click handler uses the zero-based
        // position as bibleChap.
        String[] chaps = new String[BibleConsts.getNumberOfChapters(book)];
        for (int i = 0; i < BibleConsts.getNumberOfChapters(book); i++)
            chaps[i] = String.format("%d", i + 1);
        return chaps;
    }

    //indexed by book
    private void initBooksData() {
        // LinkedHashMap keeps the insertion order, so the Old Testament group comes before the New
        // Testament.
        bibleBookNames = new LinkedHashMap<>();
        bibleTestamentNames = new ArrayList<>();
        //add old
        bibleTestamentNames.add(getString(R.string.bible_oldTestament));
        ArrayList<MyExpandableListChild> oldTList = new ArrayList<>();
        // Old Testament books run from the first Old Testament id up to, but not including, the
        // first New Testament id.
        for (int i = BibleConsts.getFirstBookOfOldTestamentId(); i < BibleConsts.getFirstBookOfNewTestamentId(); i++) {
            oldTList.add(new MyExpandableListChild(BibleConsts.getBookTitleLong(i), String.format("%d", i)));
        }
        bibleBookNames.put(bibleTestamentNames.get(0), oldTList);

        //add new
        bibleTestamentNames.add(getString(R.string.bible_newTestament));
        ArrayList<MyExpandableListChild> newTList = new ArrayList<>();
        // New Testament books run up to the total book count, so every book index appears in
        // exactly one group.
        for (int i = BibleConsts.getFirstBookOfNewTestamentId(); i < BibleConsts.getNumberOfBooks(); i++) {
            newTList.add(new MyExpandableListChild(BibleConsts.getBookTitleLong(i), String.format("%d", i)));
        }
        bibleBookNames.put(bibleTestamentNames.get(1), newTList);
    }

    private void handleLinkClicked(final MyAnnotation myAnnotation) {
        //check book, chap borders
        boolean b_book = myAnnotation.getBook() >= BibleConsts.getNumberOfBooks() || myAnnotation.getBook() < 0;
        if (b_book) {
            MyToast.showMessage(this, R.string.bible_wrongLink);
        } else {
            boolean b_chap = myAnnotation.getChapter() >= BibleConsts.getNumberOfChapters(myAnnotation.getBook()) || myAnnotation.getChapter() < 0;
            if (b_chap) MyToast.showMessage(this, R.string.bible_wrongLink);
            else {
                //ok show message
                MyToast.showMessage(this, myAnnotation.getText());
                // These annotation kinds load their target book and chapter first; other kinds
                // scroll inside the current text.
                if (myAnnotation.isBibleOuter() || myAnnotation.isReads() || myAnnotation.isBibleBookIntro() || myAnnotation.isBiblePartIntro()) {
                    //update content
                    bibleBook = myAnnotation.getBook();
                    bibleChap = myAnnotation.getChapter();
                    //do other settings
                    updateContent();
                }
                // The scroll is posted to run after the current work on the flipper, then delayed
                // a further 100 ms below before the offset is mapped to a pixel position.
                bibleViewFlipper.post(new Runnable() {
                    @Override
                    public void run() {
                        float findPosition;
                        // Inner links jump to the paired annotation's position and drop any line
                        // highlight; other links scroll to the start of the target line.
                        if (myAnnotation.isBibleInnerTop() || myAnnotation.isBibleInnerBottom()) {
                            findPosition = myAnnotation.getToAnnotationPosition();
                            //remove select left
                            Spannable newText = (Spannable) bibleTextView.getText();
                            newText.removeSpan(selectionSpan);
                        } else
                            findPosition = DataProvider.getBibleOffsetForWholeLine(bibleBook, bibleChap, myAnnotation.getLine());
                        //do delayed scroll
                        final float f = findPosition;
                        bibleScrollView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The character offset is converted with the layout in place when
                                // this runs, after any text replaced by updateContent above.
                                float pos = MyTextView.getScrollPositionForOffset(bibleTextView, f);
                                bibleScrollView.scrollTo(0, (int) pos);
                            }
                        }, 100);
                    }
                });
            }
        }
    }

    private void handleLinkClickedBack(MyAnnotation myAnnotation) {
        // Only Bible annotations are undone; other kinds are popped from the history without any
        // effect.
        if (myAnnotation.isBible()) {
            // Each branch puts back the view the link was clicked from: a part introduction, a
            // book introduction or a chapter.
            if (myAnnotation.isBiblePartIntro()) {
                biblePartId = myAnnotation.getPartOrigin();
                biblePartBook = myAnnotation.getBookOrigin();
                bibleBook = -1;
                bibleChap = -1;
                updateContent(DataProvider.getBiblePartIntroduction(biblePartId),
                        BibleConsts.getBookTitleLong(biblePartBook), BibleConsts.getPartTitle(biblePartBook));
            } else if (myAnnotation.isBibleBookIntro()) {
                bibleBook = myAnnotation.getBookOrigin();
                bibleChap = -1;
                updateContent(DataProvider.getBibleBookIntroduction(bibleBook),
                        BibleConsts.getBookTitleLong(bibleBook), BibleConsts.getTitleOfBookIntroduction(bibleBook));
            } else {
                bibleBook = myAnnotation.getBookOrigin();
                bibleChap = myAnnotation.getChapterOrigin();
                updateContent();
            }
            // The cursor position was stored on the annotation in doAnnotationsAndSetText, so the
            // view returns to where the link sat in the origin text.
            final int f = myAnnotation.getCursorPosition();
            // The scroll is posted so the offset is turned into a position after the rebuilt text
            // has been laid out.
            bibleScrollView.post(new Runnable() {
                @Override
                public void run() {
                    float findPosition = MyTextView.getScrollPositionForOffset(bibleTextView, f);
                    bibleScrollView.scrollTo(0, (int) findPosition);
                }
            });
            // The bars are shown again after going back.
            BarAnimationHelper.show();
        }
    }

    public void updateContent() {
        bibleScrollView.scrollTo(0, 0);
        // A search value is used for one chapter load only and is cleared afterwards, so later
        // navigation shows the chapter without search highlighting.
        if (bibleSearchValue == null)
            updateContent(DataProvider.getBibleChapter(bibleBook, bibleChap), BibleConsts.getBookTitleLong(bibleBook), (bibleChap + 1) + "");
        else {
            updateContent(DataProvider.getBibleChapter(bibleBook, bibleChap, bibleSearchValue), BibleConsts.getBookTitleLong(bibleBook), (bibleChap + 1) + "");
            bibleSearchValue = null;
        }
    }

    public void updateContent(String html, String bookTitle, String chapTitle) {
        //scroll view up default
        bibleScrollView.scrollTo(0, 0);
        //remember chapter state
        SettingsHelper.saveSetting("bibleBook", bibleBook);
        SettingsHelper.saveSetting("bibleChap", bibleChap);
        SettingsHelper.saveSetting("biblePartBook", biblePartBook);
        // The part is stored by ordinal, and createDataFields reads it back with
        // BIBLE_PART.valueOf.
        SettingsHelper.saveSetting("biblePartId", biblePartId.ordinal());
        //update title
        bibleBookTitleButton.setText(bookTitle);
        bibleChapTitleButton.setText(chapTitle);
        // The titles are set before the text, and the text replaces any earlier spans, including a
        // line highlight.
        doAnnotationsAndSetText(html);
    }

    private void doAnnotationsAndSetText(String text) {
        // Span positions are measured in the cleaned text, which must match the characters that
        // Html.fromHtml displays.
        String stextClean = DataProvider.cleanHtmlText(text);
        //get html text
        SpannableString spanText = new SpannableString(Html.fromHtml(text));
        //prepare start search index
        int position_t = DataProvider.getBibleAnnotationOffsetAfterTitle(text);
        //cut text
        String text_c = text.substring(position_t);
        //create regex
        Vector<MyAnnotation> myAnnotations = new Vector<>();
        // Each non-greedy bold element becomes one annotation, in document order.
        Pattern p_chap = Pattern.compile("<b>.*?</b>");
        Matcher m_chap = p_chap.matcher(text_c);
        MyAnnotation annotation;
        while (m_chap.find()) {
            // The annotation constructor follows the display mode: part introduction, book
            // introduction or chapter.
            if (bibleChap == -1) {
                if (bibleBook == -1)
                    annotation = new MyAnnotation(m_chap.group(), biblePartBook, biblePartId);
                else
                    annotation = new MyAnnotation(m_chap.group(), bibleBook);
            } else
                annotation = new MyAnnotation(m_chap.group(), bibleBook, bibleChap);
            myAnnotations.add(annotation);
        }
        //link every annotation at its position in the clean text
        int position = -1;
        for (MyAnnotation myAnnotation : myAnnotations) {
            // Broken annotations get no span and do not move the search position.
            if (myAnnotation.isBroken()) continue;
            InternalURLSpan span = new InternalURLSpan();
            span.myAnnotation = myAnnotation;
            //search link in clean text
            position = stextClean.indexOf(myAnnotation.getText(), position + 1);
            span.myAnnotation.setCursorPosition(position);
            //skip annotations that can't be placed in the text
            try {
                // An out-of-range span is skipped by swallowing the exception, so the remaining
                // annotations are still linked.
                spanText.setSpan(span,
                        span.myAnnotation.getCursorPosition(),
                        span.myAnnotation.getCursorPosition() + myAnnotation.getText().length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception ignored) {
            }
            //for a bottom annotation also create the top link pointing to it
            if (myAnnotation.isBibleInnerBottom()) {
                int position_inner = DataProvider.getBibleOffsetForWholeLine(myAnnotation.getBookOrigin(), myAnnotation.getChapterOrigin(), myAnnotation.getLine());
                InternalURLSpan span2 = new InternalURLSpan();
                span2.myAnnotation = new MyAnnotation(
                        myAnnotation.getBook(),
                        myAnnotation.getChapter(),
                        myAnnotation.getLineText(),
                        position_inner,
                        myAnnotation.getCursorPosition());
                span2.myAnnotation.setText(span.myAnnotation.getText());
                span.myAnnotation.setToAnnotationPosition(position_inner);
                // The span starts one character before the line offset, clamped to 0, unless that
                // character is a newline, in which case it starts at the offset itself.
                int spannableStart = position_inner - 1;
                if (spannableStart < 0) spannableStart = 0;
                else if (spanText.toString().charAt(spannableStart) == '\n') spannableStart++;
                // The span covers the line label plus one character; for example, a line offset of
                // 200 with label "12" gives a span from 199 to 203 when character 199 is not a
                // newline.
                int addon = myAnnotation.getLineText().length() + 1;
                //skip annotations that can't be placed in the text
                try {
                    spanText.setSpan(span2, Math.max(0, spannableStart), position_inner + addon, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (Exception ignored) {
                }
            }
        }
        //set text back
        TextHelper.setText(bibleTextView, spanText);
    }

    //inner class to handle link
    class InternalURLSpan extends ClickableSpan {
        /**
         * Set when the span is created in doAnnotationsAndSetText; a bottom link's jump target and
         * cursor position are recorded on it there as well.
         */
        public MyAnnotation myAnnotation;

        @Override
        public void onClick(View view) {
            // The annotation is pushed before navigating, so back can return to where the link was
            // clicked.
            annotationsHistory.add(myAnnotation);
            handleLinkClicked(myAnnotation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The history is used only on the text page; on the list pages, back goes to the
            // default handling.
            if (bibleViewFlipper.getDisplayedChild() == 0) {
                int pos = annotationsHistory.size();
                if (pos != 0) {
                    // The newest annotation is popped and its origin restored, and the key is not
                    // passed to the default handling.
                    MyAnnotation myAnnotation = annotationsHistory.remove(pos - 1);
                    handleLinkClickedBack(myAnnotation);
                    return false;
                }
            }
        }
        // With an empty history, or on another page, the default back handling runs.
        return super.onKeyDown(keyCode, event);
    }
}
