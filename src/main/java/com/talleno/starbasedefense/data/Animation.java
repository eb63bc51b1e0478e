/*
 * Steps through a sprite strip laid out left to right: each getNextFrame call picks the next
 * width-wide column of the bitmap as the source and pairs it with a fixed destination at (x, y),
 * then returns null once frames are used up.
 */
package com.talleno.starbasedefense.data;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Animation {

	private Bitmap image;
	private float x;
	private float y;
	private int width;
	private int height;
	private Rect sourceRect;
	
	public int frames;
	public int currentFrame;
	
	/**
	 * Constructor
	 * 
	 * @param image
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 * @param frames
	 */
	public Animation(Bitmap image, float x, float y, int width, int height, int frames){
		this.image = image;
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
		this.frames = frames;
		this.currentFrame = 0;
		sourceRect = new Rect(0, 0, 0, 0);
		sourceRect.top = 0;
		sourceRect.bottom = height;
		sourceRect.left = 0;
		sourceRect.right = width;
	}
	
	/**
	 * Get the next frame of the animation
	 * 
	 * @return
	 */
	public Frame getNextFrame(){
		Frame frame;
		
		if(currentFrame < frames){
			
			Rect dest = new Rect((int)x, (int)y, (int)x + width, (int)y + height);
			
			// Frame 2 with width 64 reads columns 128 to 192 of the strip.
			sourceRect.left = currentFrame * width;
			sourceRect.right = sourceRect.left + width;
			
			frame = new Frame();
			frame.destRect = dest;
			// Every Frame shares this one Rect, so draw each before the next call moves it.
			frame.sourceRect = sourceRect;
			frame.image = image;
			
			currentFrame++;
		}else{
			frame = null;
		}
		
		return frame;
	}
	
	/**
	 * Destroy the animation
	 */
	public void destroy(){
		sourceRect = null;
	}
}
