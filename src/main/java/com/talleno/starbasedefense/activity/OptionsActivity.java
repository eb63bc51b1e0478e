/*
 * Options screen that shows the stored sound and difficulty settings. On save it writes the user's
 * choices into Options and stores them through Database; on cancel it discards them. Either way it
 * opens a new main menu and finishes.
 */
package com.talleno.starbasedefense.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.admob.android.ads.AdView;
import com.talleno.starbasedefense.R;
import com.talleno.starbasedefense.data.Constants;
import com.talleno.starbasedefense.data.Database;
import com.talleno.starbasedefense.data.Options;

public class OptionsActivity extends Activity implements View.OnClickListener {
	
	private Button btnSaveOptions, btnCancel;
	private CheckBox chkSound;
	private Spinner spnrDifficulty;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              
              new ActivityUtil(this);

              setContentView(R.layout.options);
              
      	        //Requesting ads in your onCreate() method
      	        AdView ad = (AdView) findViewById(R.id.ad);
      	        ad.setAdListener(new AdListener());
              
              btnSaveOptions = (Button) findViewById(R.id.btnSaveOptions);        
              btnSaveOptions.setOnClickListener(this);
              
              btnCancel = (Button) findViewById(R.id.btnCancel);
              btnCancel.setOnClickListener(this);
              
              chkSound = (CheckBox) findViewById(R.id.chkSound);
              spnrDifficulty = (Spinner) findViewById(R.id.spnrDifficulty);
              
              //set these values to the current settings
              ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                      this, R.array.difficulty, android.R.layout.simple_spinner_item);
              adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
              spnrDifficulty.setAdapter(adapter);
              // The spinner position is the difficulty value minus one, so a stored value of 2
              // selects the second entry.
              spnrDifficulty.setSelection(Options.DIFFICULTY - 1);
              
              chkSound.setChecked(Options.SOUND_ENABLED);
    }
	
	@Override
	public void onClick(View v) {
		
		if (v == btnSaveOptions) { //save changes
			//get selections and save to DB
			Options.SOUND_ENABLED = chkSound.isChecked();
			// For an ArrayAdapter the item ID equals the position, so 0, 1 and 2 map to easy,
			// medium and hard. Any other position leaves the difficulty as it was.
			switch ((int) spnrDifficulty.getSelectedItemId()) {
				case 0: Options.setDifficulty(Constants.DIFFICULTY_EASY); break;
				case 1: Options.setDifficulty(Constants.DIFFICULTY_MEDIUM); break;
				case 2: Options.setDifficulty(Constants.DIFFICULTY_HARD); break;
			}
			
			// Saving comes after the updates above, because saveOptions stores the values Options
			// holds at that moment.
			Database db = new Database(this);
			db.saveOptions();
			
			//go back to main menu
			Intent intent = new Intent(this, MainActivity.class);
	        startActivity(intent);
	        finish();
		} else if (v == btnCancel) {
			//go back to main menu
			Intent intent = new Intent(this, MainActivity.class);
	        startActivity(intent);
	        finish();
		}
	}
}
