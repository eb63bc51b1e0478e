/*
 * Builds a minimal GameData, with a wave number and resources, full 100 armor and shields and a
 * level 1 main cannon, and writes it through Database.saveGameData under the given slot id. Tests
 * alter the returned object before calling save(slotID, data) when they need other values.
 */
package com.talleno.starbasedefense;

import com.talleno.starbasedefense.data.Database;
import com.talleno.starbasedefense.data.GameData;
import com.talleno.starbasedefense.data.MainCannon;
import com.talleno.starbasedefense.data.Starbase;
import com.talleno.starbasedefense.data.Wave;
import com.talleno.starbasedefense.data.Weapon;

import org.robolectric.RuntimeEnvironment;

/** Writes saves through the project's own Database.saveGameData. */
final class Saves {

	static GameData game(int wave, int resources) {
		GameData data = new GameData();
		data.wave = new Wave();
		data.wave.waveNum = wave;
		data.starbase = new Starbase();
		data.starbase.resources = resources;
		data.starbase.armor = 100;
		data.starbase.shields = 100;
		data.starbase.mainCannon = new MainCannon();
		data.starbase.mainCannon.damageLevel = 1;
		data.starbase.mainCannon.rateLevel = 1;
		return data;
	}

	static Weapon weapon(int type, int level) {
		Weapon weapon = new Weapon();
		weapon.type = type;
		weapon.level = level;
		return weapon;
	}

	static GameData save(int slotID, GameData data) {
		// Writes slotID into the object passed in, so the caller's data changes too.
		data.slotID = slotID;
		new Database(RuntimeEnvironment.getApplication()).saveGameData(data);
		return data;
	}

	static GameData save(int slotID, int wave, int resources) {
		return save(slotID, game(wave, resources));
	}
}
