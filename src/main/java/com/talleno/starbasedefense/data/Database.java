/*
 * Stores the game's data in an SQLite database: a fixed roster of enemies and bosses, one row of
 * options, and up to one saved game per slot split across the SavedGame, Starbase and
 * StarbaseSystem tables. SQLiteOpenHelper calls onCreate on a fresh install or onUpgrade when the
 * stored schema version is older, and both leave the same six tables behind. Each public method
 * first calls getDatabase to open the shared db handle and closes it before returning, so every
 * call reopens it. Saved weapons are keyed by a location from 1 to 6, where 1 to 3 are left slots
 * and 4 to 6 are right slots.
 */
package com.talleno.starbasedefense.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the Database class for the Starbase Defense App. It allows
 *	for the saving and loading of game data, options and saved games.
 * 
 */
public class Database extends SQLiteOpenHelper {
	
	/**
	 * File name SQLiteOpenHelper uses for the database in the app's private storage.
	 */
	private static final String DB_NAME = "StarbaseDefense";
	/**
	 * Schema version compared with the one stored on the device; the switch in onUpgrade only acts
	 * when the stored version is 1, so any further increase needs its own case there.
	 */
	private static final int DB_VERSION = 2;
	/**
	 * Handle shared by all the load and save methods; it is null until getDatabase first runs and
	 * is closed again at the end of each public method.
	 */
	private SQLiteDatabase db; 
	
	/**
	 * Creates the helper for the game's database.
	 * @param context
	 */
	public Database(Context context) {
		// Passing null as the cursor factory makes queries return the platform's default Cursor;
		// the database is not opened until getWritableDatabase is called in getDatabase.
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	/**
	 * On Create method called to ensure a proper database is created if it does
	 * 		not already exist.
	 */
	public void onCreate(SQLiteDatabase db) {
		
		// enemyID is a plain INT primary key, so the seeded rows below keep the explicit IDs 1 to
		// 31; boss is stored as 0 or 1 and is the column the list methods filter on.
		db.execSQL("CREATE TABLE Enemy(enemyID INT PRIMARY KEY, enemyName VARCHAR, armor INT, range INT, speed INT, bounty INT, rate INT, minWave INT, damage INT, boss INT);");
		
		// Only the first row of Options is ever read, and saveOptions deletes all rows before
		// inserting, so the table normally holds a single row with an increasing optionID.
		db.execSQL("CREATE TABLE Options(optionID INTEGER PRIMARY KEY AUTOINCREMENT,difficulty INT,sound INT,stayAwake INT);");
		
		/** New Tables for Update **/
		db.execSQL("CREATE TABLE SavedGame (slotID INT PRIMARY KEY,date INT,wave INT,resources INT);");
		// StarbaseSystem has no primary key; a starbase's weapons are found by starbaseID and told
		// apart by location, 1 to 3 for left slots and 4 to 6 for right slots.
		db.execSQL("CREATE TABLE StarbaseSystem (starbaseID INT,systemID INT,level INT,location INT)");
		db.execSQL("CREATE TABLE Starbase (starbaseID INT PRIMARY KEY,slotID INT,armor INT,armorLevel INT,shields INT,shieldLevel INT,rateLevel INT,damageLevel INT)");
		db.execSQL("CREATE TABLE System (systemID INT PRIMARY KEY,systemName VARCHAR)");
		
		// The INSERTs name their columns in a different order from the CREATE TABLE (damage comes
		// right after armor), so values are matched by the listed names: the Scout gets armor 50
		// and damage 5.
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(1,'Scout',50,5,50,3,5,1000,0,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(2,'Fighter',100,7,75,2,10,800,3,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(3,'Heavy Fighter',200,10,90,1,15,700,7,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(4,'Bomber',200,20,125,1,25,1500,11,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(5,'Heavy Bomber',250,35,125,1,40,1500,15,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(6,'Frigate',400,10,75,3,60,300,19,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(7,'Cruiser',1000,35,100,2,70,800,24,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(8,'Heavy Cruiser',1500,45,125,2,100,600,29,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(9,'Battleship',2000,70,125,2,150,900,34,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(10,'Dreadnought',2500,90,130,2,250,1000,39,0);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(11,'Titan',3500,150,90,1,500,2000,45,0);");
		/** Boss Waves **/
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(12,'Boss 1',1000,25,100,1,1000,1000,0,1);");
		// Bosses all have minWave 0 and boss 1, so they never appear in listEnemies. Armor doubles
		// from 1000 up to Boss 11's 1024000, then rises by 512000 per boss, for example Boss 12 at
		// 1536000. Damage rises by 25 and bounty by 1000 with each boss.
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(13,'Boss 2',2000,50,100,1,2000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(14,'Boss 3',4000,75,100,1,3000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(15,'Boss 4',8000,100,100,1,4000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(16,'Boss 5',16000,125,100,1,5000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(17,'Boss 6',32000,150,100,1,6000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(18,'Boss 7',64000,175,100,1,7000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(19,'Boss 8',128000,200,100,1,8000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(20,'Boss 9',256000,225,100,1,9000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(21,'Boss 10',512000,250,100,1,10000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(22,'Boss 11',1024000,275,100,1,11000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(23,'Boss 12',1536000,300,100,1,12000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(24,'Boss 13',2048000,325,100,1,13000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(25,'Boss 14',2560000,350,100,1,14000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(26,'Boss 15',3072000,375,100,1,15000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(27,'Boss 16',3584000,400,100,1,16000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(28,'Boss 17',4096000,425,100,1,17000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(29,'Boss 18',4608000,450,100,1,18000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(30,'Boss 19',5120000,475,100,1,19000,1000,0,1);");
		db.execSQL("INSERT INTO Enemy(enemyID,enemyName,armor,damage,range,speed,bounty,rate,minWave,boss) VALUES(31,'Boss 20',5632000,500,100,1,20000,1000,0,1);");
		
		/** Populate System Table **/
		db.execSQL("INSERT INTO System (systemID,systemName) VALUES (1,'Laser Cannon');");
		// systemID values 1 to 4 are the numbers stored as a weapon's type in
		// StarbaseSystem.systemID and restored into Weapon.type by loadGameData.
		db.execSQL("INSERT INTO System (systemID,systemName) VALUES (2,'Laser Gatling');");
		db.execSQL("INSERT INTO System (systemID,systemName) VALUES (3,'Plasma Cannon');");
		db.execSQL("INSERT INTO System (systemID,systemName) VALUES (4,'Rail Gun');");
	}

	/**
	 * OnUpgrade called to update schema or data if a new version is detected.
	 * @param db  - The SQLite Database to update
	 * @param oldVersion - Old Version
	 * @param newVersion - New Version
	 */
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only oldVersion 1 is handled, so any other stored version leaves the schema untouched.
		// The case ends in break, so code added for later versions will not run after it unless
		// that break is changed.
		switch(oldVersion) {
			case 1: 
				//Create New Tables
				db.execSQL("CREATE TABLE SavedGame (slotID INT PRIMARY KEY,date INT,wave INT,resources INT);");
				db.execSQL("CREATE TABLE StarbaseSystem (starbaseID INT,systemID INT,level INT,location INT)");
				db.execSQL("CREATE TABLE Starbase (starbaseID INT PRIMARY KEY,slotID INT,armor INT,armorLevel INT,shields INT,shieldLevel INT,rateLevel INT,damageLevel INT)");
				db.execSQL("CREATE TABLE System (systemID INT PRIMARY KEY,systemName VARCHAR)");
				
				//Backup Existing Options
				Cursor curOptions = db.query("Options", DBStrings.V1_OPTIONS_COLUMNS, null, null, null, null, null);
				// Defaults used when the version 1 Options table has no row; they are written to
				// the new table either way, so the upgraded database always ends up with exactly
				// one options row.
				int sound = 1;
				int difficulty = 1;
				// Only the first row is read. The cursor is closed before the DROP below, because
				// the Options table is about to be removed.
				if(curOptions.moveToFirst()) {
					sound = curOptions.getInt(curOptions.getColumnIndex("sound"));
					difficulty = curOptions.getInt(curOptions.getColumnIndex("difficulty"));
				}
				curOptions.close();
				
				//Options Table - Re-Create on V2
				db.execSQL("DROP TABLE Options;");
				// Options is dropped and recreated rather than altered so the new stayAwake column
				// exists; the values backed up above are then put back into it.
				db.execSQL("CREATE TABLE Options(optionID INTEGER PRIMARY KEY AUTOINCREMENT,difficulty INT,sound INT,stayAwake INT);");

				//Restore Previous Options
				ContentValues cv = new ContentValues();
				cv.put("sound", sound);
				cv.put("difficulty", difficulty);
				// stayAwake has no value in version 1, so it is set to 1, the same constant
				// saveOptions writes.
				cv.put("stayAwake", 1);//New Key
				db.insert("Options", null, cv);
				
				//Convert previously saved game stats if they exist.
				
				Cursor curSavedWave = db.query("SavedWave", DBStrings.SAVED_WAVE_COLUMNS, null, null, null, null, null);
				// -1 marks "no old save": it stays -1 when SavedWave is empty, and then none of
				// the conversion below runs.
				int waveNum = -1;
				
				if(curSavedWave.moveToFirst()) {
					waveNum = curSavedWave.getInt(curSavedWave.getColumnIndex("waveNum"));
				}
				
				curSavedWave.close();
				
				// Conversion needs both a SavedWave row and a SavedStarbase row; with a wave but
				// no starbase row, nothing is written to the new tables.
				if(waveNum > -1) {
					Cursor curStarbase = db.query("SavedStarbase", DBStrings.SAVED_STARBASE_COLUMNS, null, null, null, null, null);
					if(curStarbase.moveToFirst()) {
						
						int armor = curStarbase.getInt(curStarbase.getColumnIndex("armor"));
						int armorLevel = curStarbase.getInt(curStarbase.getColumnIndex("armorLevel"));
						int shields = curStarbase.getInt(curStarbase.getColumnIndex("shields"));
						int shieldLevel = curStarbase.getInt(curStarbase.getColumnIndex("shieldLevel"));
						int resources = curStarbase.getInt(curStarbase.getColumnIndex("resources"));
						int mainCannonRateLevel = curStarbase.getInt(curStarbase.getColumnIndex("mainCannonRateLevel"));
						int mainCannonDamageLevel = curStarbase.getInt(curStarbase.getColumnIndex("mainCannonDamageLevel"));
						int leftSlot1Type = curStarbase.getInt(curStarbase.getColumnIndex("leftSlot1Type"));
						int leftSlot1Level = curStarbase.getInt(curStarbase.getColumnIndex("leftSlot1Level"));
						int leftSlot2Type = curStarbase.getInt(curStarbase.getColumnIndex("leftSlot2Type"));
						int leftSlot2Level = curStarbase.getInt(curStarbase.getColumnIndex("leftSlot2Level"));
						int leftSlot3Type = curStarbase.getInt(curStarbase.getColumnIndex("leftSlot3Type"));
						int leftSlot3Level = curStarbase.getInt(curStarbase.getColumnIndex("leftSlot3Level"));
						int rightSlot1Type = curStarbase.getInt(curStarbase.getColumnIndex("rightSlot1Type"));
						int rightSlot1Level = curStarbase.getInt(curStarbase.getColumnIndex("rightSlot1Level"));
						int rightSlot2Type = curStarbase.getInt(curStarbase.getColumnIndex("rightSlot2Type"));
						int rightSlot2Level = curStarbase.getInt(curStarbase.getColumnIndex("rightSlot2Level"));
						int rightSlot3Type = curStarbase.getInt(curStarbase.getColumnIndex("rightSlot3Type"));
						int rightSlot3Level = curStarbase.getInt(curStarbase.getColumnIndex("rightSlot3Level"));
						//Insert Game Data
						ContentValues newCV = new ContentValues();
						newCV.put("slotID", 1);
						newCV.put("date", (new Date()).getTime());
						// The converted save records one less than the old waveNum, so an old
						// waveNum of 5 becomes wave 4 in SavedGame.
						newCV.put("wave", waveNum-1);
						newCV.put("resources", resources);
						db.insert("SavedGame", null, newCV);


						newCV = new ContentValues();
						newCV.put("slotID", 1);
						// The old format held a single game, so it becomes slot 1, with starbaseID
						// also set to 1 to match how saveGameData sets starbaseID equal to slotID.
						newCV.put("starbaseID", 1);
						newCV.put("armor",armor);
						newCV.put("armorLevel",armorLevel);
						newCV.put("shields",shields);
						newCV.put("shieldLevel",shieldLevel);
						newCV.put("rateLevel",mainCannonRateLevel);
						newCV.put("damageLevel",mainCannonDamageLevel);
						db.insert("Starbase", null, newCV);
						
						// In the old table a level of -1 marks an empty slot, and no
						// StarbaseSystem row is written for it. Left slots 1 to 3 become locations
						// 1 to 3.
						if(leftSlot1Level != -1) {
							newCV = new ContentValues();
							newCV.put("starbaseID", 1);
							newCV.put("systemID", leftSlot1Type);
							newCV.put("level", leftSlot1Level);
							newCV.put("location", 1);
							db.insert("StarbaseSystem", null, newCV);
						}
						
						if(leftSlot2Level != -1) {
							newCV = new ContentValues();
							newCV.put("starbaseID", 1);
							newCV.put("systemID", leftSlot2Type);
							newCV.put("level", leftSlot2Level);
							newCV.put("location", 2);
							db.insert("StarbaseSystem", null, newCV);
						}
						
						if(leftSlot3Level != -1) {
							newCV = new ContentValues();
							newCV.put("starbaseID", 1);
							newCV.put("systemID", leftSlot3Type);
							newCV.put("level", leftSlot3Level);
							newCV.put("location", 3);
							db.insert("StarbaseSystem", null, newCV);
						}
						
						
						// Right slots 1 to 3 become locations 4 to 6, the range loadGameData sends
						// to rightSlots.
						if(rightSlot1Level != -1) {
							newCV = new ContentValues();
							newCV.put("starbaseID", 1);
							newCV.put("systemID", rightSlot1Type);
							newCV.put("level", rightSlot1Level);
							newCV.put("location", 4);
							db.insert("StarbaseSystem", null, newCV);
						}
						
						if(rightSlot2Level != -1) {
							newCV = new ContentValues();
							newCV.put("starbaseID", 1);
							newCV.put("systemID", rightSlot2Type);
							newCV.put("level", rightSlot2Level);
							newCV.put("location", 5);
							db.insert("StarbaseSystem", null, newCV);
						}

						if(rightSlot3Level != -1) {
							newCV = new ContentValues();
							newCV.put("starbaseID", 1);
							newCV.put("systemID", rightSlot3Type);
							newCV.put("level", rightSlot3Level);
							newCV.put("location", 6);
							db.insert("StarbaseSystem", null, newCV);
						}
						
					}
					curStarbase.close();
				}
				
				// The four version 1 save tables are dropped whether or not a save was converted,
				// because their rows have already been copied into the new tables above.
				db.execSQL("DROP TABLE SavedStarbase");
				db.execSQL("DROP TABLE SavedEnemy");
				db.execSQL("DROP TABLE SavedProjectile");
				db.execSQL("DROP TABLE SavedWave");
				break;
		}
	}
	
	/**
	 * Opens the writable database if it is not already open.
	 */
	private void getDatabase() {
		// The handle is reopened both when it was never set and after a public method has closed
		// it; without this, the second call on the same instance would use a closed database.
		if(db == null || !db.isOpen()) {
			db = this.getWritableDatabase();
		}
	}
	
	/**
	 * Returns an array of HashMaps with Key Value Pairs of the saved games
	 * 		in the current database. 
	 * @return ArrayList<HashMap> list of savedgames
	 */
	public ArrayList<HashMap> listSavedGames() {
		// Each map holds slotID, wave and resources as Integers; the stored date is read but not
		// copied into the map. An empty list means no slot holds a save.
		ArrayList<HashMap> savedGames = new ArrayList<HashMap>();
		getDatabase();
		// No selection or order clause is given, so every saved slot is returned in whatever order
		// SQLite yields.
		Cursor savedGameCur = db.query("SavedGame", DBStrings.SAVED_GAME_TABLE_COLUMNS, null, null, null, null,null);
		
		while(savedGameCur.moveToNext()) {
			HashMap item = new HashMap();
			item.put("slotID", savedGameCur.getInt(savedGameCur.getColumnIndex("slotID")));
			item.put("wave", savedGameCur.getInt(savedGameCur.getColumnIndex("wave")));
			item.put("resources", savedGameCur.getInt(savedGameCur.getColumnIndex("resources")));
			savedGames.add(item);
		}
		savedGameCur.close();
		// The handle is closed even though the maps are fully built, so callers hold no cursor or
		// open database afterwards.
		db.close();
		return savedGames;
	}
	
	/**
	 * Returns an ArrayList of all enemies in the current DB.
	 * @return ArrayList<Enemy> list of enemies
	 */
	public ArrayList<Enemy> listEnemies() {
		ArrayList<Enemy> enemies = new ArrayList<Enemy>();
		getDatabase();
		// The filter "boss = 0" keeps only the eleven regular enemies seeded in onCreate; boss is
		// set to false on each result rather than read from the column.
		Cursor enemyCur = db.query("Enemy", DBStrings.ENEMY_TABLE_COLUMNS, "boss = 0", null, null, null,null);
		
		while(enemyCur.moveToNext()) {
			Enemy tempEnemy = new Enemy();
			tempEnemy.enemyID = enemyCur.getInt(enemyCur.getColumnIndex("enemyID"));
			tempEnemy.enemyName = enemyCur.getString(enemyCur.getColumnIndex("enemyName"));
			tempEnemy.armor = enemyCur.getInt(enemyCur.getColumnIndex("armor"));
			tempEnemy.range = enemyCur.getInt(enemyCur.getColumnIndex("range"));
			tempEnemy.speed = enemyCur.getInt(enemyCur.getColumnIndex("speed"));
			tempEnemy.bounty = enemyCur.getInt(enemyCur.getColumnIndex("bounty"));
			// rate is read with getLong because the Enemy field is a long, although the column is
			// declared INT.
			tempEnemy.rate = enemyCur.getLong(enemyCur.getColumnIndex("rate"));
			tempEnemy.minWave = enemyCur.getInt(enemyCur.getColumnIndex("minWave"));
			tempEnemy.damage = enemyCur.getInt(enemyCur.getColumnIndex("damage"));
			tempEnemy.boss = false;
			
			enemies.add(tempEnemy);
		}
		enemyCur.close();
		db.close();
		return enemies;
	}
	
	/**
	 * Returns an ArrayList of all bosses in the current DB.
	 * @return ArrayList<Enemy> list of bosses
	 */
	public ArrayList<Enemy> listBosses() {
		ArrayList<Enemy> bosses = new ArrayList<Enemy>();
		getDatabase();
		// Same mapping as listEnemies, except the filter is "boss = 1" and boss is set to true.
		Cursor enemyCur = db.query("Enemy", DBStrings.ENEMY_TABLE_COLUMNS, "boss = 1", null, null, null,null);
		
		while(enemyCur.moveToNext()) {
			Enemy tempEnemy = new Enemy();
			tempEnemy.enemyID = enemyCur.getInt(enemyCur.getColumnIndex("enemyID"));
			tempEnemy.enemyName = enemyCur.getString(enemyCur.getColumnIndex("enemyName"));
			tempEnemy.armor = enemyCur.getInt(enemyCur.getColumnIndex("armor"));
			tempEnemy.range = enemyCur.getInt(enemyCur.getColumnIndex("range"));
			tempEnemy.speed = enemyCur.getInt(enemyCur.getColumnIndex("speed"));
			tempEnemy.bounty = enemyCur.getInt(enemyCur.getColumnIndex("bounty"));
			tempEnemy.rate = enemyCur.getLong(enemyCur.getColumnIndex("rate"));
			tempEnemy.minWave = enemyCur.getInt(enemyCur.getColumnIndex("minWave"));
			tempEnemy.damage = enemyCur.getInt(enemyCur.getColumnIndex("damage"));
			tempEnemy.boss = true;
			
			bosses.add(tempEnemy);
		}
		enemyCur.close();
		db.close();
		return bosses;
	}
	
	/**
	 * Saves the given game into its slot on the device, replacing any
	 * 		previous save stored in that slot.
	 * @param gameData
	 */
	public void saveGameData(GameData gameData) {
		getDatabase();
		// Polls every 10 ms while another thread holds the database lock. An interrupt is logged
		// and the loop keeps waiting, so the method does not return until the lock is free.
		while(db.isDbLockedByOtherThreads()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				Logger.getLogger(Database.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
		//Save GS STATS
		ContentValues newCV = new ContentValues();
		// The SavedGame row stores the time of the save as epoch milliseconds, the wave number and
		// the starbase's resources; any earlier row for the slot is deleted first so the slot
		// keeps a single save.
		newCV.put("slotID", gameData.slotID);
		newCV.put("date", (new Date()).getTime());
		newCV.put("wave", gameData.wave.waveNum);
		newCV.put("resources", gameData.starbase.resources);
		//Delete any previous save game
		db.delete("SavedGame", "slotID = "+gameData.slotID,null);
		//Insert Game Data
		db.insert("SavedGame", null, newCV);
		
		//Save Starbase Data
		newCV = new ContentValues();
		newCV.put("slotID", gameData.slotID);
		// starbaseID is set to the slot number, which is what links this row to the StarbaseSystem
		// rows written below and deleted by starbaseID.
		newCV.put("starbaseID", gameData.slotID);
		newCV.put("armor",gameData.starbase.armor);
		newCV.put("armorLevel",gameData.starbase.armorLevel);
		newCV.put("shields",gameData.starbase.shields);
		newCV.put("shieldLevel",gameData.starbase.shieldLevel);
		newCV.put("rateLevel",gameData.starbase.mainCannon.rateLevel);
		newCV.put("damageLevel",gameData.starbase.mainCannon.damageLevel);
		//Delete any previous starbase
		db.delete("Starbase", "slotID = "+gameData.slotID, null);
		//Insert Data
		db.insert("Starbase", null, newCV);
		
		//Save Starbase System Data
		db.delete("StarbaseSystem", "starbaseID = "+gameData.slotID, null);
		// All of the slot's StarbaseSystem rows are removed before the loops, so a slot emptied
		// since the last save does not keep its old weapon.
		Weapon weapon;
		// Null array entries are empty slots and get no row; left index i is stored as location
		// i+1, so index 0 is location 1.
		for(int i=0;i<gameData.starbase.leftSlots.length;i++) {
			if(gameData.starbase.leftSlots[i] != null) {
				weapon = gameData.starbase.leftSlots[i];
				newCV = new ContentValues();
				newCV.put("starbaseID", gameData.slotID);
				newCV.put("systemID", weapon.type);
				newCV.put("level", weapon.level);
				newCV.put("location", i+1);
				db.insert("StarbaseSystem", null, newCV);
			}
		}
		for(int i=0;i<gameData.starbase.rightSlots.length;i++) {
			if(gameData.starbase.rightSlots[i] != null) {
				weapon = gameData.starbase.rightSlots[i];
				newCV = new ContentValues();
				newCV.put("starbaseID", gameData.slotID);
				newCV.put("systemID", weapon.type);
				newCV.put("level", weapon.level);
				// Right index i is stored as location i+4, so rightSlots[0] is location 4,
				// matching the location-4 lookup in loadGameData.
				newCV.put("location", i+4);
				db.insert("StarbaseSystem", null, newCV);
			}
		}
		
		// Each delete and insert above commits on its own, with no enclosing transaction, before
		// the handle is closed here.
		db.close();
	}
	
	/**
	 * Loads game data based on current database and slotid from UI
	 * @param slotID
	 * @return the loaded game data
	 */
	public GameData loadGameData(int slotID) {
		GameData gameData = new GameData();
		
		getDatabase();
		
		while(db.isDbLockedByOtherThreads()) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException ex) {
				Logger.getLogger(Database.class.getName()).log(Level.SEVERE, null, ex);
			}
		}
		
		//Load Game Stats
		Cursor savedGameCur = db.query("SavedGame", DBStrings.SAVED_GAME_TABLE_COLUMNS,"slotID = "+slotID,null,null,null,null);
		// If the slot has no SavedGame row, the game loads as wave 0 with 0 resources instead of
		// failing.
		int waveNum = 0;
		int resources = 0;
		if(savedGameCur.moveToFirst()) {
			waveNum = savedGameCur.getInt(savedGameCur.getColumnIndex("wave"));
			resources = savedGameCur.getInt(savedGameCur.getColumnIndex("resources"));
		}
		savedGameCur.close();
		
		//Build Starbase
		gameData.starbase = new Starbase();
		gameData.starbase.resources = resources;
		
		//Load Starbase Info
		savedGameCur = db.query("Starbase", DBStrings.STARBASE_TABLE_COLUMNS, "slotID = "+slotID,null,null,null,null);
		// mainCannon is only assigned when a Starbase row exists for the slot; otherwise it keeps
		// whatever the Starbase constructor set.
		if(savedGameCur.moveToFirst()) {
			gameData.starbase.armor = savedGameCur.getInt(savedGameCur.getColumnIndex("armor"));
			gameData.starbase.armorLevel = savedGameCur.getInt(savedGameCur.getColumnIndex("armorLevel"));
			gameData.starbase.shieldLevel = savedGameCur.getInt(savedGameCur.getColumnIndex("shieldLevel"));
			gameData.starbase.shields = savedGameCur.getInt(savedGameCur.getColumnIndex("shields"));

			MainCannon mc = new MainCannon();
			mc.damageLevel = savedGameCur.getInt(savedGameCur.getColumnIndex("damageLevel"));
			mc.rateLevel = savedGameCur.getInt(savedGameCur.getColumnIndex("rateLevel"));
			// Only the upgrade levels are stored, so the cannon's damage and rate are recomputed
			// from them through DataUtil on every load.
			mc.damage = DataUtil.getMainCannonDamage(mc.damageLevel);
			mc.rate  = DataUtil.getMainCannonRate(mc.rateLevel);
			
			gameData.starbase.mainCannon = mc;
		}
		savedGameCur.close();
		
		// Both arrays are created fresh, so slots with no StarbaseSystem row stay null, matching
		// the null checks in saveGameData.
		gameData.starbase.leftSlots = new Weapon[Constants.MAX_STARBASE_SLOTS];
		gameData.starbase.rightSlots = new Weapon[Constants.MAX_STARBASE_SLOTS];
		
		//Load Starbase System Info
		savedGameCur = db.query("StarbaseSystem", DBStrings.STARBASE_SYSTEM_TABLE_COLUMNS, "starbaseID = "+slotID,null,null,null,null);
		int location;
		int systemID;
		Weapon tempWeapon;
		// Rows come back in no set order, which does not matter because each row's location alone
		// decides where its weapon goes.
		while(savedGameCur.moveToNext()) {
			location = savedGameCur.getInt(savedGameCur.getColumnIndex("location"));
			systemID = savedGameCur.getInt(savedGameCur.getColumnIndex("systemID"));
			tempWeapon = new Weapon();
			tempWeapon.type = systemID;
			tempWeapon.level = savedGameCur.getInt(savedGameCur.getColumnIndex("level"));
			
			// Locations 1 to 3 map to left indexes 0 to 2; anything from 4 up maps to right, so
			// location 6 fills rightSlots[2].
			if(location < 4) {
				gameData.starbase.leftSlots[(location-1)] = tempWeapon;
			} else {
				gameData.starbase.rightSlots[(location-4)] = tempWeapon;
			}
		}
		savedGameCur.close();
		
		//Build Wave
		gameData.wave = new Wave();
		// The Wave only gets its number here; other wave state is not stored in the database.
		gameData.wave.waveNum = waveNum;
		
		db.close();
		
		return gameData;
	}
	
	/**
	 * Saves the current options data to the database. This is done by clearing
	 * 		any existing options data first and then storing the new.
	 */
	public void saveOptions() {
		getDatabase();
		
		// Every option row is deleted before the insert, which keeps the single row that
		// loadOptions reads with moveToFirst.
		db.delete("Options", null, null);
		
		ContentValues optionValues = new ContentValues();

			// The boolean is stored as 1 or 0; loadOptions treats only 1 as enabled.
			if(Options.SOUND_ENABLED) {
				optionValues.put("sound", 1);
			} else {
				optionValues.put("sound", 0);
			}

			optionValues.put("difficulty", Options.DIFFICULTY);
			// stayAwake is always written as 1, and loadOptions does not read it back.
			optionValues.put("stayAwake", 1); //New Key
		
		db.insert("Options", null, optionValues);
		db.close();
	}
	
	/**
	 * Loads the current option data from the database and sets them to the 
	 * current options module. 
	 */
	public void loadOptions() {
		getDatabase();
		
		// Only the first row is used, and stayAwake is not read.
		Cursor optionCur = db.query("Options", DBStrings.OPTIONS_TABLE_COLUMNS, null, null, null, null, null);
		
		if(optionCur.moveToFirst()) {
			
			
				// Any stored value other than 1 turns sound off.
				if(optionCur.getInt(optionCur.getColumnIndex("sound")) == 1) {
					Options.SOUND_ENABLED = true;
				} else {
					Options.SOUND_ENABLED = false;
				}
				
				// Difficulty goes through Options.setDifficulty rather than being assigned
				// directly, unlike SOUND_ENABLED.
				Options.setDifficulty(optionCur.getInt(optionCur.getColumnIndex("difficulty")));
			} else {
				//Defaults
				Options.SOUND_ENABLED = true;
				// When no options row exists, sound is turned on and difficulty is set to
				// Constants.DIFFICULTY_MEDIUM; nothing is written back, so the table stays empty
				// until saveOptions runs.
				Options.setDifficulty(Constants.DIFFICULTY_MEDIUM);
			}
			optionCur.close();
			db.close();
		}
	}
