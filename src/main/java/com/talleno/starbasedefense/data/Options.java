/*
 * Keeps difficulty and sound settings in static fields shared across the whole process.
 */
package com.talleno.starbasedefense.data;

public class Options {

	public static int DIFFICULTY;
	public static boolean SOUND_ENABLED;
	public static float DIFFICULTY_MODIFIER;
	
	/**
	 * Set the difficulty
	 * 
	 * @param difficulty
	 */
	public static void setDifficulty(int difficulty){
		DIFFICULTY = difficulty;
		
		// Other values leave DIFFICULTY_MODIFIER unchanged, e.g. 0 before any call.
		switch(difficulty){
		case Constants.DIFFICULTY_EASY: DIFFICULTY_MODIFIER = 0.5f;
										break;
		
		case Constants.DIFFICULTY_MEDIUM: DIFFICULTY_MODIFIER = 1.0f;
										  break;
		
		case Constants.DIFFICULTY_HARD: DIFFICULTY_MODIFIER = 1.5f;
										break;
		}
	}
}
