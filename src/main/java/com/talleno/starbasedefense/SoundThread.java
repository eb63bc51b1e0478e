/*
 * Plays queued sound indexes on a background thread, so callers only enqueue and return. run loops
 * while state is RUNNING or PAUSED, polling every 10 ms and draining the queue in order only while
 * RUNNING. state starts at 0, so it must be set to RUNNING before start, or run exits at once. Any
 * other state ends the loop, releases the SoundManager and drops the queue.
 */
package com.talleno.starbasedefense;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SoundThread extends Thread 
{

    private SoundManager soundManager;
    private List<Integer> soundQueue = Collections.synchronizedList(new ArrayList<Integer>());
	public volatile int state;
	
	public static final int RUNNING = 1;
	public static final int PAUSED = 2;
	public static final int STOP = 3;
	
	
	public SoundThread(SoundManager sm)
	{
		soundManager = sm;
	}
	
    @Override
    public void run() { 
        while(state == RUNNING || state == PAUSED) {
        	
        	if(state != PAUSED){
	        	while(soundQueue != null && soundQueue.size() > 0){
	        			
			        	if (soundManager != null && soundQueue != null && soundQueue.get(0) != null)
			        	{
			        		soundManager.playSound(soundQueue.get(0));
			        		soundQueue.remove(0);
			        	}
	        	}
			    if (soundQueue == null)
			    {
			    	soundQueue = new ArrayList<Integer>();
			    }
        	
		        	
			    try {
			        Thread.sleep(10);
			    } catch (InterruptedException e) {}
			    continue;
        	}

		        try {
		            Thread.sleep(10);
		        } catch (InterruptedException e) {}
		  }

          
        soundManager.release();
        soundManager = null;
        soundQueue.clear();
        soundQueue = null; 
    } 

    public void addToQueue(int sound)
    {
    	// Reading the field once keeps it from turning null between the check and the add after
    	// run ends; sounds added after shutdown are dropped.
    	List<Integer> queue = soundQueue;
    	if (queue != null)
    	{
    		queue.add(sound);
    	}
    	
    }
    
}
