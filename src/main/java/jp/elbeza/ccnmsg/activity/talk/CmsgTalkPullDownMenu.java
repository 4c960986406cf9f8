/*
 * Builds a pull-down settings menu for a talk room screen and carries out the actions its buttons
 * start. The constructor inflates the menu once and adds it, hidden, to the top of the parent
 * FrameLayout. setButtons chooses buttons from the room's type, the relation to the chat partner
 * and the thread id, then lays them out in a grid. show and hide slide the menu in and out and
 * switch the parent's visibility; modifyButtons refreshes the alarm and block buttons on every
 * show. Clicks are dispatched on the string resource id stored in each button's tag, so swapping
 * the tag also changes what the button does. The owning activity must forward onActivityResult
 * here for the invite, wallpaper and alarm request codes.
 */
package jp.elbeza.ccnmsg.activity.talk;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;

import jp.elbeza.ccnmsg.activity.dialog.SimpleConfirmDialog;
import jp.elbeza.ccnmsg.activity.dialog.SimpleNotificationDialog;
import jp.elbeza.ccnmsg.activity.dialog.WaitingDialog;
import jp.elbeza.ccnmsg.activity.etc.CmsgSimpleViewActivity;
import jp.elbeza.ccnmsg.activity.simplelist.CmsgSimpleListActivity;
import jp.elbeza.ccnmsg.base.CmsgServiceLocator;
import jp.elbeza.ccnmsg.base.CmsgVariables;
import jp.elbeza.ccnmsg.common.COCO_Variables;
import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.ccnmsg.service.CmsgCompleteListener;
import jp.elbeza.ccnmsg.service.common.CocoResultModel;
import jp.elbeza.ccnmsg.service.friends.FriendDataConstants;
import jp.elbeza.ccnmsg.service.friends.FriendModel;
import jp.elbeza.ccnmsg.service.group.GroupModel;
import jp.elbeza.ccnmsg.service.group.GroupThread;
import jp.elbeza.ccnmsg.service.talk.TalkModels;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel;
import jp.elbeza.ccnmsg.service.talk.TalkModels.TalkRoomModel.ParticipantDetail;
import jp.elbeza.ccnmsg.service.talk.TalkThread;
import jp.elbeza.ccnmsg.view.AutoClickButton;
import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * CmsgTalkPullDownMenu
 */
public class CmsgTalkPullDownMenu {
	// 1列に表示するボタン数。
	private static final int NUM_OF_BUTTONS_PER_ROW = 4;

	// 友達招待のリクエストコード。
	private static final int INVITE_PROC_CODE = 37680;

	// 壁紙変更のリクエストコード。
	private static final int CHAT_BG_CHANGE_CODE = 37691;

	// 通知設定変更のリクエストコード。
	private static final int ALARM_CHANGE_CODE = 37692;

	// ボタン設定定数。
	private class ButtonData {
		/**
		 * btnId becomes the view id so modifyButton can find the button later; textId is stored as
		 * the tag and is the key button_clicker switches on.
		 */
		public int btnId;
		public int iconId;
		public int textId;
		public View.OnClickListener listener;
		public ButtonData(int btnId, int iconId, int textId, View.OnClickListener listener) {
			this.btnId = btnId;
			this.iconId = iconId;
			this.textId = textId;
			this.listener = listener;
		}
	}

	// 画面要素。
	private View menu = null;
	private LinearLayout memberslist_layout;

	// アニメーション。
	private TranslateAnimation showAnimation = null;
	/**
	 * Both animations are built on first use and then reused; only the hide animation has a
	 * listener, which hides the parent when the slide ends.
	 */
	private TranslateAnimation hideAnimation = null;

	// 親Activity。
	private CmsgTalkActivity activity = null;

	// 親View。
	private FrameLayout parent = null;

	// チャット履歴編集用ボタン。
	private LinearLayout chatHistoryEditButton = null;

	/**
	 * コンストラクタ。
	 * @param activity 親Activity。
	 */
	public CmsgTalkPullDownMenu(CmsgTalkActivity activity, FrameLayout parent) {
		// The constructor builds the menu at once, so activity.talk_data must already be loaded:
		// getPullDownView reads its type, thread id and alarm index.
		this.activity = activity;
		this.parent = parent;
		// Full width and wrapped height, pinned to the top, so the show animation drops the menu
		// in from above the parent's top edge.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.TOP;
		parent.addView(getPullDownView(), params);
	}

	/**
	 * ビューを取得。
	 * @return ビュー。
	 */
	private View getPullDownView() {
		// The menu is created only once; later changes to room type or relation need an explicit
		// setButtons call to rebuild the grid.
		if(menu == null) {
			menu = LayoutInflater.from(activity).inflate(R.layout.cmp_n_talk_pulldown_menu, null);
			setButtons();
			setTitle();
			// Alarm index 3 means notifications off (see changeAlarmSetting); only that state puts
			// the muted icon at the title's right, and any other index clears it.
			if(activity.talk_data.getAlarmIndex() != 3) {
				((TextView)menu.findViewById(R.id.i_txt_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				((TextView)menu.findViewById(R.id.i_txt_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ico_n_talk_title_alarm_off, 0);
			}
			// Starts hidden, so isShown is false until the first show call.
			menu.setVisibility(View.GONE);
		}

		return menu;
	}

	/**
	 * 表示中かを取得。
	 * @return true: 表示中、false: 非表示
	 */
	public boolean isShown() {
		// Relies on menu being non-null, which the constructor guarantees.
		return (menu.getVisibility() == View.VISIBLE);
	}

	/**
	 * 表示。
	 * @param animate trueならアニメーションあり。
	 */
	public void show(boolean animate) {
		// The parent has to be made visible as well, because hide(false) and the end of the hide
		// animation both set it to GONE.
		parent.setVisibility(View.VISIBLE);
		menu.setVisibility(View.VISIBLE);
		// Refreshing here means alarm or block changes made elsewhere since the last show appear
		// as soon as the menu opens.
		modifyButtons();

		// The non-animated path returns here, so the history edit buttons are hidden by the step
		// below only when animate is true.
		if(!animate) return;

		if(showAnimation == null) {
			// Moves from -1.0 of the menu's own height to 0, i.e. slides down from just above its
			// resting place, over 200 ms.
			showAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0);

			showAnimation.setDuration(200);
		}

		menu.startAnimation(showAnimation);

		// 既に履歴編集ボタンを表示していたらアニメーションなしで隠す。
		if(chatHistoryEditButton != null) {
			// Hidden directly, without the slide or file deletion that toggleHistoryEditButtons
			// performs.
			chatHistoryEditButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 非表示。
	 * @param animate trueならアニメーションあり。
	 */
	public void hide(boolean animate) {
		// The menu is marked GONE at once in both paths; only the parent's hiding depends on
		// animate.
		menu.setVisibility(View.GONE);
		if(!animate) {
			// Without animation the parent is hidden immediately; with animation this is deferred
			// to the hide listener's onAnimationEnd.
			parent.setVisibility(View.GONE);

			// 既に履歴編集ボタンを表示していたら隠す。
			if(chatHistoryEditButton != null) {
				chatHistoryEditButton.setVisibility(View.GONE);
			}

			return;
		}

		if(hideAnimation == null) {
			// Mirror of the show animation: from 0 to -1.0 of its own height, sliding up out of
			// view.
			hideAnimation = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, -1.0f);

			hideAnimation.setDuration(200);
			hideAnimation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					parent.setVisibility(View.GONE);
				}
			});
		}

		menu.startAnimation(hideAnimation);

		// 履歴編集ボタンを表示していたら隠す。
		if(chatHistoryEditButton != null && chatHistoryEditButton.getVisibility() == View.VISIBLE) {
			// Going through the toggle gives the bottom bar its own slide-down animation and also
			// deletes the temporary history.txt file.
			toggleHistoryEditButtons();
		}
	}

	/**
	 * タイトル一覧をセット。
	 */
	public void setTitle() {
		// An empty title is used when there is no activity; otherwise the title is read fresh from
		// talk_data, which is why the invite callback calls this again after renaming the room.
		String room_title = "";
		if(activity != null) {
			room_title = activity.talk_data.getChatRoomTitle(activity);
		}

		TextView text = (TextView)menu.findViewById(R.id.i_txt_title);
		text.setText(room_title);
	}

	/**
	 * ボタン配列に最低保証数未満の個数埋めを行い、ボタンを生成する。
	 * @param list ボタン配列。
	 */
	private void addButtonComplete(ArrayList<ButtonData> list) {
		// A null list leaves the existing buttons in place.
		if(list == null) return;

		Context context = activity.getBaseContext();
		// Width 0 with weight 1 makes every cell in a row share the row width equally.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) 0, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.weight = 1.0f;
		params.gravity = Gravity.CENTER_VERTICAL;

		LinearLayout vertical_list = ((LinearLayout)menu.findViewById(R.id.i_lay_buttons));
		// Clearing first lets setButtons be called again to rebuild the grid without duplicating
		// rows.
		vertical_list.removeAllViews();
		vertical_list.setOrientation(LinearLayout.VERTICAL);
		int columns = activity.getResources().getInteger(R.integer.talkroom_pulldown_menu_columns);
		// Ceiling division for the number of rows: 5 buttons in 4 columns gives (5 + 3) / 4 = 2
		// rows.
		int totalRows = (list.size() + columns - 1) / columns;
		int index = 0;
		for(int i = 0; i < totalRows; ++i) {
			LinearLayout ll = new LinearLayout(context);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			vertical_list.addView(ll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			// Cells past the end of the list are filled with empty weight-1 views, so in a short
			// last row each button keeps the same width as in a full row; with 5 buttons and 4
			// columns the second row holds 1 button and 3 spacers.
			for(int j = 0; j < columns; ++j) {
				if(index < list.size()) {
					ll.addView(createButtons(context, list.get(index)), params);
				} else {
					View spacing = new View(context);
					LinearLayout.LayoutParams paramsForSpacing = new LinearLayout.LayoutParams(0, 0);
					paramsForSpacing.weight = 1.f;
					ll.addView(spacing, paramsForSpacing);
				}
				// Advances for spacer cells too, which does no harm since index is only compared
				// with the list size.
				index++;
			}
		}
	}

	/**
	 * Pulldownメニュー内のボタンを生成。
	 * @param context コンテキスト。
	 * @param b 生成元データ。
	 */
	private Button createButtons(Context context, ButtonData b) {
		// A null ButtonData yields a blank transparent button with no id, tag or listener.
		AutoClickButton newButton = new AutoClickButton(context);
		if(b != null) {
			newButton.setCompoundDrawablesWithIntrinsicBounds(0, b.iconId, 0, 0);
			newButton.setMinLines(2);
			// The view id is how modifyButton finds this button again.
			newButton.setId(b.btnId);
			// Boxed as Integer because button_clicker casts the tag back to Integer to switch on
			// it.
			newButton.setTag(Integer.valueOf(b.textId));
			newButton.setOnClickListener(b.listener);
			newButton.setTextSize(11);      //マジックナンバー
			newButton.setTextColor(Color.WHITE);
			newButton.setGravity(Gravity.CENTER);
		}
		newButton.setBackgroundColor(Color.TRANSPARENT);
		return newButton;
	}

	/**
	 * ボタンをセット。
	 */
	public void setButtons() {
		// Insertion order decides grid position, filled row by row from the top left.
		ArrayList<ButtonData> list = new ArrayList<ButtonData>();
		// 「友達リストボタン」。
		String type = activity.talk_data.type;
		// Per the code's own comments, type "N" is the one-to-one room, while "Y" and "C" are
		// rooms with several members.
		if(type.equals("N")) {
			TalkModels.TalkRoomModel.ParticipantDetail pd = activity.getTalkTarget();
			int relation = FriendDataConstants.RELATION_NONE;
			if(pd != null) {
				try {
					// Any failure in the lookup is ignored and relation stays RELATION_NONE, which
					// means no invite button is added.
					relation = CocoDirector.getInstance().getRelation(pd.uidenc);
				} catch (Exception e) {
					// 失敗してもNPEを出さない。
				}
			}

			// The invite button appears only when the partner is a friend or favourite and the
			// thread id is not "MrConnect".
			if((relation == FriendDataConstants.RELATION_FRIEND || relation == FriendDataConstants.RELATION_FAVORITE) && !activity.talk_data.tid.equals("MrConnect"))	// 自分ルーム以外のとき。また、相手が友達のときou相手がブロック中でないとき。
				list.add(new ButtonData(R.id.i_btn_add_friend, R.drawable.btn_n_talk_setting_invite_x, R.string.l_talk_pd_add_friend, button_clicker));
		} else {
			// Other room types reuse the view id i_btn_add_friend but carry the friend-list text
			// id, so clicks go to the l_talk_pd_friend_list case.
			list.add(new ButtonData(R.id.i_btn_add_friend, R.drawable.btn_n_talk_setting_invite_x, R.string.l_talk_pd_friend_list, button_clicker));
		}

		// 「ブロック」「通知オフ」「退出」。
		if(type.equals("N")) {
			// 自分ルームでの「ブロック」をはずす。
			if(activity.talk_data.tid.equals("MrConnect")||activity.talk_data.tid.startsWith("TNPC_")) {
				// The "MrConnect" thread and thread ids starting with "TNPC_" get no block button;
				// otherwise it is added only when a talk target exists.
				DebugManager.printLog("do nothing.");
			} else {
				// ブロックボタン挿入。
				if(activity.getTalkTarget() != null)
					list.add(new ButtonData(R.id.i_btn_block, R.drawable.btn_n_talk_setting_block_x, R.string.l_talk_pd_block, button_clicker));
			}

			// 通知オフ (1:1)。
			list.add(new ButtonData(R.id.i_btn_alarm, R.drawable.btn_n_talk_setting_alarm_off_x, R.string.l_talk_pd_alarm_off, button_clicker));
		} else if(type.equals("Y")) {
			// 退出。
			list.add(new ButtonData(R.id.i_btn_exit, R.drawable.btn_n_talk_setting_exit_x, R.string.l_talk_pd_exit, button_clicker));
			// 通知オフ (多人数)。
			list.add(new ButtonData(R.id.i_btn_alarm, R.drawable.btn_n_talk_setting_alarm_off_x, R.string.l_talk_pd_alarm_off, button_clicker));
		} else if(type.equals("C")) {
			// グループルームを退出。
			list.add(new ButtonData(R.id.i_btn_exit, R.drawable.btn_n_talk_setting_exit_x, R.string.l_talk_pd_leave_group, button_clicker));
			// 通知オフ (多人数)。
			list.add(new ButtonData(R.id.i_btn_alarm, R.drawable.btn_n_talk_setting_alarm_off_x, R.string.l_talk_pd_alarm_off, button_clicker));
		} else {
			// 退出。
			list.add(new ButtonData(R.id.i_btn_exit, R.drawable.btn_n_talk_setting_exit_x, R.string.l_talk_pd_exit, button_clicker));
		}

		// 「履歴」。
		list.add(new ButtonData(R.id.i_btn_history, R.drawable.btn_n_talk_setting_history_x, R.string.l_talk_pd_history, button_clicker));

		// 「壁紙」。
		list.add(new ButtonData(R.id.i_btn_wallpaper, R.drawable.btn_n_talk_setting_wallpaper_x, R.string.l_talk_pd_wallpaper, button_clicker));

		// Rebuilds the grid from the finished list.
		addButtonComplete(list);
	}

	/**
	 * ボタンを変更する。
	 */
	public void modifyButtons() {
		// 通知ON/OFF
		if(activity.talk_data.getAlarmIndex() == 3) {
			// With notifications off the button is labelled and tagged as "turn on", so a click
			// calls changeAlarmSetting(false).
			modifyButton(R.id.i_btn_alarm, R.drawable.btn_n_talk_setting_alarm_on_x, R.string.l_talk_pd_alarm_on);
		} else {
			modifyButton(R.id.i_btn_alarm, R.drawable.btn_n_talk_setting_alarm_off_x, R.string.l_talk_pd_alarm_off);
		}

		TalkModels.TalkRoomModel.ParticipantDetail pd = activity.getTalkTarget();
		// A blocked partner switches the block button to unblock; in rooms that have no block
		// button, modifyButton just returns.
		if(pd != null && CocoDirector.getInstance().getRelation(pd.uidenc) == FriendDataConstants.RELATION_BLOCKED) {
			modifyButton(R.id.i_btn_block, R.drawable.btn_n_talk_setting_unblock_x, R.string.l_talk_pd_unblock);
		} else {
			modifyButton(R.id.i_btn_block, R.drawable.btn_n_talk_setting_block_x, R.string.l_talk_pd_block);
		}
	}

	/**
	 * ボタンを変更する。<br>
	 * いきなり変更する版。
	 * @param button_id ボタンID。
	 * @param resource 変更後のアイコン。
	 * @param tag 変更後の文字列。
	 */
	private void modifyButton(int button_id, int resource, int tag) {
		// The search is limited to the button grid and returns null when this room type never
		// added the button, in which case nothing is changed.
		Button btn = (Button)((LinearLayout)menu.findViewById(R.id.i_lay_buttons)).findViewById(button_id);
		if (btn == null) {
			return;
		}
		btn.setCompoundDrawablesWithIntrinsicBounds(0, resource, 0, 0);
		// Replacing the tag changes which case of button_clicker the next click reaches.
		btn.setTag(Integer.valueOf(tag));
	}

	/**
	 * ボタンが押されたらクリックリスナーコール。
	 */
	private View.OnClickListener button_clicker = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Every button built from non-null ButtonData carries an Integer tag, so the unboxing
			// succeeds for menu buttons.
			switch((Integer)view.getTag()) {
			case R.string.l_talk_pd_add_friend:
				// The "MrConnect" room refuses invites: the menu is hidden and a notice is shown.
				if(activity.talk_data.tid.equals("MrConnect")) {
					hide(true);
					SimpleNotificationDialog dlg = new SimpleNotificationDialog(null, activity.getString(R.string.e_talk_cannot_invite), null);
					dlg.show(activity.getSupportFragmentManager(), null);
					return;
				} else {
					// 友達追加。即新規ルーム作成。
					ArrayList<FriendModel> exceptList = new ArrayList<FriendModel>();
					// Every participant in szdetail goes into the exclusion list so the picker
					// cannot offer them again.
					for (ParticipantDetail detail : activity.talk_data.szdetail) {
						FriendModel f = new FriendModel();
						f.userkey = detail.uidenc;
						f.serviceuserid = detail.suid;
						exceptList.add(f);
					}
					
					// Remaining invite capacity is the thread maximum minus one minus the current
					// participants; with a maximum of 10 and 2 participants this gives 7.
					int retinvnum = CmsgVariables.DEFAULT_THREAD_MXM - 1 - exceptList.size();
					// Zero capacity shows a notice and opens no picker.
					if(retinvnum == 0) {
						SimpleNotificationDialog dlg = new SimpleNotificationDialog(null, activity.getString(R.string.cmsg_fail_baned), null);
						dlg.show(activity.getSupportFragmentManager(), null);
						return;
					}
					
					Intent intent = new Intent(activity, CmsgSimpleListActivity.class);

					// タイトル
					intent.putExtra("ba_title", activity.getString(R.string.l_common_invite_friend));
					// リストタイプ[友達リスト]
					intent.putExtra("ba_type", CmsgSimpleListActivity.ListType.SELECT_FRIEND_LIST);
					// 招待可能数
					intent.putExtra("ba_poke_meta_invite_left", retinvnum);
					// リスト除外リスト[相手]
					intent.putExtra("ba_opt_list", exceptList);

					// アニメーション。
					intent.putExtra("ba_anim", new int[] {
							R.anim.enter_from_right,
							R.anim.exit_to_left,
							R.anim.enter_from_left,
							R.anim.exit_to_right,
					});

					// The selected friends come back through onActivityResult under
					// INVITE_PROC_CODE.
					activity.startActivityForResult(intent, INVITE_PROC_CODE);
				}
				break;

			case R.string.l_talk_pd_alarm_off:
				// 通知オフ。
				changeAlarmSetting(true);
				break;

			case R.string.l_talk_pd_alarm_on:
				// 通知オン。
				changeAlarmSetting(false);
				break;

			case R.string.l_talk_pd_block:
				// ブロックをかける。ボタンはブロック解除ボタンになるが、通信完了後にコールバックで改めて変更する（失敗してもいけるように）。
				FriendModel fm = new FriendModel();
				// Your own key is used to skip your own entry; the first other participant found
				// is copied into the model to be blocked.
				String myUserkey = CocoDirector.getInstance().getMyUserkey();
				for (ParticipantDetail detail : activity.talk_data.szdetail) {
					if(detail.uidenc.equals(myUserkey)) continue;
					fm.userkey = detail.uidenc;
					fm.nickname = detail.nickname;
					fm.photothumburl = detail.photoThumbPath;
					fm.serviceuserid = detail.suid;
					// Stops at the first other participant; if every entry is your own, fm keeps
					// its default fields.
					break;
				}

				CocoDirector.getInstance().blockSingleFriend(fm, new CmsgCompleteListener() {
					@Override
					public void onComplete(CocoResultModel result, Object extra) {
						// The completion listener's thread is not guaranteed to be the UI thread,
						// so view changes are posted to it.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// もし、ブロックに失敗しているようだったら白紙にする（よろしくない）。
								if(!result.isSuccess()) {
									// On failure the cached friends list is cleared and the button
									// goes back to "block".
									CocoDirector.getInstance().clearFriendsList(true);
									modifyButton(R.id.i_btn_block, R.drawable.btn_n_talk_setting_block_x, R.string.l_talk_pd_block);
									Toast.makeText(activity.getBaseContext(), R.string.e_talk_block_failed, Toast.LENGTH_SHORT).show();
								} else {
									// A successful block disables the message input field.
									activity.enableMessageField( false);
								}
							}
						});
					}
				});

				// The button switches to "unblock" right away, before the server replies; the
				// callback reverts it on failure.
				modifyButton(R.id.i_btn_block, R.drawable.btn_n_talk_setting_unblock_x, R.string.l_talk_pd_unblock);
				break;

			case R.string.l_talk_pd_unblock:
				// ブロックをはずす。ボタンはブロックボタンになるが、失敗したら通信完了後にコールバックでブロック解除ボタンに戻す。
				FriendModel fm2 = new FriendModel();
				String myUserkey2 = CocoDirector.getInstance().getMyUserkey();
				for (final ParticipantDetail detail : activity.talk_data.szdetail) {
					if(detail.uidenc.equals(myUserkey2)) continue;
					fm2.userkey = detail.uidenc;
					fm2.nickname = detail.nickname;
					fm2.photothumburl = detail.photoThumbPath;
					fm2.serviceuserid = detail.suid;
					break;
				}

				// Same flow as blocking, reversed: find the first other participant and ask for
				// the unblock.
				CocoDirector.getInstance().unblockSingleFriend(fm2, new CmsgCompleteListener() {
					@Override
					public void onComplete(CocoResultModel result, Object extra) {
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// もし、ブロック解除に失敗しているようだったら白紙にする（よろしくない）。
								if(!result.isSuccess()) {
									CocoDirector.getInstance().clearFriendsList(true);
									modifyButton(R.id.i_btn_block, R.drawable.btn_n_talk_setting_unblock_x, R.string.l_talk_pd_unblock);
									Toast.makeText(activity.getBaseContext(), R.string.e_talk_unblock_failed, Toast.LENGTH_SHORT).show();
								} else {
									// A successful unblock enables the message input again.
									activity.enableMessageField(true);
								}
							}
						});
					}
				});

				// Optimistically shows "block" again; the callback restores "unblock" if the
				// request fails.
				modifyButton(R.id.i_btn_block, R.drawable.btn_n_talk_setting_block_x, R.string.l_talk_pd_block);
				break;

			case R.string.l_talk_pd_leave_group:
				// Leaving a group only happens after confirmation, and the screen closes only when
				// the request succeeds and extra is true.
				SimpleConfirmDialog leaveDlg = new SimpleConfirmDialog(null, activity.getString(R.string.m_talk_want_to_leave_multi_room),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								GroupModel model = new GroupModel();
								model.groupid = activity.talk_data.grpid;
								model.tid = activity.talk_data.tid;
								CocoDirector.getInstance().leaveGroup(model, new CmsgCompleteListener() {
									@Override
									public void onComplete(CocoResultModel result, Object extra) {
										if(result.isSuccess() && (Boolean) extra){
											activity.finish();
										}
									}
								});
							}
						});
				leaveDlg.show(activity.getSupportFragmentManager(), null);
				break;

			case R.string.l_talk_pd_exit:
				// 退出。
				String mes = activity.getString(R.string.m_talk_want_to_leave_multi_room);
				// Exit asks for confirmation first; nothing is removed if the dialog is cancelled.
				SimpleConfirmDialog d = new SimpleConfirmDialog(null, mes, R.string.l_common_confirm, R.string.l_common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						final String tid = activity.talk_data.tid;

						// The "MrConnect" thread is removed only from the local talk list, with no
						// server call.
						if(tid.equals("MrConnect")) {
							CocoDirector.getInstance().getTalkListDbManager().deleteTalkData(tid);

							// ブロードキャスト送信。
							Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
							intent.putExtra("ba_tid", tid);
							activity.sendBroadcast(intent);

							activity.finish();
						} else {
							// Other threads are left on the server first; local deletion, the
							// thread_updated broadcast and finish happen only on success, so a
							// failed request leaves the room open.
							TalkThread thread = new TalkThread("/rpc/talk/thread/leave");
							thread.addParam("tid", tid);
							thread.setCompleteListener(new CmsgCompleteListener() {
								@Override
								public void onComplete(CocoResultModel model, Object extra) {
									if(!model.isSuccess()) return;

									CocoDirector.getInstance().getTalkListDbManager().deleteTalkData(tid);

									// ブロードキャスト送信。
									Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
									intent.putExtra("ba_tid", tid);
									activity.sendBroadcast(intent);

									activity.finish();
								}
							});
							thread.start();
						}
					}
				});

				d.show(activity.getSupportFragmentManager(), null);
				break;

			case R.string.l_talk_pd_friend_list:
				//友達リストへ
				if(activity.talk_data.tid.equals("MrConnect")) {
					hide(true);
					SimpleNotificationDialog dlg = new SimpleNotificationDialog(null, activity.getString(R.string.e_talk_cannot_invite), null);
					dlg.show(activity.getSupportFragmentManager(), null);
					return;
				} else if(CmsgServiceLocator.getInstance().cmsgTalkBanChk()) {
					SimpleNotificationDialog dlg = new SimpleNotificationDialog(null, activity.getString(R.string.cmsg_fail_baned), null);
					dlg.show(activity.getSupportFragmentManager(), null);
					return;
				} else if(CmsgServiceLocator.getInstance().cmsgIdBanChk()) {
					SimpleNotificationDialog dlg = new SimpleNotificationDialog(null, activity.getString(R.string.cmsg_fail_id_ban), null);
					dlg.show(activity.getSupportFragmentManager(), null);
					return;
				}
				activity.goMemberListActivity();
				break;

			// History shows or hides the bottom bar of clear and export buttons.
			case R.string.l_talk_pd_history:
				// 履歴。
				toggleHistoryEditButtons();
				break;

			// Both labels lead to the same toggle; the label is then set from the activity's new
			// screener_on state.
			case R.string.l_talk_pd_filter_on:
			case R.string.l_talk_pd_filter_off:
				activity.toggleScreener();
				if(activity.screener_on) {
					// フィルタを見せる。
					modifyButton(R.id.i_btn_filter, R.drawable.ico_n_pulldown_filter_off, R.string.l_talk_pd_filter_off);
				} else {
					// フィルタを見せない。
					modifyButton(R.id.i_btn_filter, R.drawable.ico_n_pulldown_filter_on, R.string.l_talk_pd_filter_on);
				}
				break;

			case R.string.l_talk_pd_wallpaper:
				// 壁紙を変更する。
				Intent intent = new Intent(activity.getBaseContext(), CmsgSimpleViewActivity.class);
				intent.putExtra("viewer_type", CmsgSimpleViewActivity.ViewType.ROOM_BG_SETTING);
				intent.putExtra("ba_tid", activity.talk_data.tid);
				activity.startActivityForResult(intent, CHAT_BG_CHANGE_CODE);
				break;
			}
		}
	};

	/** 履歴ログ編集ボタン押下時のクリックリスナ */
	private View.OnClickListener historyEditClicker = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			// Dispatches on view id, unlike button_clicker, which uses the tag.
			switch(view.getId()) {
			// ログのクリア
			case R.id.i_btn_clear:
				// クリア。
				String msg = activity.getString(R.string.m_talk_pd_want_to_clear_history);
				// After confirmation the room's message DB is cleared, the talk list's last
				// message is reset to empty text with time -1, listeners are notified and the
				// screen closes.
				SimpleConfirmDialog dialog = new SimpleConfirmDialog(null, msg, R.string.l_common_confirm, R.string.l_common_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						activity.mTalkMsgDbManager.clearDb();
						CocoDirector.getInstance().getTalkListDbManager().updateLastTalkMsg(activity.talk_data.tid, "", -1L);
						activity.notifyThreadUpdated();
						activity.finish();
					}
				});

				dialog.show(activity.getSupportFragmentManager(), null);
				break;

			// ログのエクスポート
			case R.id.i_btn_export:
				// エクスポート。
				activity.showExportListDialog();
				break;
			}
		}
	};

	/**
	 * 履歴編集用ボタンを設置。
	 */
	private void toggleHistoryEditButtons() {
		// 履歴編集用ボタンがない場合は増やす。
		if(chatHistoryEditButton == null) {
			// Created on first use, added to the bottom of the parent and set to GONE, so the
			// first toggle always takes the show branch.
			chatHistoryEditButton = (LinearLayout)LayoutInflater.from(activity).inflate(R.layout.cmp_n_talk_history_edit, null);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.BOTTOM;
			parent.addView(chatHistoryEditButton, params);
			chatHistoryEditButton.setVisibility(View.GONE);

			// クリックリスナを当てる。
			chatHistoryEditButton.findViewById(R.id.i_btn_clear).setOnClickListener(historyEditClicker);
			chatHistoryEditButton.findViewById(R.id.i_btn_export).setOnClickListener(historyEditClicker);
		}


		// 隠れているなら見せる。
		if(chatHistoryEditButton.getVisibility() == View.GONE) {
			// アニメーションしてから表示。
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0);
			// Slides from +1.0 of its own height up to 0, rising in from below.
			anim.setDuration(200);
			chatHistoryEditButton.startAnimation(anim);
			chatHistoryEditButton.setVisibility(View.VISIBLE);
		}

		// 見えるなら隠す。
		else {
			// アニメーションしてから隠す。
			TranslateAnimation anim = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 1.0f);
			anim.setDuration(200);
			// Visibility becomes GONE only once the slide ends, so the bar stays visible while it
			// moves down.
			anim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					chatHistoryEditButton.setVisibility(View.GONE);
				}
			});
			chatHistoryEditButton.startAnimation(anim);

			// テキストファイルを削除しておく。
			File file = new File(COCO_Variables.getTemporaryFolder(), "history.txt");
			file.delete();
		}
	}

	/**
	 * 親Activityからのコールバック。
	 * @param requestCode リクエストコード。
	 * @param resultCode リザルトコード。
	 * @param data インテント。
	 */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Returns true for the background and alarm codes even when the result is not RESULT_OK;
		// invite and unknown codes return false.
		if(requestCode == CHAT_BG_CHANGE_CODE) {
			if(resultCode == Activity.RESULT_OK) {
				// Missing result data falls back to background id 0.
				activity.talk_data.bg_id = ((data != null) ? data.getIntExtra("ba_bg_id", 0) : 0);

				// 変更。
				CocoDirector.getInstance().getTalkListDbManager().setTalkRoomSetting(activity.talk_data);

				// The background is applied after saving and the adapter refreshed so the message
				// list redraws over it.
				activity.applyTalkRoomBg();
				activity.adapter.notifyDataSetChanged();
			}
			return true;
		}
		if(requestCode == ALARM_CHANGE_CODE) {
			if(resultCode == Activity.RESULT_OK) {
				// Notification settings come back as ptype and btype strings and are saved before
				// the UI is updated.
				activity.talk_data.ptype = data.getStringExtra("ba_ptype");
				activity.talk_data.btype = data.getStringExtra("ba_btype");

				// 変更。
				CocoDirector.getInstance().getTalkListDbManager().setTalkRoomSetting(activity.talk_data);

				// Same alarm button and title icon logic as changeAlarmSetting, but only the
				// menu's title is touched here.
				if(activity.talk_data.getAlarmIndex() != 3) {
					modifyButton(R.id.i_btn_alarm, R.drawable.btn_n_talk_setting_alarm_off_x, R.string.l_talk_pd_alarm_off);
					((TextView)menu.findViewById(R.id.i_txt_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				} else {
					modifyButton(R.id.i_btn_alarm, R.drawable.btn_n_talk_setting_alarm_on_x, R.string.l_talk_pd_alarm_on);
					((TextView)menu.findViewById(R.id.i_txt_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
							R.drawable.ico_n_talk_title_alarm_off, 0);
				}
			}
			return true;
		}
		else if(requestCode == INVITE_PROC_CODE) {
			// A cancelled picker or missing data does nothing.
			if(resultCode == Activity.RESULT_OK && data != null) {
				@SuppressWarnings("unchecked")
				final ArrayList<FriendModel> selected = (ArrayList<FriendModel>)data.getSerializableExtra("ba_friends_list");
				if(activity.talk_data.type.equals("N")) {
					// For a one-to-one room the existing partners (everyone except you) are added
					// to the selection and a new normal talk thread is started with all of them.
					if(selected != null) {
					// 既に選択したユーザーは選択状態にして返ってくるので、また被招待者を結びつける必要あり。
					String myUserkey = CocoDirector.getInstance().getMyUserkey();
					for (ParticipantDetail detail : activity.talk_data.szdetail) {
						if(detail.uidenc.equals(myUserkey)) continue;
						FriendModel f = new FriendModel();
						f.userkey = detail.uidenc;
						f.nickname = detail.nickname;
						selected.add(f);
					}
					CocoDirector.getInstance().startNormalTalkThread(selected, new CmsgCompleteListener() {
						@Override
						public void onComplete(CocoResultModel model, Object extra) {
							// Nothing happens unless the request succeeds and returns a room
							// model.
							if(!model.isSuccess() || extra == null) return;

							//トークルーム開く
							TalkRoomModel data = (TalkRoomModel) extra;
							Intent open = CmsgTalkActivity.newIntent(activity, data.tid);
							// CLEAR_TOP with the new tid opens the new room; the current screen
							// then finishes.
							open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							open.putExtra("ba_tid", data.tid);
							activity.startActivity(open);
							// ブロードキャスト送信。
							Intent intent = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
							intent.putExtra("ba_tid", data.tid);
							activity.sendBroadcast(intent);
							activity.finish();
						}
					});
					}
				} else if(activity.talk_data.type.equals("C")) {
					// Group rooms add members through the group endpoint with no completion
					// listener, so local data is not updated here.
					JSONArray array = makeUserkeyList(selected);
					GroupThread thread = new GroupThread("/rpc/talk/group/addmember");
					thread.addParam("groupid", activity.talk_data.grpid);
					thread.addParam("userkeyList", array);
					thread.start();
				} else {	// all type
					// All other room types invite the selected users into the existing thread.
					JSONArray array = makeUserkeyList(selected);

					// 招待する。
					TalkThread thread = new TalkThread("/rpc/talk/thread/invite");
					thread.addParam("tid", activity.talk_data.tid);
					thread.addParam("senders", array);
					thread.setCompleteListener(new CmsgCompleteListener() {
						@Override
						public void onComplete(CocoResultModel result, Object extra) {
							if(!result.isSuccess()) return;

							// データも変える。
							TalkRoomModel talk_info = activity.talk_data;
							ArrayList<ParticipantDetail> szDetails = new ArrayList<ParticipantDetail>();
							// Existing participants are copied first so the new ones are appended
							// after them.
							szDetails.addAll(talk_info.szdetail);
							// Each invitee's nickname is appended after a comma, leaving a
							// trailing comma to trim below.
							talk_info.tit += ",";
							for(int i = 0; i < selected.size(); ++i) {
								ParticipantDetail detail = new ParticipantDetail();
								FriendModel info = selected.get(i);
								detail.uidenc = info.userkey;
								detail.nickname = info.nickname;
								detail.local_nickname = info.local_nickname;
								detail.comment = info.comment;
								detail.suid = info.serviceuserid;
								detail.photoThumbPath = info.photothumburl;
								detail.photoPath = info.photourl;
								szDetails.add(detail);
								talk_info.tit += info.nickname + ",";
							}

							talk_info.szdetail = szDetails;

							// Drops the trailing comma and caps the title at 40 characters: "A,B"
							// becomes "A,B,C," after inviting C, length 6, so the title is cut to
							// "A,B,C".
							int length = talk_info.tit.length() - 1;
							int maxlen = ((length > 40) ? 40 : length);
							talk_info.tit = talk_info.tit.substring(0, maxlen);	// タイトルはこんなもので。無理。

							// UIに反映。
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									setTitle();
								}
							});

							// DBに保存。
							CocoDirector.getInstance().getTalkListDbManager().addTalkData(talk_info);

							// ブロードキャスト送信。
							Intent intent2 = new Intent("jp.elbeza.ccnmsg.broadcast.thread_updated");
							// Other screens learn about the changed participants from the
							// thread_updated broadcast.
							intent2.putExtra("ba_tid", talk_info.tid);
							activity.sendBroadcast(intent2);
						}
					});
					thread.start();
				}
			}
		}
		return false;
	}

	private JSONArray makeUserkeyList(ArrayList<FriendModel> selected) {
		// Copies each userkey into a string array, serializes it with Gson and parses that text
		// into an org.json JSONArray; an empty list gives an empty array, and a parse failure
		// returns null.
		int size = selected.size();
		String[] userkeyArray = new String[size];
		for(int i = 0; i < size; ++i) {
			userkeyArray[i] = selected.get(i).userkey;
		}

		// JSONに変換する。
		Gson gson = new Gson();
		String creator = gson.toJson(userkeyArray);
		JSONArray array = null;
		try {
			array = new JSONArray(creator);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return array;
	}

	/**
	 * アラーム設定変更をリクエストする。サーバー通信につき<br>
	 * コールバックを設定すること。
	 * @param turn_off trueだとアラームオフにする。falseだとオンにする。
	 */
	private void changeAlarmSetting(boolean turn_off) {
		// A waiting dialog blocks the screen while the config request runs.
		final WaitingDialog wait_dialog = WaitingDialog.newInstance(activity.getString(R.string.m_common_wait_for_new_talk_room));
		wait_dialog.show(activity.getSupportFragmentManager(), null);

		// 3: 通知オフ、0: 通知オン。
		final int type = (turn_off ? 3 : 0);
		// Only the new ptype is sent; rtime is passed unchanged from the room data.
		TalkThread thread = new TalkThread("/rpc/talk/thread/config");
		thread.addParam("tid", activity.talk_data.tid);
		thread.addParam("ptype", TalkRoomModel.getAlarmType(type));
		thread.addParam("rtime", activity.talk_data.rtime);
		thread.setCompleteListener(new CmsgCompleteListener() {
			@Override
			public void onComplete(CocoResultModel model, Object extra) {
				// Local data and the DB are updated only on success; on failure the UI keeps its
				// previous alarm state.
				if(model.isSuccess()) {
					// 成功しているようだったらアラーム設定変更する。
					activity.talk_data.ptype = TalkRoomModel.getAlarmType(type);

					// DBに保存。
					CocoDirector.getInstance().getTalkListDbManager().setTalkRoomSetting(activity.talk_data);

					// Both the menu title and the activity's own title view get the muted icon set
					// or cleared.
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(activity.talk_data.getAlarmIndex() != 3) {
								modifyButton(R.id.i_btn_alarm, R.drawable.btn_n_talk_setting_alarm_off_x, R.string.l_talk_pd_alarm_off);
								((TextView)menu.findViewById(R.id.i_txt_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								if(activity.mTitleTextView != null) {
									activity.mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
								}
							} else {
								modifyButton(R.id.i_btn_alarm, R.drawable.btn_n_talk_setting_alarm_on_x, R.string.l_talk_pd_alarm_on);
								((TextView)menu.findViewById(R.id.i_txt_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.ico_n_talk_title_alarm_off, 0);
								if(activity.mTitleTextView != null) {
									activity.mTitleTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0,
										R.drawable.ico_n_talk_title_alarm_off, 0);
								}
							}
						}
					});
				}

				// The waiting dialog is dismissed after either outcome.
				wait_dialog.dismiss();
			}
		});

		thread.start();
	}
}
