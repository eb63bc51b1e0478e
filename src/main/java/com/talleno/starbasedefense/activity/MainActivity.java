/*
 * Main menu: sets up the ad and five buttons, loads stored options, and routes clicks to new game,
 * options, help, about and a load-game dialog. One listener serves both the menu buttons and the
 * buttons inside dialogs, matched by identity. The load dialog lists saved slots from the database
 * and enables a button for each slot found. Choosing a slot opens the upgrade screen with that
 * slot's ID. Unlike the other screens, this activity does not finish itself when it launches
 * another.
 */
package com.talleno.starbasedefense.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.admob.android.ads.AdView;
import com.talleno.starbasedefense.R;
import com.talleno.starbasedefense.data.Constants;
import com.talleno.starbasedefense.data.Database;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivity extends Activity implements View.OnClickListener {
       
	private Button newGame, loadGame, options, about, help;
	private Button btnLoadSlot1, btnLoadSlot2, btnLoadSlot3, btnLoadSlot4, btnLoadSlotAuto, btnCloseAbout;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              
              new ActivityUtil(this);

              setContentView(R.layout.main);
              
              //Requesting ads in your onCreate() method
              AdView ad = (AdView) findViewById(R.id.ad);
              ad.setAdListener(new AdListener());
              
              newGame = (Button) findViewById(R.id.newGame);
              loadGame = (Button) findViewById(R.id.loadGame);
              about = (Button) findViewById(R.id.about);
              help = (Button) findViewById(R.id.help);
              options = (Button) findViewById(R.id.options);

              newGame.setOnClickListener(this);
              loadGame.setOnClickListener(this);
              about.setOnClickListener(this);
              help.setOnClickListener(this);
              options.setOnClickListener(this);
                            
              //load this from database here
              loadOptions();
    }
	
	private void loadOptions() {
		// Options are reloaded on every creation, including when the Options and Help screens
		// start a new MainActivity.
		Database db = new Database(getApplicationContext());
		db.loadOptions();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    
	    switch (id) {
	    	case Constants.LOAD_GAME_DIALOG:
		        Database db = new Database(this);
		        // Each map holds slotID, wave and resources entries, which are read below through
		        // toString.
		        ArrayList<HashMap> list = db.listSavedGames();
		        dialog = new Dialog(this);
		    	
		        dialog.setContentView(R.layout.loadgame);
		        dialog.setTitle(getString(R.string.loadgame));
				
		        btnLoadSlot1 = (Button) dialog.findViewById(R.id.btnLoadSlot1);
		        btnLoadSlot2 = (Button) dialog.findViewById(R.id.btnLoadSlot2);
		        btnLoadSlot3 = (Button) dialog.findViewById(R.id.btnLoadSlot3);
		        btnLoadSlot4 = (Button) dialog.findViewById(R.id.btnLoadSlot4);
		        btnLoadSlotAuto = (Button) dialog.findViewById(R.id.btnLoadSlotAuto);
		        
		        btnLoadSlot1.setOnClickListener(this);
		        btnLoadSlot2.setOnClickListener(this);
		        btnLoadSlot3.setOnClickListener(this);
		        btnLoadSlot4.setOnClickListener(this);
		        btnLoadSlotAuto.setOnClickListener(this);
		        
		        //iterate through db list and enable button if "slot" is there
		        //1-autosave 2-5 manual
		        for (int i = 0; i < list.size(); i++) {
		        	HashMap map = list.get(i);
		        	
		        	switch (Integer.parseInt(map.get("slotID").toString())) {
		        		case 1:  //autosave
		        				btnLoadSlotAuto.setEnabled(true);
		        				
		        				TextView slot1 = (TextView) dialog.findViewById(R.id.txtWaveAuto);
		        				slot1.setText(getString(R.string.wave) + " " + map.get("wave").toString());
		        				
		        				TextView resources1 = (TextView) dialog.findViewById(R.id.txtResourcesAuto);
		        				resources1.setText(getString(R.string.resources) + " " + map.get("resources").toString());
		        				
		        				break;
		        		case 2:
		        				btnLoadSlot1.setEnabled(true);
		        				
		        				TextView slot2 = (TextView) dialog.findViewById(R.id.txtWave1);
		        				slot2.setText(getString(R.string.wave) + " " + map.get("wave").toString());
		        				
		        				TextView resources2 = (TextView) dialog.findViewById(R.id.txtResources1);
		        				resources2.setText(getString(R.string.resources) + " " + map.get("resources").toString());
		        				
		        				break;
		        		case 3:
		        				btnLoadSlot2.setEnabled(true);
		        				
		        				TextView slot3 = (TextView) dialog.findViewById(R.id.txtWave2);
		        				slot3.setText(getString(R.string.wave) + " " + map.get("wave").toString());
		        				
		        				TextView resources3 = (TextView) dialog.findViewById(R.id.txtResources2);
		        				resources3.setText(getString(R.string.resources) + " " + map.get("resources").toString());
		        				
		        				break;
		        		case 4:
		        				btnLoadSlot3.setEnabled(true);
		        				
		        				TextView slot4 = (TextView) dialog.findViewById(R.id.txtWave3);
		        				slot4.setText(getString(R.string.wave) + " " + map.get("wave").toString());
		        				
		        				TextView resources4 = (TextView) dialog.findViewById(R.id.txtResources3);
		        				resources4.setText(getString(R.string.resources) + " " + map.get("resources").toString());
		        				
		        				break;
		        		case 5:	
		        				btnLoadSlot4.setEnabled(true);
		        				
		        				TextView slot5 = (TextView) dialog.findViewById(R.id.txtWave4);
		        				slot5.setText(getString(R.string.wave) + " " + map.get("wave").toString());
		        				
		        				TextView resources5 = (TextView) dialog.findViewById(R.id.txtResources4);
		        				resources5.setText(getString(R.string.resources) + " " + map.get("resources").toString());
		        				
		        				break;
		        	}
		        }
		        
	            break;
	    	case Constants.ABOUT_DIALOG:
		        dialog = new Dialog(this);
		    	
		        dialog.setContentView(R.layout.about);
		        dialog.setTitle(getString(R.string.about));
				
		        TextView txtVersion = (TextView) dialog.findViewById(R.id.txtVersion);
		        // Both parts are string resources, so the label is the version word followed by
		        // the version number.
		        txtVersion.setText(getString(R.string.version) + " " + getString(R.string.versionNum));
				
		        // The field is reassigned each time this dialog is built, so onClick compares
		        // against the current button.
		        btnCloseAbout = (Button) dialog.findViewById(R.id.btnCloseAbout);        
		        btnCloseAbout.setOnClickListener(this);
		        
	            break;
	    	default:
	            // Unknown IDs yield no dialog.
	            dialog = null;
	            break;
	    }
	    
	    return dialog;
	}

	@Override
	public void onClick(View v) {
		
		// Dialog button fields stay null until their dialog is built, and a clicked view is not
		// null, so those branches cannot match before then.
		if (v == newGame) {
			Intent intent = new Intent(this, GameActivity.class);
            // Launches the game without finishing the menu, so the menu stays beneath it.
            intent.putExtra("slotID", -1);  //new game
            startActivity(intent);
		} else if (v == loadGame) {
			showDialog(Constants.LOAD_GAME_DIALOG);
		} else if (v == options) {
			Intent intent = new Intent(this, OptionsActivity.class);
	        startActivity(intent);
		} else if (v == help) {
			Intent intent = new Intent(this, HelpActivity.class);
	        startActivity(intent);	
		} else if (v == about) {
			showDialog(Constants.ABOUT_DIALOG);
		} else if (v == btnCloseAbout) {
			// Dismissing hides the about dialog but keeps it for reuse.
			dismissDialog(Constants.ABOUT_DIALOG);
		} else if (v == btnLoadSlotAuto) {
            // The dialog is removed rather than dismissed so the next open rereads the saved
            // games.
            removeDialog(Constants.LOAD_GAME_DIALOG);

            // Loading goes through the upgrade screen, not straight into play. The extra is the
            // slot ID, which is 1 for autosave and one more than the button number otherwise.
            Intent intent = new Intent(this, UpgradeActivity.class);
            intent.putExtra("slotID", 1);  //autoload
            startActivity(intent);
		} else if (v == btnLoadSlot1) {
            removeDialog(Constants.LOAD_GAME_DIALOG);

            Intent intent = new Intent(this, UpgradeActivity.class);
            intent.putExtra("slotID", 2);  //slot 1
            startActivity(intent);
            
		} else if (v == btnLoadSlot2) {
            removeDialog(Constants.LOAD_GAME_DIALOG);

            Intent intent = new Intent(this, UpgradeActivity.class);
            intent.putExtra("slotID", 3);  // slot2
            startActivity(intent);
		} else if (v == btnLoadSlot3) {
            removeDialog(Constants.LOAD_GAME_DIALOG);

            Intent intent = new Intent(this, UpgradeActivity.class);
            intent.putExtra("slotID", 4);  //slot3
            startActivity(intent);
		} else if (v == btnLoadSlot4) {
            removeDialog(Constants.LOAD_GAME_DIALOG);

            Intent intent = new Intent(this, UpgradeActivity.class);
            intent.putExtra("slotID", 5);  //slot4
            startActivity(intent);
		}
	}
}
