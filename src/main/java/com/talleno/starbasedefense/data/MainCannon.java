package com.talleno.starbasedefense.data;

import java.io.Serializable;

public class MainCannon implements Serializable {

	public int damageLevel;
	public int damage;
	public long rate;
	public long lastFireTime;
	public int rateLevel;
	
	private volatile boolean fire;
	
	/**
	 * Constructor
	 */
	public MainCannon(){
		lastFireTime = 0;
		fire = true;
	}
	
	/**
	 * Fire this weapon if it is ready
	 * @param lastUpdateTime long time in milliseconds that the last update of the game took
	 * @return boolean indicating whether this weapon has been able to fire
	 */
	public boolean fire(final long lastUpdateTime){
		// Returns the previous flag, so true means this call fired; later calls return false until
		// the reset thread wakes.
		boolean oldFire = fire;
		
		if(fire){
			fire = false;
			
			/** Start a separate thread that will reset the ability to fire after rate */
			Thread fireThread = new Thread(){
				
				public void run(){
					
					try{
						// Waits rate plus lastUpdateTime milliseconds; if interrupted, fire stays
						// false.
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
