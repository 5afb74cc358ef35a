/*
 * Two kinds of extras for readings; valueOf(int) picks by declaration position, 0 SAINT and 1
 * COMMENT, and falls back to SAINT.
 */
package com.fensara.biblia.utils.enums;

public enum READINGS_GOODIES
{
    SAINT, COMMENT;
    
    public static READINGS_GOODIES valueOf(int key)
    {
    	for(READINGS_GOODIES item : READINGS_GOODIES.values())
    	{
    		if(item.ordinal() == key)
    		{
    			return item;
    		}
    	}
    	
    	return SAINT;
    }
}
