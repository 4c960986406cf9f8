package jp.elbeza.pocketcolony.activity.avatar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import java.util.ArrayList;
import java.util.Locale;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.BoardActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.CustomWebViewActivity;
import jp.elbeza.pocketcolony.activity.FriendInviteActivity;
import jp.elbeza.pocketcolony.activity.FriendRankingActivity;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.CommonItemM;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.common.StomachVo;
import jp.elbeza.pocketcolony.service.cook.CookM;
import jp.elbeza.pocketcolony.service.cook.CookThread;
import jp.elbeza.pocketcolony.service.food.CookPointM;
import jp.elbeza.pocketcolony.service.food.FoodThread;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.utility.AlarmBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBaseUIHandler {
    protected AvatarActivity mActivity = null;
    protected PC_Variables.ScreenId mMyScreenId;

    String selectedFood_itemtype = null;
    int selectedFood_itemno = 0;
    /**
     * One item is eaten unless a count is chosen.
     */
    int selectedFood_eatnum = 1;

    int makecount = 0;
    int selectedRecipe = 0;
    int use_skillid = 0;
    boolean recipe_get_flg = false;
    String foodName = "";

    private CookM.CookProcPublic cookProcModel;

    boolean cookAnimationCompleteFlag = false;
    boolean cookSendCompleteFlag = false;
    boolean cookCompleteFlag = false;

    protected View mMyScreen = null;

    public void eatFoodComplete() {

        DebugManager.printLog("----------- eatFoodComplete eatnum = " + selectedFood_eatnum + " -----------");
        //食べログ送信へ
        FoodThread foodThread = new FoodThread("/rpc/food/eat");
        foodThread.addParam("itemno", selectedFood_itemno);
        foodThread.addParam("count", selectedFood_eatnum);
        foodThread.setCompleteListener(new PocketColonyListener(mActivity, true) {
            @Override
            protected void onComplete(JsonResultModel mainhash, Object obj) {

                if (mainhash.isSuccess()) {
                    // The listener result may arrive off the UI thread, and view and menu changes
                    // must run on it.
                    mActivity.runOnUiThread(() -> {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");

                        mMyScreen.setVisibility(View.VISIBLE);

                        StomachVo vo = PocketColonyDirector.getInstance().getStomach();
                        int now = 0;

                        if(vo!=null) {

                            long currentTime = System.currentTimeMillis() / 1000;
                            long basetime = vo.getRegenerateBaseTime();
                            long bindedClientTime = PocketColonyDirector.getInstance().getBindedClientTime();
                            long systemTime = PocketColonyDirector.getInstance().getSystemTime();
                            long past = vo.getPast_second();
                            // Seconds of regeneration since the stomach base time: local now,
                            // shifted onto the server clock by systemTime - bindedClientTime, plus
                            // past seconds already counted. Example: now 1000, base 4800, binded
                            // 900, system 5000, past 30 gives 1000 - 4800 - 900 + 5000 + 30 = 330.
                            basetime = currentTime - basetime - bindedClientTime + systemTime + past;

                            // A negative elapsed time leaves only this runnable, so the stomach
                            // update and checkCommonMessage are skipped. The menu and the screen
                            // were already restored above.
                            if (basetime < 0) {
                                return;
                            }

                            {
                                // Integer division, so a partly finished rate period adds nothing.
                                // Example: 330 / 60 gives 5 points. The rate must not be zero, and
                                // this division sits outside the try below.
                                now = (int) (basetime / vo.getRate());
                                now = vo.getStomach() + now;
                            }

                            // Clamp to the maximum so regeneration never overshoots the gauge.
                            if (now >= vo.getStomachMax()) {
                                now = vo.getStomachMax();
                            }

                            // Only the stomach value is set on the new object; its other fields
                            // keep their defaults.
                            StomachVo new_stomach_info = new StomachVo();
                            new_stomach_info.setStomach(now);
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_STOMACH_CHANGED.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(new_stomach_info));
                        }

                        try {
                            checkCommonMessage();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    });
                } else {
                    mActivity.runOnUiThread(() -> {
                        showDialog(58764,
                                NotificationDialog.makeBundle(
                                        "",
                                        ErrorMessageUtil.makeErrorMessage(mainhash)));
                        // Both failure paths restore the screen so the player is not left with a
                        // hidden view.
                        mMyScreen.setVisibility(View.VISIBLE);

                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_MENU.value(), "");
                    });
                }
            }

        });

        foodThread.start();
    }

    public void cookCompleteSend() {

        CookThread cookThread = new CookThread("/rpc/cook/complete");
        cookThread.addParam("recipeid", selectedRecipe);
        cookThread.addParam("skillid", use_skillid);
        // Same cookpoint * rate product as in showCookPoint; keep both in step. cookProcModel must
        // be set before this is called.
        cookThread.addParam("cookpnt", cookProcModel.point.cookpoint * cookProcModel.point.rate);
        cookThread.setCompleteListener(new PocketColonyListener(mActivity, false) {

            @Override
            protected void onComplete(JsonResultModel mainhash, Object obj) {

                // A success reply with no result object is treated as a failure.
                if (mainhash.isSuccess() && obj != null) {

                    mActivity.runOnUiThread(() -> {

                        // Completion needs both the server reply and the finished animation. This
                        // side sets its flag and goes on only if the animation flag is already
                        // true.
                        cookSendCompleteFlag = true;
                        if (cookAnimationCompleteFlag == true) {
                            cookComplete();
                        }

                    });
                } else {
                    mActivity.runOnUiThread(() -> {
                        showDialog(58764,
                                NotificationDialog.makeBundle(
                                        "",
                                        ErrorMessageUtil.makeErrorMessage(mainhash)));

                        mMyScreen.setVisibility(View.VISIBLE);
                    });
                }
            }

        });
        cookThread.start();
    }

    /**
     * The guard makes the recipe, cook point, eat menu chain run at most once per flag lifetime,
     * whichever of the two completions arrives last.
     */
    private void cookComplete() {

        if (cookCompleteFlag == true) {
            return;
        }

        cookCompleteFlag = true;

        showRecipeGet();
    }

    /**
     * Chain order: recipe get if one was earned, else cook points if positive, else straight to
     * the eat menu.
     */
    private void showRecipeGet() {
        if (recipe_get_flg == true) {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RECIPE_GET.value(), PocketColonyDirector.getInstance().makeStringWithBoolValue(true));
        } else {
            showCookPoint();
        }
    }

    private void showCookPoint() {
        int cookpnt = cookProcModel.point.cookpoint * cookProcModel.point.rate;
        // Zero or negative points skip the cook point display and go straight to the eat menu.
        if (0 < cookpnt) {
            CookPointM vo = new CookPointM();
            vo.point = cookpnt;
            vo.isGift = false;
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHOW_COOKPOINT.value(), PocketColonyDirector.getInstance().makeStringWithObjValue(vo));
        } else {
            showEatMenu();
        }
    }

    private void showEatMenu() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_DISP_EAT_MENU.value(), "");
    }

    private void presentFoodAfterCook() {
        ArrayList<CommonItemM> gift_list = new ArrayList<>();

        CommonItemM vo = new CommonItemM();

        // The list holds makecount references to one item object, so every entry shares the same
        // fields. A makecount of 0 sends an empty list.
        for (int i = 0; i < makecount; i++) {
            vo.count = 1;
            vo.price = 0;
            vo.ui_checked = true;
            vo.itemno = selectedFood_itemno;
            vo.itemtype = selectedFood_itemtype;
            vo.btype = "R";
            vo.itemname = foodName;
            vo.newyn = "N";
            gift_list.add(vo);
        }

        Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SEND_GIFT_LIST);
        intent.putExtra("ba_shopping_list", gift_list);
        intent.putExtra("ba_item_type", PC_Variables.ITEM_TYPE.ROOM_ITEM_OTHER);
        intent.putExtra("ba_check_list", false);
        intent.putExtra("ba_after_cook", true);
        intent.putExtra("ba_food_recipe_id", selectedRecipe);
        intent.putExtra("ba_food_cook_point_willget", cookProcModel.point.presentpoint);
        intent.putExtra("ba_food_make_count", makecount);

        startActivityForResult(intent, 37697);
    }

    public void saveFood() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_HIDE_FOOD.value(), "");
        mMyScreen.setVisibility(View.VISIBLE);

        try {
            checkCommonMessage();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDismissDialog(int dialog_type) {

        // The inner-link flag is read and cleared for every dialog type, not only the notice
        // popup, so it never carries over to the next dismissal.
        boolean is_innerlink_osirase = PocketColonyDirector.getInstance().isNowInnerLink;
        PocketColonyDirector.getInstance().isNowInnerLink = false;

        switch (dialog_type) {

            case 58832:
                // A notice opened from an inner link tells the native side not to show the next
                // notice; otherwise it goes on.
                if (is_innerlink_osirase) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OSIRASE_POPUP_END.value(), "{\"show_next\":false}");
                } else {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OSIRASE_POPUP_END.value(), "{\"show_next\":true}");
                }
                break;

            default:
                break;

        }
    }

    //アラーム(満腹度Max更新のみ)セット
    public void setFullPowerAlarm() {

        // Any exception, including a missing stomach value, ends the method silently without
        // setting an alarm.
        try {

            String title = getString(R.string.m_alarm_title);
            String message = getString(R.string.m_alarm_full_power_svc);

            Intent alarm_intent = new Intent(mActivity, AlarmBroadcastReceiver.class);
            alarm_intent.putExtra("title", title);
            alarm_intent.putExtra("msg", message);

            // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier pending intent for this
            // receiver as soon as it is created. An alarm set before then can no longer fire, even
            // when the method returns early below.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(mActivity, 0, alarm_intent, PendingIntent.FLAG_CANCEL_CURRENT);

            AlarmManager am = (AlarmManager) mActivity.getSystemService(Context.ALARM_SERVICE);

            StomachVo vo = PocketColonyDirector.getInstance().getStomach();

            if (vo.getStomach() >= vo.getStomachMax()) {
                // 既にゲージMaxなので処理不要
                return;
            }

            long currentTime = System.currentTimeMillis() / 1000;
            long basetime = vo.getRegenerateBaseTime();
            long bindedClientTime = PocketColonyDirector.getInstance().getBindedClientTime();
            long systemTime = PocketColonyDirector.getInstance().getSystemTime();
            long past = vo.getPast_second();
            basetime = currentTime - basetime - bindedClientTime + systemTime + past;

            // Unlike eatFoodComplete, a negative elapsed time is not rejected here; it only
            // lengthens the wait computed below.
            int now = (int) (basetime / vo.getRate());
            now = vo.getStomach() + now;

            if (now >= vo.getStomachMax()) {
                // 既にゲージMaxなので処理不要
                return;
            }

            DebugManager.printLog("---------- max = " + vo.getStomachMax() + " now = " + vo.getStomach() + " rate = " + vo.getRate() + " past = " + basetime + " -------------");

            // Seconds still needed to reach max, less time already elapsed. Example: max 100,
            // stored stomach 40, rate 60 gives 3600; minus 330 elapsed gives 3270 s, which becomes
            // 3,270,000 ms below.
            long fullpower_rest_time = (vo.getStomachMax() - vo.getStomach()) * vo.getRate();
            fullpower_rest_time -= basetime;

            {

                // AlarmManager times are in milliseconds, while the values above are in seconds.
                fullpower_rest_time *= 1000;
                long alarmTime = System.currentTimeMillis() + fullpower_rest_time;
                DebugManager.printLog("------------ fullpower_rest_time = " + fullpower_rest_time + " ------------");
                // set() is inexact from API 19 on, so the notice may arrive somewhat after the
                // stomach is full.
                am.set(AlarmManager.RTC_WAKEUP, alarmTime, pendingIntent);
            }
        } catch (Exception e) {}
    }

    public void doStartup() {
        DebugManager.printLog("----------------- AbstractBaseUIHandler doStartup -----------------");
        setUserInterface(PC_Variables.ScreenId.STARTUP, null);
    }

    private void openProfileDialog() {
        openProfileDialog(false, 0);
    }

    private void openProfileDialog(boolean isSelf, int mid) {

        // A mid of zero or below means the player's own profile.
        if (0 >= mid) {
            mid = PocketColonyDirector.getInstance().getMyMid();
        }

        mActivity.fetchAndOpenProfileDialog(mid, false, true, isSelf);
    }

    private void moveToInviteScreen() {
        DebugManager.printLog("TMP_OPEN_INVITE");
        Intent intent = new Intent(mActivity, FriendInviteActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    private void moveToFashionFeverScreen() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_FASHION_FEVER.value(), "");
    }

    private void moveToInteriorFeverScreen() {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_INTERIOR_FEVER.value(), "");
    }

    private void moveToNotifyScreen() {
        Intent intent = new Intent(mActivity, CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.NOTICE_LIST);
        startActivityForResult(intent, 37744);

        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        if (badge != null) {
            if (badge.noticeFlag) {
                badge.noticeFlag = false;

                BadgeUtil.getInstance().saveBadgeInfo(badge);

                // Only for the planet type at ordinal 5 is the badge also pushed through
                // setBadgeInfo. This depends on the enum's order.
                if (5 == PocketColonyDirector.getInstance().getPlanetType().ordinal()) {

                    BadgeUtil.getInstance().setBadgeInfo(badge);
                }
            }
        }
    }

    private void moveToAppointNotice(InnerLinkM innerLinkM) {

        Intent intent = new Intent(mActivity, CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.NOTICE_LIST);
        intent.putExtra("ba_type", innerLinkM.paramhash.get("n"));
        startActivityForResult(intent, 37744);

        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        if (badge != null) {
            if (badge.noticeFlag) {
                badge.noticeFlag = false;

                BadgeUtil.getInstance().saveBadgeInfo(badge);
            }
        }
    }

    private void moveToSettingScreen() {
        Intent intent = new Intent(mActivity, CommonListActivity.class);
        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING);
        startActivityForResult(intent, 37719);
    }

    private void openFriendList() {

        // The server's startup menu settings gate this screen. When it is disabled, only the
        // restriction alert is shown.
        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.friend) {

            Intent intent = new Intent(mActivity, CommonListActivity.class);
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIENDS_LIST);
            startActivityForResult(intent, 37719);
        } else {
            // 使用制限
            ServiceHelper.showMenuAlert();
        }
    }

    private void openFriendlyRanking() {

        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.friendlyranking) {
            // バケツのバッジ消す
            BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
            if (badge != null) {

                badge.recvDonaFlag = false;
                BadgeUtil.getInstance().saveBadgeInfo(badge);
            }

            startActivity(new Intent(mActivity, FriendRankingActivity.class));
        } else {
            // 使用制限
            ServiceHelper.showMenuAlert();
        }
    }

    private void openMyNews() {

        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.timeline) {

            Intent intent = new Intent(mActivity, CommonListActivity.class);
            intent.putExtra("is_from_mynews", true);
            intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.MYNEWS_LIST);
            intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
            startActivityForResult(intent, 37719);
            BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
            if (badge != null) {
                if (badge.mynewsFlag) {
                    badge.mynewsFlag = false;
                    BadgeUtil.getInstance().saveBadgeInfo(badge);
                }
            }
        } else {
            // 使用制限
            ServiceHelper.showMenuAlert();
        }
    }

    private void openBbs(String args) {

        DebugManager.printLog("-------- command = " + args + " --------");

        int userId = 0;
        String nickname = "";
        String defaultMessage = "";
        // Three sources for the board target. With a defaultMessage, the room owner is used.
        // Otherwise mid and nickname are read from the JSON. With null, empty or unparsable input,
        // the room owner is used.
        if (null != args && 0 != args.length()) {
            try {
                JSONObject json = new JSONObject(args);
                if (json.has("defaultMessage")) {
                    defaultMessage = json.getString("defaultMessage");
                    userId = PocketColonyDirector.getInstance().getRoomMid();
                    nickname = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
                } else {
                    userId = json.getInt("mid");
                    nickname = json.getString("nickname");
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Reached even after mid parsed but nickname failed, so the room owner replaces
                // the parsed mid.
                userId = PocketColonyDirector.getInstance().getRoomMid();
                if(null != PocketColonyDirector.getInstance().getRoomUserProfile()) {
                    nickname = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
                }
            }
        } else {
            userId = PocketColonyDirector.getInstance().getRoomMid();
            if(null != PocketColonyDirector.getInstance().getRoomUserProfile()) {
                nickname = PocketColonyDirector.getInstance().getRoomUserProfile().nickname;
            }
        }

        Intent intent = new Intent(mActivity, BoardActivity.class);
        intent.putExtra("ba_userid", userId);
        intent.putExtra("ba_nickname", nickname);
        intent.putExtra("ba_default_message", defaultMessage);
        startActivityForResult(intent, 37719);

        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
        if (badge != null) {
            if (badge.mybbsFlag) {
                badge.mybbsFlag = false;
                BadgeUtil.getInstance().saveBadgeInfo(badge);
            }
        }
    }

    private void openAllBbs(int catid, String cat_name, int theme, int pokeshot_auth) {
        BbsM.CategoryList category = new BbsM.CategoryList();
        category.catid = catid;
        category.cat_name = cat_name;
        category.pokeshot_auth = pokeshot_auth;

        Intent intent = new Intent(mActivity, CommonListActivity.class);

        intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_LIST);
        intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
        intent.putExtra("vipui", theme == PC_Variables.BBS_THREAD_THEME.VIP.ordinal());
        intent.putExtra("CATEGORY", category);
        intent.putExtra("fromwrite", true);//掲示板から来ていることを保持しておく
        startActivityForResult(intent, BoardActivity.BOARD_CHANGED);
    }

    private void openVisitorList() {

        if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.visitorlist) {
            StringBuffer sb = new StringBuffer();
            sb.append("{")
                    .append("\"type\"").append(":").append("\"main\"")
                    .append("}");

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_VISITOR_LIST.value(), sb.toString());
        } else {
            // 使用制限
            ServiceHelper.showMenuAlert();
        }
    }

    /**
     * Static, so shared by every handler instance. It is consumed and reset after each donation
     * shop launch.
     */
    private static boolean roomInventoryBootFlag = false;

    private void openDonaShop() {
        //年齢チェックActivity
        Intent intent = new Intent(mActivity, AgeConfirmActivity.class);
        intent.putExtra("data_key_room_inv", roomInventoryBootFlag);
        intent.putExtra("data_key_dona", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(intent, 37724);
        // Reset after launching, so the room inventory flag applies to one launch only.
        roomInventoryBootFlag = false;
    }

    private void openProfile(Object... args) {
        if (args != null) {
            // args[0] must be a String. A null or empty value falls through to the player's own
            // profile.
            if(!TextUtils.isEmpty((String)args[0])) {
                // 相手のプロフ開こうとした
                if (PocketColonyDirector.isStrictStaffID(PocketColonyDirector.getInstance().getRoomMid())) {
                    return;
                }

                int mid = 0;
                try {
                    JSONObject json = new JSONObject((String) args[0]);
                    mid = json.getInt("mid");

                    // The second argument is true whenever the current screen is not ROOM.
                    mActivity.fetchAndOpenProfileDialog(mid, !(mMyScreenId == PC_Variables.ScreenId.ROOM));
                } catch (JSONException e) {
                    e.printStackTrace();

                    // 取得できなかったらなにもしない
                }

                // Returns after a parse failure too, so a bad JSON string never falls back to the
                // own profile.
                return;
            }
        }

        // 自分のプロフ
        openProfileDialog();
    }

    private void openInvPetList(Object json) {
        Bundle bundle = new Bundle();
        bundle.putString("ba_pet_shop_type", "pet");
        // json must be an Integer, since it is unboxed here. The same value is also stored as its
        // decimal string.
        bundle.putInt("ba_pet_planet_no", (int) json);

        bundle.putString("json", json.toString());

        pushUserInterface(PC_Variables.ScreenId.PET_CHANGE_PET, bundle);
    }

    private void openEventWeb() {

        String webPath = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl;
        PocketColonyDirector.getInstance();
        //イベント表記(new入)
        String newevent = PocketColonyDirector.getInstance().getPlanetInfo().badge.newEventUri;
        Intent intent = new Intent(getBaseContext(), CustomWebViewActivity.class);
        // Joined with a single "/", so webPath "a" and uri "b" give "a/b". A trailing slash in
        // webPath is not trimmed.
        intent.putExtra("url", String.format(Locale.getDefault(), "%s/%s", webPath, newevent));
        startActivity(intent);
    }

    private void openFullScreenWeb(String url, boolean isMuteBgm,boolean isCloseWhenBackPressed) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("mutebgm", isMuteBgm);
        bundle.putBoolean("close_when_backpressed",isCloseWhenBackPressed);
        bundle.putBoolean("from_donashop", false);
        showDialog(58825, bundle);
    }

    private void openFullScreenWebGame(String url, boolean isMuteBgm) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("mutebgm", isMuteBgm);
        bundle.putBoolean("from_donashop", false);
        showDialog(58826, bundle);
    }

    private void openFullScreenWebGameEx(String url, boolean isMuteBgm) {
        Bundle bundle = new Bundle();
        bundle.putString("web_url", url);
        bundle.putBoolean("mutebgm", isMuteBgm);
        bundle.putBoolean("from_donashop", false);
        showDialog(58830, bundle);
    }

    private void openWeb(String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putBoolean("from_donashop", false);
        showDialog(58807, bundle);
    }

    private void openNativeWeb(String url, boolean isMuteBgm) {

        DebugManager.printLog("------- openNativeWeb url = " + url + " ----------");
        // Posted to the UI thread, since the native web view must be touched there whatever thread
        // calls this.
        runOnUiThread(() -> {

            mActivity.showNativeWeb(url);
        });
    }
}
