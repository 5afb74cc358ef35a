/*
 * Drives a home-screen app widget that shows a random Bible verse and a row of buttons that open
 * the app's screens. onUpdate builds the layout's RemoteViews and wires each button to a
 * PendingIntent. It then fills the verse through SetRandomData and pushes the views to the widget.
 * The refresh button broadcasts a custom action back to this provider, and onReceive answers it by
 * rerunning onUpdate, so each refresh draws a new verse.
 */
package com.fensara.biblia.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.fensara.biblia.R;
import com.fensara.biblia.controllers.BibleController;
import com.fensara.biblia.controllers.BookmarksController;
import com.fensara.biblia.controllers.BreviaryController;
import com.fensara.biblia.controllers.LooksController;
import com.fensara.biblia.controllers.MenuController;
import com.fensara.biblia.controllers.PraysController;
import com.fensara.biblia.controllers.ReadingsController;
import com.fensara.biblia.data.BibleConsts;
import com.fensara.biblia.data.DataProvider;
import com.fensara.biblia.data.DataRepository;
import com.fensara.biblia.utils.enums.VIEW;
import com.fensara.biblia.utils.helpers.SettingsHelper;

import java.util.Random;

public class MyWidgetProvider extends AppWidgetProvider
{
	/**
	 * Custom action sent by the refresh button; onReceive matches incoming broadcasts against it.
	 */
	final static String WIDGET_UPDATE_ACTION = "com.fensara.biblia.intent.action.UPDATE_WIDGET";

	private static PendingIntent buildButtonPendingIntent (Context context)
	{
		Intent intent = new Intent(context, MyWidgetProvider.class);
		intent.setAction(WIDGET_UPDATE_ACTION);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	/**
	 * Each VIEW picks its controller, RANDOM reuses the Bible one, and any other value falls back
	 * to the menu.
	 */
	private static PendingIntent buildButtonOpen (Context context, VIEW view)
	{
		Intent vintent = null;
		switch (view)
		{
			case BIBLE:
				vintent = new Intent(context, BibleController.class);
				break;
			case READS:
				vintent = new Intent(context, ReadingsController.class);
				break;
			case LOOK:
				vintent = new Intent(context, LooksController.class);
				break;
			case BOOKMARKS:
				vintent = new Intent(context, BookmarksController.class);
				break;
			case PRAYS:
				vintent = new Intent(context, PraysController.class);
				break;
			case BREVIARY:
				vintent = new Intent(context, BreviaryController.class);
				break;
			case RANDOM:
				vintent = new Intent(context, BibleController.class);
				break;
			default:
				vintent = new Intent(context, MenuController.class);
				break;
		}
		Bundle bundle = new Bundle();
		// The view's ordinal is stored as an extra and is also used as the request code.
		// PendingIntent matching ignores extras, so BIBLE and RANDOM, which share BibleController,
		// would otherwise resolve to the same PendingIntent.
		bundle.putInt("VIEW", view.ordinal());
		vintent.putExtras(bundle);
		// The widget starts activities from outside an activity, which requires
		// FLAG_ACTIVITY_NEW_TASK.
		vintent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		return PendingIntent.getActivity(context, view.ordinal(), vintent, 0);
	}

	private static void pushWidgetUpdate (Context context, RemoteViews remoteViews)
	{
		// Updates by component name, so every instance of this provider gets the same views
		// whatever ids were passed.
		ComponentName myWidget = new ComponentName(context, MyWidgetProvider.class);
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		manager.updateAppWidget(myWidget, remoteViews);
	}

	@Override
	public void onUpdate (Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

		remoteViews.setOnClickPendingIntent(R.id.widget_b_refresh, buildButtonPendingIntent(context));
		remoteViews.setOnClickPendingIntent(R.id.widget_b_bible, buildButtonOpen(context, VIEW.BIBLE));
		remoteViews.setOnClickPendingIntent(R.id.widget_b_look, buildButtonOpen(context, VIEW.LOOK));
		remoteViews.setOnClickPendingIntent(R.id.widget_b_bookmarks, buildButtonOpen(context, VIEW.BOOKMARKS));
		remoteViews.setOnClickPendingIntent(R.id.widget_b_reads, buildButtonOpen(context, VIEW.READS));
		remoteViews.setOnClickPendingIntent(R.id.widget_b_prays, buildButtonOpen(context, VIEW.PRAYS));
		remoteViews.setOnClickPendingIntent(R.id.widget_b_breviary, buildButtonOpen(context, VIEW.BREVIARY));
		// Both the verse title and its text open the RANDOM view.
		remoteViews.setOnClickPendingIntent(R.id.randomContentTitle, buildButtonOpen(context, VIEW.RANDOM));
		remoteViews.setOnClickPendingIntent(R.id.randomContentDesc, buildButtonOpen(context, VIEW.RANDOM));

		SetRandomData(context, remoteViews);
		pushWidgetUpdate(context, remoteViews);
	}

	@Override
	public void onReceive (Context context, Intent intent)
	{
		super.onReceive(context, intent);
		// Passing null ids is fine because onUpdate never reads appWidgetIds.
		if (WIDGET_UPDATE_ACTION.equals(intent.getAction()))
		{
			// A full update replaces the widget's views, so the refresh builds them all again with
			// their buttons, as onUpdate does.
			onUpdate(context, AppWidgetManager.getInstance(context), null);
		}
	}

	private void SetRandomData (Context context, RemoteViews remoteViews)
	{
		// Loads the repository and settings only when they are not already loaded, before any
		// verse lookup or settings write.
		if (!DataRepository.isHydrated())
		{ DataRepository.hydrate(context); }
		if (!SettingsHelper.isHydrated())
		{ SettingsHelper.hydrate(context); }

		Random rand = new Random(System.currentTimeMillis());
		int bookW = -1, chapW = -1, lineW = -1;
		String wLine = "";
		// pick random verses until one starts with a capital letter and ends a sentence
		while (wLine.equals(""))
		{
			try
			{
				// All indices are zero-based and drawn below their counts. A count of zero makes
				// nextInt throw, which is caught, and the loop draws again.
				bookW = rand.nextInt(BibleConsts.getNumberOfBooks());
				chapW = rand.nextInt(BibleConsts.getNumberOfChapters(bookW));
				lineW = rand.nextInt(BibleConsts.getNumberOfLines(bookW, chapW));
				wLine = DataProvider.getBibleLineContent(bookW, chapW, lineW);
				// Rejects a verse whose first character equals its lowercase form, so one starting
				// with "and", a digit or a quote is dropped.
				if (wLine.length() > 0 && wLine.substring(0, 1).equals(wLine.substring(0, 1).toLowerCase()))
					wLine = "";
				// The verse must end with '.', '!' or '?'; one ending in ':' or ',' is dropped.
				if (wLine.length() > 0 && !((wLine.endsWith("!") || wLine.endsWith(".")) || wLine.endsWith("?")))
					wLine = "";
			} catch (Exception err)
			{
				// A failed lookup resets the text so the loop tries another verse.
				wLine = "";
			}
		}
		// Saves the shown verse's position as settings under these keys.
		SettingsHelper.saveSetting("bookOuter", bookW);
		SettingsHelper.saveSetting("chapOuter", chapW);
		SettingsHelper.saveSetting("lineOuter", lineW);
		remoteViews.setTextViewText(R.id.randomContentTitle, BibleConsts.getFriendlyText(bookW, chapW, lineW));
		remoteViews.setTextViewText(R.id.randomContentDesc, wLine);
	}
}
