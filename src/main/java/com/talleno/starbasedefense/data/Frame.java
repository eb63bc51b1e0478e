/*
 * Bundles a bitmap, the part to draw and where to draw it.
 */
package com.talleno.starbasedefense.data;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class Frame {

		public Rect sourceRect;
		public Rect destRect;
		public Bitmap image;
}
