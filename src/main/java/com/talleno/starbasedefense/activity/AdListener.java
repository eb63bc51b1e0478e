package com.talleno.starbasedefense.activity;

/**
 * Listener that each screen hands to its ad view.
 */
public class AdListener implements com.admob.android.ads.AdListener {
}
