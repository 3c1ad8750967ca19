package com.elvadex.smartalarm;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of recipients that callbacks are dispatched to.
 * 
 * 
 */
class CallbackList
{
	/**
	 * Untyped; each dispatcher casts recipients itself.
	 */
	private List items = new ArrayList();

	@SuppressWarnings("unchecked")
	public void dispatchAll(Callback callback)
	{
		// Iterates a copy so listeners added during dispatch don't break the loop.
		ArrayList copy = new ArrayList(this.items);
		for (Object i : copy)
		{
			callback.dispatch(i);
		}
	}

	@SuppressWarnings("unchecked")
	public void add(Object item)
	{
		this.items.add(item);
	}
}
