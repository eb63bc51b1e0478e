/*
 * Robolectric tests for the main menu's About dialog, Help screen, Options screen and Load Game
 * dialog, using GameTest's static helpers. Options are kept both in the Options table and in
 * static Options fields. Calling menu() again reloads the fields from the table, which is how the
 * tests check what was stored.
 */
package com.talleno.starbasedefense;

import static com.talleno.starbasedefense.GameTest.click;
import static com.talleno.starbasedefense.GameTest.menu;
import static com.talleno.starbasedefense.GameTest.started;
import static com.talleno.starbasedefense.GameTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.talleno.starbasedefense.activity.HelpActivity;
import com.talleno.starbasedefense.activity.MainActivity;
import com.talleno.starbasedefense.activity.OptionsActivity;
import com.talleno.starbasedefense.activity.UpgradeActivity;
import com.talleno.starbasedefense.data.Database;
import com.talleno.starbasedefense.data.Options;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	@Test
	public void aboutShowsVersionAndClosesAndReopens() {
		MainActivity menu = menu();
		click(menu, R.id.about);
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("Version 1.0", text(about, R.id.txtVersion));

		// Closing only hides the dialog; the second About click must show one again.
		click(about, R.id.btnCloseAbout);
		assertFalse(about.isShowing());
		click(menu, R.id.about);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void helpShowsHowToPlayAboveCloseWhichReturnsToMenu() {
		MainActivity menu = menu();
		click(menu, R.id.help);
		Intent started = started(menu, HelpActivity.class);

		HelpActivity help = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
		View close = help.findViewById(R.id.closeButton);
		// The how-to-play text is taken as the view directly before the close button in the same
		// parent.
		ViewGroup column = (ViewGroup) close.getParent();
		String howToPlay = ((TextView) column.getChildAt(column.indexOfChild(close) - 1)).getText().toString();
		assertTrue(howToPlay.contains("aim and fire the main cannon"));
		assertTrue(howToPlay.contains("Every tenth wave is a single boss"));
		assertTrue(howToPlay.contains("difficulty scales the costs"));
		click(help, R.id.closeButton);
		started(help, MainActivity.class);
		assertTrue(help.isFinishing());
	}

	@Test
	public void optionsSaveIsStoredAndReadBackByTheMenu() {
		MainActivity menu = menu();
		click(menu, R.id.options);
		Intent started = started(menu, OptionsActivity.class);

		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class, started).setup().get();
		Spinner difficulty = (Spinner) options.findViewById(R.id.spnrDifficulty);
		CheckBox sound = (CheckBox) options.findViewById(R.id.chkSound);
		assertEquals(3, difficulty.getCount());
		assertEquals("Easy", difficulty.getItemAtPosition(0).toString());
		assertEquals("Hard", difficulty.getItemAtPosition(2).toString());
		// With nothing stored, the middle entry (position 1) is selected and sound is on.
		assertEquals(1, difficulty.getSelectedItemPosition());
		assertTrue(sound.isChecked());

		difficulty.setSelection(0);
		sound.setChecked(false);
		click(options, R.id.btnSaveOptions);
		// Position 0 stores difficulty 1, whose modifier is 0.5; difficulty 2 gives 1.0 and
		// difficulty 3 gives 1.5.
		assertEquals(0.5f, Options.DIFFICULTY_MODIFIER, 0f);
		started(options, MainActivity.class);
		assertTrue(options.isFinishing());
		SQLiteDatabase db = new Database(RuntimeEnvironment.getApplication()).getReadableDatabase();
		// Saving keeps a single row in the Options table.
		assertEquals(1, db.query("Options", null, null, null, null, null, null).getCount());

		// The static fields are altered first, so the values the menu ends up with must come from
		// the stored row.
		Options.SOUND_ENABLED = true;
		Options.setDifficulty(2);
		menu();
		assertFalse(Options.SOUND_ENABLED);
		assertEquals(1, Options.DIFFICULTY);
	}

	@Test
	public void optionsCancelChangesNothing() {
		menu();
		// Built without an intent, since this screen needs none.
		OptionsActivity options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
		((Spinner) options.findViewById(R.id.spnrDifficulty)).setSelection(2);
		((CheckBox) options.findViewById(R.id.chkSound)).setChecked(false);
		click(options, R.id.btnCancel);
		assertTrue(options.isFinishing());
		menu();
		// Cancel writes nothing, so the menu keeps sound on and difficulty 2.
		assertTrue(Options.SOUND_ENABLED);
		assertEquals(2, Options.DIFFICULTY);
	}

	@Test
	public void storedSoundOtherThanOneTurnsSoundOff() {
		SQLiteDatabase db = new Database(RuntimeEnvironment.getApplication()).getWritableDatabase();
		ContentValues row = new ContentValues();
		// Any stored sound value other than 1 counts as off, and difficulty 3 gives modifier 1.5.
		row.put("sound", 2);
		row.put("difficulty", 3);
		db.insert("Options", null, row);
		db.close();
		menu();
		assertFalse(Options.SOUND_ENABLED);
		assertEquals(1.5f, Options.DIFFICULTY_MODIFIER, 0f);
	}

	@Test
	public void loadGameEnablesSavedSlotsAndOpensUpgradeForTheSlot() {
		Saves.save(1, 4, 700);
		Saves.save(2, 6, 1234);
		MainActivity menu = menu();
		click(menu, R.id.loadGame);
		Dialog load = ShadowDialog.getLatestDialog();

		// Slot id 1 fills the Auto row and slot id 2 fills row 1; rows 2 to 4 have no save, so
		// their buttons stay disabled.
		assertTrue(load.findViewById(R.id.btnLoadSlotAuto).isEnabled());
		assertEquals("Wave 4", text(load, R.id.txtWaveAuto));
		assertEquals("Resources 700", text(load, R.id.txtResourcesAuto));
		assertTrue(load.findViewById(R.id.btnLoadSlot1).isEnabled());
		assertEquals("Wave 6", text(load, R.id.txtWave1));
		assertEquals("Resources 1234", text(load, R.id.txtResources1));
		for (int id : new int[] {R.id.btnLoadSlot2, R.id.btnLoadSlot3, R.id.btnLoadSlot4}) {
			assertFalse(load.findViewById(id).isEnabled());
		}

		click(load, R.id.btnLoadSlot1);
		Intent started = started(menu, UpgradeActivity.class);
		// Row 1's button opens the upgrade screen for slot id 2, one more than the row number.
		assertEquals(2, started.getIntExtra("slotID", 0));
		UpgradeActivity upgrade = Robolectric.buildActivity(UpgradeActivity.class, started).setup().get();
		assertEquals("Resources: 1234", text(upgrade, R.id.txtResources));

		// The slot button removed the dialog, so the next Load Game builds it anew.
		click(menu, R.id.loadGame);
		assertTrue(ShadowDialog.getLatestDialog() != load);
	}
}
