/*
 * Keeps the push registration id in a static field shared across the process and saves it to
 * shared preferences under REG_KEY. Subclasses supply processGcmMessage to handle an incoming
 * message Intent.
 */
package jp.elbeza.ccnmsg.base;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public abstract class CmsgGCMIntentService{

    public static final String REG_KEY = "registration_id";
	protected static String SENDER_ID = "";
	private static final String TAG = "GCMIntentServiceGCMIntentService";

    /**
     * Stays null until setRegistrationId is called; bindRegistrationId saves whatever value is
     * here at the moment it runs.
     */
    protected static String registrationId = null;

    public static String getRegistrationId() {
		return registrationId;
	}

	public static void setRegistrationId(String registrationId) {
		CmsgGCMIntentService.registrationId = registrationId;
	}


	public static void bindRegistrationId(Context context){
        SharedPreferences conf = CmsgServiceLocator.getInstance().getConfig();
    	// Uses the locator's config preferences, and falls back to the context's default
    	// preferences only when getConfig returns null.
    	SharedPreferences sp = conf != null ? conf
        		: PreferenceManager
				.getDefaultSharedPreferences(context);
        SharedPreferences.Editor ed = sp.edit();
        ed.putString(REG_KEY, registrationId);
        ed.apply();
    }

	protected abstract void processGcmMessage(Context context, Intent intent);

}
