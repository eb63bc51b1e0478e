/*
 * Holds the game's fixed numbers: costs, per-level upgrade steps, codes for weapons, sounds,
 * dialogs, slot positions and difficulty, and wave growth.
 */
package com.talleno.starbasedefense.data;

public class Constants {
	
	public static final int REPAIR_COST = 2;
	public static final int RECHARGE_COST = 1;
	
	public static final int RAIL_GUN_COST = 10000;
	public static final int PLASMA_CANNON_COST = 5000;
	public static final int LASER_GATLING_COST = 3000;
	public static final int LASER_CANNON_COST = 1000;
	
	/**
	 * DataUtil multiplies the amount steps by a level, e.g. armor level 3 gives 300 max armor and
	 * rate level 3 gives 500 - 2 * 20 = 460.
	 */
	public static final int RATE_COST_INCREMENT = 100;
	public static final int RATE_AMOUNT_INCREMENT = 20;
	public static final int DAMAGE_COST_INCREMENT = 100;
	public static final int DAMAGE_AMOUNT_INCREMENT = 10;
	public static final int ARMOR_COST_INCREMENT = 150;
	public static final int ARMOR_AMOUNT_INCREMENT = 100;
	public static final int SHIELD_COST_INCREMENT = 125;
	public static final int SHIELD_AMOUNT_INCREMENT = 100;
	
	/**
	 * Type codes that WeaponDetails switches on.
	 */
	public static final int W_LASER_CANNON = 1;
	public static final int W_LASER_GATLING = 2;
	public static final int W_RAIL_GUN = 3;
	public static final int W_PLASMA_CANNON = 4;
	
	public static final int SOUND_MAIN_CANNON = 1;
	public static final int SOUND_LASER_CANNON = 2;
	public static final int SOUND_LASER_GATLING = 3;
	public static final int SOUND_RAIL_GUN = 4;
	public static final int SOUND_PLASMA_CANNON = 5;
	public static final int SOUND_SHIELD_IMPACT = 6;
	public static final int SOUND_HULL_IMPACT = 7;
	public static final int SOUND_SHIP_EXPLOSION = 8;
	public static final int SOUND_BOSS_EXPLOSION = 9;
	
	public static final int TURRET_UPGRADE_DIALOG = 1;
	public static final int LOAD_GAME_DIALOG = 1;
	public static final int SAVE_GAME_DIALOG = 2;
	public static final int ABOUT_DIALOG = 2;
	
	/**
	 * Length of each of Starbase's leftSlots and rightSlots arrays.
	 */
	public static final int MAX_STARBASE_SLOTS = 3;
	
	public static final int P_TOP_LEFT = 1;
	public static final int P_TOP_RIGHT = 2;
	public static final int P_BOTTOM_LEFT = 3;
	public static final int P_BOTTOM_RIGHT = 4;
	
	/**
	 * Wave adds this per wave past the first to a base of 10 enemies, and a non-boss wave lasts
	 * enemy count times WAVE_INCREASE: wave 5 has 14 enemies and 28000.
	 */
	public static final int ENEMY_INCREMENT = 1;
	public static final int WAVE_INCREASE = 2000;
	
	/**
	 * Options.setDifficulty maps these to modifiers 0.5, 1.0 and 1.5.
	 */
	public static final int DIFFICULTY_EASY = 1;
	public static final int DIFFICULTY_MEDIUM = 2;
	public static final int DIFFICULTY_HARD = 3;
}
