package com.admob.android.ads;

/*
 * Stand-in for the ad service's banner view, not the real SDK: an empty view that layouts
 * inflate. It requests and shows no ads, so it never calls its listener.
 */

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private AdListener adListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}
}
