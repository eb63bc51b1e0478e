/*
 * Shared activity setup: marks ad test devices, removes the title bar, sets fullscreen and ties
 * volume keys to the music stream. Callers must construct it before setContentView, because the
 * title request needs that order.
 */
package com.talleno.starbasedefense.activity;

import android.app.Activity;
import android.media.AudioManager;
import android.view.Window;
import android.view.WindowManager;

import com.admob.android.ads.AdManager;

public class ActivityUtil {
	
	public ActivityUtil(Activity activity) {
		AdManager.setTestDevices(new String[] { "emulator", "B267B22E369AC0BCC8619FC00FABA444"} );
		
		activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
				
	}
	
}
