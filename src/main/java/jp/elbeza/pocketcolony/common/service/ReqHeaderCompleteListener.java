/*
 * Single-method callback interface that passes a JsonResultModel to its implementer.
 */
package jp.elbeza.pocketcolony.common.service;

import jp.elbeza.pocketcolony.common.model.JsonResultModel;

public interface ReqHeaderCompleteListener {
    public void onCompleteReqHeader(JsonResultModel jsonResultModel);
}
