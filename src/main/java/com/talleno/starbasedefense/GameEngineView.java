/*
 * Runs one game session on a SurfaceView. startGame builds a SoundManager and SoundThread, a
 * GameEngine sized from the display metrics, and registers this view as every engine listener. It
 * then fills the starbase and wave either with fixed level-1 values or from a saved slot, decodes
 * all bitmaps into the engine, and creates the PaintThread. Neither thread starts until
 * surfaceCreated fires; after that, each thread's state field (RUNNING, PAUSED, STOP) is the
 * switch that surface loss, pause toggling, wave completion and game over flip. Engine values for
 * the HUD are handed to the parent activity through runOnUiThread, and a finished wave is saved to
 * slot 1 on a worker thread.
 */
package com.talleno.starbasedefense;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.talleno.starbasedefense.activity.GameActivity;
import com.talleno.starbasedefense.data.Constants;
import com.talleno.starbasedefense.data.DataUtil;
import com.talleno.starbasedefense.data.Database;
import com.talleno.starbasedefense.data.GameData;
import com.talleno.starbasedefense.data.MainCannon;
import com.talleno.starbasedefense.data.Starbase;
import com.talleno.starbasedefense.data.Wave;
import com.talleno.starbasedefense.data.Weapon;
import com.talleno.starbasedefense.data.WeaponDetails;

public class GameEngineView extends SurfaceView implements SurfaceHolder.Callback, GameEngine.OnResourceUpdateListener, GameEngine.OnWaveUpdateListener, 
													 GameEngine.OnArmorUpdateListener, GameEngine.OnShieldUpdateListener, GameEngine.OnGameOverListener,
													 GameEngine.OnWaveCompleteListener, GameEngine.OnPlaySoundListener {

	public GameEngine gameEngine;
	/**
	 * Created at the end of startGame. surfaceCreated, pauseUnPause and onTouchEvent read it
	 * without a null check, so startGame must run before any of them.
	 */
	private PaintThread thread;
	/**
	 * Set through setParent. The four HUD callbacks skip their update while it is null, but
	 * onGameOver and saveGame call it directly, so setParent must come before the game can end a
	 * wave.
	 */
	private GameActivity parent;
	private SurfaceHolder holder;
	private SoundThread soundThread;
	
	long lastUpdate = 0;
	long sleepTime = 0;
	
	public GameEngineView(Context context) {
		super(context);
	}
	
	/**
	 * None of the three constructors does any setup; nothing in the view is usable until startGame
	 * runs.
	 */
	public GameEngineView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GameEngineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/**
	 * slotID -1 starts a new game; any other value is passed to loadGame as a saved slot.
	 */
	public void startGame(int slotID) {
		
		holder = this.getHolder();
		// From here on, surface creation and destruction start, pause and resume both threads.
		holder.addCallback(this);
		
		// Because the view is long-clickable, super.onTouchEvent returns true for ACTION_DOWN, so
		// the later MOVE and UP events of the same gesture reach this view.
		this.setLongClickable(true);
		this.setFocusable(true);

		// init sound stuff
		SoundManager soundManager = new SoundManager();

		soundManager.initSounds(getContext());

		// add the sounds
		soundManager.addSound(Constants.SOUND_MAIN_CANNON, R.raw.w_main_cannon);
		// The SOUND_ constants are the handles for these clips inside SoundManager.
		soundManager.addSound(Constants.SOUND_LASER_CANNON, R.raw.w_lasercannon);
		soundManager.addSound(Constants.SOUND_LASER_GATLING, R.raw.w_lasergatling);
		soundManager.addSound(Constants.SOUND_RAIL_GUN, R.raw.w_railgun);
		soundManager.addSound(Constants.SOUND_PLASMA_CANNON, R.raw.w_plasmacannon);
		soundManager.addSound(Constants.SOUND_SHIELD_IMPACT, R.raw.m_shield_impact);
		soundManager.addSound(Constants.SOUND_HULL_IMPACT, R.raw.m_hull_impact);
		soundManager.addSound(Constants.SOUND_SHIP_EXPLOSION, R.raw.m_ship_explosion);
		soundManager.addSound(Constants.SOUND_BOSS_EXPLOSION, R.raw.m_boss_explosion);
		 
		// The sound thread only wraps the manager here; surfaceCreated starts it.
		soundThread = new SoundThread(soundManager);
	
		// setup game engine and thread
		gameEngine = new GameEngine(getContext().getResources().getDisplayMetrics().density, getContext().getResources().getDisplayMetrics().widthPixels,
											 getContext().getResources().getDisplayMetrics().heightPixels);

		// The listeners are registered before the starbase and wave are set up, so the engine can
		// report to this view as soon as it has a game state.
		gameEngine.setOnResourceUpdateListener(this);
		gameEngine.setOnWaveUpdateListener(this);		
		gameEngine.setOnArmorUpdateListener(this);
		gameEngine.setOnShieldUpdateListener(this);
		gameEngine.setGameOverListener(this);
		gameEngine.setWaveCompleteListener(this);
		gameEngine.setPlaySoundListener(this);
		
		// do we load game or start new game
		if (slotID == -1)
			setUpNewGame();
		else
			loadGame(slotID);
		
		// Must come after setUpNewGame or loadGame, because PaintThread.run calls
		// gameEngine.wave.startWave() before its first frame.
		thread = new PaintThread(holder, gameEngine);	    						
	}
	
	// sets up a brand new game
	private void setUpNewGame() {
		
		// create new starbase object
		gameEngine.starbase = new Starbase(getResources(), R.drawable.starbase);

		// Level-1 values are set directly here, but damage comes from DataUtil, as in loadGame.
		MainCannon maincannon = new MainCannon();
		maincannon.damage = DataUtil.getMainCannonDamage(1);
		maincannon.damageLevel = 1;
		maincannon.rate = 500;
		maincannon.lastFireTime = 0;
		maincannon.rateLevel = 1;

		gameEngine.starbase.mainCannon = maincannon;
		// Starting stats for a new game are 100 armor, 100 shields and 500 resources.
		gameEngine.starbase.armor = 100;
		gameEngine.starbase.armorLevel = 1;
		gameEngine.starbase.shields = 100;
		gameEngine.starbase.shieldLevel = 1;
		gameEngine.starbase.resources = 500;
		
		// The starbase must exist before this line because its image height is passed to Wave,
		// after the screen height and width in that order.
		gameEngine.wave = new Wave(getContext(), 1, getContext().getResources().getDisplayMetrics().heightPixels, 
								     getContext().getResources().getDisplayMetrics().widthPixels, gameEngine.starbase.image.getHeight());
		// Wave 1 gives 1 % 10 = 1, so no boss explosion is decoded for a new game.
		initGraphics(1);
	}
	
	// loads a saved game data
	private void loadGame(int slotID) {
		
		// A new Database helper is created for each load.
		Database database = new Database(getContext());			
	
		// load from database using gamedata object
		GameData data = database.loadGameData(slotID);
		
		// create new starbase object
		gameEngine.starbase = new Starbase(getResources(), R.drawable.starbase);
		MainCannon maincannon = new MainCannon();
	
		// Only the two cannon levels come from the save; damage and rate are recomputed from them
		// by DataUtil.
		maincannon.damageLevel = data.starbase.mainCannon.damageLevel;
		maincannon.damage = DataUtil.getMainCannonDamage(maincannon.damageLevel);
		maincannon.rateLevel = data.starbase.mainCannon.rateLevel;
		maincannon.rate = DataUtil.getMainCannonRate(maincannon.rateLevel);
		// Reset so that no fire time from the earlier session carries into this one.
		maincannon.lastFireTime = 0;
	
		// update starbase with gamedata stats
		gameEngine.starbase.mainCannon = maincannon;
		gameEngine.starbase.shieldLevel = data.starbase.shieldLevel;
		gameEngine.starbase.shields = data.starbase.shields;
		gameEngine.starbase.armorLevel = data.starbase.armorLevel;
		gameEngine.starbase.armor = data.starbase.armor;		
		// The slot arrays are the loaded objects themselves, so setupWeapon fills in the entries
		// of data.starbase's arrays as well.
		gameEngine.starbase.leftSlots = data.starbase.leftSlots;
		gameEngine.starbase.rightSlots = data.starbase.rightSlots;
				
		// setup weapon data
		for (int i=0; i < gameEngine.starbase.leftSlots.length; i++) {
			// A null entry is an empty slot. Filled slots get their bitmaps, damage and rate from
			// setupWeapon.
			if (gameEngine.starbase.leftSlots[i] != null)
				gameEngine.starbase.leftSlots[i] = setupWeapon(gameEngine.starbase.leftSlots[i]);
		}
		
		for (int i=0; i < gameEngine.starbase.rightSlots.length; i++) {
			if (gameEngine.starbase.rightSlots[i] != null)
				gameEngine.starbase.rightSlots[i] = setupWeapon(gameEngine.starbase.rightSlots[i]);
		}
		
		gameEngine.starbase.resources = data.starbase.resources;
		
		// Play resumes at the wave after the saved one: a saved waveNum of 4 builds wave 5.
		gameEngine.wave = new Wave(getContext(), data.wave.waveNum+1, getContext().getResources().getDisplayMetrics().heightPixels, 
							     getContext().getResources().getDisplayMetrics().widthPixels, gameEngine.starbase.image.getHeight());
		
		// Gets the same number as the Wave, e.g. a saved wave 9 gives 10 here, which loads the
		// boss explosion.
		initGraphics(data.wave.waveNum+1); 
	}
	
	// initialize graphics
	private void initGraphics(int waveID) {
		
		gameEngine.bgImage = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
		gameEngine.shieldImpactLeft = BitmapFactory.decodeResource(getResources(), R.drawable.shield_impact_left);
		gameEngine.shieldImpactRight = BitmapFactory.decodeResource(getResources(), R.drawable.shield_impact_right);
	
		// enemy explosion animations
		gameEngine.enemyExplosionSmall = BitmapFactory.decodeResource(getResources(), R.drawable.anim_explosion_small);
		gameEngine.enemyExplosionMed = BitmapFactory.decodeResource(getResources(), R.drawable.anim_explosion_med);
		gameEngine.enemyExplosionLarge = BitmapFactory.decodeResource(getResources(), R.drawable.anim_explosion_large);
		
		// The boss explosion is decoded only for waves 10, 20, 30 and so on. For wave 7, 7 % 10 =
		// 7, and the field keeps whatever it held before.
		if (waveID % 10 == 0)
			gameEngine.bossExplosion = BitmapFactory.decodeResource(getResources(), R.drawable.anim_boss_explosion);
		
		// create weapons turrets
		gameEngine.mainTurret = BitmapFactory.decodeResource(getResources(), R.drawable.tr_maincannon);
		// A second reference to the same decoded bitmap. If mainTurret is later given another
		// bitmap, this one stays reachable.
		gameEngine.mainTurretOrig = gameEngine.mainTurret;

		// create hash map of images for enemies using their ID
		gameEngine.enemyImages.put(1, BitmapFactory.decodeResource(getResources(), R.drawable.e_scout));
		// Enemy bitmaps are keyed 1 to 11 by enemy ID; put replaces any earlier bitmap under the
		// same key.
		gameEngine.enemyImages.put(2, BitmapFactory.decodeResource(getResources(), R.drawable.e_fighter));
		gameEngine.enemyImages.put(3, BitmapFactory.decodeResource(getResources(), R.drawable.e_heavyfighter));
		gameEngine.enemyImages.put(4, BitmapFactory.decodeResource(getResources(), R.drawable.e_bomber));
		gameEngine.enemyImages.put(5, BitmapFactory.decodeResource(getResources(), R.drawable.e_heavybomber));
		gameEngine.enemyImages.put(6, BitmapFactory.decodeResource(getResources(), R.drawable.e_frigate));
		gameEngine.enemyImages.put(7, BitmapFactory.decodeResource(getResources(), R.drawable.e_cruiser));
		gameEngine.enemyImages.put(8, BitmapFactory.decodeResource(getResources(), R.drawable.e_heavycruiser));
		gameEngine.enemyImages.put(9, BitmapFactory.decodeResource(getResources(), R.drawable.e_battleship));
		gameEngine.enemyImages.put(10, BitmapFactory.decodeResource(getResources(), R.drawable.e_dreadnought));
		gameEngine.enemyImages.put(11, BitmapFactory.decodeResource(getResources(), R.drawable.e_titan));
		
		// create array of boss ships
		gameEngine.bossImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.b_boss1));
		// Boss bitmaps are kept in list order, indices 0 to 4.
		gameEngine.bossImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.b_boss2));
		gameEngine.bossImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.b_boss3));
		gameEngine.bossImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.b_boss4));
		gameEngine.bossImages.add(BitmapFactory.decodeResource(getResources(), R.drawable.b_boss5));
	
		// create hash map of images for projectiles
		gameEngine.projectileImages.put(1, BitmapFactory.decodeResource(getResources(), R.drawable.p_maincannon));
		// Projectile keys run 1 to 5; note that 4 is the plasma cannon and 5 the rail gun.
		gameEngine.projectileImages.put(2, BitmapFactory.decodeResource(getResources(), R.drawable.p_lasercannon));
		gameEngine.projectileImages.put(3, BitmapFactory.decodeResource(getResources(), R.drawable.p_lasergatling));
		gameEngine.projectileImages.put(4, BitmapFactory.decodeResource(getResources(), R.drawable.p_plasmacannon));
		gameEngine.projectileImages.put(5, BitmapFactory.decodeResource(getResources(), R.drawable.p_railgun));		
	}
	
	/**
	 * Changes the given weapon in place and returns the same object. A type matching none of the
	 * cases keeps its existing bitmaps and projectileID but still gets damage and rate below.
	 */
	public Weapon setupWeapon(Weapon weap) {
		
		switch (weap.type) { 
		case Constants.W_LASER_CANNON:
			weap.image = BitmapFactory.decodeResource(getResources(), R.drawable.tr_lasercannon);
			weap.imageOrig = weap.image;
			weap.projectileID = R.drawable.p_lasercannon;
			weap.projectileImage = BitmapFactory.decodeResource(getResources(), R.drawable.p_lasercannon);
			break;
			
		case Constants.W_LASER_GATLING:
			weap.image = BitmapFactory.decodeResource(getResources(), R.drawable.tr_lasergatling);
			weap.imageOrig = weap.image;
			weap.projectileID = R.drawable.p_lasergatling;
			weap.projectileImage = BitmapFactory.decodeResource(getResources(), R.drawable.p_lasergatling);
			break;
			
		case Constants.W_RAIL_GUN:
			weap.image = BitmapFactory.decodeResource(getResources(), R.drawable.tr_railgun);
			weap.imageOrig = weap.image;
			weap.projectileID = R.drawable.p_railgun;
			weap.projectileImage = BitmapFactory.decodeResource(getResources(), R.drawable.p_railgun);
			break;
						
		case Constants.W_PLASMA_CANNON:
			weap.image = BitmapFactory.decodeResource(getResources(), R.drawable.tr_plasmacannon);
			weap.imageOrig = weap.image;
			weap.projectileID = R.drawable.p_plasmacannon;
			weap.projectileImage = BitmapFactory.decodeResource(getResources(), R.drawable.p_plasmacannon);		
			break;
		}
		
		// setup damage and rate
		weap.damage = (new WeaponDetails(weap.type)).getDamage(weap.level);
		weap.rate = (new WeaponDetails(weap.type)).getRate();
		      
		return weap;
	}
	
	/**
	 * When the surface goes away, the paint loop stays alive in its 100 ms sleep branch instead of
	 * exiting, so it can resume without a second start(). cannonFire is cleared so firing does not
	 * stay on while no touches arrive.
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		
		// pause thread if surface is destroyed; a stopped thread stays stopped
		if (thread != null && thread.state != PaintThread.STOP)
		    thread.state = PaintThread.PAUSED;

		if (soundThread != null && soundThread.state != SoundThread.STOP)
			soundThread.state = SoundThread.PAUSED;
		
		if (gameEngine != null)
			gameEngine.cannonFire = false;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	/**
	 * start() may be called only once per Thread. The isAlive check lets a paused thread resume
	 * without starting it again. The else branch covers the first creation, when the state is
	 * still the initial RUNNING. A thread stopped at a wave's end or at game over is not started
	 * again.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		
		// Surface recreation always unpauses, including a game the player paused with pauseUnPause
		// before the surface was lost.
		if (gameEngine.isPaused())
			gameEngine.setPaused(false);
		
		// start the game loop thread
		if (thread.state == PaintThread.PAUSED) {
			thread.state = PaintThread.RUNNING;
			if (!thread.isAlive())
				thread.start();
		}
		else if (thread.state != PaintThread.STOP) {
			thread.state = PaintThread.RUNNING;
			thread.start();
		}
		
		// start the sound thread
		if (soundThread.state == SoundThread.PAUSED) {
			soundThread.state = SoundThread.RUNNING;
			if (!soundThread.isAlive())
				soundThread.start();
		}
		else if (soundThread.state != SoundThread.STOP) {
			soundThread.state = SoundThread.RUNNING;
			soundThread.start();
		}
		
	}
	
	public void setParent(GameActivity parent) {
		this.parent = parent;
	}
	
	/**
	 * Each flag flips on its own. The engine flag toggles; each thread goes from PAUSED to
	 * RUNNING, and any other state, STOP included, becomes PAUSED.
	 */
	public void pauseUnPause() {
		
		if (gameEngine.isPaused())
			gameEngine.setPaused(false);
		else
			gameEngine.setPaused(true);
		
		if (thread.state == PaintThread.PAUSED)
			thread.state = PaintThread.RUNNING;
		else
			thread.state = PaintThread.PAUSED;
		
		if (soundThread.state == SoundThread.PAUSED)
			soundThread.state = SoundThread.RUNNING;
		else
			soundThread.state = SoundThread.PAUSED;
			
	}
	
	@Override
	public boolean onTouchEvent (MotionEvent event) {
		
		// Touches do nothing unless the paint thread is RUNNING, so a paused or stopped game
		// ignores input.
		if (thread.state == PaintThread.RUNNING) {
			switch (event.getAction()) {
		    case MotionEvent.ACTION_DOWN:
		    	// ACTION_DOWN aims the cannon at the touch and fires one shot at once; cannonFire
		    	// stays true until ACTION_UP.
		    	gameEngine.cannonFire = true;
		    	gameEngine.setCannonTarget(event.getX(), event.getY());
		    	gameEngine.mainCannonFire();
		    	break;
		    case MotionEvent.ACTION_MOVE:
		    	// Dragging writes the engine's x and y directly rather than calling
		    	// setCannonTarget again.
		    	gameEngine.x = event.getX();
		    	gameEngine.y = event.getY();
		    	break;
		    case MotionEvent.ACTION_UP:
		    	gameEngine.cannonFire = false;
		    	break;
			}
		}
		
		// With the view long-clickable, this returns true, which keeps the MOVE and UP events
		// coming.
		return super.onTouchEvent(event);		
	}

	@Override
	public void onResourceUpdate(final int resources) {
		// The final parameter is captured by the Runnable, which passes the value to the parent on
		// the UI thread. A null parent drops the update.
		if (parent != null) {
			parent.runOnUiThread(new Runnable() {
					public void run() {								
						parent.setResourceText(resources);
					}
			});
		}
	}
	
	@Override
	public void onWaveUpdate(final int wave) {
		if (parent != null) {
			parent.runOnUiThread(new Runnable() {
					public void run() {
						parent.setWaveText(wave);
					}
			});
		}
	}

	@Override
	public void onArmorUpdate(final int armor) {
		if (parent != null) {
			parent.runOnUiThread(new Runnable() {
					public void run() {
						parent.setArmorText(armor);
					}
			});
		}
	}

	@Override
	public void onShieldUpdate(final int shield) {
		if (parent != null) {
			parent.runOnUiThread(new Runnable() {
					public void run() {
						parent.setShieldText(shield);
					}
			});
		}
	}

	@Override
	public void onGameOver() {
		
		// The engine is paused and firing cleared before both loops are told to stop. The STOP
		// states also keep surfaceCreated from restarting the threads, and only then is the
		// activity told.
		gameEngine.setPaused(true);
		gameEngine.cannonFire = false;
		
		thread.state = PaintThread.STOP;
		soundThread.state = SoundThread.STOP;
		
		parent.gameOver();
	}

	@Override
	public void onWaveComplete() {
		
	   // saveGame only posts its work and returns, so both threads are set to STOP while the save
	   // may still be running on its worker thread.
	   gameEngine.cannonFire = false;
	   gameEngine.setPaused(true);
	   
	   // save game here
	   saveGame();
	   
	   // stop thread
	   thread.state = PaintThread.STOP;
	   soundThread.state = SoundThread.STOP;
	}
	
	public void saveGame() {
		
		// ProgressDialog.show needs the UI thread, so the dialog is created inside runOnUiThread
		// and the database write runs on a separate Thread.
		parent.runOnUiThread(new Runnable() {
			public void run() {
		
				final ProgressDialog dialog = ProgressDialog.show(getContext(), "", 
						"Saving Game. Please wait...", true);
		
				// save game in separate thread
				Thread t = new Thread() {
					public void run() {
						Database db = new Database(getContext());
						GameData gameData = new GameData();
		
						// Every save uses slot 1, so each completed wave overwrites the previous
						// save.
						gameData.slotID = 1;
						// The engine's own starbase and wave objects are stored by reference, not
						// copied.
						gameData.starbase = gameEngine.starbase;
						gameData.wave = gameEngine.wave;
						db.saveGameData(gameData);
						dialog.dismiss();
						
						// Runs on the worker thread, after the save and the dialog dismissal.
						parent.onUpgrade();					
					}
				};
				t.start();
			}
		});	
	}

	/**
	 * Hands the sound ID to the sound thread's queue instead of playing it on the caller's thread.
	 */
	@Override
	public void onPlaySound(int sound) {
		// add sound to sound queue
		soundThread.addToQueue(sound);
	}
}
