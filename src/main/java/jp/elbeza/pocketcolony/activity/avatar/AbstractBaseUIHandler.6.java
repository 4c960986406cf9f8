package jp.elbeza.pocketcolony.activity.avatar;
import android.os.Handler;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.activity.AvatarActivity;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.service.common.InnerLinkM;
import jp.elbeza.pocketcolony.service.room.CDMRoomManager;
import jp.elbeza.pocketcolony.utility.PermissionUtil;
import jp.elbeza.pocketcolony.utility.Util;

public abstract class AbstractBaseUIHandler {
    protected AvatarActivity mActivity;

    /**
     * Inner Link
     * @param innerLink
     */
    public boolean openInnerLink(InnerLinkM innerLink) {
        if (innerLink == null) {
            return false;
        }

        DebugManager.printObject(innerLink, new String[]{"------------- openInnerLink innerLink -----------"});

        if ("planet/showroom".equals(innerLink.link)) {
            int nPlanetMid = innerLink.getDecryptedInt(9);
            //---リダイレクト処理---
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            director.innerLinkMove = null;

            if (PocketColonyDirector.getInstance()
                    .getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
                director.addMoveLink("planetmid", nPlanetMid);

                director.addMoveLink("warpto", 1);
                director.addMoveLink("roommid", nPlanetMid);
            } else {
                director.addMoveLink("warpto", 1);
                director.addMoveLink("planetmid", nPlanetMid);

                director.addMoveLink("roommid", nPlanetMid);
            }

            ServiceHelper.moveInnerLink();

        } else if ("planet/showplanet".equals(innerLink.link)) {
            //---リダイレクト処理---
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            int nPlanetMid = innerLink.getDecryptedInt(9);
            director.innerLinkMove = null;

            if (PocketColonyDirector.getInstance()
                    .getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
                director.addMoveLink("planetmid", nPlanetMid);
                director.addMoveLink("warpto", 1);
            } else {
                director.addMoveLink("warpto", 1);
                director.addMoveLink("planetmid", nPlanetMid);
            }

            ServiceHelper.moveInnerLink();

        } else if ("planet/home".equals(innerLink.link)) {

            PocketColonyDirector director = PocketColonyDirector.getInstance();
            int nPlanetMid = innerLink.getDecryptedInt(director.getMyMid());
            int nWarpTo = 1;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("p")) {
                nWarpTo = Integer.parseInt((String) innerLink.paramhash.get("p"));
                if (nWarpTo <= 0 || nWarpTo > 5) {
                    nWarpTo = 1;
                }
            }
            director.innerLinkMove = null;

            if ( PocketColonyDirector.getInstance().getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM && nWarpTo != 2 ) {
                director.addMoveLink( "warpto", nWarpTo );
                director.addMoveLink( "planetmid", nPlanetMid );
            } else {
                director.addMoveLink( "planetmid", nPlanetMid );
                director.addMoveLink( "warpto", nWarpTo );
            }

            ServiceHelper.moveInnerLink();

        } else if ("planet/room".equals(innerLink.link)) {
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            int nPlanetMid = innerLink.getDecryptedInt(director.getMyMid());
            director.innerLinkMove = null;

            if (PocketColonyDirector.getInstance()
                    .getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
                director.addMoveLink("planetmid", nPlanetMid);
                director.addMoveLink("roommid", nPlanetMid);
            } else {
                director.addMoveLink("warpto", 1);
                director.addMoveLink("planetmid", nPlanetMid);
                director.addMoveLink("roommid", nPlanetMid);
            }

            ServiceHelper.moveInnerLink();

        } else if ("planet/myroom".equals(innerLink.link)) {
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            //---myRoomCheck---
            CDMRoomManager roomManager = director.getCDMRoomManager();
            roomManager.activateMine();
            roomManager.getActive().setActiveRoomNo(1);

            director.savedRoomInfo = null;

            ServiceHelper.doVisitRoom(director.getMyMid());

        } else if ("shop/list".equals(innerLink.link)) {
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            director.innerLinkMove = null;
            String targetShop = "";
            if (innerLink.paramhash.containsKey("s")) {
                targetShop = (String) innerLink.paramhash.get("s");
            }
            int jumpToEventPage;
            if (("gacha".equals(targetShop) || "".equals(targetShop)) && innerLink.paramhash.containsKey("p")) {
                // only gacha/ list need
                String sPage = (String) innerLink.paramhash.get("p");
                jumpToEventPage = Integer.parseInt(sPage);
            } else {
                jumpToEventPage = 1;
            }
            director.addMoveLink("warpto", jumpToEventPage);

            if ("".equals(targetShop)) {
                director.addMoveLink("shoptop", 0);
            } else if ("gacha".equals(targetShop)) {
                director.addMoveLink("gacha", 0);

                String themeId = "0";
                if (innerLink.paramhash.containsKey("t")) {
                    themeId = (String) innerLink.paramhash.get("t");
                }

                String gachaKind = "0";
                if (innerLink.paramhash.containsKey("gk")) {
                    gachaKind = (String) innerLink.paramhash.get("gk");
                }

                director.addMoveLink("themeid", Integer.parseInt(themeId));
                director.addMoveLink("gachakind", Integer.parseInt(gachaKind));
            } else if ("composite".equals(targetShop)) {
                director.addMoveLink("composite", 0);
            } else if ("luckybag".equals(targetShop)) {
                director.addMoveLink("luckybag", 0);
            } else if ("scratchgacha".equals(targetShop)) {
                director.addMoveLink("scratchgacha", 0);
            } else if ("gachasetticket".equals(targetShop)) {
                director.addMoveLink("gachasetticket", 0);
            } else if ("plant".equals(targetShop)) {
                director.addMoveLink("plant", 0);
            } else if ("interior".equals(targetShop)) {
                director.addMoveLink("interior", 0);
            } else if ("colony".equals(targetShop)) {
                director.addMoveLink("colony", 0);
            } else if ("daily".equals(targetShop)) {
                director.addMoveLink("daily", 0);
            } else if ("collabogacha".equals(targetShop)) {
                director.addMoveLink("collabogacha", 0);
            } else {
                director.addMoveLink(targetShop, 0);
            }

            ServiceHelper.moveInnerLink();

            return true;

        } else if ("menu/csform".equals(innerLink.link)) {

            //---お問い合わせ---
            openCSForm();


            return false;

        } else if ("menu/faq".equals(innerLink.link)) {
            // ---よくある質問---
            openFAQ();

            return false;

        } else if ("menu/guide".equals(innerLink.link)) {
            //---ガイド---
            openGuide();


            return false;

        } else if ("menu/guide/termsofuse".equals(innerLink.link)) {
            //---利用規約---
            openUserPolicy();

            return false;

        } else if ("menu/guide/privacypolicy".equals(innerLink.link)) {
            //---プライバシーポリシー---
            openPrivacyPolicy();

            return false;

        } else if ("menu/friendinvitation".equals(innerLink.link)) {
            //---招待---

            moveToInviteScreen();

            return true;

        } else if ("menu/friendlist".equals(innerLink.link)) {
            //---フレンド---

            openFriendList();

            return true;

        } else if ("menu/fashionfever".equals(innerLink.link)) {
            //---ファション---

            moveToFashionFeverScreen();

            return true;

        } else if ("menu/interiorfever".equals(innerLink.link)) {
            //インテリア
            moveToInteriorFeverScreen();

            return true;

        } else if ("notice/list".equals(innerLink.link)) {
            //---おしらせ---

            moveToNotifyScreen();

            return true;

        } else if ("notice/info".equals(innerLink.link)) {
            //---おしらせ---

            moveToAppointNotice(innerLink);

            return true;

        } else if ("donashop/home".equals(innerLink.link)) {

            openDonaShop();

            return true;

        } else if ("timeline/list".equals(innerLink.link)) {
            //みんなの新着
            openMyNews();

            return true;

        } else if ("visitorlist/list".equals(innerLink.link)) {
            //最近来た人
            openVisitorList();

            return true;

        } else if ("bbs/home".equals(innerLink.link)) {
            openBbs("");
            return true;

        } else if ("bbs/category".equals(innerLink.link)) {

            String bbsName = "";
            try {
                bbsName = URLDecoder.decode((String) innerLink.paramhash.get("bn"), "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            int uiTheme = 0;
            if (innerLink.paramhash.get("uitheme") != null) {
                uiTheme = Integer.parseInt((String)innerLink.paramhash.get("uitheme"));
            }
            int pokeShot = 0;
            if (innerLink.paramhash.get("pokeshot") != null) {
                pokeShot = Integer.parseInt((String)innerLink.paramhash.get("pokeshot"));
            }

            openAllBbs(Integer.parseInt((String)innerLink.paramhash.get("bc")), bbsName, uiTheme, pokeShot);
            return true;

        } else if ("shop/home".equals(innerLink.link)) {
            int scrollY = 0;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("p")) {
                scrollY = Integer.parseInt((String) innerLink.paramhash.get("p"));
            }
            ServiceHelper.openNShop(scrollY, "");

            return true;

        } else if ("quest/list".equals(innerLink.link) || "quest/info".equals(innerLink.link)) {
            // クエスト
            PocketColonyDirector director = PocketColonyDirector.getInstance();
            String invitecode = "";
            if (director.startUpAuth != null) {
                invitecode = director.startUpAuth.invitecode;
            }
            openQuestR2List(PocketColonyDirector.getInstance().getMyMid(), invitecode);

            return false;

        } else if ("pokecole/stylebook".equals(innerLink.link)) {

            openStyleBook(innerLink.getDecryptedInt(PocketColonyDirector.getInstance().getMyMid()));

            return true;


        } else if ("pokecole/home".equals(innerLink.link)) {

            openPokecole();

            return true;


        } else if ("pokecoleinterior/home".equals(innerLink.link)) {

            openPokecoleInterior();

            return true;


        } else if ("happycolo".equals(innerLink.link)) {

            openHappycolo();

            return true;


        } else if ("seedevent".equals(innerLink.link)) {

            openSeedEvent();

            return true;


        } else if ("seedevent2".equals(innerLink.link)) {

            openSeedEvent2();

            return true;


        } else if ("story".equals(innerLink.link)) {

            openStoryEvent();

            return true;
        } else if ("farm".equals(innerLink.link)) {

            openFarm();

            return true;
        } else if ("matsuri".equals(innerLink.link)) {

            openMatsuri();

            return true;


        } else if ("porte".equals(innerLink.link)) {

            openPorte();

            return true;


        } else if ("collabogacha/home".equals(innerLink.link)) {

            try {
                openCollaboGacha((innerLink.paramhash != null && innerLink.paramhash.get("i").length() > 0) ? Integer.parseInt(innerLink.paramhash.get("i")) : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;


        } else if ("collaboticket/list".equals(innerLink.link)) {


            try {
                openCollaboGachaTicket((innerLink.paramhash != null && innerLink.paramhash.get("i").length() > 0) ? Integer.parseInt(innerLink.paramhash.get("i")) : 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;


        } else if ("shinkeigame/home".equals(innerLink.link)) {

            //---Marshmallowアプリ許可取得---
            if (Util.hasMarshmallow()) {
                //---Marshmallowアプリ許可取得---
                if (PermissionUtil.checkAndRequestPermmision(mActivity, 105, "android.permission.ACCESS_FINE_LOCATION")) {
                    openShinkeiGame();
                }
            } else {
                openShinkeiGame();
            }

            return true;


        } else if ("heartfulgift/home".equals(innerLink.link)) {

            openHeartGift();

            return true;

        } else if ("timemachine/home".equals(innerLink.link)) {

            openTimeMachine();

            return true;

        } else if ("rankingroulette".equals(innerLink.link)) {

            openRankingRoulette();

            return true;

        } else if ("sanriocollabo/web".equals(innerLink.link)) {

            openSanrioCollabo("web");

            return true;

        } else if ("sanriocollabo".equals(innerLink.link)) {

            openSanrioCollabo("");

            return true;

        } else if ("wondercolony".equals(innerLink.link)) {

            openWonderColony();

            return true;

        } else if ("pokeland".equals(innerLink.link)) {

            openPokeLand();

            return true;

        } else if ("mofuevent".equals(innerLink.link)) {

            int nEventNo = 0;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("eventno")){
                try {
                    nEventNo = Integer.parseInt((String) innerLink.paramhash.get("eventno"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            boolean bGotoGacha = false;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("gotogacha")){
                try {
                    bGotoGacha = Boolean.parseBoolean((String) innerLink.paramhash.get("gotogacha"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openMofuEvent(nEventNo, bGotoGacha);

            return true;

        } else if ("eventcatalog".equals(innerLink.link)) {

            openEventCatalog();

            return true;

        } else if ("sukiquestlist".equals(innerLink.link)) {

            openSukiQuestList();

            return true;

        } else if ("sukiquestarbeit".equals(innerLink.link)) {

            openSukiQuestArbeit();

            return true;

        } else if ("eventaprilfool".equals(innerLink.link)) {

            openEventAprilFool();

            return true;

        } else if ("gachagift".equals(innerLink.link)) {

            int nEventId = 0;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("eventid")){
                nEventId = Integer.parseInt((String) innerLink.paramhash.get("eventid"));
            }
            openGachaGift(nEventId);

            return true;

        } else if ("medalgacha".equals(innerLink.link)) {

            int nThemeNo = 0;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("themeno")){
                try {
                    nThemeNo = Integer.parseInt((String) innerLink.paramhash.get("themeno"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            int nMedalGachaNo = 0;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("medalgachano")){
                try {
                    nMedalGachaNo = Integer.parseInt((String) innerLink.paramhash.get("medalgachano"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openMedalGacha(nThemeNo, nMedalGachaNo);

            return true;


        } else if ("moomincollabo".equals(innerLink.link)) {

            boolean bGotoGacha = false;
            if (innerLink.paramhash != null && innerLink.paramhash.containsKey("gotogacha")){
                try {
                    bGotoGacha = Boolean.parseBoolean((String) innerLink.paramhash.get("gotogacha"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            openMoominCollabo(bGotoGacha);

            return true;

        } else if ("subscriptionshop".equals(innerLink.link)) {

            openSubscriptionShop();

            return true;


        } else if ("recommandfollow".equals(innerLink.link)) {

            openRecommandFollow();
            return true;

        } else if ("artfest".equals(innerLink.link)) {

            openArtfest();

            return true;

        } else if ("fleamarket".equals(innerLink.link)) {

            openFleamarket();

            return true;

        } else if ("galleryshop".equals(innerLink.link)) {

            openGalleryShop();

            return true;

        } else if ("donabox".equals(innerLink.link)) {

            openDonaBox();

            return true;

        } else if ("corotshop".equals(innerLink.link)) {

            openCorotShop();

            return true;

        } else if ("corotsnap".equals(innerLink.link)) {

            openCorotSnap();

            return true;


        } else if ("torikaekko".equals(innerLink.link)) {

            openTorikaekko();

            return true;

        } else if ("vipclub".equals(innerLink.link)) {

            openVipClub();

            return true;

        } else if ("characterexpo".equals(innerLink.link)) {

            openCharacterExpo();

            return true;

        } else if ("donapack".equals(innerLink.link)) {

            openDonaPack();

            return true;

        } else if ("officialmodelmypage".equals(innerLink.link)) {

            openOfficialModelMyPage((innerLink.paramhash != null && innerLink.paramhash.containsKey("mid")) ? Integer.parseInt((String) innerLink.paramhash.get("mid")) : 0);

            return true;

        } else if ("officialmodeloffice".equals(innerLink.link)) {

            openOfficialModelOffice();

            return true;

            //エスクロー
        } else if ("toripost".equals(innerLink.link)) {

            openEscrow();

            return true;

        } else if ("capservice".equals(innerLink.link)) {

            openCAPService();

            return true;

        } else if ("showgetfreedona".equals(innerLink.link)) {

            openShowGetFreeDona();

            return true;

        } else if ("questlist".equals(innerLink.link)) {

            openR3QuestList();

            return true;

            //ファションログインボーナス
        } else if ("fashionloginbonus".equals(innerLink.link)) {

            openFashionLoginBonus();

            return true;

            //ニュービーコーデガチャ
        } else if ("newbiecoordigacha".equals(innerLink.link)) {

            openNewbieCoordiGacha();

            return true;

            //チケたま
        } else if ("ticketama/home".equals(innerLink.link)) {

            openTickeTama();

            return true;

        } else if ("vviptop100".equals(innerLink.link)) {

            openVVipTop100();

            return true;

        } else if ("poketalk".equals(innerLink.link)) {

            CmsgServiceLocator.getInstance().startCmsg(this.mActivity);

            return true;

        } else if ("webgame".equals(innerLink.link)) {

            try {

                String linkUrl = "";

                if (innerLink.paramhash != null && innerLink.paramhash.get("link").length() > 0) {
                    linkUrl = (String) innerLink.paramhash.get("link");

                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }


                if (!"".equals(linkUrl)) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_WEBGAME.value(), linkUrl);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        } else if ("webgamex".equals(innerLink.link)) {
            try {

                String linkUrl = "";

                if (innerLink.paramhash != null && innerLink.paramhash.get("link").length() > 0) {
                    linkUrl = (String) innerLink.paramhash.get("link");

                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }


                if (!"".equals(linkUrl)) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_WEBGAME_EX.value(), linkUrl);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        } else if ("nativeweb".equals(innerLink.link)) {
            try {

                String linkUrl = "";

                if (innerLink.paramhash != null && innerLink.paramhash.get("link").length() > 0) {
                    linkUrl = (String) innerLink.paramhash.get("link");

                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }


                if (!"".equals(linkUrl)) {
                    JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_NATIVEWEB.value(), linkUrl);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;

        } else if ("customweb".equals(innerLink.link)) {
            String linkUrl = "";
            try {
                if (innerLink.paramhash != null) {
                    if (innerLink.paramhash.containsKey("link")) {
                        linkUrl = (String) innerLink.paramhash.get("link");
                    } else if (innerLink.paramhash.containsKey("url")) {
                        linkUrl = (String) innerLink.paramhash.get("url");
                    }

                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            DebugManager.printLog("customweb url=" + linkUrl);
            openCustomeWebView(linkUrl);
            return true;

        } else if ("customwebfull".equals(innerLink.link)) {
            try {

                String linkUrl = "";

                if (innerLink.paramhash != null) {
                    if (innerLink.paramhash.containsKey("link")) {
                        linkUrl = (String) innerLink.paramhash.get("link");
                    } else if (innerLink.paramhash.containsKey("url")) {
                        linkUrl = (String) innerLink.paramhash.get("url");
                    }
                    linkUrl = URLDecoder.decode(linkUrl, "UTF-8");
                }

                if (!"".equals(linkUrl)) {
                    StringBuffer buffer = new StringBuffer();
                    buffer.append("{");

                    buffer.append("\"url\":");
                    buffer.append("\"" + linkUrl + "\"");

                    buffer.append("}");

                    this.layerStateListener.onLayerAction(ColonyInterfaceDef.ALSL_ACTION_ID.TMP_OPEN_FULLSCREEN_WEB, buffer.toString(), -1);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        } else if ("onlinegacha/open".equals(innerLink.link)) {
            try {
                String channelid = "";
                String themeno = "";
                String category = "";
                String title = "";

                if (innerLink.paramhash != null && innerLink.paramhash.get("cid").length() > 0) {
                    channelid = (String) innerLink.paramhash.get("cid");

                    channelid = URLDecoder.decode(channelid, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("no").length() > 0) {
                    themeno = (String) innerLink.paramhash.get("no");

                    themeno = URLDecoder.decode(themeno, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("ca").length() > 0) {
                    category = (String) innerLink.paramhash.get("ca");

                    category = URLDecoder.decode(category, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("tt").length() > 0) {
                    title = (String) innerLink.paramhash.get("tt");

                    title = URLDecoder.decode(title, "UTF-8");
                }

                if (channelid.length() > 0
                        && themeno.length() > 0
                        && category.length() > 0
                        && title.length() > 0) {

                    StringBuffer buffer = new StringBuffer();
                    buffer.append("{");

                    buffer.append("\"channelid\":");
                    buffer.append("\"" + channelid + "\"");
                    buffer.append(",");

                    buffer.append("\"category\":");
                    buffer.append(category);
                    buffer.append(",");

                    buffer.append("\"themeno\":");
                    buffer.append(themeno);
                    buffer.append(",");

                    buffer.append("\"title\":");
                    buffer.append("\"" + title + "\"");

                    buffer.append("}");

                    DebugManager.printLog("onlinegacha", "gacha param : " + buffer.toString());
                    ServiceHelper.checkLinkAndOpenGachaRoom(channelid, buffer.toString());
                }

            } catch (Exception e) {
                e.printStackTrace();
            }


            return true;

        } else if ("pokecole/result".equals(innerLink.link)) {
            try {

                String eventid = "";
                String eventtitle = "";
                String eventkind = "";

                if (innerLink.paramhash != null && innerLink.paramhash.get("eventid").length() > 0) {
                    eventid = (String) innerLink.paramhash.get("eventid");

                    eventid = URLDecoder.decode(eventid, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("eventtitle").length() > 0) {
                    eventtitle = (String) innerLink.paramhash.get("eventtitle");

                    eventtitle = URLDecoder.decode(eventtitle, "UTF-8");
                }

                if (innerLink.paramhash != null && innerLink.paramhash.get("eventkind").length() > 0) {
                    eventkind = (String) innerLink.paramhash.get("eventkind");

                    eventkind = URLDecoder.decode(eventkind, "UTF-8");
                }

                if (eventid.length() > 0
                        && eventtitle.length() > 0
                        && eventkind.length() > 0) {

                    StringBuffer buffer = new StringBuffer();
                    buffer.append("{");
                    buffer.append("\"data\":");
                    buffer.append("{");

                    buffer.append("\"eventid\":");
                    buffer.append(eventid);
                    buffer.append(",");

                    buffer.append("\"eventtitle\":");
                    buffer.append("\"" + eventtitle + "\"");
                    buffer.append(",");

                    buffer.append("\"eventkind\":");
                    buffer.append("\"" + eventkind + "\"");

                    buffer.append("}");
                    buffer.append("}");

                    final String json = buffer.toString();

                    Handler handle = new Handler();
                    handle.postDelayed(() -> {

                        if( json != null && json.length() > 3 ) {
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COORDIEVENT_RESULTPAGE.value(), json);
                        }

                    }, 100);

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;

        } else {
            return false;
        }

        // planet/* links fall through to here
        return true;

    }

}
