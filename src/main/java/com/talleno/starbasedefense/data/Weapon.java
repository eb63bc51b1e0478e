package com.talleno.starbasedefense.data;

import android.graphics.Bitmap;

import java.io.Serializable;
import java.util.Timer;

public class Weapon implements Serializable {

	public int damage;
	public int rate;
	public int imageID;
	public Bitmap image;
	public Bitmap projectileImage;
	public int projectileID;
	public Timer fireTimer;
	public int type;
	public long lastFireTime;
	public Bitmap imageOrig;
	public float turretCenterX;
	public float turretCenterY;
	public int cost;
	public int level;
	
	private volatile boolean fire;
	
	/**
	 * Constructor
	 */
	public Weapon() {
		lastFireTime = 0;
		turretCenterX = 0;
		turretCenterY = 0;
		// fire starts true, so a new weapon can shoot on its first call.
		fire = true;
	}

	/**
	 * Fire this weapon if it is ready
	 * @param lastUpdateTime long time in milliseconds that the last update of the game took
	 * @return boolean indicating whether this weapon has been able to fire
	 */
	public boolean fire(final long lastUpdateTime){
		// Returns the previous flag: true means this call fired, and later calls return false
		// until the thread below has slept rate plus lastUpdateTime milliseconds.
		boolean oldFire = fire;
		
		if(fire){
			fire = false;
			
			/** Start a separate thread that will reset the ability to fire after rate */
			Thread fireThread = new Thread(){
				
				public void run(){
					
					try{
						Thread.sleep(rate + lastUpdateTime);
						
						/** Reset the ability to fire */
						fire = true;
					}catch(InterruptedException ex){
					}
				} 
			};
			
			fireThread.start();
		}
		
		return oldFire;
	}
}
