package com.admob.android.ads;

/*
 * Stand-in for the ad service's settings, not the real SDK: it keeps the test device list that
 * the app hands it; no ads are requested.
 */
public class AdManager {

	private static String[] testDevices;

	public static void setTestDevices(String[] devices) {
		testDevices = devices;
	}
}
