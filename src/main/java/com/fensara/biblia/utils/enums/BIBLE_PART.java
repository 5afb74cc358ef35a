/*
 * Groups of Bible books, each with an id used in introduction resource names; NONE is -1, and
 * valueOf(int) returns the constant at that declaration position, or NONE.
 */
package com.fensara.biblia.utils.enums;

public enum BIBLE_PART
{

    NONE(-1), PENTATEUCH(0), DIDACTIC(1), MAJOR_PROPHETS(2),
		MINOR_PROPHETS(3), GOSPELS(4), PAUL(5) ;

	private final int id;

	BIBLE_PART(int value)
	{
		this.id = value;
	}

	public int getValue()
	{
		return id;
	}

	public static BIBLE_PART valueOf(int key)
	{
		for(BIBLE_PART item : BIBLE_PART.values())
		{
			if(item.ordinal() == key)
			{
				return item;
			}
		}

		return NONE;
	}
}
