package com.talleno.starbasedefense;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

/**
 * Game loop: each tick updates the engine, draws a frame, then sleeps out the rest of a 70 ms
 * budget, roughly 14 frames per second.
 */
public class PaintThread extends Thread 
{	
	private long sleepTime;
	private long delay = 70;
	
	// all states
	public static final int RUNNING = 1;
	public static final int PAUSED = 2;
	public static final int STOP = 3;
	
	// state of the thread
	volatile int state = RUNNING; 
	
	// for calculating the sleeptime for the game loop update
	private long lastUpdateTime = 0;
	
	private final SurfaceHolder surfaceHolder;
	GameEngine gameEngine;
	
	public PaintThread(SurfaceHolder surfaceHolder, GameEngine gameEngine) {
		this.surfaceHolder = surfaceHolder;
		this.gameEngine = gameEngine;
	}
	
	@Override
	public void run() {
	
		// Runs once per thread start, so the wave must be set before start().
		gameEngine.wave.startWave();		
		
		// PAUSED keeps the thread alive for resuming. STOP ends run(), and the thread cannot be
		// started again.
		while (state == RUNNING || state == PAUSED) {
			
			if (state != PAUSED) {
				long beforeTime = System.nanoTime();
				
				// Receives the time spent on the previous frame's update and draw, excluding
				// sleep. It is 0 on the first frame.
				this.gameEngine.update(lastUpdateTime);
			
				Canvas c = null;
					
		    	try {
		    		// lockCanvas returns null while the surface is unavailable, and the frame is
		    		// then skipped.
		    		c = this.surfaceHolder.lockCanvas(null);
		            if (c != null) 
		            {
		            	synchronized (surfaceHolder) {        
		            		this.gameEngine.draw(c);
		            	}
		            }
		    	}
		    	finally {
		            // Unlocking in finally posts the canvas even if draw throws, so the surface is
		            // not left locked.
		            if (c != null) 
		            {
		            	this.surfaceHolder.unlockCanvasAndPost(c);
		            }
		        }    
		    	
		    	// sleep for whatever remains unused of the delay time
		    	sleepTime = delay - ((System.nanoTime()-beforeTime)/1000000L);
		    	
		    	// set the last update time so gameEngine can use to adjust elapsed_time in move functions
		    	lastUpdateTime = (System.nanoTime() - beforeTime)/1000000L ;
		    	
		    	// For example, 20 ms of work sleeps 50 ms. 90 ms of work gives -20, so the loop
		    	// still sleeps 1 ms.
		    	try {
		    		if (sleepTime > 0)
		    			sleep(sleepTime);
		    		else 
		    			sleep(1);
		    	} catch (InterruptedException e) {}
	    	}
	    	else {
	    		try {
	    			// Polls for resume every 100 ms, so unpausing can take up to that long to
	    			// show.
	    			sleep(100);
	    		}
	    		catch (InterruptedException e) {}
	    	}
		}
	}
}
