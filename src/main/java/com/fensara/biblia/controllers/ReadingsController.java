/*
 * Shows the readings for the date held in readingsCalendar, lets the user move that date a day at
 * a time, jump to today or pick it in a dialog, and makes reference markers in the text clickable
 * so they open BibleController. updateContent is the central path: it sets the title, adds the
 * important-day heading for the date offset, fetches the text from DataProvider and hands it to
 * doAnnotationsAndSetText, which lays InternalURLSpan objects over bold fragments. Menu items
 * start a worker thread running doGoodies, which downloads JSON, builds HTML in prepareTextGoodies
 * and passes it back by posting readingsUpdateResultsRunnable through readingsHandler. The fields
 * readingsGoodiesText and readingsCurrentGoodies carry that result between the two threads, and
 * saved state keeps the date and scroll offset for onActivityShowed.
 */
package com.fensara.biblia.controllers;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;

import com.fensara.biblia.R;
import com.fensara.biblia.data.DataProvider;
import com.fensara.biblia.utils.enums.READINGS_GOODIES;
import com.fensara.biblia.utils.enums.VIEW;
import com.fensara.biblia.utils.helpers.BarAnimationHelper;
import com.fensara.biblia.utils.helpers.DialogHelper;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.utils.helpers.TextHelper;
import com.fensara.biblia.utils.helpers.ThemeHelper;
import com.fensara.biblia.utils.views.MyActivity;
import com.fensara.biblia.utils.views.MyAnnotation;
import com.fensara.biblia.utils.views.MyCalendar;
import com.fensara.biblia.utils.views.MyScrollView;
import com.fensara.biblia.utils.views.MyTextView;
import com.fensara.biblia.utils.views.MyToast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLException;

import org.json.JSONException;
import org.json.JSONObject;

public class ReadingsController extends MyActivity
{
	/**
	 * Controller data
	 */
	public MyCalendar readingsCalendar;
	/**
	 * Indexed in updateContent by readingsCalendar.getDateOffset() minus one, so offset 1 reads
	 * entry 0; an offset larger than the array length would throw.
	 */
	private String[] readingsImportantDaysNames;
	/**
	 * Set from the saved bundle in onRestoreInstanceState and read in onActivityShowed to choose
	 * between scrolling to the top and scrolling to readingsRestoredOffset.
	 */
	private boolean readingsRestoreNeededFlag;
	/**
	 * Value produced by MyTextView.getScrollOffsetForPosition when saving and handed back to
	 * scrollToSavedOffset.
	 */
	private float readingsRestoredOffset;

	/**
	 * UI elements
	 */
	public MyTextView readingsTextView;
	public ImageButton readingsLeftButton;
	public ImageButton readingsRightButton;
	private MyScrollView readingsScrollView;
	private Button readingTitleButton;
	private DatePickerDialog readingsDateDialog;
	/**
	 * A new instance is built for every download request; the result runnable dismisses whichever
	 * instance this field holds when it runs.
	 */
	private ProgressDialog readingsDownloadingDialog;
	private AlertDialog readingsGoodiesDialog;

	/**
	 * Threading elements
	 */
	private Handler readingsHandler;
	/**
	 * Reads readingsGoodiesText and readingsCurrentGoodies, which the worker thread writes before
	 * posting it, so both must be set before each post.
	 */
	private Runnable readingsUpdateResultsRunnable;
	private String readingsGoodiesText;
	private READINGS_GOODIES readingsCurrentGoodies;

	/**
	 * Creates controller
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// createDataFields runs before createUiFields because the date dialog is constructed from
		// readingsCalendar's year, month and day.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readings);
		createDataFields();
		createUiFields();
		createThreadsFields();
	}

	/**
	 * Creates controller menu
	 */
	@Override
    public boolean onCreateOptionsMenu(Menu optionsMenu)
    {
        super.onCreateOptionsMenu(optionsMenu);
    	// The title button is assigned only here, and updateContent sets its text, so
    	// updateContent depends on this method having run.
    	readingTitleButton = (Button)findViewById(R.id.ac_simple_title);
    	readingTitleButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view) 
			{
				DialogHelper.show(ReadingsController.this, readingsDateDialog);
			}
		});
	    return true;
	}
	
	/**
	 * Plays the back transition when returning from another controller
	 */
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Runs when BibleController, started by InternalURLSpan, returns, and plays the reverse of
		// the slide used when leaving.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	/**
	 * Dismisses controller dialogs when controller is destroyed
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		DialogHelper.dismiss(readingsDateDialog);
		DialogHelper.dismiss(readingsDownloadingDialog);
		DialogHelper.dismiss(readingsGoodiesDialog);
	}
	
	/**
	 * Saves controller data
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			savedInstanceState.putBoolean("ReadingsRestoreNeeded", true);
			// The pixel scroll position is turned into an offset through the text view before
			// storing, and scrollToSavedOffset converts it back on restore.
			float offset = MyTextView.getScrollOffsetForPosition(readingsTextView, readingsScrollView.getScrollY());
			savedInstanceState.putFloat("ReadingsOffset", offset);
			// The month is stored in MyCalendar's own numbering, which is one-based: the picker
			// code adds one before set and subtracts one when building the dialog.
			savedInstanceState.putInt("ReadingsDay", readingsCalendar.getDay());
			savedInstanceState.putInt("ReadingsMonth", readingsCalendar.getMonth());
			savedInstanceState.putInt("ReadingsYear", readingsCalendar.getYear());
			super.onSaveInstanceState(savedInstanceState);
		}
	}
	
	/**
	 * Restores controller data
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
		{
			// When the key is absent getBoolean returns false, so the stored offset and date are
			// ignored.
			readingsRestoreNeededFlag = savedInstanceState.getBoolean("ReadingsRestoreNeeded");
			if (readingsRestoreNeededFlag)
			{
				readingsRestoredOffset = savedInstanceState.getFloat("ReadingsOffset");
				int day = savedInstanceState.getInt("ReadingsDay");
				int month = savedInstanceState.getInt("ReadingsMonth");
				int year = savedInstanceState.getInt("ReadingsYear");
				readingsCalendar.set(year, month, day);
			}
		}
	}
	
	/**
	 * Handles controller menu item selection
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;
		
		switch (item.getItemId())
		{
			case R.id.om_saint:
				// Both download cases show the progress dialog on the UI thread before starting
				// the worker, and the posted runnable later dismisses it.
				readingsDownloadingDialog = DialogHelper.getProgressDialog(this);
				DialogHelper.show(this, readingsDownloadingDialog);
				Thread threadS = new Thread(new Runnable()
				{
					public void run()
					{
						doGoodies(READINGS_GOODIES.SAINT);
					}
				});
				threadS.start();
				break;

			case R.id.om_comment:
				readingsDownloadingDialog = DialogHelper.getProgressDialog(this);
				DialogHelper.show(this, readingsDownloadingDialog);
				Thread threadC = new Thread(new Runnable()
				{
					public void run()
					{
						doGoodies(READINGS_GOODIES.COMMENT);
					}
				});
				threadC.start();
				break;

			default:
				result = super.onOptionsItemSelected(item);
				break;
		}
		
		return result;
	}

	/**
	 * Returns text associated with controller
	 * @return Text associated with controller
	 */
	@Override
	public String getCurrentText()
	{
		// Returns only the readings text, without the important-day heading that updateContent
		// prepends.
		return DataProvider.getRead(readingsCalendar);
	}
	
	/**
	 * Updates content and scrolls text to the top or to the saved position
	 */
	@Override
	public void onActivityShowed()
	{
		// updateContent already scrolls to the top; the branch then either leaves it there or
		// jumps to the restored offset.
		updateContent();
		if (readingsRestoreNeededFlag == false)
			readingsScrollView.scrollTo(0, 0);
		else
			readingsScrollView.scrollToSavedOffset(readingsRestoredOffset);
	}
	
	/**
	 * Creates controller data
	 */
	private void createDataFields()
	{
		readingsImportantDaysNames = getResources().getStringArray(R.array.important_days);
		readingsRestoreNeededFlag = false;
		readingsCalendar = new MyCalendar();
	}
	
	/**
	 * Creates controller threads data
	 */
	private void createThreadsFields()
	{
		// A Handler built without a Looper binds to the calling thread's looper; onCreate runs on
		// the main thread, so posted runnables can touch dialogs safely.
		readingsHandler = new Handler();
		readingsUpdateResultsRunnable = new Runnable()
		{
			public void run()
			{
				// The text is either HTML from prepareTextGoodies or an error string set in
				// doGoodies; both pass through Html.fromHtml.
				Spanned spannedText = Html.fromHtml(readingsGoodiesText);
				DialogHelper.dismiss(readingsDownloadingDialog);
				readingsGoodiesDialog = DialogHelper.getReadingsGoodiesDialog(ReadingsController.this, spannedText, readingsCurrentGoodies);
				DialogHelper.show(ReadingsController.this, readingsGoodiesDialog);
			}
		};
	}
	
	/**
	 * Creates controller UI
	 */
	private void createUiFields()
	{
		//== Text view
		readingsTextView = (MyTextView)findViewById(R.id.readings_text_view);
		TextHelper.configureTextViewSize(readingsTextView);
		TextHelper.configureTextViewLinks(readingsTextView);
		readingsTextView.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				// Returning false lets the text view still handle the touch, so links and
				// scrolling keep working; lifting the finger only shows the bars.
				if (event.getAction() == MotionEvent.ACTION_UP)
					BarAnimationHelper.show();
				return false;
			}
		});
		//== Text view scroll
		readingsScrollView = (MyScrollView)findViewById(R.id.readings_text_scroll);
		readingsScrollView.setScrollViewListener(new MyScrollView.ScrollViewListener()
		{
			public void onScrollChanged(int x, int y, int oldX, int oldY)
			{
				// The third argument is the scroll range, for example a 3000 pixel text in an 800
				// pixel viewport gives 2200.
				BarAnimationHelper.onScrollChanged(y, oldY, (readingsTextView.getHeight() - readingsScrollView.getHeight()));
			}
		});
    	//== Date picker dialog
		DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener()
		{
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth)
			{
				// DatePicker months are zero-based and MyCalendar's are one-based, so a picked
				// month 2 becomes 3; the check uses a scratch calendar so an invalid pick leaves
				// readingsCalendar unchanged and only shows a toast.
				monthOfYear++;
				MyCalendar c = new MyCalendar();
				c.set(year, monthOfYear, dayOfMonth);
				if (MyCalendar.isValid(c) == true)
				{
					readingsCalendar.set(year, monthOfYear, dayOfMonth);
					updateContent();
				}
				else
				{
					MyToast.showMessage(ReadingsController.this, R.string.reads_anyReadsForDay);
				}
			}
		};
		// The themed constructor exists from Honeycomb on; the month is passed as getMonth() minus
		// one to match the picker's zero-based months.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			if (ThemeHelper.getSelectedTheme() == ThemeHelper.THEME_DAY)
				readingsDateDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, dateSetListener, readingsCalendar.getYear(), readingsCalendar.getMonth() - 1, readingsCalendar.getDay());
			else
				readingsDateDialog = new DatePickerDialog(this, DatePickerDialog.THEME_HOLO_DARK, dateSetListener, readingsCalendar.getYear(), readingsCalendar.getMonth() - 1, readingsCalendar.getDay());
        }
		else
		{
			readingsDateDialog = new DatePickerDialog(this, dateSetListener, readingsCalendar.getYear(), readingsCalendar.getMonth() - 1, readingsCalendar.getDay());
		}
    	//== Bottom bar
    	//== Today button
    	ImageButton readingsTodayButton = (ImageButton)findViewById(R.id.readings_text_bbar_today);
		readingsTodayButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// When today is not a valid date the click does nothing and shows no message;
				// otherwise readingsCalendar is replaced by the new instance.
				MyCalendar today = new MyCalendar();
				if (MyCalendar.isValid(today))
				{
					readingsCalendar = today;
					updateContent();
				}
			}
		});
		//== Left button
        readingsLeftButton = (ImageButton)findViewById(R.id.readings_text_bbar_left);
        readingsLeftButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// The day is stepped first and reverted when invalid, so at the first valid date
				// subtractDay makes it invalid, addDay restores it and the screen stays as it was.
				readingsCalendar.subtractDay();
				if (MyCalendar.isValid(readingsCalendar) == true)
					updateContent();
				else
					readingsCalendar.addDay();
			}
		});
		//== Right button
		readingsRightButton = (ImageButton)findViewById(R.id.readings_text_bbar_right);
		readingsRightButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Mirror of the left button: at the last valid date the added day is taken back.
				readingsCalendar.addDay();
				if (MyCalendar.isValid(readingsCalendar))
					updateContent();
				else
					readingsCalendar.subtractDay();
			}
		});
		ImageButton readingsPlusButton = (ImageButton)findViewById(R.id.readings_text_bbar_plus);
		readingsPlusButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Plus and minus change the size by the same 3.0 step in opposite directions
				// through TextHelper.
				TextHelper.changeTextSize(readingsTextView, 3.0f);
			}
		});
		ImageButton readingsMinusButton = (ImageButton)findViewById(R.id.readings_text_bbar_minus);
		readingsMinusButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				TextHelper.changeTextSize(readingsTextView, -3.0f);
			}
		});
	}

	/**
	 * Updates screen
	 */
	public void updateContent()
	{
		// Scrolling to the top first means each newly shown day starts at its beginning.
		readingsScrollView.scrollTo(0, 0);
		readingTitleButton.setText(readingsCalendar.getFriendlyString());
		// When the app is out of date or the date is invalid, a placeholder string replaces the
		// readings.
		if (MyCalendar.isAppOutOfDate() || (MyCalendar.isValid(readingsCalendar) == false))
		{
			TextHelper.setText(readingsTextView, Html.fromHtml(getString(R.string.common_anyText)));
		}
		else
		{
			// The heading is wrapped in bold and italic tags and followed by two line breaks
			// before the readings HTML.
			String importantDay = "<b><i>" + readingsImportantDaysNames[readingsCalendar.getDateOffset() - 1] + "</i></b><br><br>";
			String htmlText = importantDay + DataProvider.getRead(readingsCalendar);
			Spanned spannedText = Html.fromHtml(htmlText);
			doAnnotationsAndSetText(htmlText, spannedText);
		}
	}
	
	/**
	 * Does annotations and sets text into view
	 * @param htmlText Text with html symbols
	 * @param spannedText Text with html conversion
	 */
	private void doAnnotationsAndSetText(String htmlText, Spanned spannedText)
	{
		// The two entity replacements in s mirror the character replacements in flatSpannedText,
		// so text taken from the HTML can be found by indexOf in the rendered text.
		String s = htmlText.replace("&nbsp;", " ").replace("&ndash;", "-");
		// Each replace swaps one char for one char, so positions in flatSpannedText equal
		// positions in spannableText, where the spans are set.
		String flatSpannedText = spannedText.toString().replace('\u00A0', ' ').replace('\u2013', '-');
		
		SpannableString spannableText = new SpannableString(spannedText);

    	Vector<MyAnnotation> links = new Vector<MyAnnotation>();
		// The match is non-greedy, so "<b>A</b> x <b>B</b>" gives two matches; the heading from
		// updateContent also starts with a bold tag and is handed to MyAnnotation like any other
		// match.
		Pattern p_chap = Pattern.compile("<b>.*?</b>");
		Matcher m_chap = p_chap.matcher(s);
	    while (m_chap.find())
	    {
	    	MyAnnotation annotation = new MyAnnotation(m_chap.group(), readingsCalendar);
	    	links.add(annotation);
	    }

	    // Each search starts after the previous hit, so repeated identical references map to
	    // successive occurrences in order.
	    int lastIndex = -1;
	    for (MyAnnotation myAnnotation : links)
	    {
			if (myAnnotation.isBroken() == false)
			{
				InternalURLSpan span = new InternalURLSpan();
				span.myAnnotation = myAnnotation;
				// If the text is not found indexOf returns -1, setSpan throws, the catch skips
				// that annotation and lastIndex stays unchanged.
				int index = flatSpannedText.indexOf(myAnnotation.getText(), lastIndex + 1);
				span.myAnnotation.setCursorPosition(index);
				try
				{
					spannableText.setSpan(span, myAnnotation.getCursorPosition(), myAnnotation.getCursorPosition() + myAnnotation.getText().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					lastIndex = index;
				}
				catch (Exception ex) { }
			}
	    }
		TextHelper.setText(readingsTextView, spannableText);
	}
	
	/**
	 * Download readings goodies
	 * @param goodies Goodies to download (comment or saint)
	 */
	private void doGoodies(READINGS_GOODIES goodies)
	{
		try
		{
			// Written on the worker thread; the posted runnable reads it to choose the dialog
			// kind.
			readingsCurrentGoodies = goodies;
			
			// Prepare date and time
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			// The US locale keeps the year-month-day digits ASCII whatever the device locale is.
			String currentDateAndTime = sdf.format(readingsCalendar.getTimeInMillis());

			URL url = null;
			// The comment request puts the date in the path, the saint request passes it as a
			// query parameter.
			switch (goodies)
			{
				case COMMENT:
					url = new URL(String.format("http://api.readings.example:80/api/readings/%s/comment", currentDateAndTime));
					break;
				case SAINT:
					url = new URL(String.format("http://api.readings.example:80/api/saint?date=%s", currentDateAndTime));
					break;
			}

			// Connect and get stream
			HttpURLConnection connection = (HttpURLConnection)url.openConnection();
			connection.setRequestMethod("GET");
	        connection.connect();
			InputStream is = connection.getInputStream();
			
			// Extract Json
	        JSONObject jGoodies = getTextGoodies(is);
	    	is.close();
	        
	    	// Prepare text goodies
	        readingsGoodiesText = prepareTextGoodies(jGoodies, goodies);
	        // Each catch below also posts the runnable, so for every caught failure the progress
	        // dialog is replaced by a message; the narrower IOException subclasses come before
	        // IOException so they are matched first.
	        readingsHandler.post(readingsUpdateResultsRunnable);
		}
		catch (SocketException ex)
		{
			readingsGoodiesText = getString(R.string.net_anyNet);
			readingsHandler.post(readingsUpdateResultsRunnable);
		}
		catch (UnknownHostException ex)
		{
			readingsGoodiesText = getString(R.string.net_anyNet);
			readingsHandler.post(readingsUpdateResultsRunnable);
		}
		catch (SSLException ex)
		{
			readingsGoodiesText = getString(R.string.net_errorNet);
			readingsHandler.post(readingsUpdateResultsRunnable);
		}
		catch (SecurityException ex)
		{
			readingsGoodiesText = getString(R.string.net_errorPermission);
			readingsHandler.post(readingsUpdateResultsRunnable);
		}
		catch (IOException e)
		{
			e.printStackTrace();
			readingsGoodiesText = getString(R.string.net_errorServer);
			readingsHandler.post(readingsUpdateResultsRunnable);
		}
	}

	/**
	 * Prepares Html string to display for downloaded goodies
	 * @param jGoodies Json object from server request
	 * @param goodies Type of goodie
	 * @return Text for display
	 */
	private String prepareTextGoodies(JSONObject jGoodies, READINGS_GOODIES goodies)
	{
		String result;
		
		// Null means the body was not valid JSON.
		if (jGoodies == null)
		{
			result = getString(R.string.common_anyText);
		}
		else
		{
			String partial = "";
			try
			{
				if (goodies == READINGS_GOODIES.SAINT)
				{
					JSONObject saint = jGoodies;
					String name = saint.getString("name");
					String text = saint.getString("text");
					String sourceUrl = saint.getString("url");

					// Saint name
					partial = partial + "<b>\u017bycie " + name + "</b><br><br>";
					
					// Saint text
					partial = partial + text + "<br><br>";
					// A space goes after every dot and ". ." is collapsed twice so ellipses
					// survive: "..." becomes ". . . ", then ".. . ", then "... ".
					partial = partial.replace(".", ". ");
					partial = partial.replace(". .", "..");
					partial = partial.replace(". .", "..");
					// One pass only halves runs of spaces, so three spaces become two.
					partial = partial.replace("  ", " ");
					
					// Saint source url
					partial = partial + sourceUrl;
					partial = partial.replace("\u015aw\u015bw", "\u015aw");
				}
			
				if (goodies == READINGS_GOODIES.COMMENT)
				{
					JSONObject comment = jGoodies;
					String title = comment.getString("title");
					String text = comment.getString("text");
					String author = comment.getString("author");
					String sourceText = comment.getString("source_text");
					
					// Comment title
					partial = partial + "<b>" + title + "</b><br><br>";
					
					// Comment text
					partial = partial + text + "<br><br>";

					// Comment author
					partial = partial + "<b>" + author + "</b><br>";

					// Comment source text
					partial = partial + sourceText;
				}
				
				// Windows line ends are normalised first so each becomes a single br tag, with no
				// stray carriage return left.
				partial = partial.replace("\r\n", "\n");
				partial = partial.replace("\n", "<br>");
				result = partial;
			}
			catch (JSONException ex)
			{
				result = getString(R.string.common_anyText);
				// A missing key makes getString throw, giving the placeholder and returning before
				// the emptiness check.
				return result;
			}
			
			// When the HTML renders to nothing but whitespace, for example all fields empty, the
			// placeholder is shown instead.
			if (Html.fromHtml(result).toString().trim().length() == 0)
				result = getString(R.string.common_anyText);
		}

		return result;
	}

	/**
	 * Retrieves Json object from inputStream
	 * @param is InputStream to convert
	 * @return Parsed Json object, or null if the content is not valid Json
	 * @throws IOException If reading the stream fails
	 */
	private JSONObject getTextGoodies(InputStream is) throws IOException
	{
		// readLine drops line terminators and the lines are joined without a separator;
		// InputStreamReader without a charset uses the platform default, UTF-8 on Android.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null)
			sb.append(line);
		JSONObject object = null;
		// A parse failure yields null instead of an exception.
		try { object = new JSONObject(sb.toString());
		} catch (JSONException ex) { }
		return object;
	}
	
	/**
	 * Helper class - click to verses in bible text
	 */
	class InternalURLSpan extends ClickableSpan
	{
		/**
		 * Assigned in doAnnotationsAndSetText before the span is attached to the text.
		 */
		public MyAnnotation myAnnotation;

		@Override
		public void onClick(View widget)
		{
			// The target book, chapter and line travel through three setting keys; the intent
			// itself carries only the ordinal of VIEW.RANDOM.
			SettingsHelper.saveSetting("bookOuter", myAnnotation.getBook());
			SettingsHelper.saveSetting("chapOuter", myAnnotation.getChapter());
			SettingsHelper.saveSetting("lineOuter", myAnnotation.getLine());

			// Open activity
			Intent intent = new Intent(ReadingsController.this, BibleController.class);
			Bundle bundle = new Bundle();
			bundle.putInt("VIEW", VIEW.RANDOM.ordinal());
			intent.putExtras(bundle);
			startActivityForResult(intent, MenuController.BIBLE_REQUEST);
			// Slides in from the right, and onActivityResult plays the reverse animation on
			// return.
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
	}
}
