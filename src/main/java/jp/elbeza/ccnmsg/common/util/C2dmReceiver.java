/*
 * Saves the push registration id carried by a registration broadcast into CmsgGCMIntentService.
 */
package jp.elbeza.ccnmsg.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.elbeza.ccnmsg.base.CmsgGCMIntentService;

/**
 * Takes the push registration id of a registration broadcast (extra "registration_id") and saves
 * it through CmsgGCMIntentService.
 */
public class C2dmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) {
		String registrationId = intent.getStringExtra(CmsgGCMIntentService.REG_KEY);
		// A broadcast without the extra is ignored; otherwise the id is stored first and bound
		// second, both through CmsgGCMIntentService.
		if (registrationId != null) {
			CmsgGCMIntentService.setRegistrationId(registrationId);
			CmsgGCMIntentService.bindRegistrationId(context);
		}
	}
}
