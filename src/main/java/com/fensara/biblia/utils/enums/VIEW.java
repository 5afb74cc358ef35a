/*
 * App screens; valueOf(int) maps a declaration position to its constant, so 2 gives READS, and
 * falls back to MENU when out of range.
 */
package com.fensara.biblia.utils.enums;

public enum VIEW
{
    MENU, BIBLE, READS, LOOK, PRAYS, BOOKMARKS, RANDOM, BREVIARY;
	
    public static VIEW valueOf(int key)
    {
    	for(VIEW item : VIEW.values())
    	{
    		if(item.ordinal() == key)
    		{
    			return item;
    		}
    	}
    	
    	return MENU;
    }
}
