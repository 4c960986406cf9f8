/*
 * Base class for list-screen handlers shown inside a list activity. A static factory maps a ListId
 * to a concrete handler, then wires it to the host activity and its RmpManager and computes a
 * screen-width scale factor. Subclasses build the top, header, body, footer and bottom views and
 * the list, and react to UI actions and buttons. The base forwards Activity calls by casting the
 * host, so the ListActivityInterface object must also be an Activity, and some helpers need a
 * CommonListActivity or AbstractActivity. List data takes two steps: prepareToReceiveNewListData
 * hides the list and shows loading, then setNewListData shows it with a new adapter.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.activity.AbstractActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.utility.RmpManager;

/**
 * mActivity and mRmpManager are assigned by createListUIHandler only after the constructor
 * returns. A subclass constructor therefore sees them as null and must leave any host access to
 * initHandler, initList or later calls.
 */
public abstract class AbstractBaseListUIHandler {

    /**
     * Declared as the interface, but many helpers below cast it to Activity, CommonListActivity or
     * AbstractActivity. A host that is not of the needed type throws ClassCastException at that
     * call, not at creation.
     */
    protected ListActivityInterface mActivity;
    /**
     * Filled once from la.getRmpManager() at creation. The getRmpManager() method below does not
     * read this field; it asks the host again through a CommonListActivity cast.
     */
    protected RmpManager mRmpManager;
    /**
     * These stay null until attachedCommonHeader copies them from the host, so subclasses should
     * touch them only after that call.
     */
    protected Button mBtnHeaderSave, mBtnHeaderClose, mBtnHeaderNote, mBtnHeaderBack;
    /**
     * Holds the last adapter handed to setNewListData. notifyDataSetChanged does nothing while it
     * is still null.
     */
    protected BaseAdapter mCurAdapter;
    /**
     * Set by reCalcFactorScreenWidth as screen width divided by 640. For example, a
     * 1080-pixel-wide screen gives 1080 / 640 = 1.6875, and a 640-pixel screen gives 1.0.
     */
    public double mFactorSW; // 画面の横サイズ補正倍率

    /**
     * Unlike mRmpManager, this reads the manager from the host on every call and needs the host to
     * be a CommonListActivity.
     */
    public RmpManager getRmpManager() {
        return ((CommonListActivity) mActivity).getRmpManager();
    }

    /**
     * Selects which handler the factory builds. NONE, DONA_BANK_BOOK, MINI_SQUARE,
     * MINI_SQUARE_VIEW and MINI_STORY have no case in the switch, so the factory returns null for
     * them.
     */
    public enum ListId {
        NONE,
        SHOPPING_LIST, // ショップリスト

        SEND_GIFT_LIST, // 送るアイテムを選ぶプレゼントリスト
        SEND_FREE_GIFT_LIST, // 送るアイテムを選ぶフリープレゼントリスト
        GIFT_BOX_LIST, // ギフトボックス一覧
        DONA_BANK_BOOK, // ドナ預金帳
        BLOCK_LIST, // ブロックリスト
        FRIENDS_LIST, // フレンドリスト
        FRIENDS_ONLY_LIST, // フレンド（昇格なし）リスト
        NOTICE_LIST, // 通知リスト
        SETTING, // 設定
        GACHA_TICKET_LIST, // ガチャチケット一覧
        GACHA_TICKET_HISTORY_LIST, // チケット抽選待ち一覧

        MYZIP_COMMENTS_LIST, // マイジップコメントリスト
        BOARDSUB_COMMENTS_LIST, // マイ掲示板コメントリスト
        SETTING_DONAHISTORY_LIST, // 設定：ドナ履歴一覧
        PHONENUMBER_LIST, // 電話番号リスト
        EMAIL_LIST, // メールアドレスリスト

        FRIEND_INVITATION_SEARCH_LIST, // フレンド申請（招待）検索リスト
        FRIEND_INVITATION_SEARCH_RESULT_LIST, // フレンド申請（招待）検索結果リスト

        SETTING_TRASHBOX_HISTORY_LIST, // 設定：ゴミ箱履歴一覧
        SETTING_CLEANING_HISTORY_LIST, // 設定：清掃一覧
        MUTE_LIST, // ミュートリスト

        SELECT_POKESHOW,  //各種選択肢
        CMSG_SELECT_POKESHOW,  //各種選択肢

        MINI_SQUARE, //ミニ広場
        MINI_SQUARE_VIEW, //ミニ広場発言リスト
        MINI_STORY, //ミニストーリーリスト

        VISITOR_LIST, //訪問者リスト

        MYNEWS_LIST, //自分社ニュースリスト
        BOARDSUB_LIST, //掲示板リスト

        SETTING_ACCOUNT, //ユーザーアカウント設定
        SETTING_EDIT_PROFILE, //ユーザー情報設定（プロフィール編集）
        SETTING_EDIT_PROFILE_BIRTH, //ユーザー情報設定（誕生日編集）
        SETTING_EDIT_PROFILE_FOLLOW, //ユーザー情報設定（followどこから編集）
        SETTING_INVITATION_CODE_INPUT, //ユーザー招待コード入力
        SETTING_MY_CODE, //ユーザー招待コード配布
        SETTING_WELCOME_MSG, //ユーザー挨拶文メッセージ編集
        SETTING_EDIT_SOUND, //ユーザーサウンド設定（BGM・効果音）
        SETTING_EDIT_PUSH, //ユーザー通知設定
        SETTING_PUSH_COMMON, // 共通プッシュ通知設定画面
        SETTING_DROP,
        SETTING_PUSH_MUTE, // 通知ミュート時間設定画面

        SETTING_CHILD_LOCK, // お子様ロック設定画面
        SETTING_CHILD_LOCK_PASSCODE, // お子様ロックパスコード設定画面
        SETTING_NAGUSAME, // 設定トップ なぐさめ
        SETTING_NPC_AS_FRIEND, // ユーザー設定（フレンドに設定）
        SETTING_MYBBS_SETUP, // マイ掲示板設定
        SETTING_JIBUNNEWS_SETUP, // 自分社ニュース設定
        SETTING_GACHAROOM_SETUP, // ガチャ部屋設定

        SETTING_CACHE_CLEAR,  // 設定：キャッシュの初期化
        PRESENT_MSG,  // ギフトを送る
        GIFT_DETAIL,  // ギフトを見る

        PET_SHOPPING_LIST, // ペット購入のリスト表示
        PET_SHOPPING_FOOD_LIST, // ペットフードの購入のリスト表示
        PET_SHOPPING_TOY_LIST, // おもちゃ購入のリスト表示
        PET_SHOPPING_PLANET_LIST,

        // Collabo
        MYMELO_GACHA_TICKET_LIST, // メロガチャチケット一覧
        MYMELO_GACHA_TICKET_HISTORY_LIST, // 抽選待ち一覧

        // Twitter書き込み設定
        SETTING_TWITTER_SETUP, // Twitter投稿
    }

    public enum ListType {
        NONE,
        TYPE_LIST,
        TYPE_PULL_LIST,
        TYPE_EXPANDABLE_LIST,
        TYPE_NONE_LIST,
        TYPE_NONE_LIST_WITH_SCROLL
    }

    /**
     * Host-side operations the handler calls directly. Many other helpers also cast the same
     * object to Activity, so an implementation must be an Activity as well.
     */
    public interface ListActivityInterface {
        void onRefreshComplete();

        RmpManager getRmpManager();

        void setBackgroundColor(int color);

        FrameLayout getBackground();

        ListView getListView();

        void showLoading(boolean flg, String message);

        void closeActivity();
    }

    // ファクトリパターンにより必要なハンドラを生成する
    public static AbstractBaseListUIHandler createListUIHandler(ListId listId, ListActivityInterface la) {
        // Passes a null planet type. Only the SEND_GIFT_LIST case reads that value, so for every
        // other ID this overload behaves the same as the three-argument one.
        return createListUIHandler(listId, la, null);
    }

    // ファクトリパターンにより必要なハンドラを生成する
    public static AbstractBaseListUIHandler createListUIHandler(ListId listId, ListActivityInterface la, PocketColonyDirector.PLANET_TYPE planetType) {
        // Builds the handler for listId and then attaches the host. Nothing from la is read until
        // a handler has been created, so an ID with no handler returns null without touching the
        // host.
        AbstractBaseListUIHandler result = null;

        switch (listId) {
            case SHOPPING_LIST:
                // The boolean pair differs by case: SHOPPING_LIST passes (true, false),
                // SEND_GIFT_LIST passes (false, false) and SEND_FREE_GIFT_LIST passes (false,
                // true).
                result = new ShoppingListHandler(true, false);
                break;
            case SEND_GIFT_LIST:
                // A null planet type picks the two-argument constructor. Any non-null value is
                // passed through to the three-argument one.
                if (planetType == null) {
                    result = new ShoppingListHandler(false, false);
                } else {
                    result = new ShoppingListHandler(false, false, planetType);
                }
                break;
            case SEND_FREE_GIFT_LIST:
                result = new ShoppingListHandler(false, true);
                break;
            case GIFT_BOX_LIST:
                result = new GiftListHandler();
                break;
            case BLOCK_LIST:
                result = new SettingBlockListHandler();
                break;
            case MUTE_LIST:
                result = new SettingMuteListHandler();
                break;
            case FRIENDS_LIST:
                result = new FriendsListHandler();
                break;
            case FRIENDS_ONLY_LIST:
                result = new FriendsOnlyListHandler();
                break;
            case SETTING:
                result = new SettingListHandler();
                break;
            case NOTICE_LIST:
                result = new NoticeListHandler();
                break;
            case GACHA_TICKET_LIST:
                result = new GachaTicketListHandler();
                break;
            case GACHA_TICKET_HISTORY_LIST:
                result = new GachaTicketHistoryListHandler();
                break;
            case MYZIP_COMMENTS_LIST:
                result = new MyzipCommentHandler();
                break;
            case BOARDSUB_COMMENTS_LIST:
                result = new BoardSubCommentHandler();
                break;
            case SETTING_DONAHISTORY_LIST:
                result = new SettingDonahistoryHandler();
                break;
            case PHONENUMBER_LIST:
                result = new ContactPhoneHandler();
                break;
            case EMAIL_LIST:
                result = new ContactMailHandler();
                break;
            case VISITOR_LIST:
                result = new VisitorListHandler();
                break;
            case MYNEWS_LIST:
                result = new MynewsHandler();
                break;
            case BOARDSUB_LIST:
                result = new BoardSubListHandler();

                // Unlike the other cases, creating the board list handler also sends a page-view
                // event through the Adjust SDK helper. The event fires on every factory call for
                // this ID, before the host is attached.
                AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewBBSOpen();

                break;
            case SETTING_ACCOUNT:
                result = new SettingAccountHandler();
                break;
            case SETTING_EDIT_PROFILE:
                result = new SettingProfileHandler();
                break;
            case SETTING_EDIT_PROFILE_BIRTH:
                result = new SettingBirthdayHandler();
                break;
            case SETTING_EDIT_PROFILE_FOLLOW:
                result = new SettingFollowHandler();
                break;
            case SETTING_INVITATION_CODE_INPUT:
                result = new SettingInvitationCodeHandler();
                break;
            case SETTING_MY_CODE:
                result = new SettingMyCodeHandler();
                break;
            case SETTING_WELCOME_MSG:
                result = new SettingWelcomeMsgHandler();
                break;
            case SETTING_EDIT_SOUND:
                result = new SettingSoundHandler();
                break;
            case SETTING_PUSH_COMMON:
                result = new SettingPushCommonHandler();
                break;
            case SETTING_EDIT_PUSH:
                result = new SettingPushHandler();
                break;
            case SETTING_DROP:
                result = new SettingDropHandler();
                break;
            case SETTING_PUSH_MUTE:
                result = new SettingPushMuteTimeHandler();
                break;
            case SETTING_TRASHBOX_HISTORY_LIST:
                result = new SettingTrashBoxHistoryListHandler();
                break;
            case SETTING_CLEANING_HISTORY_LIST:
                result = new SettingCleaningHistoryListHandler();
                break;
            case PRESENT_MSG:
                result = new GiftWriteHandler();
                break;
            case GIFT_DETAIL:
                result = new GiftBoxViewHandler();
                break;
            case SETTING_CHILD_LOCK:
                result = new SettingChildLockHandler();
                break;
            case SETTING_CHILD_LOCK_PASSCODE:
                result = new SettingChildLockPasscodeHandler();
                break;
            case SETTING_NAGUSAME:
                result = new SettingNagusameHandler();
                break;
            case SETTING_MYBBS_SETUP:
                result = new SettingMyBbsSetupHandler();
                break;
            case SETTING_JIBUNNEWS_SETUP:
                result = new SettingJibunNewsHandler();
                break;
            case SETTING_GACHAROOM_SETUP:
                result = new SettingGachaRoomHandler();
                break;
            case FRIEND_INVITATION_SEARCH_LIST:
                result = new FriendInvitationSearchHandler();
                break;
            case FRIEND_INVITATION_SEARCH_RESULT_LIST:
                result = new FriendInvitationSearchResultHandler();
                break;
            // Falls through to PET_SHOPPING_LIST, so the planet variant gets the same pet shopping
            // handler with the same arguments.
            case PET_SHOPPING_PLANET_LIST:
            case PET_SHOPPING_LIST:
                // ペット購入のリスト表示
                result = new PetShoppingListHandler(true, false);
                break;
            case PET_SHOPPING_FOOD_LIST:
                // ペットフードの購入のリスト表示
                result = new PetFoodShoppingListHandler(true, false);
                break;
            case PET_SHOPPING_TOY_LIST:
                // おもちゃ購入のリスト表示
                result = new PetToyShoppingListHandler(true, false);
                break;
            case MYMELO_GACHA_TICKET_LIST:
                result = new CollaboGachaTicketListHandler();
                break;
            case MYMELO_GACHA_TICKET_HISTORY_LIST:
                result = new CollaboGachaTicketHistoryListHandler();
                break;
            case SETTING_NPC_AS_FRIEND: {
                result = new SettingNpcAsFriendHandler();
                break;
            }
            case SELECT_POKESHOW: {
                result = new SelectPokeshowHandler();
                break;
            }
            case CMSG_SELECT_POKESHOW: {
                result = new CmsgSelectPokeshowHandler();
                break;
            }
            case SETTING_TWITTER_SETUP: {
                result = new SettingTwitterHandler();
                break;
            }
            case SETTING_CACHE_CLEAR: {
                result = new SettingCacheClearHandler();
                break;
            }

            // Any ID without a case leaves result null, which the check below turns into a null
            // return.
            default:
                break;
        }
        // Callers must check for null here; an unmapped ID gives no handler and no exception.
        if (result == null) {
            return null;
        }

        // The host and its RmpManager are attached only here, after construction. This assignment
        // is what makes every forwarding helper below usable.
        result.mActivity = la;
        result.mRmpManager = la.getRmpManager();

        // Must come after mActivity is set, because reCalcFactorScreenWidth reaches the display
        // through getActivity(), which casts mActivity.
        result.reCalcFactorScreenWidth();

        return result;
    }

    public AbstractBaseListUIHandler() {
    }

    public void onPullListRefresh() {
    }

    public void onLastItemVisibleListener() {
    }

    /**
     * Forwards completion of a pull-to-refresh to the host, which owns the refreshing list view.
     */
    protected void onRefreshComplete() {
        mActivity.onRefreshComplete();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * Every concrete handler must implement this override of Object.finalize. Java calls it only
     * when the garbage collector reclaims the object, not at any fixed point in the screen's life.
     */
    @Override
    public abstract void finalize();

    public abstract View getTop();

    public abstract View getHeader();

    public abstract View getBody(View v);

    public abstract View getFooter();

    public abstract View getBottom();

    public abstract void initList(ListView listView, Bundle param);

    public abstract Bitmap getTitleBitmap();

    public void initHandler(Bundle param) {
    }

    /**
     * Runs ru on the host activity's UI thread. Subclasses can use this to update views from
     * callbacks that arrive on other threads.
     */
    protected void runOnUiThread(Runnable ru) {
        getActivity().runOnUiThread(ru);
    }

    protected void overridePendingTransition(int enterAnim, int exitAnim) {
        ((Activity) mActivity).overridePendingTransition(enterAnim, exitAnim);
    }

    protected void finish() {
        ((Activity) mActivity).finish();
    }

    protected void setResult(int resultCode) {
        // Sets the result the host activity returns to whatever started it once it finishes.
        getActivity().setResult(resultCode);
    }

    protected void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    protected Resources getResources() {
        return ((Activity) mActivity).getResources();
    }

    protected String getString(int resId) {
        return ((Activity) mActivity).getString(resId);
    }

    protected String getString(int resId, Object... formatArgs) {
        return ((Activity) mActivity).getString(resId, formatArgs);
    }

    protected Activity getActivity() {
        return (Activity) mActivity;
    }

    public void showLoading(boolean isLoading, String message) {
        mActivity.showLoading(isLoading, message);
    }

    protected void startActivity(Intent intent) {
        ((Activity) mActivity).startActivity(intent);
    }

    protected void startActivityForResult(Intent intent, int requestCode) {
        ((Activity) mActivity).startActivityForResult(intent, requestCode);
    }

    /**
     * Returns true only when resultCode is RESULT_OK, the intent carries extras, and the
     * "ba_pokelab" extra is true. In that case it tells the native layer, through JNIInterface, to
     * set SET_OPEN_POKELAB with option false. Subclasses that override this can call super to keep
     * the behaviour.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        boolean result = false;
        if (resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle back = data.getExtras();
                if (back != null) {
                    if (back.getBoolean("ba_pokelab", false)) {
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_OPEN_POKELAB.value(), "{\"data\":{\"option\":false}}");
                        result = true;
                    }
                }
            }
        }
        return result;
    }

    protected void showDialog(int id, Bundle args) {
        // Skips the dialog when the host is already finishing, since showing a dialog on a closing
        // activity can fail.
        if (((Activity) mActivity).isFinishing() == false) {
            ((Activity) mActivity).showDialog(id, args);
        }
    }

    /**
     * Each subclass handles actions that the native layer sends to the list UI. The meaning of
     * params depends on actionId.
     */
    public abstract void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params);

    /**
     * Called by commonListener for every registered button. The listener ignores the boolean
     * result.
     */
    public abstract boolean handleButtons(View view);

    public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent e, int id, Object param) {
        return false;
    }

    public boolean onSavePressed() {
        return false;
    }

    public boolean onClosePressed() {
        return false;
    }

    public boolean onBackPressed() {
        return false;
    }

    /*
     * メモ ここではオーバーライドしてクリックリスナーを設置するのではなく、ボタンの id の値から処理を分岐する
     */
    public boolean handlePopupButtons(View v, int id, Object param) {
        return false;
    }

    /**
     * One listener instance is shared by all buttons passed to registerButtonListener. Subclasses
     * tell the buttons apart inside handleButtons, for example by view id.
     */
    private View.OnClickListener commonListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            handleButtons(v);
        }
    };

    protected void registerButtonListener(View button) {
        button.setOnClickListener(commonListener);
    }

    /**
     * Looks the id up in the whole host activity layout, not only in views built by this handler.
     */
    protected View findViewById(int id) {
        return ((Activity) mActivity).findViewById(id);
    }

    protected ListView getListView() {
        return mActivity.getListView();
    }

    public abstract void onItemClick(AdapterView<?> parent, View view, int position, long id);

    public Context getBaseContext() {
        return ((Activity) mActivity).getBaseContext();
    }

    protected void setBackgroundColor(int color) {
        mActivity.setBackgroundColor(color);
    }

    /**
     * First half of a data reload: hides the list and shows the loading indicator with message.
     * setNewListData undoes both.
     */
    protected void prepareToReceiveNewListData(String message) {
        getListView().setVisibility(View.INVISIBLE);
        showLoading(true, message);
    }

    /**
     * Makes the list visible again, remembers the adapter for notifyDataSetChanged, installs it,
     * and only then hides the loading indicator.
     */
    protected void setNewListData(BaseAdapter adapter) {
        DebugManager.printLog("setNewListData");
        getListView().setVisibility(View.VISIBLE);
        mCurAdapter = adapter;
        getListView().setAdapter(adapter);
        showLoading(false, null);
    }

    /**
     * Refreshes the rows of the current adapter. Before the first setNewListData call this does
     * nothing.
     */
    public void notifyDataSetChanged() {
        if (this.mCurAdapter == null) {
            return;
        }
        mCurAdapter.notifyDataSetChanged();
    }

    /**
     * Delegates closing to the host through the interface, unlike finish(), which calls
     * Activity.finish directly.
     */
    protected void closeActivity() {
        mActivity.closeActivity();
    }

    protected FrameLayout getBackground() {
        return mActivity.getBackground();
    }

    public void updateUserPointUI() {
    }

    /**
     * Asks ServiceHelper to visit the planet by planetId, then closes the host so control returns
     * to the planet view.
     */
    public void goToOtherUserPlanet(int planetId, String dstUserId) {
        ServiceHelper.doVisitPlanet(planetId);
        closeActivity();
    }

    /**
     * Needs the host to be an AbstractActivity, whose loadToMoveToPlanetRandom performs the move.
     */
    public void goToRandomPlanet() {
        ((AbstractActivity) mActivity).loadToMoveToPlanetRandom();
    }

    public void setBackgroundAssetFilename(View root, String assetFilename) {
        ((CommonListActivity) mActivity).setBackgroundAssetFilename(root, assetFilename);
    }

    public void attachedCommonHeader() {
        // This local variable shadows the field and is already cast to CommonListActivity. The
        // method throws ClassCastException for any other host type.
        CommonListActivity mActivity = (CommonListActivity) this.mActivity;

        // Header
        mBtnHeaderSave = mActivity.getHeaderSaveButton();
        mBtnHeaderClose = mActivity.getHeaderCloseButton();
        mBtnHeaderNote = mActivity.getHeaderNoteButton();
        mBtnHeaderBack = mActivity.getHeaderBackButton();
    }

    // 画面の横サイズ幅の補正係数を返す
    public double reCalcFactorScreenWidth() {
        // 640.0 is the reference width, so layouts scale by the ratio of the real width to it.
        // Floating-point division keeps the fraction; for example, 720 / 640.0 = 1.125.
        this.mFactorSW = PC_Variables.getDisplayMetrics(this.getActivity()).screenWidth / 640.0;
        return this.mFactorSW;
    }

}
