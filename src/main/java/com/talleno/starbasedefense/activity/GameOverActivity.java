/*
 * Game-over screen with an ad and two buttons: one starts a new game, the other returns to the
 * main menu.
 */
package com.talleno.starbasedefense.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.admob.android.ads.AdView;
import com.talleno.starbasedefense.R;

public class GameOverActivity extends Activity implements View.OnClickListener {

	private Button btnNewGame, btnMainMenu;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        new ActivityUtil(this);

	        setContentView(R.layout.gameover);
	        
	        //Requesting ads in your onCreate() method
	        AdView ad = (AdView) findViewById(R.id.ad);
	        ad.setAdListener(new AdListener());
	        
	        btnNewGame = (Button) findViewById(R.id.btnNewGame);
			btnNewGame.setOnClickListener(this);

			btnMainMenu = (Button) findViewById(R.id.btnMainMenu);
			btnMainMenu.setOnClickListener(this);		
	}
	
	@Override
	public void onClick(View v) {
		
		// Both paths start a fresh activity and finish this one, so Back does not return here.
		// slotID -1 makes GameActivity begin a new game.
		if (v == btnMainMenu) {
			Intent intent = new Intent(this, MainActivity.class);
	        startActivity(intent);
	        finish();
		} else if (v == btnNewGame) {
			Intent intent = new Intent(this, GameActivity.class);
	        intent.putExtra("slotID", -1);  //new game
	        startActivity(intent);
	        finish();
		}	
	}
}
