/*
 * Robolectric tests for the upgrade screen, which opens for the saved slot named in its intent.
 * Each test writes a save with Saves, opens the screen through open, clicks buttons whose labels
 * show costs scaled by the difficulty, and then reads the resulting labels, button states and
 * turret images. The turret dialog, the save dialog and Next Wave, which saves and then starts the
 * game for the slot, are checked as well, along with how a loaded game fires its turrets.
 */
package com.talleno.starbasedefense;
import static com.talleno.starbasedefense.GameTest.click;
import static com.talleno.starbasedefense.GameTest.menu;
import static com.talleno.starbasedefense.GameTest.started;
import static com.talleno.starbasedefense.GameTest.text;
import static com.talleno.starbasedefense.GameTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ImageButton;

import com.talleno.starbasedefense.activity.GameActivity;
import com.talleno.starbasedefense.activity.MainActivity;
import com.talleno.starbasedefense.activity.UpgradeActivity;
import com.talleno.starbasedefense.data.Database;
import com.talleno.starbasedefense.data.Enemy;
import com.talleno.starbasedefense.data.GameData;
import com.talleno.starbasedefense.data.Options;
import com.talleno.starbasedefense.data.Projectile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {

	/** Opens the upgrade screen as the game and the menu do: an Intent with the slot. */
	private static UpgradeActivity open(int slotID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpgradeActivity.class);
		intent.putExtra("slotID", slotID);
		return Robolectric.buildActivity(UpgradeActivity.class, intent).setup().get();
	}

	private static int image(Activity activity, int id) {
		// Gives the drawable resource id an image button was built from, so a slot's turret type
		// can be read off its picture.
		return shadowOf(((ImageButton) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void upgradesShowTheirCostsTakeThemAndDisableWhatCannotBePaid() {
		// Difficulty 3 has modifier 1.5, which scales every cost in this test.
		Options.setDifficulty(3);
		GameData data = Saves.game(4, 1450);
		data.starbase.armorLevel = 2;
		data.starbase.armor = 150;
		data.starbase.shields = 40;
		data.starbase.mainCannon.damageLevel = 3;
		data.starbase.mainCannon.rateLevel = 2;
		Saves.save(3, data);
		UpgradeActivity screen = open(3);

		assertEquals("Resources: 1450", text(screen, R.id.txtResources));
		// Armor level 2 gives a maximum of 200; upgrading adds 100 to both the current and the
		// maximum value.
		assertEquals("Armor: 150/200", text(screen, R.id.txtArmor));
		assertEquals("Shields: 40/100", text(screen, R.id.txtShields));
		assertEquals("Damage: 70", text(screen, R.id.txtDamage));
		// 2.08 is 1000 / 480 rounded, the rate that an interval of 480 ms gives.
		assertEquals("Fire Rate: 2.08 shots/s", text(screen, R.id.txtFireRate));
		assertEquals("Upgrade Armor (450)", text(screen, R.id.btnUpgradeArmor));
		assertEquals("Upgrade Shields (187)", text(screen, R.id.btnUpgradeShields));
		assertEquals("Upgrade Damage (450)", text(screen, R.id.btnUpgradeDamage));
		assertEquals("Upgrade Fire Rate (300)", text(screen, R.id.btnUpgradeRate));
		// Recharge and repair are priced by what is missing: 60 shield points and 50 armor points.
		assertEquals("Recharge Shields (90)", text(screen, R.id.btnRechargeShields));
		assertEquals("Repair Armor (150)", text(screen, R.id.btnRepairArmor));

		// Resources run 1450 - 450 armor - 450 damage = 550, then - 187 shields - 90 recharge -
		// 150 repair = 123.
		click(screen, R.id.btnUpgradeArmor);
		assertEquals("Armor: 250/300", text(screen, R.id.txtArmor));
		click(screen, R.id.btnUpgradeDamage);
		assertEquals("Damage: 80", text(screen, R.id.txtDamage));
		assertEquals("Resources: 550", text(screen, R.id.txtResources));
		// The next damage upgrade costs more than the 550 left, so its button turns off.
		assertFalse(screen.findViewById(R.id.btnUpgradeDamage).isEnabled());
		click(screen, R.id.btnUpgradeShields);
		// The shields upgrade also adds 100 to the current value, 40 to 140, which leaves the same
		// 60 missing, so recharge still costs 90.
		assertEquals("Shields: 140/200", text(screen, R.id.txtShields));
		click(screen, R.id.btnRechargeShields);
		assertEquals("Shields: 200/200", text(screen, R.id.txtShields));
		click(screen, R.id.btnRepairArmor);
		assertEquals("Armor: 300/300", text(screen, R.id.txtArmor));
		assertEquals("Resources: 123", text(screen, R.id.txtResources));
		// With 123 left every listed button is off: the upgrades cannot be paid for, and recharge
		// and repair have nothing missing.
		for (int id : new int[] {R.id.btnUpgradeArmor, R.id.btnUpgradeShields, R.id.btnUpgradeRate,
				R.id.btnRechargeShields, R.id.btnRepairArmor}) {
			assertFalse(screen.findViewById(id).isEnabled());
		}
	}

	@Test
	public void fireRateStopsAtOneHundredMilliseconds() {
		Options.setDifficulty(2);
		GameData data = Saves.game(4, 100000);
		data.starbase.mainCannon.rateLevel = 19;
		Saves.save(1, data);
		UpgradeActivity screen = open(1);
		// Rate level 19 shows 7.14, which a 140 ms interval gives.
		assertEquals("Fire Rate: 7.14 shots/s", text(screen, R.id.txtFireRate));
		assertTrue(screen.findViewById(R.id.btnUpgradeRate).isEnabled());
		click(screen, R.id.btnUpgradeRate);
		assertEquals("Fire Rate: 10 shots/s", text(screen, R.id.txtFireRate));
		// The upgrade costs 1900, and at the 100 ms cap the button turns off even though plenty of
		// resources are left.
		assertEquals("Resources: 98100", text(screen, R.id.txtResources));
		assertFalse(screen.findViewById(R.id.btnUpgradeRate).isEnabled());
	}

	@Test
	public void turretsAreBoughtUpgradedAndSold() {
		Options.setDifficulty(2);
		Saves.save(1, 1, 10000);
		UpgradeActivity screen = open(1);
		click(screen, R.id.btnLeftTurretTop);
		Dialog turret = ShadowDialog.getLatestDialog();
		// On an empty slot, Buy and Sell stay off until a turret type is picked.
		assertFalse(turret.findViewById(R.id.btnBuy).isEnabled());
		assertFalse(turret.findViewById(R.id.btnSell).isEnabled());

		click(turret, R.id.btnRailGun);
		assertEquals("Rail Gun", text(turret, R.id.txtTurretName));
		assertEquals("Damage: 25", text(turret, R.id.txtTurretDamage));
		assertEquals("Fire Rate: 5/s", text(turret, R.id.txtTurretRate));
		// A rail gun costing exactly the 10000 held can still be bought.
		assertEquals("Level 1 Cost: 10000", text(turret, R.id.txtTurretCost));
		assertTrue(turret.findViewById(R.id.btnBuy).isEnabled());

		click(turret, R.id.btnLaserCannon);
		assertEquals("Laser Cannon", text(turret, R.id.txtTurretName));
		assertEquals("Level 1 Cost: 1000", text(turret, R.id.txtTurretCost));
		click(turret, R.id.btnBuy);
		assertEquals("Resources: 9000", text(screen, R.id.txtResources));
		assertEquals(R.drawable.t_lasercannon, image(screen, R.id.btnLeftTurretTop));
		assertEquals("Level: 1", text(turret, R.id.txtTurretLevel));
		// Laser cannon levels cost 1000 times the level at difficulty 2, so level 1 costs 1000 and
		// level 2 costs 2000.
		assertEquals("Level 2 Cost: 2000", text(turret, R.id.txtTurretCost));
		assertTrue(turret.findViewById(R.id.btnSell).isEnabled());
		// Once a turret is bought, the type buttons stop taking clicks.
		assertFalse(turret.findViewById(R.id.btnRailGun).isClickable());

		click(turret, R.id.btnBuy);
		assertEquals("Resources: 7000", text(screen, R.id.txtResources));
		assertEquals("Level: 2", text(turret, R.id.txtTurretLevel));
		// Selling pays half of everything spent on the turret's levels: (1000 + 2000) / 2 = 1500,
		// so 7000 becomes 8500.
		click(turret, R.id.btnSell);
		assertEquals("Resources: 8500", text(screen, R.id.txtResources));
		assertEquals(R.drawable.t_noturret, image(screen, R.id.btnLeftTurretTop));
		click(turret, R.id.btnCloseTurretUpgrade);

		// The rebuilt dialog serves the next slot; a type that costs more than is left can't be bought.
		click(screen, R.id.btnRightTurretBottom);
		Dialog next = ShadowDialog.getLatestDialog();
		assertTrue(next != turret);
		click(next, R.id.btnRailGun);
		// 10000 exceeds the 8500 left, so Buy stays off.
		assertFalse(next.findViewById(R.id.btnBuy).isEnabled());
	}

	@Test
	public void aTurretStopsAtLevelTenAndSellsForHalfOfAllLevels() {
		Options.setDifficulty(2);
		GameData data = Saves.game(1, 30000);
		// rightSlots[1] is the right middle slot, and type 2 shows the laser gatling image.
		data.starbase.rightSlots[1] = Saves.weapon(2, 9);
		Saves.save(1, data);
		UpgradeActivity screen = open(1);
		assertEquals(R.drawable.t_lasergatling, image(screen, R.id.btnRightTurretMiddle));
		// Back closes an occupied slot's dialog; an empty slot then has nothing to sell.
		click(screen, R.id.btnRightTurretMiddle);
		ShadowDialog.getLatestDialog().onBackPressed();
		click(screen, R.id.btnLeftTurretTop);
		assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.btnSell).isEnabled());
		click(screen, R.id.btnRightTurretMiddle);
		Dialog turret = ShadowDialog.getLatestDialog();
		// Level 10 costs 30000, ten times 3000, and is the last level.
		assertEquals("Level 10 Cost: 30000", text(turret, R.id.txtTurretCost));
		click(turret, R.id.btnBuy);
		assertEquals("Resources: 0", text(screen, R.id.txtResources));
		assertEquals("Max Level", text(turret, R.id.txtTurretCost));
		assertFalse(turret.findViewById(R.id.btnBuy).isEnabled());
		click(turret, R.id.btnSell);
		// The sale returns half of 3000 × (1 + 2 + ... + 10) = 165000, which is 82500.
		assertEquals("Resources: 82500", text(screen, R.id.txtResources));
	}

	@Test
	public void saveGameWritesTheChosenSlotForBothDialogs() throws Exception {
		Saves.save(4, 7, 300);
		Saves.save(1, 5, 2500);
		UpgradeActivity screen = open(1);
		click(screen, R.id.btnSaveGame);
		Dialog save = ShadowDialog.getLatestDialog();
		// The save in slot id 4 appears on row 3 of the save dialog.
		assertEquals("Wave 7", text(save, R.id.txtWave3));
		assertEquals("Resources 300", text(save, R.id.txtResources3));

		click(save, R.id.btnSaveSlot2);
		// The save is written asynchronously, so the dialog is reopened until row 2 shows the wave
		// 5 save.
		waitFor(() -> {
			click(screen, R.id.btnSaveGame);
			return "Wave 5".equals(text(ShadowDialog.getLatestDialog(), R.id.txtWave2));
		});
		assertEquals("Resources 2500", text(ShadowDialog.getLatestDialog(), R.id.txtResources2));

		MainActivity menu = menu();
		click(menu, R.id.loadGame);
		Dialog load = ShadowDialog.getLatestDialog();
		assertTrue(load.findViewById(R.id.btnLoadSlot2).isEnabled());
		assertEquals("Wave 5", text(load, R.id.txtWave2));
	}

	@Test
	public void nextWaveSavesToItsSlotAndTheGameLoadsItWithTurretsFiring() throws Exception {
		Options.setDifficulty(2);
		GameData data = Saves.game(1, 1000);
		data.starbase.armor = 60;
		data.starbase.shields = 30;
		data.starbase.mainCannon.damageLevel = 2;
		data.starbase.leftSlots[0] = Saves.weapon(1, 1);
		data.starbase.rightSlots[0] = Saves.weapon(1, 1);
		Saves.save(3, data);
		UpgradeActivity screen = open(3);
		// Raising damage from level 2 to level 3 costs 200, leaving 800.
		click(screen, R.id.btnUpgradeDamage);
		click(screen, R.id.btnNextWave);
		waitFor(() -> started(screen) != null);
		Intent next = started(screen, GameActivity.class);
		// Next Wave saves to the open slot and starts the game with that same slot id.
		assertEquals(3, next.getIntExtra("slotID", 0));
		assertEquals(3, new Database(screen).loadGameData(3).starbase.mainCannon.damageLevel);

		GameActivity game = Robolectric.buildActivity(GameActivity.class, next).setup().get();
		GameEngineView view = (GameEngineView) game.findViewById(R.id.gameEngineView);
		GameEngine engine = view.gameEngine;
		// The game loads wave 2 after the saved wave 1, keeping armor, shields, resources and the
		// damage level bought.
		assertEquals(2, engine.wave.waveNum);
		assertEquals(60, engine.starbase.armor);
		assertEquals(30, engine.starbase.shields);
		assertEquals(800, engine.starbase.resources);
		assertEquals(70, engine.starbase.mainCannon.damage);
		assertEquals(500, engine.starbase.mainCannon.rate);
		// A level 1 laser cannon does 50 damage, and empty slots load as null.
		assertEquals(50, engine.starbase.leftSlots[0].damage);
		assertNull(engine.starbase.leftSlots[1]);

		ShadowSoundPool pool = GameTest.soundPool(view);
		Options.SOUND_ENABLED = true;
		view.surfaceCreated(view.getHolder());
		// The first ship to come in is shot by the turret on its side and pays its bounty.
		waitFor(() -> engine.starbase.resources > 800);
		// The laser cannon sound shows that a turret did the firing.
		assertTrue(pool.wasResourcePlayed(R.raw.w_lasercannon));
		// This view is built here rather than through GameTest's game(), so the test stops its own
		// threads.
		view.surfaceDestroyed(view.getHolder());
		engine.setPaused(true);
	}

	private static Enemy ship(GameEngine engine, float x, float y) {
		Enemy ship = GameTest.deploy(engine, x, y);
		ship.enemyID = 1;
		ship.speed = 3;
		ship.armor = 1000;
		ship.stopped = true;
		// 1000 armor keeps the ships alive through the first volley, and the future fire time
		// keeps them from shooting.
		ship.lastFireTime = System.currentTimeMillis() + 100000;
		return ship;
	}

	/** The shot's destination lies on the line from where it starts through the aim point. */
	private static void assertAimedAt(Projectile shot, float x, float y) {
		// Slopes are compared with a tolerance of one thousandth of the expected slope.
		float slope = (y - shot.currentY) / (x - shot.currentX);
		assertEquals(slope, (shot.destinationY - shot.currentY) / (shot.destinationX - shot.currentX),
				Math.abs(slope) / 1000);
	}

	@Test
	public void turretsFireTheirOwnProjectilesAtTheNearestShipOnTheirSide() {
		GameData data = Saves.game(1, 0);
		data.starbase.leftSlots[0] = Saves.weapon(1, 1);
		data.starbase.leftSlots[1] = Saves.weapon(2, 1);
		data.starbase.rightSlots[0] = Saves.weapon(3, 1);
		data.starbase.rightSlots[1] = Saves.weapon(4, 1);
		Saves.save(1, data);
		GameActivity game = Robolectric.buildActivity(GameActivity.class, GameTest.slot(1)).setup().get();
		GameEngine engine = ((GameEngineView) game.findViewById(R.id.gameEngineView)).gameEngine;
		List<Integer> sounds = GameTest.sounds(engine);
		ship(engine, 10, 200);
		ship(engine, 100, 300);
		ship(engine, 250, 200);

		engine.update(0);
		// One update fires each of the four turrets once.
		assertEquals(4, engine.projectiles.size());
		// Weapon types 1, 2, 3 and 4 fire projectile types 2, 3, 5 and 4, and they play sounds 2
		// to 5.
		int[] types = {2, 3, 5, 4};
		for (int i = 0; i < 4; i++) {
			assertEquals(types[i], engine.projectiles.get(i).type);
			assertTrue(sounds.contains(i + 2));
		}
		// Left turrets aim steeply at the nearer left ship's facing edge, the right ones at the right ship.
		assertAimedAt(engine.projectiles.get(0), 100 + 16 + 3, 300 + 8);
		// The ship at x 100 is nearer the base than the one at x 10, so both left turrets pick it;
		// the 3 px shift matches the speed of 3 that ship() sets.
		assertAimedAt(engine.projectiles.get(1), 100 + 16 + 3, 300 + 8);
		assertAimedAt(engine.projectiles.get(2), 250 - 3, 200 + 8);
		assertAimedAt(engine.projectiles.get(3), 250 - 3, 200 + 8);
	}
}
