package com.admob.android.ads;

/*
 * Stand-in for the ad service's listener type, not the real SDK: what AdView.setAdListener
 * takes. The stand-in serves no ads, so it has no callbacks.
 */
public interface AdListener {
}
