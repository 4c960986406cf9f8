/*
 * Builds and runs a four-tab friends screen: the user's friend list, a recommendation and user
 * search tab, and the sent and received friend-request lists. getHeader, getBody and getFooter
 * inflate the views and size them by multiplying design sizes by mFactorSW. They also store
 * etsearch, mycodesearch, btnOption and i_txt_count in fields that initList and changeTab write to
 * later, so initList depends on those builders having run first. Each tab switch, search or
 * refresh starts a FriendThread request. Its listener moves to the UI thread, stores the returned
 * FriendM in friendList and passes a tab-specific adapter to setNewListData. Popup callbacks keyed
 * by the REQ_ codes send friend requests and show a result dialog tagged REQ_CONFIRMED, and that
 * confirmation reloads the current tab through refreshList.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import java.util.ArrayList;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.AbsoluteActivity;
import jp.elbeza.pocketcolony.activity.adapter.FriendsListAdapter;
import jp.elbeza.pocketcolony.activity.adapter.FriendsRecommendAdapter;
import jp.elbeza.pocketcolony.activity.adapter.FriendsRequestAdapter;
import jp.elbeza.pocketcolony.activity.adapter.FriendsSearchAdapter;
import jp.elbeza.pocketcolony.activity.dialog.AbstractCommonDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.activity.onetoonetalk.dialog.CreateMessageDialogFragment;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.common.util.CommonServiceLocator;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.friend.FriendM;
import jp.elbeza.pocketcolony.service.friend.FriendThread;
import jp.elbeza.pocketcolony.service.onetoonetalk.OneToOneTalkThread;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.view.CommonListBodyView;

/**
 * @brief フレンドリスト用ListHandler
 * 
 */
public class FriendsListHandler extends AbstractBaseListUIHandler {

	// ダイアログ用
	public static final int REQ_RECEIVE_REJECT = 2;
	/**
	 * handlePopupButtons compares these request codes in one switch, and onActivityResult compares
	 * REQ_SEND_REQUEST, so each value must stay distinct from the others.
	 */
	public static final int REQ_SENT_CANCEL = 3;
	public static final int REQ_ACCEPT_REQUEST = 4;
	public static final int REQ_SEND_REQUEST = 5;
	public static final int REQ_FRIEND_REMOVE = 6;
	public static final int REQ_CONFIRMED = 7;
	public static final int REQ_CREATED_MESSAGE = 8;
	/**
	 * Passed as "userdata" to dialog 58824 when the one-to-one policy preference is not yet set.
	 * When that dialog reports back with this code, handlePopupButtons opens the message composer.
	 * The disagree code re-shows the became-friend dialog instead.
	 */
	public static final int RES_AGREE_1TO1TERMS = 9;
	public static final int RES_DISAGREE_1TO1TERMS = 10;

	/** 行数 */
	public static final int ROWCNT = 10;
	/**
	 * Page size sent as "rowcnt" by all four fetch methods in this class.
	 */
	public static final int ROWCNT_40 = 40;
	public static final int ROWCNT_20 = 20;
	public static final int ROWNO = 10;

	// 背景、画像
	private ImageCacheManager cacheManager;

	// モデル
	private FriendM friendList;

	// 友達関係
	private View curTabButton = null;

	// タイトル
	private TextView titleText;

	// フッターボタン
	private Button btn;
	/**
	 * Header button that opens the option layer. Its text shows the chosen sort order on the
	 * friend tab or the search type on the recommend tab, and changeTab hides it on the two
	 * request tabs.
	 */
	private Button btnOption;

	/**
	 * Search box for names. The search-type listener and changeTab show either this box or
	 * mycodesearch, never both, and onClose hides the keyboard for both because either may own it.
	 */
	private EditText etsearch;
	/**
	 * Search box for code searches. Its editor listener rejects words of two characters or fewer
	 * before doSearch runs.
	 */
	private EditText mycodesearch;

	// 検索結果件数
	private TextView i_txt_count;

	// Layout
	private LinearLayout ll;
	/**
	 * Scratch references shared by all layout methods. Each method reassigns them before every
	 * use, so between calls they only hold the last view that was sized.
	 */
	private ImageView iv;
	private TextView tv;
	private FrameLayout fl;
	private FrameLayout.LayoutParams fllp;
	/**
	 * Margins for the list container built in getBody: 41 design units on each side, 10 on top and
	 * 4 at the bottom.
	 */
	private FrameLayout.LayoutParams listFllp;

	// RadioButton
	private RadioButton radioBtn;

    // RadioGroup
    private RadioGroup rg;

	private LinearLayout.LayoutParams lllp;
	private RadioGroup.LayoutParams rglp;
	/**
	 * Set by fitLayoutEmptyView during initList. changeTab, doSearch and the fetch callbacks
	 * switch the icon and text to choose the empty-list message for each tab, so both must exist
	 * before the first changeTab call.
	 */
	private ImageView listEmptyViewIcon;
	private TextView listEmptyViewMessage;

	/////////////////////
	// フレンドリスト

	/** 無効ﾒﾆｭｰ */
	public static final int NONE_OPTION = 0;

	/** フレンドリスト用ﾒﾆｭｰ */
	public static final int FRIENDLIST_OPTION = 1;

	/** 検索用ﾒﾆｭｰ */
	public static final int SEARCHLIST_OPTION = 2;

	/**  選択中のオプションメニュー */
	private int friendOption = NONE_OPTION;

	/** 項目名（フレンドリスト） */
	private String[] shortConditionNames;

	/** ソートチェック位置 */
	private int orderCriteriaIndex = 0;

	/** 項目名（検索方法） */
	private String[] searchTypeNames;

	/** 検索方法チェック位置 */
	private int searchTypeIndex = 0;

	/** 申請承認した友達のID */
	private int friendMid = 0;

	/** 検索文字列 */
	private String searchWord = "";

	/**
	 * Set true once a received friend request is accepted. After that, fetchFriendList stops
	 * writing preference value 9. An unset preference therefore stays 0, and onClose then writes
	 * and sends 10 instead of 9.
	 */
	public boolean isFromAddFriend = false;
	/////////////////////
	private RadioGroup orderOptionList = null;
	/**
	 * Created once by showOrderOption and reused. Its popup content is rebuilt only when
	 * friendOption switches between the sort menu and the search-type menu.
	 */
	private FrameLayout orderOptionLayer = null;

	/**
	 * Created in initList and reused for every one-to-one message sent from the
	 * REQ_CREATED_MESSAGE case.
	 */
	private PocketColonyListener mSendMessageCompleteListener;

	/**
	 * Completion listener for a one-to-one message. It reports the send result as dialog 58764 on
	 * the UI thread.
	 */
	private class SendMessageCompleteListener extends PocketColonyListener
	{

		public SendMessageCompleteListener(Activity context)
		{
			super(context, false);
		}

		@Override
		protected void onComplete(JsonResultModel result, Object userObject) 
		{
			// The handler may no longer have an activity when the send finishes. Returning here
			// avoids posting UI work with no window to show it in.
			final Activity activity = FriendsListHandler.this.getActivity();
			if(activity == null) return;
			
			activity.runOnUiThread(new Runnable() {
	          @Override
	          public void run() {
				// On success it shows the greeting-sent message under the one-to-one title through
				// the handler's showDialog. On failure ErrorMessageUtil builds the text, with the
				// send-failure string passed as the default.
				if(result.isSuccess())
				{
					Bundle args = null;
					String message = "";
					if(result.isSuccess()) {
						message = FriendsListHandler.this.getString(R.string.l_friend_onetoonetalk_sent_greeting);
					}
					else {
						message = FriendsListHandler.this.getString(R.string.onetoonetalk_fail_message_sent);
					}
					args = NotificationDialog.makeBundle(
							FriendsListHandler.this.getString(R.string.l_friend_onetoonetalk_title), 
							message
							);
					FriendsListHandler.this.showDialog(58764, args);
				}
				else
				{
					// 送信失敗
					Bundle args = NotificationDialog.makeBundle(
							"", 
							ErrorMessageUtil.makeErrorMessage(result, FriendsListHandler.this.getString(R.string.onetoonetalk_fail_message_sent)),
							1
							);
					// The failure dialog is shown through the activity directly, and only while
					// that activity is not finishing.
					if(!activity.isFinishing()) {
						activity.showDialog(58764, args);
					}
				}
	          }});
		}
	}

	/**
	 * Runs when the list closes. It records the ten-friend milestone for the review popup and
	 * hides the soft keyboard. Example: totalcnt 12 with the preference at 0 stores 10 and sends
	 * value 10. With the preference at 9 (written by fetchFriendList) it rewrites 9 and sends 9
	 * again. A stored 10, or fewer than 10 friends, sends nothing.
	 */
	public void onClose(){
		if (friendList != null){
			Log.d("devlog", "onClose FriendListHandler " + friendList.totalcnt);
			// The preference reads as 0 when it has never been written.
			int val = ResourcesUtil.loadIntPreference("pk_key_friend_more_than_10", 0);
			if (friendList.totalcnt >= 10 && val == 0) {
				ResourcesUtil.saveIntPreference("pk_key_friend_more_than_10", 10);
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEW_REVIEW_POPUP_INFO.value(), "{\"data\":{\"value\":10, \"key\":\"KEY_FIRENDS_MORE_THAN_10\"}}");
			}
			else if (friendList.totalcnt >= 10 && val == 9) {
				ResourcesUtil.saveIntPreference("pk_key_friend_more_than_10", 9);
				JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEW_REVIEW_POPUP_INFO.value(), "{\"data\":{\"value\":9, \"key\":\"KEY_FIRENDS_MORE_THAN_10\"}}");
			}
		}

		// getActivity must return an activity here, and both search fields must exist, which means
		// getHeader has already run.
		InputMethodManager inputMethodManager =
			(InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

		// The keyboard is only dismissed when an input method is currently accepting text. Both
		// window tokens are passed because only one search box is visible at a time.
		if (inputMethodManager.isAcceptingText()) {
			inputMethodManager.hideSoftInputFromWindow(etsearch.getWindowToken(), 0);
			inputMethodManager.hideSoftInputFromWindow(mycodesearch.getWindowToken(), 0);
		}
	}

	/**
	 * Inflates the header (title bar, invite and close buttons, popup frame strips, search row)
	 * and sizes every piece by mFactorSW. Casting to int truncates each value, so the 294×60 title
	 * at factor 1.5 becomes 441×90. It also assigns cacheManager, etsearch, mycodesearch and
	 * btnOption, which later methods rely on.
	 */
	@Override
	public View getHeader() {
		View header = LayoutInflater.from(getBaseContext()).inflate(R.layout.hdr_friends_list, new LinearLayout(getBaseContext()), false);

		// Background設定用インスタンス生成
		cacheManager = ImageCacheManager.getInstance(getActivity());

		fl = (FrameLayout)header.findViewById(R.id.i_lay_title);
		// The background bitmap is registered through the base class's mRmpManager, not set on the
		// view directly.
		mRmpManager.addBackgroundBitmap(fl,R.drawable.bgi_list_header_quest);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		// The header is 120 design units tall, which is 90 px at factor 0.75 after truncation.
		lllp.height = (int)(120 * mFactorSW);
		fl.setLayoutParams(lllp);

		iv = (ImageView)header.findViewById(R.id.title_friends);
		mRmpManager.addBackgroundBitmap(iv,R.drawable.title_poketomo);
		fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
		fllp.width = (int)(294 * mFactorSW);
		fllp.height = (int)(60 * mFactorSW);
		fllp.leftMargin = (int)(155 * mFactorSW);
		fllp.topMargin = (int)(7 * mFactorSW);
		iv.setLayoutParams(fllp);


		View inviteButton = header.findViewById(R.id.i_img_friendinvite);
		// The invite image is loaded from the item resource folder without using the cache.
		// handleButtons handles a tap on it by finishing the activity with "ba_friendinvite".
		String filePath = PC_ItemFolderPolicy.resourcePath() + "image2/friendadd/bt_invite@2x.png";
		cacheManager.findFromLocalWithoutCache(filePath, (ImageView) inviteButton, null);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, inviteButton, (int)(192 * mFactorSW),(int)(81 * mFactorSW));
		inviteButton.setVisibility(View.VISIBLE);

		btn = (Button)header.findViewById(R.id.i_btn_backe);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(70 * mFactorSW);
		fllp.height = (int)(74 * mFactorSW);
		fllp.leftMargin = (int)(18 * mFactorSW);
		fllp.topMargin = (int)(10 * mFactorSW);
		btn.setLayoutParams(fllp);
		// The back button is hidden. The close button below stays visible and is disabled only
		// while the option layer is shown.
		btn.setVisibility(View.GONE);

		btn = (Button)header.findViewById(R.id.i_btn_close);
		fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(72 * mFactorSW);
		fllp.height = (int)(78 * mFactorSW);
		fllp.leftMargin = (int)(552 * mFactorSW);
		fllp.topMargin = (int)(10 * mFactorSW);
		btn.setLayoutParams(fllp);

	    // Top strip of the popup frame: 22-unit corner pieces with 15-unit side margins. The
	    // middle row after it uses the same 22-unit side pieces.
	    ll = (LinearLayout)header.findViewById(R.id.bg_popuplist_1);
	    lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
	    lllp.height = (int)(22 * mFactorSW);
	    lllp.setMargins((int)(15 * mFactorSW), 0, (int)(15 * mFactorSW), 0);
	    ll.setLayoutParams(lllp);

	    iv = (ImageView)header.findViewById(R.id.bg_popuplist_lt);
		mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_popuplist_lt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22 * mFactorSW);
		lllp.height = (int)(22 * mFactorSW);
		iv.setLayoutParams(lllp);

	    iv = (ImageView)header.findViewById(R.id.bg_popuplist_mt);
		mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_popuplist_mt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(22 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)header.findViewById(R.id.bg_popuplist_rt);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_popuplist_rt);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22 * mFactorSW);
		lllp.height = (int)(22 * mFactorSW);
		iv.setLayoutParams(lllp);

	    ll = (LinearLayout)header.findViewById(R.id.bg_popuplist_2);
	    lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
	    lllp.setMargins((int)(15 * mFactorSW), 0, (int)(15 * mFactorSW), 0);
	    ll.setLayoutParams(lllp);

	    iv = (ImageView)header.findViewById(R.id.bg_popuplist_ml);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_popuplist_ml);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)header.findViewById(R.id.bg_popuplist_mr);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_popuplist_mr);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(22 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    // This is the same i_txt_title view that initList stores in titleText, and changeTab
	    // retitles it for each tab.
	    tv = (TextView)header.findViewById(R.id.i_txt_title);
	    mRmpManager.addBackgroundBitmap(tv,R.drawable.bg_popuplit_category);
		lllp = (LinearLayout.LayoutParams)tv.getLayoutParams();
		lllp.width = (int)(560 * mFactorSW);
		lllp.height = (int)(68 * mFactorSW);
		lllp.setMargins((int)(3 * mFactorSW), 0, (int)(3 * mFactorSW), 0);
	    tv.setLayoutParams(lllp);
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(34 * mFactorSW));

	    // Frame that holds the search boxes and the option button. changeTab hides it on the two
	    // request tabs.
	    fl = (FrameLayout)header.findViewById(R.id.i_lay_search_plus_count);
	    lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
	    lllp.height = (int)(68 * mFactorSW);
	    lllp.setMargins((int)(3 * mFactorSW), 0, (int)(3 * mFactorSW), 0);
	    fl.setLayoutParams(lllp);


	    // Initial search box size. changeTab later resets its left margin for each tab: 1 on the
	    // friend tab and 204 on the recommend tab, which leaves room for btnOption on the left.
	    etsearch = (EditText)header.findViewById(R.id.i_edt_search);
	    mRmpManager.addBackgroundBitmap(etsearch,R.drawable.bg_kensaku_waku_short);
	    fllp = (FrameLayout.LayoutParams)etsearch.getLayoutParams();
	    fllp.width = (int)(357 * mFactorSW);
	    fllp.height = (int)(50 * mFactorSW);
	    etsearch.setLayoutParams(fllp);
	    etsearch.setPadding((int)(11 * mFactorSW), 0, (int)(10 * mFactorSW), 0);
	    etsearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));

	    mycodesearch = (EditText)header.findViewById(R.id.i_mycode_search);
	    mRmpManager.addBackgroundBitmap(mycodesearch,R.drawable.bg_kensaku_waku_short);
	    fllp = (FrameLayout.LayoutParams)mycodesearch.getLayoutParams();
	    fllp.width = (int)(357 * mFactorSW);
	    fllp.height = (int)(50 * mFactorSW);
	    mycodesearch.setLayoutParams(fllp);
	    mycodesearch.setPadding((int)(11 * mFactorSW), 0, (int)(10 * mFactorSW), 0);
	    mycodesearch.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));

	    btnOption = (Button)header.findViewById(R.id.i_btn_option);
	    mRmpManager.addBackgroundBitmap(btnOption,R.drawable.btn_name_zyun);
		fllp = (FrameLayout.LayoutParams)btnOption.getLayoutParams();
		fllp.width = (int)(188 * mFactorSW);
		fllp.height = (int)(64 * mFactorSW);
		fllp.leftMargin = (int)(15 * mFactorSW);
		btnOption.setLayoutParams(fllp);
		btnOption.setPadding((int)(20 * mFactorSW), (int)(10 * mFactorSW), (int)(18 * mFactorSW), 0);
		btnOption.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		// The option button starts hidden. changeTab shows it only on the friend list and
		// recommend tabs.
		btnOption.setVisibility(View.GONE);

		return header;
	}

	/**
	 * Builds the list body. When a list is given, it is wrapped in a vertical layout under a count
	 * label, and the list takes the remaining height through weight 1. i_txt_count is created only
	 * in that branch, and changeTab and doSearch write to it, so they need this method to have
	 * been called with a list.
	 */
	@Override
	public View getBody(View listBody) {
		CommonListBodyView commonBodyView = new CommonListBodyView(getActivity(), ListId.FRIENDS_LIST, mRmpManager);
		commonBodyView.setBgTopVisibility(View.GONE);
		commonBodyView.setBgBottomVisibility(View.GONE);

		ll =(LinearLayout)commonBodyView.findViewById(R.id.bg_content);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
		fllp.bottomMargin = (int)(0 * mFactorSW);
		ll.setLayoutParams(fllp);

		if (listBody != null)
	    {
		    ListView lv = (ListView) listBody;
		    // A fully transparent selector so that pressing a row shows no highlight.
		    lv.setSelector(new ColorDrawable(0));

		    Drawable dr = getResources().getDrawable(R.drawable.divider_pop_list);
		    lv.setDivider(dr);
		    lv.setDividerHeight((int)(4 * mFactorSW));

		    ll = new LinearLayout(getActivity());
			ll.setOrientation(LinearLayout.VERTICAL);
			// Count label area of 558×42 design units above the list.
			LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			margin.width = (int)(558 * mFactorSW);
			margin.height = (int)(42 * mFactorSW);

			i_txt_count = new TextView(getActivity());
	    	mRmpManager.addBackgroundBitmap(i_txt_count,R.drawable.bg_kensaku_info);
			i_txt_count.setTextColor(Color.parseColor("#ffffff"));
			i_txt_count.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(24 * mFactorSW));
			i_txt_count.setGravity(Gravity.CENTER);
			ll.addView(i_txt_count, margin);

	        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	        param.weight = 1f;
	        param.setMargins((int)(2 * mFactorSW), (int)(2 * mFactorSW), (int)(2 * mFactorSW),
	        		(int)(2 * mFactorSW));
			ll.addView(lv, param);

			// 検索結果件数は初期状態では非表示
	        i_txt_count.setVisibility(View.GONE);

	    	listFllp = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.START|Gravity.TOP);
	    	listFllp.setMargins((int)(41 * mFactorSW), (int)(10 * mFactorSW), (int)(41 * mFactorSW),
	    			(int)(4 * mFactorSW));
		    commonBodyView.addView(ll, listFllp);
		}

		return commonBodyView;
	}

	@Override
	public View getFooter() {
		// Inflates the footer with four tab buttons and their "new" markers. Each button is about
		// 153×140 design units, with 80 units of top padding that pushes the label below the
		// button image.
		View footer = LayoutInflater.from(getBaseContext()).inflate(R.layout.ftr_friends_list, new LinearLayout(getBaseContext()), false);

	    ll = (LinearLayout)footer.findViewById(R.id.bg_footer_friends_list);
	    lllp = (LinearLayout.LayoutParams)ll.getLayoutParams();
	    lllp.setMargins((int)(15 * mFactorSW), 0, (int)(15 * mFactorSW), (int)(10 * mFactorSW));
	    ll.setLayoutParams(lllp);

	    btn = (Button)footer.findViewById(R.id.i_btn_friends_list);
	    fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(152 * mFactorSW);
		fllp.height = (int)(140 * mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(80 * mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * mFactorSW));

	    btn = (Button)footer.findViewById(R.id.i_btn_friend_recommend);
	    fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(154 * mFactorSW);
		fllp.height = (int)(140 * mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(80 * mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * mFactorSW));

	    btn = (Button)footer.findViewById(R.id.i_btn_friend_req_sent);
	    fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(153 * mFactorSW);
		fllp.height = (int)(140 * mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(80 * mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * mFactorSW));

	    btn = (Button)footer.findViewById(R.id.i_btn_friend_req_rcvd);
	    fllp = (FrameLayout.LayoutParams)btn.getLayoutParams();
		fllp.width = (int)(153 * mFactorSW);
		fllp.height = (int)(140 * mFactorSW);
		btn.setLayoutParams(fllp);
		btn.setPadding(0, (int)(80 * mFactorSW), 0, 0);
		btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(18 * mFactorSW));

	    iv = (ImageView)footer.findViewById(R.id.i_img_friends_list_new);
	    fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
	    fllp.width = (int)(52 * mFactorSW);
	    fllp.height = (int)(52 * mFactorSW);
	    fllp.topMargin = (int)(22 * mFactorSW);
	    fllp.rightMargin = (int)(5 * mFactorSW);
	    iv.setLayoutParams(fllp);

	    iv = (ImageView)footer.findViewById(R.id.i_img_friends_recommend_new);
	    fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
	    fllp.width = (int)(52 * mFactorSW);
	    fllp.height = (int)(52 * mFactorSW);
	    fllp.topMargin = (int)(22 * mFactorSW);
	    fllp.rightMargin = (int)(5 * mFactorSW);
	    iv.setLayoutParams(fllp);

	    iv = (ImageView)footer.findViewById(R.id.i_img_friend_req_sent_new);
	    fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
	    fllp.width = (int)(52 * mFactorSW);
	    fllp.height = (int)(52 * mFactorSW);
	    fllp.topMargin = (int)(22 * mFactorSW);
	    fllp.rightMargin = (int)(5 * mFactorSW);
	    iv.setLayoutParams(fllp);

	    iv = (ImageView)footer.findViewById(R.id.i_img_friend_req_rcvd_new);
	    fllp = (FrameLayout.LayoutParams)iv.getLayoutParams();
	    fllp.width = (int)(52 * mFactorSW);
	    fllp.height = (int)(52 * mFactorSW);
	    fllp.topMargin = (int)(22 * mFactorSW);
	    fllp.rightMargin = (int)(5 * mFactorSW);
	    iv.setLayoutParams(fllp);

	    // This text marker is sized here, but this method does not change its visibility.
	    tv = (TextView)footer.findViewById(R.id.i_img_new_request);
	    fllp = (FrameLayout.LayoutParams)tv.getLayoutParams();
	    fllp.width = (int)(52 * mFactorSW);
	    fllp.height = (int)(52 * mFactorSW);
	    fllp.topMargin = (int)(22 * mFactorSW);
	    fllp.rightMargin = (int)(5 * mFactorSW);
	    tv.setLayoutParams(fllp);
	    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));

	    // The received-request marker is shown only when badge info exists and its frReqCnt is
	    // above 0. Opening that tab in changeTab clears the count and hides the marker again.
	    BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
		if (badge != null && badge.frReqCnt > 0)
		{
			footer.findViewById(R.id.i_img_friend_req_rcvd_new).setVisibility(View.VISIBLE);
		}
		else
		{
			footer.findViewById(R.id.i_img_friend_req_rcvd_new).setVisibility(View.GONE);
		}

		return footer;
	}

	/**
	 * Sets up the list after the header, body and footer exist. It creates an empty model,
	 * installs the empty view, restores the sort choice, opens the starting tab and attaches the
	 * search-key listeners.
	 */
	@Override
	public void initList(ListView lv, Bundle savedInstanceState)
	{
		// Background設定用インスタンス生成
		cacheManager = ImageCacheManager.getInstance(getActivity());

		// A placeholder model, so that onClose can read totalcnt before the first response
		// arrives.
		friendList = new FriendM();

		// タイトル
		titleText = (TextView)findViewById(R.id.i_txt_title);

		// 背景色設定
		setBackgroundColor(0xFFA8EFFF);

		// リスト空の表示設定
		LayoutInflater factory = LayoutInflater.from(getBaseContext());
		// The empty view is inflated hidden and added to the list's own parent. ListView's
		// setEmptyView only toggles visibility, so the empty view must already be in the view tree
		// to appear.
		final RelativeLayout emptyView = (RelativeLayout) factory.inflate(R.layout.emp_icon_text, new LinearLayout(getBaseContext()), false);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		emptyView.setVisibility(View.GONE);
		// Must run before changeTab, because changeTab and the fetch callbacks use
		// listEmptyViewIcon and listEmptyViewMessage.
		fitLayoutEmptyView(emptyView);

        // ListViewと同じViewGroupに追加
		ViewGroup p = (ViewGroup) lv.getParent();
		p.addView(emptyView);
		lv.setEmptyView(emptyView);

		// The sort index is restored from CommonServiceLocator, so the last sort choice carries
		// over between visits. It indexes FriendThread.ORDER_CRITERIA and shortConditionNames, so
		// it must lie within both.
		orderCriteriaIndex = CommonServiceLocator.getInstance().getOrderCriteriaIndex();

		// 友達リストの表示
		View startTab = null;
		// Choosing the start tab: a saved "ba_current_tab" view id above 0 wins, then
		// "ba_search_friend" selects the recommend tab, and otherwise the friend list opens.
		// Example: a saved id of the received-request button opens that tab and clears its badge.
		if(savedInstanceState != null && savedInstanceState.getInt("ba_current_tab", 0) > 0)
		{
			startTab = findViewById(savedInstanceState.getInt("ba_current_tab"));
		}
		else if(savedInstanceState != null && savedInstanceState.getBoolean("ba_search_friend", false))
		{
			startTab = findViewById(R.id.i_btn_friend_recommend);
		}
		else
		{
			startTab = findViewById(R.id.i_btn_friends_list);
		}
		// curTabButton is still null at this point, so this first call always applies the tab and
		// starts its fetch.
		changeTab(startTab);

		// 検索ボタン処理用リスナ（フレンド）
		etsearch.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The search is accepted either as an editor action (search, next or done) with no
				// key event, or as an ENTER or SOFT_LEFT key event. Returning true consumes the
				// action, and anything else falls through to default handling.
				if ((event == null 	&&
						(actionId == EditorInfo.IME_ACTION_SEARCH ||
						 actionId == EditorInfo.IME_ACTION_NEXT ||
						 actionId == EditorInfo.IME_ACTION_DONE)) ||
					(event != null &&
						(event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT ||
						 event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					)
				{
					// The typed text becomes the shared searchWord. refreshList and the sort
					// listener reuse it later, and doSearch rejects it when it is empty.
					searchWord = v.getText().toString();
					doSearch();
					return true;
				}
				return false;
			}
		});

		// 検索ボタン処理用リスナ（フレンドコード）
		mycodesearch.setOnEditorActionListener(new OnEditorActionListener(){
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				if ((event == null 	&&
						(actionId == EditorInfo.IME_ACTION_SEARCH ||
						 actionId == EditorInfo.IME_ACTION_NEXT ||
						 actionId == EditorInfo.IME_ACTION_DONE)) ||
					(event != null &&
						(event.getKeyCode() == KeyEvent.KEYCODE_SOFT_LEFT ||
						 event.getKeyCode() == KeyEvent.KEYCODE_ENTER))
					)
				{
					searchWord = v.getText().toString();
					// Code searches need at least three characters. "ab" shows the length error
					// dialog, while "abc" calls doSearch. The action is consumed in both cases.
					if (searchWord.equals("") || searchWord.length() <= 2) {
						showDialog(58764, NotificationDialog.makeBundle(
								getString(R.string.l_friend_search_type_long_02),
								getString(R.string.l_friend_search_err)));
					}
					else {
						doSearch();
					}
					return true;
				}
				return false;
			}
		});

		// Created here, so message sending from the REQ_CREATED_MESSAGE case assumes initList has
		// completed.
		mSendMessageCompleteListener = new SendMessageCompleteListener(getActivity());

		findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);
	}
	/**
	 * Runs a search on the current tab. An empty word only shows a toast. Otherwise the empty view
	 * switches to the centered no-result text without the icon. The friend tab then filters the
	 * friend list, and the recommend tab searches all users. On the request tabs only the
	 * empty-view change happens.
	 */
	private void doSearch()
	{
		if (searchWord.length() <= 0)
		{
			Toast.makeText(getBaseContext(), R.string.m_input_name, Toast.LENGTH_LONG).show();
			return;
		}

		listEmptyViewIcon.setVisibility(View.GONE);
		listEmptyViewMessage.setText(R.string.i_list_search_no_result);
		listEmptyViewMessage.setGravity(Gravity.CENTER);

		if (curTabButton.getId() == R.id.i_btn_friends_list)
		{
			// The count is reset to 0 so that no stale total shows while the filtered list loads.
			i_txt_count.setText(getString(R.string.f_found_cur_friends, 0));
			fetchFriendList(searchWord, 0, null, true);
		}
		else if(curTabButton.getId() == R.id.i_btn_friend_recommend)
		{
			searchUserList(searchWord, 0, null, true);
		}
	}
	/**
	 * Returns true when the tapped view is one this handler owns: a tab button, the option button
	 * or the invite image. Any other id returns false so the caller can handle it.
	 */
	@Override
	public boolean handleButtons(View view)
	{
		if (view.getId() == R.id.i_btn_friends_list
			|| view.getId() == R.id.i_btn_friend_recommend
			|| view.getId() == R.id.i_btn_friend_req_rcvd
			|| view.getId() == R.id.i_btn_friend_req_sent)
		{
			changeTab(view);
		}
		else if(view.getId() == R.id.i_btn_option)
		{
			toggleOrderOption();
		}
		else if(view.getId() == R.id.i_img_friendinvite){
			// Returns RESULT_OK with "ba_friendinvite" set, then finishes the activity so the
			// caller can open the invite flow.
			Intent returnIntent = new Intent();
		    returnIntent.putExtra("ba_friendinvite", true);
		    setResult(Activity.RESULT_OK, returnIntent);
		    getActivity().finish();
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Whether the option layer is showing is inferred from getBackground() having more than one
	 * child. Any extra child beyond the first therefore counts as the layer being open.
	 */
	private void toggleOrderOption()
	{
		if(getBackground().getChildCount() > 1)
		{
			//すでに表示されている場合は消す
			getBackground().removeView(orderOptionLayer);
			// The close button is disabled while the layer shows, so closing it here re-enables
			// the button.
			findViewById(R.id.i_btn_close).setEnabled(true);
		}
		else
		{
			//---オプションレイヤを表示する
			showOrderOption();
		}
	}

	/**
	 * Shows the option popup over the whole background. The popup is rebuilt only when
	 * friendOption differs from the current tab's menu kind, so reopening on the same tab reuses
	 * the existing views and keeps their checked row.
	 */
	private void showOrderOption() {
		if(orderOptionLayer == null)
		{
			orderOptionLayer = new FrameLayout(getBaseContext());
			// A translucent black scrim, and tapping anywhere on it closes the popup.
			orderOptionLayer.setBackgroundColor(0x77000000);
			orderOptionLayer.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					hideOrderOption();
				}
			});
		}
		//レイヤにポップアップをはっつける
		if (curTabButton.getId() == R.id.i_btn_friends_list && friendOption != FRIENDLIST_OPTION) //オプションメニュー(並び替え)
		{
			friendOption = FRIENDLIST_OPTION;
			orderOptionLayer.removeAllViews();

			FrameLayout v = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_order_option_bg, new LinearLayout(getBaseContext()), false);
			fitLayoutOptionList(v);

			orderOptionList = (RadioGroup)v.findViewById(R.id.rdo_group);
			// Radio ids are computed as i_rdo_01 plus an index, and the listener subtracts
			// i_rdo_01 again. This requires the ids i_rdo_01 to i_rdo_10 to be consecutive
			// integers. Example: index 3 checks i_rdo_01 + 3, and checking it maps back to 3.
			orderOptionList.check(R.id.i_rdo_01 + orderCriteriaIndex);

			// The listener is attached after check(), so setting the initial selection does not
			// start a fetch.
			orderOptionList.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// A new sort choice closes the popup, updates the button label, saves the
					// index and reloads the friend list from row 0, keeping the current
					// searchWord.
					hideOrderOption();
					orderCriteriaIndex = checkedId - R.id.i_rdo_01;
					((Button)findViewById(R.id.i_btn_option)).setText(shortConditionNames[orderCriteriaIndex]);
					CommonServiceLocator.getInstance().setOrderCriteriaIndex(orderCriteriaIndex);
					DebugManager.printLog("debug03", "orderCriteriaIndex: " + orderCriteriaIndex);
					// 並び替え実行
					fetchFriendList(searchWord, 0, null, true);
				}
			});
			orderOptionLayer.addView(v, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// Positions the sort popup at 328,291 design units, beside the friend tab's option
			// button.
			orderOptionLayer.setPadding((int)(328 * mFactorSW), (int)(291 * mFactorSW), 0, 0);
		}
		else if(curTabButton.getId() == R.id.i_btn_friend_recommend && friendOption != SEARCHLIST_OPTION) //オプションメニュー(検索方法)
		{
			friendOption = SEARCHLIST_OPTION;
			orderOptionLayer.removeAllViews();

			FrameLayout v = (FrameLayout)LayoutInflater.from(getBaseContext()).inflate(R.layout.cmp_friend_search_option_bg, new LinearLayout(getBaseContext()), false);
			fitLayoutSearchOptionList(v);

			orderOptionList = (RadioGroup)v.findViewById(R.id.rdo_group);
			orderOptionList.check(R.id.i_rdo_01 + searchTypeIndex);

			orderOptionList.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId)
				{
					// Changing the search type clears both boxes and searchWord but starts no
					// fetch. Index 0 shows the name box and sends "nickname" in searchUserList,
					// and any other index shows the code box and sends "mycode".
					etsearch.setText("");
					mycodesearch.setText("");
					searchWord = "";
					hideOrderOption();
					searchTypeIndex = checkedId - R.id.i_rdo_01;
					((Button)findViewById(R.id.i_btn_option)).setText(searchTypeNames[searchTypeIndex]);
					if(searchTypeIndex == 0){
						etsearch.setVisibility(View.VISIBLE);
						mycodesearch.setVisibility(View.GONE);
					}else{
						etsearch.setVisibility(View.GONE);
						mycodesearch.setVisibility(View.VISIBLE);
					}
				}
			});
			orderOptionLayer.addView(v, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
			// The search-type popup sits at 41,291 design units, because on the recommend tab the
			// option button is on the left.
			orderOptionLayer.setPadding((int)(41 * mFactorSW), (int)(291 * mFactorSW), 0, 0);
		}
		// Adding an already attached view would throw, which is why toggleOrderOption calls this
		// only when the layer is not attached.
		getBackground().addView(orderOptionLayer, new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		findViewById(R.id.i_btn_close).setEnabled(false);
	}

	/**
	 * Sizes the ten-row sort popup. When the height-to-width ratio computed here is at most 1.5,
	 * rows are 58 units in a 657 box, otherwise 64 in a 717 box. Row six is always 48. Example:
	 * 9×58+48 = 570 units of rows below the 48-unit top offset, inside the 657 box.
	 */
	void fitLayoutOptionList(View v) {
		int getHeight;
		int boxHeight;

		// 画面の縦横比で項目の高さを切り替える
	    if(PC_Variables.getDisplayMetrics(getActivity()).screenHeight
	    		/ PC_Variables.getDisplayMetrics(getActivity()).screenWidth <= 1.5F){
			getHeight = 58;
			boxHeight = 657;
	    }
	    else{
			getHeight = 64;
			boxHeight = 717;
	    }

		ll = (LinearLayout)v.findViewById(R.id.bg_option);
	    fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
        fllp.width = (int)(272 * mFactorSW);
        fllp.height = (int)(boxHeight * mFactorSW);
        ll.setLayoutParams(fllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_lt);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_lu);
    	// The top corners are 34×34 and shifted down 25 units. This leaves room for the 46×59
    	// piece placed between the two top strips.
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(25 * mFactorSW), (int)(34 * mFactorSW), (int)(34 * mFactorSW));

	    iv = (ImageView)v.findViewById(R.id.bg_option_mt_1);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(34 * mFactorSW);
	    lllp.topMargin = (int)(25 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_sankaku);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(46 * mFactorSW);
		lllp.height = (int)(59 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_mt_2);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(34 * mFactorSW);
	    lllp.topMargin = (int)(25 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_rt);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_ru);
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(25 * mFactorSW), (int)(34 * mFactorSW), (int)(34 * mFactorSW));

	    iv = (ImageView)v.findViewById(R.id.bg_option_ml);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(34 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_mr);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_right);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(34 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_lb);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_ld);
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int)(34 * mFactorSW), (int)(46 * mFactorSW));

	    iv = (ImageView)v.findViewById(R.id.bg_option_mb);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(46 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_rb);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_rd);
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int)(34 * mFactorSW), (int)(46 * mFactorSW));

	    // The radio list starts 19 units in and 48 units down, inside the frame pieces.
	    rg = (RadioGroup)v.findViewById(R.id.rdo_group);
	    fllp = (FrameLayout.LayoutParams)rg.getLayoutParams();
	    fllp.leftMargin = (int)(19 * mFactorSW);
	    fllp.topMargin = (int)(48 * mFactorSW);
	    rg.setLayoutParams(fllp);

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_01);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(getHeight * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_02);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(getHeight * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_03);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(getHeight * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_04);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(getHeight * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_05);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(getHeight * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_06);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		// Row six uses a fixed 48-unit height, unlike the other rows, which follow getHeight.
		rglp.height = (int)(48 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_07);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(getHeight * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_08);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(getHeight * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_09);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(getHeight * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_10);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(getHeight * mFactorSW);
		radioBtn.setLayoutParams(rglp);
		radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
		setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	}

	/**
	 * Sizes the two-row search-type popup with the same frame pieces as the sort popup. The box is
	 * 200 units tall, and the rows are 64 each after the 48-unit top offset (48+128 = 176).
	 */
	void fitLayoutSearchOptionList(View v){
		ll = (LinearLayout)v.findViewById(R.id.bg_option);
		fllp = (FrameLayout.LayoutParams)ll.getLayoutParams();
	    fllp.width = (int)(272 * mFactorSW);
	    fllp.height = (int)(200 * mFactorSW);
	    ll.setLayoutParams(fllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_lt);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_lu);
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(25 * mFactorSW), (int)(34 * mFactorSW), (int)(34 * mFactorSW));

	    iv = (ImageView)v.findViewById(R.id.bg_option_mt_1);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(34 * mFactorSW);
	    lllp.topMargin = (int)(25 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_sankaku);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_sankaku);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(46 * mFactorSW);
		lllp.height = (int)(59 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_mt_2);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_up);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(34 * mFactorSW);
	    lllp.topMargin = (int)(25 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_rt);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_ru);
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, (int)(25 * mFactorSW), (int)(34 * mFactorSW), (int)(34 * mFactorSW));

	    iv = (ImageView)v.findViewById(R.id.bg_option_ml);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_left);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(34 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_mr);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_right);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.width = (int)(34 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_lb);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_ld);
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int)(34 * mFactorSW), (int)(46 * mFactorSW));

	    iv = (ImageView)v.findViewById(R.id.bg_option_mb);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_middle_down);
		lllp = (LinearLayout.LayoutParams)iv.getLayoutParams();
		lllp.height = (int)(46 * mFactorSW);
	    iv.setLayoutParams(lllp);

	    iv = (ImageView)v.findViewById(R.id.bg_option_rb);
	    mRmpManager.addBackgroundBitmap(iv,R.drawable.bg_y_popup_rd);
    	LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.LINEAR, iv, 0, 0, (int)(34 * mFactorSW), (int)(46 * mFactorSW));

	    rg = (RadioGroup)v.findViewById(R.id.rdo_group);
	    fllp = (FrameLayout.LayoutParams)rg.getLayoutParams();
	    fllp.leftMargin = (int)(19 * mFactorSW);
	    fllp.topMargin = (int)(48 * mFactorSW);
	    rg.setLayoutParams(fllp);

	    radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_01);
	    rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
	    rglp.width = (int)(230 * mFactorSW);
	    rglp.height = (int)(64 * mFactorSW);
	    radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
	    setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));

		radioBtn = (RadioButton)v.findViewById(R.id.i_rdo_02);
		rglp = (RadioGroup.LayoutParams)radioBtn.getLayoutParams();
		rglp.width = (int)(230 * mFactorSW);
		rglp.height = (int)(64 * mFactorSW);
		radioBtn.setLayoutParams(rglp);
	    radioBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(26 * mFactorSW));
	    setRadioBtnPanding(radioBtn, (int)(12 * mFactorSW));
	}

	/**
	 * Replaces only the left padding and keeps the current top, right and bottom padding.
	 */
	void setRadioBtnPanding(View v, int padding)
	{
		v.setPadding(padding, v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
	}

	/**
	 * オプションメニューを閉じる（共通化）
	 */
	private void hideOrderOption()
	{
		// Uses the same child-count test as toggleOrderOption, so it is harmless when the layer is
		// not attached. The close button is re-enabled either way.
		if(getBackground().getChildCount() > 1)
		{
			getBackground().removeView(orderOptionLayer);
		}
		findViewById(R.id.i_btn_close).setEnabled(true);
	}

	@Override
	public boolean handlePopupButtons(View v, int requestCode, Object data) {
		switch(requestCode)
		{
		case REQ_RECEIVE_REJECT:
			if(v.getId() == R.id.i_btn_positive)
			{
				// Rejecting a received request posts "frienduserid" to "/rpc/friend/suspend". This
				// listener overrides onComplete, while the other cases override onCompleteAction.
				FriendThread friends = new FriendThread("/rpc/friend/suspend");
				friends.addParam("frienduserid", data);
				friends.setCompleteListener(new PocketColonyListener(getActivity(), false) {
					protected void onComplete(JsonResultModel result, Object pass) {
						FriendsListHandler.this.runOnUiThread(new Runnable() {
							public void run() {
								FriendsListHandler.this.showLoading(false, "");
								Bundle args = result.isSuccess() ?
										NotificationDialog.makeBundle(
												FriendsListHandler.this.getString(R.string.l_reject_received_request),
												FriendsListHandler.this.getString(R.string.m_friend_request_rejected), 1, REQ_CONFIRMED) :
										NotificationDialog.makeBundle(
												"",
												ErrorMessageUtil.makeErrorMessage(result)
												);
								FriendsListHandler.this.showDialog(58764, args);
							}
						});
					}
				});

				// The request starts before the loading indicator appears, and the completion
				// callback hides it again on the UI thread.
				friends.start();
				showLoading(true, getString(R.string.m_friend_rejecting_request));
			}
			break;
		case REQ_SENT_CANCEL:
			if(v.getId() == R.id.i_btn_positive)
			{
				// Cancelling a sent request uses the same "/rpc/friend/unfollow" call as removing
				// a friend. Only this case also passes the result to processCommonData before
				// updating the UI.
				FriendThread friends = new FriendThread("/rpc/friend/unfollow");
				friends.addParam("frienduserid", data);
				friends.setCompleteListener(new PocketColonyListener(getActivity(), false) {
					public void onCompleteAction(final JsonResultModel result)
					{
						PocketColonyDirector.getInstance().processCommonData(result);
						FriendsListHandler.this.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								FriendsListHandler.this.showLoading(false, null);
								Bundle args = result.isSuccess() ?
										NotificationDialog.makeBundle(
												FriendsListHandler.this.getString(R.string.l_cancel_sent_request),
												FriendsListHandler.this.getString(R.string.m_friend_request_canceled), 1, REQ_CONFIRMED) :
										NotificationDialog.makeBundle(
												"",
												ErrorMessageUtil.makeErrorMessage(result)
												);
								FriendsListHandler.this.showDialog(58764, args);
							}});
					}
					@Override
					protected void onComplete(JsonResultModel result, Object pass) {
					}
				});
				friends.start();
				showLoading(true, getString(R.string.m_friend_canceling_request));
			}
			break;
		case REQ_ACCEPT_REQUEST:
			if(v.getId() == R.id.i_btn_positive)
			{
				// Acceptance is refused with an error dialog when the director reports a modified
				// device and the PHASE string resource equals "R". The break still leads to
				// returning true.
				if ( (PocketColonyDirector.getInstance().isModifiedDevice()) && ("R".equals(getString(R.string.PHASE)) ))
				{
					String text = getString(R.string.l_modified_device_err);
					showDialog(58764, NotificationDialog.makeBundle("", text));
					break;
				}

				// data must be an Integer here. It is kept in friendMid for the harvest check
				// below and for the greeting message that REQ_CREATED_MESSAGE sends later.
				friendMid = (Integer)data;
				FriendThread friends = new FriendThread("/rpc/friend/follow");
				friends.addParam("frienduserid", friendMid);
				DebugManager.printLog("debug03", "friendInfo mid before send: " + friendMid);
				friends.setCompleteListener(new PocketColonyListener(getActivity(), false) {
					public void onCompleteAction(final JsonResultModel result)
					{
						PocketColonyDirector.getInstance().processCommonData(result);
						FriendsListHandler.this.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								FriendsListHandler.this.showLoading(false, null);
								Bundle args;
								if(result.isSuccess())
								{
									// Marks the acceptance so fetchFriendList stops writing
									// preference value 9, and reports the acceptance to
									// JNIInterface under SET_FRIENDRECOMMEND_FROM.
									isFromAddFriend = true;
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FRIENDRECOMMEND_FROM.value(), "{\"from\":5}");
									args = NotificationVariableDialog.makeBundle(
											FriendsListHandler.this.getString(R.string.l_accept_received_request),
											FriendsListHandler.this.getString(R.string.m_became_friend));
									// The success dialog has one button with an empty label and
									// tag "ok", and its close control is disabled. It carries
									// REQ_CONFIRMED and is shown as dialog 58783 rather than
									// 58764.
									String[] btns = {""};
									String[] tags = {"ok"};
									args.putStringArray("buttonNames", btns);
									args.putStringArray("buttonTags", tags);
									args.putIntArray("buttonColors", new int[]{R.drawable.btn_close_420_x});
									args.putBoolean("disableClose", true);
								    args.putInt("userdata", REQ_CONFIRMED);

									// 友達になることで収穫できるようになるか判断する
									final boolean isMyPlanet = PocketColonyDirector.getInstance().getRoomMid() == friendMid;
									final boolean isNotHarvest = !PocketColonyDirector.getInstance().getCanHarvest();
									if( isMyPlanet && isNotHarvest)
									{
										final boolean isFood = PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.treeinfo.foodcnt > 0;
										if(isFood)
										{
											PocketColonyDirector.getInstance().setCanHarvest(true);
											PocketColonyDirector.getInstance().getPlanetInfo().targetPlanetInfo.friendyn = "Y";
											JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_RELATIONSHIP_CHANGED.value(), "{\"data\":{\"isFriend\":true}}");
										}
									}
								}
								else
								{
									args = NotificationDialog.makeBundle(
											"",
											ErrorMessageUtil.makeErrorMessage(result));
								}
								FriendsListHandler.this.showDialog(58783, args);
							}});
					}
					@Override
					protected void onComplete(JsonResultModel result, Object pass) {
					}
				});
				friends.start();
				showLoading(true, getString(R.string.m_friend_sending_friend));
			}
			break;
		// Removing a friend calls "/rpc/friend/unfollow" without processCommonData. On success it
		// shows the removed message tagged REQ_CONFIRMED.
		case REQ_FRIEND_REMOVE:
			if(v.getId() == R.id.i_btn_positive)
			{
				FriendThread friends = new FriendThread("/rpc/friend/unfollow");
				friends.addParam("frienduserid", data);
				friends.setCompleteListener(new PocketColonyListener(getActivity(), false) {
					public void onCompleteAction(final JsonResultModel result)
					{
						FriendsListHandler.this.runOnUiThread(new Runnable() {
							@Override
							public void run()
							{
								FriendsListHandler.this.showLoading(false, null);
								Bundle args = result.isSuccess() ?
										NotificationDialog.makeBundle(
												FriendsListHandler.this.getString(R.string.l_remove_friend),
												FriendsListHandler.this.getString(R.string.m_friend_removed), 1, REQ_CONFIRMED) :
										NotificationDialog.makeBundle(
												"",
												ErrorMessageUtil.makeErrorMessage(result)
												);
								FriendsListHandler.this.showDialog(58764, args);
							}});
					}
					@Override
					protected void onComplete(JsonResultModel result, Object pass) {
					}
				});
				friends.start();
				showLoading(true, getString(R.string.m_friend_removing));
			}
			break;
		case REQ_CREATED_MESSAGE:
			// The composer returns an Intent with "bundle_message". A null or empty message sends
			// nothing. Otherwise the message goes to friendMid, the last accepted friend, and
			// mSendMessageCompleteListener reports the result.
			Intent _intent = (Intent) data;
			String _message = _intent.getStringExtra("bundle_message");
			if(!TextUtils.isEmpty(_message))
			{
				OneToOneTalkThread.sendMessage(friendMid, _message, mSendMessageCompleteListener);
			}
			break;
		case REQ_CONFIRMED:
			// v may be null here. When the view's tag is "greeting", the composer opens if
			// "policy_agreement_1to1" is true, and otherwise the policy dialog 58824 appears
			// first. In every case the current tab is reloaded.
			if(v != null &&
					v.getTag() == "greeting")
			{
				if(ResourcesUtil.loadBoolPreference("policy_agreement_1to1")){
					CreateMessageDialogFragment.showMe(((AbsoluteActivity)getActivity()).getSupportFragmentManager(),
							null,
							REQ_CREATED_MESSAGE);
				}
				else {
					Bundle bundle = new Bundle();
					bundle.putInt("userdata", RES_AGREE_1TO1TERMS);
					showDialog(58824, bundle);			
				}
			}
			refreshList();
			break;
		case RES_AGREE_1TO1TERMS:
			// The user agreed to the one-to-one terms, so the message composer opens directly.
			CreateMessageDialogFragment.showMe(((AbsoluteActivity)getActivity()).getSupportFragmentManager(),
					null,
					REQ_CREATED_MESSAGE);
			break;
		case RES_DISAGREE_1TO1TERMS:
			{
				// After a refusal, this rebuilds the same became-friend dialog as the accept case,
				// so the user returns to that choice.
				Bundle args = NotificationVariableDialog.makeBundle(
						getString(R.string.l_accept_received_request),
						getString(R.string.m_became_friend));
				String[] btns = {""};
				String[] tags = {"ok"};
				args.putStringArray("buttonNames", btns);
				args.putStringArray("buttonTags", tags);
				args.putIntArray("buttonColors", new int[]{R.drawable.btn_close_420_x});
				args.putBoolean("disableClose", true);
			    args.putInt("userdata", REQ_CONFIRMED);
				showDialog(58783, args);
			}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Reloads the current tab from row 0. The friend tab keeps searchWord. The recommend tab
	 * searches when a word is set and otherwise loads recommendations. Received requests use
	 * status "follower" and sent requests use "follow". curTabButton must already be set, which
	 * happens in initList.
	 */
	private void refreshList()
	{
		if(curTabButton.getId() == R.id.i_btn_friends_list)
		{
			fetchFriendList(searchWord, 0, null, true);
		}
		else if(curTabButton.getId() == R.id.i_btn_friend_recommend)
		{
			if(searchWord != null && searchWord.length() > 0)
				searchUserList(searchWord, 0, null, true);
			else
				fetchRecommendedList(0, null, true);
		}
		else if(curTabButton.getId() == R.id.i_btn_friend_req_rcvd)
		{
			fetchFriendRequestList("follower", 0, null, true);
		}
		else if(curTabButton.getId() == R.id.i_btn_friend_req_sent)
		{
			fetchFriendRequestList("follow", 0, null, true);
		}
	}

	/**
	 * Switches tabs. Choosing the active tab again does nothing. Otherwise the search state is
	 * cleared, the director records tab 37707 and the chosen button id, the tab's title, option
	 * button and empty text are set, and its first page is fetched. An unrecognized id returns
	 * before the button highlight changes.
	 */
	private void changeTab(View tabButton)
	{
		if(curTabButton == tabButton) return;

		findViewById(R.id.i_lay_search_plus_count).setVisibility(View.VISIBLE);

		//フォームをクリア
		((EditText)findViewById(R.id.i_edt_search)).setText("");
		searchWord = "";
		etsearch.setText("");
		mycodesearch.setText("");

		i_txt_count.setVisibility(View.GONE);
		etsearch.setVisibility(View.VISIBLE);
		mycodesearch.setVisibility(View.GONE);

		// Hidden first, then re-shown only by the two tabs that use it.
		findViewById(R.id.i_btn_option).setVisibility(View.GONE);

		PocketColonyDirector.getInstance().setCurrentTab(37707);
		PocketColonyDirector.getInstance().setCurrentFriendTab(tabButton.getId());
		if(tabButton.getId() == R.id.i_btn_friends_list)
		{
			i_txt_count.setVisibility(View.VISIBLE);

			titleText.setText(R.string.l_my_friends_list);
			((EditText)findViewById(R.id.i_edt_search)).setHint(R.string.m_search_friend_in_friends);

            // On the friend tab the search box starts at 1 and the option button at 370. The box
            // ends at 358, so the two do not overlap.
            fllp = (FrameLayout.LayoutParams) etsearch.getLayoutParams();
            fllp.width = (int) (357 * mFactorSW);
            fllp.height = (int) (50 * mFactorSW);
            fllp.leftMargin = (int) (1 * mFactorSW);
            etsearch.setLayoutParams(fllp);

            fllp = (FrameLayout.LayoutParams) btnOption.getLayoutParams();
            fllp.width = (int) (188 * mFactorSW);
            fllp.height = (int) (64 * mFactorSW);
            fllp.leftMargin = (int) (370 * mFactorSW);
            btnOption.setLayoutParams(fllp);
            btnOption.setVisibility(View.VISIBLE);

			//友達数を表示
			i_txt_count.setText(getString(R.string.f_cur_friends, 0));

			// Loaded from resources once and then reused. The label uses the saved
			// orderCriteriaIndex.
			if(shortConditionNames == null)shortConditionNames = getResources().getStringArray(R.array.a_friend_order);
			btnOption.setVisibility(View.VISIBLE);
			btnOption.setText(shortConditionNames[orderCriteriaIndex]);

			//空のテキストを変更
			listEmptyViewIcon.setVisibility(View.INVISIBLE);
			listEmptyViewMessage.setText(R.string.i_list_emp_friend_user_none);
			listEmptyViewMessage.setGravity(Gravity.START);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			fetchFriendList(searchWord, 0, null, true);
		}
		else if(tabButton.getId() == R.id.i_btn_friend_recommend)
		{
			i_txt_count.setVisibility(View.VISIBLE);

			titleText.setText(R.string.l_search_friends);
			((EditText)findViewById(R.id.i_edt_search)).setHint(R.string.m_search_friend_in_users);
			i_txt_count.setText(R.string.l_friend_search_02);

			fllp = (FrameLayout.LayoutParams)etsearch.getLayoutParams();
 		    fllp.width = (int)(357 * mFactorSW);
 		    fllp.height = (int)(50 * mFactorSW);
 		    fllp.leftMargin = (int)(204 * mFactorSW);
 		    etsearch.setLayoutParams(fllp);

 		    fllp = (FrameLayout.LayoutParams)mycodesearch.getLayoutParams();
 		    fllp.width = (int)(357 * mFactorSW);
 		    fllp.height = (int)(50 * mFactorSW);
 		    fllp.leftMargin = (int)(204 * mFactorSW);
 		    mycodesearch.setLayoutParams(fllp);

            btnOption.setVisibility(View.VISIBLE);
			fllp = (FrameLayout.LayoutParams)btnOption.getLayoutParams();
			fllp.width = (int)(188 * mFactorSW);
			fllp.height = (int)(64 * mFactorSW);
			fllp.leftMargin = (int)(1 * mFactorSW);
			btnOption.setLayoutParams(fllp);
			btnOption.setVisibility(View.VISIBLE);

			if(searchTypeNames == null) searchTypeNames = getResources().getStringArray(R.array.a_search_type);
			btnOption.setText(searchTypeNames[searchTypeIndex]);
			if (searchTypeIndex == 0)
			{
				etsearch.setVisibility(View.VISIBLE);
				mycodesearch.setVisibility(View.GONE);
			}
			else
			{
				etsearch.setVisibility(View.GONE);
				mycodesearch.setVisibility(View.VISIBLE);
			}

			// The recommend tab starts with no empty text and no icon.
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText("");
			fetchRecommendedList(0, null, true);
		}
		else if(tabButton.getId() == R.id.i_btn_friend_req_sent)
		{
			//タイトルやフィルタを変更
			titleText.setText(R.string.l_sent_request);

			// Both request tabs hide the whole search row, so the option button and search boxes
			// cannot be used there.
			findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);

			//空のテキストを変更
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_emp_friend_req_send_none);
			listEmptyViewMessage.setGravity(Gravity.CENTER);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			fetchFriendRequestList("follow", 0, null, true);
		}
		else if(tabButton.getId() == R.id.i_btn_friend_req_rcvd)
		{
			//タイトルやフィルタを変更
			titleText.setText(R.string.l_received_request);

			findViewById(R.id.i_lay_search_plus_count).setVisibility(View.GONE);

			// Remove notification
			BadgeM badge = BadgeUtil.getInstance().getBadgeInfo();
			if (badge != null && badge.frReqCnt > 0)
			{
				findViewById(R.id.i_img_friend_req_rcvd_new).setVisibility(View.GONE);
				badge.frReqCnt = 0;
				BadgeUtil.getInstance().saveBadgeInfo(badge);
				BadgeUtil.getInstance().mergeToNative();
			}

			//空のテキストを変更
			listEmptyViewIcon.setVisibility(View.GONE);
			listEmptyViewMessage.setText(R.string.i_list_emp_friend_req_rcvd_none);
			listEmptyViewMessage.setGravity(Gravity.CENTER);
			listEmptyViewMessage.setVisibility(View.INVISIBLE);
			fetchFriendRequestList("follower", 0, null, true);
		}
		else
		{
			return;
		}

		// ボタンの表示を変更
		if(curTabButton != null) {
			curTabButton.setSelected(false);
			((Button)curTabButton).setTextColor(Color.parseColor("#c48383"));
		}
		curTabButton = tabButton;
		((Button)curTabButton).setTextColor(Color.parseColor("#f16482"));
		curTabButton.setSelected(true);
	}

	@Override
	public void finalize() {
		PocketColonyDirector.getInstance().setCurrentFriendTab(0);
		PocketColonyDirector.getInstance().setCurrentTab(0);
	}

	/**
	 * Requests one page of friends, using the current sort's orderby and order values, 40 rows,
	 * the given rowno and the search word. When the caller passes cl, that listener gets the
	 * result instead of the default one. With isTouchBlock, prepareToReceiveNewListData shows
	 * loading text after the request starts.
	 */
	public void fetchFriendList(final String searchWord, long rowno, PocketColonyCompleteListener cl, boolean isTouchBlock)
	{
		Log.d("devlog", "fetchFriendList X");
		FriendThread friend = new FriendThread("/rpc/friend/searchfriend");
		friend.addParam("orderby", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].orderby);
		friend.addParam("rowcnt", ROWCNT_40);
		friend.addParam("rowno", rowno);
		friend.addParam("order", FriendThread.ORDER_CRITERIA[orderCriteriaIndex].order);
		friend.addParam("search_word", searchWord);

		if(cl != null)
		{
			friend.setCompleteListener(cl);
		}
		else
		{
			// The default listener runs on the UI thread. On success it stores the model, appends
			// the loader row, updates the empty view, count and review flag, and installs a
			// FriendsListAdapter. A failure shows an error dialog only when isTouchBlock is set,
			// and is silent otherwise.
			friend.setCompleteListener(result -> runOnUiThread(new Runnable() {
				public void run() {
					if(result.isSuccess())
					{
						friendList = (FriendM)result.getResultData();
						compileFriendList();

						runOnUiThread(new Runnable() {
							public void run() {
								// The empty icon returns only for an unfiltered list. A search
								// with no results keeps the icon that doSearch hid, along with its
								// no-result text.
								if (searchWord.equals(""))
								{
									listEmptyViewIcon.setVisibility(View.VISIBLE);
								}
								listEmptyViewMessage.setVisibility(View.VISIBLE);
								ImageView friendUpdateView = (ImageView)findViewById(R.id.i_img_friends_list_new);
								if (friendUpdateView != null) {
									friendUpdateView.setVisibility(View.GONE);
								}

								i_txt_count.setText(getString(R.string.f_cur_friends, friendList.totalcnt));

								// 10人以上友達がいたらイベントを立てる
								if (friendList.totalcnt >= 10 && !isFromAddFriend) {
									ResourcesUtil.saveIntPreference("pk_key_friend_more_than_10", 9);
									JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_NEW_REVIEW_POPUP_INFO.value(), "{\"data\":{\"value\":9, \"key\":\"KEY_FIRENDS_MORE_THAN_10\"}}");
								}

								setNewListData(new FriendsListAdapter(getActivity(), friendList, cacheManager, searchWord, FriendsListHandler.this));
							}
						});
					}
					else if(isTouchBlock)
					{
						showLoading(false, "");
						showDialog(58764, NotificationDialog.makeBundle(
								"",
								ErrorMessageUtil.makeErrorMessage(result)
								));
					}

				}}));
		}
		friend.start();


		if(isTouchBlock)
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
	}

	/**
	 * Loads the recommended users with rowcnt 40. A null model or list is replaced with an empty
	 * one so the adapter always gets a list. compileFriendList is not called, so no loader row is
	 * added.
	 */
	public void fetchRecommendedList(long rowno, PocketColonyCompleteListener cl, boolean isTouchBlock)
	{
		FriendThread recommend = new FriendThread("/rpc/friend/recommenduser");
		recommend.addParam("rowcnt", ROWCNT_40);

		if(cl != null)
		{
			recommend.setCompleteListener(cl);
		}
		else
		{
			recommend.setCompleteListener(result -> runOnUiThread(new Runnable() {
				public void run() {
					if(result.isSuccess())
					{
						friendList = (FriendM)result.getResultData();

						if(friendList == null)
							friendList = new FriendM();

						if(friendList.friendList == null)
							friendList.friendList = new ArrayList<FriendM.FriendItem>();

						setNewListData(new FriendsRecommendAdapter(getActivity(), friendList, cacheManager, FriendsListHandler.this));
					}
					else if(isTouchBlock)
					{
						showLoading(false, "");
						showDialog(58764, NotificationDialog.makeBundle(
								"",
								ErrorMessageUtil.makeErrorMessage(result)
								));
					}
				}}));
		}
		recommend.start();

		if(isTouchBlock)
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
	}

	/**
	 * Searches all users with 40 rows from rowno in ascending order. search_type is "nickname" for
	 * searchTypeIndex 0 and "mycode" for any other index. The count label is not updated here.
	 */
	public void searchUserList(final String searchWord, long rowno,PocketColonyCompleteListener cl, boolean isTouchBlock )
	{
		FriendThread recommend = new FriendThread("/rpc/friend/searchuser");
		recommend.addParam("rowcnt", ROWCNT_40);
		recommend.addParam("rowno", rowno);
		recommend.addParam("order", "asc");
		recommend.addParam("search_word", searchWord);
		if (searchTypeIndex == 0)
		{
			recommend.addParam("search_type", "nickname");
		}
		else
		{
			recommend.addParam("search_type", "mycode");
		}

		if(cl != null)
		{
			recommend.setCompleteListener(cl);
		}
		else
		{
			recommend.setCompleteListener(result -> runOnUiThread(new Runnable()
			{
				public void run()
				{
					DebugManager.printLog("result.isSuccess()? " + result.isSuccess());

					if(result.isSuccess())
					{
						friendList = (FriendM)result.getResultData();

						compileFriendList();

						setNewListData(new FriendsSearchAdapter(getActivity(), friendList, cacheManager, searchWord, FriendsListHandler.this));
					}
					else if(isTouchBlock)
					{
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(
								"",
								ErrorMessageUtil.makeErrorMessage(result)
								));
					}
				}
			}));
		}
		recommend.start();

		if(isTouchBlock)
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
	}

	/**
	 * Loads friend requests for the given status, "follow" for sent and "follower" for received,
	 * 40 rows from rowno. The adapter receives the same status, and the empty message is made
	 * visible once data arrives.
	 */
	public void fetchFriendRequestList(final String status, long rowno, PocketColonyCompleteListener cl, boolean isTouchBlock )
	{
		FriendThread recommend = new FriendThread("/rpc/friend/list");
		recommend.addParam("status", status);
		recommend.addParam("rowcnt", ROWCNT_40);
		recommend.addParam("rowno", rowno);

		if(cl != null)
		{
			recommend.setCompleteListener(cl);
		}
		else
		{
			recommend.setCompleteListener(result -> runOnUiThread(new Runnable() {
				public void run() {
					if(result.isSuccess())
					{
						friendList = (FriendM)result.getResultData();
						compileFriendList();

						runOnUiThread(new Runnable() {
							public void run() {
								listEmptyViewMessage.setVisibility(View.VISIBLE);

								setNewListData(new FriendsRequestAdapter(getActivity(), friendList, cacheManager, status, FriendsListHandler.this));
							}
						});
					}
					else if(isTouchBlock)
					{
						showLoading(false, null);
						showDialog(58764, NotificationDialog.makeBundle(
								"",
								ErrorMessageUtil.makeErrorMessage(result)
								));
					}

				}}));
		}
		recommend.start();
		if(isTouchBlock)
			prepareToReceiveNewListData(getString(R.string.m_loading_general_data));
	}



	/**
	 * Normalizes a result before it reaches an adapter. A null model becomes an empty list. A
	 * positive rowno in the response means more rows exist, so one item with ui_loader set is
	 * appended. Example: a response with rowno 40 gains one extra loader row.
	 */
	private void compileFriendList()
	{
		if(friendList == null) { // 結果が空の場合
			friendList = new FriendM();
			friendList.friendList = new ArrayList<FriendM.FriendItem>();
		}

		// 続きがある場合は読み込み用の項目を追加
		if(friendList.rowno > 0) {
			FriendM.FriendItem item = new FriendM.FriendItem();
			item.ui_loader = true;
			friendList.friendList.add(item);
		}
	}

	/**
	 * A successful return from REQ_SEND_REQUEST reloads the current tab. The base class's result
	 * is always returned.
	 */
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		if(requestCode == REQ_SEND_REQUEST &&
				resultCode == Activity.RESULT_OK)
		{
			refreshList();
		}

		return super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	public boolean handleDialogEvent(AbstractCommonDialog.OnCommonDialogListener.DialogEvent event, int requestCode, Object attachment)
	{
		// Dialog 58768 triggers a reload. Every dialog event is reported as handled.
		if(requestCode == 58768)
		{
			refreshList();
		}
		return true;
	}

	/**
	 * This handler supplies no bottom, top or title bitmap, and it leaves item clicks and native
	 * UI actions unhandled.
	 */
	@Override
	public View getBottom()
	{
		return null;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public Bitmap getTitleBitmap() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {
	}

	/**
	 * Stores the empty-view icon and message in fields and sizes them: the icon is 215×216 and the
	 * message has 40-unit margins and 23-unit text.
	 */
	void fitLayoutEmptyView(View v) {

		listEmptyViewIcon = (ImageView)v.findViewById(R.id.img_cryingboy);
		lllp = (LinearLayout.LayoutParams)listEmptyViewIcon.getLayoutParams();
		lllp.width = (int)(215 * mFactorSW);
		lllp.height = (int)(216 * mFactorSW);
		listEmptyViewIcon.setLayoutParams(lllp);

		listEmptyViewMessage = (TextView)v.findViewById(R.id.i_txt_message);
		lllp = (LinearLayout.LayoutParams)listEmptyViewMessage.getLayoutParams();
		lllp.setMargins((int)(40 * mFactorSW), (int)(40 * mFactorSW), (int)(40 * mFactorSW), 0);
		listEmptyViewMessage.setLayoutParams(lllp);
		listEmptyViewMessage.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(23 * mFactorSW));
	}

	/**
	 * Sends a favourite level for targetmid to "/rpc/friend/fav" and shows loading with empty
	 * text. On success the current tab reloads through refreshList. A failure only hides the
	 * loading indicator, without any message.
	 */
	public void requestSetFavLevel(final int targetMid, final int level)
	{
		FriendThread friend = new FriendThread("/rpc/friend/fav");
		friend.addParam("targetmid", targetMid);
		friend.addParam("level", level);
		friend.setCompleteListener(new PocketColonyListener(getActivity(), false)
		{
			@Override
			public void onCompleteAction(final JsonResultModel result)
			{
				FriendsListHandler.this.runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						FriendsListHandler.this.showLoading(false, null);
						if(result.isSuccess())
						{
							FriendsListHandler.this.refreshList();
						}
					}

				});
			}

			@Override
			protected void onComplete(JsonResultModel result, Object pass)
			{
			}
		});
		friend.start();
		showLoading(true,"");
	}

}
