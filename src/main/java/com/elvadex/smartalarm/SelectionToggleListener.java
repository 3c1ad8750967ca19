/*
 * Toggles a view's membership in the main screen's multi-selection while an action mode runs; with
 * no active mode a click does nothing. Deselecting the last view finishes the mode. Otherwise the
 * mode title is updated with a plural count string.
 */
package com.elvadex.smartalarm;

import android.content.res.Resources;
import android.view.View;

class SelectionToggleListener implements View.OnClickListener {

    final MainActivity activity;

    SelectionToggleListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.actionMode != null) {
            if (v.isSelected()) {
                activity.selectedViews.remove(v);
                v.setSelected(false);
                if (activity.selectedViews.size() == 0) {
                    // This branch can end the mode, which is why actionMode is checked again
                    // before the title update.
                    activity.actionMode.finish();
                }
            } else {
                activity.selectedViews.add(v);
                v.setSelected(true);
            }
            Resources res = activity.getResources();
            // Two selected views pass 2 both as the plural quantity and as the format argument.
            if (activity.actionMode != null) {
                //noinspection ConstantConditions
                activity.actionMode.setTitle(res.getQuantityString(R.plurals.selected, activity.selectedViews.size(),
                        activity.selectedViews.size()));
            }
        }
    }

}
