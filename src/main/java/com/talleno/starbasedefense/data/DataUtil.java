package com.talleno.starbasedefense.data;

public class DataUtil {

	/**
	 * Get the maximum shield level given the shield level
	 * 
	 * @param shieldLevel
	 * @return
	 */
	public static int getMaxShields(int shieldLevel) {
		// Level 3 gives 300; level 0 gives 0.
		return shieldLevel * Constants.SHIELD_AMOUNT_INCREMENT;
	}
	
	/**
	 * Get the maximum armor level given the armor level
	 * 
	 * @param armorLevel
	 * @return
	 */
	public static int getMaxArmor(int armorLevel){
		return armorLevel * Constants.ARMOR_AMOUNT_INCREMENT;
	}
	
	/**
	 * Get the main cannon damage given the damage level
	 * 
	 * @param damageLevel
	 * @return
	 */
	public static int getMainCannonDamage(int damageLevel){
		// Level 1 gives 50 and each level adds 10, so level 4 gives 80.
		return (damageLevel - 1) * Constants.DAMAGE_AMOUNT_INCREMENT + 50;
	}
	
	/**
	 * Get the main cannon rate given the rate level
	 * 
	 * @param rateLevel
	 * @return
	 */
	public static int getMainCannonRate(int rateLevel){
		int rate;
		
		if(rateLevel == 20){
			rate = 100;
		}else{
			// Level 1 gives 500, falling 20 per level to 140 at level 19; level 20 is fixed at
			// 100, not the formula's 120.
			rate = 500 - ((rateLevel - 1) * Constants.RATE_AMOUNT_INCREMENT);
		}
		
		return rate;
	}
}
