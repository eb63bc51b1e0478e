/*
 * Carries a shot's position, target, per-step movement, heading, damage and type code; only type
 * is set by the constructor.
 */
package com.talleno.starbasedefense.data;

import java.io.Serializable;

public class Projectile implements Serializable {

	public float speed;
	public float currentX;
	public float currentY;
	public int damage;
	public float destinationX;
	public float destinationY;
	public float xStep;
	public float yStep;
	public float angle;
	public int direction;
	public int type;
	
	/**
	 * Constructor
	 * 
	 * @param type
	 */
	public Projectile(int type){
		this.type = type;
	}
}
