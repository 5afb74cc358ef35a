/*
 * Shows today's breviary as a list of named hours; picking one downloads that hour's HTML and
 * displays it in a scrollable text view. The view flipper holds the list as child 1 and the text
 * as child 0. An item click stores the index, shows a progress dialog and starts a worker thread.
 * The worker fetches the day's JSON, keeps the chosen entry or an error message in
 * breviaryPartText, and posts one shared runnable to a handler. That runnable renders the text on
 * the UI thread and dismisses the dialog. The text, part index and scroll offset survive
 * recreation through the saved-state bundle.
 */
package com.fensara.biblia.controllers;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.fensara.biblia.R;
import com.fensara.biblia.utils.helpers.AnimationsHelper;
import com.fensara.biblia.utils.helpers.BarAnimationHelper;
import com.fensara.biblia.utils.helpers.DialogHelper;
import com.fensara.biblia.utils.helpers.TextHelper;
import com.fensara.biblia.utils.views.MyActivity;
import com.fensara.biblia.utils.views.MyScrollView;
import com.fensara.biblia.utils.views.MyTextView;
import com.fensara.biblia.utils.views.MyViewFlipper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity for the breviary screen.
 */
public class BreviaryController extends MyActivity {

    private MyTextView breviaryTextView;
    private MyScrollView breviaryScrollView;
    private MyViewFlipper breviaryViewFlipper;
    private Handler breviaryHandler;
    private Runnable breviaryUpdateResultsRunnable;
    private ProgressDialog breviaryDownloadingDialog;
    private String[] breviaryPartsNames;
    private String[] breviaryRomanNumeralsTranslator;
    private Button breviaryTitleButton;
    /**
     * Index into breviaryPartsNames and into the server's "hours" array; it starts at -1 until a
     * part is chosen or restored.
     */
    private int breviaryCurrentPartId;
    /**
     * When true, the render runnable scrolls to breviaryRestoredOffset instead of the top.
     */
    private boolean breviaryRestoreNeededFlag;
    private float breviaryRestoredOffset;
    private String breviaryForTodayText;
    private String breviaryPartText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // createDataFields must run before createUiFields, because the list adapter is built from
        // breviaryPartsNames.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.breviary);

        createDataFields();

        createUiFields();
        createThreadsFields();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu optionsMenu) {
        super.onCreateOptionsMenu(optionsMenu);

        breviaryTitleButton = (Button) findViewById(R.id.ac_simple_title);
        breviaryTitleButton.setText(R.string.breviary_today);

        breviaryTitleButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only while the text (child 0) is shown: resets the title to the "today" caption
                // and slides back to the list (child 1).
                if (breviaryViewFlipper.getDisplayedChild() == 0) {
                    breviaryTitleButton.setText(breviaryForTodayText);
                    AnimationsHelper.slideRight(breviaryViewFlipper, 1);
                }
            }
        });
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DialogHelper.dismiss(breviaryDownloadingDialog);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // State is saved only once some text has been loaded; otherwise the restore flag stays
        // unset and the list is shown again.
        if (savedInstanceState != null) {
            if (breviaryPartText != null) {
                savedInstanceState.putBoolean("BreviaryRestoreNeeded", true);
                // The pixel scroll position is turned into an offset relative to the text view, so
                // it can be reapplied after relayout via scrollToSavedOffset.
                float offset = MyTextView.getScrollOffsetForPosition(breviaryTextView, breviaryScrollView.getScrollY());
                savedInstanceState.putFloat("BreviaryOffset", offset);
                savedInstanceState.putInt("BreviaryPartNameId", breviaryCurrentPartId);
                savedInstanceState.putString("BreviaryPartText", breviaryPartText);
            }
            super.onSaveInstanceState(savedInstanceState);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // With no saved text, getBoolean returns false and the fields below keep their
            // defaults.
            breviaryRestoreNeededFlag = savedInstanceState.getBoolean("BreviaryRestoreNeeded");
            if (breviaryRestoreNeededFlag) {
                breviaryRestoredOffset = savedInstanceState.getFloat("BreviaryOffset");
                breviaryPartText = savedInstanceState.getString("BreviaryPartText");
                breviaryCurrentPartId = savedInstanceState.getInt("BreviaryPartNameId");
            }
        }
    }

    @Override
    public void onActivityShowed() {
        // Restoration is deferred to this callback; the saved text is re-rendered without a new
        // download, and the text page is shown.
        if (breviaryRestoreNeededFlag) {
            breviaryHandler.post(breviaryUpdateResultsRunnable);
            breviaryViewFlipper.setDisplayedChild(0);
        }
    }

    @Override
    public String getCurrentText() {
        return breviaryPartText;
    }


    private void createUiFields() {
        // main layout view flipper
        breviaryViewFlipper = (MyViewFlipper) findViewById(R.id.breviary_flipper);
        // Starts on the part list rather than the text page.
        breviaryViewFlipper.setDisplayedChild(1);

        // content
        breviaryTextView = (MyTextView) findViewById(R.id.breviary_text_view);
        TextHelper.configureTextViewSize(breviaryTextView);
        breviaryTextView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    BarAnimationHelper.show();
                }
                // Returning false leaves the touch to the scroll view, so scrolling still works
                // while the bar is shown.
                return false;
            }
        });
        breviaryScrollView = (MyScrollView) findViewById(R.id.breviary_text_scroll);
        breviaryScrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(int x, int y, int oldX, int oldY) {
                // The last argument is the maximum scroll distance: the content height minus the
                // viewport height.
                BarAnimationHelper.onScrollChanged(y, oldY, breviaryTextView.getHeight() - breviaryScrollView.getHeight());
            }
        });

        // list items
        ListView breviaryPartListView = (ListView) findViewById(R.id.breviary_list_view);
        breviaryPartListView.setAdapter(new ArrayAdapter<>(this, R.layout.list_item_child, breviaryPartsNames));
        breviaryPartListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // Clearing the flag makes the runnable scroll a freshly loaded part to the top.
                // For example, position 2 picks the third name here and entry 2 of "hours".
                breviaryRestoreNeededFlag = false;
                breviaryCurrentPartId = position;
                updateContent();
                AnimationsHelper.slideLeft(breviaryViewFlipper, 0);
            }

        });

        // buttons
        ImageButton breviaryPlusButton = (ImageButton) findViewById(R.id.breviary_text_bbar_plus);
        breviaryPlusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each press grows the text by 3 units and the minus button shrinks it by 3; the
                // limits are up to TextHelper.
                TextHelper.changeTextSize(breviaryTextView, 3);
            }
        });
        ImageButton breviaryMinusButton = (ImageButton) findViewById(R.id.breviary_text_bbar_minus);
        breviaryMinusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TextHelper.changeTextSize(breviaryTextView, -3);
            }
        });
    }

    private void createThreadsFields() {
        // Created on the thread running onCreate, so posted runnables run on the UI thread even
        // when posted from the download thread.
        breviaryHandler = new Handler();
        breviaryUpdateResultsRunnable = new Runnable() {
            @SuppressWarnings("deprecation")
            public void run() {

                // The part text is treated as HTML; error messages placed in the same field go
                // through the same path.
                Spanned spannedText = Html.fromHtml(breviaryPartText);

                TextHelper.setText(breviaryTextView, spannedText);
                // Uses breviaryCurrentPartId as an array index, so the runnable must not run while
                // it is still -1.
                breviaryTitleButton.setText(breviaryPartsNames[breviaryCurrentPartId]);

                if (!breviaryRestoreNeededFlag) {
                    breviaryScrollView.scrollTo(0, 0);
                } else {
                    breviaryScrollView.scrollToSavedOffset(breviaryRestoredOffset);
                }

                // Dismissing here closes the dialog for both successful and failed downloads,
                // because every outcome posts this runnable.
                DialogHelper.dismiss(breviaryDownloadingDialog);
            }
        };
    }

    private void createDataFields() {
        // List names
        breviaryPartsNames = new String[]{getString(R.string.breviary_invocation), getString(R.string.breviary_readings), getString(R.string.breviary_morning),
                getString(R.string.breviary_midMorning), getString(R.string.breviary_midday), getString(R.string.breviary_midAfternoon),
                getString(R.string.breviary_evening), getString(R.string.breviary_night)};

        // roman numerals translator
        breviaryRomanNumeralsTranslator = new String[]{"i", "ii", "iii", "iv", "v", "vi", "vii", "viii", "ix", "x", "xi", "xii"};

        // others
        breviaryForTodayText = this.getResources().getString(R.string.breviary_today);
        // Marks that no part has been selected yet.
        breviaryCurrentPartId = -1;
        breviaryRestoreNeededFlag = false;
    }

    private JSONArray getOfficeText(InputStream is) throws IOException {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line;
        // Lines are joined without separators; JSON does not depend on line breaks between tokens.
        while ((line = reader.readLine()) != null) {
            sb.append(line);
        }

        JSONArray array = null;
        try {
            array = new JSONArray(sb.toString());
        } catch (JSONException e) {
            // Malformed JSON is wrapped as IOException, so doBreviary reports it as a server
            // error.
            throw new IOException(e);
        }
        return array;

    }

    /**
     * Runs on a worker thread; off is the index of the hour to keep from the response.
     */
    private void doBreviary(int off) {
        try {
            // current date formatting
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            String currentDateAndTime = sdf.format(new Date());
            // The request asks for today's office in Polish; the date is passed as a query
            // parameter.
            String urlText = String.format("http://api2.prayer-service.example:80/api/breviary?date=%s&lang=pl", currentDateAndTime);

            URL url = new URL(urlText);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();

            InputStream is = connection.getInputStream();
            // Only the first object of the returned array is used; an empty array throws
            // JSONException, which the last catch handles.
            JSONObject jBreviary = getOfficeText(is).getJSONObject(0);

            is.close();
            // getString(off) throws JSONException if off is outside the "hours" array, which is
            // also reported as a server error.
            breviaryPartText = jBreviary.getJSONArray("hours").getString(off);
            breviaryHandler.post(breviaryUpdateResultsRunnable);
        } catch (SocketException | UnknownHostException s) {
            breviaryPartText = getString(R.string.net_anyNet);
            breviaryHandler.post(breviaryUpdateResultsRunnable);
        } catch (SSLException sl) {
            breviaryPartText = getString(R.string.net_errorNet);
            breviaryHandler.post(breviaryUpdateResultsRunnable);
        } catch (SecurityException se) {
            breviaryPartText = getString(R.string.net_errorPermission);
            breviaryHandler.post(breviaryUpdateResultsRunnable);
        } catch (NullPointerException ne) {
            breviaryPartText = getString(R.string.net_errorNull);
            breviaryHandler.post(breviaryUpdateResultsRunnable);
        } catch (IOException | JSONException e) {
            breviaryPartText = getString(R.string.net_errorServer);
            breviaryHandler.post(breviaryUpdateResultsRunnable);
        }
    }

    private void updateContent() {
        // A new dialog is created for each request; the field keeps the latest one so the runnable
        // and onDestroy dismiss it.
        breviaryDownloadingDialog = DialogHelper.getProgressDialog(this);
        DialogHelper.show(this, breviaryDownloadingDialog);

        // The network call runs off the UI thread, which Android requires; the result comes back
        // through breviaryHandler.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                doBreviary(breviaryCurrentPartId);
            }
        });
        thread.start();
    }
}
