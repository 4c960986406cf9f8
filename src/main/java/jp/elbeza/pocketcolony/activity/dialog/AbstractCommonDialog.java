/*
 * Base class for the app's custom dialogs, with a factory that maps integer dialog IDs to concrete
 * subclasses. createDialog builds the subclass for a DID_ constant, sets cancelability for some
 * types, and attaches the caller's listener. Each instance has no title bar and a transparent
 * window background. prepare loads two pieces of user data from a Bundle. Buttons wired through
 * registerButtons, and onCloseProc, dismiss the dialog and report the click with that user data to
 * the listener. The back key can be redirected to act like a chosen button. The POP_REQ_ constants
 * are request IDs that this class only defines.
 */
package jp.elbeza.pocketcolony.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;

public abstract class AbstractCommonDialog extends Dialog {
    
    /**
     * onButtonClick is called by clickListener and onCloseProc with the dialog's userData pair;
     * onDialogEvent is not called anywhere in this class.
     */
    public interface OnCommonDialogListener {
        
        public enum DialogEvent    {
            FRIEND_FOLLOW,
            FRIEND_FOLLOW_CANCEL,
            INNER_LINK,
            CLOSE_DONA_STAGE
        }
	
        public void onDialogEvent(DialogEvent type, int id, Object data);
        public void onButtonClick(View srcBtn, int id, Object data);
    }
	
	private static final String TAG = AbstractCommonDialog.class.getSimpleName();
	
	/**
	 * userData and userData2 are filled by prepare and passed back unchanged on every button
	 * click, so the listener can tell what the dialog was opened for.
	 */
	protected int userData;
	protected Object userData2 = null;
	protected ImageCacheManager cacheManager;
	
	/**
	 * A null value keeps the default Dialog back-key behavior; otherwise it holds the ID of the
	 * view whose click the back key imitates.
	 */
	private Integer mBackbuttonRefButtonId = null;
	
	/**
	 * ダイアログタイプ
	 */
	private static final int DID_BASE = 58760;
	/**
	 * Dialog IDs are offsets from DID_BASE; for example, DID_NOTIFICATION is 58760 + 4 = 58764.
	 * Every ID used as a case in createDialog must stay distinct, because Java rejects duplicate
	 * case labels.
	 */
	public static final int DID_NONE = DID_BASE;
	public static final int DID_NOTIFICATION = DID_BASE + 4;
	public static final int DID_PROFILE = DID_BASE + 8;
	public static final int DID_CAUTION = DID_BASE + 13;
	public static final int DID_BUY_GACHA = DID_BASE + 14;
	public static final int DID_BUY_LUCKY_GACHA = DID_BASE + 15;
	public static final int DID_LUCKY_GACHA_RESULT = DID_BASE + 16;
	public static final int DID_NOTI_VALID_NO_CANCELABLE = DID_BASE + 48;
	public static final int DID_GACHA_RESULT = DID_BASE + 49;
	public static final int DID_MAIL_INFO = DID_BASE + 26;
	public static final int DID_NOTIFICATION_NO_CANCELABLE = DID_BASE + 27;
	public static final int DID_DAILYSHOP_DETAIL = DID_BASE + 38;
	public static final int DID_DAILYSHOP_GIFT = DID_BASE + 39;
	public static final int DID_LUCKYBAG_RESULT = DID_BASE + 36;
	public static final int DID_BOARD_DELETED_THREAD = DID_BASE + 35;
	public static final int DID_RECEIVED_ALL_DONA = DID_BASE + 32;
	public static final int DID_NOTIFICATION_RANKING_LIST_ERROR = DID_BASE + 34;
	public static final int DID_RANKING_DONA_PRESENT = DID_BASE + 29;
	public static final int DID_RANKING_FRIEND_DESC = DID_BASE + 30;
	public static final int DID_WELCOME_BACK = DID_BASE + 53;
	public static final int DID_NOTIFICATION_VARIABLE = DID_BASE + 23;
	public static final int DID_NOTIFICATION_VARIABLE_NO_CANCELABLE = DID_BASE + 69;
	public static final int DID_POLICY_CONFIRM = DID_BASE + 55;
	public static final int DID_BUY_SEED = DID_BASE + 45;	//58805
	public static final int DID_INVITE_REVIEW = DID_BASE + 46;
	public static final int DID_WEB_BROWSER = DID_BASE + 47;
	public static final int DID_FRIEND_INVITATION_QRHURU_TYPE = DID_BASE + 51;	//58811
	public static final int DID_FRIEND_INVITATION_ETC_TYPE = DID_BASE + 52;
	public static final int DID_DONA_STAGE = DID_BASE + 58;	//58818
	public static final int DID_BILLING_SUCCESS = DID_BASE + 59;
	public static final int DID_FRIEND_RANKING_DONA_SEND = DID_BASE + 60;
	public static final int DID_NPC_AS_FRIEND = DID_BASE + 61;
	public static final int DID_POLICY_AGREE = DID_BASE + 62;
	public static final int DID_POLICY_RECONFIRM = DID_BASE + 63;
	public static final int DID_ONETOONETALK_TERM = DID_BASE + 64;
	public static final int DID_FULLSCREEN_WEB_BROWSER = DID_BASE + 65;
	public static final int DID_FULLSCREEN_WEB_BROWSER_GAME = DID_BASE + 66;
	public static final int DID_FULLSCREEN_NOTIFICATION = DID_BASE + 56;
	public static final int DID_FULLSCREEN_WEB_BROWSER_GAME_EX = DID_BASE + 70;
	public static final int DID_POKESHOW_DETAIL = DID_BASE + 67;
	public static final int DID_BBS2_POLICY_CONFIRM = DID_BASE + 68;
	public static final int DID_FULLSCREEN_OSIRASE  = DID_BASE + 72;
	public static final int DID_TWITTER_CONFIRM  = DID_BASE + 71;
	
	public static final int DID_UI_SELECT  = DID_BASE + 57;
	
	/**
	 * Request IDs are offsets from 48760; for example, POP_REQ_BLOCK_USER is 48761.
	 */
	private static final int POP_REQ_BASE = 48760;
	public static final int POP_REQ_BLOCK_USER = POP_REQ_BASE + 1;
    public static final int POP_REQ_REMOVE_BLOCK = POP_REQ_BASE + 2;
	public static final int POP_REQ_BLOCK_MODIFY_CONFIRMED = POP_REQ_BASE + 3;
	public static final int POP_REQ_UNBLOCK_MODIFY_CONFIRMED = POP_REQ_BASE + 5;
	public static final int POP_REQ_REMOVE_BLOCK_SET = POP_REQ_BASE + 7;
	public static final int POP_REQ_GACHA_CONFIRMED = POP_REQ_BASE + 8;
	public static final int POP_REQ_REMOVE_COMMENT = POP_REQ_BASE + 9;
	public static final int POP_REQ_SHAREPHOTO = POP_REQ_BASE + 10;
	public static final int POP_REQ_GOOUT_TRADE_FOR_CALENDAR = POP_REQ_BASE + 11;
	public static final int POP_REQ_GOOUT_TRADE_FOR_QUEST = POP_REQ_BASE + 12;
	public static final int POP_REQ_GOOUT_TRADE_FOR_ITEMLIST = POP_REQ_BASE + 13;
	public static final int POP_REQ_GOOUT_TRADE_FOR_STYLEBOOK = POP_REQ_BASE + 14;
	public static final int POP_REQ_REPORT_CONFIRM = POP_REQ_BASE + 15;
	public static final int POP_REQ_UNMUTE_CONFIRM = POP_REQ_BASE + 16;
	public static final int POP_REQ_UNMUTE_CONFIRM_TOP = POP_REQ_BASE + 17;
	/**
	 * These two values are plain 31 and 32 and are not offset from POP_REQ_BASE.
	 */
	public static final int POP_REQ_MOVE_COMPLETE_BLOCK = 31;
	public static final int POP_REQ_MOVE_BLOCK = 32;
	
	
	public static final int POP_REQ_SETTING_GACHAROOM_FAILED = POP_REQ_BASE + 23;
	public static final int POP_REQ_UNBLOCK_USER = POP_REQ_BASE + 25;
	public static final int POP_REQ_UNCOMPLETEBLOCK_USER = POP_REQ_BASE + 26;
	public static final int POP_REQ_COMPLETEBLOCK_USER = POP_REQ_BASE + 24;
	
	public static final int POP_REQ_COMPLETE_BLOCK_MODIFY_CONFIRMED = POP_REQ_BASE + 27;
	public static final int POP_REQ_COMPLETE_UNBLOCK_MODIFY_CONFIRMED = POP_REQ_BASE + 28;
	public static final int POP_REQ_BLOCK_USER_BBS2 = POP_REQ_BASE + 18;
	public static final int POP_REQ_BLOCK_REMOVE_BBS2 = POP_REQ_BASE + 19;
	public static final int POP_REQ_COMPLETE_BLOCK_USER_BBS2 = POP_REQ_BASE + 29;
	public static final int POP_REQ_COMPLETE_BLOCK_REMOVE_BBS2 = POP_REQ_BASE + 30;
	public static final int POP_REQ_UNFOLLOW_USER = POP_REQ_BASE + 22;
	
	// ソーシャル関連
	public static final int POP_TWITER_CONFIRM = POP_REQ_BASE + 20;
	public static final int POP_TWITER_CHANGE_ACCOUNT_CONFIRM = POP_REQ_BASE + 21;

	/**
	 * Bundle keys for dialog data; prepare in this class reads only DATA_KEY_USER_DATA and
	 * DATA_KEY_USER_DATA2.
	 */
	public static final String DATA_KEY_VIEW_TYPE = "viewtype";
	public static final String DATA_KEY_I_ID = "id";	
	public static final String DATA_KEY_O_CONTENT = "content";
	public static final String DATA_KEY_USER_DATA= "userdata";
	public static final String DATA_KEY_USER_DATA2= "userdata2";
	public static final String DATA_KEY_BBS_TYPE = "bbstype";		/**< BBSの種類 */
	
	protected OnCommonDialogListener mOnCommonDialogListener;
	
	/* Cancelボタンや背面処理等、各ダイアログで個別に実装しない処理のリファレンスになるViewID */
	protected void setBackbuttonRefButton(Integer button) {
		this.mBackbuttonRefButtonId = button; 
	}
	
	/**
	 * ダイアログを生成する
	 */
	public static AbstractCommonDialog createDialog(Context context, int type, OnCommonDialogListener listener) {
		// Builds the dialog for a DID_ constant, or returns null for an ID with no case here, such
		// as DID_NONE or DID_UI_SELECT.
		AbstractCommonDialog dialog = null;
		switch (type) {
		case DID_PROFILE:
			dialog = new ProfileDialog(context);
			break;

		case DID_NOTIFICATION:
			dialog = new NotificationDialog(context);
			break;
		case DID_CAUTION:
			dialog = new CautionDialog(context);
			break;
		case DID_BUY_GACHA:
			dialog = new BuyGachaDialog(context);
			break;
		case DID_BUY_LUCKY_GACHA:
			dialog = new BuyLuckyGachaDialog(context);
			break;
		case DID_LUCKY_GACHA_RESULT:
			dialog = new LuckyGachaResultDialog(context);
			break;
		case DID_NOTI_VALID_NO_CANCELABLE:
			dialog = new ValidInviteNotificationDialog(context);
			break;
		case DID_GACHA_RESULT:
			dialog = new GachaResultDialog(context);
			break;
		case DID_MAIL_INFO:
			dialog = new MailInfoDialog(context);
			break;
		case DID_NOTIFICATION_NO_CANCELABLE:
			dialog = new NotificationDialog(context);
			// Same class as DID_NOTIFICATION; the only difference is that back and outside touches
			// cannot cancel it.
			dialog.setCancelable(false);
			break;
		case DID_DAILYSHOP_DETAIL:
			dialog = new DailyShopDetailDialog(context);
			break;
			
		case DID_DAILYSHOP_GIFT:
			dialog = new DailyShopGiftDialog(context);
			break;	
			
			
		case DID_LUCKYBAG_RESULT:
			dialog = new LuckyBagResultDialog(context);
			dialog.setCancelable(false);
			break;
			
		case DID_RANKING_FRIEND_DESC:
			dialog = new FriendRankingDescDialog(context);
			break;
        case DID_NOTIFICATION_VARIABLE:
            dialog = new NotificationVariableDialog(context);
            break;
        case DID_NOTIFICATION_VARIABLE_NO_CANCELABLE:
        	dialog = new NotificationVariableDialog(context);
        	dialog.setCancelable(false);
        	break;
        case DID_POLICY_CONFIRM:
            dialog = new PolicyConfirmDialog(context);
            break;
        case DID_BUY_SEED:
			dialog = new BuySeedDialog(context);
			break;
			
		case DID_INVITE_REVIEW:
			dialog = new InviteReviewDialog(context);
			break;
		case DID_WEB_BROWSER:
			dialog = new WebBrowserDialog(context, false);
			break;
        case DID_FRIEND_INVITATION_QRHURU_TYPE:
			dialog = new FriendInvitaionTypeQrHuruDialog(context);
			break;
        case DID_FRIEND_INVITATION_ETC_TYPE:
			dialog = new FriendInvitationEtcDialog(context);
			break;
        case DID_WELCOME_BACK:
            dialog = new WelcomBackDialog(context);
            break;
        case DID_DONA_STAGE:
			dialog = new DonaStageDialog(context);
			break;
        case DID_BILLING_SUCCESS:
			dialog = new BillingSuccessDialog(context);
			break;
        case DID_FRIEND_RANKING_DONA_SEND:
			dialog = new FriendRankingSendDonaDialog(context);
			break;
        case DID_NPC_AS_FRIEND:
			dialog = new NpcAsFriendDialog(context);
			break;
        case DID_POLICY_AGREE:
        	dialog = new PolicyAgreeDialog(context);
        	dialog.setCancelable(false);
			break;
        case DID_POLICY_RECONFIRM:
        	dialog = new PolicyReconfirmDialog(context);
        	break;
        	
        case DID_ONETOONETALK_TERM:
        	dialog = new OneToOneTalkAgreeTermsDialog(context);
        	break;
        case DID_FULLSCREEN_WEB_BROWSER:
        	dialog = new WebBrowserDialog(context, true);
        	break;
        case DID_FULLSCREEN_WEB_BROWSER_GAME:
        	dialog = new WebBrowserGameDialog(context, true, false);
        	// Both web game variants are stored in the director singleton; the third constructor
        	// argument is what tells the EX variant apart.
        	PocketColonyDirector.getInstance().setWebGameDialog((WebBrowserGameDialog)dialog);
        	break;
        case DID_FULLSCREEN_WEB_BROWSER_GAME_EX:    // 多分、ゲーム用のダイアログ
            dialog = new WebBrowserGameDialog(context, true, true);
            PocketColonyDirector.getInstance().setWebGameDialog((WebBrowserGameDialog)dialog);
            break;
            
        // With no break, DID_FULLSCREEN_NOTIFICATION falls through, so both IDs build a
        // FullScreenNotificationDialog.
        case DID_FULLSCREEN_NOTIFICATION:
        	
        case DID_FULLSCREEN_OSIRASE:
			dialog = new FullScreenNotificationDialog(context);
			break;	
        case DID_POKESHOW_DETAIL:
    		dialog = new PokeshowDetailDialog(context);
    		break;	
    		
        case DID_BBS2_POLICY_CONFIRM:
            dialog = new Bbs2PolicyDialog(context);
            break;
        case DID_TWITTER_CONFIRM:
        	dialog = new TwitterConfirmDialog(context);
        	break;
		default:
			// Returning here skips the listener assignment, so callers must check for null.
			return null;
		}
		// The listener is set only after construction, so subclass constructors cannot use
		// mOnCommonDialogListener.
		dialog.mOnCommonDialogListener = listener;
		
		return dialog;
	}

	public AbstractCommonDialog(Context context) {
		super(context);
		// Android requires the window feature to be requested before the content view is set, so
		// this runs first in the constructor, before any subclass sets its layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// The transparent background lets the layout's own shape and margins show instead of the
		// default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	protected String getString(int id) {
		return getContext().getResources().getString(id);
	}
	
	protected String getString(int id, Object...format) {
		return getContext().getResources().getString(id, format);
	}
	
	/**
	 * Call this only after the content view is set: findViewById returns null for an ID it cannot
	 * find, and the setOnClickListener call would then throw.
	 */
	protected void registerButtons(int ...viewIDs) {
		for (int id : viewIDs) {
			findViewById(id).setOnClickListener(clickListener);
		}
	}
	
	/**
	 * Dismisses the dialog first and then reports the clicked view with userData and userData2.
	 */
	protected View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			dismiss();
			
			if(mOnCommonDialogListener != null) {
				mOnCommonDialogListener.onButtonClick(view, userData, userData2);
			}
		}
	};

	/**
	 * A null bundle leaves the earlier values in place. A bundle without the keys yields 0 for
	 * userData and null for userData2, as Bundle does for missing keys.
	 */
	public void prepare(Bundle data) {
		if(null == data) {
			return;
		}
		
		userData = data.getInt(DATA_KEY_USER_DATA);
		userData2 = data.get(DATA_KEY_USER_DATA2);
	}
	
	
	@Override
	public void onAttachedToWindow() {
		// The image cache is fetched once, on the first attach, using the owner activity.
		if(cacheManager == null) {
			cacheManager = ImageCacheManager.getInstance(getOwnerActivity());
		}
		super.onAttachedToWindow();
	}
	
	/**
	 * Runs the same dismiss-then-notify sequence as clickListener, for code that calls it
	 * directly.
	 */
	public void onCloseProc(View view) {
		dismiss();
		if(mOnCommonDialogListener != null) {
			mOnCommonDialogListener.onButtonClick(view, userData, userData2);
		}
	}
	
	@Override
	public void finalize() {
	}
	
	/* 共通で実装されているポップアップボタンに関しては、ここに通知がくる */
	public boolean handlePopupButtons(View view, int userData, Object userData2) {
		return false;
	}

	@Override
	public void onBackPressed() {
		// Without a reference button, back behaves as in a plain Dialog.
		if (mBackbuttonRefButtonId == null) {
			super.onBackPressed();
			return;
		}
		View button = findViewById(mBackbuttonRefButtonId);
		// If the reference view is not in the layout, the back key does nothing and the dialog
		// stays open.
		if (button == null) {
			return;
		}
		// A disabled reference button also blocks the back key; an enabled one goes through
		// clickListener, so the listener sees the same click as a real tap.
		if (button.isEnabled()) {
			clickListener.onClick(button);
		}
	}
	
}
