/*
 * Turns a finished request into callbacks. On success it first feeds the whole response to the
 * director's processCommonData, then always calls the onComplete hook that subclasses override.
 * Last, for successful results when asked, it posts a point refresh to the activity's UI thread.
 * This order lets onComplete see director state that is already updated.
 */
package jp.elbeza.pocketcolony.common;

import android.app.Activity;

import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;

/**
 * Listener of a request thread: takes the common parts of the response into the director, then
 * hands the result and its resultData to onComplete. With updateUserPoint set, the points of the
 * activity are refreshed afterwards on its UI thread.
 */
public abstract class PocketColonyListener implements PocketColonyCompleteListener {

	private final Activity activity;
	private final boolean updateUserPoint;

	public PocketColonyListener(Activity activity, boolean updateUserPoint) {
		this.activity = activity;
		this.updateUserPoint = updateUserPoint;
	}

	@Override
	public void onCompleteAction(final JsonResultModel result) {
		if (result.isSuccess()) {
			PocketColonyDirector.getInstance().processCommonData(result);
		}

		onComplete(result, result.getResultData());

		// Skipped when activity is null or is not an IAbsoluteActivity; the refresh is posted
		// through runOnUiThread because this callback comes from the request thread.
		if (updateUserPoint && result.isSuccess() && activity instanceof IAbsoluteActivity) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((IAbsoluteActivity) activity).updateUserPointUI();
				}
			});
		}
	}

	/**
	 * @param result the response
	 * @param resultData result.getResultData()
	 */
	protected void onComplete(JsonResultModel result, Object resultData) {
	}
}
