/*
 * Forwards any click on the view it is attached to to MainActivity.onButtonClick, ignoring which
 * view was clicked.
 */
package com.elvadex.smartalarm;

import android.view.View;

class ButtonClickListener implements View.OnClickListener
{

	final MainActivity activity;

	ButtonClickListener(MainActivity a)
	{
		this.activity = a;
	}

	@Override
	public void onClick(View v)
	{
		this.activity.onButtonClick();
	}
}
