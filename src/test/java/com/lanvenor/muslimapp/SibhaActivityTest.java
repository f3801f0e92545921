/*
 * Checks the tasbih counter screen: count reads the counter button's text, and sound reads which
 * drawable backs the sound toggle. Activities a, b and c are separate instances opened one after
 * another in the same application. Because values carry over from one to the next, the count and
 * the sound choice must be kept outside the activity.
 */
package com.lanvenor.muslimapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SibhaActivityTest {

	private static SibhaActivity open() {
		return Robolectric.buildActivity(SibhaActivity.class).setup().get();
	}

	private static String count(Activity a) {
		return ((TextView) a.findViewById(R.id.sibha_button)).getText().toString();
	}

	private static int sound(Activity a) {
		return shadowOf(a.findViewById(R.id.sound_button).getBackground()).getCreatedFromResId();
	}

	@Test
	public void countsResetsAndKeepsSoundChoiceAcrossRestart() {
		SibhaActivity a = open();
		assertEquals("0", count(a));
		assertEquals(R.drawable.sound_on, sound(a));
		a.findViewById(R.id.sibha_button).performClick();
		a.findViewById(R.id.sibha_button).performClick();
		a.findViewById(R.id.sound_button).performClick();
		assertEquals(R.drawable.sound_off, sound(a));
		// A tap while the sound is off still counts, which makes three.
		a.findViewById(R.id.sibha_button).performClick();
		assertEquals("3", count(a));

		SibhaActivity b = open();
		assertEquals("3", count(b));
		assertEquals(R.drawable.sound_off, sound(b));
		// Reset clears the count that b loaded from a's session.
		b.findViewById(R.id.reset_button).performClick();
		assertEquals("0", count(b));
		b.findViewById(R.id.sound_button).performClick();
		assertEquals(R.drawable.sound_on, sound(b));

		SibhaActivity c = open();
		assertEquals("0", count(c));
		assertEquals(R.drawable.sound_on, sound(c));
	}
}
