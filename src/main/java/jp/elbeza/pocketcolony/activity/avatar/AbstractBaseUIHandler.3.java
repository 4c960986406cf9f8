package jp.elbeza.pocketcolony.activity.avatar;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.activity.BoardActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.CustomWebViewActivity;
import jp.elbeza.pocketcolony.activity.FriendInviteActivityV2;
import jp.elbeza.pocketcolony.activity.InquiryActivity;
import jp.elbeza.pocketcolony.activity.PetNickNameActivity;
import jp.elbeza.pocketcolony.activity.billing.AgeConfirmActivity;
import jp.elbeza.pocketcolony.activity.billing.google.GoogleEventShopActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.sub.BoardSubWriteActivity;
import jp.elbeza.pocketcolony.activity.sub.ConnectCheckActivity;
import jp.elbeza.pocketcolony.activity.sub.InputFollowMessageActivity;
import jp.elbeza.pocketcolony.activity.sub.LostPasswordActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.security.CryptUtil;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.jni.data.RecipeEatFoodM;
import jp.elbeza.pocketcolony.service.bill.BillM;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.CommonMessageM;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.cook.CookM;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.planet.PetPlanetM;
import jp.elbeza.pocketcolony.service.planet.PlanetM;
import jp.elbeza.pocketcolony.service.plant.PlantM;
import jp.elbeza.pocketcolony.service.quest.QuestTaskM;
import jp.elbeza.pocketcolony.service.room.RoomM;
import jp.elbeza.pocketcolony.service.social.BbsM;
import jp.elbeza.pocketcolony.service.startup.StartUpAuthM;
import jp.elbeza.pocketcolony.service.userinfo.AvatarM;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.FileUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.PermissionUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.ShinkeiGameUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.utility.billing.google.SubsBillingUtility;
import jp.elbeza.pocketcolony.view.LoadingBlockFragment;
import jp.elbeza.pocketcolony.view.QuestTaskNoticeFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractBaseUIHandler {

    /** 神経衰弱ゲーム用ユーティリティ */
    private ShinkeiGameUtil shinkeiGameUtil = null;

    /* 選択した料理のアイテム種別 */
    String selectedFood_itemtype = null;
    /* 選択した料理のアイテム番号 */
    int selectedFood_itemno = 0;
    /* 選択した料理はフード区分か */
    boolean selectedFood_isfood = false;

    boolean isCook = false;
    boolean cookAnimationCompleteFlag = false;
    boolean cookSendCompleteFlag = false;
    public boolean nowShowingPopup = false;

    private CookM.CookProcPublic cookProcModel;

    /** イベントID */
    public int eventid = -1;
    /** シェアフラグ */
    public int shareflag = -1;

    /** 直販ショップのアイテムデータ */
    protected PlantM.Data itemDirectShopData = null;

    /** アクティビティ */
    protected AvatarActivity mActivity;

    /** 所属スクリーンID */
    protected PC_Variables.ScreenId mMyScreenId;

    /** 所属ルート */
    protected View mMyScreen = null;

    /**
     * JNI Layer からActivity 問い合わせ
     *
     * @param action アクションID
     * @param args パラメータ
     */
    protected void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID action, Object... args) {
        DebugManager.printLog("---------------- onRequestUiAction action = " + action + " ------------------");
        switch (action) {
            case ON_NEW_REVIEW_COMPLETE: {
                int friendCount = (Integer) args[1];
                Log.d("hung", " ON_NEW_REVIEW_COMPLETE " + friendCount);
                ResourcesUtil.saveIntPreference("pk_key_friend_more_than_10", friendCount);
                break;
            }

            case ON_SHOW_BADGE_MESSAGE: {
                HashMap<String, Object> dicBadge = null;
                try {
                    dicBadge = (HashMap<String, Object>) JsonUtil.parseJson((String) args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String message = "";
                if (dicBadge != null) {
                    message = (String) dicBadge.get("msg");
                }

                QuestTaskM questTaskForBadge = new QuestTaskM();
                questTaskForBadge.ispush = true;
                questTaskForBadge.npc = false;
                questTaskForBadge.message = message;
                QuestTaskNoticeFragment.showQuestTask(mActivity, questTaskForBadge);
                break;
            }

            case SHOW_LOADING_TIPS:
                // ローディング画面表示
                LoadingBlockFragment.showLoading(mActivity, "pink_sky", "", true);
                break;
            case HIDE_LOADING_TIPS:
                LoadingBlockFragment.hideLoading();
                break;

            case SHOW_LOADING_HAPPYCOLONY:
                // ローディング画面表示
                LoadingBlockFragment.showLoading(mActivity, "pink_sky", "＜ハピコロ用ロード画面＞", false);
                break;
            case HIDE_LOADING_HAPPYCOLONY:
                LoadingBlockFragment.hideLoading();
                break;

            case ON_SUCCESS_MOVE_PLANET: {
                DebugManager.printLog("ON_SUCCESS_MOVE_PLANET");

                PlanetM planetM = null;
                PocketColonyDirector pcd = PocketColonyDirector.getInstance();
                try {
                    planetM = (PlanetM) JsonUtil.parseJson((String) args[0], PlanetM.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (planetM != null) {
                    DebugManager.printObject(planetM, "----------- premium info ------------");
                    pcd.setRoomMid(planetM.targetMid);
                    pcd.setPlanetInfo(planetM);
                    pcd.setDonaPremium(planetM.donaPremium);
                    BadgeUtil badgeUtil = BadgeUtil.getInstance();
                    badgeUtil.setBadgeInfo(planetM.badge);

                    pcd.setBadge(planetM.badge);
                }

                pcd.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET);
                mActivity.setUserInterface(PC_Variables.ScreenId.MAIN_PLANET, null);
                break;
            }

            case ON_SUCCESS_MOVE_ROOM: {
                DebugManager.printLog("ON_SUCCESS_MOVE_ROOM");

                PocketColonyDirector pcd = PocketColonyDirector.getInstance();
                RoomM roomM = null;
                try {
                    roomM = (RoomM) JsonUtil.parseJson((String) args[0], RoomM.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                pcd.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM);
                mActivity.setUserInterface(PC_Variables.ScreenId.MAIN_ROOM, null);
                break;
            }

            case ON_SUCCESS_MOVE_HAPPYCOLO: {

                PocketColonyDirector pcd = PocketColonyDirector.getInstance();
                pcd.setPlaceType(PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_HAPPYCOLO);

                break;
            }

            case ON_SHOW_QUEST_R3_TASKS:
                try {
                    String json = (String) args[0];
                    DebugManager.printLog("ON_SHOW_QUEST_R3_TASKS ... json:" + json);

                    QuestTaskM q = (QuestTaskM) JsonUtil.parseJson(json, QuestTaskM.class);
                    QuestTaskNoticeFragment.showQuestTask(mActivity, q);
                } catch (Exception ex) {
                    DebugManager.printLog("--------ON_SHOW_QUEST_R3_TASKS exeption : " + ex.getStackTrace()
                            + " ------");
                }
                break;

            case ON_SHOWNEXT_QUEST_R3_TASKS:
                QuestTaskNoticeFragment.showNextQuestTask();
                break;

            case ON_SET_CURRENT_PLACE_OWNER_INFO:

                try {
                    String json = (String) args[0];

                    JSONObject jObj = new JSONObject(json);
                    int mid = jObj.getInt("mid");
                    String nickName = jObj.getString("nickname");

                    PocketColonyDirector.getInstance().setRoomMid(mid);
                    ProfileM userInfo = PocketColonyDirector.getInstance().getRoomUserProfile();
                    userInfo.nickname = nickName;
                    PocketColonyDirector.getInstance().setRoomUserProfile(mid, userInfo);
                } catch (Exception ex) {
                    DebugManager.printLog("--------ON_SHOW_QUEST_R3_TASKS exeption : " + ex.getStackTrace()
                            + " ------");
                }
                break;

            case ON_SHOW_FORCE_UPDATE_INFO:
                showDialog(28762, null);
                break;
            case ON_SHOW_OSIRASE_POPUP:
                try {
                    String json = (String) args[0];
                    DebugManager.printLog("ON_SHOW_OSIRASE_POPUP ... json:" + json);

                    CommonMessageM commonMessage = (CommonMessageM) JsonUtil.parseJson(json, CommonMessageM.class);
                    openOsirasePopup(commonMessage);
                } catch (Exception ex) {
                    DebugManager.printLog("--------ON_SHOW_QUEST_R3_TASKS exeption : " + ex.getStackTrace()
                            + " ------");
                }
                break;

            case ON_FIRST_FORGET_PASSWORD: {
                long lastGetLostPassword = 0L;

                if (ResourcesUtil.isContainPreference("pk_last_reset_password")) {
                    lastGetLostPassword = ResourcesUtil.loadLongPreference("pk_last_reset_password");
                }

                // 前回のパスワード再設定から300秒以内は再設定画面を開かない
                if (ResourcesUtil.isContainPreference("pk_last_reset_password")
                        && (lastGetLostPassword + 300L) > (System.currentTimeMillis() / 1000L)) {

                    int timeLimit = 300 / 60;

                    Bundle data = NotificationDialog.makeBundle("", getString(R.string.m_lost_password_timer_limit, timeLimit));
                    data.putStringArray("buttonNames", new String[]{getString(R.string.l_close)});

                    if (!mActivity.isFinishing()) {
                        showDialog(58764, data);
                    }
                    return;
                }

                Intent openLostPassword = new Intent(mActivity, LostPasswordActivity.class);
                startActivity(openLostPassword);
                break;
            }

            case ON_POST_BBS: {
                Map<String, Object> dics = null;

                Intent intent = null;
                String category_title;
                try {
                    dics = JsonUtil.parseJson((String) args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                category_title = (String) dics.get("bbscatnm");
                intent = new Intent(mActivity, BoardSubWriteActivity.class);
                intent.putExtra("catid", (Integer) dics.get("bbscatid"));
                intent.putExtra("data_s_cat_nm", category_title);
                intent.putExtra("message", (String) dics.get("message"));
                intent.putExtra("data_b_post_fruit", true);
                startActivity(intent);
                break;
            }

            case ON_CHANGED_LOGIN_EMAIL_AND_PASSWORD:

                try {
                    JSONObject jsonParams = new JSONObject((String) args[0]);
                    String loginId = "";
                    String idSource = "";
                    String rToken = "";

                    if (!jsonParams.isNull("loginid")) {
                        loginId = jsonParams.getString("loginid");
                    }
                    if (!jsonParams.isNull("idsource")) {
                        idSource = jsonParams.getString("idsource");
                    }
                    if (!jsonParams.isNull("rtoken")) {
                        rToken = jsonParams.getString("rtoken");
                    }

                    if (loginId.length() > 0 && rToken.length() > 0) {
                        //ログイン用パスワード変更（て変更された場合これがくる）
                        String idsource = "PC";
                        ResourcesUtil.saveStringPreference("pk_id_source", idsource);
                        PocketColonyDirector.getInstance().setLoginid(loginId);

                        final String key_pass_code = "DES_KEY_PLACEHOLDER";
                        String pass = CryptUtil.decryptDes(key_pass_code, rToken);

                        PocketColonyDirector.getInstance().bindLoginInfo(pass, PocketColonyDirector.getInstance().getMyMid(),
                                loginId);

                        CommonServiceLocator.getInstance().bindElbezaAccount(loginId, pass,
                                true);
                    }
                } catch (JSONException e) {
                    DebugManager.printLog("--------ON_CHANGED_LOGIN_EMAIL_AND_PASSWORD exeption : " + e.getStackTrace() + " ------");
                }
                break;

            case ON_TMP_TUTORIAL_FINISHED:
                PocketColonyDirector.getInstance().startUpAuth.istutorialfinish = true;
                break;

            case ON_COMMAND_SHINKEI_GAME:
                if (args != null && args.length > 0) {
                    String command = args[0].toString();
                    if (command.equals("setOnShinkeiGameUtil")) {
                        shinkeiGameUtil = new ShinkeiGameUtil(mActivity);
                    } else if (shinkeiGameUtil != null) {
                        if (command.equals("retrySendGPS")) {
                            shinkeiGameUtil.retrySendGPS();
                        } else if (command.equals("onVibration")) {
                            shinkeiGameUtil.onVibration();
                        } else if (command.equals("___onOK___")) {
                            shinkeiGameUtil.___onOK___();
                        } else if (command.equals("___onResourceLoadCompleted___")) {
                            shinkeiGameUtil.___onResourceLoadCompleted___();
                        } else if (command.equals("___onCoosedCard___")) {
                            shinkeiGameUtil.___onCoosedCard___();
                        } else if (command.equals("endShinkeiGame")) {
                            shinkeiGameUtil.dealloc();
                            shinkeiGameUtil = null;
                        } else if (command.equals("stopGame")) {
                            shinkeiGameUtil.dealloc();
                            shinkeiGameUtil = null;
                        }
                    }
                }
                break;


            case ON_DISP_EDIT_DIARY_VIEW:
                try {
                    String framepath;
                    int frameid;
                    String bodytext;
                    int articleno;
                    Bundle bundleEditDiary;
                    JSONObject jsonParams = new JSONObject((String) args[0]);
                    if (jsonParams.isNull("articleno")) {
                        articleno = 0;
                        bodytext = "";
                        frameid = 1;
                        framepath = "";
                    } else {
                        articleno = jsonParams.getInt("articleno");
                        bodytext = jsonParams.getString("bodytext");
                        frameid = jsonParams.getInt("frameid");
                        framepath = jsonParams.getString("framepath");
                    }

                    bundleEditDiary = new Bundle();
                    bundleEditDiary.putInt("articleno", articleno);
                    bundleEditDiary.putString("bodytext", bodytext);
                    bundleEditDiary.putInt("frameid", frameid);
                    bundleEditDiary.putString("framepath", framepath);

                    pushUserInterface(PC_Variables.ScreenId.EDIT_DIARY, bundleEditDiary);
                } catch (JSONException e) {
                    DebugManager.printLog("--------ON_DISP_EDIT_DIARY_VIEW exeption : " + e.getStackTrace() + " ------");
                }

                break;

            case ON_ENTER_TRANSITION_DID_FINISH:
                DebugManager.printLog("--------------- ON_ENTER_TRANSITION_DID_FINISH room ---------------");

                break;

            //--BACKBUTTONPUSH
            case ON_BACKBUTTON_PUSH_FOR_EXIT:
                mActivity.finishProcessForOnBackPressed();
                break;

            case REGIST_LOCAL_PUSH:
                if (args != null && args.length > 0) {
                    String json = (String) args[0];
                    try {
                        JSONObject jobj = new JSONObject(json);
                        String key = jobj.getString("key");
                        long firesec = jobj.getLong("firesec");
                        String msg = jobj.getString("msg");
                        String chkflg = "";
                        if (jobj.has("chkflg")) {
                            chkflg = jobj.getString("chkflg");
                        }
                        String code = "";
                        if (jobj.has("code")) {
                            code = jobj.getString("code");
                        }
                        DebugManager.printLog(" key " + key + " firesec " + firesec + " msg " + msg + " chkflg  code " + code);
                        boolean permitAlert = true;
                        if (chkflg != null && chkflg.length() > 0) {
                            StartUpAuthM authInfo = PocketColonyDirector.getInstance().getStartUpAuth();
                            if (authInfo != null && authInfo.notiSettings != null) {
                                if (chkflg.equalsIgnoreCase("p5p03")) {
                                    permitAlert = ResourcesUtil.loadBoolPreference("pk_notification_fish_stemina_info_flag", true);
                                } else if (chkflg.equalsIgnoreCase("p99p01")) {
                                    permitAlert = PocketColonyDirector.getInstance().getStartUpAuth().notiSettings.p99p01;
                                } else if (chkflg.equalsIgnoreCase("p99p02")) {
                                    permitAlert = PocketColonyDirector.getInstance().getStartUpAuth().notiSettings.p99p02;
                                } else if (chkflg.equalsIgnoreCase("p19")) {
                                    permitAlert = PocketColonyDirector.getInstance().getStartUpAuth().notiSettings.p19;
                                }
                            }
                        }
                        if (permitAlert) {
                            setLocalAlarm(key, "ポケコロ", msg, firesec * 1000L);
                        }
                    } catch (JSONException e) {
                        DebugManager.printWarning(e.toString());
                    }
                }
                break;

            case CANCEL_LOCAL_PUSH:
                if (args != null && args.length > 0) {
                    String key = null;
                    String json = (String) args[0];
                    try {
                        JSONObject jobj = new JSONObject(json);
                        key = jobj.getString("key");
                        cancelLocalAlarm(key);
                    } catch (JSONException e) {
                        DebugManager.printWarning(e.toString());
                    }
                }

                break;
            case CANCEL_ALL_LOCAL_PUSH:
                cancelAllLocalAlarm();
                break;
            case GENERAL_ERROR:
                showDialog(58764, NotificationDialog.makeBundle("", (String) args[0]));
                break;
            case ON_SHOW_MY_PROFILE: {
                // 自分のプロフィール表示
                boolean showAchievement = mMyScreenId == PC_Variables.ScreenId.ROOM ? false : true;
                mActivity.fetchAndOpenProfileDialog(PocketColonyDirector.getInstance().getMyMid(), showAchievement, true);
                break;
            }

            case ON_SHOW_OTHER_PROFILE: {
                // 他人のプロフィール表示
                PocketColonyDirector pcd = PocketColonyDirector.getInstance();
                if (PocketColonyDirector.isStrictStaffID(pcd.getRoomMid())) {
                    break;
                }

                // プランツ画面では機能なし
                if (mMyScreenId != PC_Variables.ScreenId.PLANT) {
                    boolean showNice = mMyScreenId == PC_Variables.ScreenId.ROOM ? false : true;
                    if (showNice) {
                        mActivity.fetchAndOpenProfileDialog(pcd.getRoomMid(), true);
                    } else {
                        mActivity.fetchAndOpenProfileDialog(pcd.getRoomMid(), false);
                    }
                }
                break;
            }

            case SHOW_LOADING: {
                String message2 = null;
                if (args != null && args.length > 0) {
                    try {
                        message2 = new JSONObject((String) args[0]).getString("message");
                    } catch (JSONException e) {
                        // ignore
                    }
                    if (message2 == null) {
                        message2 = (String) args[0];
                    }
                }
                showLoading(true, message2);
                break;
            }
            case HIDE_LOADING:
                if (args != null && args.length > 0) {
                    DebugManager.printLog("HIDE_LOADING from " + (String) args[0]);
                }
                showLoading(false, "", 10);
                break;
            case ON_LOAD_START:
                // プログレス開始
                showLoading(true, args != null && args.length > 0 ? (String) args[0] : null, 10);
                break;
            case ON_COOK_COMPLETE:
                cookAnimationCompleteFlag = true;
                if (cookSendCompleteFlag) {
                    cookComplete();
                }
                break;
            case ON_RECIPE_GET_COMPLETE:
                if (isCook) {
                    showCookPoint();
                } else {
                    mMyScreen.setVisibility(View.VISIBLE);
                    try {
                        checkCommonMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case ON_LOAD_COMPLETE:
                // プログレス終了
                showLoading(false, "", 10);
                PocketColonyDirector.getInstance().setOnLoadComplete(true);
                mActivity.enableUI(true);
                LoadingBlockFragment.hideLoading();
                ServiceHelper.moveInnerLink();
                break;
            case ON_SKILL_GET_COMPLETE:
                mMyScreen.setVisibility(View.VISIBLE);
                try {
                    checkCommonMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case ON_SHOW_COOKPOINT_COMPLETE:
                showEatMenu();
                break;
            case ON_EAT_AFTER_COOK: {
                RecipeEatFoodM recipeEatFoodM = new RecipeEatFoodM();
                recipeEatFoodM.isFood = selectedFood_isfood ? 1 : 0;
                recipeEatFoodM.itemno = selectedFood_itemno;
                recipeEatFoodM.itemtype = selectedFood_itemtype;

                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_EAT_FOOD.value(),
                        PocketColonyDirector.getInstance().makeStringWithObjValue(recipeEatFoodM));
                break;
            }
            case ON_EAT_FOOD_COMPLETE:
                eatFoodComplete();
                break;
            case ON_PRESENT_AFTER_COOK:
                presentFoodAfterCook();
                break;
            case ON_SAVE_FOOD_AFTER_COOK:
                saveFood();
                break;

            // ネットワークチェック
            case ON_CHECK_NETWORK_START:
                checkMaintenance();
                break;

            case ON_REWARD_DONA:
                mActivity.enableUI(true);
                break;

            // ディスクのチェック
            case ON_CHECK_DISK_START:
                openDiskNotEnoughPopup();
                break;

            case ON_PROFILE_DOWNLOAD_COMPLETE:
                showDialog(mActivity.dialogId, mActivity.dialogDatas);
                break;

            case ON_COOK_PROC_COMPLETE:
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MAKE_FOOD.value(),
                        PocketColonyDirector.getInstance().makeStringWithObjValue(cookProcModel));
                cookCompleteSend();
                break;
            case ON_PUSH_SCENE_CLEARED:
                JNIInterface.clearPuchedScene();
                break;
            case ON_PUSH_SCENE_COMPLETE:
                JNIInterface.addPuchedScene((Integer) args[1]);
                break;
            case ON_POP_SCENE_COMPLETE:
                JNIInterface.popPuchedScene();
                onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID.HIDE_LOADING);
                break;
            case ON_SHOW_NETWORK_ERROR_START: {
                // ネットワークチェックエラー画面表示
                Intent intentCC = new Intent(mActivity, ConnectCheckActivity.class);
                intentCC.putExtra("close_yn", false);
                mActivity.startActivity(intentCC);
                break;
            }

            case TMP_OPEN_PROFILE:
                DebugManager.printLog("TMP_OPEN_PROFILE");
                openProfile(args);
                break;
            case TMP_OPEN_INVITE:
                DebugManager.printLog("TMP_OPEN_INVITE");
                moveToInviteScreen();
                break;
            case TMP_OPEN_NOTICE:
                DebugManager.printLog("TMP_OPEN_NOTICE");
                moveToNotifyScreen();
                break;
            case TMP_OPEN_OPTION:
                DebugManager.printLog("TMP_OPEN_NOTICE");
                moveToSettingScreen();
                break;
            case TMP_OPEN_FRIEND_LIST:
                DebugManager.printLog("TMP_OPEN_FRIEND_LIST");
                openFriendList();
                break;
            case TMP_OPEN_FRIENDLY_RANKING:
                DebugManager.printLog("TMP_OPEN_FRIENDLY_RANKING");
                openFriendlyRanking();
                break;
            case ON_ROOM_TOUCH_TIMELINE:
            case TMP_OPEN_MY_NEWS:
                DebugManager.printLog("TMP_OPEN_MY_NEWS");
                openMyNews();
                break;
            case ON_ROOM_TOUCH_BOARD:
            case TMP_OPEN_BBS:
                DebugManager.printLog("TMP_OPEN_BBS");
                openBbs((String) args[0]);
                break;
            case TMP_OPEN_NSHOP: {
                DebugManager.printLog("TMP_OPEN_NSHOP type = " + (Integer) args[1]);
                int type = (Integer) args[1];
                String jsonItems = (String) args[0];

                if (type == -1) {
                    type = PocketColonyDirector.getInstance().getPlanetType().ordinal();
                }
                ServiceHelper.openNShop(type, jsonItems);

                break;
            }
            case ON_SHOW_PET_INVENTORY: {
                DebugManager.printLog("TMP_DOGP_INV_PET_LIST");
                Object planetType = PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_DOG.ordinal();
                if (args.length > 1) {
                    planetType = args[1];
                }
                openInvPetList(planetType);

                break;
            }

            case TMP_OPEN_EDIT_PETNAME: {
                Intent intents = new Intent(mActivity, PetNickNameActivity.class);
                Bundle bundleEditDiary = new Bundle();
                bundleEditDiary.putInt("ba_loading_type", 10001);
                bundleEditDiary.putInt("ba_pet_planet_no", (Integer) args[1]);
                bundleEditDiary.putString("ba_nickname", (String) args[0]);
                // データをバンドルです、Intent の extra に設定されます。
                intents.putExtras(bundleEditDiary);
                startActivityForResult(intents, 37739);
                break;
            }
            case ON_SEND_PET_INFO: {
                PocketColonyDirector pocketColonyDirector = PocketColonyDirector.getInstance();
                int planetId = (Integer) args[1];
                DebugManager.printLog("PlanetID PETDATA : " + (String) args[0]);
                DebugManager.printLog("PlanetID :" + planetId);
                if (planetId == 3 || planetId == 4) {
                    try {
                        PetPlanetM petdata = new PetPlanetM();
                        PetPlanetM.PetItems p = (PetPlanetM.PetItems) JsonUtil.parseJson((String) args[0], PetPlanetM.PetItems.class);
                        if (p != null) {
                            petdata.petinfo = p;
                            pocketColonyDirector.setPetPlanetInfo(planetId, petdata);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return;
                }
                break;
            }
            case TMP_OPEN_DONA_SHOP:
                DebugManager.printLog("TMP_OPEN_DONA_SHOP");
                openDonaShop();
                break;

            case TMP_OPEN_DONA_GET_WEB:
                tapjoyCallPlacement("OfferWallPlace");
                break;

            case TMP_OPEN_GTICKET_SHOP: {
                Intent infoGiftShop = new Intent(mActivity, AgeConfirmActivity.class);
                infoGiftShop.putExtra("data_key_dona", false);
                infoGiftShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(infoGiftShop, 37720);

                BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
                if (badgeM != null && badgeM.gticketFlag) {
                    badgeM.gticketFlag = false;
                    BadgeUtil.getInstance().saveBadgeInfo(badgeM);
                }
                break;
            }

            case TMP_OPEN_GTOPIC_SHOP: {
                Bundle bundle = new Bundle();
                bundle.putBoolean("ba_open_top", true);
                bundle.putBoolean("ba_shop_mode", false);
                pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, bundle);

                BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
                if (badgeM != null && badgeM.gtopicFlag) {
                    badgeM.gtopicFlag = false;
                    BadgeUtil.getInstance().saveBadgeInfo(badgeM);
                }
                break;
            }

            case TMP_OPEN_PRESENT_LIST:
                if ((int) args[1] == 100) {
                    BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                    if (badge != null && badge.postboxFlag) {
                        badge.postboxFlag = false;
                        BadgeUtil.getInstance().saveBadgeInfo(badge);
                    }
                } else {
                    if (PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.presentlist) {
                        PocketColonyDirector director1 = PocketColonyDirector.getInstance();
                        int plantNo = director1.getPlanetType().ordinal();

                        Intent intent1 = new Intent(mActivity, CommonListActivity.class);
                        intent1.putExtra("comlistid", AbstractBaseListUIHandler.ListId.GIFT_BOX_LIST);
                        intent1.putExtra("ba_planetno", plantNo);
                        startActivity(intent1);

                        BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
                        if (badge != null && badge.postboxFlag) {
                            badge.postboxFlag = false;
                            BadgeUtil.getInstance().saveBadgeInfo(badge);
                        }
                    } else {
                        ServiceHelper.showMenuAlert();
                    }
                }
                break;

            case TMP_OPEN_NAGUSAME_GACHA_SHOP: {
                Bundle nagusameBundle = new Bundle();
                nagusameBundle.putString("json", Integer.toString(PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal()));
                nagusameBundle.putInt("type", PocketColonyDirector.PLANET_TYPE.PLANET_TYPE_NAGUSAME.ordinal());
                pushUserInterface(PC_Variables.ScreenId.GACHA_SHOP, nagusameBundle);
                break;
            }

            case TMP_OPEN_PLANET_SHOPPING_LIST:
                DebugManager.printLog("TMP_OPEN_PLANET_SHOPPING_LIST");
                openPlanetShoppingList((String) args[0]);
                break;

            case TMP_OPEN_PLANET_SHOPPING_PAYMENT_ONE:
                DebugManager.printLog("TMP_OPEN_PLANET_SHOPPING_PAYMENT_ONE");
                openPlanetShoppingPaymentOne((String) args[0]);
                break;

            case TMP_OPEN_UISELECT:
                DebugManager.printLog("TMP_OPEN_UISELECT");
                openUISelect((String) args[0]);
                break;

            case TMP_OPEN_EVENT_WEB:
                DebugManager.printLog("TMP_OPEN_EVENT_WEB");
                openEventWeb();
                break;

            case TMP_OPEN_FULLSCREEN_WEB: {
                DebugManager.printLog("------ TMP_OPEN_FULLSCREEN_WEB ------");
                JSONObject jsonObject = null;
                String url = "";
                boolean mutebgm = false, close_when_backpressed = false;
                try {
                    jsonObject = new JSONObject((String) args[0]);
                    url = jsonObject.getString("url");
                    mutebgm = (!jsonObject.isNull("mutebgm")) ? jsonObject.getBoolean("mutebgm") : false;
                    close_when_backpressed = (!jsonObject.isNull("close_when_backpressed")) ? jsonObject.getBoolean("close_when_backpressed") : false;
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 相対パスの場合はWebのベースURLを付ける
                if (url.indexOf("http") == -1) {
                    url = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + url;
                }

                openFullScreenWeb(url, mutebgm, close_when_backpressed);
                break;
            }

            case TMP_OPEN_FULLSCREEN_WEB_GAME: {
                DebugManager.printLog("TMP_OPEN_FULLSCREEN_WEB");
                JSONObject jsonParams;
                String url2 = "";
                boolean mutebgm2 = false, extra = false;
                try {
                    jsonParams = new JSONObject((String) args[0]);
                    url2 = jsonParams.getString("url");
                    mutebgm2 = jsonParams.getBoolean("mutebgm");
                    extra = jsonParams.getBoolean("extra");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 相対パスの場合はWebのベースURLを付ける
                if (url2.length() > 4 && !url2.substring(0, 4).equals("http")) {
                    url2 = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + url2;
                }

                if (extra) {
                    openFullScreenWebGameEx(url2, mutebgm2);
                } else {
                    openFullScreenWebGame(url2, mutebgm2);
                }
                break;
            }

            case TMP_WEBGAME_CMD:
                if (args != null && args.length > 0) {
                    String cmd = args[0].toString();
                    DebugManager.printLog("debug05", "TMP_WEBGAME_CMD  " + cmd);

                    // WebBrowserGame ダイアログ
                    if (PocketColonyDirector.getInstance().hasWebBrowserGameDialog()) {
                        DebugManager.printLog("debug05", "has web game dialog  ");

                        if (cmd.contains("monthly_start")) // モンスリーでドナをお支払いしていない状態からゲーム開始するときは、メニューを隠す
                        {
                            PocketColonyDirector.getInstance().getWebGameDialog().hide();
                            DebugManager.printLog("debug05", "without dona done.");
                        } else if (cmd.contains("monthly_done")) // メニューを再表示し、現在のドナ数を送る
                        {
                            PocketColonyDirector.getInstance().getWebGameDialog().show();
                            DebugManager.printLog("debug05", "without dona done.");

                            String donatotal = "{\"cmd_currentdona\":" + PocketColonyDirector.getInstance().getTotalDona() + "}";

                            PocketColonyDirector.getInstance().getWebGameDialog().webCmdString(donatotal);
                        } else {
                            PocketColonyDirector.getInstance().getWebGameDialog().webCmdString((String) cmd);
                        }
                    }
                    // UI WebView
                    else if (PocketColonyDirector.getInstance().getNativeWebView() != null) {
                        PocketColonyDirector.getInstance().getNativeWebView().webCmdString((String) cmd);

                    }
                    else {
                        DebugManager.printLog("debug05", "without web game dialog  ");
                    }
                }
                break;
            case TMP_OPEN_NATIVE_WEB: {

                JSONObject jsonParams2;
                String url3 = "";
                boolean mutebgm3 = false;
                try {
                    jsonParams2 = new JSONObject((String) args[0]);
                    url3 = jsonParams2.getString("url");
                    mutebgm3 = jsonParams2.getBoolean("mutebgm");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 相対パスの場合はWebのベースURLを付ける
                if (url3.length() > 4 && !url3.substring(0, 4).equals("http")) {
                    url3 = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + url3;
                }
                openNativeWeb(url3, mutebgm3);
                break;
            }

            case TMP_SAVE_SOUND_SETTING: {
                DebugManager.printLog("----------- TMP_SAVE_SOUND_SETTING -----------");
                String json2 = (String) args[0];
                DebugManager.printLog("----------- json = " + json2 + " -----------");

                JSONObject jsonObject2 = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(json2);
                try {
                    int bgm_volume = jsonObject2.getInt("bgm_volume");
                    int se_volume = jsonObject2.getInt("se_volume");

                    // ボリューム設定
                    if (bgm_volume >= 0) {
                        SoundHelper.changeMusicVolume((bgm_volume / 10));
                    }

                    if (se_volume >= 0) {
                        SoundHelper.changeSfxVolume((se_volume / 10));
                    }
                } catch (JSONException e) {
                    DebugManager.printLog("-------- TMP_SAVE_SOUND_SETTING exeption : " + e.getStackTrace() + " ------");
                }

                SoundHelper.saveOption();

                break;
            }
            case ON_OPEN_SUB_LAYER: {

                DebugManager.printLog("ON_OPEN_SUB_LAYER");
                int sublayer = (Integer) args[1];
                PocketColonyDirector.getInstance().setOpendSubLayer(JNIInterface.ALI_SUB_LAYER_ID.fromInteger(sublayer));
                break;
            }

            case ON_CAPTURED_CAMERA:
                DebugManager.printLog("------------- ON_CAPTURED_CAMERA called ---------------");

                if (PocketColonyDirector.getInstance().getStartUpNoAuth().strings.sharepostsavedcnfm.length() > 0
                        && mActivity != null) {
                    String path = "";
                    try {
                        JSONObject jsonParams3 = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0]));
                        path = jsonParams3.getString("capturedpath");
                        DebugManager.printLog("---------- path = " + path + " -----------");

                        String newPath = savePhotoExternalAndInsertGallery(path);
                        DebugManager.printLog("---------- newPath = " + newPath + " -----------");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                break;

            case ON_SHOW_SOCIAL_SHARE:

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    final Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                    intent2.setType("image/png");

                    String json4 = (String) args[0];
                    JSONObject jsonParams4 = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(json4);
                    String msg = "";
                    String url4 = "";
                    try {
                        msg = jsonParams4.getString("msg");
                        url4 = jsonParams4.getString("url");
                        eventid = jsonParams4.getInt("eventid");
                        shareflag = jsonParams4.getInt("shareflag");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String shareBody = msg + " " + url4;

                    intent2.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.social_share_subject));
                    intent2.putExtra(Intent.EXTRA_TEXT, shareBody);

                    String filepath = FileUtil.getExternalRscDir() + "capture_coordi_event_result.png";
                    File imageFileToShare = new File(filepath);
                    intent2.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getBaseContext(), "jp.elbeza.pocketcolony.fileprovider", imageFileToShare));
                    intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent2.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(Intent.createChooser(intent2, getString(R.string.social_share_dialog_title)),
                            1251);
                } else {
                    showDialog(
                            58764,
                            NotificationDialog.makeBundle(
                                    getString(R.string.social_share_dialog_notice),
                                    getString(R.string.social_share_dialog_content), 1));
                }
                break;

            case ON_OPEN_CAMERA: {
                DebugManager.printLog("------------ ON_OPEN_CAMERA -----------");

                int options = (Integer) args[1];
                ArrayList<String> eventIdList = new ArrayList<String>();
                ArrayList<String> uriList = new ArrayList<String>();
                try {

                    JSONObject jsonObject3 = new JSONObject((String) args[0]);

                    JSONArray eventIdArray = jsonObject3.optJSONArray("eventIdList");
                    if (eventIdArray != null) {
                        int len = eventIdArray.length();
                        for (int i = 0; i < len; i++) {
                            eventIdList.add(eventIdArray.get(i).toString());
                        }
                    }

                    JSONArray uriArray = jsonObject3.optJSONArray("uriList");
                    if (uriArray != null) {
                        int len = uriArray.length();
                        for (int i = 0; i < len; i++) {
                            uriList.add(uriArray.get(i).toString());
                        }
                    }
                } catch (JSONException e) {
                    DebugManager.printLog("--------ON_OPEN_CAMERA exeption : " + e.getStackTrace() + " ------");
                }

                Bundle bundleCameraActivity = new Bundle();
                bundleCameraActivity.putStringArrayList("eventIdList", eventIdList);
                bundleCameraActivity.putStringArrayList("uriList", uriList);
                bundleCameraActivity.putInt("options", options);

                pushUserInterface(PC_Variables.ScreenId.CAMERA, bundleCameraActivity);

                break;
            }

            case ON_END_REVIEW_OK:

                ResourcesUtil.saveLongPreference("pk_key_review_suru", System.currentTimeMillis() / 1000L);
                ResourcesUtil.removePreference("pk_key_review_shinai");
                ResourcesUtil.removePreference("pk_key_review_ato");

                try {
                    Util.goToReviewPage(mActivity);
                } catch (ActivityNotFoundException e) {

                    DebugManager.printLog("ActivityNotFoundException");

                }

                nowShowingPopup = false;

                try {
                    checkCommonMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case ON_END_REVIEW_NO_OR_LATER: {

                int buttonIndex = (Integer) args[1];
                nowShowingPopup = false;

                if (buttonIndex == 1) {

                    ResourcesUtil.saveLongPreference("pk_key_review_shinai", System.currentTimeMillis() / 1000L);
                    ResourcesUtil.removePreference("pk_key_review_suru");
                    ResourcesUtil.removePreference("pk_key_review_ato");

                } else if (buttonIndex == 2) {
                    ResourcesUtil.saveLongPreference("pk_key_review_ato", System.currentTimeMillis() / 1000L);
                    ResourcesUtil.removePreference("pk_key_review_suru");
                    ResourcesUtil.removePreference("pk_key_review_shinai");
                }

                try {
                    checkCommonMessage();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case ON_OPEN_WEB_NOTICE: {

                String linkUrl = (String) args[0];
                int browserType = (Integer) args[1];
                // 外部ブラウザ
                if (browserType == 1) {
                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl));
                    startActivity(intentBrowser);
                    // アクティビティ
                } else {
                    openWeb(linkUrl);
                }

                break;
            }

            case ON_OPEN_EVENT_WEB: {

                String urls = "" + args[0];

                if (!urls.substring(0, 4).equals("http")) {
                    urls = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + args[0];
                }
                Intent intentWeb = new Intent(getBaseContext(), CustomWebViewActivity.class);
                intentWeb.putExtra("url", urls);

                startActivity(intentWeb);

                break;
            }

            case ON_INVISIBLE_BADGE: {
                DebugManager.printLog("------------ ON_INVISIBLE_BADGE -----------");

                String tag = (String) args[0];
                BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();

                boolean flag = false;
                if (badge != null) {
                    if ("quest".equals(tag)) {
                        flag = true;
                        badge.questFlag = false;
                    } else if ("quest_clear".equals(tag)) {
                        flag = true;
                        badge.questClearFlag = false;
                    } else if ("trade_complete".equals(tag)) {
                        flag = true;
                        badge.tradeCnt = 0;
                    } else if ("visitor_fish".equals(tag)) {
                        flag = true;
                        badge.visitor_fish = false;
                    }

                    if (flag) {
                        BadgeUtil.getInstance().saveBadgeInfo(badge);
                    }
                }
                break;
            }

            case TMP_OPEN_GACHA_TICKET_LIST: {
                // -- チケットリストを開く --
                Intent gachaTicketListIntent = new Intent(mActivity, CommonListActivity.class);
                gachaTicketListIntent
                        .putExtra("comlistid", AbstractBaseListUIHandler.ListId.GACHA_TICKET_LIST);
                startActivity(gachaTicketListIntent);
                break;
            }

            case ON_ALERT_VIP_STAGEINFO: {

                Bundle _bundleSelect = NotificationVariableDialog.makeBundle("",
                        getString(R.string.m_vip_gacha_novip_about_vip));
                String[] buttonNames2 = {getString(R.string.l_vip_gacha_novip_about_vip),
                        getString(R.string.l_close),};
                String[] buttonTags = {"ok", "cancel"};

                _bundleSelect.putStringArray("buttonNames", buttonNames2);
                _bundleSelect.putStringArray("buttonTags", buttonTags);
                _bundleSelect.putIntArray("buttonColors", new int[]{
                        R.drawable.btn_pop_uncertain_378_x, R.drawable.btn_pop_positive_378_x});
                _bundleSelect.putInt("userdata", 37749);
                showDialog(58783, _bundleSelect);
                break;
            }

            case ON_SET_AVATAR_ITEM: {
                JSONObject jsonObj = null;
                PocketColonyDirector director = PocketColonyDirector.getInstance();
                AvatarM.ItemList items = null;
                try {
                    jsonObj = new JSONObject((String) args[0]);
                    items = (AvatarM.ItemList) JsonUtil.parseJson(jsonObj.getString("items"),
                            AvatarM.ItemList.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AvatarM avatarM = director.getMyColonianInfo();
                avatarM.useritemlist.clear();
                avatarM.useritemlist.addAll(items);
                break;
            }

            case OPEN_GTICKET_CAMAPIGN_SHOP:
                openCampaignGachaTicket();
                break;
            case ON_HIDE_KEYBOARD:
                hide_keyboard(mActivity);
                break;

            case ON_OPEN_PROFILE_FROM_POKECOLLECTION: {
                // 他人のプロフィール表示
                int mid;
                try {
                    mid = (Integer) JsonUtil.parseJson(new JSONObject((String) args[0]).getString("mid"),
                            Integer.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
                openProfileDialog(true, mid);
                break;
            }

            case ON_OPEN_COLLABO_TICKET_SHOP: {
                int schid = 0;
                try {
                    schid = (Integer) args[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                openCollaboGachaTicket(schid);
                break;
            }

            case ON_SET_COLLABO_TICKET_TO_MASTER: {
                PocketColonyDirector director = PocketColonyDirector.getInstance();
                try {
                    int collaboticket = (Integer) JsonUtil.parseJson(new JSONObject(
                            (String) args[0]).getString("collaboticket"), Integer.class);
                    director.setTotalCollaboTicket(collaboticket);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            }

            case ON_OPEN_COLLABO_TICKET_LIST: {
                int schid2 = 0;
                try {
                    schid2 = (Integer) args[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent ticketListIntent = new Intent(mActivity, CommonListActivity.class);
                ticketListIntent.putExtra("schid", schid2);
                ticketListIntent.putExtra("comlistid",
                        AbstractBaseListUIHandler.ListId.MYMELO_GACHA_TICKET_LIST);
                startActivity(ticketListIntent);
                break;
            }

            case ON_OPEN_WEB_FAQ: {
                Intent inquiryWebIntent = new Intent(getBaseContext(), InquiryActivity.class);
                inquiryWebIntent.putExtra("faqtype", (String) args[0]);
                inquiryWebIntent.putExtra("faq", true);
                startActivity(inquiryWebIntent);
                break;
            }

            case ON_OPEN_CUSTOMWEBVIEW: {

                String urlOpenWeb = "" + args[0];

                DebugManager.printLog("------------ ON_OPEN_CUSTOMWEBVIEW " + urlOpenWeb + "-----------");

                if ((int) args[1] == 100001) {
                    openFullScreenWebGameEx(urlOpenWeb, false);
                } else {
                    Intent openWebIntent = new Intent(getBaseContext(), CustomWebViewActivity.class);
                    openWebIntent.putExtra("url", urlOpenWeb);

                    openWebIntent.putExtra("browsertype", (int) args[1]);

                    startActivity(openWebIntent);
                }
                break;
            }

            case ON_OPEN_REAL_SHOP: {

                String shopUrl = null;
                int browsertype = 0;
                try {
                    JSONObject jsonDataShop = new JSONObject((String) args[0]).getJSONObject("data");
                    shopUrl = jsonDataShop.getString("shopUrl");
                    browsertype = jsonDataShop.getInt("innerBrowser");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (browsertype == 1) {
                    Bundle b = new Bundle();
                    b.putString("url", shopUrl);
                    showDialog(58807, b);
                    // 外部ブラウザ
                } else {
                    Intent intentBrowser = new Intent(Intent.ACTION_VIEW, Uri.parse(shopUrl));
                    startActivity(intentBrowser);
                }
                break;
            }
            case ON_OPEN_GET_FREE_DONA:
                tapjoyCallPlacement("OfferWallPlace");
                break;
            case ON_API_CALL_TAPJOY_CALLPLACEMENT:
                try {
                    JSONObject jsonData = new JSONObject((String) args[0]).getJSONObject("data");
                    String placementid = jsonData.getString("placementid");
                    tapjoyCallPlacement(placementid);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case ON_UPDATE_BADGE_INF0: {
                int needSend = -1;
                try {
                    needSend = (int) args[1];
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (needSend == 100) {
                    BadgeM badgeM = BadgeUtil.getInstance().getBadgeInfo();
                    badgeM.frReqCnt = 0;
                    BadgeUtil.getInstance().saveBadgeInfo(badgeM);
                } else {
                    String verId = null;
                    try {
                        JSONObject jsonData = new JSONObject((String) args[0]).getJSONObject("data");
                        verId = jsonData.getString("verId");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    BadgeUtil.getInstance().invisibleNBadgeFromNative(verId);
                }
                break;
            }
            case ON_OPEN_WEB_FOR_VIPPOINT:
                showAboutVipPointPopup();
                break;

            //--SNSポスト
            case ON_POST_SOCIAL:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
                    try {
                        String json = (String) args[0];

                        JSONObject jsonParam = new JSONObject(json);

                        final Intent intent2 = new Intent(android.content.Intent.ACTION_SEND);
                        intent2.setType("image/png");

                        String postBody = "";

                        JSONArray keys = jsonParam.names();
                        List<Uri> imageList = new ArrayList<Uri>();
                        List<String> messageList = new ArrayList<String>();

                        for (int i = 0; i < keys.length(); i++) {
                            String key = (String) keys.get(i);
                            if (key.contains("message_")) {
                                postBody += jsonParam.getString(key) + "\n";
                            } else if (key.contains("url_")) {
                                postBody += jsonParam.getString(key) + "\n";

                            } else if (key.contains("image_")) {

                                String postImageFilePath = FileUtil.getDownloadRscDir() + PC_ItemFolderPolicy.resourcePath() + jsonParam.getString(key);

                                //--ファイルが存在すれば

                                File file = new File(postImageFilePath);
                                if (file.exists()) {
                                    intent2.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));

                                } else {
                                    // 無ければアセットから共有する
                                    try {
                                        Uri imageUri = Uri.parse("content://jp.elbeza.pocketcolony.utility.AssetContent/" + PC_ItemFolderPolicy.resourcePath() + jsonParam.getString(key));
                                        if (imageUri != null) {
                                            AssetFileDescriptor fd = mActivity.getAssets().openFd(jsonParam.getString(key));
                                            long len = fd.getLength();
                                            fd.close();

                                            if (len > 0) {
                                                intent2.putExtra(Intent.EXTRA_STREAM, imageUri);
                                            }
                                        }

                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                            }

                        }

                        intent2.putExtra(Intent.EXTRA_TEXT, postBody);
                        intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent2.addFlags(524288);

                        startActivityForResult(
                                Intent.createChooser(intent2, getString(R.string.social_share_dialog_title)),
                                1251);

                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                } else {
                    showDialog(
                            58764,
                            NotificationDialog.makeBundle(
                                    getString(R.string.social_share_dialog_notice),
                                    getString(R.string.social_share_dialog_content), 1));
                }
                break;

            //--掲示板
            case ON_OPEN_BBS: {
                Map<String, Object> mapPostInfo = null;
                try {
                    mapPostInfo = JsonUtil.parseJson((String) args[0]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                BbsM.CategoryList postCategory = new BbsM.CategoryList();
                postCategory.catid = mapPostInfo.containsKey("bbscatid") ? (Integer) mapPostInfo.get("bbscatid") : 0;
                postCategory.cat_name = mapPostInfo.containsKey("bbscatnm") ? (String) mapPostInfo.get("bbscatnm") : "";
                BbsM.CategoryList parentCategory = new BbsM.CategoryList();
                parentCategory.catid = mapPostInfo.containsKey("parent_catid") ? (Integer) mapPostInfo.get("parent_catid") : 0;
                parentCategory.cat_name = mapPostInfo.containsKey("parent_catnm") ? (String) mapPostInfo.get("parent_catnm") : "";
                postCategory.pokeshot_auth = mapPostInfo.containsKey("pokeshot_auth") ? (Integer) mapPostInfo.get("pokeshot_auth") : 2;
                postCategory.pickup_rg = mapPostInfo.containsKey("pickup_rg") ? (Integer) mapPostInfo.get("pickup_rg") : 2;

                Intent boardIntent = new Intent(mActivity, CommonListActivity.class);
                boardIntent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BOARDSUB_LIST);
                boardIntent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_PULL_LIST);
                boardIntent.putExtra("CATEGORY", postCategory);
                boardIntent.putExtra("fromwrite", parentCategory.catid == 0);

                startActivityForResult(boardIntent, BoardActivity.BOARD_CHANGED);
                break;
            }

            case ON_MAGICAL_SHOP_HELP_OPEN:
                ResourcesUtil.saveBoolPreference("collabo_opened_helper2", true);
                break;

            case ON_LAUNCH_NAVI: {
                InnerLinkM link = new InnerLinkM((String) args[0]);
                openInnerLink(link);
                break;
            }

            case ON_SET_VISITED_COLONIANINFO:
                try {
                    DebugManager.printLog("ON_SET_VISITED_COLONIANINFO - " + args[0]);
                    Map<String, Object> params = JsonUtil.parseJson((String) args[0]);
                    int mid1 = 0;
                    if (params.containsKey("mid")) {
                        mid1 = (Integer) params.get("mid");
                    }
                    String nickName = "";
                    if (params.containsKey("nickname")) {
                        nickName = (String) params.get("nickname");
                    }
                    ProfileM user = PocketColonyDirector.getInstance().getRoomUserProfile();
                    user.mid = mid1;
                    user.nickname = nickName;
                    PocketColonyDirector.getInstance().setRoomUserProfile(mid1, user);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;

            case ON_NATIVEVIEW_VISIBLE: {

                int visibleTogVal = (int) args[1];

                if (visibleTogVal == 1) {
                    if (mActivity.getClass().equals(AvatarActivity.class)) {
                        mActivity.onAndroidViewVisible(false);
                        mActivity.setGLViewVisibleToggle(true);
                    }
                } else {
                    if (mActivity.getClass().equals(AvatarActivity.class)) {
                        mActivity.onAndroidViewVisible(true);
                        mActivity.setGLViewVisibleToggle(false);
                    }
                }
                break;
            }

            case ON_MONTHLY_STAGE: {
                int menuingStage = (int) args[1];

                if (menuingStage == 2) {
                    String status = (String) args[0];
                    DebugManager.printLog("[MonthlyStage] json + " + status);

                    HashMap<String, Object> dics3 = null;
                    try {
                        dics3 = (HashMap<String, Object>) JsonUtil.parseJson(status);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int this_month_stage_no = Integer.parseInt((String) dics3.get("this_month"));
                    int last_month_stage_no = Integer.parseInt((String) dics3.get("last_month"));

                    int plus_level2 = Integer.parseInt((String) dics3.get("plus_level"));
                    int star_stage2 = Integer.parseInt((String) dics3.get("star_stage"));
                    boolean plus_level = (plus_level2 == 1) ? true : false;
                    boolean star_stage = (star_stage2 == 1) ? true : false;

                    Bundle b = new Bundle();
                    b.putString("url", Util.getDanaStageDetailUrl());
                    b.putBoolean("from_donashop", true);
                    b.putInt("this_month_stage_no", this_month_stage_no);
                    b.putInt("last_month_stage_no", last_month_stage_no);
                    b.putBoolean("donashop_royalplus", plus_level);
                    b.putBoolean("star_stage_on", star_stage);
                    showDialog(58807, b);
                } else if (menuingStage == 1) {
                    // 何もしない
                } else {
                    nowShowingPopup = false;
                    try {
                        checkCommonMessage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    PocketColonyDirector.getInstance().restartCachedActivity(mActivity);
                }
                break;
            }

            case ON_ITEMDIRECTSHOP_PURCHASE_START:

                itemDirectShopData = (PlantM.Data) PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0], PlantM.Data.class);

                if (itemDirectShopData.isfree) {
                    Intent intentDirectShop = new Intent(mActivity,
                            GoogleEventShopActivity.class);
                    intentDirectShop.putExtra("ba_o_purchase", itemDirectShopData);
                    intentDirectShop.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                            | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(intentDirectShop, 37745);
                } else {
                    Intent donaShopIntent = new Intent(mActivity,
                            AgeConfirmActivity.class);
                    donaShopIntent.putExtra(
                            "data_key_event", true);
                    donaShopIntent.putExtra(
                            "ba_o_purchase",
                            itemDirectShopData);
                    donaShopIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    startActivityForResult(donaShopIntent, 37745);
                }

                break;
            case ON_DONA_WONDERCOLONY_START:
            case ON_BUY_DONA_PACK_START: {
                itemDirectShopData = (PlantM.Data) PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0], PlantM.Data.class);
                Intent donashoppackIntent = new Intent(mActivity, AgeConfirmActivity.class);
                donashoppackIntent.putExtra("data_key_donapack", true);
                donashoppackIntent.putExtra("ba_o_donapack", itemDirectShopData);
                donashoppackIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivityForResult(donashoppackIntent, 37745);
                break;
            }

            case ON_BUY_SUBSCRIPTION_START: {

                BillM.Data data = (BillM.Data) PocketColonyDirector.getInstance().getObjectFromDataJson((String) args[0], BillM.Data.class);

                Intent subscriptionIntent = new Intent(mActivity, AgeConfirmActivity.class);
                subscriptionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                subscriptionIntent.putExtra("data_key_subscription", true);
                subscriptionIntent.putExtra("ba_o_subscription", data);
                startActivityForResult(subscriptionIntent, 37745);

                break;
            }

            case ON_RESTORE_SUBSCRIPTION_START:
                SubsBillingUtility.retryChargeDonaAction(mActivity);
                break;

            case ON_OPEN_EBIZ_RULE_WEB: {
                String url2 = getString(R.string.l_link_specific);

                Bundle bs = new Bundle();
                bs.putString("url", url2);
                bs.putBoolean("from_donashop", true);
                showDialog(58807, bs);
                break;
            }

            case ON_OPEN_SETTLEMENT_WEB: {
                String url3 = getString(R.string.l_link_funds);

                Bundle bsd = new Bundle();
                bsd.putString("url", url3);
                bsd.putBoolean("from_donashop", true);
                showDialog(58807, bsd);
                break;
            }

            case ON_FRIENDINVITE_VIA_LINE: {
                DebugManager.printLog("ON_FRIENDINVITE_VIA_LINE");
                Intent inviteLine = new Intent(mActivity, FriendInviteActivityV2.class);
                inviteLine.putExtra("ba_friendinvite_type", 1);
                startActivity(inviteLine);
                break;
            }

            case ON_FRIENDINVITE_VIA_MAIL: {
                DebugManager.printLog("ON_FRIENDINVITE_VIA_MAIL");
                Intent inviteMail = new Intent(mActivity, FriendInviteActivityV2.class);
                inviteMail.putExtra("ba_friendinvite_type", 2);
                startActivity(inviteMail);
                break;
            }

            case ON_OPEN_FRIENDREQUEST:
                DebugManager.printLog("ON_OPEN_FRIENDREQUEST - " + args[0]);
                try {
                    Map<String, Object> params = JsonUtil.parseJson((String) args[0]);
                    int mid1 = params.containsKey("mid") ? (int) params.get("mid") : 0;
                    String nickName = params.containsKey("nickname") ? (String) params.get("nickname") : "";
                    int from = params.containsKey("from") ? (int) params.get("from") : 0;

                    FriendM.FriendItem item = new FriendM.FriendItem();
                    item.mid = mid1;
                    item.nickname = nickName;
                    item.from = from;

                    Intent fFrom = new Intent(mActivity, InputFollowMessageActivity.class);
                    fFrom.putExtra("ba_user_info", item);
                    startActivityForResult(fFrom, 9);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;

            case ON_CONCIERGE_STATUS_CHANGED:
                DebugManager.printLog("ON_CONCIERGE_STATUS_CHANGED - " + args[0]);
                try {
                    boolean inService = false;
                    boolean termExpired = false;
                    boolean expiredConfirm = false;
                    long endtime = 0;

                    Map<String, Object> params = JsonUtil.parseJson((String) args[0]);
                    if (params.containsKey("inService") && (boolean) params.get("inService")) {
                        inService = true;
                    }
                    if (params.containsKey("termExpired") && (boolean) params.get("termExpired")) {
                        termExpired = true;
                    }
                    if (params.containsKey("expiredConfirm") && (boolean) params.get("expiredConfirm")) {
                        expiredConfirm = true;
                    }

                    if (params.containsKey("endtime")) {
                        endtime = Long.parseLong(params.get("endtime").toString());
                    }

                    StartUpAuthM authM = PocketColonyDirector.getInstance().getStartUpAuth();
                    if (authM != null) {
                        authM.conciergeTermExpired = termExpired;
                        authM.conciergeExpireConfirmed = expiredConfirm;
                        authM.conciergeTermEndTime = endtime;
                        authM.conciergeInService = inService;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;
            case ON_DOWNLOAD_PROGRESS:
                DebugManager.printLog("ON_DOWNLOAD_PROGRESS " + (Integer) args[1]);
                mActivity.onDownloadProgress((Integer) args[1]);
                break;
            case ON_NEWBIE_LOGINBONUS_AND_TWITTER: {
                // 新規ログインボーナスツイッターリンクを開く
                Uri url = Uri.parse("https://twitter.com/example_game");
                Intent intentnBrowser = new Intent(Intent.ACTION_VIEW, url);
                startActivity(intentnBrowser);

                // 結果をネイティブ側に返す
                JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEWBIE_LOGINBONUS_AND_TWITTER_RESULT.value(), "{\"isSuccess\":1}");
                break;
            }

            case ON_SHARE_WITH_SNS:
                DebugManager.printLog("twitter", "88888 ON_SHARE_WITH_SNS : " + args[0]);
                try {
                    HashMap<String, Object> decorateInfo = null;
                    try {
                        decorateInfo = (HashMap<String, Object>) JsonUtil.parseJson(new JSONObject((String) args[0]).getString("data"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    String decoImgPath = (String) decorateInfo.get("decopicpath");
                    DebugManager.printLog("twitter", "88888 ON_SHARE_WITH_SNS picPath : " + decoImgPath);
                    String decoImgMsg = (String) decorateInfo.get("msg");
                    mActivity.shareWithActionSend(decoImgMsg, decoImgPath);
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;

            case ON_SHARE_WITH_SNS_POKECOLL:
                try {
                    HashMap<String, Object> decorateInfo2 = null;
                    try {
                        decorateInfo2 = (HashMap<String, Object>) JsonUtil.parseJson(new JSONObject((String) args[0]).getString("data"));
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                    String decoImgPath = (String) decorateInfo2.get("decopicpath");
                    DebugManager.printLog("twitter", "88888 ON_SHARE_WITH_SNS_POKECOLL picPath : "
                            + decoImgPath);
                    String decoImgMsg = (String) decorateInfo2.get("msg");

                    if (decoImgMsg.length() > 0) {
                        String shareBody = decoImgMsg + " ";
                        DebugManager.printLog("888888 --------- shareBody = " + shareBody + " ---------");

                        mActivity.shareWithNativeTwitter(shareBody, decoImgPath);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    DebugManager.printError(e.toString());
                }
                break;
            // WebのネイティブアクションAPI
            case ON_WEB_NATIVE_ACTION:
                mActivity.onWebNativeAction((String) args[0]);
                break;

            case ON_SAVE_CAPTURE_TO_ALBUM : {
                showLoading(true,"");

                String photoPath = "";
                try {
                    DebugManager.printLog("----------- args[0] = " + args[0] + " ----------");
                    JSONObject jObj = PocketColonyDirector.getInstance().getJSONObjectFromDataJson(String.valueOf(args[0]));
                    photoPath = jObj.getString("imgpath");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(photoPath.length() > 0){
                    if (Util.hasMarshmallow()) {
                        if(PermissionUtil.checkAndRequestPermmision(mActivity,
                                108,
                                "android.permission.WRITE_EXTERNAL_STORAGE")) {
                            savePhotoExternalAndInsertGallery(photoPath);
                        }
                    }else{
                        savePhotoExternalAndInsertGallery(photoPath);
                    }
                }

                showLoading(false,"");
                break;
            }
            case ON_OPEN_INQUIRY: {
                Intent inquiry = new Intent(mActivity.getBaseContext(), InquiryActivity.class);
                if(!mActivity.isFinishing()) {
                    mActivity.startActivity(inquiry);
                }
                break;
            }

            case ON_OPEN_INQUIRY_REBORN: {
                Intent inquiryReborn = new Intent(mActivity.getBaseContext(), InquiryActivity.class);
                inquiryReborn.putExtra("reborn", true);
                if(!mActivity.isFinishing()) {
                    mActivity.startActivity(inquiryReborn);
                }
                break;
            }
            default:
                DebugManager.printWarning("Unknown action ... action:" + action.name());
                break;
        }
    }

}
