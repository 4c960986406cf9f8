/*
 * Maps a star sign id to its small icon drawable resource.
 */
package jp.elbeza.pocketcolony.utility;

import jp.elbeza.pocketcolony.R;

public class StarsignIconUtil {
	
	public static int getStarsignSIcon(int starsign_id)
	{
		int icon_id;
		// Ids 0 through 12 each get their own icon, thirteen in all. Any other id, negative ones
		// included, yields 0, which is never a valid Android resource id, so callers must treat it
		// as no icon.
		if (starsign_id == 0) {
			icon_id = R.drawable.ico_const_small_00;
		} else if (starsign_id == 1) {
			icon_id = R.drawable.ico_const_small_01;
		} else if (starsign_id == 2) {
			icon_id = R.drawable.ico_const_small_02;
		} else if (starsign_id == 3) {
			icon_id = R.drawable.ico_const_small_03;
		} else if (starsign_id == 4) {
			icon_id = R.drawable.ico_const_small_04;
		} else if (starsign_id == 5) {
			icon_id = R.drawable.ico_const_small_05;
		} else if (starsign_id == 6) {
			icon_id = R.drawable.ico_const_small_06;
		} else if (starsign_id == 7) {
			icon_id = R.drawable.ico_const_small_07;
		} else if (starsign_id == 8) {
			icon_id = R.drawable.ico_const_small_08;
		} else if (starsign_id == 9) {
			icon_id = R.drawable.ico_const_small_09;
		} else if (starsign_id == 10) {
			icon_id = R.drawable.ico_const_small_10;
		} else if (starsign_id == 11) {
			icon_id = R.drawable.ico_const_small_11;
		} else if (starsign_id == 12) {
			icon_id = R.drawable.ico_const_small_12;
		}
		else{
			icon_id = 0;
		}
		return icon_id;
	}
}
