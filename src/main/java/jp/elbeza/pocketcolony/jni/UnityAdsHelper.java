/*
 * Exposes Unity Ads to native game code through static methods and static state.
 * unityAdsInitialize must succeed first, since it stores the activity that unityAdsShow later
 * uses. Rewards flow back from the listener through unityAdsRewardPlayer into native code.
 */
package jp.elbeza.pocketcolony.jni;

import android.app.Activity;

import com.unity3d.ads.UnityAds;
import com.tornevel.sdk.UnityAdsListener;

import jp.elbeza.pocketcolony.DebugManager;

public class UnityAdsHelper
{
	/**
	 * Stays null until unityAdsInitialize succeeds.
	 */
	public static Activity mActivity;
	public static UnityAdsListener mUnityAdsListener;

// Java To C++
	public static void unityAdsRewardPlayer(String placementId)
	{
		DebugManager.printLog("[UnityAds] unityAdsRewardPlayer : " + placementId);
		UnityAdsHelper.nativeUnityAdsRewardPlayer(placementId);
	}
	private static native void nativeUnityAdsRewardPlayer(String placementId);

	public static void unityAdsInitialize(Activity activity, UnityAdsListener unityadsListener, String gameId, boolean testMode)
	{
		DebugManager.printLog("[UnityAds] UnityAdsInitialize");
		// A null or empty gameId returns before storing anything, so the SDK stays uninitialized
		// and the earlier fields are kept.
		if(gameId == null || gameId.isEmpty()) {
			DebugManager.printLog("[UnityAds] UnityAdsInitialize failed, no gameId specified");
			return;
		}
		mActivity = activity;
		mUnityAdsListener = unityadsListener;
		UnityAds.initialize(activity, gameId, mUnityAdsListener, testMode);
	}

	public static boolean unityAdsIsReady(String placementId)
	{
		DebugManager.printLog("[UnityAds] UnityAdsIsReady");
		// A null or empty ID checks the default placement; for example, "" calls isReady() rather
		// than isReady("").
		if(placementId == null || placementId.isEmpty())
		{
			return UnityAds.isReady();
		}
		else
		{
			return UnityAds.isReady(placementId);
		}
	}

	public static void unityAdsShow(String placementId)
	{
		DebugManager.printLog("[UnityAds] UnityAdsShow");
		// Uses the same default-placement rule as unityAdsIsReady.
		if(placementId == null || placementId.isEmpty())
		{
			UnityAds.show(mActivity);
		}
		else
		{
			UnityAds.show(mActivity, placementId);
		}
	}
}
