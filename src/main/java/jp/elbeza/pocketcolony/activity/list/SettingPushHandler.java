/*
 * Shows the push-notification settings screen as a list of check boxes, one per notification kind,
 * backed by a NotiSettingsM fetched from the server when the list is initialised. Each row
 * position is mapped to a PLANET_MAIN_PUSH_SETTING_COLMN constant by ordinal. check01 copies the
 * matching model flag into the box, and check02 copies the box back into the model. A tap writes
 * the model first and then sends the whole model to the server: success marks serverSaved and
 * syncs the shared startup settings and local alarms, while failure restores both the box and the
 * flag. On the main planet type a footer adds sound and vibration toggles kept only in local
 * preferences, and leaving the screen hands the model back to the caller once anything was saved.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.ccnmsg.common.CocoDirector;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyDirector.PLANET_TYPE;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.common.BadgeM;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.service.startup.NotiSettingsM;
import jp.elbeza.pocketcolony.utility.AlarmStaminaBroadcastReceiver;
import jp.elbeza.pocketcolony.utility.BadgeUtil;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil.LayoutType;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;

public class SettingPushHandler extends AbstractBaseListUIHandler {

	/*-----------------------------------------
	 * 定義
	-----------------------------------------*/
	// 通知の種類
	enum PLANET_MAIN_PUSH_SETTING_COLMN {
		/**
		 * Declaration order is the row order. getView, check01, check02 and checkCmsg all use
		 * values()[position], so the string array must list the kinds in this same order, with
		 * NOAH_INFO last to match the optional row appended in initList.
		 */
		FRIEND_REQUES,            // フレンド申請の連絡
		BBS_WROTE,                // 掲示板の書き込み通知
		BBS_REACTION,             // 掲示板の返信通知
		RECEIVE_ONE_TO_ONE_TALK,  // 一対一トークの通知
		RECEIVE_PRESENT,          // プレゼントの受け取り通知
		FRIEND_ACCEPTED,          // フレンド申請許可の連絡
		COLONIAN_INFO,            // コロニアンお知らせ
		RECEIVE_DONA_PRESENT,     // 募金プレゼントの受け取り通知
		CAN_TREE_HARVEST,         // 開花状態通知
		TREE_WATER,               // 水やり忘れ通知
		ROOM_TOUCH,               // 部屋通知
		CAN_PLANT_HARVEST,        // 収穫タイミング通知
		FRIEND_INFO,              // フレンドお知らせ
		GACHA_TICKET_EXPIRE,      // ガチャチケット/タマゴ有効期限通知
		QUEST_STATUS,             // クエストステータス変更通知
		NOAH_INFO,                // ノアお知らせ通知
	}

	/*-----------------------------------------
	 * 変数
	-----------------------------------------*/
	private NotiSettingsM model;
	/**
	 * Row titles, set only for the main planet type from the string array plus an optional Noah
	 * row; its length is the adapter's row count.
	 */
	private String[] arrlist;
	/**
	 * Spacer created by getFooter; initList reads this field to set its height to 20 scaled units.
	 */
	private FrameLayout footer;
	private ListView lvlist;
	/**
	 * Planet type ordinal taken from the launching bundle; check01, check02 and checkCmsg act only
	 * when it equals the main type.
	 */
	private int type;
	/**
	 * Scratch layout params that fitListFooterdLayout reuses for each footer row it resizes.
	 */
	private LinearLayout.LayoutParams lllp;
	private FrameLayout.LayoutParams fllp;

	/*-----------------------------------------
	 * 実装 ユーザーコード
	-----------------------------------------*/
	@Override
	public void initList(ListView lvlist, Bundle bundle) {
		// フッターの高さ
		LayoutUtil.setHeight(LayoutType.LINEAR, this.footer, (int)(20 * mFactorSW));

		// Falls back to 1 when the bundle lacks the key.
		type = bundle.getInt("ba_item_type", 1);
		if (type == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			arrlist = this.getResources().getStringArray(R.array.a_setting_push);
			BadgeM bm = BadgeUtil.getInstance().getBadgeInfo();
			if (bm != null && bm.characterExpoFlag == true) {
				// Grows the array by one slot so the Noah title lands at the last position, which
				// the adapter maps to NOAH_INFO.
				String[] array = new String[arrlist.length + 1];
				System.arraycopy(arrlist, 0, array, 0, arrlist.length);
				array[arrlist.length] = getString(R.string.l_setting_push_noah);
				arrlist = array;
			}
		}
		this.lvlist = lvlist;
		// サウンド・バイブレーション設定のfooterを追加
		if (type == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			// The throwaway LinearLayout only gives inflation a parent for layout params;
			// fitListFooterdLayout then scales the rows and wires their check boxes.
			View v = fitListFooterdLayout(LayoutInflater.from(getBaseContext()).inflate(R.layout.itm_setting_push_footer, new LinearLayout(getBaseContext())));
			this.lvlist.addFooterView(v);
			if (Build.VERSION.SDK_INT >= 26) {
				// バイブレーション設定を隠して注釈を表示
				v.findViewById(R.id.i_lay_push).setVisibility(View.GONE);
				v.findViewById(R.id.i_txt_note).setVisibility(View.VISIBLE);
			}
		}
		// リストセット
		_fetchPushInformation();
	}
	/**
	 * Becomes true after any successful update on this screen and is never reset; onBackPressed
	 * uses it to decide whether to return the model.
	 */
	private boolean serverSaved = false;
	/**
	 * Queues the fetch, then shows the loading indicator; the listener hides it after either
	 * outcome. The adapter is attached only on success, so with no data there are no rows to bind.
	 */
	private void _fetchPushInformation() {
		SettingThread.pushNotice(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel result) {
				// Views may only be touched on the UI thread, so the result is handled there.
				SettingPushHandler.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(result.success) {
							SettingM.PushNoticeResultData data = (SettingM.PushNoticeResultData)result.getResultData();
							model = data.data;
							// The model is assigned before the adapter is set because getView
							// reads it through check01 while binding rows.
							lvlist.setAdapter(new SettingPushListAdapter(getActivity()));

							//コロニアンお知らせのステータスを保存
							if(model != null){
								// Mirrors the two server flags into local preferences so they
								// match the fetched copy; check02 keeps them in step after each
								// tap.
								if( model.p07 ) {
									ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", true);
								}
								else {
									ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", false);
								}
								//クエストステータス変更通知のステータスを保存
								if( model.p18 ) {
									ResourcesUtil.saveBoolPreference("pk_notification_quest_status_flag", true);
								}
								else {
									ResourcesUtil.saveBoolPreference("pk_notification_quest_status_flag", false);
								}
							}
						}
						else {
							// エラー表示して、リストは非表示のままにしておく
							showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(result)));
						}
						showLoading(false, "");
					}
				});
			}
		});
		showLoading(true, "");
	}

	@Override
	public boolean handleButtons(View v) {
		return false;
	}
	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getFooter() {
		// スペース確保
		footer = new FrameLayout(getActivity());
		return footer;
	}

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(this.getResources(), R.drawable.title_setting_push);
	}

	@Override
	public View getBody(View v) {
		setBackgroundColor(0xFFf2f2f2);
		mBtnHeaderBack.setVisibility(View.VISIBLE);

		overridePendingTransition (R.anim.slide_in_right, R.anim.slide_out_left);

		// Wraps the body so it fills the parent with no margins.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
		params.setMargins(0, 0, 0, 0);

		FrameLayout fl = new FrameLayout(getActivity());
		fl.addView(v, params);
		return fl;
	}

	@Override
	public boolean onBackPressed() {
		// サーバーに保存済みなら設定を結果として返す
		Intent intent = new Intent();
		// When saved, the model goes back under the key pushdata with RESULT_OK; otherwise the
		// caller gets RESULT_CANCELED and no data. The slide-out transition is set after
		// finishing.
		if(serverSaved) {
			intent.putExtra( "pushdata", model );
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		else {
			setResult(Activity.RESULT_CANCELED);
		}
		finish();
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> l, View v, int position, long id) {

	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID actionId, Object... params) {

	}

	@Override
	public void finalize() {
	}

	/*-----------------------------------------
	 * private
	-----------------------------------------*/
	public class SettingPushListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SettingPushListAdapter(Activity context) {
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// ---------------------------------------------------
		// 必須
		// ---------------------------------------------------
		@Override
		public int getCount() {
			// Reads arrlist directly, so the count includes the Noah row when initList appended
			// it.
			return arrlist.length;
		}
		@Override
		public String getItem(int position) {
			return arrlist[position];
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep whatever the previous binding set; height, title, text size and
			// check state are set again on each call.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.itm_setting_push, parent, false);
			}
			View v = convertView;

			// 掲示板の返信通知が無効な場合は行の高さを0にする
			boolean bbsReaction = PLANET_MAIN_PUSH_SETTING_COLMN.values()[position] == PLANET_MAIN_PUSH_SETTING_COLMN.BBS_REACTION;
			// When the director reports reactions disabled, the BBS_REACTION row stays in the list
			// but its frame height becomes 0 (86 times 0). It takes no space, while later
			// positions still line up with the enum.
			if (bbsReaction && !(PocketColonyDirector.getInstance().isBbsReactionEnable())) {
				LayoutUtil.setHeight(LayoutType.FRAME, v.findViewById(R.id.fr_setting_push), (int)(86* 0 * mFactorSW));
			}
			else {
				LayoutUtil.setHeight(LayoutType.FRAME, v.findViewById(R.id.fr_setting_push), (int)(86* mFactorSW));
			}

			// ------------
			// ラインのポジション設定
			// ------------
			if (position > 0) {
				// The divider is moved only for rows after the first, placed at 30 scaled units
				// along x.
				LayoutUtil.setPosition(LayoutType.FRAME, v.findViewById(R.id.icn_line_push), (int)(30* mFactorSW), -100000);
			}

			// ------------
			// タイトルフォント調整
			// ------------
			TextView y = (TextView)v.findViewById(R.id.i_title_push);
			y.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));
			y.setPadding((int)(33 * mFactorSW), 0, 0, 0);

			((TextView)v.findViewById(R.id.i_title_push)).setText(getItem(position));

			// ------------
			// ---checkbox-----
			// ------------
			final CheckBox cbnoti = (CheckBox) v.findViewById(R.id.i_chk_push);
			// Passing true makes the box mirror the model flag exactly.
			check01(position, cbnoti, true);

			// リストの一番下にラインを表示
			if (position == getCount() - 1) {
				// Only the last row shows the bottom line.
				v.findViewById(R.id.icn_line_push_bottom).setVisibility(View.VISIBLE);
			}

			cbnoti.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The model is changed before the request, so the whole model, including this
					// change, is what gets sent.
					check02(position, cbnoti);
					// The click has already toggled the box. The request runs while the loading
					// indicator is shown, and the result is handled on the UI thread.
					SettingThread.updatePushNotice(model, new PocketColonyCompleteListener() {
						@Override
						public void onCompleteAction(final JsonResultModel result) {
							SettingPushHandler.this.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(result.success) {
										serverSaved = true;
										updatePushNotificationSetting();
										checkCmsg(position, cbnoti);
									}
									else {
										// With false, check01 sets the box to the opposite of the
										// model flag, which already holds the new value, so the
										// box returns to its previous state. For example: p01 is
										// true, the user unchecks, check02 sets p01 false, the
										// failure makes check01 check the box again, and check02
										// sets p01 back to true.
										check01(position, cbnoti, false);
										// Store the restored state back into the model.
										check02(position, cbnoti);
									}
									showLoading(false, "");
								}
							});
						}
					});
					showLoading(true, "");
				}
			});
			return convertView;
		}
	}

	/**
	 * Scales the sound and vibration rows to 86 units high with white backgrounds and 25-unit
	 * titles indented 33 units. It also wires their check boxes to local preferences and returns
	 * the same view it was given.
	 */
	View fitListFooterdLayout(View v) {
		FrameLayout fl = (FrameLayout)v.findViewById(R.id.i_lay_push_sound);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(86 * mFactorSW);
		fl.setBackgroundColor(0xffffffff);
		fl.setLayoutParams(lllp);

		TextView y = (TextView)v.findViewById(R.id.i_title_push_sound);
		fllp = (FrameLayout.LayoutParams)y.getLayoutParams();
		fllp.setMargins((int)(33 * mFactorSW), 0, 0, 0);
		y.setLayoutParams(fllp);
		y.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));

		final CheckBox cb_sound = (CheckBox) v.findViewById(R.id.i_chk_push_sound);
        // The box defaults to checked and is unchecked only when the preference exists and is
        // false, so a first run shows sound on.
        if ( ResourcesUtil.isContainPreference("pk_push_sound" ) && ResourcesUtil.loadBoolPreference("pk_push_sound" ) == false ) {
        	cb_sound.setChecked(false);
        }
        else {
        	cb_sound.setChecked(true);
        }
        cb_sound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Saved locally only; this toggle is not part of the model sent to the server.
				ResourcesUtil.saveBoolPreference("pk_push_sound", cb_sound.isChecked());
			}
        });

		// サウンドとバイブレーションの間のライン
		LayoutUtil.setPosition(LayoutType.LINEAR, v.findViewById(R.id.icn_line_push), (int)(30* mFactorSW), -100000);
		// バイブレーション
		fl = (FrameLayout)v.findViewById(R.id.i_lay_push_vibration);
		lllp = (LinearLayout.LayoutParams)fl.getLayoutParams();
		lllp.height = (int)(86 * mFactorSW);
		fl.setBackgroundColor(0xffffffff);
		fl.setLayoutParams(lllp);

		y = (TextView)v.findViewById(R.id.i_title_push_vibration);
		fllp = (FrameLayout.LayoutParams)y.getLayoutParams();
		fllp.setMargins((int)(33 * mFactorSW), 0, 0, 0);
		y.setLayoutParams(fllp);
		y.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(25 * mFactorSW));

		// 注釈テキスト
		TextView note = (TextView)v.findViewById(R.id.i_txt_note);
		lllp = (LinearLayout.LayoutParams)note.getLayoutParams();
		lllp.setMargins((int)(33 * mFactorSW), 0, (int)(33 * mFactorSW), 0);
		note.setLayoutParams(lllp);
		note.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(22 * mFactorSW));

		final CheckBox cb_vibration = (CheckBox) v.findViewById(R.id.i_chk_push_vibration);
        // Same default rule as sound: checked unless a stored false exists.
        if ( ResourcesUtil.isContainPreference("pk_push_vibration" ) && ResourcesUtil.loadBoolPreference("pk_push_vibration" ) == false ) {
        	cb_vibration.setChecked(false);
        }
        else {
        	cb_vibration.setChecked(true);
        }
        cb_vibration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ResourcesUtil.saveBoolPreference("pk_push_vibration", cb_vibration.isChecked());
			}
        });
        LayoutUtil.setHeight(LayoutType.LINEAR, v.findViewById(R.id.icn_line_blank), (int)(70 * mFactorSW));
        LayoutUtil.setHeight(LayoutType.LINEAR, v.findViewById(R.id.icn_line_blank2), (int)(70 * mFactorSW));

        return v;
	}

	/**
	 * 設定に合わせて保持している通知設定を更新し、オフになったローカル通知を取り消す
	 */
	private void updatePushNotificationSetting() {

		// Copies only p99p01 and p99p02 into the director's startup notification settings. The
		// check boxes on this screen never write these two fields, so the copied values come from
		// the fetched model.
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		NotiSettingsM dir_model = director.getStartUpAuth().notiSettings;

		// インスタンスを書き換え
		dir_model.p99p01 = model.p99p01;
		dir_model.p99p02 = model.p99p02;
		
		// ローカル通知を取り消す
		// 水やり
		if ( model.p99p01 == false ) {
			// The water alarm is cancelled only when its flag is off; nothing is rescheduled when
			// it is on.
			this.cancelLocalAlarm("FARMGAME_WATERKEY");
		}
		// 虫
		if ( model.p99p02 == false ) {
			// Cancels six bug alarms with keys FARMGAME_BUGKEY_0_i_j for i from 0 to 1 and j from
			// 0 to 2, ending with FARMGAME_BUGKEY_0_1_2.
			for ( int i = 0; i < 2; i++ ) {
				for ( int j = 0; j < 3; j++ ) {
					this.cancelLocalAlarm( String.format("FARMGAME_BUGKEY_0_%d_%d",i,j) );
				}
			}
		}
	}

	/**
	 * Rebuilds a broadcast PendingIntent for AlarmStaminaBroadcastReceiver with request code 0 and
	 * the given type. Intent matching compares the type, so each key addresses its own alarm. Both
	 * the PendingIntent and the alarm are cancelled.
	 */
	private void cancelLocalAlarm(String type) {
		 AlarmManager manager = (AlarmManager) this.getActivity().getSystemService(Context.ALARM_SERVICE);
	     Intent intent = new Intent(this.getActivity(), AlarmStaminaBroadcastReceiver.class);
		 intent.setType(type);
		 PendingIntent sender = PendingIntent.getBroadcast(this.getActivity(), 0, intent, 0);
		 sender.cancel();
	     manager.cancel(sender);
	}

	/**
	 * Sets the box from the model flag for the row's kind: with b true it copies the flag, with b
	 * false it sets the opposite. Fields do not follow row order; for example, BBS_REACTION maps
	 * to p17 and CAN_PLANT_HARVEST to p19.
	 */
	private void check01(int position, CheckBox cbnoti, boolean b) {
		if (type == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			PLANET_MAIN_PUSH_SETTING_COLMN t = PLANET_MAIN_PUSH_SETTING_COLMN.values()[position];
			switch (t) {
				case FRIEND_REQUES:
					if (model.p01) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case BBS_WROTE:
					if (model.p02) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case BBS_REACTION:
					if (model.p17) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case RECEIVE_ONE_TO_ONE_TALK:
					if (model.p03) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case RECEIVE_PRESENT:
					if (model.p04) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case FRIEND_ACCEPTED:
					if (model.p05) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case COLONIAN_INFO:
					if (model.p07) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case RECEIVE_DONA_PRESENT:
					if (model.p08) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case CAN_TREE_HARVEST:
					if (model.p10) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case TREE_WATER:
					if (model.p11) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case ROOM_TOUCH:
					if (model.p12) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case FRIEND_INFO:
					if (model.p13) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case GACHA_TICKET_EXPIRE:
					if (model.p16) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case QUEST_STATUS:
					if (model.p18) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case CAN_PLANT_HARVEST:
					if (model.p19) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				case NOAH_INFO:
					if (model.p20) { cbnoti.setChecked(b); }
					else {           cbnoti.setChecked(!b); } break;
				default: break;
			}
		}
	}

	/**
	 * Writes the box state into the model field for the row's kind, the reverse of check01.
	 * COLONIAN_INFO and QUEST_STATUS also update their local preference flags at once, before the
	 * server answers.
	 */
	private void check02(int position, CheckBox cbnoti) {
		if (type == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			PLANET_MAIN_PUSH_SETTING_COLMN t = PLANET_MAIN_PUSH_SETTING_COLMN.values()[position];
			switch (t) {
				case FRIEND_REQUES:          model.p01 = cbnoti.isChecked(); break;
				case BBS_WROTE:              model.p02 = cbnoti.isChecked(); break;
				case BBS_REACTION:           model.p17 = cbnoti.isChecked(); break;
				case RECEIVE_ONE_TO_ONE_TALK:model.p03 = cbnoti.isChecked(); break;
				case RECEIVE_PRESENT:        model.p04 = cbnoti.isChecked(); break;
				case FRIEND_ACCEPTED:        model.p05 = cbnoti.isChecked(); break;
				case COLONIAN_INFO:          model.p07 = cbnoti.isChecked();
					//コロニアンお知らせのステータスを保存
					if( model.p07 ) {
						ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", true);
					}
					else {
						ResourcesUtil.saveBoolPreference("pk_notification_colonian_info_flag", false);
					}
					break;
				case RECEIVE_DONA_PRESENT:   model.p08 = cbnoti.isChecked(); break;
				case CAN_TREE_HARVEST:       model.p10 = cbnoti.isChecked(); break;
				case TREE_WATER:             model.p11 = cbnoti.isChecked(); break;
				case ROOM_TOUCH:             model.p12 = cbnoti.isChecked(); break;
				case FRIEND_INFO:            model.p13 = cbnoti.isChecked(); break;
				case GACHA_TICKET_EXPIRE:    model.p16 = cbnoti.isChecked(); break;
				case QUEST_STATUS:           model.p18 = cbnoti.isChecked();
					//クエストステータス変更通知のステータスを保存
					if( model.p18 ) {
						ResourcesUtil.saveBoolPreference("pk_notification_quest_status_flag", true);
					}
					else {
						ResourcesUtil.saveBoolPreference("pk_notification_quest_status_flag", false);
					}
					break;
				case CAN_PLANT_HARVEST:      model.p19 = cbnoti.isChecked(); break;
				case NOAH_INFO:              model.p20 = cbnoti.isChecked(); break;
				default: break;
			}
		}
	}

	/**
	 * Runs only after a successful save. Only the one-to-one talk row forwards its new state to
	 * CocoDirector as the all-push setting; every other kind does nothing here.
	 */
	private void checkCmsg(int position, CheckBox cbnoti) {
		if (type == PLANET_TYPE.PLANET_TYPE_MAIN.ordinal()) {
			PLANET_MAIN_PUSH_SETTING_COLMN t = PLANET_MAIN_PUSH_SETTING_COLMN.values()[position];
			switch (t) {
				case RECEIVE_ONE_TO_ONE_TALK:
					CocoDirector cocoDirector = CocoDirector.getInstance();
					boolean checked = cbnoti.isChecked();
					cocoDirector.setCmsgAllPushSetting(checked);
					break;
				default: break;
			}
		}
	}


}
