package com.talleno.starbasedefense.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import com.talleno.starbasedefense.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One wave of enemies: pendingEnemies are spawned but not yet on the field, and the deployer
 * thread moves them one at a time into enemies.
 */
public class Wave implements Serializable {

	public List<Enemy> enemies = Collections.synchronizedList(new ArrayList<Enemy>());
	public ArrayList<Enemy> bosses = new ArrayList<Enemy>();
	public ArrayList<Enemy> pendingEnemies = new ArrayList<Enemy>();
	public ArrayList<Enemy> availableEnemies = new ArrayList<Enemy>();
	public ArrayList<Enemy> allowedEnemies = new ArrayList<Enemy>();
	
	public HashMap<Integer, Bitmap> enemyImages = new HashMap<Integer, Bitmap>();
	public HashMap<Integer, Bitmap> projectileImages = new HashMap<Integer, Bitmap>();
	public ArrayList<Bitmap> bossImages = new ArrayList<Bitmap>();
	
	public int waveNum;
	
	public int enemyNum = 10;
	public boolean paused;
	private int screenHeight;
	private int screenWidth;
	private int starbaseHeight;
	
	/**
	 * Static, so all Waves share it and the latest initWave overwrites it.
	 */
	private static long WAVE_LENGTH = 50000;
	
	private Random rand = new Random();
	
	/**
	 * Default constructor
	 */
	public Wave() {
		
	}
	
	/**
	 * Construct a Wave
	 * 
	 * @param context
	 * @param waveNum
	 * @param screenHeight
	 * @param screenWidth
	 * @param starbaseHeight
	 */
	public Wave(Context context, int waveNum, int screenHeight, int screenWidth, int starbaseHeight) {

		this.waveNum = waveNum;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.starbaseHeight = starbaseHeight;
		
		Database db = new Database(context);
		availableEnemies = db.listEnemies();
		bosses = db.listBosses();

		/** Load enemy images into HashMap */
		enemyImages.put(1, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_scout));
		enemyImages.put(2, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_fighter));
		enemyImages.put(3, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_heavyfighter));
		enemyImages.put(4, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_bomber));
		enemyImages.put(5, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_heavybomber));
		enemyImages.put(6, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_frigate));
		enemyImages.put(7, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_cruiser));
		enemyImages.put(8, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_heavycruiser));
		enemyImages.put(9, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_battleship));
		enemyImages.put(10, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_dreadnought));
		enemyImages.put(11, BitmapFactory.decodeResource(context.getResources(), R.drawable.e_titan));
		
		/** Load boss images into ArrayList */
		bossImages.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.b_boss1));
		bossImages.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.b_boss2));
		bossImages.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.b_boss3));
		bossImages.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.b_boss4));
		bossImages.add(BitmapFactory.decodeResource(context.getResources(), R.drawable.b_boss5));
		
		initWave(waveNum);
	}

	/**
	 * Initialize the wave
	 * 
	 * @param waveNum Wave to initialize
	 */
	private void initWave(int waveNum) {

		/** Increase the number of enemies for later waves */
		if(waveNum > 1){
			// enemyNum starts at 10 and gains ENEMY_INCREMENT per wave after the first: wave 5 has
			// 14.
			enemyNum += (waveNum - 1) * Constants.ENEMY_INCREMENT;
		}
		
		int numEnemies = 0;
		
		/** Check if the current wave is a boss wave */
		if(waveNum%10 == 0){
			// A boss wave holds one enemy: wave 10 uses bosses entry 0 and wave 20 entry 1, so the
			// list needs at least waveNum/10 entries.
			numEnemies = 1;
			WAVE_LENGTH = 5000;
			int bossIndex = ((waveNum/10) - 1);
			Enemy e = bosses.get(bossIndex);
			allowedEnemies.add(e);
		}else{
			numEnemies = enemyNum;
			WAVE_LENGTH = enemyNum * Constants.WAVE_INCREASE;
			
			for(int i = 0; i < availableEnemies.size(); i++){
				Enemy e = availableEnemies.get(i);
				
				// A type is allowed one wave before its minWave: minWave 3 appears from wave 2.
				if(e.minWave <= waveNum + 1){
					allowedEnemies.add(e);
				}
			}
		}
			
		for(int i = 0; i < numEnemies; i++){
			
			// If no type is allowed, size is zero and the modulo throws ArithmeticException.
			Enemy templateEnemy = allowedEnemies.get(rand.nextInt(1000)%allowedEnemies.size());
			
			Enemy e = new Enemy();
			e.enemyID = templateEnemy.enemyID;
			e.lastFireTime = System.currentTimeMillis();
			e.bounty = templateEnemy.bounty;
			e.boss = templateEnemy.boss;
			
			/** Scale enemy armor and damage amounts for non-boss waves past wave 50 */
			if(waveNum > 50 && waveNum%10 != 0){
				// Wave 60 scales by 1 + 0.05 * 10 = 1.5, so armor 200 becomes 300; the cast drops
				// fractions.
				e.damage = (int)(templateEnemy.damage * (1 + (0.05 * (waveNum - 50))));
				e.armor = (int)(templateEnemy.armor * (1 + (0.05 * (waveNum - 50))));
			}else{
				e.damage = templateEnemy.damage;
				e.armor = templateEnemy.armor;
			}
			
			// maxArmor records the spawn armor, after scaling.
			e.maxArmor = e.armor;
			e.range = templateEnemy.range;
			e.rate = templateEnemy.rate;
			e.speed = templateEnemy.speed;
			e.stopped = false;
		
			/** 
			 * Randomly initialize the enemy starting position to avoid having all the
			 * enemies enter from the same spot
			 */
			int enemyHeight;
			int enemyWidth;
			if(waveNum%10 == 0){
				enemyHeight = bossImages.get(1).getHeight();
				enemyWidth = bossImages.get(1).getWidth();
			}else{
				// An enemyID with no entry in enemyImages gets null here.
				enemyHeight = enemyImages.get(e.enemyID).getHeight();
				enemyWidth = enemyImages.get(e.enemyID).getWidth();
			}
			
			/** Rotate the enemy to the correct angle based on the direction it is traveling */
			Matrix matrix = new Matrix();
			// nextInt() can be negative, so odd values give -1 and fall to the else branch; both
			// sides stay about equally likely.
			if(rand.nextInt()%2 == 0){
				matrix.postRotate(90);
				e.angle = 90;
				e.xLoc = -1*enemyHeight;
			}else{
				matrix.postRotate(270);
				e.angle = 270;
				e.xLoc = screenWidth;			
			}
			
			e.yLoc = 0;
			int screenHalf = screenHeight/2;
			
			// Redraws y until it lies in the band between screenHalf - starbaseHeight/2 +
			// enemyHeight and screenHalf + starbaseHeight/2 - enemyHeight. Screen 800, starbase
			// 400, enemy 50: band 250 to 550, draws 200 to 624. Ends only if the band is
			// non-empty.
			while(e.yLoc < (screenHalf - (starbaseHeight/2) + enemyHeight) || e.yLoc > ((starbaseHeight/2) + screenHalf) - enemyHeight){
				e.yLoc = screenHalf - (starbaseHeight/2) + rand.nextInt(starbaseHeight + enemyHeight/2);
			}
			
			pendingEnemies.add(e);
		}
		
		/** Clear enemy images to save on memory resources */
		enemyImages.clear();
		bossImages.clear();
	}

	/**
	 * Returns a boolean indicating whether the wave is done
	 * 
	 * @return boolean indicating whether the wave is done
	 */
	public boolean isWaveDone() {
		boolean waveDone = true;
		
		// Only undeployed enemies count; enemies still on the field do not keep the wave open.
		if(pendingEnemies.size() > 0){
			waveDone = false;
		}
		
		return waveDone;
	}
	
	/**
	 * Begin the wave
	 */
	public void startWave(){
		
		/** Start a new thread that will deploy the enemies, essentially starting the wave */
		WaveDeployer deployer = new WaveDeployer();
		// Each call starts another deployer, so call this once per wave.
		deployer.start();
	}
	
	private class WaveDeployer extends Thread {
		
		private long delay = 0;
		
		public WaveDeployer(){
			delay = rand.nextInt(2000);
		}
		
		public void run(){
			long time = System.currentTimeMillis();
			
			while(pendingEnemies.size() > 0){
				
				if(!paused){
					long currentTime = System.currentTimeMillis();
					
					// Deploys at most one enemy per pass, and only while fewer than 7 are on the
					// field.
					if(currentTime - time >= delay && enemies.size() < 7){
						Enemy e = pendingEnemies.get(0);
						enemies.add(e);
						pendingEnemies.remove(0);
						time = System.currentTimeMillis();
					}
					
					// Redrawn every pass, whether or not an enemy was deployed.
					delay = rand.nextInt(2000);
				}else{
					// Resetting the clock while paused keeps paused time from counting toward the
					// delay.
					time = System.currentTimeMillis();
				}
				
				try {
					Thread.sleep(delay);
				} catch (InterruptedException ex) {
					// Interruption is only logged; the loop runs until pendingEnemies is empty.
					Logger.getLogger(Wave.class.getName()).log(Level.SEVERE, null, ex);
				}
			}
		}
	}
}
