/*
 * Help screen with an ad banner and a close button that leads to the main menu.
 */
package com.talleno.starbasedefense.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.admob.android.ads.AdView;
import com.talleno.starbasedefense.R;

public class HelpActivity extends Activity implements View.OnClickListener {

	private Button closeButton;

	@Override
    public void onCreate(Bundle savedInstanceState) {
              super.onCreate(savedInstanceState);
              
              new ActivityUtil(this);

              setContentView(R.layout.help);
              
      	        //Requesting ads in your onCreate() method
      	        AdView ad = (AdView) findViewById(R.id.ad);
      	        ad.setAdListener(new AdListener());
              
              closeButton = (Button) findViewById(R.id.closeButton);        
              closeButton.setOnClickListener(this);
    }
	
	@Override
	public void onClick(View v) {
		// Only the close button is registered, so any click starts a new MainActivity and finishes
		// this screen, which takes the help page off the back stack.
		Intent intent = new Intent(this, MainActivity.class);
	    startActivity(intent);
	    finish();	
	}
}
