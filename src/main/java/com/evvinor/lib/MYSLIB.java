package com.evvinor.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

public class MYSLIB {
	/**
	 * Decodes an image file; null for a null, empty or missing path.
	 */
	public static Bitmap getBitmapFromFile(String path) {
		if (path == null || path.isEmpty() || !new File(path).exists())
			return null;
		return BitmapFactory.decodeFile(path);
	}
}
