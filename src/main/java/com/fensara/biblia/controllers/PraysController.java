/*
 * Shows prayers: a JSON raw resource is parsed into category names and, per category, a list of
 * prayer entries that feed an expandable list. praysGroup and praysChild index into those two
 * collections; they are loaded from settings at creation, can be replaced by saved instance state,
 * and are updated and persisted when a list entry is tapped. updateContent fetches the chosen
 * entry's text through DataProvider, renders it as HTML in a scrolling text view and switches the
 * flipper to that page, while the title button switches back to the list. Scrolling and taps on
 * the text drive BarAnimationHelper.
 */
package com.fensara.biblia.controllers;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spanned;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import com.fensara.biblia.R;
import com.fensara.biblia.data.DataProvider;
import com.fensara.biblia.utils.helpers.AnimationsHelper;
import com.fensara.biblia.utils.helpers.BarAnimationHelper;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.utils.helpers.TextHelper;
import com.fensara.biblia.utils.views.MyActivity;
import com.fensara.biblia.utils.views.MyExpandableListAdapter;
import com.fensara.biblia.utils.views.MyExpandableListChild;
import com.fensara.biblia.utils.views.MyScrollView;
import com.fensara.biblia.utils.views.MyTextView;
import com.fensara.biblia.utils.views.MyViewFlipper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PraysController extends MyActivity {
	/**
	 * Keyed by category name in insertion order, so its iteration order matches praysGroupNames;
	 * each value lists that category's prayers in file order.
	 */
	private Map<String, List<MyExpandableListChild>> praysChildNames;
	private List<String> praysGroupNames;

	/**
	 * Set only from saved instance state; when true, onActivityShowed applies praysRestoredOffset
	 * instead of scrolling to the top.
	 */
	private boolean praysRestoreNeededFlag;
	private float praysRestoredOffset;
	public int praysGroup;
	public int praysChild;

	private Button praysTitleButton;
	private MyViewFlipper praysViewFlipper;
	private MyScrollView praysScrollView;
	private MyTextView praysTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prays);
		createDataFields();
		createUiFields();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		super.onCreateOptionsMenu(optionsMenu);
		// praysTitleButton is assigned only here, yet updateContent writes to it, so this menu
		// setup has to run before any content update.
		praysTitleButton = (Button) findViewById(R.id.ac_simple_title);
		praysTitleButton.setText(R.string.prays_selectText);
		praysTitleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The button acts only while the flipper shows child 0, the page updateContent
				// selects, and then returns to the list with the prompt text as title.
				if (praysViewFlipper.getDisplayedChild() == 0) {
					praysTitleButton.setText(R.string.prays_selectText);
					AnimationsHelper.slideRight(praysViewFlipper, 1);
				}
			}
		});
		return true;
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// super is called only inside this check, so a null bundle also skips the base class's
		// state saving.
		if (savedInstanceState != null) {
			savedInstanceState.putBoolean("PraysRestoreNeeded", true);
			// The pixel scrollY is converted through MyTextView.getScrollOffsetForPosition, and
			// onActivityShowed later hands the saved value to scrollToSavedOffset.
			float offset = MyTextView.getScrollOffsetForPosition(praysTextView, praysScrollView.getScrollY());
			savedInstanceState.putFloat("PraysOffset", offset);
			savedInstanceState.putInt("PraysGroup", praysGroup);
			savedInstanceState.putInt("PraysChild", praysChild);
			super.onSaveInstanceState(savedInstanceState);
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			praysRestoreNeededFlag = savedInstanceState.getBoolean("PraysRestoreNeeded");
			// Values are read only when the saved flag is set; otherwise the indexes loaded from
			// settings in createDataFields stay.
			if (praysRestoreNeededFlag) {
				praysRestoredOffset = savedInstanceState.getFloat("PraysOffset");
				praysGroup = savedInstanceState.getInt("PraysGroup");
				praysChild = savedInstanceState.getInt("PraysChild");
			}
		}
	}

	@Override
	public String getCurrentText() {
		// Same lookup as updateContent but without its fallback, so out-of-range indexes throw
		// here.
		return DataProvider.getPray(praysChildNames.get(praysGroupNames.get(praysGroup)).get(praysChild).id);
	}

	@Override
	public void onActivityShowed() {
		updateContent();
		// updateContent has already scrolled to the top, so the saved offset is applied only after
		// the new text is set.
		if (!praysRestoreNeededFlag)
			praysScrollView.scrollTo(0, 0);
		else
			praysScrollView.scrollToSavedOffset(praysRestoredOffset);
	}

	private void createDataFields() {
		createPraysData();
		// Both default to 0, the first prayer of the first category, when no setting was saved.
		praysChild = SettingsHelper.getInt("PraysChild", 0);
		praysGroup = SettingsHelper.getInt("PraysGroup", 0);
	}

	private void createUiFields() {
		praysViewFlipper = (MyViewFlipper) findViewById(R.id.prays_flipper);
		praysTextView = (MyTextView) findViewById(R.id.prays_text_view);
		TextHelper.configureTextViewSize(praysTextView);
		praysTextView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed so the scroll view still receives
				// it; only the finger-up event shows the bar.
				if (event.getAction() == MotionEvent.ACTION_UP)
					BarAnimationHelper.show();
				return false;
			}
		});

		praysScrollView = (MyScrollView) findViewById(R.id.prays_text_scroll);
		praysScrollView.setScrollViewListener(new MyScrollView.ScrollViewListener() {
			@Override
			public void onScrollChanged(int x, int y, int oldX, int oldY) {
				// The third argument is the largest scroll position: a 3000-pixel text in a
				// 1000-pixel viewport gives 2000.
				BarAnimationHelper.onScrollChanged(y, oldY, praysTextView.getHeight() - praysScrollView.getHeight());
			}
		});

		ExpandableListView praysListView = (ExpandableListView) findViewById(R.id.prays_list_view);
		final MyExpandableListAdapter expListAdapter = new MyExpandableListAdapter(this, praysGroupNames, praysChildNames, true);
		praysListView.setAdapter(expListAdapter);

		praysListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				praysGroup = groupPosition;
				praysChild = childPosition;
				// Persisting the indexes makes the next onCreate reopen the same prayer.
				SettingsHelper.saveSetting("PraysGroup", praysGroup);
				SettingsHelper.saveSetting("PraysChild", praysChild);
				updateContent();
				// Returning false reports the click as not consumed.
				return false;
			}
		});

		ImageButton bb_plus_p = (ImageButton) findViewById(R.id.prays_text_bbar_plus);
		bb_plus_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each press changes the text size by 3 units, up here and down on the minus
				// button, through TextHelper.
				TextHelper.changeTextSize(praysTextView, 3.0F);
			}
		});

		ImageButton bb_minus_p = (ImageButton) findViewById(R.id.prays_text_bbar_minus);
		bb_minus_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TextHelper.changeTextSize(praysTextView, -3.0F);
			}
		});
	}

	private void updateContent() {
		praysScrollView.scrollTo(0, 0);
		String prayText;
		AnimationsHelper.slideLeft(praysViewFlipper, 0);
		// Any failure of the lookup, such as stored indexes beyond the current data, resets the
		// selection to the first prayer, saves that and retries once.
		try {
			prayText = DataProvider.getPray(praysChildNames.get(praysGroupNames.get(praysGroup)).get(praysChild).id);
		} catch (Exception e) {
			praysGroup = 0;
			praysChild = 0;
			SettingsHelper.saveSetting("PraysGroup", praysGroup);
			SettingsHelper.saveSetting("PraysChild", praysChild);
			prayText = DataProvider.getPray(praysChildNames.get(praysGroupNames.get(praysGroup)).get(praysChild).id);
		}
		praysTitleButton.setText(praysChildNames.get(praysGroupNames.get(praysGroup)).get(praysChild).name);
		// The child's id names the raw resource that holds the prayer's HTML.
		Spanned spannedText = Html.fromHtml(prayText);
		TextHelper.setText(praysTextView, spannedText);
	}

	private void createPraysData() {
		praysChildNames = new LinkedHashMap<>();
		praysGroupNames = new ArrayList<>();

		final String jsonString = GetPraysJson();
		try {
			final JSONArray cats = new JSONArray(jsonString);
			// Expected shape: an array of categories, each with a name and a prays array whose
			// items have a name and a text; the text value becomes the child's second constructor
			// argument.
			for (int i = 0; i < cats.length(); ++i) {
				final JSONObject cat = cats.getJSONObject(i);
				final String catName = cat.getString("name");
				praysGroupNames.add(catName);
				ArrayList<MyExpandableListChild> children = new ArrayList<>();
				final JSONArray prays = cat.getJSONArray("prays");
				for (int j = 0; j < prays.length(); ++j) {
					JSONObject pray = prays.getJSONObject(j);
					String prayName = pray.getString("name");
					String textName = pray.getString("text");
					children.add(new MyExpandableListChild(prayName, textName));
				}
				// A repeated category name replaces the earlier list in the map while
				// praysGroupNames keeps both entries, so both groups show the last list.
				praysChildNames.put(catName, children);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@NonNull
	private String GetPraysJson() {
		// Reads the whole resource as UTF-8 into a StringWriter in chunks of up to 1024
		// characters.
		InputStream is = getResources().openRawResource(R.raw.prays);
		Writer writer = new StringWriter();
		char[] buffer = new char[1024];
		try {
			Reader reader;
			try {
				reader = new BufferedReader(new InputStreamReader(is, "utf8"));
				int n;
				while ((n = reader.read(buffer)) != -1) {
					writer.write(buffer, 0, n);
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} finally {
			// The input stream is closed whether or not reading succeeded.
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return writer.toString();
	}
}
