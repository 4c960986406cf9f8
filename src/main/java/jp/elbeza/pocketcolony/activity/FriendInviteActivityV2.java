/*
 * Drives the friend-invitation screen. It fetches the guide text and the player's invite code from
 * the server. It then either shows a full menu of invite routes or, when opened for a single
 * route, runs that route at once and closes. inviteType, read from the launching intent, picks the
 * layout in onCreate and the follow-up in _onSuccess_checkFromServer and _onFail_checkFromServer.
 * The fetched mguide and mcode are shared by the invite methods, and handleButtons ignores taps
 * until both are set. Permission results, popup choices and returned activities come back through
 * numeric codes that must match between caller and handler, and finished shares and one-shot
 * invites are reported to the native layer through JNIInterface.set.
 */
package jp.elbeza.pocketcolony.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.PC_Variables;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.CautionDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.activity.dialog.NotificationVariableDialog;
import jp.elbeza.pocketcolony.activity.invite.InviteActivity;
import jp.elbeza.pocketcolony.activity.list.AbstractBaseListUIHandler;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.util.ClipboardUtil;
import jp.elbeza.pocketcolony.common.util.JsonUtil;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.jni.SoundHelper;
import jp.elbeza.pocketcolony.service.event.EventM;
import jp.elbeza.pocketcolony.service.event.EventThread;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.PermissionUtil;
import jp.elbeza.pocketcolony.utility.ResourcesUtil;
import jp.elbeza.pocketcolony.utility.RmpManager;
import jp.elbeza.pocketcolony.utility.UniversalImageLoaderUtil;
import jp.elbeza.pocketcolony.utility.Util;
import jp.elbeza.pocketcolony.view.RecyclableButton;

public class FriendInviteActivityV2 extends AbstractActivity {

	/**
	 * Row count sent with the event-review request that each LINE invite fires.
	 */
	public static final int ROWCNT_20 = 20;

	/**
	 * Launch modes read from the ba_friendinvite_type extra. DEFAULT shows the full menu. The
	 * other two show a blank layout, run one route automatically after the fetch, then close. Any
	 * other value matches no case in onCreate, so no layout is set and no fetch starts.
	 */
	public static final int InviteType_DEFAULT = 0;
	public static final int InviteType_VIA_LINE  = 1;
	public static final int InviteType_VIA_MAIL  = 2;

	/**
	 * Extra keys read by the list screen that the SMS and contact-email routes open: guide text,
	 * invite code, and a flag set to true only on the email route.
	 */
	public static final String INVATE_DATA = "invate_data";
	public static final String MYCODE_DATA = "mycode_data";
	public static final String ONETIME_MAIL = "onetime_mail";

	/**
	 * Scale from a 640-unit design width to the real screen width. On a 1080-pixel-wide screen it
	 * is 1.6875, so a 122-unit button width becomes (int)205.875 = 205 pixels.
	 */
	private double mFactorSW;
	/**
	 * Guide text (titles, mail bodies, short message, notice) from the first server request. It
	 * stays null if that request fails, which the mail mode, showNotice and handleButtons check
	 * for.
	 */
	private EventM.InvitaionGuideTextResultData mguide;
	/**
	 * Player's invite code, set only when the second server request succeeds. Most invite methods
	 * read mcode.mycode without a null check, so they must only run after a successful fetch.
	 */
	private EventM.InvitaionMyCodeResultData mcode;
	/**
	 * Created on the first onCreate; the null check keeps an existing manager.
	 */
	private RmpManager rmpManagaer;
	private ImageCacheManager cacheManager;

	private int inviteType = InviteType_DEFAULT;
	
	public FriendInviteActivityV2() {

		// Computed in the constructor, before onCreate, so the factor is ready when fitLayout
		// runs.
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A missing extra falls back to DEFAULT.
		inviteType = getIntent().getIntExtra("ba_friendinvite_type", InviteType_DEFAULT);
		DebugManager.printLog("inviteType = " + inviteType);

		if (rmpManagaer == null) {
			rmpManagaer = new RmpManager(this, this.getWindow());
		}

		// Must be set before the layout branch: fitLayout loads its images through cacheManager,
		// and would hit a null manager if this moved below the switch.
		cacheManager = ImageCacheManager.getInstance(this);

		switch (inviteType)
		{
			case InviteType_DEFAULT:
				onCreateAsDefault();
				break;
			case InviteType_VIA_LINE:
				onCreateAsViaLine();
				break;
			case InviteType_VIA_MAIL:
				onCreateAsViaMail();
				break;
			default:
				break;
		}
	}

	private void onCreateAsDefault() {
		setContentView(R.layout.scr_act_invite);
		setBackgroundAssetFilename(findViewById(R.id.i_lay_background), PC_ItemFolderPolicy.getImagePathFriendInvitation("bg_friend_invitation"));
		// The menu is sized before the request starts, so it is on screen while the loading
		// indicator runs.
		fitLayout();

		checkFromServer();
	}

	/**
	 * LINE and mail modes use an empty layout with nothing to size; the screen only carries the
	 * fetch and the automatic invite.
	 */
	private void onCreateAsViaLine() {
		setContentView(R.layout.scr_act_invite_blank);
		fitLayout_asBlank();

		checkFromServer();
	}

	private void onCreateAsViaMail() {
		setContentView(R.layout.scr_act_invite_blank);
		fitLayout_asBlank();

		checkFromServer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Image loader set-up and the layer action listener are redone on every resume, not only
		// on first create.
		UniversalImageLoaderUtil.initUniversalImageLoader(this);
		registerLayerActionListener();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onBackPressed() {
		this.finish();

		// 0 means no enter animation for the screen below; only ani_exit plays on this one.
		this.overridePendingTransition(0, R.anim.ani_exit);
	}

	@Override
	protected void handlePopupButtons(View v, int popupTag, Object userData) {
		// The userdata value set when each dialog was opened picks the branch. 37701 and 37738
		// come from the two 58806 popups, 37702 from the dialog opened in the 37701 branch, and
		// 37703 from the mail-choice dialog in onInviteViaEmailButtonClick.
		if (popupTag == 37701)
		{
			// レビューポップアップ
			if (v.getId() == R.id.i_btn_positive) {
				// The code goes to the clipboard before the next dialog opens, so it is already
				// copied when the player follows the review prompt.
				ClipboardUtil.setText(this, this.mcode.mycode);
				Bundle args = NotificationVariableDialog.makeBundle("", getString(R.string.m_goto_google_play_body));
				String[] btnNames = {getString(R.string.l_goto_google_play_btn), };
				String[] btnTags = {"ok"};
				args.putStringArray("buttonNames", btnNames);
				args.putStringArray("buttonTags", btnTags);
				args.putInt("userdata", 37702);
				if (!isFinishing())
					this.showDialog(58783, args);
			}
		}
		else if (popupTag == 37702)
		{
			// The review notice is sent and the review page opens at once; nothing waits for the
			// reply, so the page opens even if the request fails.
			PocketColonyListener listener = new PocketColonyListener(FriendInviteActivityV2.this, false) {
				@Override
				protected void onComplete(JsonResultModel result, Object data) {
					if (result.isSuccess() == true && data != null) {
						EventM.InvitationMarketReviewResultData resultData = (EventM.InvitationMarketReviewResultData)data;
						int dona = resultData.dona;
					}
				}
			};
			EventThread.invitaionMargetReview(listener);

			Util.goToReviewPage(FriendInviteActivityV2.this);
		}
		else if (popupTag == 37703)
		{
			// A null view returns before its tag is read. Tags are the btnTags strings set in
			// onInviteViaEmailButtonClick.
			if (v == null) return;

			String tag = (String)v.getTag();
			if (tag.equals("direct"))
			{
				// direct opens a mail composer with no recipient.
				sendInviteMailWithoutAddr();

				// ONETIMEで来たとき、招待しMailComposerを起動するところまで完了したら招待完了として
				if (this.inviteType == InviteType_VIA_MAIL)
				{
					// 招待完了バーをhide
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FRIENDINVITE_POPUP_DONE.value(), "{\"isSuccess\":1}");
					// In mail mode the route counts as done once the composer is launched, so the
					// native bar is marked done and the screen closes; DEFAULT mode keeps the menu
					// open.
					onClose(null);
				}
			}
			else if (tag.equals("select"))
			{
				// When Util.hasMarshmallow() is true, the contacts permission may need a runtime
				// prompt. If it is not granted yet, the list is not opened here;
				// onRequestPermissionsResult case 104 opens it after the player allows it.
				boolean isPermission = true;
				if (Util.hasMarshmallow())
				{
					if (!PermissionUtil.checkAndRequestPermmision(FriendInviteActivityV2.this, 104, Manifest.permission.READ_CONTACTS))
					{
						isPermission = false;
					}
				}

				// Skipping both the list and the close while the prompt is pending keeps the
				// screen alive to receive the result. In mail mode the screen then stays open
				// after case 104 launches the list.
				if (isPermission == true)
				{
					onInviteViaEmailWithContact();
				}

				// ONETIMEで来たとき、招待しMailComposerを起動するところまで完了したら招待完了として
				if (isPermission && this.inviteType == InviteType_VIA_MAIL)
				{
					// 招待完了バーをhide
					JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FRIENDINVITE_POPUP_DONE.value(), "{\"isSuccess\":1}");
					onClose(null);
				}
			}
			// キャンセル時も閉じる
			else if (this.inviteType == InviteType_VIA_MAIL)
			{
				// Any other tag closes the screen only in mail mode; in DEFAULT mode, cancel
				// leaves the menu open.
				onClose(null);
			}
		}
		else if (popupTag == 37738)
		{
			// LINE招待 送信後のROWポップアップ
			if (v.getId() == R.id.i_btn_positive) {
				// The positive button on the LINE reward popup starts another LINE invite.
				onInviteViaLineButtonClick();
			}
		}
		else
		{
			// Dialogs not handled here go to the base activity.
			super.handlePopupButtons(v, popupTag, userData);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// Each code matches the one passed to checkAndRequestPermmision for the same action: 102
		// camera for QR, 103 contacts for SMS, 104 contacts for the email list, 106 location for
		// the mini-game, 107 location for the shake route. On grant the deferred action runs; on
		// denial showRationalDialog gets the same code. Other codes are ignored.
		switch (requestCode)
		{
			case 102:
				if (PermissionUtil.verifyPermissions(grantResults))
				{
					moveToQrScene();
				}
				else
				{
					showRationalDialog(requestCode);
				}
				break;
			case 103:
				if (PermissionUtil.verifyPermissions(grantResults))
				{
					onInviteViaSmsButtonClick();
				}
				else
				{
					showRationalDialog(requestCode);
				}
				break;
			case 104:
				if (PermissionUtil.verifyPermissions(grantResults))
				{
					onInviteViaEmailWithContact();
				}
				else
				{
					showRationalDialog(requestCode);
				}
				break;
			case 106:
				if (PermissionUtil.verifyPermissions(grantResults))
				{
					openShinkeiGame();
				}
				else
				{
					showRationalDialog(requestCode);
				}
				break;
			case 107:
				if (PermissionUtil.verifyPermissions(grantResults))
				{
					moveToFurufuruScene();
				}
				else
				{
					showRationalDialog(requestCode);
				}
				break;
		}
	}

	private void checkFromServer() {

		// The loading indicator stays up across both chained requests and is cleared only in the
		// code request's callback.
		this.showLoading(true, "");

		// Guide text is fetched first. The code request is issued only from inside this callback,
		// whether or not the guide request succeeded.
		PocketColonyListener getGuideListener = new PocketColonyListener(FriendInviteActivityV2.this, false) {

			@Override
			public void onComplete(final JsonResultModel result, final Object data) {

				// mguide is assigned through runOnUiThread before the code request starts. This
				// runnable is therefore queued or run ahead of the code callback's runnable, so
				// mguide is already set, or left null, when _onSuccess_checkFromServer reads it.
				FriendInviteActivityV2.this.runOnUiThread(new Runnable() {
					public void run() {
						if (result.isSuccess() == true && data != null) {
							FriendInviteActivityV2.this.mguide = (EventM.InvitaionGuideTextResultData)data;
						}
					}
				});

				PocketColonyListener getCodeListener = new PocketColonyListener(FriendInviteActivityV2.this, false) {
					@Override
					public void onComplete(final JsonResultModel result, final Object data) {

						FriendInviteActivityV2.this.runOnUiThread(new Runnable() {
							public void run() {
								// Success depends only on the code result; a failed guide request
								// still arrives here, with mguide null.
								if (result.isSuccess() == true && data != null) {
									FriendInviteActivityV2.this.mcode = (EventM.InvitaionMyCodeResultData)data;
									_onSuccess_checkFromServer();
								} else {
									_onFail_checkFromServer();
								}
								// Runs after the success or fail handler, either of which may
								// already have closed the screen.
								FriendInviteActivityV2.this.showLoading(false, null);
							}
						});
					}
				};

				EventThread.invitaionMyCode(getCodeListener);
			}
		};

		EventThread.invitaionGuideText(getGuideListener);
	}

	/**
	 * Runs on the UI thread, after mcode is set.
	 */
	private void _onSuccess_checkFromServer() {
		switch (inviteType)
		{
			case InviteType_DEFAULT:
				// The six route buttons are enabled only here. If the fetch fails in DEFAULT mode,
				// they keep whatever state the layout gave them.
				findViewById(R.id.i_btn_line_img).setEnabled(true);
				findViewById(R.id.i_btn_mail_img).setEnabled(true);
				findViewById(R.id.i_btn_sms_img).setEnabled(true);
				findViewById(R.id.i_btn_search_img).setEnabled(true);
				findViewById(R.id.i_btn_furu_img).setEnabled(true);
				findViewById(R.id.i_btn_qr_img).setEnabled(true);
				// Stored in preferences under pk_invite_code before being shown.
				ResourcesUtil.saveStringPreference("pk_invite_code", this.mcode.mycode);
				setMycode();
				break;
			case InviteType_VIA_LINE:
				// The LINE invite is posted 100 ms later on a new Handler instead of running
				// inside the callback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onInviteViaLineButtonClick();
					}
				}, 100);
				break;
			case InviteType_VIA_MAIL:
				// Mail mode needs mguide for the mail title and body, so a missing guide is
				// handled as a failure, which closes the screen.
				if (this.mguide == null) {
					_onFail_checkFromServer();
					break;
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onInviteViaEmailButtonClick();
					}
				}, 100);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Only the single-route modes close on failure; DEFAULT keeps the menu on screen.
	 */
	private void _onFail_checkFromServer() {
		switch (inviteType)
		{
			case InviteType_VIA_LINE:
			case InviteType_VIA_MAIL:
				onClose(null);
				break;
			default:
				break;
		}	}

	private void setMycode() {

		TextView ui;
		ui = (TextView)findViewById(R.id.i_txt_mycode);
		ui.setText(this.mcode.mycode);
		ui = null;
	}

	/**
	 * Opens the notice dialog with guide_v2; does nothing until the guide text has loaded.
	 */
	public void showNotice(View view) {
		if (this.mguide == null) {
			DebugManager.printLog("showNotice() mguide == null");
			return;
		}
		if (!isFinishing())
			this.showDialog(58773,CautionDialog.makeBundle(this.getString(R.string.l_title_invitation), this.mguide.guide_v2));
	}

	@Override
	public void handleButtons(View view) {

		// Both checks return before the sound and before super.handleButtons. While either fetch
		// result is missing, every tap is ignored, including ones the base class would handle.
		if (this.mguide == null) {
			DebugManager.printLog("onInvate() mguide == null");
			return;
		}

		if (this.mcode == null) {
			DebugManager.printLog("onInvate() mcode == null");
			return;
		}

		SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

		switch (view.getId()) {
			case R.id.i_btn_search_img :
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIEND_INVITATION_SEARCH_LIST);
				intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
				intent.putExtra("ba_mycode", this.mcode.mycode);
				startActivity(intent);
				break;
			case R.id.i_btn_line_img :
				this.onInviteViaLineButtonClick();
				break;
			case R.id.i_btn_sms_img :
			{
				// A true result from checkAndRequestPermmision runs the action now. A false one
				// defers it to onRequestPermissionsResult with the same code, 103 here. When
				// hasMarshmallow is false, the check is skipped.
				if (Util.hasMarshmallow())
				{
					if (PermissionUtil.checkAndRequestPermmision(this, 103, Manifest.permission.READ_CONTACTS))
					{
						this.onInviteViaSmsButtonClick();
					}
				}
				else
				{
					this.onInviteViaSmsButtonClick();
				}
				break;
			}
			case R.id.i_btn_mail_img :
				this.onInviteViaEmailButtonClick();
				break;
			case R.id.i_btn_furu_img :
				DebugManager.printLog("============ selected huru =============");
				// The shake route and the mini-game both ask for fine location, under different
				// codes (107 and 106), so the result handler knows which action to resume.
				if (Util.hasMarshmallow())
				{
					if (PermissionUtil.checkAndRequestPermmision(this, 107, Manifest.permission.ACCESS_FINE_LOCATION))
					{
						moveToFurufuruScene();
					}
				}
				else
				{
					moveToFurufuruScene();
				}
				break;
			case R.id.i_btn_qr_img :
				if (Util.hasMarshmallow())
				{
					if (PermissionUtil.checkAndRequestPermmision(this, 102, Manifest.permission.CAMERA))
					{
						moveToQrScene();
					}
				}
				else
				{
					moveToQrScene();
				}
				break;
			case R.id.i_btn_mycode_copy:
				this.copyMyCode();
				break;
			case R.id.i_btn_shinkeigame_img:
				if (Util.hasMarshmallow())
				{
					if (PermissionUtil.checkAndRequestPermmision(this, 106, Manifest.permission.ACCESS_FINE_LOCATION))
					{
						openShinkeiGame();
					}
				}
				else
				{
					openShinkeiGame();
				}
				break;
		}

		// Reached for every view that passed the null checks, after its route action.
		super.handleButtons(view);
	}

	private void sendInviteMailWithoutAddr() {
		// Every %@ in the guide title is replaced by the player's nickname.
		String title = this.mguide.title.replace("%@", PocketColonyDirector.getInstance().getMyUserProfile().nickname);

		DebugManager.printLog("debug03", "mail text: "+this.mguide.mailbody);

		String text = null;
		PocketColonyDirector director = PocketColonyDirector.getInstance();
		// When the newinvitationlink setting is on and an invitation URL exists, the body comes
		// from mailbody_v2 with a link. Otherwise the older mailbody is used, with no link.
		if (director.getStartUpNoAuth().menusetting.newinvitationlink && director.getStartUpNoAuth().versioninfo.invitationUrl != null)
		{
			String nickname = director.getMyUserProfile().nickname;
			// With code ABC123, the link is the invitation URL, then ?c=ABC123&p=mail, then the
			// debug phase string.
			String link = director.getStartUpNoAuth().versioninfo.invitationUrl + "?c=" + this.mcode.mycode + "&p=mail" + director.getDebugPhaseString(true);
			// Each %@ becomes %s, and String.format fills them in order: nickname, code, link,
			// four more nicknames, code, link. With fewer than nine placeholders, the extra
			// arguments go unused; with more, String.format throws MissingFormatArgumentException.
			text = String.format(this.mguide.mailbody_v2.replaceAll("%@","%s"), nickname, this.mcode.mycode, link, nickname, nickname, nickname, nickname, this.mcode.mycode, link);
			DebugManager.printLog("sendInviteMailWithoutAddr : text : " +text);
		}
		else
		{
			// Order matters: the %@ just before さん gets the nickname first, then every remaining
			// %@ gets the code. Swapping the steps would put the code where the name belongs.
			text = this.mguide.mailbody.replace("%@さん", director.getMyUserProfile().nickname + "さん").replaceAll("%@", this.mcode.mycode );
		}

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("plain/text");
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		i.putExtra(android.content.Intent.EXTRA_TEXT, text);
		// Request code 37758 makes onActivityResult report a mail share when the composer returns.
		startActivityForResult(i, 37758);
	}
	
	private void onInviteViaLineButtonClick() {

		// The event-review request is sent before LINE opens, and its reply is ignored.
		EventThread.invitaionEventReview(ROWCNT_20, new PocketColonyListener(this, false){
			@Override
			public void onComplete(JsonResultModel result, Object data) {}
		});

		// The market URL is the default link. When the new-link setting is on and an invitation
		// URL exists, the invitation link with p=line replaces it.
		String url = PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.marketUrl;

		PocketColonyDirector director = PocketColonyDirector.getInstance();
		if (director.getStartUpNoAuth().menusetting.newinvitationlink && director.getStartUpNoAuth().versioninfo.invitationUrl != null)
		{
			url = director.getStartUpNoAuth().versioninfo.invitationUrl + "?c=" + this.mcode.mycode + "&p=line" + director.getDebugPhaseString(true);
		}

		// With no short message, the built-in string takes the code and the link. Otherwise
		// replaceFirst puts the code into the first %@ and replace puts the link into every later
		// one, so a message with three %@ gets the code once and the link twice.
		String text = (mguide == null || TextUtils.isEmpty(mguide.shortinvitemsg)) ? getString(R.string.m_invate_07, this.mcode.mycode, url) : mguide.shortinvitemsg.replaceFirst("%@", this.mcode.mycode ).replace("%@", url );

		// When inviteViaLine returns false, the fallback opens the LINE app's store page instead.
		boolean rc = Util.inviteViaLine(this, text);

		if (!rc) {
			// LINEを起動できなかったのでLINEのマーケットページへ飛ばす
			Util.goToLineMarketPage(this);
		}

		// LINE招待バーからの場合、バー表示を削除する
		if (this.inviteType == InviteType_VIA_LINE)
		{
			// In LINE mode the bar is marked done and the screen closes even when LINE failed to
			// open.
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_FRIENDINVITE_POPUP_DONE.value(), "{\"isSuccess\":1}");
			onClose(null);
		}
	}
	
	private void onInviteViaSmsButtonClick() {

		// Opens the phone-number list with the guide and code. Request code 37759 makes
		// onActivityResult report an sms share when the list returns.
		Intent intent = new Intent(this, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.PHONENUMBER_LIST);
		intent.putExtra(INVATE_DATA, this.mguide);
		intent.putExtra(MYCODE_DATA, this.mcode);
		startActivityForResult(intent, 37759);
		
	}
	
	private void onInviteViaEmailButtonClick() {
		// Mail mode drops the cancel button, so only direct or select can be picked. Each choice
		// comes back to handlePopupButtons with userdata 37703.
		Bundle args = NotificationVariableDialog.makeBundle("",getString(R.string.l_invite_mail_pop_title));
		String[] btnNames = null;
		String[] btnTags = null;

		if (this.inviteType == InviteType_VIA_MAIL)
		{
			btnNames = new String[]{getString(R.string.l_invite_mail_pop_btn_1), getString(R.string.l_invite_mail_pop_btn_2), };
			btnTags = new String[]{"direct", "select", };
		}
		else
		{
			btnNames = new String[]{getString(R.string.l_invite_mail_pop_btn_1), getString(R.string.l_invite_mail_pop_btn_2), getString(R.string.l_cancel),};
			btnTags = new String[]{"direct", "select", "cancel" };
		}
		args.putStringArray("buttonNames", btnNames);
		args.putStringArray("buttonTags", btnTags);
		args.putInt("userdata", 37703);
		args.putBoolean("disableClose", true);
		args.putBoolean("notCancelable", true);
		if (!isFinishing())
			this.showDialog(58829, args);


	}

	private void invitationTypeQrHuru() {
		this.showDialog(58811);
	}
	private void invitationTypeEtc() {
		this.showDialog(58812);
	}
	
	/**
	 * This method and showLineInvitationRewardPopup open the same dialog 58806 with the code as
	 * userdata2. Only the userdata value (37701 or 37738) decides which branch handlePopupButtons
	 * takes.
	 */
	private void onReviewButtonClick() {
		Bundle args = new Bundle();
		args.putInt("userdata", 37701);
		args.putSerializable("userdata2", this.mcode.mycode);
		if (!isFinishing())
			this.showDialog(58806, args);
	}

	private void showLineInvitationRewardPopup() {
		Bundle args = new Bundle();
		args.putInt("userdata", 37738);
		args.putSerializable("userdata2", this.mcode.mycode);
		if (!isFinishing())
			this.showDialog(58806, args);
	}
	
	/**
	 * Email version of the SMS list. It adds ONETIME_MAIL as true and uses 37758, so its return is
	 * reported as a mail share, like the direct composer.
	 */
	private void onInviteViaEmailWithContact() {

		Intent intent = new Intent(this, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.EMAIL_LIST);
		intent.putExtra(INVATE_DATA, this.mguide);
		intent.putExtra(MYCODE_DATA, this.mcode);
		intent.putExtra(ONETIME_MAIL, true);
		startActivityForResult(intent, 37758);
	}

	private void openShinkeiGame() {
		// 向こう側ミニゲーム
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), "{\"data\":{\"command\": \"init\"}}");
		onClose(null);
	}


	public void copyMyCode() {
		// Any exception from the clipboard write, including one from a null mcode, is caught, and
		// the method returns without the confirmation dialog.
		try {
			ClipboardUtil.setText(this, this.mcode.mycode);
		} catch (Exception e) {
			return;
		}

		this.showDialog(58764,NotificationDialog.makeBundle("",getString(R.string.p_setting_mycode_3)));
	}

	private void fitLayout() {
		// Every size is a design-unit value times mFactorSW, cast to int. The 640 by 122 header
		// becomes 1080 by 205 pixels on a 1080-pixel screen.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_common_list_header_plus), (int)(this.mFactorSW*640), (int)(this.mFactorSW*122.0));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_title), -100000, (int)(this.mFactorSW*15.0), (int)(this.mFactorSW*454), (int)(this.mFactorSW*60));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_close_all), -100000, (int)(this.mFactorSW*15.0), (int)(this.mFactorSW*10.0), -100000, (int)(this.mFactorSW*72), (int)(this.mFactorSW*78));
		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_notice), (int)(this.mFactorSW*10), (int)(this.mFactorSW*15), (int)(this.mFactorSW*70), (int)(this.mFactorSW*74));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_image), -100000, (int)(this.mFactorSW*10), -100000, (int)(this.mFactorSW*10.0), (int)(this.mFactorSW*610), (int)(this.mFactorSW*196));
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_top), (int)(this.mFactorSW*610), (int)(this.mFactorSW*196));
		// 神経衰弱が無効な場合は代替ボタンを表示する
		if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null &&
			PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting != null &&
			PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.concentration)
		{
			// When the concentration setting is on, the main mini-game button is sized. Otherwise,
			// including when the startup data or menusetting is null, the alternate button is
			// sized and shown and the main one is hidden.
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_shinkeigame_img), (int)(this.mFactorSW*610), (int)(this.mFactorSW*196));
		}
		else
		{
			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_shinkeigame_img2), (int)(this.mFactorSW*610), (int)(this.mFactorSW*196));
			((RecyclableButton)this.findViewById(R.id.i_btn_shinkeigame_img2)).setVisibility(View.VISIBLE);
			((RecyclableButton)this.findViewById(R.id.i_btn_shinkeigame_img)).setVisibility(View.INVISIBLE);
		}

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_sns_bg), 0, (int)(this.mFactorSW*10.0), 0, 0, (int)(this.mFactorSW*615), (int)(this.mFactorSW*224));
		// The SNS and neighbor panels are both built from the same three window images; the top
		// and bottom pieces get fixed sizes, and the middle piece gets no size here.
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_1"), (ImageView)this.findViewById(R.id.i_img_sns_window1), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_img_sns_window1), (int)(this.mFactorSW*615), (int)(this.mFactorSW*64));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_2"), (ImageView)this.findViewById(R.id.i_img_sns_window2), false);
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_3"), (ImageView)this.findViewById(R.id.i_img_sns_window3), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_img_sns_window3), (int)(this.mFactorSW*615), (int)(this.mFactorSW*40));
		// SNSのタイトルイラスト(フレンド招待直接)
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInviteImage2("title_shotai_2"), (ImageView)this.findViewById(R.id.i_img_sns_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_sns_title), (int)(this.mFactorSW*579), (int)(this.mFactorSW*54));
		LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_sns_buttons), 0, (int)(this.mFactorSW*70));

		// One side margin shared by all six route buttons; at a factor of 1.6875 it is
		// (int)42.1875 = 42 pixels.
		int buttonBaseMargin = (int)(this.mFactorSW*25);
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_button_line), buttonBaseMargin, 0, buttonBaseMargin, 0, -100000, (int)(this.mFactorSW*145));
		// LINEボタンの表示 + LINEのボタンタイトル
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_line_img), 0, (int)(this.mFactorSW*20), 0, 0, (int)(this.mFactorSW*122), (int)(this.mFactorSW*105));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_line"), (ImageView)findViewById(R.id.i_img_button_line_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_button_line_title), (int)(this.mFactorSW*42), (int)(this.mFactorSW*17));
		// LINE スーパーリワードの表示
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_plusdona"), (ImageView)findViewById(R.id.i_img_button_line_sp), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_button_line_sp), (int)(this.mFactorSW*88), (int)(this.mFactorSW*26));
		// Mailボタンの表示　＋　メールのボタンタイトル
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_button_mail), buttonBaseMargin, 0, buttonBaseMargin, 0, -100000, (int)(this.mFactorSW*145));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_mail_img), 0, (int)(this.mFactorSW*20), 0, 0, (int)(this.mFactorSW*122), (int)(this.mFactorSW*105));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_mail"), (ImageView)findViewById(R.id.i_img_button_mail_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_button_mail_title), (int)(this.mFactorSW*49), (int)(this.mFactorSW*18));
		// Mail スーパーリワードの非表示
		findViewById(R.id.i_img_button_mail_sp).setVisibility(View.INVISIBLE);
		// SMSボタンの表示　＋　SMSのボタンタイトル
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_button_sms), buttonBaseMargin, 0, buttonBaseMargin, 0, -100000, (int)(this.mFactorSW*145));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_sms_img), 0, (int)(this.mFactorSW*20), 0, 0, (int)(this.mFactorSW*122), (int)(this.mFactorSW*105));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_sms"), (ImageView)findViewById(R.id.i_img_button_sms_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_button_sms_title), (int)(this.mFactorSW*42), (int)(this.mFactorSW*17));
		// Sms スーパーリワードの非表示
		findViewById(R.id.i_img_button_sms_sp).setVisibility(View.INVISIBLE);


		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_botom), 0, (int)(this.mFactorSW*10), 0, 0, -100000, (int)(this.mFactorSW*360));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_neighbor_bg), 0, (int)(this.mFactorSW*10), 0, 0, (int)(this.mFactorSW*615), (int)(this.mFactorSW*224));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_1"), (ImageView)this.findViewById(R.id.i_img_neighbor_window1), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_img_neighbor_window1), (int)(this.mFactorSW*615), (int)(this.mFactorSW*64));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_2"), (ImageView)this.findViewById(R.id.i_img_neighbor_window2), false);
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_3"), (ImageView)this.findViewById(R.id.i_img_neighbor_window3), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, this.findViewById(R.id.i_img_neighbor_window3), (int)(this.mFactorSW*615), (int)(this.mFactorSW*40));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_poketomo"), (ImageView)this.findViewById(R.id.i_img_neighbor_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_neighbor_title), (int)(this.mFactorSW*579), (int)(this.mFactorSW*54));
		LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_neighbor_buttons), 0, (int)(this.mFactorSW*70));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_button_search), buttonBaseMargin, 0, buttonBaseMargin, 0, -100000, (int)(this.mFactorSW*145));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_search_img), 0, (int)(this.mFactorSW*20), 0, 0, (int)(this.mFactorSW*122), (int)(this.mFactorSW*105));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_kensaku"), (ImageView)findViewById(R.id.i_img_button_search_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_button_search_title), (int)(this.mFactorSW*38), (int)(this.mFactorSW*20));
		// Search スーパーリワードの非表示
		findViewById(R.id.i_img_button_search_sp).setVisibility(View.INVISIBLE);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_button_furu), buttonBaseMargin, 0, buttonBaseMargin, 0, -100000, (int)(this.mFactorSW*145));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_furu_img), 0, (int)(this.mFactorSW*20), 0, 0, (int)(this.mFactorSW*122), (int)(this.mFactorSW*105));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_furufuru"), (ImageView)findViewById(R.id.i_img_button_furu_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_button_furu_title), (int)(this.mFactorSW*64), (int)(this.mFactorSW*19));
		// Furu スーパーリワードの非表示
		findViewById(R.id.i_img_button_furu_sp).setVisibility(View.INVISIBLE);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, this.findViewById(R.id.i_lay_button_qr), buttonBaseMargin, 0, buttonBaseMargin, 0, -100000, (int)(this.mFactorSW*145));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_qr_img), 0, (int)(this.mFactorSW*20), 0, 0, (int)(this.mFactorSW*122), (int)(this.mFactorSW*105));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_QR"), (ImageView)findViewById(R.id.i_img_button_qr_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_button_qr_title), (int)(this.mFactorSW*71), (int)(this.mFactorSW*19));
		// QR スーパーリワードの非表示
		findViewById(R.id.i_img_button_qr_sp).setVisibility(View.INVISIBLE);


		// Code box and copy button. The code text size is set in pixels from 32 scaled units, so
		// it grows with the same factor as the layout.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_lay_mycode), 0, 0, 0, (int)(25.0*this.mFactorSW), (int)(472.0*this.mFactorSW), (int)(76.0*this.mFactorSW));
		setBackgroundAssetFilename(this.findViewById(R.id.i_lay_mycode), PC_ItemFolderPolicy.getImagePathFriendInvite("bg_myCode"));

		((TextView)findViewById(R.id.i_txt_mycode)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(this.mFactorSW*32));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_txt_mycode), (int)(this.mFactorSW*35), 0, 0, 0);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_btn_mycode_copy), 0, 0, (int)(10.0*this.mFactorSW), 0, (int)(167.0*this.mFactorSW), (int)(54.0*this.mFactorSW));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, this.findViewById(R.id.i_img_poke), 0, 0, 0, 0, (int)(136.0*this.mFactorSW), (int)(152.0*this.mFactorSW));




		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInviteImage2("img_hina_a"), (ImageView)findViewById(R.id.i_img_poke), false);

	}

	private void fitLayout_asBlank()
	{

	}

	/**
	 * The QR and shake routes both open InviteActivity, told apart only by the InviteSource value.
	 */
	private void moveToQrScene()
	{
		startActivity(InviteActivity.newIntent(this, InviteActivity.InviteSource.QR));
	}

	private void moveToFurufuruScene()
	{
		startActivity(InviteActivity.newIntent(this, InviteActivity.InviteSource.FURUFURU));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A share is reported for each known code whatever resultCode is, so backing out of the
		// composer or list still counts; other codes are ignored.
		switch (requestCode) {
		case 37757:
			setSharePost("friendinvite", "line");
			break;
		case 37759:
			setSharePost("friendinvite", "sms");
			break;
		case 37758:
			setSharePost("friendinvite", "mail");
			break;
		}
	}

	@Override
	public void onClose(View view) {
		// Every close in this class goes through here, including the automatic closes in LINE and
		// mail modes, so checkCommonMessage always runs before the base close.
		checkCommonMessage();
		super.onClose(view);
	}

	/**
	 * Wraps the two values as data containing callmenu and sharetype, turns that into JSON and
	 * passes it to the native share-complete hook.
	 */
	public void setSharePost(String sharetype, String callmenu)
	{
		HashMap<String, Object> insideMap = new HashMap<String, Object>();
		insideMap.put("callmenu", callmenu);
		insideMap.put("sharetype", sharetype);

		HashMap<String, Object> outsideMap = new HashMap<String, Object>();
		outsideMap.put("data", insideMap);

		try {
			String jsonStr = JsonUtil.makeJson(outsideMap);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHARE_POST_COMPLETE.value(), jsonStr);
		} catch (Exception e) {
			// If JsonUtil.makeJson throws, a string built by concatenation is sent instead, so the
			// native side is still notified.
			e.printStackTrace();

			String jsonStr = "{\"data\":{\"callmenu\":"+callmenu+"}, \"sharetype\":"+sharetype+"}";
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHARE_POST_COMPLETE.value(), jsonStr);
		}

	}
}
