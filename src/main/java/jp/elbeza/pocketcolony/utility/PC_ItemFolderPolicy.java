/*
 * Builds the relative paths of the app's image and message files, each starting with the "ja/"
 * language folder and most ending in "@2x.png". Many numbered assets are split into folders of 250
 * ids: a builder takes the number before the first underscore of a part name, passes it through
 * folderGroupWithString or folderGroupWithNumber, and writes that folder number into the path.
 * getPathByBtype and getPathByItemKind turn a type code string into a call to the matching
 * builder, returning null for codes they do not list. getImageFilesOfDirectory is the only method
 * that reads the file system; it lists matching images under a download or an external resource
 * root. All state is static final constants, so the methods can be called in any order.
 */
package jp.elbeza.pocketcolony.utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class PC_ItemFolderPolicy {

    /**
     * Language folder that starts the paths built here; resourcePath returns it with a trailing
     * slash.
     */
    private static final String LANG_CODE                       = "ja";

    /**
     * The folder pieces below are joined by String.format with no separator, so most keep their
     * trailing slash; the few without one either end a path or are followed by an underscore or
     * slash written in the format string.
     */
    private static final String URI_SHOP                        = "image/shop/";
    private static final String URI_SHOP2                       = "image2/shop/";

    private static final String URI_BODY                        = "avatar/body/";
    private static final String URI_ITEM                        = "avatar/item/";
    private static final String URI_THUMB                       = "thumb/";
    private static final String URI_IMAGE                       = "image/";
    private static final String URI_IMAGE2                      = "image2/";
    private static final String URI_ROOM                        = "room/";
    private static final String URI_LUCKY_UP                    = "luckyup/";
    private static final String URI_LUCKYBAG                    = "luckybag/";
    private static final String URI_PLANET                      = "planet/";
    private static final String URI_PLANT                       = "plant/";
    private static final String URI_PLANET_NAGUSAME             = "planet_2/";
    private static final String URI_PLANET_DOG                  = "planet_3/";
    private static final String URI_PLANET_CAT                   = "planet_4/";

    /**
     * Public so callers can pass them as the dir argument of fishPlanetImagePathWithName;
     * getPathByBtype picks one of these for each fishing type code.
     */
    public static final String URI_PLANET_FISH                  = "planet_5/";
    public static final String URI_PLANET_FISH_BAIT             = "fish/bait/";
    public static final String URI_PLANET_FISH_ROD              = "fish/rod/";
    public static final String URI_PLANET_FISH_BODY             = "fish/body/";
    public static final String URI_PLANET_FISH_ITEM             = "fish/item/";
    public static final String URI_PLANET_FISH_ACTION           = "fish/action/";
    public static final String URI_PLANET_FISH_SWIM             = "fish/swim/";

    private static final String URI_MENU                        = "common/newmenu/";
    private static final String URI_GACHA                       = "gacha/";
    private static final String URI_GACHACOLLE_COMMON           = "gachacollection/common/";
    private static final String URI_PET_GACHA_TICKET            = "petshop/";
    private static final String URI_MSG                         = "msg/";
    private static final String URI_GACHA_NON_SLASH             = "gacha" ;//var that denotes gacha without / after it.

    /**
     * Already includes image/, so getNpcThumbnailPathWithFileName adds no separate image prefix.
     */
    private static final String URI_NPC                         = "image/npc/";
    private static final String URI_NOTICE                      = "notice/";
    private static final String URI_LOGIN                       = "login/";
    private static final String URI_LOGINBONUS                  = "loginbonus/";
    private static final String URI_FRIEND                      = "friend/";
    private static final String URI_WELCOMBACK                  = "welcomeback/";
    private static final String URI_INVITAION                   = "invitation/";
    private static final String URI_RANDOM_SPLASH_COLLABO       = "random_splash_collabo/";

    private static final String URI_DONA                        = "dona/";
    private static final String URI_SHOP_DONASHOPPATH           = "donashop";
    private static final String URI_SHOP_DONASHOPBANNERPATH     = "donashop/banner";

    private static final String URI_DIRECTSHOP = "shop/itemdirectshop/";

    private static final String URI_TREE = "tree/" ;
    private static final String URI_TREE_NAME = "_tree" ;

    private static final String URI_PROFILE = "profile/" ;

    private static final String EXT_THUMB_IMAGE_FILE            = ".png";
    private static final String EXT_2x_THUMB_IMAGE_FILE         = "@2x.png";
    /**
     * Used only by luckybagShopImagePathWithId, where it is appended directly after the numeric
     * form id.
     */
    private static final String EXT_LUCKYBAG_IMAGE_FILE         = "_gacha@2x.png";

    private static final String URI_FRIENDADD                   = "friendadd/";

    private static final String URI_PET_ITEM                    = "pet/item/";
    private static final String URI_PET_ACTION                  = "pet/action/";
    private static final String URI_PET_BODY_ITEM               = "pet/body/";
    private static final String URI_PET_GOODS_ITEM              = "pet/goods/";

    private static final String URI_QUEST_MEDAL                 = "quest/medal/";
    private static final String URI_QUEST_MEDAL_GROUP           = "quest/medalgroup/";
    private static final String URI_QUEST_CLEAR                 = "quest/clear/";
    private static final String URI_QUEST_ATTR                  = "quest/attribute/";
    private static final String URI_QUEST_TICKET                = "quest/ticket/";

    private static final String URI_EVENT                       = "event/";

    private static final String URI_NAGUSAME_GACHA_TICKET       = "gachaticket/";

    private static final String URI_DONASHOP_V2                 = "shop/donashop/v2/";

    private static final String URI_DONASHOP_V3                 = "shop/donashop/v3/";
    private static final String URI_ICONS                       = "icons/";

    private static final String URI_SHOP_VIPSTAGE               = "shop/vipstage/";
    private static final String URI_SHOP_VIPSTAGE_ICON          = "shop/vipstage/icon/";
    private static final String URI_SHOP_VIPSTAGE_TOKUTEN       = "shop/vipstage/tokuten/";

    private static final String URI_COMMON_BG                   = "common/bg/";

    private static final String URI_INVENTORY                   = "inventory/";
    private static final String URI_SHOP_DONA                   = "shop/common/";
    private static final String URI_CAMERA                      = "camera/";

    private static final String URI_SHOP_GACHATICKETSET         = "shop/gachaticketset/";
    private static final String URI_SHOP_DAILYSHOP              = "shop/dailyshop/";
    private static final String URI_SHOP_NSHOP                  = "shop/nshop/";
    private static final String URI_COMMON_NOTIFICATION         = "common/notification/";
    private static final String URI_COMMON_NOTIFICATIONVIEW     = "common/notificationview/";

    private static final String URI_PET_NSHOP                   = "shop/petnshop/";
    private static final String URI_INVITE_CAMPAIGN             = "popup/invitecampaign/";
    private static final String URI_AGREEMENT_ONETOONE          = "agreement/onebyone/";
    private static final String URI_AGE_CONFIRM_V2              = "shop/donashop/preconfirm_v2/";
    private static final String URI_SETTING                     = "setting/";

    private static final String POPUP                           = "popup/" ;

    /**
     * String entry point to the 250-id folder grouping, used by every builder that reads the group
     * number out of a name.
     */
    public static int folderGroupWithString(String groupNumber) {

        int nGroupNumber = 0;

        try {
            // Null, empty, non-numeric or out-of-int-range text throws here and is swallowed,
            // leaving 0, which folderGroupWithNumber maps to the first folder 250; "0000" also
            // parses to 0 and gives 250.
            nGroupNumber = Integer.parseInt(groupNumber);

        } catch (Exception e) {}

        return folderGroupWithNumber(nGroupNumber);
    }

    // Folders are grouped in blocks of 250 (1-250 -> 250, 251-500 -> 500, ...)
    public static int folderGroupWithNumber(int groupNumber) {

        // Zero and negative numbers go into the first folder instead of producing 0 or a negative
        // folder number.
        if (groupNumber <= 0) { return 250; }

        // Integer division rounds down, so subtracting 1 first keeps each block's upper edge in
        // that block: 250 -> (249/250+1)*250 = 250, 251 -> (250/250+1)*250 = 500, 11234 ->
        // (44+1)*250 = 11250. Numbers above 2147483500 overflow the multiplication and wrap
        // negative.
        return ((groupNumber - 1) / 250 + 1) * 250;
    }

    public static String resourcePath() {

        return String.format(Locale.getDefault(), "%s/", LANG_CODE);
    }

    public static String donaImagePathWithID(int nNumber) {

        String sNumber = String.format(Locale.getDefault(), "%02d", nNumber);

        // ja/thumb/dona/img_dona_00@2x.png
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s", LANG_CODE, URI_THUMB, URI_DONA, "img_dona_", sNumber, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String poseImagePathWithName(String sFileName) {

        return String.format(Locale.getDefault(), "%s/image2/calendar/%s%s", LANG_CODE, sFileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String itemImagePathWithName(String name) {
        // ex) 0000_a10052

        String groupNumber = name.substring(0, name.indexOf('_'));

        int nDirNo = folderGroupWithString(groupNumber);
        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_ITEM, nDirNo, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * The argument is a file stem, not a folder path; it is placed directly under
     * image2/popup/plant/.
     */
    public static String cropRareImagePathWithName(String path) {
        //ja/image2/popup/plant/img_rare_3@2x.png
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s", LANG_CODE, URI_IMAGE2, POPUP, URI_PLANT, path, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String objectImagePathWithName(String sPartName) {
        // ex) 1_pam001

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_ROOM, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String objectImagePathWithName(int nItemno, String sPartName) {
        // ex) 1_pam001

        int nDirNo = folderGroupWithNumber(nItemno);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%d_%s%s", LANG_CODE, URI_THUMB, URI_ROOM, nDirNo, nItemno, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    // ガチャ
    public static String gachaShopImagePathWithName(String sPartName) {
        // ex) 1_pam001

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_SHOP, URI_GACHA, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    // ガチャ ナグサメ
    public static String gachaShopImagePathWithNameNagusame(String sPartName) {
        // ex) 1_pam001

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        // Uses the fixed nagusame folder in place of gacha, with the same 250-id grouping.
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%snagusame/%d/%s%s", LANG_CODE, URI_SHOP, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    // ガチャ ナグサメ
    public static String gachaShopImagePathWithoutNameNagusame(String sPartName) {
        // ex) 1_pam001

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        // Returns only the group folder, with no trailing slash, e.g. ja/image/shop/nagusame/250;
        // the name serves only to pick the folder.
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%snagusame/%d", LANG_CODE, URI_SHOP, nDirNo);
    }

    public static String gachaShopImagePathWithName(String sPartName, int nEventId) {
        // ex) 1_pam001

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s_%d/%d/%s%s", LANG_CODE, URI_SHOP, URI_GACHA_NON_SLASH, nEventId, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    // ガチャ
    public static String gachaShopImagePathWithoutName(String sPartName) {
        // ex) 1_pam001
        
        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        // Folder-only form of gachaShopImagePathWithName(String): "1_pam001" gives
        // ja/image/shop/gacha/250, with no trailing slash.
        int nDirNo = folderGroupWithString(groupNumber);
        
        return String.format(Locale.getDefault(), "%s/%s%s%d", LANG_CODE, URI_SHOP, URI_GACHA, nDirNo);
    }

    public static String gachaShopImagePathWithoutName(String sPartName, int nEventId) {
        // ex) 1_pam001

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        // Folder-only form of the event overload: ("1_pam001", 7) gives ja/image/shop/gacha_7/250.
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s_%d/%d", LANG_CODE, URI_SHOP, URI_GACHA_NON_SLASH, nEventId, nDirNo);
    }

    public static String luckyBagShopImagePathWithName(String sPartName) {
        // ex) 11234_luckybag

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        // The prefix 11234 falls in folder ((11234-1)/250+1)*250 = 45*250 = 11250, which is where
        // the example path below comes from.
        int nDirNo = folderGroupWithString(groupNumber);

        // ja/image/shop/luckybag/11250/11234_luckybag@2x.png
        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_SHOP, URI_LUCKYBAG, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String luckyBagShopImagePathWithoutName(String sPartName) {
        // ex) 11234_luckybag

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        // Folder only: "11234_luckybag" gives ja/image/shop/luckybag/11250, with no trailing
        // slash.
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d", LANG_CODE, URI_SHOP, URI_LUCKYBAG, nDirNo);
    }

    // ガチャ Thumb
    public static String gachaShopListThumbImagePathWithName(String sPartName) {
        // ex) 1_pam001

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        // List thumbnails live under thumb/gacha/ rather than image/shop/gacha/, with the same
        // folder grouping.
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_GACHA, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String gachaShopListThumbImagePathWithName(String sPartName, int nEventId) {
        // ex) 1_pam001

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s_%d/%d/%s%s", LANG_CODE, URI_THUMB, URI_GACHA_NON_SLASH, nEventId, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Takes a complete file name, extension included, and adds no folder grouping or suffix.
     */
    public static String gachaCollectionCommonImagePathWithFullName(String fullName){
        return String.format(Locale.getDefault(), "%s/%s%s%s" ,LANG_CODE , URI_IMAGE2 , URI_GACHACOLLE_COMMON, fullName);
    }

    public static String luckybagShopImagePathWithId(int formId) {
        // ex) 1234

        int nDirNo = folderGroupWithNumber(formId);

        return String.format(Locale.getDefault(), "%s/%s%s/%d/%s%s", LANG_CODE, URI_THUMB, URI_LUCKYBAG, nDirNo, formId, EXT_LUCKYBAG_IMAGE_FILE);
    }


    // ##### プラネット

    public static String planetImagePathWithName(String sPartName) {

        // The prefix before the first underscore picks the 250-id folder under thumb/planet/.
        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_PLANET, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }
    
    // プラネット イベント用 planet_%d の番号をイベント番号にする
    public static String planetImagePathWithName(int nEventId, String sPartName) {

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%splanet_%d/%d/%s%s", LANG_CODE, URI_THUMB, nEventId, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    // プラネット　ナグサメ用
    public static String planetNagusameImagePathWithName(String sPartName) {

        // Same grouping, under the fixed thumb/planet_2/ folder.
        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_PLANET_NAGUSAME, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    // プラネット　けいちゃん用
    public static String planetDogImagePathWithName(String sPartName) {

        // Same grouping, under the fixed thumb/planet_3/ folder.
        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_PLANET_DOG, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    // プラネット　ゆきじ用
    public static String planetCatImagePathWithName(String sPartName) {

        // Same grouping, under the fixed thumb/planet_4/ folder.
        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_PLANET_CAT, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    // 体のイメージ 新フォルダ対応
    public static String bodyImagePathWithName(String bodyName) {
        /*
        nnnnn_imgsetname -> nnnnn
        */
        String p_nstring[] = bodyName.split("_");

        // 数値nになるもの
        int nDirName = Integer.parseInt(p_nstring[0]);

        int nDirNo = folderGroupWithNumber(nDirName);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_BODY, nDirNo, bodyName, EXT_2x_THUMB_IMAGE_FILE);
    }

    // ##### クエスト

    public static String questMedalImageWithId(String medalId) {
        // ex) 100230
        return String.format(Locale.getDefault(), "%s/%s%s%s_m%s", LANG_CODE, URI_THUMB, URI_QUEST_MEDAL, medalId, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String questMedalGroupImageWithId(String medalGroupId) {
        // ex) 10023
        return String.format(Locale.getDefault(), "%s/%s%s%s_mg%s", LANG_CODE, URI_THUMB, URI_QUEST_MEDAL_GROUP, medalGroupId, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String questClearImageWithId(int clearDo) {
        // ex) 250
        return String.format(Locale.getDefault(), "%s/%s%s%d_qc%s", LANG_CODE, URI_THUMB, URI_QUEST_CLEAR, clearDo, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String questDefaultClearImageWithPlanetno(int planetno) {
        
        // Planets 3 and 4 share the dog image; any other number, including 0 and negatives, gets
        // the 506 image.
        if (planetno == 3 || planetno == 4) {
            return String.format(Locale.getDefault(), "%s/%s%s%s_qc%s", LANG_CODE, URI_THUMB, URI_QUEST_CLEAR, "dog", EXT_2x_THUMB_IMAGE_FILE);
        }
        return String.format(Locale.getDefault(), "%s/%s%s%s_qc%s", LANG_CODE, URI_THUMB, URI_QUEST_CLEAR, "506", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String questDefaultAttributeImageWithPlanetno(int planetno) {
        
        // Unlike the clear image, planet 4 has its own cat image here; 3 gives dog and any other
        // number gives 500.
        if (planetno == 3) {
            return String.format(Locale.getDefault(), "%s/%s%s%s_at%s", LANG_CODE, URI_THUMB, URI_QUEST_ATTR, "dog", EXT_2x_THUMB_IMAGE_FILE);
        } else if (planetno == 4) {
            return String.format(Locale.getDefault(), "%s/%s%s%s_at%s", LANG_CODE, URI_THUMB, URI_QUEST_ATTR, "cat", EXT_2x_THUMB_IMAGE_FILE);
        }
        return String.format(Locale.getDefault(), "%s/%s%s%s_at%s", LANG_CODE, URI_THUMB, URI_QUEST_ATTR, "500", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String questAttributeImageWithId(int attributeId) {
        // ex) 250
        return String.format(Locale.getDefault(), "%s/%s%s%d_at%s", LANG_CODE, URI_THUMB, URI_QUEST_ATTR, attributeId, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Ticket images use the _gt suffix directly under thumb/quest/ticket/.
     */
    public static String questGachaTicketImageWithId(int tecketId) {
        // ex) 250
        return String.format(Locale.getDefault(), "%s/%s%s%d_gt%s", LANG_CODE, URI_THUMB, URI_QUEST_TICKET, tecketId, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Calls the builder for a type code and returns its path, or null for codes not listed;
     * matching is exact and case-sensitive. The B, F, T, S and A codes numbered 3 or 4 go to the
     * pet folders: B to body, F and T to goods, S to action, A to fashion. Every code ending in 5
     * calls fishPlanetImagePathWithName with its own folder constant. A null ptype throws
     * NullPointerException at the first equals.
     */
    public static String getPathByBtype(String ptype, String partName) {
        String path = null;
        // F and R both resolve to the room object folder thumb/room/.
        if (ptype.equals("F") || ptype.equals("R")) {
            path = PC_ItemFolderPolicy.objectImagePathWithName(partName);
        } else if (ptype.equals("P")) {
            path = PC_ItemFolderPolicy.planetImagePathWithName(partName);
        } else if (ptype.equals("A")) {
            // A maps to avatar items here, while getPathByItemKind uses U for the same builder.
            path = PC_ItemFolderPolicy.itemImagePathWithName(partName);
        } else if (ptype.equals("FP")) {
            path = PC_ItemFolderPolicy.bodyImagePathWithName(partName);
        } else if (ptype.equals("P2")) {
            path = PC_ItemFolderPolicy.planetNagusameImagePathWithName(partName);
        } else if (ptype.equals("P3")) {
            path = PC_ItemFolderPolicy.planetDogImagePathWithName(partName);
        } else if (ptype.equals("P4")) {
            path = PC_ItemFolderPolicy.planetCatImagePathWithName(partName);
        } else if (ptype.equals("PA")) {
            path = PC_ItemFolderPolicy.petActionItemImagePathWithName(partName);
        } else if (ptype.equals("PB")) {
            path = PC_ItemFolderPolicy.petBodyItemImagePathWithName(partName);
        } else if (ptype.equals("PG")) {
            path = PC_ItemFolderPolicy.petGoodsItemImagePathWithName(partName);
        } else if (ptype.equals("PI")) {
            path = PC_ItemFolderPolicy.petFashionItemImagePathWithName(partName);
        } else if(ptype.equals("B3") || ptype.equals("B4")) {
            path = PC_ItemFolderPolicy.petBodyItemImagePathWithName(partName);
        } else if(ptype.equals("F3") || ptype.equals("T3") || ptype.equals("F4") || ptype.equals("T4")) {
            path = PC_ItemFolderPolicy.petGoodsItemImagePathWithName(partName);
        } else if(ptype.equals("S3") || ptype.equals("S4")) {
            path = PC_ItemFolderPolicy.petActionItemImagePathWithName(partName);
        } else if(ptype.equals("A3") || ptype.equals("A4")) {
            path = PC_ItemFolderPolicy.petFashionItemImagePathWithName(partName);
        } else if (ptype.equals("P3")) {
            path = PC_ItemFolderPolicy.planetDogImagePathWithName(partName);
        } else if (ptype.equals("P4")) {
            path = PC_ItemFolderPolicy.planetCatImagePathWithName(partName);
        } else if (ptype.equals("P5")) {
            // 釣りプラネット
        	path = PC_ItemFolderPolicy.fishPlanetImagePathWithName(URI_PLANET_FISH, partName);
        } else if (ptype.equals("B5")) {
            // 餌
        	path = PC_ItemFolderPolicy.fishPlanetImagePathWithName(URI_PLANET_FISH_BAIT, partName);
        } else if (ptype.equals("R5")) {
            // 釣り竿
        	path = PC_ItemFolderPolicy.fishPlanetImagePathWithName(URI_PLANET_FISH_ROD, partName);
        } else if (ptype.equals("F5")) {
           // 魚（釣れた時）
        	path = PC_ItemFolderPolicy.fishPlanetImagePathWithName(URI_PLANET_FISH_BODY, partName);
        } else if (ptype.equals("I5")) {
            // アイテム（釣れる魚）
        	path = PC_ItemFolderPolicy.fishPlanetImagePathWithName(URI_PLANET_FISH_ITEM, partName);
        } else if (ptype.equals("A5")) {
        	// アクション
        	path = PC_ItemFolderPolicy.fishPlanetImagePathWithName(URI_PLANET_FISH_ACTION, partName);
        } else if (ptype.equals("S5")) {
        	// 釣りプラネットの泳ぎモーション
        	path = PC_ItemFolderPolicy.fishPlanetImagePathWithName(URI_PLANET_FISH_SWIM, partName);

        } else if (ptype.equals("NABOTTLE") || ptype.equals("NAFLOWER")) {
        	// The two NA codes share the planet_2 folder with P2.
        	path = PC_ItemFolderPolicy.planetNagusameImagePathWithName(partName);
        } else {
            path = null;
        }
        return path;
    }

    /**
     * A shorter code table than getPathByBtype: only R, P, U, FP and P2 to P4 are recognised, so
     * any other code, including F and A, yields null.
     */
    public static String getPathByItemKind(String kind, String partName) {
        String path = null;
        if (kind.equals("R")) {
            path = PC_ItemFolderPolicy.objectImagePathWithName(partName);
        } else if (kind.equals("P")) {
            path = PC_ItemFolderPolicy.planetImagePathWithName(partName);
        } else if (kind.equals("U")) {
            path = PC_ItemFolderPolicy.itemImagePathWithName(partName);
        } else if (kind.equals("FP")) {
            path = PC_ItemFolderPolicy.bodyImagePathWithName(partName);
        } else if (kind.equals("P2")) {
            path = PC_ItemFolderPolicy.planetNagusameImagePathWithName(partName);
        } else if (kind.equals("P3")) {
            path = PC_ItemFolderPolicy.planetDogImagePathWithName(partName);
        } else if (kind.equals("P4")) {
            path = PC_ItemFolderPolicy.planetCatImagePathWithName(partName);
        }
        return path;
    }

    /**
     * No extension is added; the caller passes the full file name to be placed under msg/.
     */
    public static String getMessgePathWithFileName(String filename) {
        return String.format(Locale.getDefault(), "%s/%s%s", LANG_CODE, URI_MSG, filename);
    }

    public static String getNpcThumbnailPathWithFileName(int npcId) {
        return String.format(Locale.getDefault(), "%s/%s%d_npc%s", LANG_CODE, URI_NPC, npcId, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getNotificationThumbnailPathWithFileName(int id) {
        //ja/image2/notice/icon_notice_{operatorId}@2x.png
        return String.format(Locale.getDefault(), "%s/%s%s%s%d%s", LANG_CODE, URI_IMAGE2, URI_NOTICE, "icon_notice_", id, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathLoginWithFileName(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_LOGIN, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathFriendInvitation(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_FRIEND, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathNagusamaGacha(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_NAGUSAME_GACHA_TICKET, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Sits under image/shop/petshop/, because URI_SHOP already carries the image/ prefix.
     */
    public static String getImagePathPetGacha(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_SHOP, URI_PET_GACHA_TICKET, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathWelcomback(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_WELCOMBACK, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Uses image/ rather than image2/, unlike the nearby friend and welcome-back builders.
     */
    public static String getImagePathInvitaion(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_INVITAION, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathRanking(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s", LANG_CODE, URI_IMAGE, POPUP, "ranking/", fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * Same ranking popup folder as getImagePathRanking, but under image2/ instead of image/.
     */
    public static String getImagePathRanking2(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s", LANG_CODE, URI_IMAGE2, POPUP, "ranking/", fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathImage2InventoryGacha(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_INVENTORY, "gacha/", fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathImage2InventoryLuckyUpGacha(String fileName) {
        // Nests luckyup/ inside the inventory gacha folder:
        // ja/image2/inventory/gacha/luckyup/<name>@2x.png.
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_INVENTORY, "gacha/", URI_LUCKY_UP, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathImage2ShopVipstage(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_SHOP_VIPSTAGE, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathImage2ShopVipstageIcon(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_SHOP_VIPSTAGE_ICON, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathImage2ShopVipstageTokuten(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_SHOP_VIPSTAGE_TOKUTEN, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathImage2CommonBg(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_COMMON_BG, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathImage2CommonBgCollabo(String fileName) {
        // Collabo splash backgrounds sit one level below the common background folder.
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_COMMON_BG, URI_RANDOM_SPLASH_COLLABO, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathMainMenu(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_MENU, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathDonaCampaign(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_SHOP_DONA, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathCamera(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_CAMERA, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathEarnDona(String fileName) {
        // Builds the same path as getImagePathNShop, under image/shop/nshop/.
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_SHOP_NSHOP, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }
    
    public static String getImagePathDailyShop(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_SHOP_DAILYSHOP, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathNShop(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_SHOP_NSHOP, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathCommonNotification(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_COMMON_NOTIFICATION, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathConciergeNotification(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_COMMON_NOTIFICATIONVIEW, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathGachaGiftFrame(int eventId, int rareNo) {
        return String.format(Locale.getDefault(), "%s/%sgachagift/event/%d/frame_%d%s", LANG_CODE, URI_IMAGE2, eventId, rareNo, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathGachaGiftThumb(int eventId, String jan, int rareNo) {
        return String.format(Locale.getDefault(), "%s/%sgachagift/event/%d/%s_%d%s", LANG_CODE, URI_IMAGE2, eventId, jan, rareNo, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathTree(String img_tree) {
        int nDirNo = folderGroupWithString(img_tree);
        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s%s", LANG_CODE, URI_THUMB, URI_TREE, nDirNo, img_tree, URI_TREE_NAME, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathProfile(String thumb_profile) {
        // Returns the profile folder with a trailing slash, grouped by the parsed argument, e.g.
        // "251" -> ja/thumb/profile/500/.
        int nDirNo = folderGroupWithString(thumb_profile);
        return String.format(Locale.getDefault(), "%s/%s%s%d/", LANG_CODE, URI_THUMB, URI_PROFILE, nDirNo);
    }

    public static String getImagePathUserThumb(int nUserId, String thumb_profile) {
        // The folder comes from the user id, not from thumb_profile.
        int nDirNo = folderGroupWithNumber(nUserId);
        
    	String add_path = "";
    	// An empty suffix gives <id>.png and any other suffix gives <id>_<suffix>.png: (300, "")
    	// -> ja/thumb/profile/500/300.png, (300, "a") -> ja/thumb/profile/500/300_a.png. Plain
    	// .png, not @2x.
    	if(!"".equals(thumb_profile))
    		add_path = "_" + thumb_profile;
    	
        return String.format(Locale.getDefault(), "%s/%s%s%d/%d%s%s", LANG_CODE, URI_THUMB, URI_PROFILE, nDirNo, nUserId, add_path,EXT_THUMB_IMAGE_FILE);
    }

    public static String getImagePathImage2LoginBonus(String fileName) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_LOGINBONUS, fileName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathTicketSetShopBG(int p_id) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s", LANG_CODE, URI_IMAGE, URI_SHOP_GACHATICKETSET, "popup_gachakenset_", p_id, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathTicketSetWithName(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_SHOP_GACHATICKETSET, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathTicketSetWithID(int id) {
        //icon_%dset
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s%s", LANG_CODE, URI_IMAGE, URI_SHOP_GACHATICKETSET, "icon_", id, "set", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathTicketCntWithID(int id) {
        //txt_%dset
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s%s", LANG_CODE, URI_IMAGE, URI_SHOP_GACHATICKETSET, "txt_", id, "set", EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * The plus sign is part of the file name and the suffix is plain .png: id 3 ->
     * ja/image/shop/gachaticketset/img_+3.png.
     */
    public static String getImagePathTicketBounsWithID(int id) {
        //img_+%d
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_SHOP_GACHATICKETSET, "img_+"+id, EXT_THUMB_IMAGE_FILE);
    }

    public static String getImagePetNShopBg(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_PET_NSHOP, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathFriendInvite(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE, URI_FRIENDADD, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathFriendInviteImage2(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_FRIENDADD, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathSettingImage2(String name) {
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_SETTING, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////

    public static String petBodyItemImagePathWithName(String sPartName) {

        // Pet assets use the same prefix rule: the number before the first underscore picks the
        // 250-id folder, here under thumb/pet/body/.
        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_PET_BODY_ITEM, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String petGoodsItemImagePathWithName(String sPartName) {

        // Same grouping, under thumb/pet/goods/.
        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_PET_GOODS_ITEM, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String petFashionItemImagePathWithName(String sPartName) {

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));

        // Fashion items use the pet/item/ folder, not a folder named for fashion.
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_PET_ITEM, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String petActionItemImagePathWithName(String sPartName) {

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        // Same grouping, under thumb/pet/action/.
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, URI_PET_ACTION, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }
    
    /**
     * 釣りプラネット用画像取得
     */
    public static String fishPlanetImagePathWithName(String dir, String sPartName) {

        String groupNumber = sPartName.substring(0, sPartName.indexOf('_'));
        int nDirNo = folderGroupWithString(groupNumber);

        return String.format(Locale.getDefault(), "%s/%s%s%d/%s%s", LANG_CODE, URI_THUMB, dir, nDirNo, sPartName, EXT_2x_THUMB_IMAGE_FILE);
    }

    ///////////////////////
    public static String getImagePathCoordinateQueenStart(String name){
        // Event images sit directly under image2/event/, with no grouping.
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_EVENT, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathAgreementOnetoOneWithName(String name){
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_AGREEMENT_ONETOONE, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    ///////////////////////
    public static String getImagePathDirectShopWithName(String name){
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_DIRECTSHOP, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathImage2InviteCampaign(String res) {
        return  String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_INVITE_CAMPAIGN, res, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String [] getImageFilesOfDirectory(String dirName) {
        // Looks first under the download resource root; dirName is a folder path below ja/.
        String fullname = FileUtil.getDownloadRscDir() + String.format(Locale.getDefault(), "%s/%s", LANG_CODE, dirName);
        File image_dir = new File(fullname);
        if (!(image_dir.exists() && image_dir.isDirectory())) {
            // Falls back to the external resource root when the download folder is missing or is
            // not a directory; if neither exists, an empty array is returned.
            fullname = FileUtil.getExternalRscDir() + String.format(Locale.getDefault(), "%s/%s", LANG_CODE, dirName);
            image_dir = new File(fullname);
            if (!(image_dir.exists() && image_dir.isDirectory())) {
                return new String[0];
            }
        }

        String extension = ImageUtil.isAspectRatioLong() ?
                String.format("%s%s", "_5", EXT_2x_THUMB_IMAGE_FILE) : String.format("%s%s", "_4", EXT_2x_THUMB_IMAGE_FILE);
        ArrayList<String> imagefileList = new ArrayList<String>();

        for (File ifile : image_dir.listFiles()) {
            // Subdirectories, unreadable files and files with other endings are skipped.
            if (ifile.isFile() && ifile.canRead() && ifile.getPath().endsWith(extension)) {

                // Store the path relative to the resource root directory
                if (ifile.getPath().startsWith(FileUtil.getDownloadRscDir())) {
                    imagefileList.add(ifile.getPath().replaceFirst(FileUtil.getDownloadRscDir(), ""));
                } else if(ifile.getPath().startsWith(FileUtil.getExternalRscDir())){
                    imagefileList.add(ifile.getPath().replaceFirst(FileUtil.getExternalRscDir(), ""));
                }
            }
        }
        // Sorted in natural String order, which compares character by character, so img_10 sorts
        // before img_2.
        Collections.sort(imagefileList);

        return imagefileList.toArray(new String[0]);
    }

    public static String getImagePathDonaShopV2(String name){
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_DONASHOP_V2, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String getImagePathDonaShopV3(String name){
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_DONASHOP_V3, name, EXT_2x_THUMB_IMAGE_FILE);
    }
    public static String getImagePathDonaShopV2ItemIco(int p_id){
        String pram = "";
        switch (p_id){
            case 0:
            case 1:
            case 2:
                pram = "bronze";
                break;
            case 3:
                pram = "silver";
                break;
            case 4:
                pram = "gold";
                break;
            case 5:
                pram = "platinum";
                break;
            case 6:
                pram = "royal";
                break;
            case 7:
                pram = "legend";
                break;
            case 8:
                pram = "star";
                break;
            default:
                if (p_id < 3) {
                    pram = "bronze";
                }
                break;
        }
        //   ico_%s  bronze  siliver  gold  platinum  royal  legend  star
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_DONASHOP_V2, URI_ICONS, "ico_", pram, EXT_2x_THUMB_IMAGE_FILE);
    }

    /**
     * For 110 to 150 only p_carority decides the image (110 -> img_10up, 150 -> img_50up).
     * p_checkboxValue matters only for 200, where 10 or 30 gives img_ribbon_beginner and any other
     * value gives img_x2up. Any other p_carority returns null, so callers must handle a missing
     * icon.
     */
    public static String getImagePathDonaShopV3DonaIco(int p_checkboxValue, int p_carority){
        String pram = null;
        switch (p_carority){
            case 110:
                pram = "10";
                break;
            case 120:
                pram = "20";
                break;
            case 130:
                pram = "30";
                break;
            case 140:
                pram = "40";
                break;
            case 150:
                pram = "50";
                break;
            case 200:
                if(p_checkboxValue==10||p_checkboxValue==30){
                    return String.format(Locale.getDefault(), "%s/%s%s%s%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_DONASHOP_V3, URI_ICONS, "img_", "ribbon", "_beginner", EXT_2x_THUMB_IMAGE_FILE);
                }else{
                    return String.format(Locale.getDefault(), "%s/%s%s%s%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_DONASHOP_V3, URI_ICONS, "img_", "x2", "up", EXT_2x_THUMB_IMAGE_FILE);
                }
            default:
                return null;
        }
        //   img_%dup
        return String.format(Locale.getDefault(), "%s/%s%s%s%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_DONASHOP_V3, URI_ICONS, "img_", pram, "up", EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String donaShopBannerPngPath(){
        // Returns a folder path with no trailing slash: ja/image2/shop/donashop/banner.
        return String.format(Locale.getDefault(), "%s/%s%s", LANG_CODE, URI_IMAGE2 + "shop/", URI_SHOP_DONASHOPBANNERPATH);
    }

    public static String donaShopBannerPng(){
        // Gives ja/image2/shop/shop_top_banner.png, with a plain .png suffix.
        return String.format(Locale.getDefault(), "%s/%s%s%s", LANG_CODE, URI_IMAGE2 + "shop/", "shop_top_banner" , EXT_THUMB_IMAGE_FILE);
    }


    /*
        Pokeshow
     */
    public static String getPokeshowPath(String name){
        // No extension is added; name must carry its own.
        return String.format(Locale.getDefault(), "%s/%s%s%s", LANG_CODE, URI_IMAGE2, "/", name);
    }

    public static String getPokeshowThumbPath(String name){
        // The thumb, preview and full screenshot builders share image2/camera/ and differ only in
        // the subfolder; none of them adds an extension.
        return String.format(Locale.getDefault(), "%s/%s%s%s", LANG_CODE, URI_IMAGE2, URI_CAMERA + "thumb/", name);
    }
    public static String getPokeshowPreviewPath(String name){
        return String.format(Locale.getDefault(), "%s/%s%s%s", LANG_CODE, URI_IMAGE2, URI_CAMERA + "preview/", name);
    }
    public static String getPokeshowFullPath(String name){
        return String.format(Locale.getDefault(), "%s/%s%s%s", LANG_CODE, URI_IMAGE2, URI_CAMERA+ "screenshot/", name);
    }

    // 新・年齢確認画面デザイン

    public static String getImagePathAgeConfirmV2(String name){
        // Age-confirm images sit under image2/shop/donashop/preconfirm_v2/;
        // donaAgeConfirmV2BannerPng builds the same path with the fixed stem banner_nenrei.
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_AGE_CONFIRM_V2, name, EXT_2x_THUMB_IMAGE_FILE);
    }

    public static String donaAgeConfirmV2BannerPng(){
        return String.format(Locale.getDefault(), "%s/%s%s%s%s", LANG_CODE, URI_IMAGE2, URI_AGE_CONFIRM_V2, "banner_nenrei" , EXT_2x_THUMB_IMAGE_FILE);
    }

}
