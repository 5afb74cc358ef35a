/*
 * Runs a case-insensitive phrase search over the chapters of the Old Testament, the New Testament
 * or both, and lists each hit as an HTML snippet that opens its chapter at the match. A dialog
 * collects the phrase and the testament choices. search() then shows a progress dialog and starts
 * a worker thread running doSearch(), which reports back through two Handlers. The worker and the
 * UI share looksResultVector, looksSearchValue and the volatile looksSearchBreakFlag, which stays
 * true while the scan may continue. Results are saved as four parallel arrays and rebuilt on
 * restore, so onActivityShowed can show them again instead of reopening the dialog.
 */
package com.fensara.biblia.controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fensara.biblia.R;
import com.fensara.biblia.data.BibleConsts;
import com.fensara.biblia.data.DataProvider;
import com.fensara.biblia.data.DataRepository;
import com.fensara.biblia.utils.enums.VIEW;
import com.fensara.biblia.utils.helpers.DialogHelper;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.utils.helpers.ThemeHelper;
import com.fensara.biblia.utils.views.MyActivity;
import com.fensara.biblia.utils.views.MyToast;

import java.io.Serializable;
import java.util.Locale;
import java.util.Vector;

public class LooksController extends MyActivity {
    /**
     * Widoki na ekranie
     */
    private ListView looksListView;
    /**
     * Found in onCreateOptionsMenu. It shows the searching text while the dialog is open and the
     * results-for text once a phrase is accepted or restored.
     */
    private Button looksTitleButton;

    /**
     * Okno dialogowe z wprowadzeniem fraz szukanych
     */
    private AlertDialog looksSearchDialog;
    /**
     * Okno dialogowe z postępem szukania
     */
    private ProgressDialog looksProgressDialog;
    /**
     * Wskaźnik do zapamiętania wybranego z wyników wyszukiwania rozdziału
     */
    private int looksResultId;

    /**
     * Kontrolka potrzebna do zapamiętania scrollu po obrocie ekranu
     */
    private Parcelable looksParcelable;
    /**
     * Flaga mówiąca, czy Stan musi być odtworzony
     */

    private boolean looksRestoreNeededFlag;

    /**
     * Flaga pomagająca przerywać proces wyszukiwania
     */
    private volatile boolean looksSearchBreakFlag;

    /**
     * Handler - wskaźnik do thread'u pokazującego postęp wyszukiwania
     */
    private Handler looksProgressHandler;
    /**
     * Runnable - wskaźnik do podprocedury thread'u wskaźnik postępu
     */
    private Runnable looksUpdateProgressRunnable;
    /**
     * Handler - wskaźnik do thread'u pokazującego wyniki wyszukiwania
     */
    private Handler looksResultHandler;
    /**
     * Runnable - wskaźnik do podprocedury thread'u pokazującego wyniki
     */
    private Runnable looksUpdateResultsRunnable;

    /**
     * Wektor wyników filtrowania
     */
    private Vector<LooksResult> looksResultVector;

    /**
     * Poszukiwane wyrazy
     */
    public String looksSearchValue;
    /**
     * Flaga mówiąca o tym, czy szukać w księgach ze starego przymierza
     */
    private boolean looksSearchOldTestament;
    /**
     * Flaga mówiąca o tym, czy szukać w księgach z nowego przymierza
     */
    private boolean looksSearchNewTestament;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.looks_list);
        // createUiFields sets looksSearchBreakFlag to true and wires list taps.
        // createThreadsFields runs here on the UI thread, so its no-argument Handlers post back to
        // that thread.
        createUiFields();
        createThreadsFields();
        // Clears the restore flag and checks both testaments by default; onRestoreInstanceState,
        // which Android calls after onCreate, may set the flag again.
        createDataFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        super.onCreateOptionsMenu(optionsMenu);
        // looksTitleButton stays null until this runs, yet showDialog and onActivityShowed both
        // set its text.
        looksTitleButton = (Button) findViewById(R.id.ac_simple_title);
        looksTitleButton.setText(R.string.looks_search);
        looksTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the title reopens the search dialog, which also empties the current
                // result list.
                showDialog();
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A search still running leaves its loop after the current chapter.
        looksSearchBreakFlag = false;
        // Turns the repository cache back on, since doSearch switches it off for the length of a
        // scan and the screen may close mid-search.
        DataRepository.enableCache(true);
        // Either dialog field may still be null here if that dialog was never built.
        DialogHelper.dismiss(looksSearchDialog);
        DialogHelper.dismiss(looksProgressDialog);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState != null) {
            // Nothing is saved until a phrase has been accepted.
            if (looksSearchValue != null) {
                // Ustawienie flag
                outState.putBoolean("LooksRestoreNeeded", true);

                // Zapamiętanie scrolla list view
                outState.putParcelable("LooksParcelable", looksListView.onSaveInstanceState());

                // Stan algorytmu
                outState.putString("LooksSearchValue", looksSearchValue);
                // Stan interfejsu
                outState.putStringArray("LooksResultVectorTexts", getLooksResultTexts());
                // All four arrays come from the same vector in the same order, so index i of each
                // describes one result; getLooksResultVector joins them back by that index.
                outState.putIntArray("LooksResultVectorChaps", getLooksResultChaps());
                outState.putIntArray("LooksResultVectorBooks", getLooksResultBooks());
                outState.putIntArray("LooksResultVectorOffsets", getLooksResultOffsets());
            }
            super.onSaveInstanceState(outState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Plays the reverse of the slide used when BibleController was started from a result.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // getBoolean gives false when the key is absent, which happens whenever
        // onSaveInstanceState had no phrase; onActivityShowed then opens the dialog again.
        if (savedInstanceState != null) {
            // Ustawienie flagi
            looksRestoreNeededFlag = savedInstanceState.getBoolean("LooksRestoreNeeded");

            // Odtworzenie algorytmu
            if (looksRestoreNeededFlag) {
                // Zapisane znaczniki fraz szukanych
                looksSearchValue = savedInstanceState.getString("LooksSearchValue");
                // Zapisana pozycja przewijania
                looksParcelable = savedInstanceState.getParcelable("LooksParcelable");
                // Zapisana tablica wyników
                String[] looksResultVectorTexts = savedInstanceState.getStringArray("LooksResultVectorTexts");
                int[] looksResultVectorChaps = savedInstanceState.getIntArray("LooksResultVectorChaps");
                int[] looksResultVectorBooks = savedInstanceState.getIntArray("LooksResultVectorBooks");
                int[] looksResultVectorOffsets = savedInstanceState.getIntArray("LooksResultVectorOffsets");
                // The scroll state kept in looksParcelable is applied later, in onActivityShowed,
                // once the adapter has been rebuilt.
                looksResultVector = getLooksResultVector(looksResultVectorBooks, looksResultVectorChaps, looksResultVectorOffsets, looksResultVectorTexts);
            }
        }
    }

    /**
     * Uses the text array's length as the count, so the other three arrays need at least as many
     * entries, which holds when they come from onSaveInstanceState.
     */
    private Vector<LooksResult> getLooksResultVector(int[] looksResultVectorBooks, int[] looksResultVectorChaps, int[] looksResultVectorOffsets, String[] looksResultVectorTexts) {
        Vector<LooksResult> result = new Vector<LooksResult>();
        for (int i = 0; i < looksResultVectorTexts.length; i++) {
            result.add(new LooksResult(looksResultVectorBooks[i], looksResultVectorChaps[i], looksResultVectorOffsets[i], looksResultVectorTexts[i]));
        }
        return result;
    }

    @Override
    public void onActivityShowed() {
        if (looksRestoreNeededFlag) {
            // The restore path shows the saved phrase, rebuilds the adapter from the restored
            // vector, and only then hands the saved scroll state to the list, so the position
            // refers to the rebuilt items.
            looksTitleButton.setText(String.format(getString(R.string.looks_resultsFor), looksSearchValue));
            updateResults();
            looksListView.onRestoreInstanceState(looksParcelable);
        } else {
            // With nothing to restore, the screen starts by asking for a phrase.
            showDialog();
        }
    }

    /**
     * Tworzenie pól danych
     */
    private void createDataFields() {
        looksRestoreNeededFlag = false;
        looksSearchOldTestament = true;
        looksSearchNewTestament = true;
    }

    /**
     * Tworzenie pól związanych z interfejsem
     */
    private void createUiFields() {
        // True lets the doSearch loop keep going; setting it to false stops a scan.
        looksSearchBreakFlag = true;
        looksListView = (ListView) findViewById(R.id.looks_list_view);
        looksListView.setTextFilterEnabled(true);
        looksListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // doSearch adds the looks_searchAgain placeholder only to an empty result list.
                // When the first entry carries that text, a tap reopens the dialog instead of
                // opening a chapter.
                if (looksResultVector.elementAt(0).getText().equals(getString(R.string.looks_searchAgain))) {
                    showDialog();
                } else {
                    looksResultId = position;
                    // Book, zero-based chapter, match offset in the cleaned chapter text and the
                    // phrase reach BibleController through settings, while the intent carries only
                    // VIEW.LOOK's ordinal. The phrase has already been lower-cased by doSearch.
                    SettingsHelper.saveSetting("bookOuter", looksResultVector.elementAt(looksResultId).getBook());
                    SettingsHelper.saveSetting("chapOuter", looksResultVector.elementAt(looksResultId).getChap());
                    SettingsHelper.saveSetting("searchOffset", looksResultVector.elementAt(looksResultId).getOffset());
                    SettingsHelper.saveSetting("searchValue", looksSearchValue);

                    Intent myIntent = new Intent(LooksController.this, BibleController.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("VIEW", VIEW.LOOK.ordinal());
                    myIntent.putExtras(bundle);
                    // onActivityResult ignores the request code and only plays the return animation.
                    startActivityForResult(myIntent, MenuController.BIBLE_REQUEST);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });
    }

    /**
     * Tworzenie thread'ów
     */
    private void createThreadsFields() {
        looksProgressHandler = new Handler();
        looksUpdateProgressRunnable = new Runnable() {
            @Override
            public void run() {
                // Each post from doSearch stands for one chapter read, matching the chapter count
                // used as the bar's maximum.
                looksProgressDialog.incrementProgressBy(1);
            }
        };
        looksResultHandler = new Handler();
        looksUpdateResultsRunnable = new Runnable() {
            @Override
            public void run() {
                // Rebuilds the whole adapter from looksResultVector, so each post shows all hits
                // gathered so far, not only the newest ones.
                updateResults();
            }
        };
    }

    /**
     * Rozpoczęcie szukania
     */
    private void search() {
        looksProgressDialog = new ProgressDialog(this);
        // With this set, Back does not cancel the dialog by itself; the key listener below handles
        // Back.
        looksProgressDialog.setCancelable(false);
        looksProgressDialog.setTitle(getString(R.string.looks_searching));
        looksProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        looksProgressDialog.setProgress(0);

        // maximum is the number of chapters in the same book range doSearch picks. Old only runs
        // from the first Old Testament book up to, but not including, the first New Testament
        // book; new only runs up to getNumberOfBooks; both cover the whole range. With neither box
        // checked it would stay 0, but the positive button in showDialog refuses that case.
        int maximum = 0;
        if (looksSearchOldTestament && !looksSearchNewTestament) {
            for (int i = BibleConsts.getFirstBookOfOldTestamentId(); i < BibleConsts.getFirstBookOfNewTestamentId(); i++) {
                maximum += BibleConsts.getNumberOfChapters(i);
            }
        }
        if (looksSearchNewTestament && !looksSearchOldTestament) {
            for (int i = BibleConsts.getFirstBookOfNewTestamentId(); i < BibleConsts.getNumberOfBooks(); i++) {
                maximum += BibleConsts.getNumberOfChapters(i);
            }
        }
        if (looksSearchNewTestament && looksSearchOldTestament) {
            for (int i = BibleConsts.getFirstBookOfOldTestamentId(); i < BibleConsts.getNumberOfBooks(); i++) {
                maximum += BibleConsts.getNumberOfChapters(i);
            }
        }
        looksProgressDialog.setMax(maximum);

        looksProgressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The worker sees the flag at its next loop check, so it finishes its current
                // chapter, then re-enables the cache and posts the final list. Returning false
                // leaves the key to default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    looksSearchBreakFlag = false;
                    DialogHelper.dismiss(dialog);
                    DataRepository.enableCache(true);
                }
                return false;
            }
        });
        DialogHelper.show(this, looksProgressDialog);

        // The scan runs on its own thread so the UI thread is not blocked while chapters are read.
        Thread th = new Thread() {
            public void run() {
                doSearch();
            }
        };
        th.start();
    }

    /**
     * Wyszukiwanie w Biblii
     */
    private void doSearch() {
        // Replaced rather than cleared, so each search starts from an empty list.
        looksResultVector = new Vector<LooksResult>();
        // Rozdział
        int chap;
        // Indeks książki
        int book;
        // Indeks startowej i końcowej książki wyszukiwania
        int start, end;
        // Ustawienie księgi startowej i końcowej
        start = 0;
        // start is inclusive and end is exclusive; the three cases mirror the range used for the
        // progress maximum in search().
        end = 0;
        if (looksSearchOldTestament && !looksSearchNewTestament) {
            start = BibleConsts.getFirstBookOfOldTestamentId();
            end = BibleConsts.getFirstBookOfNewTestamentId();
        }
        if (looksSearchNewTestament && !looksSearchOldTestament) {
            start = BibleConsts.getFirstBookOfNewTestamentId();
            end = BibleConsts.getNumberOfBooks();
        }
        if (looksSearchNewTestament && looksSearchOldTestament) {
            start = BibleConsts.getFirstBookOfOldTestamentId();
            end = BibleConsts.getNumberOfBooks();
        }
        // Ustawienie indeksów na start
        book = start;
        // chap is zero-based and shows as chap + 1 in snippets.
        chap = 0;
        // Zawartość rozdziału zrzutowana do małych liter
        String chapter;
        // Indeks początku "komentarzy i odnośników"
        int annoBeg;
        // Ustawienie flagi przerwania
        looksSearchBreakFlag = true;
        // Rozmiar fraz szukanych
        int searchValueLength = looksSearchValue.length();
        // Wyłączenie obsługi cache
        DataRepository.enableCache(false);
        // This runs on the worker thread started in search(). All UI work goes through the two
        // Handlers, which are bound to the UI thread because onCreate creates them. The loop goes
        // on while looksSearchBreakFlag is true; the back key, a failed list update or the screen's
        // end sets it to false.
        do {
            // Żeby radzić sobie z wielkimi/ małymi literami
            Locale pl = new Locale("pl", "pl_PL");
            // Wczytanie rozdziału
            String htmlText = DataProvider.getBibleChapter(book, chap);
            // Zamiana zawartości na małe litery
            chapter = htmlText.toLowerCase(pl);
            // Usunięcie "komentarzy i odnośników"
            annoBeg = DataProvider.getBibleAnnotationOffsetBeforeTitle(htmlText);
            if (annoBeg != -1) {
                chapter = chapter.substring(0, annoBeg);
            }
            // Zamiana szukanej frazy na małe litery
            looksSearchValue = looksSearchValue.toLowerCase(pl);
            // The phrase is lowered with the same locale, so the comparison ignores case. Because
            // the field is overwritten, the saved and passed-on phrase is lower-case. Only a
            // chapter that passes this quick check on the raw HTML is cleaned and scanned again,
            // so stored offsets refer to the cleaned text.
            if (chapter.contains(looksSearchValue)) {
                // Znalezione w tym rozdziale - zapamiętać rozdziały do wyników i wyświetlić fragmenty
                int p = -1;

                htmlText = DataProvider.cleanHtmlText(htmlText);
                chapter = htmlText.toLowerCase(pl);
                // Usunięcie "komentarzy i odnośników"
                annoBeg = DataProvider.getBibleAnnotationOffsetBeforeTitleClean(htmlText);
                if (annoBeg != -1) {
                    chapter = chapter.substring(0, annoBeg);
                }
                do {
                    // Starting from p + 1 also finds overlapping hits: searching "aaa" in "aaaa"
                    // gives p = 0, then p = 1, then -1, which ends the loop.
                    p = chapter.indexOf(looksSearchValue, p + 1);
                    if (p == -1) {
                        break;
                    }
                    // Offsets from the lower-cased copy are cut from htmlText, so the snippet
                    // keeps its original letter case. Up to 100 characters of context are kept on
                    // each side, clamped to the text: with p = 40, length 5 and a 120-character
                    // text, before is [0, 40), found is [40, 45) and following is [45, 120).
                    String before = htmlText.substring((p - 100 > 0) ? (p - 100) : 0, p);
                    String found = htmlText.substring(p, p + searchValueLength);
                    String following = htmlText.substring(p + searchValueLength, (p + searchValueLength + 100 < htmlText.length()) ? p + searchValueLength + 100 : htmlText.length());
                    // The snippet is HTML: a bold heading with the one-based chapter and the
                    // book's long title, so chap 2 reads "3, ", followed by the context with the
                    // match in bold.
                    String text = "<b>" + (chap + 1) + ", " + BibleConsts.getBookTitleLong(book) + ":</b><br>..." + before + "<b>" + found + "</b>" + following + "...";
                    looksResultVector.add(new LooksResult(book, chap, p, text));
                } while (true);
                // Jeśli udało się to wrzucić do informacji, to to zatwierdzamy
                looksResultHandler.post(looksUpdateResultsRunnable);
            }
            // Dalej
            if (chap == BibleConsts.getNumberOfChapters(book) - 1) {
                // After a book's last chapter the scan moves to chapter 0 of the next book;
                // reaching end stops the loop before any chapter of that book is read.
                book++;
                chap = 0;
            } else {
                chap++;
            }
            if (book == end) {
                break;
            }

            // Progress is posted only after a chapter is read and the scan goes on to another one.
            looksProgressHandler.post(looksUpdateProgressRunnable);

        } while (looksSearchBreakFlag);
        // Włączenie obsługi cache
        DataRepository.enableCache(true);
        // Koniec pracy okna postępu
        DialogHelper.dismiss(looksProgressDialog);
        // Koniec wyszukiwania
        if (looksResultVector.size() == 0) {
            // With no hits, a single placeholder with -1 for book, chapter and offset fills the
            // list; the item click handler recognizes it by its text.
            looksResultVector.add(new LooksResult(-1, -1, -1, getString(R.string.looks_searchAgain)));
        }
        // This final refresh is posted whether the scan ended at the last book or was stopped.
        looksResultHandler.post(looksUpdateResultsRunnable);
    }

    /**
     * Procedura odświeżająca listę wyników
     */
    private void updateResults() {
        try {
            // The adapter's row count comes from a snapshot array of texts, while getItem reads
            // the live vector by position and returns Html.fromHtml output, so rows show bold
            // headings and matches.
            ArrayAdapter<Object> myAdapter = new ArrayAdapter<Object>(this, R.layout.look_list_item, getLooksResultTexts()) {
                @SuppressWarnings("deprecation")
                @Override
                public Object getItem(int position) {
                    return Html.fromHtml(looksResultVector.get(position).getText());
                }
            };
            looksListView.setAdapter(myAdapter);
        } catch (NullPointerException ex) {
            // A NullPointerException while building the adapter gets the same cleanup as Back
            // during a search: the loop flag is cleared, the progress dialog closed and the cache
            // re-enabled, plus a looks_tooMuch message.
            looksSearchBreakFlag = false;
            DialogHelper.dismiss(looksProgressDialog);
            DataRepository.enableCache(true);
            MyToast.showMessage(getApplicationContext(), R.string.looks_tooMuch);
        }
    }

    /**
     * Each of the four getters walks looksResultVector in order and copies one property, so the
     * arrays stay index-aligned for saving.
     */
    private String[] getLooksResultTexts() {
        String[] result = new String[looksResultVector.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = looksResultVector.get(i).getText();
        }
        return result;
    }

    private int[] getLooksResultChaps() {
        int[] result = new int[looksResultVector.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = looksResultVector.get(i).getChap();
        }
        return result;
    }

    private int[] getLooksResultBooks() {
        int[] result = new int[looksResultVector.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = looksResultVector.get(i).getBook();
        }
        return result;
    }

    /**
     * The placeholder entry contributes an offset of -1.
     */
    private int[] getLooksResultOffsets() {
        int[] result = new int[looksResultVector.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = looksResultVector.get(i).getOffset();
        }
        return result;
    }

    /**
     * Okno dialogowe Szukanie
     */
    private void showDialog() {
        // Opening the dialog first empties the list, by setting a fresh vector and posting a
        // refresh, so old results do not stay behind the dialog.
        looksTitleButton.setText(getString(R.string.looks_searching));
        looksResultVector = new Vector<LooksResult>();
        looksResultHandler.post(looksUpdateResultsRunnable);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setPadding(15, 15, 15, 15);
        /**
         * EditBox z wyrazem szukanym
         */
        final EditText editText = new EditText(this);
        editText.setSingleLine(true);
        editText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The search key on the keyboard, Done, or an Enter key-down all act like a tap on the
        // positive button.
        editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE || (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Same action as pressing OK button
                    looksSearchDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    return true;
                } else {
                    return false;
                }
            }
        });
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Posting runs showSoftInput on a later pass of the UI thread rather than inside
                // the focus callback.
                editText.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });

        // A previous phrase that is non-null and non-empty is offered again for editing.
        if (looksSearchValue != null) {
            // Wypełnienie szukanego ciągu
            if (!looksSearchValue.equals("")) {
                editText.setText(looksSearchValue);
            }
        }
        editText.requestFocus();
        linearLayout.addView(editText);

        // The Old Testament box sits in its own padded layout to add vertical space around it.
        LinearLayout linearLayoutFixPadding = new LinearLayout(this);
        linearLayoutFixPadding.setPadding(0, 15, 0, 15);
        /**
         * szukać w Starym Testamencie?
         */
        final CheckBox checkBoxOld = new CheckBox(this);
        checkBoxOld.setText(getString(R.string.bible_oldTestament));
        checkBoxOld.setChecked(looksSearchOldTestament);
        linearLayoutFixPadding.addView(checkBoxOld);
        linearLayout.addView(linearLayoutFixPadding);
        /**
         * szukać w Nowym Testamencie?
         */
        final CheckBox checkBoxNew = new CheckBox(this);
        checkBoxNew.setText(getString(R.string.bible_newTestament));
        checkBoxNew.setChecked(looksSearchNewTestament);
        linearLayout.addView(checkBoxNew);

        AlertDialog.Builder alert;
        // On API 11 and later the dialog follows the app's day or night theme and the three
        // controls get matching text colours; older versions use the default builder and colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if (ThemeHelper.getSelectedTheme() == ThemeHelper.THEME_DAY) {
                alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT);
                checkBoxOld.setTextColor(getResources().getColor(R.color.textDay));
                checkBoxNew.setTextColor(getResources().getColor(R.color.textDay));
                editText.setTextColor(getResources().getColor(R.color.textDay));
            } else {
                alert = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
                checkBoxOld.setTextColor(getResources().getColor(R.color.textNight));
                checkBoxNew.setTextColor(getResources().getColor(R.color.textNight));
                editText.setTextColor(getResources().getColor(R.color.textNight));
            }
        } else {
            alert = new AlertDialog.Builder(this);
        }

        alert.setView(linearLayout);
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back in the phrase dialog closes the whole screen, not just the dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    DialogHelper.dismiss(dialog);
                    finish();
                }
                return false;
            }
        });
        alert.setTitle(getString(R.string.looks_keyword));

        alert.setPositiveButton(getString(R.string.looks_search), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // At least one testament must be checked and the trimmed phrase must be three or
                // more characters long. For example, "  ab " trims to "ab", length 2, so a toast
                // is shown and the screen closes, as it does for the other failure.
                String mSearchValue = editText.getText().toString().trim();
                if (checkBoxOld.isChecked() || (checkBoxNew.isChecked())) {
                    if (mSearchValue.length() < 3) {
                        MyToast.showMessage(getApplicationContext(), R.string.looks_atLeast3Char);
                        DialogHelper.dismiss(dialog);
                        finish();
                    } else {
                        InputMethodManager imgr = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        // The phrase and both box states are stored only after both checks pass,
                        // so a later showDialog starts from them.
                        looksSearchValue = mSearchValue;
                        looksTitleButton.setText(String.format(getString(R.string.looks_resultsFor), looksSearchValue));
                        // Stare Przymierze?
                        looksSearchOldTestament = checkBoxOld.isChecked();
                        // Nowe Przymierze?
                        looksSearchNewTestament = checkBoxNew.isChecked();
                        // Szukane
                        search();
                    }
                } else {
                    MyToast.showMessage(getApplicationContext(), R.string.looks_selectTestament);
                    DialogHelper.dismiss(dialog);
                    finish();
                }
            }
        });
        // Cancel and any other cancellation of the dialog also close the screen.
        alert.setNegativeButton(getString(R.string.action_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                DialogHelper.dismiss(dialog);
                finish();
            }
        });
        alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                DialogHelper.dismiss(dialog);
                finish();
            }
        });
        looksSearchDialog = alert.create();
        DialogHelper.show(this, looksSearchDialog);
    }


    /**
     * One search hit: zero-based book and chapter, the match offset in the cleaned chapter text,
     * and the HTML snippet shown in the list.
     */
    public class LooksResult implements Serializable {
        private static final long serialVersionUID = 2680286772285573421L;
        private int book;
        private int chap;
        private int offset;
        private String text;

        public LooksResult(int book, int chap, int offset, String text) {
            this.book = book;
            this.chap = chap;
            this.offset = offset;
            this.text = text;
        }

        public int getBook() {
            return book;
        }

        public int getChap() {
            return chap;
        }

        public int getOffset() {
            return offset;
        }

        public String getText() {
            return text;
        }
    }

}
