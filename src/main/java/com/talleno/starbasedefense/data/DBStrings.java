/*
 * Gathers table names, column-name arrays and CREATE TABLE statements for the game's database.
 * Each CREATE string is built from its column array by index, so SQL column order follows array
 * order, and reordering or inserting a name shifts which column gets which type or becomes the
 * primary key.
 */
package com.talleno.starbasedefense.data;

/**
 * Central repository for database String definitions
 */
public class DBStrings {
    
	/** Starbase Table -- holds information about starbases */
	public static final String STARBASE_TABLE = "Starbase";
	/**
	 * Index 0, starbaseID, becomes the primary key below; indexes 1 to 7 all become INT.
	 */
	public static final String[] STARBASE_TABLE_COLUMNS = {"starbaseID", "slotID", "armor", "armorLevel", "shields", "shieldLevel", 
														   "rateLevel", "damageLevel"};
	/**
	 * Expands to CREATE TABLE Starbase (starbaseID INT PRIMARY KEY,slotID INT,...,damageLevel
	 * INT), with no space after each comma.
	 */
	public static final String CREATE_STARBASE_TABLE = "CREATE TABLE " + STARBASE_TABLE + " (" + 
													   STARBASE_TABLE_COLUMNS[0] + " INT PRIMARY KEY," + 
													   STARBASE_TABLE_COLUMNS[1] + " INT," + 
													   STARBASE_TABLE_COLUMNS[2] + " INT," + 
													   STARBASE_TABLE_COLUMNS[3] + " INT," + 
													   STARBASE_TABLE_COLUMNS[4] + " INT," + 
													   STARBASE_TABLE_COLUMNS[5] + " INT," + 
													   STARBASE_TABLE_COLUMNS[6] + " INT," +
													   STARBASE_TABLE_COLUMNS[7] + " INT)";
	
	/** Saved Game Table -- holds information about saved game states */
	public static final String SAVED_GAME_TABLE = "SavedGame"; 
	/**
	 * slotID is the key, so the table holds at most one row per save slot; date is stored as INT.
	 */
	public static final String[] SAVED_GAME_TABLE_COLUMNS = {"slotID", "date", "wave", "resources"};
	public static final String CREATE_SAVED_GAME_TABLE = "CREATE TABLE " + SAVED_GAME_TABLE + " (" + 
														 SAVED_GAME_TABLE_COLUMNS[0] + " INT PRIMARY KEY," + 
														 SAVED_GAME_TABLE_COLUMNS[1] + " INT," + 
														 SAVED_GAME_TABLE_COLUMNS[2] + " INT," +
														 SAVED_GAME_TABLE_COLUMNS[3] + " INT);";
	
	/**
	 * Per-starbase save columns: stats, main cannon rate and damage with their levels, and type,
	 * level and image ID for three left and three right weapon slots, matching MAX_STARBASE_SLOTS.
	 */
	public static final String SAVED_STARBASE_TABLE = "SavedStarbase";
	public static final String[] SAVED_STARBASE_COLUMNS = {"starbaseID", "armor", "maxArmor", "armorLevel", "shields", "maxShields", 
														   "shieldLevel", "resources", "mainCannonRateLevel", "mainCannonRate", 
														   "mainCannonDamageLevel", "mainCannonDamage", "leftSlot1Type", "leftSlot1Level", 
														   "leftSlot2Type", "leftSlot2Level", "leftSlot3Type", "leftSlot3Level", 
														   "rightSlot1Type", "rightSlot1Level", "rightSlot2Type", "rightSlot2Level", 
														   "rightSlot3Type", "rightSlot3Level", "leftSlot1ImageID", "leftSlot2ImageID",
														   "leftSlot3ImageID", "rightSlot1ImageID", "rightSlot2ImageID", "rightSlot3ImageID"};
	
	public static final String[] SAVED_WAVE_COLUMNS = {"waveID", "waveNum"};
	public static final String SAVED_WAVE_TABLE = "SavedWave";
	
	/**
	 * Mostly the Projectile field names, plus imageID and enemy.
	 */
	public static final String[] SAVED_PROJECTILE_COLUMNS = {"savedProjectileID", "currentX", "currentY", "destinationX", "destinationY", 
															 "speed", "xStep", "yStep", "damage", "imageID", "angle", "direction", "enemy"};
	public static final String SAVED_PROJECTILE_TABLE = "SavedProjectile";
	
	/**
	 * Follows Enemy fields such as armor, xLoc, stopped and lastFireTime, plus pending, delay and
	 * projectileID.
	 */
	public static final String[] SAVED_ENEMY_COLUMNS = {"savedEnemyID", "enemyID", "armor", "xLoc", "yLoc", "imageID", "pending", "delay", 
													    "lastFireTime", "stopped", "projectileID", "angle"};
	public static final String SAVED_ENEMY_TABLE = "SavedEnemy";
	
	public static final String[] STARBASE_SYSTEM_TABLE_COLUMNS = {"starbaseID", "systemID", "level", "location"};
	public static final String STARBASE_SYSTEM_TABLE = "StarbaseSystem";
	/**
	 * No column is marked primary key, so one starbase can have many rows, one per system and
	 * location.
	 */
	public static final String CREATE_STARBASE_SYSTEM_TABLE = "CREATE TABLE " + STARBASE_SYSTEM_TABLE + " (" + 
														 STARBASE_SYSTEM_TABLE_COLUMNS[0] + " INT," + 
														 STARBASE_SYSTEM_TABLE_COLUMNS[1] + " INT," + 
														 STARBASE_SYSTEM_TABLE_COLUMNS[2] + " INT," +
														 STARBASE_SYSTEM_TABLE_COLUMNS[3] + " INT)";
	
	public static final String[] SYSTEM_TABLE_COLUMNS = {"systemID", "systemName"};
	public static final String SYSTEM_TABLE = "System";
	/**
	 * systemName and enemyName are the only VARCHAR columns in these statements.
	 */
	public static final String CREATE_SYSTEM_TABLE = "CREATE TABLE " + SYSTEM_TABLE + " (" + 
												SYSTEM_TABLE_COLUMNS[0] + " INT PRIMARY KEY," + 
												SYSTEM_TABLE_COLUMNS[1] + " VARCHAR)";
	
	/** Enemy Table -- holds details about enemy types */
	public static final String[] ENEMY_TABLE_COLUMNS = {"enemyID", "enemyName", "armor", "range", "speed", "bounty", "rate", "minWave", 
														"damage", "boss"};
	public static final String ENEMY_TABLE = "Enemy";
	/**
	 * Columns follow the Enemy fields of the same names; boss is stored as INT.
	 */
	public static final String CREATE_ENEMY_TABLE = "CREATE TABLE " + ENEMY_TABLE + "(" + 
													ENEMY_TABLE_COLUMNS[0] +  " INT PRIMARY KEY, " + 
													ENEMY_TABLE_COLUMNS[1] + " VARCHAR, " +
													ENEMY_TABLE_COLUMNS[2] + " INT, " + 
													ENEMY_TABLE_COLUMNS[3] + " INT, " + 
													ENEMY_TABLE_COLUMNS[4] + " INT, " + 
													ENEMY_TABLE_COLUMNS[5] + " INT, " + 
													ENEMY_TABLE_COLUMNS[6] + " INT, " +
													ENEMY_TABLE_COLUMNS[7] + " INT, " + 
													ENEMY_TABLE_COLUMNS[8] + " INT, " + 
													ENEMY_TABLE_COLUMNS[9] + " INT);";
	
	/** Options Table -- holds previous options */
	public static final String[] V1_OPTIONS_COLUMNS = {"optionID", "difficulty", "sound"};
	/**
	 * The V1 and current column sets share the table name Options; the current set adds stayAwake.
	 */
	public static final String V1_OPTIONS_TABLE = "Options";
	
	public static final String[] OPTIONS_TABLE_COLUMNS = {"optionID", "difficulty", "sound", "stayAwake"};
	public static final String OPTIONS_TABLE = "Options";
	/**
	 * optionID is INTEGER PRIMARY KEY AUTOINCREMENT, so the database assigns it when an insert
	 * leaves it out.
	 */
	public static final String CREATE_OPTIONS_TABLE = "CREATE TABLE " + OPTIONS_TABLE + "(" +
													  OPTIONS_TABLE_COLUMNS[0] + " INTEGER PRIMARY KEY AUTOINCREMENT," + 
													  OPTIONS_TABLE_COLUMNS[1] + " INT," + 
													  OPTIONS_TABLE_COLUMNS[2] + " INT," + 
													  OPTIONS_TABLE_COLUMNS[3] + " INT);";
    
}
