package com.uc.prjcmn;

/**
 * Scale factors against the 720x1280 design, and the default font size.
 */
public class RS {
	public static float X_Z = 1;
	public static float Y_Z = 1;
	public static int DEFAULT_FONTSIZE = 18;
}
