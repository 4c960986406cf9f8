/*
 * Runs when Firebase issues a new instance ID token and stores it under the "ba_s_fcm_token"
 * preference, the same key AppHelper.getDeviceToken reads. Empty tokens are ignored, and the
 * preference is written only when nothing is cached or the cached value differs.
 */
package jp.elbeza.pocketcolony.fcm;

import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class CustomFirebaseInstanceIDService extends FirebaseInstanceIdService {

	@Override
	public void onTokenRefresh() {
		String token = FirebaseInstanceId.getInstance().getToken();
		if (!TextUtils.isEmpty(token)) {
			DebugManager.printLog("CustomFirebaseInstanceIDService] firebase token :" + token);
			String tokenCached = ResourcesUtil.loadStringPreference("ba_s_fcm_token", "");
			if (TextUtils.isEmpty(tokenCached)) {
				ResourcesUtil.saveStringPreference("ba_s_fcm_token", token);
			} else {
				if (!token.equals(tokenCached)) {
					ResourcesUtil.saveStringPreference("ba_s_fcm_token", token);
				}
			}
		}
	}
}
