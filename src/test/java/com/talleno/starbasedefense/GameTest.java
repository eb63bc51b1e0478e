/*
 * Robolectric tests that drive the game screen, the main menu, the game over and upgrade screens,
 * and the engine beneath them. Some tests step the engine by hand with update(0) and draw on the
 * test thread. Others call surfaceCreated so the view's paint and sound threads run, then poll
 * with waitFor, which idles the main looper so that work those threads post reaches the UI.
 * Private members are read by reflection through field, and stopThreads pauses the engine after
 * each test so that no thread outlives it. The static helpers are shared with the other test
 * classes.
 */
package com.talleno.starbasedefense;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.SoundPool;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talleno.starbasedefense.activity.GameActivity;
import com.talleno.starbasedefense.activity.GameOverActivity;
import com.talleno.starbasedefense.activity.MainActivity;
import com.talleno.starbasedefense.activity.UpgradeActivity;
import com.talleno.starbasedefense.data.DataUtil;
import com.talleno.starbasedefense.data.Database;
import com.talleno.starbasedefense.data.Enemy;
import com.talleno.starbasedefense.data.GameData;
import com.talleno.starbasedefense.data.Options;
import com.talleno.starbasedefense.data.Projectile;
import com.talleno.starbasedefense.data.Wave;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	/**
	 * Set by game() and read by stopThreads; it stays null in tests that never build a game
	 * screen.
	 */
	private GameEngineView view;

	static Intent slot(int slotID) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra("slotID", slotID);
		return intent;
	}

	private GameActivity game(Intent intent) {
		// setup() runs the activity through create, start and resume, so the view and its engine
		// exist before any surface has been created.
		GameActivity game = Robolectric.buildActivity(GameActivity.class, intent).setup().get();
		view = (GameEngineView) game.findViewById(R.id.gameEngineView);
		return game;
	}

	/** The host's step: Android calls surfaceCreated once the surface exists. */
	private void surfaceCreated() {
		view.surfaceCreated(view.getHolder());
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls for up to 10 seconds; each round idles the main looper so messages posted by
		// background threads run, and the final idle flushes whatever the last round posted.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static MainActivity menu() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	static void click(Activity activity, int id) {
		// Idling afterwards runs anything the click handler posted before the test inspects the
		// result.
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The sound pool that the view's sound thread plays through. */
	static ShadowSoundPool soundPool(GameEngineView view) throws Exception {
		// Reaches the view's soundThread, then its soundManager, then its soundPool, so the test
		// can ask the shadow which raw resources were played.
		Object soundManager = field(field(view, "soundThread"), "soundManager");
		return shadowOf((SoundPool) field(soundManager, "soundPool"));
	}

	@After
	public void stopThreads() {
		// Destroying the surface and pausing the engine stops the view's threads, so a running
		// game cannot affect the next test.
		if (view != null && view.gameEngine != null) {
			view.surfaceDestroyed(view.getHolder());
			view.gameEngine.setPaused(true);
		}
	}

	@Test
	public void newGameShowsStartingValuesAndDeploysWaveOne() throws Exception {
		MainActivity menu = menu();
		click(menu, R.id.newGame);
		Intent newGame = started(menu);
		assertEquals(-1, newGame.getIntExtra("slotID", 0));
		GameActivity game = game(newGame);
		GameEngine engine = view.gameEngine;
		// A new game's first wave holds 10 pending ships, all with enemy id 1.
		assertEquals(10, engine.wave.pendingEnemies.size());
		for (Enemy ship : engine.wave.pendingEnemies) {
			// Left ships face 90 degrees and start one image height left of x 0; right ships face
			// 270 and start at x 320.
			boolean left = ship.angle == 90 && ship.xLoc == -engine.enemyImages.get(ship.enemyID).getHeight();
			boolean right = ship.angle == 270 && ship.xLoc == 320;
			assertTrue(left || right);
			assertEquals(1, ship.enemyID);
		}

		// Only after the surface exists do the threads run and move pending ships onto the field.
		surfaceCreated();
		waitFor(() -> !engine.wave.enemies.isEmpty());
		assertEquals("Resources: 500", text(game, R.id.resourceText));
		assertEquals("Wave: 1", text(game, R.id.waveText));
		assertEquals("Armor: 100/100", text(game, R.id.armorText));
		assertEquals("Shield: 100/100", text(game, R.id.shieldText));
	}

	@Test
	public void shipsStartBesideTheBaseOnAScreenFarTallerThanIt() throws Exception {
		Wave[] wave = new Wave[1];
		// The wave is built on a daemon thread and joined with a 10 second limit, so a
		// construction that never ends fails the test instead of hanging it.
		Thread build = new Thread(() -> wave[0] = new Wave(RuntimeEnvironment.getApplication(), 1, 800, 480, 240));
		build.setDaemon(true);
		build.start();
		build.join(10000);
		assertFalse("building the wave never ended", build.isAlive());
		for (Enemy ship : wave[0].pendingEnemies) {
			// The 800 and 240 passed in bound the range: 800 / 2 = 400, plus or minus 240 / 2 =
			// 120, less a 16 px margin, so each ship must start between y 296 and 504.
			assertTrue(ship.yLoc >= 400 - 120 + 16 && ship.yLoc <= 400 + 120 - 16);
		}
	}

	/** Puts the next pending ship on the field, as the wave's deployer does. */
	static Enemy deploy(GameEngine engine, float x, float y) {
		Enemy ship = engine.wave.pendingEnemies.remove(0);
		ship.xLoc = x;
		ship.yLoc = y;
		engine.wave.enemies.add(ship);
		return ship;
	}

	static List<Integer> sounds(GameEngine engine) {
		List<Integer> sounds = new ArrayList<Integer>();
		// Records each sound id the engine asks to play, in order, so tests can check sounds
		// without the sound thread.
		engine.setPlaySoundListener(sounds::add);
		return sounds;
	}

	static void touch(GameEngineView view, int action, float x, float y) {
		view.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void shipsStopAtRangeAndTheirShotsTakeShieldsBeforeArmor() {
		game(slot(-1));
		GameEngine engine = view.gameEngine;
		List<Integer> sounds = sounds(engine);
		Enemy ship = deploy(engine, -16, 200);
		// A last fire time of 0 lets the ship shoot as soon as it reaches range.
		ship.lastFireTime = 0;
		// The test treats the base's left edge as 48 px left of the centre x 160, which is 112.
		float baseLeft = 160 - 48;

		// Stepping stops at the first enemy shot or after 100 updates.
		for (int i = 0; i < 100 && engine.enemyProjectiles.isEmpty(); i++) {
			engine.update(0);
		}
		assertTrue(ship.stopped);
		assertTrue(ship.xLoc > 0 && baseLeft - ship.xLoc < ship.range);
		for (int i = 0; i < 100 && !engine.enemyProjectiles.isEmpty(); i++) {
			engine.update(0);
		}
		// A 5 damage shot on full shields leaves 95 shields and untouched armor; sound 6 marks the
		// shield hit.
		assertEquals(95, engine.starbase.shields);
		assertEquals(100, engine.starbase.armor);
		assertTrue(sounds.contains(6));
		assertTrue(engine.leftShieldImpact != null);

		engine.starbase.shields = 5;
		ship.damage = 8;
		ship.lastFireTime = 0;
		// This update fires the new shot first, because the loop below would not run while no shot
		// exists.
		engine.update(0);
		for (int i = 0; i < 100 && !engine.enemyProjectiles.isEmpty(); i++) {
			engine.update(0);
		}
		// With 5 shields and 8 damage, the shields absorb 5 and drop to 0, and the other 3 come
		// off armor, taking it from 100 to 97; sound 7 marks the armor hit.
		assertEquals(0, engine.starbase.shields);
		assertEquals(97, engine.starbase.armor);
		assertTrue(sounds.contains(7));
	}

	@Test
	public void touchFiresTheMainCannonAlongTheLineOfFire() throws Exception {
		game(slot(-1));
		GameEngine engine = view.gameEngine;
		List<Integer> sounds = sounds(engine);
		// A steep shot: 10 px right of the centre (160, 235) and 200 px above it.
		touch(view, MotionEvent.ACTION_DOWN, 170, 35);
		// The shot appears asynchronously, so the test waits for it rather than checking at once.
		waitFor(() -> !engine.projectiles.isEmpty());
		touch(view, MotionEvent.ACTION_UP, 170, 35);
		Projectile shot = engine.projectiles.get(0);
		// A shot aimed up and to the right, 10 px right and 200 px up, gets direction 2; sound 1
		// is the main cannon.
		assertEquals(2, shot.direction);
		assertEquals(DataUtil.getMainCannonDamage(1), shot.damage);
		assertTrue(sounds.contains(1));

		// The slope is 200 / 10 = 20, so each step must keep 235 - y equal to 20 times (x - 160)
		// within 1 px until the shot is dropped, which happens only after y goes below 0.
		while (engine.projectiles.contains(shot)) {
			engine.update(0);
			// The shot stays on the line from the centre through the touch, past the target too.
			assertEquals((shot.currentX - 160) * 20, 235 - shot.currentY, 1f);
		}
		assertTrue(shot.currentY < 0);
	}

	private static void shot(GameEngine engine, float x, float y, int damage) {
		Projectile shot = new Projectile(1);
		shot.currentX = x;
		shot.currentY = y;
		shot.direction = 1;
		shot.damage = damage;
		engine.projectiles.add(shot);
	}

	@Test
	public void aHitLowersArmorAndADestroyedShipExplodesAndPaysItsBounty() {
		GameActivity game = game(slot(-1));
		GameEngine engine = view.gameEngine;
		List<Integer> sounds = sounds(engine);
		Enemy ship = deploy(engine, 60, 200);
		ship.stopped = true;
		// A fire time far in the future keeps the ship from shooting during the test.
		ship.lastFireTime = System.currentTimeMillis() + 100000;
		// A shot standing on the ship, as a player's shot is when it meets one.
		shot(engine, 62, 205, 30);
		engine.update(0);
		// One 30 damage hit leaves 20 armor, so the ship started with 50.
		assertEquals(20, ship.armor);
		shot(engine, 62, 205, 30);
		// After the second hit and two more updates the ship is gone, one explosion is added, a
		// bounty of 5 is paid (500 to 505) and sound 8 plays.
		engine.update(0);
		engine.update(0);
		assertFalse(engine.wave.enemies.contains(ship));
		assertEquals(1, engine.explosions.size());
		assertEquals(505, engine.starbase.resources);
		assertTrue(sounds.contains(8));
		assertEquals("Resources: 505", text(game, R.id.resourceText));
	}

	@Test
	public void explosionSheetFollowsTheShipId() {
		game(slot(-1));
		GameEngine engine = view.gameEngine;
		int[] ids = {5, 6, 8, 9};
		for (int id : ids) {
			Enemy ship = deploy(engine, 100, 200);
			ship.enemyID = id;
			// Zero armor makes every ship explode on the next update, and the explosions are
			// listed in the order the ships were deployed.
			ship.armor = 0;
			ship.stopped = true;
		}
		engine.update(0);
		// Ids 5, 6, 8 and 9 give explosion sheets of 9, 14, 14 and 19 frames.
		int[] frames = {9, 14, 14, 19};
		for (int i = 0; i < frames.length; i++) {
			assertEquals(frames[i], engine.explosions.get(i).frames);
		}
	}

	@Test
	public void soundsPlayOnlyWhileSoundIsEnabled() throws Exception {
		SoundManager sounds = new SoundManager();
		sounds.initSounds(RuntimeEnvironment.getApplication());
		sounds.addSound(1, R.raw.w_main_cannon);
		ShadowSoundPool pool = shadowOf((SoundPool) field(sounds, "soundPool"));
		// SOUND_ENABLED is a static flag read when playSound runs, so switching it between calls
		// changes the outcome without rebuilding the manager.
		Options.SOUND_ENABLED = false;
		sounds.playSound(1);
		assertFalse(pool.wasResourcePlayed(R.raw.w_main_cannon));
		Options.SOUND_ENABLED = true;
		sounds.playSound(1);
		assertTrue(pool.wasResourcePlayed(R.raw.w_main_cannon));
	}

	static Object field(Object owner, String name) throws Exception {
		// getDeclaredField looks only at the object's own runtime class, so a field declared in a
		// superclass is not found.
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static Intent started(Activity activity) {
		// Peeking leaves the intent queued, so later calls in the same test see it again.
		return shadowOf(activity).peekNextStartedActivity();
	}

	/** The intent that the activity started last, checked to open the given screen. */
	static Intent started(Activity activity, Class<? extends Activity> screen) {
		Intent intent = started(activity);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void touchFiresOnTheGameThreadsAndTheSoundThreadPlaysIt() throws Exception {
		game(slot(-1));
		ShadowSoundPool pool = soundPool(view);
		Options.SOUND_ENABLED = true;
		surfaceCreated();
		touch(view, MotionEvent.ACTION_DOWN, 300, 100);
		// This time the cannon fires through the running threads, and the real sound pool must
		// play the main cannon resource.
		waitFor(() -> pool.wasResourcePlayed(R.raw.w_main_cannon));
		assertTrue(view.gameEngine.cannonFire);
	}

	@Test
	public void pauseButtonPausesAndResumesAndBackFinishes() throws Exception {
		GameActivity game = game(slot(-1));
		GameEngine engine = view.gameEngine;
		ImageButton pause = (ImageButton) game.findViewById(R.id.pauseButton);
		surfaceCreated();

		pause.performClick();
		assertTrue(engine.isPaused());
		assertTrue(engine.wave.paused);
		// Pausing sets both threads to PAUSED and swaps the button image to the unpause drawable.
		assertEquals(PaintThread.PAUSED, ((PaintThread) field(view, "thread")).state);
		assertEquals(SoundThread.PAUSED, ((SoundThread) field(view, "soundThread")).state);
		assertEquals(R.drawable.unpausebutton, shadowOf(pause.getDrawable()).getCreatedFromResId());
		// While the game is paused, a touch does not set cannonFire.
		touch(view, MotionEvent.ACTION_DOWN, 300, 100);
		assertFalse(engine.cannonFire);

		pause.performClick();
		assertFalse(engine.isPaused());
		assertFalse(engine.wave.paused);
		assertEquals(PaintThread.RUNNING, ((PaintThread) field(view, "thread")).state);
		assertEquals(R.drawable.pausebutton, shadowOf(pause.getDrawable()).getCreatedFromResId());
		touch(view, MotionEvent.ACTION_DOWN, 300, 100);
		assertTrue(engine.cannonFire);

		// Back finishes the game activity.
		game.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(game.isFinishing());
	}

	@Test
	public void armorAtZeroEndsTheGameAndGameOverOffersNewGameAndMenu() throws Exception {
		GameActivity game = game(slot(-1));
		surfaceCreated();
		view.gameEngine.starbase.armor = 0;
		// With the threads running, zero armor ends the game: the activity finishes and starts
		// GameOverActivity.
		waitFor(() -> game.isFinishing());
		Intent over = started(game, GameOverActivity.class);
		assertTrue(view.gameEngine.isPaused());
		assertEquals(PaintThread.STOP, ((PaintThread) field(view, "thread")).state);
		assertEquals(SoundThread.STOP, ((SoundThread) field(view, "soundThread")).state);
		// The surface going away and coming back, as when the screen turns off, starts no ended thread.
		((Thread) field(view, "thread")).join();
		((Thread) field(view, "soundThread")).join();
		// Both threads have ended, and destroying then recreating the surface must leave them in
		// STOP rather than start them again.
		view.surfaceDestroyed(view.getHolder());
		surfaceCreated();
		assertEquals(PaintThread.STOP, ((PaintThread) field(view, "thread")).state);
		assertEquals(SoundThread.STOP, ((SoundThread) field(view, "soundThread")).state);

		// The game over screen is built from the same intent twice, once for each button; New Game
		// opens a game with slot -1 and finishes this screen.
		GameOverActivity screen = Robolectric.buildActivity(GameOverActivity.class, over).setup().get();
		click(screen, R.id.btnNewGame);
		Intent newGame = started(screen, GameActivity.class);
		assertEquals(-1, newGame.getIntExtra("slotID", 0));
		assertTrue(screen.isFinishing());

		screen = Robolectric.buildActivity(GameOverActivity.class, over).setup().get();
		click(screen, R.id.btnMainMenu);
		started(screen, MainActivity.class);
	}

	@Test
	public void waveCompletesAfterTheLastExplosionAndAutosavesForTheUpgradeScreen() throws Exception {
		GameActivity game = game(slot(-1));
		GameEngine engine = view.gameEngine;
		// Clearing index 1 onward leaves only the ship about to be deployed, so its destruction
		// ends the wave.
		engine.wave.pendingEnemies.subList(1, engine.wave.pendingEnemies.size()).clear();
		Enemy ship = deploy(engine, 60, 200);
		ship.stopped = true;
		ship.armor = 0;
		engine.starbase.shields = 40;
		Canvas screen = new Canvas(Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888));

		// The first update destroys the zero-armor ship and pays its bounty of 5.
		engine.update(0);
		assertEquals(505, engine.starbase.resources);
		// Nine draw and update rounds leave the wave running while the explosion plays; the tenth
		// pauses the engine, and the upgrade screen is then started.
		for (int frame = 0; frame < 9; frame++) {
			engine.draw(screen);
			engine.update(0);
			assertFalse(engine.isPaused());
		}
		engine.draw(screen);
		engine.update(0);
		assertTrue(engine.isPaused());
		waitFor(() -> started(game) != null);
		Intent upgrade = started(game, UpgradeActivity.class);
		// The autosave goes to slot 1, which is the slot id the upgrade intent carries.
		assertEquals(1, upgrade.getIntExtra("slotID", 0));

		GameData saved = new Database(game).loadGameData(1);
		// The save keeps the shields at 40, as they stood when the wave ended, with wave 1 and
		// resources 505.
		assertEquals(1, saved.wave.waveNum);
		assertEquals(505, saved.starbase.resources);
		assertEquals(40, saved.starbase.shields);
		assertEquals(100, saved.starbase.armor);
		UpgradeActivity screenAfter = Robolectric.buildActivity(UpgradeActivity.class, upgrade).setup().get();
		assertEquals("Resources: 505", text(screenAfter, R.id.txtResources));
		assertEquals("Shields: 40/100", text(screenAfter, R.id.txtShields));
	}

	@Test
	public void waveTenIsABossWaveDrawnWithABossImage() {
		// A save at wave 9 is loaded as wave 10, the next wave.
		Saves.save(1, 9, 777);
		game(slot(1));
		GameEngine engine = view.gameEngine;
		assertEquals(10, engine.wave.waveNum);
		// The boss wave holds a single ship with 1000 armor.
		assertEquals(1, engine.wave.pendingEnemies.size());
		List<Integer> sounds = sounds(engine);
		Enemy boss = deploy(engine, 60, 200);
		assertTrue(boss.boss);
		assertEquals(1000, boss.armor);
		boss.stopped = true;
		boss.lastFireTime = System.currentTimeMillis() + 100000;

		Bitmap bitmap = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
		List<Thread> drawers = new ArrayList<Thread>();
		// The canvas subclass records the thread behind each drawRect call.
		Canvas canvas = new Canvas(bitmap) {
			@Override
			public void drawRect(Rect rect, Paint paint) {
				drawers.add(Thread.currentThread());
				super.drawRect(rect, paint);
			}
		};
		engine.update(0);
		engine.draw(canvas);
		// The armor bar and the wave timer are drawn by the thread that holds the canvas.
		assertEquals(Arrays.asList(Thread.currentThread(), Thread.currentThread()), drawers);
		// The armor bar above a ship is as wide as its image: the boss image is 64 px wide.
		assertEquals(Color.RED, bitmap.getPixel(60 + 63, 197));
		assertFalse(bitmap.getPixel(60 + 65, 197) == Color.RED);

		boss.armor = 0;
		engine.update(0);
		// A destroyed boss uses a 25 frame explosion, plays sound 9 and pays 1000, so resources go
		// from 777 to 1777.
		assertEquals(25, engine.explosions.get(0).frames);
		assertTrue(sounds.contains(9));
		assertEquals(1777, engine.starbase.resources);
	}
}
