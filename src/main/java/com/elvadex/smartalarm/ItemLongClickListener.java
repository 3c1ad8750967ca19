/*
 * Long-press handler that starts multi-select on the main screen. It adds the pressed view to
 * selectedViews, starts an action mode with the activity's callback and marks the view selected.
 */
package com.elvadex.smartalarm;

import android.view.View;

class ItemLongClickListener implements View.OnLongClickListener {

    final MainActivity activity;

    ItemLongClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View v) {
        if (activity.actionMode != null) {
            // Returning false while a mode is active leaves the long press unconsumed and adds
            // nothing to the selection.
            return false;
        }

        activity.selectedViews.add(v);
        activity.actionMode = activity.startActionMode(activity.actionModeCallback);
        v.setSelected(true);

        return true;
    }

}
