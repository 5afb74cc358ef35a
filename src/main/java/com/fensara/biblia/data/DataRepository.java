/*
 * Reads named raw resources through an Android Context, decodes them as UTF-8 by default, and
 * keeps up to 10 results in a static first-in-first-out cache. hydrate must run before getText,
 * because it stores the context and package name and turns caching on. All state is static and
 * shared by every caller.
 */
package com.fensara.biblia.data;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.LinkedList;

public class DataRepository
{
	private static Context _context;
	private static String _packageName;
	private static String ENCODING = "UTF8";
	
	/**
	 * _cache and _cacheIndex change together; the list records insertion order so the oldest name
	 * can be evicted.
	 */
	private static Hashtable<String, String> _cache = new Hashtable<String, String>();
	private static LinkedList<String> _cacheIndex = new LinkedList<String>();
	private static boolean _cacheEnabled;


	// PUBLIC METHODS

	// <String>
	public static String getText(String name, String encoding)
	{
		String ret = null;

		// With caching off, every call reads the resource again and stores nothing.
		if(_cacheEnabled && _cache.containsKey(name))
		{
			ret = _cache.get(name);
		}
		else
		{
			try
			{
				InputStream ins = _context.getResources().openRawResource(
						_context.getResources().getIdentifier(name, "raw", _packageName));
				BufferedReader buf = new BufferedReader(new InputStreamReader(ins, encoding));

				String readString = "";

				ret = "";

				while(( readString = buf.readLine()) != null)
				{
					// readLine strips line terminators, so the file's lines are joined with
					// nothing between them.
					ret += readString;
				}
				buf.close();

				if (_cacheEnabled)
				{
					_cache.put(name, ret);
					_cacheIndex.add(name);

					// remove first element (the oldest one) if more than 10 elements in cache
					if (_cache.size() > 10)
					{
						String s = _cacheIndex.removeFirst();
						_cache.remove(s);
					}
				}
			}
			catch(IOException e)
			{
				e.printStackTrace();
				// A read failure returns null and caches nothing, so the next call tries again.
				ret = null;
			}
		}

		return ret;
	}

	public static String getText(String name)
	{
		return getText(name, ENCODING);
	}

	public static void hydrate(Context context)
	{
		_context = context;

		_packageName = _context.getPackageName();

		_cacheEnabled = true;
	}

	public static boolean isHydrated()
	{
		return _context != null;
	}
	
	public static void enableCache(boolean value)
	{
		// Turning the cache off keeps the stored entries but bypasses them until it is turned on
		// again.
		_cacheEnabled = value;
	}

}
