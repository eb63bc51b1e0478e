package com.talleno.starbasedefense.data;

import com.talleno.starbasedefense.R;

/**
 * Stats for one weapon type, one of the W_ constants; any other type gives 0 for damage, rate and
 * projectile ID.
 */
public class WeaponDetails {

	private int type;
	
	/**
	 * Constructor
	 * 
	 * @param type
	 */
	public WeaponDetails(int type) {
		super();
		this.type = type;
	}

	/**
	 * Get the damage of the projectile fired by this weapon
	 * 
	 * @param level Weapon level
	 * @return Damage done by this weapon
	 */
	public int getDamage(int level){
		int damage = 0;
		
		switch(type){
		// Damage grows linearly with level: a level 3 laser cannon does 150, a level 3 gatling 30.
		case Constants.W_LASER_CANNON: damage = level * 50;
									   break;
									   
		case Constants.W_LASER_GATLING: damage = level * 10;
										break;
										
		case Constants.W_RAIL_GUN: damage = level * 25;
								   break;
								   
		case Constants.W_PLASMA_CANNON: damage = level * 150;
										break;
		}
		
		return damage;
	}
	
	/** 
	 * Get the rate of the weapon
	 * 
	 * @return Time in milliseconds the weapon requires to fire another projectile
	 */
	public int getRate(){
		int rate = 0;
		
		switch(type){
		// At level 1 this gives damage per second of 50 for the laser cannon, about 33 for the
		// gatling, 125 for the rail gun and 75 for the plasma cannon.
		case Constants.W_LASER_CANNON: rate = 1000;
									   break;
									   
		case Constants.W_LASER_GATLING: rate = 300;
										break;
										
		case Constants.W_RAIL_GUN: rate = 200;
								   break;
									   
		case Constants.W_PLASMA_CANNON: rate = 2000;
										break;
		}
		
		return rate;
	}
	
	/**
	 * Get the bitmap ID for the projectile associated with this weapon
	 * 
	 * @return id of projectile bitmap
	 */
	public int getProjectileID(){
		int projectileID = 0;
		
		switch(type){
		case Constants.W_LASER_CANNON: projectileID = R.drawable.p_lasercannon;
									   break;
									   
		case Constants.W_LASER_GATLING: projectileID = R.drawable.p_lasergatling;
										break;
										
		case Constants.W_RAIL_GUN: projectileID = R.drawable.p_railgun;
								   break;
								   
		case Constants.W_PLASMA_CANNON: projectileID = R.drawable.p_plasmacannon;
										break;
		}
		
		return projectileID;
	}
}
