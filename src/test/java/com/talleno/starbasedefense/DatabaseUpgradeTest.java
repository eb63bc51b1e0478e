/*
 * Robolectric checks that opening a version 1 database file through Database migrates it to
 * version 2. versionOne writes the old schema with raw SQL, and a test may add saved rows before
 * closing it. upgraded() then lets Database open the same file, so the assertions can query the
 * new Options, SavedGame, Starbase and StarbaseSystem tables and confirm that the four old Saved
 * tables are gone. Each test must close its handle on the old file before upgraded() runs.
 */
package com.talleno.starbasedefense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talleno.starbasedefense.data.DBStrings;
import com.talleno.starbasedefense.data.Database;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseUpgradeTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/** Builds a version 1 database file with plain SQL. */
	private SQLiteDatabase versionOne(int sound, int difficulty) {
		// openOrCreateDatabase cannot create a file in a directory that does not exist yet, so the
		// databases directory is made first.
		context.getDatabasePath("StarbaseDefense").getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("StarbaseDefense"), null);
		db.execSQL("CREATE TABLE Options(optionID INTEGER PRIMARY KEY AUTOINCREMENT,difficulty INT,sound INT)");
		// Parameters follow the column list, difficulty before sound, which is the reverse of this
		// method's argument order: versionOne(0, 3) stores difficulty 3 and sound 0.
		db.execSQL("INSERT INTO Options(difficulty,sound) VALUES(?,?)", new Object[] {difficulty, sound});
		table(db, DBStrings.SAVED_WAVE_TABLE, DBStrings.SAVED_WAVE_COLUMNS);
		table(db, DBStrings.SAVED_STARBASE_TABLE, DBStrings.SAVED_STARBASE_COLUMNS);
		table(db, DBStrings.SAVED_ENEMY_TABLE, DBStrings.SAVED_ENEMY_COLUMNS);
		table(db, DBStrings.SAVED_PROJECTILE_TABLE, DBStrings.SAVED_PROJECTILE_COLUMNS);
		db.setVersion(1);
		return db;
	}

	private static void table(SQLiteDatabase db, String name, String[] columns) {
		// Every column is typed INT; columns {a, b} give "CREATE TABLE name (a INT,b INT)".
		db.execSQL("CREATE TABLE " + name + " (" + String.join(" INT,", columns) + " INT)");
	}

	private static int count(SQLiteDatabase db, String sql) {
		Cursor cursor = db.rawQuery(sql, null);
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/** Checks that the query gives exactly these rows, in this order. */
	private static void assertRows(SQLiteDatabase db, String sql, int[]... rows) {
		Cursor cursor = db.rawQuery(sql, null);
		// The row count is checked first, so extra or missing rows fail even when the listed rows
		// match; each expected array may cover only the leading columns of the select.
		assertEquals(rows.length, cursor.getCount());
		for (int[] row : rows) {
			cursor.moveToNext();
			for (int i = 0; i < row.length; i++) {
				assertEquals(row[i], cursor.getInt(i));
			}
		}
		cursor.close();
	}

	private SQLiteDatabase upgraded() {
		// loadOptions makes this instance open the old file and so run the upgrade; a second
		// instance hands back the handle that the checks query.
		new Database(context).loadOptions();
		return new Database(context).getReadableDatabase();
	}

	@Test
	public void versionOneSaveBecomesSlotOne() {
		SQLiteDatabase old = versionOne(0, 3);
		old.execSQL("INSERT INTO SavedWave(waveID,waveNum) VALUES(1,10)");
		// Left slots 1 and 3 and right slot 2 hold turrets; -1 marks the empty ones.
		old.execSQL("INSERT INTO SavedStarbase(starbaseID,armor,armorLevel,shields,shieldLevel,resources,"
				+ "mainCannonRateLevel,mainCannonDamageLevel,leftSlot1Type,leftSlot1Level,leftSlot2Type,leftSlot2Level,"
				+ "leftSlot3Type,leftSlot3Level,rightSlot1Type,rightSlot1Level,rightSlot2Type,rightSlot2Level,"
				+ "rightSlot3Type,rightSlot3Level) VALUES(1,150,2,90,3,4321,4,5,1,2,0,-1,3,1,0,-1,4,6,0,-1)");
		old.close();

		SQLiteDatabase db = upgraded();
		assertEquals(2, db.getVersion());
		assertRows(db, "SELECT sound,difficulty,stayAwake FROM Options", new int[] {0, 3, 1});
		// The stored waveNum of 10 comes back as wave 9 in slot 1, and resources carry over
		// unchanged.
		assertRows(db, "SELECT slotID,wave,resources FROM SavedGame", new int[] {1, 9, 4321});
		assertRows(db, "SELECT armor,armorLevel,shields,shieldLevel,rateLevel,damageLevel FROM Starbase WHERE slotID = 1",
				new int[] {150, 2, 90, 3, 4, 5});
		// Turret slots map to locations 1 to 3 on the left and 4 to 6 on the right: left 1 (type
		// 1, level 2) becomes location 1, left 3 (type 3, level 1) becomes location 3, right 2
		// (type 4, level 6) becomes location 5, and the -1 slots produce no row.
		assertRows(db, "SELECT location,systemID,level FROM StarbaseSystem WHERE starbaseID = 1 ORDER BY location",
				new int[] {1, 1, 2}, new int[] {3, 3, 1}, new int[] {5, 4, 6});

		assertEquals(0, count(db, "SELECT name FROM sqlite_master WHERE name IN "
				+ "('SavedWave','SavedStarbase','SavedEnemy','SavedProjectile')"));
	}

	@Test
	public void versionOneWithoutSavedWaveConvertsOptionsAlone() {
		versionOne(1, 1).close();

		SQLiteDatabase db = upgraded();
		// With no SavedWave row only the options carry over, and stayAwake still gets 1.
		assertEquals(1, count(db, "SELECT * FROM Options WHERE sound = 1 AND difficulty = 1 AND stayAwake = 1"));
		assertEquals(0, count(db, "SELECT * FROM SavedGame"));
		assertEquals(0, count(db, "SELECT * FROM Starbase"));
		assertFalse(count(db, "SELECT name FROM sqlite_master WHERE name = 'SavedWave'") > 0);
	}
}
