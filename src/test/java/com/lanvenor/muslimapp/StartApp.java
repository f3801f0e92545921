/*
 * Prints the main screen's title and the label of every grid item, reading each label from the
 * adapter's own view for that position.
 */
package com.lanvenor.muslimapp;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches MainActivity as Android's launcher does and prints what the screen shows.
 * Left out of the normal test run by its name; run it with: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(((TextView) activity.findViewById(R.id.title_text)).getText());
		GridView grid = (GridView) activity.findViewById(R.id.main_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh item view for each
			// position, so no view is reused between labels.
			TextView label = (TextView) grid.getAdapter().getView(i, null, grid)
					.findViewById(R.id.main_grid_item_text);
			System.out.println("[" + label.getText() + "]");
		}
	}
}
