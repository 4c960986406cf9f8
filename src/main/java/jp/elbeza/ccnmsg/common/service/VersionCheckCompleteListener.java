/*
 * Callback that receives the result model when a version check ends.
 */
package jp.elbeza.ccnmsg.common.service;

import jp.elbeza.ccnmsg.common.model.CmsgJsonResultModel;

public interface VersionCheckCompleteListener {
	public void onCompleteVersionCheck(CmsgJsonResultModel model);
}
