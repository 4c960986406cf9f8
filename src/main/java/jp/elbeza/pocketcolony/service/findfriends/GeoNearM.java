/*
 * The reply to the nearby-users request: a list of user entries shaped like the QR search result.
 */
package jp.elbeza.pocketcolony.service.findfriends;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class GeoNearM extends ColonyBindResultModel {
    private static final long serialVersionUID = 1L;
    private static final String TAG = GeoNearM.class.getSimpleName();

    public ArrayList<FindFriendItemM> data;
}
