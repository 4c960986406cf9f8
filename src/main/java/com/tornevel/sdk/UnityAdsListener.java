/*
 * Receives Unity Ads SDK callbacks and logs each one through DebugManager. When an ad finishes as
 * completed, it hands the placement ID to UnityAdsHelper so native code can grant the reward.
 * UnityAdsHelper.unityAdsInitialize registers an instance of this class with the SDK.
 */
package com.tornevel.sdk;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.jni.UnityAdsHelper;

public class UnityAdsListener implements IUnityAdsListener
{
	// IUnityAdsListener implementation
	public void onUnityAdsReady(String placementId)
	{
		DebugManager.printLog("[UnityAds Listener] onUnityAdsReady for placement: " + placementId);
	}

	public void onUnityAdsStart(String placementId)
	{
		DebugManager.printLog("[UnityAds Listener] onUnityAdsStart for placement: " + placementId);
	}

	public void onUnityAdsFinish(String placementId, UnityAds.FinishState result)
	{
		DebugManager.printLog("[UnityAds Listener] onUnityAdsFinish with FinishState: " + result.name() + " for placement: " + placementId);
		// Only COMPLETED grants a reward; SKIPPED or ERROR finishes are just logged.
		if(result == UnityAds.FinishState.COMPLETED) {
			UnityAdsHelper.unityAdsRewardPlayer(placementId);
		}
	}

	public void onUnityAdsError(UnityAds.UnityAdsError error, String message)
	{
		DebugManager.printLog("[UnityAds Listener] onUnityAdsError with message: " + message + ", error : " + error.toString());
	}
}
