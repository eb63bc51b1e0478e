/*
 * One enemy's template stats plus live position, heading, stop flag and fire time.
 */
package com.talleno.starbasedefense.data;

import java.io.Serializable;

public class Enemy implements Serializable {
	public int enemyID;
	public String enemyName;
	public int armor;
	/**
	 * Wave sets it to armor after scaling.
	 */
	public int maxArmor;
	public int range;
	public int speed;
	public int bounty;
	public long rate;
	public int minWave;
	public int damage;
	public boolean boss;
	
	public float xLoc;
	public float yLoc;
	
	public float angle;
	public boolean stopped;
	public long lastFireTime;
}
