/*
 * Groups a starbase, its wave and the save slot ID.
 */
package com.talleno.starbasedefense.data;

public class GameData {

	public Starbase starbase;
	public Wave wave;
	public int slotID;
}
