/*
 * Loads typefaces from the app's assets under the fonts/ folder. One helper adds the roboto/
 * subfolder, and another loads one fixed light-weight file through it.
 */
package jp.elbeza.ccnmsg.utility;

import android.content.Context;
import android.graphics.Typeface;

public class Font {

	private static final String TAG = Font.class.getSimpleName();
	
	private static final String PATH = "fonts/";
	
	/**
	 * Get Typeface from assets
	 */
	public static Typeface createFromAsset(Context context, String font) {
		return Typeface.createFromAsset(context.getAssets(), PATH + font);
	}
	
	/**
	 * Get Roboto Typeface from assets
	 */
	public static Typeface createRobotoFromAsset(Context context, String font) {
		return createFromAsset(context, "roboto/" + font);
	}
	
	public static Typeface createRobotoLightFromAsset(Context context) {
		return createRobotoFromAsset(context, "Roboto-Light.ttf");
	}
	
}
