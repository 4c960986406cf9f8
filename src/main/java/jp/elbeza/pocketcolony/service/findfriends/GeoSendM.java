/*
 * The reply to a position registration, holding a geoid of the kind that geoSend and geoNear take.
 */
package jp.elbeza.pocketcolony.service.findfriends;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class GeoSendM extends ColonyBindResultModel {
    private static final long serialVersionUID = 1L;

    public String geoid;//拡張のテーブルのid
}
