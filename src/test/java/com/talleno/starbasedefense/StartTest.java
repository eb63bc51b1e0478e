/*
 * Robolectric test that the package's launcher intent opens MainActivity, and that opening it with
 * no stored options resets the static option fields to their defaults.
 */
package com.talleno.starbasedefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.talleno.starbasedefense.activity.MainActivity;
import com.talleno.starbasedefense.data.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void launcherIntentOpensMainMenuWithDefaultOptions() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
		// Non-default values are set first, so the asserts below can only pass if the menu resets
		// them.
		Options.SOUND_ENABLED = false;
		Options.setDifficulty(3);

		// The activity class is taken from the launcher intent's component, so the test follows
		// whatever the manifest declares.
		Activity menu = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();

		for (int id : new int[] {R.id.newGame, R.id.loadGame, R.id.options, R.id.help, R.id.about}) {
			assertEquals(View.VISIBLE, menu.findViewById(id).getVisibility());
		}
		assertTrue(Options.SOUND_ENABLED);
		assertEquals(2, Options.DIFFICULTY);
		// The defaults are sound on, difficulty 2 and modifier 1.0.
		assertEquals(1.0f, Options.DIFFICULTY_MODIFIER, 0f);
	}
}
