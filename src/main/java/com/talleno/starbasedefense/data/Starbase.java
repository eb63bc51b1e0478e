package com.talleno.starbasedefense.data;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.Serializable;

public class Starbase implements Serializable {

	public int armor;
	public int shields;
	/**
	 * Entries stay null until a weapon is placed in that slot.
	 */
	public Weapon[] leftSlots = new Weapon[Constants.MAX_STARBASE_SLOTS];
	public Weapon[] rightSlots = new Weapon[Constants.MAX_STARBASE_SLOTS];
	public Bitmap image;
	/**
	 * Levels start at 1, so DataUtil gives a maximum of 100 armor and 100 shields.
	 */
	public int armorLevel = 1;
	public int shieldLevel = 1;
	public int resources;
	public MainCannon mainCannon;
	
	/**
	 * Constructor
	 */
	public Starbase(){
	}
	
	/**
	 * Constructor
	 * 
	 * @param res resources to load the bitmap from
	 * @param id id of bitmap to load as a Starbase
	 */
	public Starbase(Resources res, int id){
		
		// Only the image is set; armor, shields and cannon keep their defaults.
		image = BitmapFactory.decodeResource(res, id);
	}
}
