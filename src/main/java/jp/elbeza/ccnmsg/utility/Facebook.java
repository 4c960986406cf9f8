package jp.elbeza.ccnmsg.utility;

import android.content.Context;

/**
 * Facebook Application Wrapper
 * 
 */
public class Facebook {

	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	private Facebook() {
		// do nothing
	}

	/**
	 * The body is empty, so calling this has no effect.
	 */
	public static void publishInstallAsync(Context ic) {
		// install event publishing is disabled
	}

}
