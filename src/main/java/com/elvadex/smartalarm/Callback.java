package com.elvadex.smartalarm;

/**
 * Interface for dispatching callback messages.
 * 
 * 
 */
public interface Callback
{
	/**
	 * Delivers one message to one recipient of any type.
	 */
	void dispatch(Object item);
}
