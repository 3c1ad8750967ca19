/*
 * Drives the contextual action bar shown while alarms are selected in MainActivity. It inflates
 * the delete menu and titles the bar with the size of activity.selectedViews. It forwards the
 * delete action to the activity. On teardown it clears the activity's actionMode reference,
 * unselects each selected view and empties the list. The activity owns the shared selection list;
 * this callback only reads and resets it.
 */
package com.elvadex.smartalarm;

import android.view.View;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

class ActionModeCallback implements ActionMode.Callback
{
	final MainActivity activity;

	ActionModeCallback(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu)
	{
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.main_cab, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu)
	{
		// The count is passed twice: once to pick the plural form and once as the format argument.
		mode.setTitle(activity.getResources().getQuantityString(
				R.plurals.selected, activity.selectedViews.size(),
				activity.selectedViews.size()));
		// False tells the action mode that the menu itself was not changed; only the title is
		// refreshed.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.action_delete_alarm:
				this.activity.deleteSelectedAlarms();
				mode.finish();
				return true;
			default:
				break;
		}
		return false;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode)
	{
		// Nulled so the activity no longer holds a mode that has ended.
		this.activity.actionMode = null;
		
		for (int i=0; i<activity.selectedViews.size(); i++)
		{
			((View) activity.selectedViews.get(i)).setSelected(false);
		}
		
		// removeAll on the list itself empties it; the loop above has to run first because it
		// reads the same list.
		activity.selectedViews.removeAll(activity.selectedViews);
	}
}
