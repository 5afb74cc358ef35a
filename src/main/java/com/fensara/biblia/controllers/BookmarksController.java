/*
 * Lists the user's saved verse bookmarks and lets the user open one in BibleController, copy its
 * text or delete it, keeping the stored settings in step. onCreate first builds a Handler on the
 * main thread. It then starts a background thread that migrates older stored formats and reads
 * each "Nbookmarks" setting for N from 1 to "bookmarksCounter", posting the rows back through the
 * handler. Last, it builds the RecyclerView adapter over the shared bookmarksVector. The adapter
 * and the controller share that vector and bookmarksCounter, and a counter of 0 marks the single
 * placeholder row.
 */
package com.fensara.biblia.controllers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.fensara.biblia.R;
import com.fensara.biblia.data.BibleConsts;
import com.fensara.biblia.data.DataProvider;
import com.fensara.biblia.utils.enums.VIEW;
import com.fensara.biblia.utils.helpers.ClipboardHelper;
import com.fensara.biblia.utils.helpers.DialogHelper;
import com.fensara.biblia.utils.helpers.SettingsHelper;
import com.fensara.biblia.utils.helpers.ThemeHelper;
import com.fensara.biblia.utils.views.MyActivity;
import com.fensara.biblia.utils.views.MyToast;

import java.util.List;
import java.util.Vector;

@SuppressWarnings("unused")
public class BookmarksController extends MyActivity {

	/**
	 * Holds the number of listed bookmarks, not the list size, so it is 0 while the placeholder is
	 * shown.
	 */
	public int bookmarksCounter;
	/**
	 * Kept so onDestroy can dismiss the latest delete confirmation; each showDeleteDialog call
	 * replaces it.
	 */
	private AlertDialog bookmarksDeleteDialog;
	/**
	 * The list backing the adapter; rows are added to it only inside runnables on the main thread
	 * and removed in deleteBookmark.
	 */
	private Vector<Bookmark> bookmarksVector;
	private BookmarksAdapter bookmarksCustomAdapter;
	private ProgressDialog bookmarksLoadingDialog;
	/**
	 * Created on the main thread in createThreadsFields, so runnables posted from the loader
	 * thread run there; it must exist before createDataFields starts that thread.
	 */
	private Handler bookmarksHandler;
	private Runnable bookmarksUpdateResultsRunnable;

	// ---[ HACK ]---------------------------------------------------------------------------------------------------------------------------------------
	private static final String OLD_BOOKMARKS_COUNTER = "counter";
	/**
	 * Stored migration stage: -1 while absent, 1 after the first pass in loadBookmarks, 2 after
	 * the second.
	 */
	private static final String BOOKMARKS_PSPL16_RESTORE = "pspl16restore";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bookmarks_list);

		// createThreadsFields must run before the loader thread starts, since the thread posts
		// through bookmarksHandler. createUiFields may run last because posted runnables wait
		// until onCreate returns, and by then the refresh runnable finds bookmarksCustomAdapter
		// set.
		createThreadsFields();
		createDataFields();
		createUiFields();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu optionsMenu) {
		super.onCreateOptionsMenu(optionsMenu);
		final Button bookmarks_b = (Button) findViewById(R.id.ac_simple_title);
		bookmarks_b.setText(R.string.bookmarks_title);
		bookmarks_b.setClickable(false);
		bookmarks_b.setBackgroundResource(R.drawable.x_common_transparent);
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only plays the back transition when the launched screen returns; the result itself is
		// ignored.
		super.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both dialogs are dismissed so neither is left attached to a destroyed activity.
		DialogHelper.dismiss(bookmarksDeleteDialog);
		DialogHelper.dismiss(bookmarksLoadingDialog);
	}

	// ---[ initialization ]-----------------------------------------------------------------------------------------------------------------------------

	private void createDataFields() {
		bookmarksVector = new Vector<>();
		bookmarksLoadingDialog = DialogHelper.getProgressDialog(this);
		DialogHelper.show(this, bookmarksLoadingDialog);
		final Thread loadBookmarksThread = new Thread(new Runnable() {
			@Override
			public void run() {
				loadBookmarks();
				// Posted after loadBookmarks returns, so it queues behind the runnable
				// loadBookmarks posted and the refresh sees the added rows.
				bookmarksHandler.post(bookmarksUpdateResultsRunnable);
			}
		});
		loadBookmarksThread.start();
	}

	private void createThreadsFields() {
		bookmarksHandler = new Handler();
		bookmarksUpdateResultsRunnable = new Runnable() {
			@Override
			public void run() {
				bookmarksCustomAdapter.notifyDataSetChanged();
			}
		};
	}

	private void createUiFields() {
		RecyclerView bookmarksListView = (RecyclerView) findViewById(R.id.bookmarks_list_view);
		bookmarksListView.setLayoutManager(new LinearLayoutManager(this));
		bookmarksListView.setItemAnimator(new DefaultItemAnimator());

		// The day theme selects the day row layout; every other value uses night.
		if (ThemeHelper.getSelectedTheme() == ThemeHelper.THEME_DAY) {
			bookmarksCustomAdapter = new BookmarksAdapter(bookmarksVector, R.layout.bookmarks_list_item_day);
		} else {
			bookmarksCustomAdapter = new BookmarksAdapter(bookmarksVector, R.layout.bookmarks_list_item_night);
		}

		bookmarksListView.setAdapter(bookmarksCustomAdapter);
	}

	// ---[ helpers ]------------------------------------------------------------------------------------------------------------------------------------

	private void loadBookmarks() {

		// ---[ HACK ]-------------------------------------------------------------------------------------------------------------------------------------
		// migrates bookmarks saved in older formats; ids pack book, chapter and line into one byte each
		int psPl16Restore = SettingsHelper.getInt(BOOKMARKS_PSPL16_RESTORE, -1);
		if (psPl16Restore == -1) {
			// The stage is saved before the work, so if the pass is cut short, the next start
			// skips it.
			SettingsHelper.saveSetting(BOOKMARKS_PSPL16_RESTORE, 1);
			int bookmarksCounter = SettingsHelper.getInt(OLD_BOOKMARKS_COUNTER, 0);
			int newCounter = 1;
			for (int i = 1; i <= bookmarksCounter; i++) {
				// Integer.MIN_VALUE marks a missing key so the entry is skipped.
				int loadValue = SettingsHelper.getInt((i) + "bookmarks", Integer.MIN_VALUE);
				if (loadValue != Integer.MIN_VALUE) {
					int line = (loadValue & 0xFF) - 1;
					int bchap = ((loadValue >> 8) & 0xFF) - 1;
					int book = ((loadValue >> 16) & 0xFF) - 1;
					try {
						DataProvider.getBibleLineContent(book, bchap, line);
						int bookmarkId = (book << 16) + (bchap << 8) + line;
						SettingsHelper.saveSetting(newCounter + "bookmarks", bookmarkId);
						newCounter++;
					} catch (Exception ignored) {
					}
				}
			}
			// newCounter starts at 1 and advances once per saved entry, so one less is the number
			// kept.
			bookmarksCounter = newCounter - 1;
			SettingsHelper.saveSetting("bookmarksCounter", bookmarksCounter);
		}

		psPl16Restore = SettingsHelper.getInt(BOOKMARKS_PSPL16_RESTORE, -1);
		// Second pass, run once at stage 1: an id whose verse lookup throws is treated as still
		// one-based, and each of its three fields is lowered by one in place; ids that already
		// resolve are left as they are.
		if (psPl16Restore == 1) {
			SettingsHelper.saveSetting(BOOKMARKS_PSPL16_RESTORE, 2);
			int bookmarksCounter = SettingsHelper.getInt("bookmarksCounter", 0);
			for (int i = 1; i <= bookmarksCounter; i++) {
				int bookmarkId = SettingsHelper.getInt((i) + "bookmarks", Integer.MIN_VALUE);
				int line = bookmarkId & 0xFF;
				int bchap = (bookmarkId >> 8) & 0xFF;
				int book = (bookmarkId >> 16) & 0xFF;
				try {
					DataProvider.getBibleLineContent(book, bchap, line);
				} catch (Exception exc) {
					line = line - 1;
					book = book - 1;
					bchap = bchap - 1;
					bookmarkId = (book << 16) + (bchap << 8) + line;
					SettingsHelper.saveSetting((i) + "bookmarks", bookmarkId); // shift bookmarks
				}
			}
		}
		// ------------------------------------------------------------------------------------------------------------------------------------------------

		int storedCounter = SettingsHelper.getInt("bookmarksCounter", 0);
		// The rows are built here, off the UI thread, and handed to the adapter's list on the
		// main thread, before the refresh that createDataFields posts.
		final Vector<Bookmark> loadedBookmarks = new Vector<>();

		for (int i = 1; i <= storedCounter; i++) {
			try {
				int bookmarkId = SettingsHelper.getInt((i) + "bookmarks", Integer.MIN_VALUE);
				int line = bookmarkId & 0xFF;
				int bchap = (bookmarkId >> 8) & 0xFF;
				int book = (bookmarkId >> 16) & 0xFF;
				String title = BibleConsts.getFriendlyText(book, bchap, line);
				String desc = DataProvider.getBibleLineContent(book, bchap, line);
				// An entry whose title or verse lookup throws is left out of the list, and the
				// counter below counts only the entries listed.
				loadedBookmarks.add(new Bookmark(title, desc, bookmarkId));
			} catch (Exception ignored) {
			}

		}
		final int loadedCounter = loadedBookmarks.size();

		// With no listed bookmarks, a single placeholder row with id -1 is shown. bookmarksCounter
		// stays 0, which is what the adapter checks to treat it as non-real.
		if (loadedCounter == 0) {
			loadedBookmarks.add(new Bookmark(getString(R.string.bookmarks_anyBookmarkTitle),
					getString(R.string.bookmarks_anyBookmarkDesc), -1));
		}
		// The shared counter and vector are written on the main thread, where the adapter reads
		// them.
		bookmarksHandler.post(new Runnable() {
			@Override
			public void run() {
				bookmarksCounter = loadedCounter;
				bookmarksVector.addAll(loadedBookmarks);
			}
		});
		// Runs before the posted runnables, so the dialog closes as soon as reading ends.
		DialogHelper.dismiss(bookmarksLoadingDialog);
	}

	private void deleteBookmark(int position) {
		// position indexes bookmarksVector directly; callers find it again by title.
		bookmarksVector.remove(position);
		bookmarksCounter--;
		SettingsHelper.saveSetting("bookmarksCounter", bookmarksCounter);

		// Keys 1 to counter are rewritten in list order so stored entries stay contiguous. The key
		// one past the new counter keeps its old value but is no longer read. Example: deleting
		// the 2nd of 3 moves the 3rd id into key 2 and saves a counter of 2.
		for (int i = 1; i <= bookmarksCounter; i++) {
			int bookmarkId = bookmarksVector.get(i - 1).getId();
			SettingsHelper.saveSetting((i) + "bookmarks", bookmarkId);
		}

		// Once the last real entry is gone, the placeholder with id -1 is added so the list keeps
		// one row.
		if (bookmarksCounter == 0) {
			bookmarksVector.add(new Bookmark(getString(R.string.bookmarks_anyBookmarkTitle),
					getString(R.string.bookmarks_anyBookmarkDesc), -1));
		}
	}

	// ===============================================
	// public class BookmarksAdapter
	// ===============================================
	public class BookmarksAdapter extends RecyclerView.Adapter<BookmarksAdapter.ViewHolder> {

		/**
		 * The same vector as bookmarksVector, so the controller's changes show here after a notify
		 * call.
		 */
		public List<Bookmark> bookmarks;
		/**
		 * Chosen from the theme in createUiFields.
		 */
		private int rowLayout;

		public BookmarksAdapter(List<Bookmark> _bookmarks, int rowLayout) {
			this.bookmarks = _bookmarks;
			this.rowLayout = rowLayout;
		}

		/**
		 * ########################
		 * <p/>
		 * ### ViewHolder Class ###
		 * <p/>
		 * ########################
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			/**
			 * Child views are looked up once per inflated row and reused on each bind.
			 */
			CardView cardView;
			TextView txtViewTitle;
			TextView txtViewDescription;
			ImageView buttonViewDelete;
			ImageView buttonViewCopy;

			public ViewHolder(View itemView) {
				super(itemView);

				cardView = (CardView) itemView.findViewById(R.id.cardView);
				txtViewTitle = (TextView) itemView.findViewById(R.id.txtViewTitle);
				txtViewDescription = (TextView) itemView.findViewById(R.id.txtViewDescription);
				buttonViewDelete = (ImageView) itemView.findViewById(R.id.buttonViewDelete);
				buttonViewCopy = (ImageView) itemView.findViewById(R.id.buttonViewCopy);
			}
		}

		@Override
		public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
			// Inflated against the parent for layout parameters but not attached, as RecyclerView
			// attaches rows itself.
			View v = LayoutInflater.from(viewGroup.getContext()).inflate(rowLayout, viewGroup, false);
			return new ViewHolder(v);
		}

		@Override
		public void onBindViewHolder(final ViewHolder viewHolder, final int position) {

			// Only the placeholder row hides its delete and copy buttons; the counter, not the id,
			// identifies it.
			if (bookmarksCounter == 0) {
				viewHolder.buttonViewDelete.setVisibility(View.GONE);
				viewHolder.buttonViewCopy.setVisibility(View.GONE);
			}

			viewHolder.txtViewTitle.setText(bookmarks.get(position).getTitle());
			viewHolder.txtViewDescription.setText(bookmarks.get(position).getDescription());

			viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// The row is found again by its shown title rather than by the bound position,
					// which can go stale after deletions; the first match wins, so of two rows
					// with the same title the first is used.
					int position = getPosition(bookmarks, viewHolder.txtViewTitle.getText().toString());

					if (bookmarksCounter != 0) {
						int loadValue = bookmarks.get(position).getId();
						// The packed id is split back into book, chapter and line and saved for
						// the Bible screen; the placeholder saves all zeros.
						SettingsHelper.saveSetting("bookOuter", (loadValue >> 16) & 0xFF);
						SettingsHelper.saveSetting("chapOuter", (loadValue >> 8) & 0xFF);
						SettingsHelper.saveSetting("lineOuter", loadValue & 0xFF);
					} else {
						SettingsHelper.saveSetting("bookOuter", 0);
						SettingsHelper.saveSetting("chapOuter", 0);
						SettingsHelper.saveSetting("lineOuter", 0);
					}

					Intent intent = new Intent(BookmarksController.this, BibleController.class);
					Bundle bundle = new Bundle();
					bundle.putInt("VIEW", VIEW.RANDOM.ordinal());
					intent.putExtras(bundle);
					startActivityForResult(intent, MenuController.BIBLE_REQUEST);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					// This activity finishes right after starting the Bible screen.
					finish();
				}
			});

			viewHolder.cardView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View view) {
					if (bookmarksCounter != 0) {
						showDeleteDialog(viewHolder);
					}
					// Returning false leaves the long press unconsumed.
					return false;
				}
			});

			viewHolder.buttonViewDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bookmarksCounter != 0) {
						showDeleteDialog(viewHolder);
					}
				}
			});

			viewHolder.buttonViewCopy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					int position = getPosition(bookmarks, viewHolder.txtViewTitle.getText().toString());
					if (bookmarksCounter != 0) {
						// Copies the text in the form "title: verse".
						ClipboardHelper.copy(bookmarks.get(position).getTitle() + ": "
								+ bookmarks.get(position).getDescription());
						MyToast.showMessage(viewHolder.cardView.getContext(), R.string.bible_copied);
					}
				}
			});

		}

		private void showDeleteDialog(final ViewHolder viewHolder) {

			AlertDialog.Builder builder;
			// Themed AlertDialog.Builder constructors exist from Honeycomb; older devices get the
			// default style.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				if (ThemeHelper.getSelectedTheme() == ThemeHelper.THEME_DAY) {
					builder = new AlertDialog.Builder(BookmarksController.this, AlertDialog.THEME_HOLO_LIGHT);
				} else {
					builder = new AlertDialog.Builder(BookmarksController.this, AlertDialog.THEME_HOLO_DARK);
				}
			} else {
				builder = new AlertDialog.Builder(BookmarksController.this);
			}

			builder.setNegativeButton(getString(R.string.action_no), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					DialogHelper.dismiss(dialog);
				}
			});
			builder.setPositiveButton(getString(R.string.action_yes), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {

					// Looked up again at confirm time, since rows may have moved while the dialog
					// was open.
					int position = getPosition(bookmarks, viewHolder.txtViewTitle.getText().toString());

					deleteBookmark(position);

					// Reaching zero means deleteBookmark has already put the placeholder at this
					// same index, so the row's buttons are hidden and it is marked changed.
					if (bookmarksCounter == 0) {
						viewHolder.buttonViewDelete.setVisibility(View.GONE);
						viewHolder.buttonViewCopy.setVisibility(View.GONE);
						notifyItemChanged(position);
					}

					notifyItemRemoved(position);
				}
			});
			builder.setMessage(getString(R.string.bookmarks_deleteBookmark));
			bookmarksDeleteDialog = builder.create();
			DialogHelper.show(BookmarksController.this, bookmarksDeleteDialog);
		}

		/**
		 * Linear search by title; returns -1 when no row has that title.
		 */
		private int getPosition(List<Bookmark> bookmarks, String title) {
			for (int i = 0; i < bookmarks.size(); i++) {
				if (bookmarks.get(i).getTitle().equals(title)) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getItemCount() {
			// A null list counts as zero rows.
			return null == bookmarks ? 0 : bookmarks.size();
		}
	}

	// ===================================
	// public class Bookmark
	// ===================================
	public class Bookmark {

		private String title;
		private String description;
		/**
		 * Packed as (book<<16)+(chapter<<8)+line, each field in one byte, or -1 for the
		 * placeholder row.
		 */
		private int id;

		public Bookmark(String title, String description, int id) {
			this.title = title;
			this.description = description;
			this.id = id;
		}

		public int getId() {
			return id;
		}

		public String getDescription() {
			return description;
		}

		public String getTitle() {
			return title;
		}
	}
}
