/*
 * The reply to a QR code friend search: an optional QR event message and the found user.
 */
package jp.elbeza.pocketcolony.service.findfriends;

import jp.elbeza.pocketcolony.common.model.ColonyBindResultModel;

public class FindFriendsM extends ColonyBindResultModel {
    private static final long serialVersionUID = 1L;
    private static final String TAG = FindFriendsM.class.getSimpleName();

    public QrCodeEvent qrcode_event;
    public FindFriendItemM data;

    /**
     * An inner, non-static class, so each instance is tied to an enclosing FindFriendsM.
     */
    public class QrCodeEvent extends ColonyBindResultModel {
        public String msg;
    }
}
