/*
 * Wraps request completion callbacks so that the maintenance and forced-update error codes open a
 * dialog through the shared director and stop there. Every other result, including a null one,
 * goes to the subclass's onComplete along with the payload object.
 */
package jp.elbeza.ccnmsg.service;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.common.CocoError;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;

public abstract class CmsgCompleteListener
{
	public void onCompleteAction(CocoResultModel result, Object obj)
	{
		// a null result (e.g. maintenance check) is passed straight through
		boolean isSuccess = result == null || result.isSuccess();

		if (isSuccess == false) {

			// result is non-null here, because a null result counts as success.
			int errorCode = result.getEcode();

			// server-side maintenance / forced update error codes
			if (errorCode == CocoError.MAINTENANCE) {
				CocoDirector.getInstance().showMaintenanceDialog();
				return;
			} else if (errorCode == CocoError.FORCE_UPDATE) {
				CocoDirector.getInstance().showForceUpdateDialog();
				return;
			}
		}

		onComplete(result, obj);
	}
	public abstract void onComplete(CocoResultModel result, Object obj);
	

}
