/*
 * Shows a user's profile in a dialog. The constructor inflates the layout and rescales its views
 * from a 640-pixel-wide design to the screen width. prepare(Bundle) fills the dialog from the
 * ProfileM stored under DATA_KEY_O_PROFILE. It first rebuilds rmpManager in loadBitmap, and most
 * image assignments after that, including those in the setup*Button helpers, go through that
 * manager; onDetachedFromWindow clears it and sets it to null. Which buttons appear and what they
 * do depends on own versus other profile, the friend, block and follow state, the director's place
 * and room, and the startup menu settings. Listeners open activities, show notices through the
 * owner activity, send move requests to native code with JNIInterface.set, or start request
 * threads whose results are applied on the UI thread.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;

import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.BoardActivity;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.CustomWebViewActivity;
import jp.elbeza.pocketcolony.activity.IAbsoluteActivity;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.activity.onetoonetalk.OneToOneTalkActivity;
import jp.elbeza.pocketcolony.activity.sub.InputFollowMessageActivity;
import jp.elbeza.pocketcolony.common.AdjustSDKEventHelper;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.ServiceHelper;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.follow.FollowThread;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.service.social.MyBbsM;
import jp.elbeza.pocketcolony.service.social.MyBbsThread;
import jp.elbeza.pocketcolony.service.userinfo.ProfileM;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ProfileImgUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;

/**
 * プロフィール画面表示
 *
 */
public class ProfileDialog extends AbstractCommonDialog implements View.OnClickListener {

    /** Activityを終了させる通知 */
    public static final String ACTION_CLOSE_ACTIVITY_IF_YOU_NEED = "action_close_activity_if_you_need";
    /** 渡されるbundleのキー プロフィールオブジェクト */
    public static final String DATA_KEY_O_PROFILE = "profile";
    /** 渡されるbundleのキー 自分のプロフィール未設定時のメッセージを使うかどうか */
    public static final String DATA_KEY_B_FROM_LAYER = "fromLayer";
    /** 渡されるbundleのキー */
    public static final String DATA_KEY_B_CENTER_TO_ROOM = "toRoom";
    /** 渡されるbundleのキー スタイルブックを非表示にするかどうか*/
    public static final String DATA_KEY_B_INVISIBLE_STYLEBOOK = "invisibleStylebook";
    /**
     * Text size as a fraction of screen width: 640 px gives 24.96, which becomes 24 px after the
     * int cast. Callers multiply it by factors from 0.85 to 1.1.
     */
    private static final double FONT_RATE = 0.039;
    public EditText editProfile;
    public TextView textNickname;
    public TextView textColonyName;
    private Button btnFollow;
    private Button btnFollower;
    /**
     * The profile being shown. It is replaced on each prepare and changed in place after follow
     * and friend actions, for example friendstatus and followercount.
     */
    private ProfileM info;
    private PocketColonyDirector mdir;
    /**
     * x_px is the screen width in pixels. mFactorSW is that width divided by the 640 px design
     * width, so 1080 px gives 1.6875. Both are set once in the constructor and used to size the
     * follow buttons.
     */
    private int x_px;
    private double mFactorSW;
    /**
     * Holds the bitmaps loaded for this dialog's views. It is rebuilt on each prepare and set to
     * null on detach, so it is only usable between those two points.
     */
    private RmpManager rmpManager = null;
    /**
     * Copied from DATA_KEY_B_INVISIBLE_STYLEBOOK in prepare. When true, the stylebook, quest, item
     * list and calendar shortcuts are disabled.
     */
    private boolean inVisibleStylebook = false;
    /**
     * The constructor's context when it is an Activity, otherwise null. Used for the loading
     * indicator and for the invite-code notice.
     */
    private Activity owner;

    /**
     * Lays out the dialog once, based on screen width, then wires the buttons whose listeners
     * never change: close, block, left and center. The listener fields are instance initializers,
     * which Java runs right after super(context), so they are already set when wired here.
     */
    @SuppressLint("HandlerLeak")
    public ProfileDialog(final Context context) {
        super(context);
        this.owner = null;
        if (context instanceof Activity) {
            this.owner = (Activity) context;
        }
        setContentView(R.layout.pop_profile2);

        // Example: a 1080 px wide screen gives mFactorSW = 1080 / 640 = 1.6875.
        x_px = PC_Variables.getDisplayMetrics(null).screenWidth;
        mFactorSW = (x_px / 640.0f);
        fitLayoutBg();
        fitLayout();
        // The close button is given to the base class twice, once as a registered button and once
        // as the reference for the back key.
        registerButtons(R.id.i_btn_close);
        setBackbuttonRefButton(R.id.i_btn_close);
        findViewById(R.id.i_btn_block).setOnClickListener(blockButtonListener);
        findViewById(R.id.i_btn_left).setOnClickListener(leftButtonListener);
        findViewById(R.id.i_btn_center).setOnClickListener(centerButtonListener);
        editProfile = (EditText) findViewById(R.id.i_txt_comment);
        textNickname = (TextView) findViewById(R.id.i_txt_name);
        textColonyName = (TextView) findViewById(R.id.i_txt_planetname);
    }

    /**
     * Serializable holder for the id of the user whose profile is shown. prepare reads it from
     * userData2 and compares userId with the viewer's mid to choose between the cached own image
     * and a download. Talk and unfollow requests use it as the target.
     */
    public static class UserColonianIdSet implements Serializable {
        private static final long serialVersionUID = 1188690781769760912L;
        public int userId;

        public UserColonianIdSet(int userId) {
            this.userId = userId;
        }
    }

    @Override
    public void onAttachedToWindow() {
        DebugManager.printLog("..........ProfileDialog onAttachedToWindow............");
        super.onAttachedToWindow();
    }

    /**
     * Releases what prepare loaded: the RmpManager bitmaps, and abitmap when one is set.
     */
    @Override
    public void onDetachedFromWindow() {
        DebugManager.printLog("..........ProfileDialog onDetachedFromWindow............");
        super.onDetachedFromWindow();
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        // The full-body view is emptied before recycle() so it no longer holds a bitmap whose
        // pixels are freed.
        if (abitmap != null) {
            final ImageView imageView = (ImageView) findViewById(R.id.i_img_fullbody);
            if (imageView != null) {
                imageView.setImageBitmap(null);
                imageView.setImageDrawable(null);
            }
            abitmap.recycle();
        }
        // Pairs with the assignment near the end of prepare, so the director no longer points at a
        // dialog whose rmpManager is null.
        PocketColonyDirector.getInstance().profileDialog = null;
    }

    /**
     * Set in prepare from userData2. Read by the image choice, the new-follower badge rule,
     * sendMinimail and sendRequestFriendCancel.
     */
    private UserColonianIdSet idSet;

    /**
     * Fills the dialog for one profile. A null bundle returns before the base class sees it; a
     * missing ProfileM returns after super.prepare, leaving the layout defaults in place. Besides
     * ProfileM it reads two optional booleans, both defaulting to false: DATA_KEY_B_FROM_LAYER
     * chooses the own-profile empty message, and DATA_KEY_B_INVISIBLE_STYLEBOOK disables the
     * shortcut buttons.
     */
    @Override
    public void prepare(Bundle item) {

        if (item == null) {
            return;
        }
        super.prepare(item);
        info = (ProfileM) item.get(DATA_KEY_O_PROFILE);
        if (info == null) {
            return;
        }
        DebugManager.printLog("..........ProfileDialog prepare............");
        // loadBitmap must run first. It replaces rmpManager with a new manager for this window,
        // and every addSrcBitmap and addBackgroundBitmap below, including those in the setup
        // helpers, uses it.
        loadBitmap();
        mdir = PocketColonyDirector.getInstance();
        // userData2 comes from the base class and must hold a non-null UserColonianIdSet here,
        // because idSet.userId is read further down without a check.
        idSet = (UserColonianIdSet) this.userData2;
        setFavLevel(info.favLevel);
        textNickname.setText(info.nickname);
        // The friend mark is sized from screen width. On a 640 px screen it becomes 31 x 33 px
        // with 6 px right padding; for example 640 x 0.0496 = 31.7, truncated by the int cast.
        if (info.isFriendStatusFriend()) {
            final int screenW = PC_Variables.getDisplayMetrics(null).screenWidth;
            final ImageView view = (ImageView) this.findViewById(R.id.i_img_ico_tomo);
            view.setVisibility(View.VISIBLE);
            final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
            params.width = (int) (screenW * 0.0496d);
            params.height = (int) (screenW * 0.0531d);
            view.setLayoutParams(params);
            view.setPadding(0, 0, (int) (screenW * 0.0109d), 0);
        } else {
            this.findViewById(R.id.i_img_ico_tomo).setVisibility(View.GONE);
        }
        // A null or empty planet name falls back to the nickname plus の星, so nickname ABC gives
        // ABCの星. The edit-result handler applies the same rule.
        if (info.pname != null && info.pname.length() > 0) {
            textColonyName.setText(info.pname);
        } else {
            String cname = info.nickname + "の星";
            textColonyName.setText(cname);
        }
        // info.profile must be non-null here. Text made only of spaces counts as empty and shows
        // one of two placeholder strings, chosen by DATA_KEY_B_FROM_LAYER.
        if (!info.profile.trim().equals("")) {
            editProfile.setText(info.profile);
        } else {
            if (item.getBoolean(DATA_KEY_B_FROM_LAYER, false)) {
                editProfile.setText(R.string.m_nothing_profile_message_mine);
            } else {
                editProfile.setText(R.string.m_nothing_profile_message);
            }
        }
        // プロフィール情報ここまで

        rmpManager.addSrcBitmap(R.id.i_img_lv, R.drawable.icon_lv);
        // When the director's planet type has ordinal 5, the level label shows info.fishlv instead
        // of info.lv. A null planet type uses info.lv.
        if (mdir.getPlanetType() != null && mdir.getPlanetType().ordinal() == 5) {
            ((TextView) findViewById(R.id.i_txt_lv)).setText(String.valueOf(info.fishlv));
        } else {
            ((TextView) findViewById(R.id.i_txt_lv)).setText(String.valueOf(info.lv));
        }

        // 星座アイコンは星座IDの順に並んだ連番のリソースID
        final int starSignId = (info.starsignid - 1);
        // starsignid is 1-based: starsignid 1 uses the base resource id itself and starsignid 3
        // uses base + 2. A value outside the sequence lands on whatever resource has that id.
        rmpManager.addSrcBitmap(R.id.i_img_constellation, starSignId + 2131166769);
        ((TextView) findViewById(R.id.i_txt_constellation)).setText(info.starsignname);

        // 誕生日表示周り
        switch (info.birthdaypublicflag) {
            // birthdaypublicflag 9 always shows the birthday, 2 shows it only to friends and to
            // the owner, and any other value hides it. Hiding uses INVISIBLE rather than GONE, so
            // the row keeps its space and the layout does not move.
            case 9:
                // 常に公開
                findViewById(R.id.i_lay_birth).setVisibility(View.VISIBLE);
                rmpManager.addSrcBitmap(R.id.i_img_birth, R.drawable.icon_bd);
                ((TextView) findViewById(R.id.i_txt_birth)).setText(info.birthdaystring);
                break;

            case 2:
                // 友達及び自分のみ公開
                if (info.isFriendStatusFriend() || mdir.isMyId(info.mid)) {
                    findViewById(R.id.i_lay_birth).setVisibility(View.VISIBLE);
                    rmpManager.addSrcBitmap(R.id.i_img_birth, R.drawable.icon_bd);
                    ((TextView) findViewById(R.id.i_txt_birth)).setText(info.birthdaystring);
                } else {
                    findViewById(R.id.i_lay_birth).setVisibility(View.INVISIBLE);
                }
                break;

            default:
                // どれでもない:非公開
                findViewById(R.id.i_lay_birth).setVisibility(View.INVISIBLE);
                break;
        }
        // 変更すべきものの変更
        ((TextView) findViewById(R.id.i_txt_treename)).setText(info.treeitemname);

        // A non-empty invite code is shown with the l_profile_code format and made tappable;
        // onClick routes taps on it to onMyCodeClick, which copies it. Without a code the view is
        // GONE.
        if (info.invitecode != null && info.invitecode.length() > 0) {
            ((TextView) findViewById(R.id.i_txt_code)).setText(getString(R.string.l_profile_code, info.invitecode));
            findViewById(R.id.i_txt_code).setOnClickListener(this);
        } else {
            findViewById(R.id.i_txt_code).setVisibility(View.GONE);
        }
        // The tree image path is built from info.treeitemno, and findFromLocalWithoutCache loads
        // it from local storage into imgTree.
        cacheManager = ImageCacheManager.getInstance(owner);
        ImageView imgTree = (ImageView) findViewById(R.id.i_img_tree);
        cacheManager.findFromLocalWithoutCache(PC_ItemFolderPolicy.getImagePathTree(String.valueOf(info.treeitemno)), imgTree, null);

        // The placeholder goes in first, so it shows until the cached or downloaded image replaces
        // it.
        final ImageView imageView = (ImageView) findViewById(R.id.i_img_fullbody);
        rmpManager.addSrcBitmap(imageView, R.drawable.ico_na_profile);

        ((ImageView) findViewById(R.id.i_img_hill)).setBackgroundResource(R.drawable.bgi_profile_hill);

        final PocketColonyDirector pcDirector = PocketColonyDirector.getInstance();
        final int myMid = pcDirector.getMyMid();

        // For the viewer's own profile (idSet.userId equals the viewer's mid), the locally cached
        // image is read. Other users' images are fetched from the ProfileImgUtil URL. The options
        // show the same placeholder for an empty URL, a failure and while loading, decode at the
        // exact view size, and skip the memory cache.
        if (idSet.userId == myMid) {
            // 自分のプロフィール画像の場合はキャッシュを読みに行く
            cacheManager.getMyProfileImage("profile", imageView);
        } else {
            // 他人のプロフィール画像の場合はUniversalImageLoaderを利用して読み込む
            final DisplayImageOptions options = UniversalImageLoaderUtil.getDefaultDisplayImageOptionsBuilder()
                    .showImageForEmptyUri(R.drawable.ico_na_profile).showImageOnFail(R.drawable.ico_na_profile).showImageOnLoading(R.drawable.ico_na_profile)
                            // 正確なサイズで画像を取得
                    .imageScaleType(ImageScaleType.EXACTLY)
                            // 他人の画像なのでメモリにキャッシュはしない
                    .cacheInMemory(false).build();
            final String imageUrl = ProfileImgUtil.getUrl(idSet.userId, "profile");
            ImageLoader.getInstance().displayImage(imageUrl, imageView, options);
        }
        // These helpers read info and write through rmpManager, so they must stay after loadBitmap
        // and the info assignment.
        setupBottomButtons();
        setupBlockButton();
        setupFollowButton();

        inVisibleStylebook = item.getBoolean(DATA_KEY_B_INVISIBLE_STYLEBOOK, false);

        /**
         * スタイルブック
         */

        boolean styleBook = true;
        // Planet type ordinal 1 sets isHappyColonyScene. That disables the stylebook, quest and
        // item list shortcuts and the official-model button.
        boolean isHappyColonyScene = false;
        if (PocketColonyDirector.getInstance().getPlanetType() != null
                && PocketColonyDirector.getInstance().getPlanetType().ordinal() == 1) {
            isHappyColonyScene = true;
        }

        // Each menu switch defaults to true. It is only overridden when the startup data and its
        // menusetting both exist.
        if (mdir.getStartUpNoAuth() != null && mdir.getStartUpNoAuth().menusetting != null) {
            styleBook = mdir.getStartUpNoAuth().menusetting.stylebook;
        }

        // A shortcut is live only when the bundle has not asked to hide shortcuts, its menu switch
        // is on, and isHappyColonyScene is false. Otherwise it gets the _on background and is
        // disabled, and no listener is attached here.
        if (!inVisibleStylebook && styleBook && !isHappyColonyScene) {
            rmpManager.addBackgroundBitmap(R.id.i_btn_stylebook, R.drawable.btn_stylebook_off);
            findViewById(R.id.i_btn_stylebook).setOnClickListener(styleBookButtonListener);
            findViewById(R.id.i_btn_stylebook).setEnabled(true);
        } else {
            rmpManager.addBackgroundBitmap(R.id.i_btn_stylebook, R.drawable.btn_stylebook_on);
            findViewById(R.id.i_btn_stylebook).setEnabled(false);
        }
        // The dialog is registered with the director only after info is known; the early returns
        // above leave it unregistered.
        PocketColonyDirector.getInstance().profileDialog = this;

        /**
         * クエスト
         */

        boolean questr2 = true;
        if (mdir.getStartUpNoAuth() != null && mdir.getStartUpNoAuth().menusetting != null) {
            questr2 = mdir.getStartUpNoAuth().menusetting.questr2;
        }
        // The quest shortcut follows the same three-part rule, with menusetting.questr2 as its
        // switch.
        if (!inVisibleStylebook && questr2 && !isHappyColonyScene) {
            rmpManager.addBackgroundBitmap(R.id.i_btn_quest, R.drawable.btn_quest_off);
            findViewById(R.id.i_btn_quest).setOnClickListener(questInfoButtonListener);
            findViewById(R.id.i_btn_quest).setEnabled(true);

        } else {
            rmpManager.addBackgroundBitmap(R.id.i_btn_quest, R.drawable.btn_quest_on);
            findViewById(R.id.i_btn_quest).setEnabled(false);
        }

        /**
         * アイテムリスト
         */

        boolean item2BundleMenu = true;
        if (mdir.getStartUpNoAuth() != null && mdir.getStartUpNoAuth().menusetting != null) {
            item2BundleMenu = mdir.getStartUpNoAuth().menusetting.itemlist;
        }
        // The item list shortcut follows the same three-part rule, with menusetting.itemlist as
        // its switch.
        if (!inVisibleStylebook && item2BundleMenu && !isHappyColonyScene) {
            rmpManager.addBackgroundBitmap(R.id.i_btn_itemlist, R.drawable.btn_itemlist_off);
            findViewById(R.id.i_btn_itemlist).setOnClickListener(itemlistButtonListenr);
            findViewById(R.id.i_btn_itemlist).setEnabled(true);

        } else {
            rmpManager.addBackgroundBitmap(R.id.i_btn_itemlist, R.drawable.btn_itemlist_on);
            findViewById(R.id.i_btn_itemlist).setEnabled(false);

        }

        /**
         * カレンダー
         */

        boolean calendar = true;
        // The calendar switch is read from menusetting.itemlist. Unlike the other three shortcuts,
        // the calendar does not check isHappyColonyScene.
        if (mdir.getStartUpNoAuth() != null && mdir.getStartUpNoAuth().menusetting != null) {
            calendar = mdir.getStartUpNoAuth().menusetting.itemlist;
        }

        if (!inVisibleStylebook && calendar) {
            rmpManager.addBackgroundBitmap(R.id.i_btn_calendar, R.drawable.btn_calendar_off);
            findViewById(R.id.i_btn_calendar).setOnClickListener(calendarButtonListener);
            findViewById(R.id.i_btn_calendar).setEnabled(true);
        } else {
            rmpManager.addBackgroundBitmap(R.id.i_btn_calendar, R.drawable.btn_calendar_on);
            findViewById(R.id.i_btn_calendar).setEnabled(false);
        }

        /**
         * モデル
         */
        final Button modelButton = (Button) findViewById(R.id.i_btn_officialmodel);
        // The listener is attached in every case. Visibility only changes when the official model
        // is active; enabling depends only on modelphase and the scene check below.
        modelButton.setOnClickListener(officialModelButtonListener);
        // On the viewer's own profile the button is visible, with different images for the open
        // and private states. For other users it is visible only when open, and otherwise GONE so
        // its space is freed.
        if (info.isActiveOfficialModel()) {
            if (PocketColonyDirector.getInstance().isMyId(info.mid)) {
                modelButton.setVisibility(View.VISIBLE);
                // 自分の場合は公開フラグがOPENの場合のみ公開扱い
                if (info.isOpenPrivacyOfficialModel()) {
                    // 公開
                    rmpManager.addBackgroundBitmap(R.id.i_btn_officialmodel, R.drawable.btn_prof_model);
                } else {
                    // 非公開
                    rmpManager.addBackgroundBitmap(R.id.i_btn_officialmodel, R.drawable.btn_prof_model_privacy);
                }
            } else {
                // 他人の場合は公開の場合のみ
                if (info.isOpenPrivacyOfficialModel()) {
                    modelButton.setVisibility(View.VISIBLE);
                    rmpManager.addBackgroundBitmap(R.id.i_btn_officialmodel, R.drawable.btn_prof_model);
                } else {
                    // 非表示に。ボタンスペースを空ける
                    modelButton.setVisibility(View.GONE);
                }
            }
            // When the scene on top of the pushed-scene stack is the exchange scene, the button is
            // hidden whatever the rules above chose. The size check prevents peeking at an empty
            // stack.
            if (JNIInterface.mPushedSceneStack.size() > 0 && JNIInterface.mPushedSceneStack.peek() == ColonyInterfaceDef.ALI_SCENE_ID.SCENE_EXCHANGE) {
                modelButton.setVisibility(View.GONE);
            }
        }
        // A modelphase of 2 or more enables the button, so phase 1 leaves a visible button that
        // cannot be tapped. A hidden button is still enabled or disabled here.
        if (info.modelphase >= 2 && !isHappyColonyScene) {
            modelButton.setEnabled(true);
        } else {
            modelButton.setEnabled(false);
        }

        /**
         * フォロー関連
         */
        if (idSet.userId == myMid && info.followflg && info.hasnewfollower) {
            // The new-follower badge shows only on the viewer's own profile, when following is on
            // and the profile has hasnewfollower set.
            findViewById(R.id.i_img_badge).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.i_img_badge).setVisibility(View.GONE);
        }
    }

    /**
     * Chooses images for the three bottom buttons. The left and center buttons only get images
     * here; their listeners were wired in the constructor and check the same state when tapped.
     * The right button gets both an image and a listener, chosen from own versus other profile,
     * place type, whether the viewer is in their own room, the room owner, and sleep mode.
     */
    private void setupBottomButtons() {
        mdir = PocketColonyDirector.getInstance();
        final Button leftButton = (Button) findViewById(R.id.i_btn_left);
        final Button centerButton = (Button) findViewById(R.id.i_btn_center);
        final Button rightButton = (Button) findViewById(R.id.i_btn_right);
        // leftButtonの画像設定
        if (mdir.isMyId(info.mid)) {
            // 自分の場合
            rmpManager.addBackgroundBitmap(leftButton, R.drawable.btn_prof_edit);
        } else {
            // 他の人の場合
            if (info.isFriendStatusFriend()) {
                rmpManager.addBackgroundBitmap(leftButton, R.drawable.onetoone_btn_profile_1to1talk_off);
            } else {
                // None and suspended both offer a friend request. Follow and follower mean a
                // request is pending in one direction.
                if (info.isFriendStatusNone() || info.isFriendStausSupend()) {
                    // 友達になる
                    rmpManager.addBackgroundBitmap(leftButton, R.drawable.btn_prof_poketomo);
                } else {
                    // フレンドのステータスがfollowまたはfollowerのとき
                    if (info.isFriendStatusFollow()) {
                        // 友達を取り消し
                        rmpManager.addBackgroundBitmap(leftButton, R.drawable.btn_prof_ptcancel);
                    } else if (info.isFriendStatusFollower()) {
                        // 友達の申し込みを受け付ける
                        rmpManager.addBackgroundBitmap(leftButton, R.drawable.btn_prof_ptaccept);
                    } else {
                        // Any status not matched above gets the edit image.
                        rmpManager.addBackgroundBitmap(leftButton, R.drawable.btn_prof_edit);
                    }
                }
            }
        }
        // centerButtonの画像設定
        if (mdir.isMyId(info.mid)) {
            // 自分のプロフィールの時
            rmpManager.addBackgroundBitmap(centerButton, R.drawable.btn_prof_myboard);
        } else {
            rmpManager.addBackgroundBitmap(centerButton, R.drawable.btn_prof_board);
        }
        // rightButtonの設定
        if (!(mdir.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_HAPPYCOLO || mdir.isMyRoom()) || !mdir.isMyId(info.mid)) {
            // The outer test is false only for the viewer's own profile while in the happy colony
            // or in the own room; the last else handles that case. Here, an own profile seen
            // anywhere else offers the own colony. Another user's profile offers a colony visit
            // when seen from the own room, from a place owned by someone else, or from the
            // target's own place when that place is not a planet.
            if (!mdir.isMyRoom() && mdir.isMyId(info.mid)) {
                // 睡眠中は星訪問を無効にする
                if (mdir.getGoodSleepMode()) {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_mycolony_disabled);
                    // タッチを無効にする
                    rightButton.setEnabled(false);
                } else {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_mycolony);
                }
                // In sleep mode, setEnabled(false) is what blocks the tap; the listener is still
                // attached.
                rightButton.setOnClickListener(rightButtonToPlanetListener);
            } else if (mdir.isMyRoom() && !mdir.isMyId(info.mid)) {
                // ルームにいて他人のプロフィールの場合
                if (mdir.getGoodSleepMode()) {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_visitcolony_disabled);
                    // タッチを無効にする
                    rightButton.setEnabled(false);
                } else {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_visitcolony);
                }
                rightButton.setOnClickListener(rightButtonToPlanetListener);
            } else if (!mdir.isMyRoom() && mdir.getRoomMid() != info.mid) {
                // 睡眠中は星訪問を無効にする
                if (mdir.getGoodSleepMode()) {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_visitcolony_disabled);
                    // タッチを無効にする
                    rightButton.setEnabled(false);
                } else {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_visitcolony);
                }
                rightButton.setOnClickListener(rightButtonToPlanetListener);
            } else if (!mdir.isMyRoom() && mdir.getRoomMid() == info.mid && mdir.getPlaceType() != PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
                // 睡眠中は星訪問を無効にする
                if (mdir.getGoodSleepMode()) {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_visitcolony_disabled);
                    // タッチを無効にする
                    rightButton.setEnabled(false);
                } else {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_visitcolony);
                }
                rightButton.setOnClickListener(rightButtonToPlanetListener);
            } else {
                // Reached for another user's profile while standing on that user's planet (room
                // owner equals info.mid and place is PLANET). The button then offers a room visit
                // instead.
                rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_visitroom);
                rightButton.setOnClickListener(rightButtonToRoomListener);
            }
        } else {
            // The viewer's own profile while in the happy colony or the own room. With a PLANET
            // place type the button offers the own room; from the happy colony or a room it offers
            // the own colony.
            if (mdir.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_PLANET) {
                rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_myroom);
                rightButton.setOnClickListener(rightButtonToRoomListener);
            } else if (mdir.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_HAPPYCOLO || mdir.getPlaceType() == PocketColonyDirector.PLACE_TYPE.PLACE_TYPE_ROOM) {
                // ハッピィーコロもしくはルーム内にいる場合
                // 睡眠中は星訪問を無効にする
                if (mdir.getGoodSleepMode()) {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_mycolony_disabled);
                    // タッチを無効にする
                    rightButton.setEnabled(false);
                } else {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_mycolony);
                }
                rightButton.setOnClickListener(rightButtonToPlanetListener);
            } else {
                // スリープ中か
                if (mdir.getGoodSleepMode()) {
                    // Any other place type gets the own-colony image, or its disabled form in
                    // sleep mode, and no listener is attached here.
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_mycolony_disabled);
                    // タッチを無効にする
                    rightButton.setEnabled(false);
                } else {
                    rmpManager.addBackgroundBitmap(rightButton, R.drawable.btn_prof_mycolony);
                }
            }
        }
    }

    /**
     * The viewer's own profile gets the block-list image. For other users, both a normal block and
     * a complete block show the cancel image. Taps are handled in blockButtonListener.
     */
    private void setupBlockButton() {
        mdir = PocketColonyDirector.getInstance();
        final Button blockButton = (Button) findViewById(R.id.i_btn_block);
        if (mdir.getMyMid() == info.mid) {
            rmpManager.addBackgroundBitmap(blockButton, R.drawable.btn_prof_blocklist);
        } else {
            if (info.isBlock() || info.isCompleteBlock()) {
                rmpManager.addBackgroundBitmap(blockButton, R.drawable.btn_prof_blockcancel);
            } else {
                rmpManager.addBackgroundBitmap(blockButton, R.drawable.btn_prof_block);
            }
        }
    }

    /**
     * Sets up the follower and follow buttons. Text is cleared first so a button in its off state
     * shows only its image; live list buttons show a count in bottom-centred text.
     */
    private void setupFollowButton() {
        mdir = PocketColonyDirector.getInstance();
        btnFollower = (Button) findViewById(R.id.i_btn_follower);
        btnFollow = (Button) findViewById(R.id.i_btn_follow);

        // System users get off buttons, with one exception: the follower list stays available on
        // the viewer's own profile even when the viewer is a system user.
        final boolean isSystemUser = info.isSystemUser(info.usertype);
        final boolean isMySelf = ((mdir.getMyMid() == info.mid) ? true : false);

        /**
         * フォロワー
         */
        int id = -1;
        // 自分以外のシステムユーザには表示しない。
        btnFollower.setText("");
        if ((!isMySelf && isSystemUser) || info.isBlock() || info.isCompleteBlock() || !info.followflg) {
            id = R.drawable.btn_followerlist_off;
            btnFollower.setOnClickListener(null);

        } else {
            btnFollower.setOnClickListener(followerListListener);
            btnFollower.setText(getString(R.string.f_follow_count, info.followercount));
            btnFollower.setGravity(Gravity.BOTTOM | Gravity.CENTER);
            // Padding and text size scale with width. At 1080 px the padding is 7 x 1.6875 = 11 px
            // and the text is 1080 x 0.039 x 0.85 = 35 px.
            btnFollower.setPadding(0, 0, 0, (int) (7 * mFactorSW));
            btnFollower.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.85));
            id = R.drawable.btn_followerlist;
        }
        rmpManager.addBackgroundBitmap(btnFollower, id);

        /**
         * フォロー
         */
        btnFollow.setText("");
        // The follow button has no own-profile exception: any system user, any block, or following
        // turned off puts it in the off state.
        if (isSystemUser || info.isBlock() || info.isCompleteBlock() || !info.followflg) {
            id = R.drawable.btn_followlist_off;
            btnFollow.setOnClickListener(null);
        } else {

            if (isMySelf) {
                // 自分の場合
                id = R.drawable.btn_followlist;
                btnFollow.setOnClickListener(followListListener);
                btnFollow.setText(getString(R.string.f_follow_count, info.followcount));
                btnFollow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
                btnFollow.setPadding(0, 0, 0, (int) (7 * mFactorSW));
                btnFollow.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (x_px * FONT_RATE * 0.85));
            } else {
                // For other users, isfollow chooses remove or add. After a successful request,
                // changeFollowView swaps this pair without reloading the profile.
                if (info.isfollow) {
                    id = R.drawable.btn_removefollow;
                    btnFollow.setOnClickListener(removeFollowListener);
                } else {
                    // 非フォロー
                    id = R.drawable.btn_addfollow;
                    btnFollow.setOnClickListener(addFollowListener);
                }
            }
        }
        rmpManager.addBackgroundBitmap(btnFollow, id);
    }

    @Override
    public void finalize() {
    }

    /**
     * ブロックボタンクリック時の処理
     */
    private final View.OnClickListener blockButtonListener = new View.OnClickListener() {
        // On the viewer's own profile, opens the block list in CommonListActivity and closes the
        // dialog. Otherwise it requests the menu list for the target, and the result decides which
        // choices BlockOrUnfollowDialog offers.
        public void onClick(View v) {
            if (PocketColonyDirector.getInstance().isMyId(info.mid)) {
                // 自分専用のブロックリストを出す
                final Intent intent = new Intent(ProfileDialog.this.getOwnerActivity(), CommonListActivity.class);
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.BLOCK_LIST);
                ProfileDialog.this.getOwnerActivity().startActivity(intent);
                dismiss();
            } else {
                // ブロック機能呼び出し
                final MyBbsThread blockListThread = new MyBbsThread("/rpc/cgm/menulist");
                blockListThread.addParam("targetmid", info.mid);
                blockListThread.setCompleteListener(new PocketColonyListener(ProfileDialog.this.getOwnerActivity(), false) {
                    @Override
                    public void onCompleteAction(final JsonResultModel result) {
                        // The loading indicator is hidden first. The result is then handled on the
                        // UI thread; a failure becomes a notice built by ErrorMessageUtil.
                        if (ProfileDialog.this.owner != null) ((IAbsoluteActivity) ProfileDialog.this.owner).showLoading(false, "");
                        ProfileDialog.this.getOwnerActivity().runOnUiThread(() -> {
                            if (result.success) {
                                showBlockDialog(result);
                            } else {
                                final Bundle data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                                ProfileDialog.this.getOwnerActivity().showDialog(58764, data);
                            }
                        });
                    }

                    // onCompleteAction already handles the result, so this required override stays
                    // empty.
                    @Override
                    @Deprecated
                    protected void onComplete(final JsonResultModel result, final Object returnObject) {
                    }
                });
                // The thread is started before the loading indicator is shown.
                blockListThread.start();
                if (ProfileDialog.this.owner != null) ((IAbsoluteActivity) ProfileDialog.this.owner).showLoading(true, "");
            }
        }
    };

    /**
     * Casts the result data to Bbs2MenuList and passes it to BlockOrUnfollowDialog. The chosen
     * action sets a title, a message containing the nickname, and an action id for the
     * NotificationDialog, which also carries info.mid.
     */
    private void showBlockDialog(final JsonResultModel result) {
        final MyBbsM.Bbs2MenuList list = (MyBbsM.Bbs2MenuList) result.getResultData();
        BlockOrUnfollowDialog.show(getOwnerActivity(), info, list, (index) -> {
            String message = "";
            int actionId = 0;
            String title = "";
            switch (index) {
                case BLOCK:
                    title = getString(R.string.l_want_to_doblock_user);
                    message = getString(R.string.f_want_to_doblock_user, info.nickname);
                    actionId = 48761;
                    break;
                case UNBLOCK:
                    title = getString(R.string.l_want_to_unblock_user);
                    message = getString(R.string.f_want_to_unblock_user, info.nickname);
                    actionId = 48785;
                    break;
                case COMPLETEBLOCK:
                    title = getString(R.string.l_want_to_docompleteblock_user);
                    message = getString(R.string.f_want_to_docompleteblock_user, info.nickname);
                    actionId = 48784;
                    break;
                case UNCOMPLETEBLOCK:
                    title = getString(R.string.l_want_to_uncompleteblock_user);
                    message = getString(R.string.f_want_to_uncompleteblock_user, info.nickname);
                    actionId = 48786;
                    break;
                case UNFOLLOW:
                    title = getString(R.string.l_remove_friend);
                    message = getString(R.string.m_want_to_remove_friend2, info.nickname);
                    actionId = 48782;
                    break;
                default:
                    break;
            }
            final Bundle data = NotificationDialog.makeBundle(title, message, 2, actionId, Integer.valueOf(info.mid));
            // CLOSE shows nothing, and no dialog is shown once the owner activity is finishing.
            if (index != BlockOrUnfollowDialog.ButtonIndex.CLOSE && !getOwnerActivity().isFinishing()) {
                getOwnerActivity().showDialog(58764, data);
            }
        });
    }

    /**
     * フォロー解除
     */
    private final View.OnClickListener removeFollowListener = new View.OnClickListener() {
        public void onClick(View v) {
            addOrRemoveFollow(false);
        }
    };

    /***
     * フォローの追加
     */
    private final View.OnClickListener addFollowListener = new View.OnClickListener() {
        public void onClick(View v) {
            addOrRemoveFollow(true);
        }
    };

    /***
     * フォローリストの呼び出し
     */
    private final View.OnClickListener followListListener = new View.OnClickListener() {
        // The viewer's own follow list always opens. For another user, a follow count of 0 shows a
        // notice instead of an empty list.
        public void onClick(View v) {
            // 他人のフォローのカウントがゼロの場合はメッセージを出す
            if (mdir.isMyId(info.mid) || info.followcount != 0) {
                dismiss();
                ((IAbsoluteActivity) getOwnerActivity()).showFollowList(info.mid);
            } else {
                getOwnerActivity().showDialog(58764,
                        NotificationDialog.makeBundle("", getString(R.string.m_none_follow)));
            }
        }

    };

    /***
     * フォロワーリストの呼び出し
     */
    private final View.OnClickListener followerListListener = new View.OnClickListener() {
        // Same rule as the follow list, using followercount. changeFollowView keeps that count up
        // to date after follow changes, so removing the last follow leaves 0 and the next tap
        // shows the notice.
        public void onClick(View v) {
            // 他人のフォロワーのカウントが０の場合はメッセージを出す
            if (mdir.isMyId(info.mid) || info.followercount != 0) {
                dismiss();
                ((IAbsoluteActivity) getOwnerActivity()).showFollowerList(info.mid);
            } else {
                getOwnerActivity().showDialog(58764,
                        NotificationDialog.makeBundle("", getString(R.string.m_none_follower)));
            }
        }
    };

    /**
     * アイテムリストボタンクリック
     */
    private final View.OnClickListener itemlistButtonListenr = new View.OnClickListener() {

        // When a scene has been pushed and the top one is the exchange or SCENE_POKELAB scene, the
        // user is asked to confirm leaving. The confirmation bundle carries the mid and nickname.
        public void onClick(View v) {
            if (JNIInterface.mPushedSceneStack.size() > 0) {
                // 交換、ポケラボにいる時は遷移を確認させる

                String message = "";
                if (JNIInterface.mPushedSceneStack.peek() == ColonyInterfaceDef.ALI_SCENE_ID.SCENE_EXCHANGE) {
                    message = getString(R.string.f_want_to_goout_trade);
                } else if (JNIInterface.mPushedSceneStack.peek() == ColonyInterfaceDef.ALI_SCENE_ID.SCENE_POKELAB) {
                    message = getString(R.string.f_want_to_goout_pokelab);
                }

                if (!TextUtils.isEmpty(message)) {
                    final Bundle data = new Bundle();
                    data.putInt("mid", info.mid);
                    data.putString("nickname", info.nickname);

                    Bundle bundle = NotificationDialog.makeBundle("", message, 2, 48773, data);
                    // If the owner activity is finishing, the confirmation is skipped and the code
                    // falls through to open the item list at once.
                    if (!ProfileDialog.this.getOwnerActivity().isFinishing()) {
                        ProfileDialog.this.getOwnerActivity().showDialog(58764, bundle);
                        return;
                    }
                }
            }

            // Native code is told the move starts from the profile, then the dialog closes and the
            // owner activity opens the item list.
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MOVE_FROM_PROFILE.value(), "");
            dismiss();
            ((IAbsoluteActivity) getOwnerActivity()).showItemList(info.mid, info.nickname);
        }
    };
    /**
     * クエストボタンクリック
     */
    private final View.OnClickListener questInfoButtonListener = new View.OnClickListener() {

        // Same confirmation rule as the item list, with an action id of its own and a bundle that
        // carries mid and invitecode.
        public void onClick(View v) {
            if (JNIInterface.mPushedSceneStack.size() > 0) {
                // 交換、ポケラボにいる時は遷移を確認させる

                String message = "";
                if (JNIInterface.mPushedSceneStack.peek() == ColonyInterfaceDef.ALI_SCENE_ID.SCENE_EXCHANGE) {
                    message = getString(R.string.f_want_to_goout_trade);
                } else if (JNIInterface.mPushedSceneStack.peek() == ColonyInterfaceDef.ALI_SCENE_ID.SCENE_POKELAB) {
                    message = getString(R.string.f_want_to_goout_pokelab);
                }

                if (!TextUtils.isEmpty(message)) {
                    final Bundle data = new Bundle();
                    data.putInt("mid", info.mid);
                    data.putString("invitecode", info.invitecode);

                    Bundle bundle = NotificationDialog.makeBundle("", message, 2, 48772, data);
                    if (!ProfileDialog.this.getOwnerActivity().isFinishing()) {
                        ProfileDialog.this.getOwnerActivity().showDialog(58764, bundle);
                        return;
                    }
                }
            }

            // getStartUpNoAuth() and its versioninfo must be non-null here, although prepare
            // checks for null. The URL is webUrl plus the quest path plus the invite code as mc:
            // base W and code ABC give W/appevent/quest/gotochi/index.html?mc=ABC. The code is
            // appended without URL-encoding.
            final PocketColonyDirector dir = PocketColonyDirector.getInstance();
            String url = dir.getStartUpNoAuth().versioninfo.webUrl;
            StringBuilder sb = new StringBuilder();
            sb.append(url).append("/appevent/quest/gotochi/index.html").append("?mc=").append(info.invitecode);
            url = sb.toString();

            Intent intent = new Intent(ProfileDialog.this.getContext(), CustomWebViewActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("browsertype", 0);
            // A negative request code makes startActivityForResult act like startActivity, so no
            // result comes back.
            ProfileDialog.this.getOwnerActivity().startActivityForResult(intent, -1);

            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MOVE_FROM_PROFILE.value(), "");
            dismiss();
        }
    };

    /**
     * スタイルブックボタンクリック
     */
    private final View.OnClickListener styleBookButtonListener = v -> {

        // Same confirmation rule as the item list; the mid is passed as an Integer payload.
        if (JNIInterface.mPushedSceneStack.size() > 0) {
            // 交換、ポケラボにいる時は遷移を確認させる

            String message = "";
            if (JNIInterface.mPushedSceneStack.peek() == ColonyInterfaceDef.ALI_SCENE_ID.SCENE_EXCHANGE) {
                message = getString(R.string.f_want_to_goout_trade);
            } else if (JNIInterface.mPushedSceneStack.peek() == ColonyInterfaceDef.ALI_SCENE_ID.SCENE_POKELAB) {
                message = getString(R.string.f_want_to_goout_pokelab);
            }

            if (!TextUtils.isEmpty(message)) {
                // Unlike the item list and quest confirmations, the payload is the bare mid rather
                // than a Bundle.
                Bundle bundle = NotificationDialog.makeBundle("", message, 2, 48774, Integer.valueOf(info.mid));
                if (!ProfileDialog.this.getOwnerActivity().isFinishing()) {
                    ProfileDialog.this.getOwnerActivity().showDialog(58764, bundle);
                    return;
                }
            }
        }

        // {"closeparent": true} で呼び出し元のプロフィールも閉じる
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MOVE_FROM_PROFILE.value(), "{\"closeparent\":true}");
        dismiss();
        ((IAbsoluteActivity) getOwnerActivity()).showStyleBook(info.mid);
    };

    /**
     * カレンダーボタンクリック
     */
    private final View.OnClickListener calendarButtonListener = v -> {

        // Same confirmation rule again, with its own action id and an Integer mid payload.
        if (JNIInterface.mPushedSceneStack.size() > 0) {
            // 交換、ポケラボにいる時は遷移を確認させる

            String message = "";
            if (JNIInterface.mPushedSceneStack.peek() == ColonyInterfaceDef.ALI_SCENE_ID.SCENE_EXCHANGE) {
                message = getString(R.string.f_want_to_goout_trade);
            } else if (JNIInterface.mPushedSceneStack.peek() == ColonyInterfaceDef.ALI_SCENE_ID.SCENE_POKELAB) {
                message = getString(R.string.f_want_to_goout_pokelab);
            }

            if (!TextUtils.isEmpty(message)) {
                Bundle bundle = NotificationDialog.makeBundle("", message, 2, 48771, Integer.valueOf(info.mid));
                if (!ProfileDialog.this.getOwnerActivity().isFinishing()) {
                    ProfileDialog.this.getOwnerActivity().showDialog(58764, bundle);
                    return;
                }
            }
        }
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MOVE_FROM_PROFILE.value(), "");
        dismiss();
        ((IAbsoluteActivity) getOwnerActivity()).showCalendar(info.mid);
    };

    /**
     * モデルボタンクリック
     */
    private final View.OnClickListener officialModelButtonListener = v -> {

        // {"closeparent": true} で呼び出し元のプロフィールも閉じる
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MOVE_FROM_PROFILE.value(), "{\"closeparent\":true}");
        // This shortcut has no exchange or SCENE_POKELAB confirmation step and goes straight to
        // the model profile.
        dismiss();
        ((IAbsoluteActivity) getOwnerActivity()).showOfficialModelProfile(info.mid);
    };

    /**
     * Bitmap for the full-body view; onDetachedFromWindow recycles it when it is non-null.
     */
    private Bitmap abitmap = null;

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // uiに表示
            if (abitmap != null) {
                final ImageView imageView = (ImageView) findViewById(R.id.i_img_fullbody);
                imageView.setImageBitmap(abitmap);
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 画像の読み込み
     */
    private void loadBitmap() {

        // Clears any manager left from an earlier prepare before creating a new one, so bitmaps
        // from a previous profile are released.
        if (rmpManager != null) {
            rmpManager.clear();
            rmpManager = null;
        }
        rmpManager = new RmpManager(getContext(), getWindow());
        // Each row pairs a view id with the drawable set as that view's background.
        int[][] bgi = {{R.id.i_img_bg_lt, R.drawable.bgi_prof_lt}, {R.id.i_img_bg_mt, R.drawable.bgi_prof_mt}, {R.id.i_img_bg_rt, R.drawable.bgi_prof_rt},
                {R.id.i_img_bg_ml, R.drawable.bgi_prof_left}, {R.id.i_img_bg_mr, R.drawable.bgi_prof_right}, {R.id.i_txt_constellation, R.drawable.bgi_prof_level},
                {R.id.i_txt_lv, R.drawable.bgi_prof_level}, {R.id.i_txt_birth, R.drawable.bgi_prof_level}, {R.id.i_img_ico_tomo, R.drawable.ico_friend_mark},
                {R.id.i_txt_treename, R.drawable.bgi_prof_tree}, {R.id.i_txt_comment, R.drawable.bgi_prof_message}, {R.id.i_img_ico_planet, R.drawable.icon_colony},};
        rmpManager.addBackgroundBitmaps(bgi);

    }

    /**
     * Only the invite-code text is routed here, since it is the one view given this dialog as its
     * click listener.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.i_txt_code) {
            onMyCodeClick();
        }
    }

    /**
     * マイコードをクリップボードにコピー
     */
    private void onMyCodeClick() {
        // Copies the code to the clipboard and confirms with a notice. owner is used directly
        // here, so it must be the Activity that was passed to the constructor.
        final String invitecode = info.invitecode;
        ClipboardUtil.setText(getContext(), invitecode);
        final Bundle bundle = NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3));
        if (!owner.isFinishing()) {
            owner.showDialog(58764, bundle);
        }
    }

    /**
     * Scales views from a 640 px design. Sizes use either ratio times a design pixel value or
     * screen width times a fraction, and both are truncated to int. For example, at 1080 px the
     * close button becomes 121 x 131 px.
     */
    private void fitLayout() {
        final int screenW = PC_Variables.getDisplayMetrics(null).screenWidth;
        // ratio is the screen width over 640, so a 720 px screen gives 1.125.
        final double ratio = (screenW / 640.0F);
        /** Layout FrameLayout 参照用オブジェクト */
        final FrameLayout fr = (FrameLayout) this.findViewById(R.id.i_lay_pop_profile);
        /** LayoutParams 参照用オブジェクト */
        final ViewGroup.LayoutParams params = fr.getLayoutParams();
        // The popup frame takes 98.75% of screen width, for example 711 px on a 720 px screen.
        params.width = (int) (screenW * 0.9875d);
        fr.setLayoutParams(params);

        /** Layout LinearLayout 参照用オブジェクト */
        final LinearLayout li = (LinearLayout) this.findViewById(R.id.i_lay_pop);
        /** LayoutParams 参照用オブジェクト */
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) li.getLayoutParams();
        lp.setMargins(0, (int) (screenW * 0.0281d), 0, 0);
        li.setLayoutParams(lp);

        /* Layout 上部 LinearLayout */
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_top), (int) (15 * ratio), (int) (20 * ratio), 0, 0);

        /* Layout 上部 LinearLayout 星座の部分 */
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_constellation), (int) (7 * ratio), 0);
        TextView view = (TextView) this.findViewById(R.id.i_txt_constellation);

        view.setPadding((int) (0.06 * screenW), 0, (int) (screenW * 0.02d), 0);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, view, (int) (10 * ratio), 0, (int) (ratio * 185), (int) (40 * ratio));
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenW * FONT_RATE * 0.9));

        // 星座アイコン
        ImageView icon = (ImageView) this.findViewById(R.id.i_img_constellation);
        /** LayoutParams 参照用オブジェクト */
        final FrameLayout.LayoutParams constellationParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
        // Width and height are assigned the same value, so the icon stays square: 0.0813 x 720 =
        // 58 px.
        constellationParams.height = constellationParams.width = (int) (screenW * 0.0813d);
        icon.setLayoutParams(constellationParams);

        /* Layout 上部 LinearLayout レベルの部分 */
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_lv), (int) (15 * ratio), 0);
        view = (TextView) this.findViewById(R.id.i_txt_lv);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenW * FONT_RATE * 1.1));
        view.setPadding((int) (screenW * 0.04d), 0, (int) (screenW * 0.02d), 0);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, view, (int) (ratio * 150), (int) (40 * ratio));
        view = (TextView) this.findViewById(R.id.i_txt_birth);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenW * FONT_RATE * 1.1));
        view.setPadding((int) (screenW * 0.04d), 0, (int) (screenW * 0.02d), 0);
        LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, view, (int) (10 * ratio), 0, (int) (ratio * 165), (int) (40 * ratio));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_lv), (int) (48 * ratio), (int) (48 * ratio));
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_birth), (int) (48 * ratio), (int) (48 * ratio));

        /* 閉じるボタン */
        Button close = (Button) findViewById(R.id.i_btn_close);
        ViewGroup.LayoutParams bcParams = close.getLayoutParams();
        bcParams.width = (int) (screenW * 0.1125d);
        bcParams.height = (int) (screenW * 0.1219d);
        close.setLayoutParams(bcParams);

        /* 丘部分 */
        ImageView hill = (ImageView) this.findViewById(R.id.i_img_hill);
        bcParams = hill.getLayoutParams();
        bcParams.width = (int) (screenW * 0.9d);
        bcParams.height = (int) (screenW * 0.1719d);
        hill.setLayoutParams(bcParams);

        /* お気に入りレベル */
        ImageView fav = (ImageView) findViewById(R.id.i_img_favlevel);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, fav, (int) (50 * ratio), (int) (49 * ratio));
        LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, fav, (int) (30 * ratio), (int) (58 * ratio));

        ImageView tree = (ImageView) findViewById(R.id.i_img_tree);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, tree, (int) (60 * ratio), 0, 0, 0);
        /** LayoutParams 参照用オブジェクト */
        final FrameLayout.LayoutParams treeParams = (FrameLayout.LayoutParams) tree.getLayoutParams();
        // The tree image is square too: 0.4375 x 640 = 280 px on each side.
        treeParams.height = treeParams.width = (int) (screenW * 0.4375d);
        tree.setLayoutParams(treeParams);

        /* 中央 フルボディ */
        ImageView fullBody = (ImageView) findViewById(R.id.i_img_fullbody);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, fullBody, 0, (int) (20 * ratio), (int) (40 * ratio), 0);
        lp = (FrameLayout.LayoutParams) fullBody.getLayoutParams();
        lp.width = (int) (screenW * 0.664d);
        lp.height = (int) (screenW * 0.575d);
        fullBody.setLayoutParams(lp);

        // 自己紹介
        EditText profileText = (EditText) findViewById(R.id.i_txt_comment);
        profileText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenW * FONT_RATE));
        final LinearLayout.LayoutParams tparams = (LinearLayout.LayoutParams) profileText.getLayoutParams();
        tparams.width = (int) (screenW * 0.8563d);
        tparams.height = (int) (screenW * 0.275d);
        tparams.setMargins(0, (int) (screenW * 0.0183d), 0, (int) (screenW * 0.0229d));
        profileText.setLayoutParams(tparams);
        profileText.setPadding((int) (screenW * 0.02d), (int) (screenW * 0.02d), (int) (screenW * 0.02d), (int) (screenW * 0.02d));

        /* ボタン 3つ */
        Button left = (Button) findViewById(R.id.i_btn_left);
        LinearLayout.LayoutParams leftParams = (LinearLayout.LayoutParams) left.getLayoutParams();
        leftParams.width = (int) (screenW * 0.3156d);
        leftParams.height = (int) (screenW * 0.2156d);
        left.setLayoutParams(leftParams);

        Button center = (Button) findViewById(R.id.i_btn_center);
        LinearLayout.LayoutParams centerParams = (LinearLayout.LayoutParams) center.getLayoutParams();
        centerParams.width = (int) (screenW * 0.3125d);
        centerParams.height = (int) (screenW * 0.2156d);
        center.setLayoutParams(centerParams);

        Button right = (Button) findViewById(R.id.i_btn_right);
        LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) right.getLayoutParams();
        rightParams.width = (int) (screenW * 0.3156d);
        rightParams.height = (int) (screenW * 0.2156d);
        right.setLayoutParams(rightParams);

        /* ブロックボタン */
        Button blockBtn = (Button) findViewById(R.id.i_btn_block);
        FrameLayout.LayoutParams blockParams = (FrameLayout.LayoutParams) blockBtn.getLayoutParams();
        blockParams.width = (int) (screenW * 0.2938d);
        blockParams.height = (int) (screenW * 0.075d);
        blockParams.setMargins(0, 0, (int) (0.0438d * screenW), 0);
        blockBtn.setLayoutParams(blockParams);

        /* マイコード */
        TextView txt = (TextView) findViewById(R.id.i_txt_code);
        // A 28 px design size scaled to the screen: 28 x 1080 / 640 = 47.25, so 47 px.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (28 * screenW / 640f));

        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) txt.getLayoutParams();

        params2.setMargins((int) (0.0438d * screenW), 0, 0, 0);

        txt.setLayoutParams(params2);

        // 星名の位置
        FrameLayout inflateView = (FrameLayout) findViewById(R.id.i_lay_content);
        LinearLayout.LayoutParams frameParams = (LinearLayout.LayoutParams) inflateView.getLayoutParams();
        frameParams.setMargins((int) (0 * screenW), (int) (0.01 * screenW), 0, 0);
        inflateView.setLayoutParams(frameParams);

        // 星名の行
        LinearLayout inflateView2 = (LinearLayout) findViewById(R.id.i_lay_planetname);
        FrameLayout.LayoutParams frameParams2 = (FrameLayout.LayoutParams) inflateView2.getLayoutParams();
        frameParams2.setMargins((int) (0 * screenW), (int) (-0.02 * screenW), 0, 0);
        inflateView2.setLayoutParams(frameParams2);

        TextView planetText = (TextView) findViewById(R.id.i_txt_planetname);
        planetText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (1.0d * (screenW * FONT_RATE)));
        LinearLayout.LayoutParams planetTextParams = (LinearLayout.LayoutParams) planetText.getLayoutParams();
        planetTextParams.setMargins((int) (0.01 * screenW), 0, 0, 0);
        planetText.setLayoutParams(planetTextParams);

        ImageView planetIcon = (ImageView) findViewById(R.id.i_img_ico_planet);
        LinearLayout.LayoutParams planetIconParams = (LinearLayout.LayoutParams) planetIcon.getLayoutParams();
        planetIconParams.width = (int) (60 * ratio);
        planetIconParams.height = (int) (76 * ratio);
        planetIconParams.setMargins((int) (screenW * 0.04d), 0, 0, 0);
        planetIcon.setLayoutParams(planetIconParams);

        //　メインコンテナ
        final RelativeLayout baseView = (RelativeLayout) findViewById(R.id.i_lay_colonianname);
        // 　メインコンテナの位置を微調整
        FrameLayout.LayoutParams containerParams = (FrameLayout.LayoutParams) baseView.getLayoutParams();
        // The top margin is 6% of screen width; the left term is always zero.
        containerParams.setMargins((int) (0 * screenW / 100), (int) (0.06 * screenW), 0, 0);
        baseView.setLayoutParams(containerParams);
        // ネーム
        TextView name = (TextView) findViewById(R.id.i_txt_name);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (1.0 * (screenW * FONT_RATE)));
        // ツリー
        TextView treeText = (TextView) findViewById(R.id.i_txt_treename);
        LinearLayout.LayoutParams treeTextParams = (LinearLayout.LayoutParams) treeText.getLayoutParams();
        treeTextParams.width = (int) (0.5469d * screenW);
        treeTextParams.height = (int) (0.0625d * screenW);
        treeTextParams.setMargins((int) (0.0438d * screenW), 0, 0, 0);
        treeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (screenW * FONT_RATE * 0.9));
        treeText.setPadding((int) (0.0735d * screenW), 0, 0, 0);

        // 　カレンダー
        Button calendar = (Button) findViewById(R.id.i_btn_calendar);
        // The calendar uses FrameLayout params while the other three shortcuts use LinearLayout
        // params. All four are 127 x 126 design pixels, so 142 x 141 px at ratio 1.125.
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, calendar, (int) (ratio * 127), (int) (ratio * 126));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, calendar, (int) (20 * ratio), 0, 0, 0);

        // スタイルブック
        Button stylebook = (Button) findViewById(R.id.i_btn_stylebook);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, stylebook, (int) (ratio * 127), (int) (ratio * 126));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, stylebook, 0, 0, (int) (20 * ratio), 0);

        // クエスト
        Button quest = (Button) findViewById(R.id.i_btn_quest);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, quest, (int) (ratio * 127), (int) (ratio * 126));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, quest, 0, 0, (int) (20 * ratio), (int) (1 * 5 * ratio));

        // アイテムリスト
        Button itemlistAddButton = (Button) findViewById(R.id.i_btn_itemlist);
        LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, itemlistAddButton, (int) (ratio * 127), (int) (ratio * 126));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, itemlistAddButton, 0, 0, (int) (20 * ratio), (int) (1 * 5 * ratio));

        // ボタンエリア
        final View buttonArea = findViewById(R.id.i_lay_button);
        LayoutUtil.setPosition(LayoutUtil.LayoutType.LINEAR, buttonArea, -100000, (int) (1 * -5 * ratio));

        // 公式モデルボタン
        Button modelButton = (Button) findViewById(R.id.i_btn_officialmodel);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, modelButton, (int) (95 * ratio), (int) (114 * ratio));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, modelButton, (int) (25 * ratio), 0, 0, (int) (130 * ratio));

        // フォローボタン
        Button followView = (Button) this.findViewById(R.id.i_btn_follow);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, followView, (int) (247 * ratio), (int) (65 * ratio));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, followView, (int) (40 * ratio), (int) (10 * ratio), -100000, (int) (5 * ratio));

        // フォロワーボタン
        Button followerView = (Button) this.findViewById(R.id.i_btn_follower);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, followerView, (int) (247 * ratio), (int) (65 * ratio));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, followerView, -100000, (int) (10 * ratio), (int) (40 * ratio), (int) (5 * ratio));

        // フォローバッジ
        ImageView badge = (ImageView) findViewById(R.id.i_img_badge);
        LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, badge, (int) (52 * ratio), (int) (52 * ratio));
        LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, badge, -100000, -100000, (int) (25 * ratio), (int) (10 * ratio));
    }

    /**
     * Sizes the frame pieces around the popup using only the screen width.
     */
    private void fitLayoutBg() {
        // widthに対する比率
        final int w = PC_Variables.getDisplayMetrics(null).screenWidth;
        // h equals w, so heights are also fractions of the width. The top pieces are 0.0594 of the
        // width, for example 42 px at 720.
        final int h = w;

        /** ImageView LeftTop参照用オブジェクト */
        final ImageView ltImageView = (ImageView) findViewById(R.id.i_img_bg_lt);
        /** LayoutParams 参照用オブジェクト */
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ltImageView.getLayoutParams();
        lp.width = (int) (w * 0.0625d);
        lp.height = (int) (h * 0.0594d);
        ltImageView.setLayoutParams(lp);

        /** ImageView MiddleTop参照用オブジェクト */
        final ImageView mtImageView = (ImageView) findViewById(R.id.i_img_bg_mt);
        /** LayoutParams 参照用オブジェクト */
        lp = (LinearLayout.LayoutParams) mtImageView.getLayoutParams();
        lp.height = (int) (h * 0.0594d);
        mtImageView.setLayoutParams(lp);

        /** ImageView RightTop参照用オブジェクト */
        final ImageView rtImageView = (ImageView) findViewById(R.id.i_img_bg_rt);
        /** LayoutParams 参照用オブジェクト */
        lp = (LinearLayout.LayoutParams) rtImageView.getLayoutParams();
        lp.width = (int) (w * 0.0625d);
        lp.height = (int) (h * 0.0594d);
        rtImageView.setLayoutParams(lp);

        /* Layout ミドル LinearLayout */
        final LinearLayout mp = (LinearLayout) this.findViewById(R.id.i_lay_bg_mid);
        /** LayoutParams 参照用オブジェクト */
        lp = (LinearLayout.LayoutParams) mp.getLayoutParams();
        // The middle band is 1.25 times the width, for example 900 px on a 720 px screen.
        lp.height = (int) (w * 1.25d);
        mp.setLayoutParams(lp);

        /** ImageView MiddleLeft参照用オブジェクト */
        final ImageView mlImageView = (ImageView) findViewById(R.id.i_img_bg_ml);
        /** LayoutParams 参照用オブジェクト */
        lp = (LinearLayout.LayoutParams) mlImageView.getLayoutParams();
        lp.width = (int) (w * 0.0313d);
        mlImageView.setLayoutParams(lp);

        /** ImageView MiddleRight参照用オブジェクト */
        final ImageView mrImageView = (ImageView) findViewById(R.id.i_img_bg_mr);
        /** LayoutParams 参照用オブジェクト */
        lp = (LinearLayout.LayoutParams) mrImageView.getLayoutParams();
        lp.width = (int) (w * 0.0313d);
        mrImageView.setLayoutParams(lp);
    }

    /**
     * 左ボタンクリック時の処理
     */
    private final View.OnClickListener leftButtonListener = new View.OnClickListener() {
        // On the viewer's own profile, opens profile editing and passes a Messenger so the editor
        // can report changes to onApplyChangedProfileData while the dialog stays open. For other
        // users: a friend opens talk, none or suspended starts a request, follow cancels the sent
        // request, and follower accepts it. Any other status does nothing.
        public void onClick(View v) {
            if (mdir.isMyId(info.mid)) {
                // プロフィール編集モードに移動
                AdjustSDKEventHelper.getInstance().adjustSdkSendKpiPageViewProfileSelfEdit();

                final Intent intent = new Intent(getOwnerActivity(), CommonListActivity.class);
                intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.SETTING_EDIT_PROFILE);
                intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
                // イベント通知・受信を行う
                intent.putExtra("ba_direct", true);
                intent.putExtra("ba_hanlder", new Messenger(ProfileDialog.this.onApplyChangedProfileData));
                getOwnerActivity().startActivityForResult(intent, 37719);
            } else {

                if (info.isFriendStatusFriend()) {
                    // フレンドだった場合はトークを開始
                    sendMinimail();
                } else if (info.isFriendStatusNone() || info.isFriendStausSupend()) {
                    // 友達になる
                    sendRequestFriend();
                } else {
                    // フレンドのステータスがfollowまたはfollowerのとき
                    if (info.isFriendStatusFollow()) {
                        // 友達を取り消し
                        sendRequestFriendCancel();
                    } else if (info.isFriendStatusFollower()) {
                        // 友達の申し込みを受け付ける
                        sendRequestAllow();
                    }

                }
            }
        }
    };
    /**
     * トーク画面の呼び出し
     */
    private void sendMinimail() {

        // With the message service flag on, talk goes through CmsgServiceLocator, but only when
        // CocoDirector already knows the friend by mid string. Otherwise a notice explains that
        // the message could not be sent, and the dialog stays open.
        if (CmsgServiceLocator.getInstance().get_flag_cmsg_on()) {
            int mid = idSet.userId;
            CocoDirector cmsgDirector = CocoDirector.getInstance();
            if (cmsgDirector.findFriendByMidStr("" + mid) == null) {
                //  cmsg に 当該フレンドが登録されていない場合、送信不可
                Bundle bundle = NotificationDialog.makeBundle("", "相手がまだトークを始めていない可能性があるため、メッセージが送れませんでした。");
                if (getOwnerActivity().isFinishing()) {
                    return;
                }
                getOwnerActivity().showDialog(58764, bundle);
            } else {
                dismiss();
                Bundle b = new Bundle();
                b.putString("CMSG_2_POKETOMOMID", "" + mid);
                CmsgServiceLocator.getInstance().setStartUpBundle(b);
                CmsgServiceLocator.getInstance().startCmsg(getOwnerActivity());
            }
        } else {
            // With the flag off, a FriendItem built from idSet.userId, the nickname and
            // friendstatus opens OneToOneTalkActivity. The dialog is not dismissed on this path.
            final FriendM.FriendItem item = new FriendM.FriendItem();
            item.mid = idSet.userId;
            item.nickname = info.nickname;
            item.friendstatus = info.friendstatus;
            final Context context = getContext();
            context.startActivity(OneToOneTalkActivity.newIntent(context, item));
        }

    }

    /**
     * Closes the dialog and opens the board for info.mid, which is sent as both the user id and
     * the colonian id, along with the nickname.
     */
    private final View.OnClickListener centerButtonListener = v -> {
        dismiss();
        final Context context = getContext();
        final Intent intent = new Intent(context, BoardActivity.class);
        intent.putExtra("ba_userid", info.mid);
        intent.putExtra("ba_colonianid", info.mid);
        intent.putExtra("ba_nickname", info.nickname);
        context.startActivity(intent);
    };

    /**
     * A normal block stops the visit with a notice; a complete block is not checked here.
     */
    private final View.OnClickListener rightButtonToPlanetListener = v -> {
        if (info.isBlock()) {
            getOwnerActivity().showDialog(58764,
                    NotificationDialog.makeBundle("", "ブロック中のため、ブロックを解除してから訪問してください。"));
        } else {
            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MOVE_FROM_PROFILE.value(), "");
            // With the director's quest flag on, the visit goes through ServiceHelper. A local
            // broadcast of ACTION_CLOSE_ACTIVITY_IF_YOU_NEED then lets registered receivers close
            // their activity before the dialog is dismissed.
            if (PocketColonyDirector.__QUEST_FIX_2017_ENABLED) {
                ServiceHelper.doVisitPlanet(info.mid);

                // ActivityCommonをfinishする
                final Intent intent = new Intent(ACTION_CLOSE_ACTIVITY_IF_YOU_NEED);
                LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
                dismiss();
            } else {
                // Inside a lambda, this is the dialog, so the dialog closes before the owner
                // activity starts the move.
                this.dismiss();
                ((IAbsoluteActivity) getOwnerActivity()).loadToMoveToPlanet(info.mid, info.nickname);
            }
        }
    };

    /**
     * Unlike the planet path, there is no block check and no flag: it always visits through
     * ServiceHelper and sends the close broadcast.
     */
    private final View.OnClickListener rightButtonToRoomListener = v -> {
        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_MOVE_FROM_PROFILE.value(), "");

        ServiceHelper.doVisitRoom(info.mid);

        // ActivityCommonをfinishする
        final Intent intent = new Intent(ACTION_CLOSE_ACTIVITY_IF_YOU_NEED);
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
        dismiss();
    };

    /** プロフィール変更applyのシグナルを受け取る */
    @SuppressLint("HandlerLeak")
    private final Handler onApplyChangedProfileData = new Handler() {
        // Receives edit results through the Messenger from leftButtonListener. A null value leaves
        // its view as it is. A blank planet name falls back to the nickname plus の星 only when a
        // nickname came with it.
        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            String nickname = bundle.getString("CHANGED_NICKNAME");
            String planetName = bundle.getString("CHANGED_COLONYNAME");
            String profile = bundle.getString("CHANGED_PROFILE");

            if ((planetName == null || planetName.length() <= 0) && nickname != null) {
                planetName = nickname + "の星";
            }
            if (nickname != null) {
                textNickname.setText(nickname);
                DebugManager.printLog("## CHANAGED_NICKNAME : " + nickname);
            }

            if (planetName != null && planetName.length() > 0) {
                textColonyName.setText(planetName);
                DebugManager.printLog("## CHANGED_COLONYNAME : " + planetName);
            }

            if (profile != null) {
                editProfile.setText(profile);
                DebugManager.printLog("## CHANAGED_PROFILE : " + profile);
            }
        }

    };

    /**
     * Swaps the block button image without running prepare again. rmpManager must be non-null, so
     * this only works after prepare and before detach.
     */
    public void changeBlockView(boolean isBlock) {
        final Button blockButton = (Button) findViewById(R.id.i_btn_block);
        if (isBlock) {
            rmpManager.addBackgroundBitmap(blockButton, R.drawable.btn_prof_blockcancel);
        } else {
            rmpManager.addBackgroundBitmap(blockButton, R.drawable.btn_prof_block);
        }
    }

    // ダイアログ以外のどこかを押してもダイアログが終了する
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Compares the touch point with the decor view's hit rectangle. A touch outside it
        // dismisses the dialog and reports a close-button click to the listener with both user
        // data values, as the close button would.
        Rect dialog_bounds = new Rect();
        getWindow().getDecorView().getHitRect(dialog_bounds);
        if (!dialog_bounds.contains((int) event.getX(), (int) event.getY())) {
            // dialog以外のどこかを押した
            dismiss();
            if (mOnCommonDialogListener != null) {
                final Button closeButton = (Button) findViewById(R.id.i_btn_close);
                mOnCommonDialogListener.onButtonClick(closeButton, this.userData, this.userData2);
            }
        }
        // The event is still dispatched after dismiss, so the window handles it as usual.
        return super.dispatchTouchEvent(event);
    }

    /**
     * アンフォローが完了時に実行します。
     */
    public void onDidUnfollow() {
        // Handles an unfollow completed elsewhere. It tells the listener, resets the left button
        // to the friend-request image, and sets friendstatus to none so the next left tap sends a
        // request.
        if (mOnCommonDialogListener != null) {
            mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.FRIEND_FOLLOW, this.userData, this.userData2);
        }
        rmpManager.addBackgroundBitmap(findViewById(R.id.i_btn_left), R.drawable.btn_prof_poketomo);
        info.friendstatus = "none";

        refreshProfileDialog();
    }

    /**
     * 友達リクエストの取り消し
     */
    private void sendRequestFriendCancel() {

        // Cancels the sent request for idSet.userId. The completion runs on the UI thread. On
        // success it tells the listener, resets the left button and friendstatus, and tells native
        // code that the relationship changed.
        final IAbsoluteActivity activity = (IAbsoluteActivity) getOwnerActivity();
        FriendThread.unFollow(idSet.userId, new PocketColonyListener(getOwnerActivity(), false) {

            @Override
            protected void onComplete(final JsonResultModel result, final Object returnObject) {
                ProfileDialog.this.getOwnerActivity().runOnUiThread(() -> {

                    activity.showLoading(false, null);
                    Bundle data = null;
                    if (result.isSuccess()) {
                        if (mOnCommonDialogListener != null) {
                            mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.FRIEND_FOLLOW, ProfileDialog.this.userData, ProfileDialog.this.userData2);
                        }
                        rmpManager.addBackgroundBitmap(findViewById(R.id.i_btn_left), R.drawable.btn_prof_poketomo);
                        // ステータスを更新
                        info.friendstatus = "none";
                        // 各ボタンの状態変更
                        refreshProfileDialog();
                        data = NotificationDialog.makeBundle(getString(R.string.m_friend_deleting_request), getString(R.string.m_friend_request_delete),
                                1);
                        // For example, mid 123 gives {"mid":123}.
                        final String jsonText = String.format("{\"mid\":%d}", info.mid);
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PROFILEVIEW_DID_UPDATE_FRIEND_RELATIONSHIP.value(), jsonText);
                    } else {
                        data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                    }
                    // No notice is shown once the owner activity is finishing; the state changes
                    // above have already been made.
                    if (ProfileDialog.this.getOwnerActivity().isFinishing()) {
                        return;
                    }
                    ProfileDialog.this.getOwnerActivity().showDialog(58764, data);
                });
            }
        });

        // The loading indicator is shown after the request is issued, and the completion hides it.
        if (activity != null) {
            activity.showLoading(true, getString(R.string.m_friend_request_deleting));
        }
    }

    /**
     * 相手のフォロー依頼を許可
     */
    private void sendRequestAllow() {
        // 読み込み中マークを出す
        final IAbsoluteActivity activity = (IAbsoluteActivity) getOwnerActivity();
        // Accepts the other user's request, taking the target from userData2. The dialog is
        // dismissed right after the request is issued, so the completion only updates shared state
        // and shows its notice through the owner activity.
        FriendThread.follow(((UserColonianIdSet) this.userData2).userId, new PocketColonyListener(getOwnerActivity(), false) {

            @Override
            protected void onComplete(final JsonResultModel result, final Object returnObject) {
                ProfileDialog.this.getOwnerActivity().runOnUiThread(() -> {

                    // 読み込み中マークを消す
                    activity.showLoading(false, null);
                    Bundle data = null;
                    if (result.isSuccess()) {
                        if (mOnCommonDialogListener != null) {
                            mOnCommonDialogListener.onDialogEvent(OnCommonDialogListener.DialogEvent.FRIEND_FOLLOW, ProfileDialog.this.userData, ProfileDialog.this.userData2);
                        }
                        refreshProfileDialog();
                        data = NotificationDialog.makeBundle(getString(R.string.l_accept_received_request), getString(R.string.m_became_friend),
                                1);

                        //　木の実収穫不可解除
                        if (PocketColonyDirector.getInstance().getRoomMid() == ProfileDialog.this.userData && !PocketColonyDirector.getInstance().getCanHarvest()
                                && PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt > 0) {
                            // When the viewer is in the room of userData, harvesting is off, and
                            // the tree still has food, becoming friends turns harvesting on, sets
                            // the target planet's friendyn to Y, and tells native code that
                            // isFriend is true.
                            PocketColonyDirector.getInstance().setCanHarvest(true);
                            PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn = "Y";
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(), "{\"data\":{\"isFriend\":true}}");
                        }
                        final String jsonText = String.format("{\"mid\":%d}", info.mid);
                        JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PROFILEVIEW_DID_UPDATE_FRIEND_RELATIONSHIP.value(), jsonText);
                    } else {
                        data = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                    }
                    if (ProfileDialog.this.getOwnerActivity().isFinishing()) {
                        return;
                    }
                    ProfileDialog.this.getOwnerActivity().showDialog(58764, data);
                });
            }
        });
        if (activity != null) {
            activity.showLoading(true, getString(R.string.m_friend_sending_friend));
        }

        dismiss();
    }

    /**
     * 状態の変更
     */

    private void refreshProfileDialog() {
        final IAbsoluteActivity appliedActivity = (IAbsoluteActivity) getOwnerActivity();
    }

    /**
     * 友達リクエストメッセージ入力画面の呼び出し
     */
    private void sendRequestFriend() {

        // Copies the fields the request screen needs into a FriendItem, plays the request sound,
        // and opens InputFollowMessageActivity with request code 5 before closing the dialog.
        final FriendM.FriendItem item = new FriendM.FriendItem();
        item.mid = info.mid;
        item.friendstatus = info.friendstatus;
        item.nickname = info.nickname;
        item.starsignid = info.starsignid;
        item.starsignname = info.starsignname;

        // 友達申請のSE再生
        SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

        final Intent intent = new Intent(getOwnerActivity(), InputFollowMessageActivity.class);
        intent.putExtra("ba_user_info", item);
        getOwnerActivity().startActivityForResult(intent, 5);
        dismiss();
    }

    /**
     * Higher levels map to lower-numbered icons: 40 gives icon 1, 30 gives 2, 20 gives 3 and 10
     * gives 4. Any other value, such as 0 or 25, hides the icon but keeps its space.
     */
    public void setFavLevel(final int favLevel) {
        ImageView imageView = (ImageView) this.findViewById(R.id.i_img_favlevel);
        imageView.setVisibility(View.VISIBLE);
        switch (favLevel) {
            case 40:
                imageView.setBackgroundResource(R.drawable.icn_prof_favlevel_1);
                break;
            case 30:
                imageView.setBackgroundResource(R.drawable.icn_prof_favlevel_2);
                break;
            case 20:
                imageView.setBackgroundResource(R.drawable.icn_prof_favlevel_3);
                break;
            case 10:
                imageView.setBackgroundResource(R.drawable.icn_prof_favlevel_4);
                break;
            default:
                imageView.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * フォローの追加orフォロー解除
     *
     * @param isAdd trueで追加、falseで解除
     */
    private void addOrRemoveFollow(final boolean isAdd) {
        // Posts to addfollow or removefollow with targetmid. The completion hides the loading
        // indicator before switching to the UI thread. Success swaps the button through
        // changeFollowView; failure shows a notice.
        String url;
        if (isAdd) {
            url = "/rpc/follow/addfollow";
        } else {
            url = "/rpc/follow/removefollow";
        }

        final FollowThread thread = new FollowThread(url);
        thread.addParam("targetmid", info.mid);
        thread.setCompleteListener(new PocketColonyListener(getOwnerActivity(), false) {
            @Override
            protected void onComplete(final JsonResultModel result, final Object returnObject) {
                // The owner check matters because owner is null when the dialog was built from a
                // non-Activity context.
                if (ProfileDialog.this.owner != null) ((IAbsoluteActivity) ProfileDialog.this.owner).showLoading(false, "");
                if (result.success) {
                    ProfileDialog.this.getOwnerActivity().runOnUiThread(() -> changeFollowView(isAdd));
                } else {
                    ProfileDialog.this.getOwnerActivity().runOnUiThread(() -> {
                        final Bundle bundle = NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result));
                        ProfileDialog.this.getOwnerActivity().showDialog(58764, bundle);
                    });
                }
            }

        });
        thread.start();
        if (owner != null) ((IAbsoluteActivity) owner).showLoading(true, "");
    }

    /**
     * フォローボタンとフォロワー数の表示を切り替える
     *
     * @param isAdd trueでフォロー追加後、falseでフォロー解除後
     */
    private void changeFollowView(final boolean isAdd) {
        // Swaps the follow button to the opposite action and adjusts the shown follower count by
        // one, without asking the server again. Nothing is done once the dialog has left the window.
        if (rmpManager == null) {
            return;
        }
        // btnFollower is the field set in setupFollowButton, so the count it shows comes from
        // info.followercount after this change.
        btnFollow = (Button) findViewById(R.id.i_btn_follow);
        int resId = -1;
        int messageResId = -1;
        if (isAdd) {
            resId = R.drawable.btn_removefollow;
            rmpManager.addBackgroundBitmap(btnFollow, resId);

            btnFollow.setOnClickListener(removeFollowListener);

            messageResId = R.string.m_add_follow;
            info.followercount++;

        } else {
            resId = R.drawable.btn_addfollow;
            rmpManager.addBackgroundBitmap(btnFollow, resId);

            btnFollow.setOnClickListener(addFollowListener);

            messageResId = R.string.m_remove_follow;
            info.followercount--;
            // Clamping keeps the count from going below zero: removing with a count of 0 gives -1,
            // which is reset to 0.
            if (info.followercount < 0) {
                info.followercount = 0;
            }
        }
        // The follower text is refreshed before the notice, and the notice message is formatted
        // with the user's nickname.
        btnFollower.setText(getString(R.string.f_follow_count, info.followercount));
        getOwnerActivity().showDialog(58764,
                NotificationDialog.makeBundle("", getString(messageResId, info.nickname)));
    }
}
