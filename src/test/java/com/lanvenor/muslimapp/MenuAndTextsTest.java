/*
 * Robolectric tests for the main grid, the athkar title list and HadeethActivity's read marks,
 * clear box, favourites and sharing. Screens are opened with the ID, TITLE and IS_FAVOURITE
 * extras. Rows are built through the list adapter's getView, not laid out, and expected texts come
 * from MuslimDatabase directly. Category 8 serves as the fixture, and ID 0 with IS_FAVOURITE true
 * opens the favourites list.
 */
package com.lanvenor.muslimapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.lanvenor.muslimapp.database.MuslimDatabase;
import com.lanvenor.muslimapp.database.model.DoaaDesc;
import com.lanvenor.muslimapp.database.model.DoaaTitle;
import com.lanvenor.muslimapp.notifications.MyReceiver;
import com.lanvenor.muslimapp.notifications.NotificationService;
import com.lanvenor.muslimapp.utils.UserDataPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuAndTextsTest {
	private final Application app = RuntimeEnvironment.getApplication();

	private static HadeethActivity open(int id, boolean fav) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), HadeethActivity.class)
				.putExtra("ID", id).putExtra("TITLE", "t").putExtra("IS_FAVOURITE", fav);
		return Robolectric.buildActivity(HadeethActivity.class, i).setup().get();
	}

	/** Row pos of the screen's list, as its adapter binds it. */
	private static View row(Activity a, int pos) {
		ListView l = a.findViewById(R.id.athkar_list);
		// A null convertView makes the adapter bind a new row from its current data each time.
		return l.getAdapter().getView(pos, null, l);
	}

	private static TextView text(View row) {
		return row.findViewById(R.id.list_item_text);
	}

	private static List<String> texts(Activity a) {
		List<String> r = new ArrayList<>();
		for (int p = 0; p < ((ListView) a.findViewById(R.id.athkar_list)).getAdapter().getCount(); p++)
			r.add(text(row(a, p)).getText().toString());
		return r;
	}

	private static int clearShown(Activity a) {
		return a.findViewById(R.id.clear_button).getVisibility();
	}

	private static void dialogItem(View row, int item) {
		// performLongClick returns true only when a listener handled it, so the dialog read next
		// was opened by this row.
		assertTrue(row.performLongClick());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void tilesOpenTheirScreensAndMenuStartsNotifications() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = a.findViewById(R.id.main_grid);
		String[] labels = {"أذكار", "الأربعين النووية", "القبلة", "أوقات الصلاة", "المسبحة", "المفضلة"};
		Class<?>[] screens = {AthkarActivity.class, HadeethActivity.class, QiblaActivity.class,
				AwqatActivity2.class, SibhaActivity.class, HadeethActivity.class};
		assertEquals(6, grid.getAdapter().getCount());
		for (int p = 0; p < 6; p++) {
			View tile = grid.getAdapter().getView(p, null, grid);
			assertEquals(labels[p], ((TextView) tile.findViewById(R.id.main_grid_item_text)).getText().toString());
			grid.performItemClick(tile, p, 0);
			Intent next = shadowOf(a).getNextStartedActivity();
			assertEquals(screens[p].getName(), next.getComponent().getClassName());
			// Positions 1 and 5 both open HadeethActivity: 1 with ID 8 as a normal list, 5 with ID
			// 0 as favourites.
			if (p == 1 || p == 5) {
				assertEquals(p == 1 ? 8 : 0, next.getIntExtra("ID", -1));
				assertEquals(labels[p], next.getStringExtra("TITLE"));
				// The default is the wrong answer for each position, so a missing extra fails the
				// check.
				assertEquals(p == 5, next.getBooleanExtra("IS_FAVOURITE", p == 1));
			}
		}
		// MainActivity has sent a broadcast to MyReceiver; calling onReceive by hand checks that
		// it starts NotificationService.
		Intent b = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(MyReceiver.class.getName(), b.getComponent().getClassName());
		new MyReceiver().onReceive(app, b);
		assertEquals(NotificationService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void athkarListsTitlesButEightAndOpensTheTappedOne() {
		AthkarActivity a = Robolectric.buildActivity(AthkarActivity.class).setup().get();
		List<DoaaTitle> titles = new MuslimDatabase(app).getAllTitles();
		// More than one title is needed, so the tapped last row is not also the first.
		assertTrue(titles.size() > 1);
		List<String> shown = texts(a);
		assertEquals(titles.size(), shown.size());
		for (int p = 0; p < titles.size(); p++) {
			// ID 8 belongs to the second tile, so the athkar list must leave it out.
			assertNotEquals(8, titles.get(p).getId());
			assertEquals(titles.get(p).getTitle(), shown.get(p));
		}
		int last = titles.size() - 1;
		row(a, last).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(HadeethActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(titles.get(last).getId(), i.getIntExtra("ID", -1));
		assertEquals(titles.get(last).getTitle(), i.getStringExtra("TITLE"));
	}

	@Test
	public void readMarksLastAcrossRestartAndClearOnlyTheirCategory() {
		List<String> expected = new ArrayList<>();
		for (DoaaDesc d : new MuslimDatabase(app).getDoaasById(8))
			expected.add(d.getText());
		HadeethActivity a = open(8, false);
		assertFalse(expected.isEmpty());
		assertEquals(expected, texts(a));
		assertEquals(View.INVISIBLE, clearShown(a));
		View r = row(a, 0);
		r.findViewById(R.id.read_button).performClick();
		assertEquals(Color.GRAY, text(r).getCurrentTextColor());

		HadeethActivity b = open(8, false);
		// A new instance still shows the mark, so marks are stored, not kept in the view.
		assertEquals(Color.GRAY, text(row(b, 0)).getCurrentTextColor());
		assertEquals(View.VISIBLE, clearShown(b));
		row(b, 1).findViewById(R.id.read_button).performClick();
		// Any category but 8, since the athkar titles never include 8; its mark must survive
		// clearing 8.
		int other = new MuslimDatabase(app).getAllTitles().get(0).getId();
		HadeethActivity c = open(other, false);
		row(c, 0).findViewById(R.id.read_button).performClick();
		assertEquals(View.VISIBLE, clearShown(c));

		// Clearing from b resets category 8 only, and c keeps its gray row.
		b.findViewById(R.id.clear_button).performClick();
		assertEquals(View.INVISIBLE, clearShown(b));
		assertEquals(Color.WHITE, text(row(b, 0)).getCurrentTextColor());
		assertEquals(Color.WHITE, text(row(b, 1)).getCurrentTextColor());
		assertEquals(0, UserDataPreferences.getAthkarReadCount(app, 8));
		assertEquals(Color.GRAY, text(row(c, 0)).getCurrentTextColor());
		// unticking the only mark of this category hides its clear box
		row(c, 0).findViewById(R.id.read_button).performClick();
		assertEquals(View.INVISIBLE, clearShown(c));
	}

	@Test
	public void longPressAddsToFavouritesAndRemovesThere() {
		HadeethActivity a = open(8, false);
		String t = text(row(a, 0)).getText().toString();
		// Item 0 adds to favourites on a normal list and removes on the favourites list, as the
		// two calls show.
		dialogItem(row(a, 0), 0);
		HadeethActivity f = open(0, true);
		int p = texts(f).indexOf(t);
		assertTrue(p >= 0);
		dialogItem(row(f, p), 0);
		// The favourites list reloads after a removal, without reopening the screen.
		assertFalse(texts(f).contains(t));
	}

	@Test
	public void shareSendsTextWithTitleAsSubject() {
		HadeethActivity a = open(8, false);
		DoaaDesc d = new MuslimDatabase(app).getDoaasById(8).get(0);
		dialogItem(row(a, 0), 1);
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent in EXTRA_INTENT, which holds the text and subject.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals(d.getText(), send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(d.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
