/*
 * Prints, in order, the main screen's title, each alert still showing with its title and message,
 * each alarm card's text and switch state (or "(no alarms)"), the add button's label and the
 * visible options-menu titles. It asserts nothing, so it passes whatever the screen holds.
 */
package com.elvadex.smartalarm;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: launches the alarm list as the launcher does, with Robolectric as the host, and prints
 * what the screen shows. Run with `mvn -B -q test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println("== " + main.getTitle());
		// Only dialogs still on screen are printed, and each one is cast to AlertDialog.
		for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown.isShowing())
				System.out.println("[dialog] " + shadowOf((AlertDialog) shown).getTitle()
						+ ": " + shadowOf((AlertDialog) shown).getMessage());
		}
		ViewGroup list = (ViewGroup) main.findViewById(R.id.alarmList);
		if (list.getChildCount() == 0)
			System.out.println("(no alarms)");
		for (int i = 0; i < list.getChildCount(); i++)
			System.out.println("[card] " + texts(list.getChildAt(i)).trim());
		System.out.println("[button] " + ((TextView) main.findViewById(R.id.addAlarm)).getText());
		// onCreateOptionsMenu is called directly on a fresh MenuBuilder, and hidden items are left
		// out of the output.
		MenuBuilder menu = new MenuBuilder(main);
		main.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (menu.getItem(i).isVisible())
				System.out.println("[menu] " + menu.getItem(i).getTitle());
		}
	}

	/** The texts of a card's face and the state of its switch. */
	private static String texts(View view) {
		// CompoundButton is checked before TextView because a switch is also a TextView and would
		// otherwise print its label instead of its state.
		if (view instanceof CompoundButton)
			return ((CompoundButton) view).isChecked() ? " [on]" : " [off]";
		if (view instanceof TextView)
			return " " + ((TextView) view).getText();
		String texts = "";
		// Hidden groups add nothing, and views that are neither text nor groups add an empty
		// string.
		if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				texts += texts(((ViewGroup) view).getChildAt(i));
		}
		return texts;
	}
}
