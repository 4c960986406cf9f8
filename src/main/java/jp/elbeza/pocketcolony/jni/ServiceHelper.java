/*
 * Bridges calls from native game code to Android UI, network and messaging services for a
 * planet-based avatar app. The entry point changePlanet runs on the UI thread. It records the
 * current planet, then replays any pending in-app link through moveInnerLink, stores premium data
 * and handles a saved invitation. Link handlers either post work to the GL thread for the native
 * visit/warp functions or open shops by passing small JSON strings through JNIInterface.set.
 * Invitation handling chains two async server calls, and each callback is posted back to the UI
 * thread before it touches the activity. The remaining static methods are thin delegates to
 * locator or director singletons for friend ordering, talk messaging, clipboard and web pages.
 */
package jp.elbeza.pocketcolony.jni;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.Map;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.PetNShopActivity;
import jp.elbeza.pocketcolony.activity.avatar.AbstractBaseUIHandler;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.onetoonetalk.WebDialogOpenerActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.MoveLinkM;
import jp.elbeza.pocketcolony.service.friend.FriendRequestWithMyCodeM;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.service.startup.DonaPremiumM;
import jp.elbeza.pocketcolony.utility.BadgeUtil;

/**
 * Stateless: every method is static, and shared state lives in PocketColonyDirector, BadgeUtil and
 * the locator singletons it reaches.
 */
public class ServiceHelper {

    /**
     * The work is posted to the UI thread, so the caller returns before the planet is set or any
     * link is processed; tojapanese is not read.
     */
    public static void changePlanet(final int planetid, final boolean tojapanese)
    {
        JNIInterface.runSafeOnUiThread(new Runnable() {
            @Override
            public void run() {

                DebugManager.printLog("-------------------- SET CURRENT PLANET : "+planetid+"(0:NONE,1:HOME,1:NAGUSAME,2:PET,-1:ERROR) ---------------"+ PocketColonyDirector.PLANET_TYPE.values().length);

                PocketColonyDirector manager = PocketColonyDirector.getInstance();
                PocketColonyDirector.PLANET_SELECT_MODE mode = manager.getPlanetSelectMode();

                // The bounds check means an out-of-range id such as -1 leaves the previous planet
                // type in place. The rest of the method still runs against that old type; for
                // example, planetid 2 selects PLANET_TYPE.values()[2].
                if (planetid >= 0 && planetid < PocketColonyDirector.PLANET_TYPE.values().length) {
                    manager.setPlanetType(PocketColonyDirector.PLANET_TYPE.values()[planetid]);
                }

                // In warp select mode only the planet type is recorded; links, ad user info,
                // premium data and invitations wait for a later call made in another mode.
                if (mode == PocketColonyDirector.PLANET_SELECT_MODE.PLANET_SELECT_MODE_WARP) {
                    return;
                }

                // Pending links are handled before the invitation check, so a link navigation can
                // start even when the method returns early below.
                moveInnerLink();

                manager.tapjoySetUserInfo();

                //ドナプレ情報があればセット
                if (manager.getPlanetInfo() != null) {
                    // Only a premium record with a non-zero premiumno is copied into the director;
                    // a zero number leaves any earlier value untouched.
                    DonaPremiumM donaPremiumM = PocketColonyDirector.getInstance().getPlanetInfo().donaPremium;
                    if (donaPremiumM != null && donaPremiumM.premiumno != 0) {
                        PocketColonyDirector.getInstance().setDonaPremium(donaPremiumM);
                        DebugManager.printObject(donaPremiumM, "---------- donaPremium ----------");
                    }
                }

                //未処理の招待情報があれば処理する
                Map<String, String> invite = PocketColonyDirector.getInstance().loadInviteInfo();
                // A null map means no invitation is waiting; the saved entry is removed only
                // later, by the invitation callbacks.
                if (invite == null) return;

                final AvatarActivity activity = JNIInterface.getActivity();

                //Modified Device チェック
                if(PocketColonyDirector.getInstance().isModifiedDevice() && "R".equals(activity.getString(R.string.PHASE))){
                    Bundle bundle = NotificationDialog.makeBundle("", activity.getString(R.string.l_modified_device_err));
                    if(activity != null && !activity.isFinishing()){
                        activity.showDialog(58764, bundle);
                    }
                    return;
                }

                // The map must hold an "invitemycode" entry: a missing key gives null, and the
                // callee calls length() on it.
                requestInvitationApplyCodeAndRequestFriend(invite.get("invitemycode"), invite.get("invitepath"));
            }
        });
    }

    /**
     * Tries the invitation code first and falls back to a friend request by code if that API call
     * fails. Both calls are async and each result is handled on the UI thread. Dialog id 58764 is
     * the NotificationDialog used throughout.
     */
    static void requestInvitationApplyCodeAndRequestFriend(final String invitationcode, final String invitationpath) {
        // Empty code returns before the loading indicator is shown, so no hide step is needed.
        if (invitationcode.length() == 0) return;

        final AvatarActivity activity = JNIInterface.getActivity();
        activity.showLoading(true, "");

        // The false argument is passed through to SettingThread unchanged; its meaning is defined
        // there.
        SettingThread.applyInvitationCode(invitationcode, invitationpath, false, new PocketColonyCompleteListener() {
            @Override
            public void onCompleteAction(JsonResultModel result) {
                final JsonResultModel res = result;
                JNIInterface.runSafeOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        activity.showLoading(false, "");
                        Bundle bundle = null;
                        // A successful call that reports invited == false shows no dialog and
                        // keeps the saved invitation, so it is retried on a later changePlanet.
                        if (res.success) {//api完了
                            SettingM.ApplyInvitationCodeResultData data = (SettingM.ApplyInvitationCodeResultData) res.getResultData();
                            // Only an applied invitation clears the saved entry; the dialog text
                            // is formatted with the code, e.g. code "ABC123" fills the %s in the
                            // applied-code message.
                            if(data.invited) {//招待適用
                                PocketColonyDirector.getInstance().removeInviteInfo(); //未処理の招待情報を削除
                                String title = activity.getString(R.string.l_send_friend_request);
                                String message = String.format(activity.getString(R.string.m_friend_request_withmycode_sent_applied_mycode), invitationcode);
                                bundle = NotificationDialog.makeBundle(title, message, 5);
                            }
                        } else {//api失敗
                            // The loading indicator is shown again because the fallback request is
                            // a second network round trip.
                            activity.showLoading(true, null);
                            // This fallback sets its own bundle and shows its own dialog; the
                            // outer bundle stays null, so the check after this branch shows
                            // nothing.
                            FriendThread.requestWithMycode(invitationcode, invitationpath, new PocketColonyCompleteListener() {
                                @Override
                                public void onCompleteAction(JsonResultModel result) {
                                    final JsonResultModel res = result;
                                    JNIInterface.runSafeOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.showLoading(false, null);

                                            // The saved invitation is dropped whatever the
                                            // friend-request result, so a failed request is not
                                            // retried.
                                            PocketColonyDirector.getInstance().removeInviteInfo(); //未処理の招待情報を削除
                                            Bundle bundle = null;
                                            if (res.isSuccess()) {
                                                // Marks the recommendation source as 2 (JSON
                                                // {"from":2}) before the dialog is chosen; this only
                                                // happens on success.
                                                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FRIENDRECOMMEND_FROM.value(), "{\"from\":2}");
                                                FriendRequestWithMyCodeM obj = (FriendRequestWithMyCodeM) res.getResultData();
                                                if (obj != null) {
                                                    String title = activity.getString(R.string.l_send_friend_request);
                                                    String message = String.format(activity.getString(R.string.m_friend_request_withmycode_sent_firsttime_notice), obj.fname, invitationcode);
                                                    bundle = NotificationDialog.makeBundle(title, message, 5);
                                                } else {
                                                    String title = activity.getString(R.string.l_send_friend_request);
                                                    String message = activity.getString(R.string.m_friend_request_sent);
                                                    bundle = NotificationDialog.makeBundle(title, message);
                                                }
                                            } else {//リクエスト失敗時のアラート
                                                DebugManager.printLog("[DEBUG] CmsgFriendThread.requestWithMycode fail : " + res.getEcode() + " msg:" + res.getMessage());
                                                // Known failures are told apart by pairing the error
                                                // code with a message string: 6252 with "-2" and
                                                // 6253 with "-3" get specific texts, and any other
                                                // combination gets the generic failure text.
                                                if(res.getEcode() == 6252 && "-2".equals(res.getMessage())){//-2	自分のフレンドがいっぱい
                                                    String title = activity.getString(R.string.l_friend_request_sent_fail);
                                                    String message = activity.getString(R.string.m_friend_request_over_fail_me);
                                                    bundle = NotificationDialog.makeBundle(title, message);
                                                }else if(res.getEcode() == 6253 && "-3".equals(res.getMessage())){//-3	フレンドがいっぱい
                                                    String title = activity.getString(R.string.l_friend_request_sent_fail);
                                                    String message = activity.getString(R.string.m_friend_request_over_fail_other);
                                                    bundle = NotificationDialog.makeBundle(title, message);
                                                }else {
                                                    String title = activity.getString(R.string.l_friend_request_sent_fail);
                                                    String message = activity.getString(R.string.m_friend_request_sent_fail);
                                                    bundle = NotificationDialog.makeBundle(title, message);
                                                }
                                            }
                                            // Guards against showing a dialog on a finishing
                                            // activity, since the callback may arrive after the
                                            // user has left.
                                            if (activity != null && bundle != null && !activity.isFinishing()) {
                                                activity.showDialog(58764, bundle);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                        // Reached on every outcome of the first call; it only shows something when
                        // the invitation was applied.
                        if (activity != null && bundle != null && !activity.isFinishing()) {
                            activity.showDialog(58764, bundle);
                        }
                    }
                });
            }
        });
    }

    /**
     * Implemented in native code; the Java wrappers below call them only from GL-thread runnables.
     */
    static public native void nativeDoVisitRoom(int roomno);
    static public native void nativeDoVisitPlanet(int targetid,int planetno);
    static public native void nativeWarpPlanetTo(int planetid);
    static public native void nativeCheckLinkAndOpenGachaRoom(String inviteId, byte[] data);

    /**
     * Pops one pending link and dispatches on its moveType. Unknown types are consumed silently.
     * Visit and warp types pass move.p to the GL thread. The shop-style types also set
     * director.innerLinkMove to null after opening.
     */
    public static void moveInnerLink() {

        final PocketColonyDirector director = PocketColonyDirector.getInstance();
        // The link is removed before it is handled, so an exception in a handler does not replay
        // it.
        final MoveLinkM move = director.popMoveLink();
        if(move == null) return;

        DebugManager.printLog("--------- moveInnerLink movetype = "+move.moveType+" p = "+move.p+" ---------");

        // A warp to the planet already shown is skipped, and the method recurses to take the next
        // pending link. For example, if p is 2 and the current ordinal is 2, no warp happens; the
        // recursion ends when popMoveLink returns null.
        if("warpto".equals(move.moveType)){
            DebugManager.printLog("-------------- planettype = "+PocketColonyDirector.getInstance().getPlanetType().ordinal()+" ------------");
            if(move.p == PocketColonyDirector.getInstance().getPlanetType().ordinal()) {
                DebugManager.printLog("-------- aaa ----------");
                moveInnerLink();
            }else {
                ServiceHelper.warpPlanetTo(move.p);
            }
        }else if("planetmid".equals(move.moveType)){
            // Goes through the one-argument overload, so the planet number sent to native code is
            // 0.
            ServiceHelper.doVisitPlanet(move.p);
        }else if("roommid".equals(move.moveType)) {
            ServiceHelper.doVisitRoom(move.p);
        }else if("shoptop".equals(move.moveType)) {
            // Opens the main shop for the current planet ordinal with no shop name, so planets 3
            // and 4 get the pet shop activity.
            DebugManager.printLog("!!!----------- shoptop ----------");
            openNShop(PocketColonyDirector.getInstance().getPlanetType().ordinal(), "");
            director.innerLinkMove = null;
        }else if("gacha".equals(move.moveType)) {
            DebugManager.printLog("!!!----------- gacha ----------");
            openGachaShop();
            director.innerLinkMove = null;
        }else if("luckybag".equals(move.moveType)) {
            DebugManager.printLog("!!!----------- luckybag ----------");
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("scratchgacha".equals(move.moveType)) {
            DebugManager.printLog("!!!----------- scratchgacha ----------");
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("gachasetticket".equals(move.moveType)) {
            DebugManager.printLog("!!!----------- gachasetticket ----------");
            openGachaTicket();
            director.innerLinkMove = null;
        }else if("plant".equals(move.moveType)) {
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("interior".equals(move.moveType)) {
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("colony".equals(move.moveType)) {
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("daily".equals(move.moveType)) {
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("setitem".equals(move.moveType)) {//セット
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("fashion".equals(move.moveType)) {//着せ替
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("collabogacha".equals(move.moveType)) {//コラボガチャ
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("compositegacha".equals(move.moveType)) {//コンポジット
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("eventcompositegacha".equals(move.moveType)) {//コンポジット
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }else if("artfest".equals(move.moveType)) {//アート
            openNShopForMove(move.moveType);
            director.innerLinkMove = null;
        }
    }

    /**
     * Opens a named tab of the main shop only when the startup menu settings enable the shop;
     * otherwise it shows the menu-disabled alert.
     */
    static void openNShopForMove(String command)
    {
        if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop)
        {
            // The name goes into the JSON as it is, so "plant" yields
            // {"data":{"shopname":"plant"}}.
            String jsonstr = "{\"data\":{\"shopname\":\""+command+"\"}}";
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MAIN_SHOP.value(), jsonstr);
        }else{
            ServiceHelper.showMenuAlert();
        }
    }

    /**
     * Acts only when the planet ordinal is 1; any other planet makes this a no-op, and the caller
     * still clears innerLinkMove.
     */
    static void openGachaTicket()
    {
        if(PocketColonyDirector.getInstance().getPlanetType().ordinal() == 1)
        {
            AvatarActivity activity = JNIInterface.getActivity();

            // The extra data_key_dona is false; CLEAR_TOP | SINGLE_TOP reuses an existing
            // AgeConfirmActivity, and its result comes back under request code 37720.
            Intent intent = new Intent(activity, AgeConfirmActivity.class);
            intent.putExtra("data_key_dona", false);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            activity.startActivityForResult(intent, 37720);

            //チケットバッチがあれば消す！
            BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
            // The ticket badge flag is cleared and saved only when it is set, so the badge store
            // is not rewritten needlessly.
            if(badge!=null && badge.gticketFlag)
            {
                badge.gticketFlag = false;
                BadgeUtil.getInstance().saveBadgeInfo(badge);
            }
        }
    }

    /**
     * Opens the gacha screen suited to the current planet ordinal: nothing for 0, a pushed UI
     * screen for 2, and the main shop plus a gacha JSON for 1, 3 and 4.
     */
    static void openGachaShop()
    {
        PocketColonyDirector director = PocketColonyDirector.getInstance();
        int planetType = director.getPlanetType().ordinal();

        // Ordinals outside 0–4 fall into default and do nothing.
        switch (planetType)
        {
            case 0:
                break;

            // For ordinal 2 the screen is pushed with null arguments, so no theme or kind is
            // passed.
            case 2:
                AvatarActivity activity = JNIInterface.getActivity();
                activity.pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, null);
                break;

            case 1:
            case 3:
            case 4:

                // Calls popMoveLink twice more and expects a further link entry each time: the
                // first p is the theme id, the second the gacha kind.
                int inner_planetno = director.popMoveLink().p;
                int gacha_kind = director.popMoveLink().p;

                Bundle bundle = new Bundle();
                bundle.putBoolean("ba_open_top", false);
                bundle.putBoolean("ba_shop_mode", false);

                //ガチャトピックのバッジを消す
                BadgeUtil badge_util = BadgeUtil.getInstance();
                BadgeM badge = badge_util.getBadgeInfo();
                if(badge!=null && badge.gtopicFlag){
                    badge.gtopicFlag = false;
                    badge_util.saveBadgeInfo(badge);
                }

                // An empty string opens the main shop with no named tab before the gacha request
                // is sent.
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MAIN_SHOP.value(), "");

                // Theme 0 sends zeros for both theme and kind, ignoring the popped kind. Otherwise
                // theme 7 and kind 2 give {"data":{"tabindex":0,"themeid":7,"gachakind":2}}.
                if( inner_planetno == 0) {
                    //0が渡ってきたら0
                    StringBuffer buff;
                    int shopno = 0;

                    buff = new StringBuffer();
                    buff.append("{\"data\":{\"tabindex\":").append(shopno).append(",\"themeid\":").append(0).append(",\"gachakind\":").append(0).append("}}");
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_GACHA.value(), buff.toString());
                }else
                {
                    StringBuffer buff;
                    int shopno = 0;
                    buff = new StringBuffer();
                    buff.append("{\"data\":{\"tabindex\":").append(shopno).append(",\"themeid\":").append(inner_planetno).append(",\"gachakind\":").append(gacha_kind).append("}}");
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_GACHA.value(), buff.toString());
                }
                break;

            default:
                break;
        }
    }

    /**
     * Requires the shop to be enabled in startup menu settings; otherwise it shows the
     * menu-disabled alert.
     */
    public static void openNShop(int planetno, String command)
    {
        if(PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.shop)
        {
            // Planet numbers 3 and 4 open a separate activity (result code 37781); every other
            // number goes through the native main-shop setter.
            switch(planetno)
            {
                case 3:
                case 4:
                {
                    AbstractBaseUIHandler handler = JNIInterface.getCurrentUIHandler();
                    AvatarActivity activity = JNIInterface.getActivity();
                    PC_Variables.ScreenId screenId = handler.getCurrentScreenId();
                    // Tells the pet shop whether it was opened from the ROOM screen; this needs a
                    // current UI handler to exist.
                    boolean isFromRoom = (screenId == PC_Variables.ScreenId.ROOM ?  true:false);
                    Intent intent = new Intent(activity, PetNShopActivity.class);
                    intent.putExtra("ba_pet_planet_no", planetno);
                    intent.putExtra("ba_from_room", isFromRoom);
                    intent.putExtra("ba_s_next_command", command);
                    activity.startActivityForResult(intent, 37781);
                    return;
                }

                default:
                {
                    // An empty or null command sends an empty string, which opens the shop with no
                    // tab; "fashion" sends {"data":{"shopname":"fashion"}}.
                    String jsonstr="";
                    if(!TextUtils.isEmpty(command)){
                        jsonstr = "{\"data\":{\"shopname\":\""+command+"\"}}";
                    }
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_MAIN_SHOP.value(), jsonstr);
                }
            }
        }else{
            ServiceHelper.showMenuAlert();
        }
    }

    /**
     * The activity is read on the calling thread; the dialog itself is shown on the UI thread.
     */
    public static void showMenuAlert() {
        final AvatarActivity activity = JNIInterface.getActivity();
        JNIInterface.runSafeOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.showDialog(58764, NotificationDialog.makeBundle("", activity.getString(R.string.m_common_menu_disabled)));
            }
        });
    }

    /**
     * Defaults the planet number to 0.
     */
    public static void doVisitPlanet(final int targetid)
    {
        ServiceHelper.doVisitPlanet(targetid, 0);
    }

    /**
     * Native visit calls go through the GL thread, so this returns before the visit starts.
     */
    public static void doVisitPlanet(final int targetid, final int planetid)
    {
        JNIInterface.runSafeOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeDoVisitPlanet(targetid, planetid);
            }
        });
    }

    /**
     * Same GL-thread dispatch as doVisitPlanet; targetid is passed to native code as the room
     * number.
     */
    public static void doVisitRoom(final int targetid)
    {
        JNIInterface.runSafeOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeDoVisitRoom(targetid);
            }
        });
    }

    /**
     * Posted to the GL thread; moveInnerLink calls this only when the target differs from the
     * current planet ordinal.
     */
    public static void warpPlanetTo(final int planetid)
    {
        JNIInterface.runSafeOnGLThread(new Runnable() {
            @Override
            public void run() {
                nativeWarpPlanetTo(planetid);
            }
        });
    }

    /**
     * フレンズタブ時の並び順
     */
    public static int getFriendsListOrderIndex ()
    {
        // Reads the order index for the friends tab.
        return CommonServiceLocator.getInstance().getOrderCriteriaIndex();
    }

    /** ミーカレフレンズタブ時の並び順
     */
    public static int getCommonFriendsListOrderIndex ()
    {
        return CommonServiceLocator.getInstance().getOrderCriteriaIndexFriendsOnly();
    }

    /**
     * Stores the friends-tab order index; the friends-only index is kept separately by the setter
     * below.
     */
    public static void setFriendsListOrderIndex (final int index) {
        CommonServiceLocator.getInstance().setOrderCriteriaIndex(index);
    }

    public static void setCommonFriendsListOrderIndex (final int index) {
        CommonServiceLocator.getInstance().setOrderCriteriaIndexFriendsOnly(index);
    }

    /**
     * Returns the unread count held by the talk service locator.
     */
    public static int getTalkUnreadCount() {
        return CmsgServiceLocator.getInstance().get_unreadCnt_front();
    }


    /**
     * Opens the talk feature on the UI thread using the activity read on the calling thread.
     */
    public static void openPokeTalk() {
        final AvatarActivity activity = JNIInterface.getActivity();
        JNIInterface.runSafeOnUiThread(new Runnable() {
            @Override
            public void run() {
                CmsgServiceLocator.getInstance().startCmsg(activity);
            }
        });
    }

    /**
     * Passes the profile-image update on to the talk director so its copy of the image is
     * refreshed.
     */
    public static void uploadProfileImageCompleted()
    {
        CocoDirector.getInstance().CmsgUpdateProfileimage();
    }

    /**
     * 一対一ガチャ屋を開く
     */
    public static void checkLinkAndOpenGachaRoom(final String inviteId, String  roomInfo)
    {
        // The string is turned into UTF-8 bytes before posting so native code gets a byte array;
        // "abc" becomes 3 bytes. roomInfo must be non-null.
        final byte[] data = roomInfo.getBytes(Charset.forName("UTF-8"));

        JNIInterface.runSafeOnGLThread(new Runnable() {
            @Override
            public void run() {
                ServiceHelper.nativeCheckLinkAndOpenGachaRoom(inviteId, data);
            }
        });

    }

    /**
     * Copying to the clipboard is posted to the UI thread; the activity is captured first on the
     * caller's thread.
     */
    public static void updateStringToPasteBoard(final String str)
    {
        final AvatarActivity activity =  JNIInterface.getActivity();
        JNIInterface.runSafeOnUiThread(new Runnable() {
            @Override
            public void run() {
                ClipboardUtil.setText(activity, str);
            }
        });
    }

    /**
     * Opens the guide URL from string resources in the web dialog activity, on the UI thread.
     */
    public static void openPokecoloGuideWeb()
    {
        final AvatarActivity activity = JNIInterface.getActivity();
        JNIInterface.runSafeOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = WebDialogOpenerActivity.newIntent(activity, activity.getString(R.string.POKECOLOGUIDE_URL));
                activity.startActivity(intent);
            }
        });
    }

    /**
     * Sends only to a known friend. It returns mid on success and 0 when no friend matches. The
     * mid is looked up as its decimal string, e.g. 42 becomes "42".
     */
    public static int sendMessageToTalk(String message, int mid)
    {
        if(CocoDirector.getInstance().findFriendByMidStr(""+mid) != null)
        {
            CocoDirector director = CocoDirector.getInstance();
            director.sendTxtMessageToSinglePokecoloFrienStrMid_1(""+mid, message);

            return mid;
        }
        return 0;
    }

    /**
     * Same friend check and return rule as sendMessageToTalk; the room key, name, kind, theme and
     * room id pass to the director unchanged.
     */
    public static int sendGachaRoomInvitationToTalk(String message, int mid, String sroomKey, String sroomName, int kind, int themeId, int roomId)
    {
        if(CocoDirector.getInstance().findFriendByMidStr(""+mid) != null)
        {
            CocoDirector director = CocoDirector.getInstance();
            director.sendGachaRoomInvitationToTalk(message, mid, sroomKey, sroomName, kind,themeId, roomId);

            return mid;
        }
        return 0;
    }

}
