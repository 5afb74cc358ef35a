/*
 * Result status with ids 1 and 2; valueOf(int) matches by declaration position, so 0 gives OK,
 * while fromString matches the id text, so "1" gives OK, both falling back to ERROR.
 */
package com.fensara.biblia.utils.enums;

public enum STATUS
{
    OK(1), ERROR(2);

	private final int id;

	STATUS(int value)
	{
		this.id = value;
	}

	public int getValue()
	{
		return id;
	}

	public static STATUS valueOf(int key)
	{
		for(STATUS item : STATUS.values())
		{
			if(item.ordinal() == key)
			{
				return item;
			}
		}

		return ERROR;
	}
	
	public static STATUS fromString(String value)
	{
		for(STATUS item : STATUS.values())
		{
			if(Integer.toString(item.getValue()).equals(value))
			{
				return item;
			}
		}
		
		return ERROR;
	}
}
