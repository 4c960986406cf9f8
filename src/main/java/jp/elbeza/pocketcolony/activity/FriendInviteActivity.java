/*
 * Shows the friend-invitation screen. It sizes every view from a 640-unit design width, fetches
 * the invitation guide texts and then the user's own invite code from the server, and enables the
 * invite buttons only after the code arrives. Taps go through handleButtons to LINE, mail, SMS,
 * search, QR, furufuru and shinkei game actions; several of these need a runtime permission, whose
 * result returns through onRequestPermissionsResult under the same request code. Popups opened
 * with an int "userdata" value report their buttons back into handlePopupButtons, which chains
 * further dialogs or actions. mguide and mcode are the shared state that every invite path reads,
 * and mail and SMS invite results are reported to native code through setSharePost.
 */
package jp.elbeza.pocketcolony.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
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

public class FriendInviteActivity extends AbstractActivity {

	/**
	 * Intent extra keys under which the guide data and the code data are handed to
	 * CommonListActivity for the SMS and contact-mail lists.
	 */
	public static final String INVATE_DATA = "invate_data";
	public static final String MYCODE_DATA = "mycode_data";
	/**
	 * Passed as the count argument of the event review request that is fired on each LINE invite.
	 */
	public final static int ROWCNT_20 = 20;

	// 共通
	private double mFactorSW;

	/**
	 * Created once in onCreate; the null check there keeps a repeated onCreate on the same
	 * instance from replacing it.
	 */
	private RmpManager rmpManagaer = null;
	/**
	 * mguide holds the guide texts (titles, mail bodies, short LINE message) and mcode holds the
	 * user's invite code. Both stay null until their server responses succeed, and handleButtons
	 * ignores taps while either is null.
	 */
	private EventM.InvitaionGuideTextResultData mguide;
	private EventM.InvitaionMyCodeResultData mcode;

	private ImageCacheManager cacheManager;
	/**
	 * Campaign page path read in fitLayout. openInviteCampaignWebview appends it to the web base
	 * URL, so it only has a value after fitLayout has run.
	 */
	private String inviteURL;

	public FriendInviteActivity() {
		super();
		// Scale from the 640-unit design width to the real screen, computed before onCreate. On a
		// 1080-pixel screen it is 1.6875, so a 122-unit button becomes (int) 205.875 = 205 pixels.
		mFactorSW = PC_Variables.getDisplayMetrics(null).screenWidth / 640.0;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// レイアウト設定
		setContentView(R.layout.scr_act_invite);

		if (rmpManagaer == null) {
			rmpManagaer = new RmpManager(this, getWindow());
		}

		// 背景
		setBackgroundAssetFilename(findViewById(R.id.i_lay_background), PC_ItemFolderPolicy.getImagePathFriendInvitation("bg_friend_invitation"));

		cacheManager = ImageCacheManager.getInstance(this);
		// fitLayout must come after the cacheManager assignment because it loads images through
		// it, and it is also where inviteURL gets filled.
		fitLayout();

		// Started last so that the views it enables and fills already have their sizes; the
		// loading indicator shown here is hidden only inside the my-code callback.
		checkFromServer();
	}

	// ** onResumeはlifecycleメソッドです内部から呼ばないで下さい。
	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, before the listener is registered.
		UniversalImageLoaderUtil.initUniversalImageLoader(this);

		registerLayerActionListener();

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	// ** onStopはlifecycleメソッドです内部から呼ばないで下さい。
	@Override
	protected void onStop() {
		super.onStop();

	}

	// * バックキーボタンが押されたときのaction
	@Override
	public void onBackPressed() {
		// overridePendingTransition is called right after finish so that the exit animation
		// applies to this close, with no enter animation for the screen below.
		finish();
		overridePendingTransition(0, R.anim.ani_exit);
	}

	// * popupが閉じた時の処理
	@Override
	protected void handlePopupButtons(View _parentView, int _buttonId, Object _userdata) {

		// _buttonId is the int stored under "userdata" when the popup was opened, not a view id;
		// _parentView is the tapped button, whose id or tag picks the branch.
		if (_buttonId == 37701) {
			// * 37701: マイコードをコピーしてGooglePlayへの案内を表示
			if (_parentView.getId() == R.id.i_btn_positive) {
				// mcode is read without a check here; this flow starts from popups that are opened
				// with mcode.mycode already filled in.
				ClipboardUtil.setText(FriendInviteActivity.this, mcode.mycode);
				// Empty title and a body pointing the user to Google Play, with a single button
				// tagged "ok".
				Bundle bundle = NotificationVariableDialog.makeBundle("", getString(R.string.m_goto_google_play_body));
				String[] menuStrings = { getString(R.string.l_goto_google_play_btn), };
				String[] tags = { "ok", };
				bundle.putStringArray("buttonNames", menuStrings);
				bundle.putStringArray("buttonTags", tags);
				// Tagging the follow-up dialog with 37702 brings its button back into the next
				// branch of this method.
				bundle.putInt("userdata", 37702);

				// The isFinishing checks keep a dialog from being shown while the activity is
				// closing.
				if (isFinishing() == false) {
					showDialog(58783, bundle);
				}
			}

		} else if (_buttonId == 37702) {
			// * 37702: レビューページへ
			EventThread.invitaionMargetReview(new PocketColonyListener(this, false) {
				@Override
				protected void onComplete(JsonResultModel responseResult, Object response) {

					if (responseResult.isSuccess() && response != null) {
						int reviewdona = ((EventM.InvitationMarketReviewResultData) response).dona;
					}

				}
			});

			Util.goToReviewPage(this);

		} else if (_buttonId == 37703) {
			// Tags come from the "buttonTags" array set in onInviteViaEmailButtonClick; "cancel"
			// matches neither branch, so the popup just closes.
			String tag = (String) _parentView.getTag();

			if (tag.equals("direct")) {
				// ** ptn2
				sendInviteMailWithoutAddr();

			} else if (tag.equals("select")) {
				// ** ptn1
				if (Util.hasMarshmallow()) {

					// The contact list opens at once only when this returns true. Otherwise the
					// grant result comes back through onRequestPermissionsResult with code 104,
					// which calls the same method.
					if (PermissionUtil.checkAndRequestPermmision(this, 104, Manifest.permission.READ_CONTACTS)) {
						onInviteViaEmailWithContact();
					}

				} else {
					onInviteViaEmailWithContact();
				}

			}
		} else if (_buttonId == 37738) {
			// Only the positive button of the popup from showLineInvitationRewardPopup starts the
			// LINE invite.
			if (_parentView.getId() == R.id.i_btn_positive) {
				onInviteViaLineButtonClick();
			}

		} else {
			// Any id not handled here goes to the shared handling.
			super.handlePopupButtons(_parentView, _buttonId, _userdata);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Each code matches the one used when asking in handleButtons or handlePopupButtons, so
		// both sides must stay in step. On a grant the requested action runs; a denial shows the
		// rationale dialog for that code instead, and unknown codes are ignored.
		switch (requestCode) {
			case 102:
				if (PermissionUtil.verifyPermissions(grantResults)) {
					moveToQrScene();
				} else {
					showRationalDialog(requestCode);
				}
				break;


			case 103:
				if (PermissionUtil.verifyPermissions(grantResults)) {
					onInviteViaSmsButtonClick();
				} else {
					showRationalDialog(requestCode);
				}
				break;

			case 104:
				if (PermissionUtil.verifyPermissions(grantResults)) {
					onInviteViaEmailWithContact();
				} else {
					showRationalDialog(requestCode);
				}
				break;

			case 106:
				if (PermissionUtil.verifyPermissions(grantResults)) {
					openShinkeiGame();
				} else {
					showRationalDialog(requestCode);
				}
				break;

			case 107:
				if (PermissionUtil.verifyPermissions(grantResults)) {
					moveToFurufuruScene();
				} else {
					showRationalDialog(requestCode);
				}
				break;

		}
	}


	/**
	 * The two requests are chained: the my-code request starts from inside the guide callback,
	 * whether or not the guide request succeeded.
	 */
	private void checkFromServer() {
		showLoading(true, "");
		EventThread.invitaionGuideText(new PocketColonyListener(this, false) {
			@Override
			public void onComplete(final JsonResultModel _result, final Object _data) {

				// The field is assigned on the UI thread, where the button handlers read it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						// On failure mguide stays null, so showNotice and handleButtons do
						// nothing.
						if (_result.isSuccess() && _data != null) {
							// ** null check
							mguide = (EventM.InvitaionGuideTextResultData) _data;
						}

					}
				});

				EventThread.invitaionMyCode(new PocketColonyListener(FriendInviteActivity.this, false) {
					@Override
					public void onComplete(final JsonResultModel responseResult, final Object response) {

						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								if (responseResult.isSuccess() && response != null) {

									// ** null check
									mcode = (EventM.InvitaionMyCodeResultData) response;

									// The invite buttons become usable only here, once the code is
									// known.
									findViewById(R.id.i_btn_line_img).setEnabled(true);
									findViewById(R.id.i_btn_mail_img).setEnabled(true);
									findViewById(R.id.i_btn_sms_img).setEnabled(true);
									findViewById(R.id.i_btn_search_img).setEnabled(true);
									findViewById(R.id.i_btn_furu_img).setEnabled(true);
									findViewById(R.id.i_btn_qr_img).setEnabled(true);

									// The code is also stored as a string preference under
									// "pk_invite_code".
									ResourcesUtil.saveStringPreference("pk_invite_code", mcode.mycode);

									setMycode();
								}

								// Runs on success and on failure alike, so the loading indicator
								// is cleared whenever this callback runs.
								showLoading(false, null);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Needs mcode to be non-null; it is called only right after mcode is set.
	 */
	private void setMycode() {
		((TextView) findViewById(R.id.i_txt_mycode)).setText(mcode.mycode);
	}

	/**
	 * Shows the guide_v2 text in a caution popup, and does nothing until the guide response has
	 * arrived.
	 */
	public void showNotice(View view) {
		if (mguide == null) {
			DebugManager.printLog("showNotice() mguide == null");
			return;
		}

		if (isFinishing() == false) {
			showDialog(58773, CautionDialog.makeBundle(getString(R.string.l_title_invitation), mguide.guide_v2));
		}

	}

	@Override
	public void handleButtons(View v) {

		// If either piece of data is missing, the tap is ignored entirely, including the sound and
		// the shared handling in super.handleButtons.
		if (mguide == null) {
			DebugManager.printLog("onInvate() mguide == null");
			return;
		}
		if (mcode == null) {
			DebugManager.printLog("onInvate() mcode == null");
			return;
		}

		SoundHelper.playSoundEffects("sounds/pre/SE/common/E_002.mp3", true);

		switch (v.getId()) {

			case R.id.i_btn_line_img:
				onInviteViaLineButtonClick();
				break;

			case R.id.i_btn_mail_img:

				onInviteViaEmailButtonClick();
				break;

			case R.id.i_btn_sms_img:
				if (Util.hasMarshmallow()) {
					// The SMS invite needs READ_CONTACTS; a pending request resumes through code
					// 103.
					if (PermissionUtil.checkAndRequestPermmision(this, 103, Manifest.permission.READ_CONTACTS)) {
						onInviteViaSmsButtonClick();
					}
				} else {
					onInviteViaSmsButtonClick();
				}
				break;

			case R.id.i_btn_search_img:
				// Search opens the common list and passes it the user's code; no result is
				// expected back.
				Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
				intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.FRIEND_INVITATION_SEARCH_LIST);
				intent.putExtra("comlisttype", AbstractBaseListUIHandler.ListType.TYPE_NONE_LIST);
				intent.putExtra("ba_mycode", mcode.mycode);
				startActivity(intent);
				break;

			case R.id.i_btn_furu_img:
				DebugManager.printLog("============ selected huru =============");
				if (Util.hasMarshmallow()) {

					// Furufuru and the shinkei game both ask for fine location, under codes 107
					// and 106.
					if (PermissionUtil.checkAndRequestPermmision(this, 107, Manifest.permission.ACCESS_FINE_LOCATION)) {
						moveToFurufuruScene();
					}

				} else {
					moveToFurufuruScene();
				}

				break;

			case R.id.i_btn_qr_img:
				if (Util.hasMarshmallow()) {
					// QR needs the camera, under code 102.
					if (PermissionUtil.checkAndRequestPermmision(this, 102, Manifest.permission.CAMERA)) {
						moveToQrScene();
					}

				} else {
					moveToQrScene();
				}

				break;

			case R.id.i_btn_mycode_copy:
				copyMyCode();
				break;

			case R.id.i_btn_shinkeigame_img:

				if (Util.hasMarshmallow()) {
					if (PermissionUtil.checkAndRequestPermmision(this, 106, Manifest.permission.ACCESS_FINE_LOCATION)) {
						openShinkeiGame();
					}
				} else {
					openShinkeiGame();
				}
				break;

			// This view is shown only when the invite campaign branch of fitLayout has made it
			// visible.
			case R.id.view_invite_friend:
				openInviteCampaignWebview();
				break;

			default:
				break;
		}

		// * 共通処理
		super.handleButtons(v);
	}

	/**
	 * Builds a share intent with no recipient so that the user picks the mail app; the result
	 * comes back under 37758 and is reported as a mail share.
	 */
	private void sendInviteMailWithoutAddr() {

		String title = mguide.title;
		// Every "%@" in the title becomes the user's nickname.
		title = title.replace("%@", PocketColonyDirector.getInstance().getMyUserProfile().nickname);

		String text = mguide.mailbody;

		DebugManager.printLog("debug03", "mail text: " + text);

		PocketColonyDirector director = PocketColonyDirector.getInstance();
		// When the new-link setting is on and an invitation URL is present, the body comes from
		// mailbody_v2 with a tracking link; otherwise it comes from mailbody with plain
		// substitution.
		if (director.getStartUpNoAuth().menusetting.newinvitationlink && director.getStartUpNoAuth().versioninfo.invitationUrl != null) {


			String nickname = director.getMyUserProfile().nickname;

			// The link is the invitation URL, then "?c=" with the code, "&p=mail" and the debug
			// phase suffix. For code ABC123 that gives URL?c=ABC123&p=mail followed by the suffix.
			String invitationLink = director.getStartUpNoAuth().versioninfo.invitationUrl + "?c=" + mcode.mycode + "&p=mail" + director.getDebugPhaseString(true);

			// Each "%@" becomes "%s" and is filled in order from the nine arguments: nickname,
			// code, link, nickname four times, code, link. A template with fewer slots leaves the
			// extra arguments unused; one with more than nine makes String.format throw.
			text = String.format(mguide.mailbody_v2.replaceAll("%@", "%s"), nickname, mcode.mycode, invitationLink, nickname, nickname, nickname, nickname, mcode.mycode, invitationLink);

			DebugManager.printLog("sendInviteMailWithoutAddr : text : " + text);

		} else {
			// The name slot "%@さん" is replaced first, so the later catch-all replacement of "%@"
			// fills only the remaining slots with the code. Reversing the order would put the code
			// where the name belongs.
			text = text.replace("%@さん", PocketColonyDirector.getInstance().getMyUserProfile().nickname + "さん");
			text = text.replaceAll("%@", mcode.mycode);
		}

		// show the intent
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		// The MIME type decides which apps offer to handle ACTION_SEND.
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, title);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, text);
		startActivityForResult(intent, 37758);
	}

	private void onInviteViaLineButtonClick() {

		// Fire-and-forget request; the callback ignores the reply.
		EventThread.invitaionEventReview(ROWCNT_20, new PocketColonyListener(this, false) {
			public void onComplete(JsonResultModel paramJsonResultModel, Object paramObject) {
			}
		});

		PocketColonyDirector director = PocketColonyDirector.getInstance();
		// The default link is the market URL. Under the same condition as the mail body, the
		// campaign invitation link with "&p=line" replaces it.
		String url = director.getStartUpNoAuth().versioninfo.marketUrl;

		if (director.getStartUpNoAuth().menusetting.newinvitationlink && director.getStartUpNoAuth().versioninfo.invitationUrl != null) {

			String campaignUrl = director.getStartUpNoAuth().versioninfo.invitationUrl + "?c=" + mcode.mycode + "&p=line" + director.getDebugPhaseString(true);

			url = campaignUrl;
		}

		String text;
		// Without a server message, the local string resource gets the code and the URL as format
		// arguments.
		if (TextUtils.isEmpty(mguide.shortinvitemsg)) {
			text = getString(R.string.m_invate_07, mcode.mycode, url);
		} else {
			// The first "%@" gets the code and every remaining "%@" gets the URL, so "Code %@ at
			// %@" becomes "Code ABC123 at URL".
			text = mguide.shortinvitemsg.replaceFirst("%@", mcode.mycode).replace("%@", url);
		}


		// When inviteViaLine returns false, the user is sent to the market page for LINE instead.
		if (Util.inviteViaLine(FriendInviteActivity.this, text) == false) {
			Util.goToLineMarketPage(this);
		}
	}

	/**
	 * Hands both data objects to the phone-number list; its return under 37759 is reported as an
	 * SMS share.
	 */
	private void onInviteViaSmsButtonClick() {

		Intent intent = new Intent(this, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.PHONENUMBER_LIST);
		intent.putExtra(INVATE_DATA, mguide);
		intent.putExtra(MYCODE_DATA, mcode);
		startActivityForResult(intent, 37759);

	}

	private void onInviteViaEmailButtonClick() {

		// The three tags line up with the three button labels by index, and backbuttonIndex points
		// at the last entry, "cancel".
		Bundle userData = NotificationVariableDialog.makeBundle("", getString(R.string.l_invite_mail_pop_title));
		String[] buttons = { getString(R.string.l_invite_mail_pop_btn_1), getString(R.string.l_invite_mail_pop_btn_2), getString(R.string.l_cancel) };
		String[] tags = { "direct", "select", "cancel" };
		userData.putStringArray("buttonNames", buttons);
		userData.putStringArray("buttonTags", tags);
		// 37703 routes the chosen button back into handlePopupButtons.
		userData.putInt("userdata", 37703);
		userData.putInt("backbuttonIndex", tags.length - 1);

		if (isFinishing() == false) {
			showDialog(58783, userData);
		}
	}

	private void invitationTypeQrHuru() {
		showDialog(58811);
	}

	private void invitationTypeEtc() {
		showDialog(58812);
	}

	/**
	 * Opening this popup with 37701 means that its positive button leads to copying the code and
	 * then to the Google Play guidance popup.
	 */
	private void onReviewButtonClick() {
		Bundle userdata = new Bundle();
		userdata.putInt("userdata", 37701);
		userdata.putSerializable("userdata2", mcode.mycode);
		if (isFinishing() == false) {
			showDialog(58806, userdata);
		}
	}

	/**
	 * The same popup opened with 37738 instead leads to the LINE invite on its positive button.
	 */
	private void showLineInvitationRewardPopup() {
		Bundle bundle = new Bundle();
		bundle.putInt("userdata", 37738);
		bundle.putSerializable("userdata2", mcode.mycode);
		if (isFinishing() == false) {
			showDialog(58806, bundle);
		}
	}

	/**
	 * Works like the SMS path but with the email list. It shares code 37758 with the addressless
	 * mail, so both are reported as mail.
	 */
	private void onInviteViaEmailWithContact() {

		Intent intent = new Intent(this, CommonListActivity.class);
		intent.putExtra("comlistid", AbstractBaseListUIHandler.ListId.EMAIL_LIST);
		intent.putExtra(INVATE_DATA, mguide);
		intent.putExtra(MYCODE_DATA, mcode);
		startActivityForResult(intent, 37758);

	}

	/**
	 * Both scenes are the same InviteActivity, told apart only by the source value.
	 */
	private void moveToFurufuruScene() {
		startActivity(InviteActivity.newIntent(FriendInviteActivity.this, InviteActivity.InviteSource.FURUFURU));
	}

	private void moveToQrScene() {
		startActivity(InviteActivity.newIntent(FriendInviteActivity.this, InviteActivity.InviteSource.QR));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The share is reported for each known request code without consulting resultCode.
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case 37757:
				setSharePost("friendinvite", "line");
				break;
			case 37758:
				setSharePost("friendinvite", "mail");
				break;
			case 37759:
				setSharePost("friendinvite", "sms");
				break;
		}
	}

	private void openShinkeiGame() {

		// Sends the init command to native code, then closes this screen through onClose, which
		// also runs checkCommonMessage.
		JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_COMMAND_SHINKEI_GAME.value(), "{\"data\":{\"command\": \"init\"}}");

		onClose(null);
	}

	public void copyMyCode() {

		// If writing to the clipboard throws, the method returns quietly and the confirmation
		// popup is not shown.
		try {
			ClipboardUtil.setText(FriendInviteActivity.this, mcode.mycode);
		} catch (Exception e) {
			return;
		}

		showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.p_setting_mycode_3)));

	}

	private void fitLayout() {

		// Every size is design units times mFactorSW, cast to int, which truncates. A 640-unit
		// header on a 1080-pixel screen comes out as exactly 1080 pixels.
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_common_list_header_plus), (int) (640.0 * mFactorSW), (int) (122.0 * mFactorSW));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_title), -100000, (int) (15.0 * mFactorSW), (int) (454.0 *
				mFactorSW), (int) (60.0 * mFactorSW));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_close_all), -100000, (int) (15.0 * mFactorSW), (int) (10.0 *
				mFactorSW), -100000, (int) (72.0 * mFactorSW), (int) (78.0 * mFactorSW));

		LayoutUtil.setPositionAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_notice), (int) (10.0 * mFactorSW), (int) (15.0 * mFactorSW), (int) (70.0 *
				mFactorSW), (int) (74.0 * mFactorSW));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_image), -100000, (int) (10.0 * mFactorSW), -100000,
				(int) (10.0 * mFactorSW), (int) (610.0 * mFactorSW), (int) (196.0 * mFactorSW));

		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_top), (int) (610.0 * mFactorSW), (int) (196.0 * mFactorSW));


		// Read here and kept in inviteURL for openInviteCampaignWebview.
		inviteURL = PocketColonyDirector.getInstance().getStartUpAuth().settings.invitecampaignurl;

		boolean canInviteCampaign = false;
		// The campaign counts as usable only when the URL is longer than five characters; null, ""
		// and "abcde" all fail.
		if (!TextUtils.isEmpty(inviteURL) && inviteURL.length() > 5) {
			canInviteCampaign = true;
		}

		// One of three layouts is chosen. The first is the campaign banner with both shinkei game
		// buttons removed. The second is an enlarged shinkei game button when the concentration
		// flag is set. Otherwise the second shinkei game button is shown, while the first keeps
		// its space but is hidden.
		if (PocketColonyDirector.getInstance().getStartUpAuth().settings.isinvitecampaign == true && canInviteCampaign) {

			((RecyclableButton) findViewById(R.id.i_btn_shinkeigame_img2)).setVisibility(View.GONE);
			((RecyclableButton) findViewById(R.id.i_btn_shinkeigame_img)).setVisibility(View.GONE);

			ImageView imgView = (ImageView) findViewById(R.id.view_invite_friend);
			cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathImage2InviteCampaign("banner_invitecampaign"), imgView, false);

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, imgView, (int) (610.0 * mFactorSW), (int) (196.0 * mFactorSW));

			// make visible
			imgView.setVisibility(View.VISIBLE);

		} else if (PocketColonyDirector.getInstance().getStartUpNoAuth() != null && PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting != null && PocketColonyDirector.getInstance().getStartUpNoAuth().menusetting.concentration == true) {

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_shinkeigame_img), (int) (610.0 * mFactorSW), (int) (196.0 * mFactorSW));

		} else {

			LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_shinkeigame_img2), (int) (610.0 * mFactorSW), (int) (196.0 * mFactorSW));

			((RecyclableButton) findViewById(R.id.i_btn_shinkeigame_img2)).setVisibility(View.VISIBLE);
			((RecyclableButton) findViewById(R.id.i_btn_shinkeigame_img)).setVisibility(View.INVISIBLE);

		}


		// The SNS block: a three-part window background, a title image and a row of LINE, mail and
		// SMS buttons.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_sns_bg), 0, (int) (10.0 * mFactorSW), 0, 0, (int) (615.0
				* mFactorSW), (int) (224.0 * mFactorSW));

		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_1"), (ImageView) findViewById(R.id.i_img_sns_window1), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_img_sns_window1), (int) (615.0 * mFactorSW), (int) (64.0 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_2"), (ImageView) findViewById(R.id.i_img_sns_window2), false);
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_3"), (ImageView) findViewById(R.id.i_img_sns_window3), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_img_sns_window3), (int) (615.0 * mFactorSW), (int) (40.0 * mFactorSW));

		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInviteImage2("title_shotai_2"), (ImageView) findViewById(R.id.i_img_sns_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_sns_title), (int) (579.0 * mFactorSW), (int) (54.0 * mFactorSW));

		LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_sns_buttons), 0, (int) (70.0 * mFactorSW));
		// The same 25-unit margin goes on both sides of every button column in both rows.
		int marginLeft = (int) (25.0 * mFactorSW);
		int marginRight = marginLeft;

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_button_line), marginLeft, 0, marginRight, 0,
				-100000, (int) (145 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_line_img), 0, (int) (20.0 * mFactorSW), 0, 0, (int) (122
				* mFactorSW), (int) (105.0 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_line"), (ImageView) findViewById(R.id.i_img_button_line_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_button_line_title), (int) (42 * mFactorSW), (int) (17 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_plusdona"), (ImageView) findViewById(R.id.i_img_button_line_sp), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_button_line_sp), (int) (88 * mFactorSW), (int) (26 * mFactorSW));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_button_mail), marginLeft, 0, marginRight, 0,
				-100000, (int) (145 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_mail_img), 0, (int) (20.0 * mFactorSW), 0, 0, (int) (122
				* mFactorSW), (int) (105.0 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_mail"), (ImageView) findViewById(R.id.i_img_button_mail_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_button_mail_title), (int) (49 * mFactorSW), (int) (18 * mFactorSW));
		// Only the LINE button keeps its extra image; the mail, SMS, search, furufuru and QR ones
		// are hidden but keep their space.
		findViewById(R.id.i_img_button_mail_sp).setVisibility(View.INVISIBLE);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_button_sms), marginLeft, 0, marginRight, 0,
				-100000, (int) (145 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_sms_img), 0, (int) (20.0 * mFactorSW), 0, 0, (int) (122
				* mFactorSW), (int) (105.0 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_sms"), (ImageView) findViewById(R.id.i_img_button_sms_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_button_sms_title), (int) (42 * mFactorSW), (int) (17 * mFactorSW));
		findViewById(R.id.i_img_button_sms_sp).setVisibility(View.INVISIBLE);


		// The lower block repeats the window layout for the search, furufuru and QR buttons and
		// the my-code box.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_botom), 0, (int) (10.0 * mFactorSW), 0, 0,
				-100000, (int) (360.0 * mFactorSW));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_neighbor_bg), 0, (int) (10.0 * mFactorSW), 0, 0, (int) (615.0
				* mFactorSW), (int) (224.0 * mFactorSW));

		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_1"), (ImageView) findViewById(R.id.i_img_neighbor_window1), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_img_neighbor_window1), (int) (615.0 * mFactorSW), (int) (64.0 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_2"), (ImageView) findViewById(R.id.i_img_neighbor_window2), false);
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("bg_window_3"), (ImageView) findViewById(R.id.i_img_neighbor_window3), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.RELATIVE, findViewById(R.id.i_img_neighbor_window3), (int) (615.0 * mFactorSW), (int) (40.0 * mFactorSW));


		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_poketomo"), (ImageView) findViewById(R.id.i_img_neighbor_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_neighbor_title), (int) (579.0 * mFactorSW), (int) (54.0 * mFactorSW));

		LayoutUtil.setPosition(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_neighbor_buttons), 0, (int) (70.0 * mFactorSW));


		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_button_search), marginLeft, 0, marginRight, 0,
				-100000, (int) (145 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_search_img), 0, (int) (20.0 * mFactorSW), 0, 0, (int) (122
				* mFactorSW), (int) (105.0 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_kensaku"), (ImageView) findViewById(R.id.i_img_button_search_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_button_search_title), (int) (38 * mFactorSW), (int) (20 * mFactorSW));
		findViewById(R.id.i_img_button_search_sp).setVisibility(View.INVISIBLE);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_button_furu), marginLeft, 0, marginRight, 0,
				-100000, (int) (145 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_furu_img), 0, (int) (20.0 * mFactorSW), 0, 0, (int) (122
				* mFactorSW), (int) (105.0 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_furufuru"), (ImageView) findViewById(R.id.i_img_button_furu_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_button_furu_title), (int) (64 * mFactorSW), (int) (19 * mFactorSW));
		findViewById(R.id.i_img_button_furu_sp).setVisibility(View.INVISIBLE);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, findViewById(R.id.i_lay_button_qr), marginLeft, 0, marginRight, 0,
				-100000, (int) (145 * mFactorSW));
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_qr_img), 0, (int) (20.0 * mFactorSW), 0, 0, (int) (122 *
				mFactorSW), (int) (105.0 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInvite("title_QR"), (ImageView) findViewById(R.id.i_img_button_qr_title), false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_button_qr_title), (int) (71 * mFactorSW), (int) (19 * mFactorSW));
		findViewById(R.id.i_img_button_qr_sp).setVisibility(View.INVISIBLE);

		// My-code box. The code text is sized in pixels from the same factor, so 32 units become
		// 54 pixels at a factor of 1.6875.
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_lay_mycode), 0, (int) (0.0), 0, (int) (25.0 * mFactorSW), (int) (472.0
				* mFactorSW), (int) (76.0 * mFactorSW));
		setBackgroundAssetFilename(findViewById(R.id.i_lay_mycode), PC_ItemFolderPolicy.getImagePathFriendInvite("bg_myCode"));
		((TextView) findViewById(R.id.i_txt_mycode)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (32.0 * mFactorSW));
		LayoutUtil.setMargin(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_txt_mycode), (int) (35.0 * mFactorSW), 0, 0, 0);

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_btn_mycode_copy), 0, 0, (int) (10 * mFactorSW), 0, (int) (167 *
				mFactorSW), (int) (54 * mFactorSW));

		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.FRAME, findViewById(R.id.i_img_poke), 0, 0, 0, 0, (int) (136.0 * mFactorSW), (int)
				(152.0 * mFactorSW));
		cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathFriendInviteImage2("img_hina_a"), (ImageView) findViewById(R.id.i_img_poke), false);
	}

	@Override
	public void onClose(View view) {
		// Runs before the shared close handling.
		checkCommonMessage();
		super.onClose(view);
	}

	/**
	 * Wraps the two values as {"data":{"callmenu":...,"sharetype":...}} and passes the JSON to
	 * native code under the share-post-complete id.
	 */
	public void setSharePost(String _share_type, String _call_menu) {

		HashMap<String, Object> hash = new HashMap<String, Object>();

		hash.put("callmenu", _call_menu);
		hash.put("sharetype", _share_type);

		HashMap<String, Object> wrapper = new HashMap<String, Object>();
		wrapper.put("data", hash);

		String json;
		try {
			json = JsonUtil.makeJson(wrapper);
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHARE_POST_COMPLETE.value(), json);
		} catch (Exception e) {
			// unknown error
			e.printStackTrace();

			json = "{\"data\":{\"callmenu\":" + _call_menu + "}, \"sharetype\":" + _share_type + "}";
			JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_SHARE_POST_COMPLETE.value(), json);
		}
	}

	private void openInviteCampaignWebview() {
		// Opens the web base URL plus the campaign path in a full-screen web popup, with
		// background music kept and the back key not closing it.
		openFullScreenWeb(PocketColonyDirector.getInstance().getStartUpNoAuth().versioninfo.webUrl + inviteURL, false, false);
	}

	/**
	 * All options travel to dialog 58825 in a bundle; from_donashop is always false from this
	 * screen.
	 */
	private void openFullScreenWeb(String url, boolean muteBgm, boolean closeWhenBackPressed) {

		Bundle userData = new Bundle();
		userData.putString("url", url);
		userData.putBoolean("mutebgm", muteBgm);
		userData.putBoolean("close_when_backpressed", closeWhenBackPressed);
		userData.putBoolean("from_donashop", false);

		showDialog(58825, userData);

	}
}
