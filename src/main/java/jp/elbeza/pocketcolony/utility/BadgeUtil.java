/*
 * Keeps one BadgeM object holding menu and shop display flags, saves it to a single app-private
 * file with Java serialization, and sends its state to native code as a JSON string. The main path
 * is setBadgeInfo, then checkBadgeInfo, then saveBadgeInfoList, then mergeToNative. checkBadgeInfo
 * reloads the stored copy and folds in a newly received BadgeM: version increases turn shop flags
 * on, shopinfo entries set or clear flags, and the remaining fields are copied across.
 * updateBadgeInfo, hideEventButton and invisibleNBadgeFromNative each change single flags
 * afterwards. The saveBadgeInfo field is shared by them all, so it must already be loaded before
 * the mutators or the JSON builder run.
 */
package jp.elbeza.pocketcolony.utility;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.ServiceLocator;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.common.BadgeM.VersionList;

public class BadgeUtil {

    /**
     * Name of the one file in the app's internal files directory that holds the serialized BadgeM;
     * the existence check, delete, save and load methods all use it.
     */
    private static final String FILE_NAME = "badgeInfoStorage";
    /**
     * Lazily created singleton shared by every caller of getInstance.
     */
    private static BadgeUtil instance;
    /**
     * Static, so the context set through initStorage or getInstance serves every file call,
     * whichever reference made it.
     */
    private static Context context;
    /**
     * Working copy that getBadgeInfo and checkBadgeInfo replace with the stored object; the flag
     * setters change it in place, and saves write it back whole.
     */
    private BadgeM saveBadgeInfo;

    /**
     * Creates the singleton on first use and fills the context from the application held by
     * ServiceLocator only when none is set yet, so a context already given to initStorage is kept.
     */
    public static BadgeUtil getInstance() {

        if (instance == null) {
            instance = new BadgeUtil();
        }

        if (context == null) {
            context = ServiceLocator.getInstance().getApplication().getApplicationContext();
        }

        return instance;
    }

    /**
     * Mainからbadge情報格納。
     */
    public void setBadgeInfo(BadgeM badge) {

        // All merge, save and native-update work happens in checkBadgeInfo.
        checkBadgeInfo(badge);
    }

    /**
     * ストレージに保存されているbadge情報を返す。
     */
    public BadgeM getBadgeInfo() {

        try {
            // On a failed read the exception is only printed, and the previous in-memory value is
            // returned, which can be stale or null, rather than an exception.
            saveBadgeInfo = getSavedBadgeInfoList();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return saveBadgeInfo;
    }

    /**
     * ストレージ用のContextを設定する。
     */
    public void initStorage(Context ctx) {
        // getInstance only fills the context when it is null, so the context set here stays in use
        // for later file operations.
        context = ctx;
    }

    /**
     * ストレージにセーブされているかどうかを確認する。
     *
     * @return boolean
     */
    public boolean isExistBadgeInfoStorage() {

        String[] fileName;
        boolean isExist = false;

        try {

            // fileList lists the names in the app's private files directory. An empty list or any
            // exception, such as a null context, yields false.
            fileName = context.fileList();

            if (fileName.length > 0) {

                // The loop does not stop at the first match, but the result is the same: true as
                // soon as any name equals FILE_NAME.
                for (int i = 0; i < fileName.length; i++) {
                    if (FILE_NAME.equals(fileName[i])) {
                        isExist = true;
                    }
                }
                return isExist;
            } else {
                return isExist;
            }
        } catch (Exception e) {
            return isExist;
        }
    }

    /**
     * Badge情報の内部ストレージを開放する。
     */
    public void deleteBadgeInfoStorage() {
        // After this the next load fails to open the file and throws. checkBadgeInfo then keeps
        // its current in-memory copy, or builds a dummy if that copy is null.
        context.deleteFile(FILE_NAME);
    }

    /**
     * Badgeをストレージに保存する。
     *
     * @param badge
     * @throws Exception
     */
    private void saveBadgeInfoList(BadgeM badge) throws Exception {

        FileOutputStream fileOutputStream = null;
        ObjectOutputStream objectOutputStream = null;

        try {
            // MODE_PRIVATE truncates any existing file, so each save replaces the whole stored
            // object. writeObject needs BadgeM and everything it holds to be Serializable,
            // otherwise it throws an IOException subclass.
            fileOutputStream = context.openFileOutput(FILE_NAME,
                    Context.MODE_PRIVATE);
            objectOutputStream = new ObjectOutputStream(
                    fileOutputStream);
            objectOutputStream.writeObject(badge);
        } catch (IOException e) {
            // IO failures are rethrown as a plain Exception, so callers only catch one type.
            throw new Exception(e);
        } finally {
            // Close failures are only printed and never reach the caller.
            try {
                fileOutputStream.close();
                objectOutputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Badgeをストレージに保存する。失敗時はログ出力のみ。
     *
     * @param badge
     */
    public void saveBadgeInfo(BadgeM badge) {

        // Write failures are only logged, so callers cannot tell that a save did not happen.
        try {
            saveBadgeInfoList(badge);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Badgeをストレージから取出す。
     *
     * @throws Exception
     */
    public BadgeM getSavedBadgeInfoList() throws Exception {

        FileInputStream fileInputStream = null;
        ObjectInputStream objectInputStream = null;

        BadgeM badgeInfo = null;

        // Without a context, the director is asked to restart the application before the file is
        // read.
        if (context == null) {

            PocketColonyDirector.getInstance().restartApplication();
        }

        try {
            fileInputStream = context.openFileInput(FILE_NAME);
            objectInputStream = new ObjectInputStream(fileInputStream);
            // Only IOException is wrapped. ClassNotFoundException from readObject, or a
            // ClassCastException if the file holds another type, leaves through the throws clause
            // unchanged.
            badgeInfo = (BadgeM) objectInputStream.readObject();
        } catch (IOException e) {
            throw new Exception(e);
        } finally {
            try {
                fileInputStream.close();
                objectInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return badgeInfo;
    }

    /**
     * Badge情報を既存の情報と比べて必要があれば保存する。
     */
    public void checkBadgeInfo(BadgeM badge) {

        // データフィールドを持っているBadge情報が必ず同期するようにする。
        try {

            // Starts from the persisted copy so that the comparison and merge use stored versions.
            // If this read fails, for example when no file exists yet, the earlier in-memory value
            // stays, which is null on a first run.
            saveBadgeInfo = getSavedBadgeInfoList();
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // If the incoming object equals the stored one, nothing is merged, saved or sent to
            // native.
            boolean isSame = badge.equals(saveBadgeInfo);
            if (isSame) {
                return;
            }

            // With nothing stored yet, this writes a baseline where every known version id is at 0
            // and reads it back, so the loop below has entries to compare. Any incoming version
            // above 0 then turns that shop's flag on.
            if (saveBadgeInfo == null) {
                makeDummyBadge();
                saveBadgeInfo = getSavedBadgeInfoList();
            }
            // バージョン情報が変わっているリストをデータファイルに反映し、
            // shopのBadge切り替えを行う
            for (VersionList newVersionList : badge.versionList) {
                for (VersionList dataVersionList : saveBadgeInfo.versionList) {
                    if (newVersionList.version_id
                            .equals(dataVersionList.version_id)) {

                        boolean isDiff = false;

                        // For S_ARTFEST any change counts, and for other ids only an increase.
                        // Example: stored 5 and incoming 3 turn the S_ARTFEST flag on but not the
                        // S_GACHA flag. Writing the new version into the stored entry stops the
                        // same value from turning the flag on again next time.
                        if (newVersionList.version_id.equals("S_ARTFEST"))
                            isDiff = newVersionList.version != dataVersionList.version;
                        else
                            isDiff = newVersionList.version > dataVersionList.version;

                        if (isDiff) {
                            dataVersionList.version = newVersionList.version;
                            shopBadgeInfoOn(dataVersionList.version_id);
                        }
                    }
                }
            }

            // shopinfoによるフラグOn/Off
            if (badge.shopinfo != null) {
                // For the listed ids, "Y" sets the matching flag and any other value clears it.
                // S_GTOPIC writes startUpAuth.gtopic on the director instead of the stored badge,
                // and only when startUpAuth exists. Ids not listed here only react to "N",
                // clearing their shop flag through shopBadgeInfoOff, while "Y" leaves whatever the
                // version pass set.
                for (VersionList version : badge.shopinfo) {
                    if (version.version_id.equals("S_GTOPIC")) {
                        if (PocketColonyDirector.getInstance().startUpAuth != null) {
                            if ("Y".equals(version.useyn)) {
                                PocketColonyDirector.getInstance().startUpAuth.gtopic = true;
                            } else {
                                PocketColonyDirector.getInstance().startUpAuth.gtopic = false;
                            }
                        }
                    } else if (version.version_id.equals("S_NAGACHA")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.nagachaFlag = true;
                        } else {
                            saveBadgeInfo.nagachaFlag = false;
                        }
                    } else if (version.version_id.equals("P2_PRESENT")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.nagupresentFlag = true;
                        } else {
                            saveBadgeInfo.nagupresentFlag = false;
                        }
                    } else if (version.version_id.equals("EVENT")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.eventflag = true;
                        } else {
                            saveBadgeInfo.eventflag = false;
                        }
                    } else if (version.version_id.equals("FASHION_FEVER")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.mainfrewardFlag = true;
                        } else {
                            saveBadgeInfo.mainfrewardFlag = false;
                        }
                    } else if (version.version_id.equals("INTERIOR_FEVER")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.mainIteriorFeverFlag = true;
                        } else {
                            saveBadgeInfo.mainIteriorFeverFlag = false;
                        }
                    } else if (version.version_id.equals("FORCE_INVISIBLE_FASHION_FEVER")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.forceInvisibleFashionFeverMenuFlag = true;
                        } else {
                            saveBadgeInfo.forceInvisibleFashionFeverMenuFlag = false;
                        }
                    } else if (version.version_id.equals("CM_PLANET")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.eventKolinFlag = true;
                        } else {
                            saveBadgeInfo.eventKolinFlag = false;
                        }
                    } else if (version.version_id.equals("S_COLLABO_GACHA")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.collaboGachaOnFlag = true;
                        } else {
                            saveBadgeInfo.collaboGachaOnFlag = false;
                        }
                    } else if (version.version_id.equals("APR_FOOL")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.eventAprilfool2016Flag = true;
                        } else {
                            saveBadgeInfo.eventAprilfool2016Flag = false;
                        }
                    } else if (version.version_id.equals("S_CHARACTER_EXPO")) {
                        if ("Y".equals(version.useyn)) {
                            saveBadgeInfo.characterExpoFlag = true;
                        } else {
                            saveBadgeInfo.characterExpoFlag = false;
                        }
                    } else {
                        if (version.useyn.equals("N")) {
                            shopBadgeInfoOff(version.version_id);
                        }
                    }
                }
            }

            // GTicketキャンペーン対処
            saveBadgeInfo.gticketCampaignFlag = false;
            // The flag is reset on every call and set only when seqno and schid are non-zero and
            // the current epoch-millisecond time lies within starttime to endtime, both ends
            // included. Example: start 1000 and end 2000 give true at 1500 and false at 2001.
            if (badge.gtcampaign != null
                    && badge.gtcampaign.seqno != 0
                    && badge.gtcampaign.schid != 0
                    && badge.gtcampaign.endtime >= System.currentTimeMillis()
                    && badge.gtcampaign.starttime <= System.currentTimeMillis()) {
                saveBadgeInfo.gticketCampaignFlag = true;
            }

            // These fields are overwritten with the incoming values in every case. tradeCnt is
            // replaced only when the incoming count is positive, so an incoming 0 keeps the stored
            // count and trade_complete stays "Y".
            saveBadgeInfo.ticketType = badge.ticketType;
            saveBadgeInfo.bonusTicketCnt = badge.bonusTicketCnt;
            saveBadgeInfo.eventIsAlwaysVisible = badge.eventIsAlwaysVisible;
            saveBadgeInfo.is_purchase_ticket_first_time = badge.is_purchase_ticket_first_time;
            if (badge.tradeCnt > 0)
                saveBadgeInfo.tradeCnt = badge.tradeCnt;

            saveBadgeInfo.decoEvent = badge.decoEvent;

            // The board flags are merged before the save, and the save comes before mergeToNative,
            // so the file and the native side get the same merged object, since mergeToNative
            // reads saveBadgeInfo.
            changeBbsBadgeInfo(badge);
            // 修正して保存
            saveBadgeInfoList(saveBadgeInfo);
            // Update badge to native
            mergeToNative();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * badge情報をc.m.~ URL種別ごとにアップデートする。
     *
     * @param param c.m.~のURL種別
     */
    public void updateBadgeInfo(String param) {

        try {

            // An unknown param changes nothing, but the copy is still saved and sent to native.
            // "c.m.5" adds one request, so a stored frReqCnt of 2 becomes 3 and is sent as req_cnt
            // 3.
            switch (param) {
                case "c.m.2":

                    saveBadgeInfo.minimailFlag = true;
                    break;
                case "c.m.3":

                    saveBadgeInfo.mybbsFlag = true;
                    break;
                case "c.m.4":

                    saveBadgeInfo.postboxFlag = true;
                    break;
                case "c.m.5":

                    saveBadgeInfo.frReqCnt += 1;
                    break;
            }

            // 保存
            saveBadgeInfoList(saveBadgeInfo);
            // Update badge to native
            mergeToNative();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shopbutton On切り替え
     */
    private void shopBadgeInfoOn(String versionId) {

        // Unknown ids are ignored. S_GTICKET also sets startUpAuth.gticket when present, and the
        // JSON reports that value as visible_gticket. NOTICE, FAQ, UPDATE_INFO and BUG_INFO have
        // branches here but none in shopBadgeInfoOff, so an "N" in shopinfo does not clear them.
        if (versionId.equals("S_FASHION")) {
            saveBadgeInfo.fashionFlag = true;
        } else if (versionId.equals("S_COLONY")) {
            saveBadgeInfo.colonyFlag = true;
        } else if (versionId.equals("S_PLANT")) {
            saveBadgeInfo.plantFlag = true;
        } else if (versionId.equals("S_DAILY")) {
            saveBadgeInfo.dailyFlag = true;
        } else if (versionId.equals("S_INTERIOR")) {
            saveBadgeInfo.interiorFlag = true;
        } else if (versionId.equals("S_GACHA")) {
            saveBadgeInfo.gachaFlag = true;
        } else if (versionId.equals("S_COMPOSITE_GACHA")) {
            saveBadgeInfo.compFlag = true;
        } else if (versionId.equals("S_LUCKY")) {
            saveBadgeInfo.luckyFlag = true;
        } else if (versionId.equals("NOTICE")) {
            saveBadgeInfo.noticeFlag = true;
        } else if (versionId.equals("FAQ")) {
            saveBadgeInfo.faqFlag = true;
        } else if (versionId.equals("S_GTICKET")) {
            saveBadgeInfo.gticketFlag = true;
            if (PocketColonyDirector.getInstance().startUpAuth != null) {
                PocketColonyDirector.getInstance().startUpAuth.gticket = true;
            }
        } else if (versionId.equals("S_GTOPIC")) {
            saveBadgeInfo.gtopicFlag = true;
        } else if (versionId.equals("UPDATE_INFO")) {
            saveBadgeInfo.updateInfo = true;
        } else if (versionId.equals("BUG_INFO")) {
            saveBadgeInfo.bugInfo = true;
        } else if (versionId.equals("S_SCRATCH")) {
            saveBadgeInfo.scratchFlag = true;
        } else if (versionId.equals("S_PET")) {
            saveBadgeInfo.petFlag = true;
        } else if (versionId.equals("S_VIPROOM")) {
            saveBadgeInfo.viproomFlag = true;
        } else if (versionId.equals("S_SETITEM")) {
            saveBadgeInfo.setitemFlag = true;
        } else if (versionId.equals("S_COLLABO_GACHA")) {
            saveBadgeInfo.collaboGachaNewFlag = true;
        } else if (versionId.equals("S_POKEMART")) {
            saveBadgeInfo.pokemartFlag = true;
        } else if (versionId.equals("S_ARTFEST")) {
            saveBadgeInfo.designersweekFlag = true;
        }
    }

    /**
     * Shopbutton Off切り替え
     */
    private void shopBadgeInfoOff(String versionId) {

        // Mirror of shopBadgeInfoOn for the "N" case of unlisted shopinfo ids. It also handles
        // EVENT, which has no branch in the On method.
        if (versionId.equals("S_FASHION")) {
            saveBadgeInfo.fashionFlag = false;
        } else if (versionId.equals("S_COLONY")) {
            saveBadgeInfo.colonyFlag = false;
        } else if (versionId.equals("S_PLANT")) {
            saveBadgeInfo.plantFlag = false;
        } else if (versionId.equals("S_DAILY")) {
            saveBadgeInfo.dailyFlag = false;
        } else if (versionId.equals("S_INTERIOR")) {
            saveBadgeInfo.interiorFlag = false;
        } else if (versionId.equals("S_GACHA")) {
            saveBadgeInfo.gachaFlag = false;
        } else if (versionId.equals("S_COMPOSITE_GACHA")) {
            saveBadgeInfo.compFlag = false;
        } else if (versionId.equals("S_LUCKY")) {
            saveBadgeInfo.luckyFlag = false;
        } else if (versionId.equals("S_GTICKET")) {
            saveBadgeInfo.gticketFlag = false;
            if (PocketColonyDirector.getInstance().startUpAuth != null) {
                PocketColonyDirector.getInstance().startUpAuth.gticket = false;
            }
        } else if (versionId.equals("S_GTOPIC")) {
            saveBadgeInfo.gtopicFlag = false;
        } else if (versionId.equals("EVENT")) {
            saveBadgeInfo.eventflag = false;
        } else if (versionId.equals("S_SCRATCH")) {
            saveBadgeInfo.scratchFlag = false;
        } else if (versionId.equals("S_PET")) {
            saveBadgeInfo.petFlag = false;
        } else if (versionId.equals("S_VIPROOM")) {
            saveBadgeInfo.viproomFlag = false;
        } else if (versionId.equals("S_SETITEM")) {
            saveBadgeInfo.setitemFlag = false;
        } else if (versionId.equals("S_POKEMART")) {
            saveBadgeInfo.pokemartFlag = false;
        } else if (versionId.equals("S_COLLABO_GACHA")) {
            saveBadgeInfo.collaboGachaNewFlag = false;
        } else if (versionId.equals("S_ARTFEST")) {
        	saveBadgeInfo.designersweekFlag = false;
        }
    }

    /**
     * メイン電文で受け取った掲示板系のフラグを現在のBadge Data情報に適用する
     */
    private void changeBbsBadgeInfo(BadgeM newBadge) {

        // Bbsフラグを適応
        if (newBadge.frReqCnt != 0) {

            // Each board value is copied only when set (true or non-zero), so an incoming message
            // can raise these but a false or 0 keeps the stored value. Example: stored frReqCnt 4
            // stays 4 for an incoming 0 and becomes 2 for an incoming 2.
            saveBadgeInfo.frReqCnt = newBadge.frReqCnt;
        }

        if (newBadge.recvDonaFlag) {

            saveBadgeInfo.recvDonaFlag = newBadge.recvDonaFlag;
        }

        if (newBadge.mybbsFlag) {

            saveBadgeInfo.mybbsFlag = newBadge.mybbsFlag;
        }

        if (newBadge.mynewsFlag) {

            saveBadgeInfo.mynewsFlag = newBadge.mynewsFlag;
        }

        if (newBadge.minimailFlag) {

            saveBadgeInfo.minimailFlag = newBadge.minimailFlag;
        }

        if (newBadge.postboxFlag) {

            saveBadgeInfo.postboxFlag = newBadge.postboxFlag;
        }

        if (newBadge.questFlag) {

            saveBadgeInfo.questFlag = newBadge.questFlag;
        }

        if (newBadge.questClearFlag) {

            saveBadgeInfo.questClearFlag = newBadge.questClearFlag;
        }

        if (newBadge.quest_fish) {

            saveBadgeInfo.quest_fish = newBadge.quest_fish;
        }

        if (newBadge.visitor_fish) {

            saveBadgeInfo.visitor_fish = newBadge.visitor_fish;
        }
    }

    /**
     * 全バージョンを0に設定したダミーのBadge情報を作成して保存する。
     */
    public void makeDummyBadge() {

        // Dummy情報作成
        BadgeM dummyBadge = new BadgeM();

        // Lists 23 version ids. Only ids in the stored list can later have their versions compared
        // in checkBadgeInfo, which never adds entries.
        ArrayList<VersionList> versionList = new ArrayList<>();

        String[] shopInfo = {"S_FASHION", "S_COLONY", "S_PLANT", "S_DAILY",
                "S_INTERIOR", "S_GACHA", "S_COMPOSITE_GACHA", "S_LUCKY",
                "NOTICE", "FAQ", "S_GTICKET", "S_GTOPIC",
                "S_SCRATCH", "P2_PRESENT", "UPDATE_INFO", "BUG_INFO",
                "EVENT", "S_PET", "S_VIPROOM", "S_SETITEM", "S_POKEMART", "S_COLLABO_GACHA", "S_ARTFEST"};

        for (int i = 0; i < shopInfo.length; i++) {
            VersionList list = new VersionList();

            list.version_id = shopInfo[i];
            // Starting at 0 means any positive incoming version counts as newer, and for S_ARTFEST
            // any non-zero one does.
            list.version = 0;
            versionList.add(list);
        }

        dummyBadge.versionList = versionList;

        try {
            // Overwrites any existing file but leaves saveBadgeInfo untouched, which is why
            // checkBadgeInfo reads the file back right after calling this.
            getInstance().saveBadgeInfoList(dummyBadge);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * イベントボタン処理 常時表示でなければ非表示にする
     */
    public void hideEventButton() {

        // Needs saveBadgeInfo to be loaded. The change goes to native only and is not written to
        // the file, so the next reload from storage restores the stored eventflag.
        if (!saveBadgeInfo.eventIsAlwaysVisible) {
            saveBadgeInfo.eventflag = false;
            mergeToNative();
        }

    }

    /**
     * ネイティブから指定されたBadgeを非表示にして保存する
     */
    public void invisibleNBadgeFromNative(String val) {

        // getBadgeInfo reloads storage into saveBadgeInfo and returns that same object, so the
        // flags cleared below also change the working copy. The result is saved but not sent to
        // native. Unknown values, and S_GTICKET, change nothing and still trigger a save.
        BadgeM badge = getBadgeInfo();
        if (badge == null) {
            return;
        }

        if (val.equals("S_FASHION")) {
            badge.fashionFlag = false;
        } else if (val.equals("S_COLONY")) {
            badge.colonyFlag = false;
        } else if (val.equals("S_PLANT")) {
            badge.plantFlag = false;
        } else if (val.equals("S_DAILY")) {
            badge.dailyFlag = false;
        } else if (val.equals("S_INTERIOR")) {
            badge.interiorFlag = false;
        } else if (val.equals("S_GACHA")) {
            badge.gachaFlag = false;
        } else if (val.equals("S_COMPOSITE_GACHA")) {
            badge.compFlag = false;
        } else if (val.equals("S_LUCKY")) {
            badge.luckyFlag = false;
        } else if (val.equals("S_GTOPIC")) {
            badge.gtopicFlag = false;
        } else if (val.equals("EVENT")) {
            badge.eventflag = false;
        } else if (val.equals("S_SCRATCH")) {
            badge.scratchFlag = false;
        } else if (val.equals("S_PET")) {
            badge.petFlag = false;
        } else if (val.equals("S_VIPROOM")) {
            badge.viproomFlag = false;
        } else if (val.equals("S_SETITEM")) {
            badge.setitemFlag = false;
        } else if (val.equals("S_POKEMART")) {
            badge.pokemartFlag = false;
        } else if (val.equals("S_COLLABO_GACHA")) {
            badge.collaboGachaNewFlag = false;
        } else if (val.equals("S_ARTFEST")) {
        	badge.designersweekFlag = false;
        }
        saveBadgeInfo(badge);
    }

    /**
     * badge情報をmergeする
     */
    public void mergeToNative() {
        // Serializes the current working copy, which must not be null, and hands the string to
        // native through JNIInterface.
        String badgeInfo = makeBadgeInfoToJson();
        JNIInterface.mergeBadgeInfo(badgeInfo);
    }

    /**
     * Badge情報をJsonへ変換。
     */
    private String makeBadgeInfoToJson() {
        // Builds a comma-separated run of one-key objects, each flag written as "Y" or "N" and
        // counts as bare numbers. Example: fashionFlag true gives {"fashion_shop" : "Y"},.
        String badgeStr = "{\"fashion_shop\" : \"" + (saveBadgeInfo.fashionFlag ? "Y" : "N") + "\"},";

        badgeStr += "{\"planet_shop\" : \"" + (saveBadgeInfo.colonyFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"plant_shop\" : \"" + (saveBadgeInfo.plantFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"interior_shop\" : \"" + (saveBadgeInfo.interiorFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"gacha_shop\" : \"" + (saveBadgeInfo.gachaFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"compo_shop\" : \"" + (saveBadgeInfo.compFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"daily_shop\" : \"" + (saveBadgeInfo.dailyFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"lucky_shop\" : \"" + (saveBadgeInfo.luckyFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"gticket_shop\" : \"" + (saveBadgeInfo.gticketFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"gtopic_shop\" : \"" + (saveBadgeInfo.gtopicFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"notice\" : \"" + (saveBadgeInfo.noticeFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"ranking\" : \"" + (saveBadgeInfo.recvDonaFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"quest\" : \"" + (saveBadgeInfo.questFlag ? "Y" : "N") + "\"},";

        // クエストクリア
        badgeStr += "{\"quest_clear\" : \"" + (saveBadgeInfo.questClearFlag ? "Y" : "N") + "\"},";

        // クエスト用魚
        badgeStr += "{\"quest_fish\" : \"" + (saveBadgeInfo.quest_fish ? "Y" : "N") + "\"},";

        // 来客用魚
        badgeStr += "{\"visitor_fish\" : \"" + (saveBadgeInfo.visitor_fish ? "Y" : "N") + "\"},";

        // Formats the request count with the default locale. ticketType and bonusTicketCnt below
        // are joined directly as numbers.
        badgeStr += "{\"req_cnt\" : "
                + String.format(Locale.getDefault(), "%d", saveBadgeInfo.frReqCnt) + "},";
        badgeStr += "{\"scratch_shop\" : \"" + (saveBadgeInfo.scratchFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"viproom_shop\" : \"" + (saveBadgeInfo.viproomFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"setitem_shop\" : \"" + (saveBadgeInfo.setitemFlag ? "Y" : "N") + "\"}, ";
        badgeStr += "{\"pokemart_shop\" : \"" + (saveBadgeInfo.pokemartFlag ? "Y" : "N") + "\"}, ";
        badgeStr += "{\"designers_week_shop\" : \"" + (saveBadgeInfo.designersweekFlag ? "Y" : "N") + "\"}, ";
        badgeStr += "{\"bug_info\" : \"" + (saveBadgeInfo.bugInfo ? "Y" : "N") + "\"},";

        // visible_daily and visible_lucky come from the working copy's shopinfo list, with the
        // last matching entry winning. Both stay false if the list is null or the id is missing.
        // The gticket and gtopic visibility come from the director's startUpAuth and are false
        // when it is absent.
        boolean wasopenT = false;
        boolean wasopenL = false;
        if (saveBadgeInfo.shopinfo != null) {
            for (int i = 0; i < saveBadgeInfo.shopinfo.size(); i++) {
                BadgeM.VersionList info = saveBadgeInfo.shopinfo.get(i);
                if (info.version_id.equals("S_DAILY")) {
                    wasopenT = info.useyn.equals("Y");
                }
                if (info.version_id.equals("S_LUCKY")) {
                    wasopenL = info.useyn.equals("Y");
                }
            }
        }

        boolean wasopenG = false;
        if(PocketColonyDirector.getInstance().startUpAuth != null)
            wasopenG = PocketColonyDirector.getInstance().startUpAuth.gticket;
        boolean wasopenGT = false;
        if(PocketColonyDirector.getInstance().startUpAuth != null)
            wasopenGT = PocketColonyDirector.getInstance().startUpAuth.gtopic;

        // 各ボタン表示可否
        badgeStr += "{\"visible_daily\" : \"" + (wasopenT ? "Y" : "N") + "\"},";
        badgeStr += "{\"visible_lucky\" : \"" + (wasopenL ? "Y" : "N") + "\"},";
        badgeStr += "{\"visible_gticket\" : \"" + (wasopenG ? "Y" : "N") + "\"},";
        // GTicketタイプ
        badgeStr += "{\"gticket_type\" : " + saveBadgeInfo.ticketType + "},";
        badgeStr += "{\"gticket_count\" : " + saveBadgeInfo.bonusTicketCnt + "},";
        badgeStr += "{\"visible_ticket_first_time\" : \""
                + (saveBadgeInfo.is_purchase_ticket_first_time ? "Y" : "N") + "\"},";
        // GTopic
        badgeStr += "{\"visible_gtopic\" : \"" + (wasopenGT ? "Y" : "N") + "\"},";
        // GTicketのキャンペーン
        badgeStr += "{\"gticket_campaign\" : \"" + (saveBadgeInfo.gticketCampaignFlag ? "Y" : "N") + "\"},";
        // イベントボタン対応
        badgeStr += "{\"visible_event\" : \"" + (saveBadgeInfo.eventflag ? "Y" : "N") + "\"},";
        badgeStr += "{\"visible_event_kolin\" : \"" + (saveBadgeInfo.eventKolinFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"visible_nagacha\" : \"" + (saveBadgeInfo.nagachaFlag ? "Y" : "N") + "\"},";
        badgeStr += "{\"visible_napresent\" : \"" + (saveBadgeInfo.nagupresentFlag ? "Y" : "N") + "\"},";
        //ペット
        badgeStr += "{\"pet_shop\" : \"" + (saveBadgeInfo.petFlag ? "Y" : "N") + "\"},";
        //取引完了
        badgeStr += "{\"trade_complete\" : \"" + (saveBadgeInfo.tradeCnt > 0 ? "Y" : "N") + "\"},";

        // ファッションフィーバー
        badgeStr += "{\"visible_fashionfever\" : \"" + (saveBadgeInfo.mainfrewardFlag ? "Y" : "N") + "\"},";
        // インテリアフィーバー
        badgeStr += "{\"visible_interiorfever\" : \"" + (saveBadgeInfo.mainIteriorFeverFlag ? "Y" : "N") + "\"},";
        // 強制非表示 - ファッションフィーバー メニューボタン
        badgeStr += "{\"force_invisible_fashionfever_menu\" : \""
                + (saveBadgeInfo.forceInvisibleFashionFeverMenuFlag ? "Y" : "N") + "\"},";
        // コラボガチャ
        badgeStr += "{\"visible_collabo_gacha\" : \"" + (saveBadgeInfo.collaboGachaOnFlag ? "Y" : "N") + "\"},";
        // イベントボタン対応（エイプリルフール2016）
        badgeStr += "{\"event_aprilfool_2016\" : \"" + (saveBadgeInfo.eventAprilfool2016Flag ? "Y" : "N") + "\"},";
        // ルーム画面デコレーション
        badgeStr += "{\"decoEvent\" : \"" + (saveBadgeInfo.decoEvent ? "Y" : "N") + "\"},";

        // バッジ表示有無
        if (saveBadgeInfo.mybbsFlag) {
            // These add only the bare flag name, and only when the flag is true, so the array
            // length varies from call to call.
            badgeStr += "\"mybbsFlag\" ,";
        }
        if (saveBadgeInfo.mynewsFlag) {
            badgeStr += "\"mynewsFlag\" ,";
        }
        if (saveBadgeInfo.minimailFlag) {
            badgeStr += "\"minimailFlag\" ,";
        }
        if (saveBadgeInfo.postboxFlag) {
            badgeStr += "\"postboxFlag\" ,";
        }

        // 全体の形を修正する。末尾のカンマを除いて配列に包む。
        String json = String.format("{\"badge_info\" : [%s]}",
                (badgeStr.length() > 1 ? (badgeStr.substring(0, badgeStr.length() - 1)) : (badgeStr)));

        // Example: a run ending in {"decoEvent" : "N"}, becomes {"badge_info" : [... {"decoEvent"
        // : "N"}]} once its last character is dropped. The result is logged through DebugManager
        // before it is returned.
        DebugManager.printLog("==== BADGE native ===== " + json);
        return json;
    }
}
