/*
 * Runs one play session. It reads the save slot from the launching intent, wires the HUD labels
 * and pause button, and hands the slot to the engine view, which gets this activity as its parent.
 * The public setters refresh HUD text, and gameOver and onUpgrade move to the next screen and
 * finish this one. When the activity is destroyed, the engine bitmaps are recycled and the
 * references are dropped.
 */
package com.talleno.starbasedefense.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talleno.starbasedefense.GameEngineView;
import com.talleno.starbasedefense.R;
import com.talleno.starbasedefense.data.DataUtil;

public class GameActivity extends Activity implements View.OnClickListener {
	
	private GameEngineView gameEngineView;
	private TextView resourceText, shieldText, armorText;
	private TextView waveText;
	private ImageButton pauseButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        new ActivityUtil(this);
	        
	        setContentView(R.layout.game);
	        
	        Bundle extras = getIntent().getExtras();
	        // The extra is read through toString and then parsed, so the Integer that callers put
	        // works. Callers shown pass -1 for a new game and 1 for the autosave slot.
	        int slotID = Integer.parseInt(extras.get("slotID").toString());

	        resourceText = (TextView) findViewById(R.id.resourceText);
	        waveText = (TextView) findViewById(R.id.waveText);
	        armorText = (TextView) findViewById(R.id.armorText);
	        shieldText = (TextView) findViewById(R.id.shieldText);
	        pauseButton = (ImageButton) findViewById(R.id.pauseButton);
	        pauseButton.setOnClickListener(this);
	        
	        gameEngineView = (GameEngineView) findViewById(R.id.gameEngineView);
	        // The parent is set before startGame so the view already holds this activity when the
	        // game begins.
	        gameEngineView.setParent(this);
	        gameEngineView.startGame(slotID);
	}
	
	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event){ 
		// Back and Home finish the activity but still fall through to the default handling. Search
		// is consumed by returning true.
		if(event.getKeyCode()==KeyEvent.KEYCODE_BACK){
			//goto main menu
			finish();
		}else if(event.getKeyCode()==KeyEvent.KEYCODE_HOME){
			finish();
		}else if(event.getKeyCode()==KeyEvent.KEYCODE_SEARCH){
			//swallow the search key
			return true;
		}
		return super.onKeyDown(keyCode,event);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		
		//need to recycle the image(s) here
		gameEngineView.gameEngine.bgImage.recycle();
		gameEngineView.gameEngine.shieldImpactLeft.recycle();
		gameEngineView.gameEngine.shieldImpactRight.recycle();
		gameEngineView.gameEngine.enemyExplosionSmall.recycle();
		gameEngineView.gameEngine.enemyExplosionMed.recycle();
		gameEngineView.gameEngine.enemyExplosionLarge.recycle();
		if (gameEngineView.gameEngine.bossExplosion != null)
			gameEngineView.gameEngine.bossExplosion.recycle();
		gameEngineView.gameEngine.mainTurret.recycle();
		
		gameEngineView.gameEngine = null;
		gameEngineView.setParent(null);
		gameEngineView = null;
	}
	
	public void setResourceText(int resources) {
		resourceText.setText("Resources: " + resources);
	}
	
	public void setWaveText(int wave) {
		waveText.setText("Wave: " + wave);
	}
	
	public void setArmorText(int armor) {
		// The maximum comes from the starbase armor level, so armor 40 with a maximum of 100 shows
		// "Armor: 40/100".
		armorText.setText("Armor: " + armor
						+ "/" + DataUtil.getMaxArmor(gameEngineView.gameEngine.starbase.armorLevel));		
	}
	
	public void setShieldText(int shield) {
		shieldText.setText("Shield: " + shield
						+ "/" + DataUtil.getMaxShields(gameEngineView.gameEngine.starbase.shieldLevel));
	}
	
	public void gameOver() {
		Intent i = new Intent(this, GameOverActivity.class);
		startActivity(i);
		finish();
	}
	
	@Override
	public void onClick(View v) {

		// The tag holds the pause state: null while running, an empty string while paused. Each
		// click flips the icon and the tag, then toggles the engine, so the icon matches the
		// engine only if both start unpaused.
		if (pauseButton.getTag() == null) {
			pauseButton.setImageResource(R.drawable.unpausebutton);
			pauseButton.setTag("");
		} else {
			pauseButton.setImageResource(R.drawable.pausebutton);
			pauseButton.setTag(null);
		}
		gameEngineView.pauseUnPause();
		
	}
	
	public void onUpgrade() {
		//go to upgrade screen
			Intent intent = new Intent(this, UpgradeActivity.class);
	        // Slot 1 is the autosave slot, the same one that MainActivity's autosave button loads.
	        intent.putExtra("slotID", 1);  //save to autosave
	        startActivity(intent);
	        finish();
	}
	
	@Override
	protected void onPause() {
        super.onPause();
    }
	
	@Override
	protected void onResume() {
        super.onResume();
    }

}
