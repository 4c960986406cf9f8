/*
 * Shows a settings screen where the user enters an invitation code. initList resets the status and
 * asks the server, through SettingThread.checkInvitationCode, whether a code may still be entered.
 * The UI-thread callback turns the reply into an InvitationCodeInputStatus, a notice text and an
 * optional banner URL. refreshView then shows either the code field, apply image and banner, or
 * only the notice. Tapping the apply image sends the typed code through applyInvitationCode, and
 * the result appears in a notification dialog whose button leads back through handlePopupButtons
 * to a redraw; initList writes to the code field that only getBody creates, so getBody has to run
 * first.
 */
package jp.elbeza.pocketcolony.activity.list;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.DebugManager;
import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.common.service.PocketColonyCompleteListener;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.ImageCacheManager;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.PC_ItemFolderPolicy;
import jp.elbeza.pocketcolony.utility.StringUtil;

/**
 * インビテーションコード入力
 */
public class SettingInvitationCodeHandler extends AbstractBaseListUIHandler {
	// フォントサイズ
	public static final int 			FONT_SIZE = 25;

	/**
	 * Request code given to the result dialog in applyInvitationCode; handlePopupButtons matches
	 * it to redraw the screen when a button of that dialog is pressed.
	 */
	private final int					REQ_TABLE_RELOAD = 1000;

	/**
	 * Text that refreshView puts into the notice view when it is non-empty; each request first
	 * sets it to the generic failure string, and only the listed error codes or a successful apply
	 * replace it.
	 */
	private String						noticeMessage;

	private ImageCacheManager			cacheManager;

	private ImageView					applyImageView;
	private TextView					messageTextView;
	private TextView					invitationCodeTextView;
	private WebView						bannerWebView;
	/**
	 * Banner address from the check reply; it is overwritten only when the reply carries a
	 * non-null URL, and loadWebView hides the banner while it is null.
	 */
	private String						invitationBannerUrl;

	private Button						applyButton;

	private SettingM.CheckInvitationCodeResultData	checkResultModel;
	private SettingM.ApplyInvitationCodeResultData applyResultModel;
	/**
	 * Drives refreshView, where only Available shows the input controls; it is null until initList
	 * sets Unknown, and refreshView treats null like every other non-Available value.
	 */
	private InvitationCodeInputStatus invitationStatus;

	enum InvitationCodeInputStatus {
		InvitationCodeInputStatusUnknown ,
		InvitationCodeInputStatusCompleted,
		InvitationCodeInputStatusAvailable,
		InvitationCodeInputStatusExpired,
		InvitationCodeInputStatusError
	}

	@Override
	public Bitmap getTitleBitmap() {
		return BitmapFactory.decodeResource(getResources(), R.drawable.title_setting_friendcodeinput);
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID aid, Object... aparams) {
	}

	@Override
	public void initList(ListView alistView, Bundle asavedInstanceState) {
		DebugManager.printLog("debug03", "initList called");

		// Reset so the input stays hidden until a check reply sets Available.
		this.invitationStatus = InvitationCodeInputStatus.InvitationCodeInputStatusUnknown;

		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		this.invitationCodeTextView.setText("");

		this.checkInvitationCode();
	}

	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getBody(View aconvertView) {
		this.setBackgroundColor(0xfff2f2f2);
		this.mBtnHeaderBack.setVisibility(View.VISIBLE);

		this.cacheManager = ImageCacheManager.getInstance(getBaseContext());

		// Pixel sizes scale a base layout by mFactorSW and truncate; with mFactorSW 1.5 the field
		// is 126 px high and the font 37 px (25 × 1.5 = 37.5).
		int edt_h = (int)(84*mFactorSW);
		int font_s = (int)(FONT_SIZE*this.mFactorSW);

		FrameLayout innerView = (FrameLayout) LayoutInflater.from(getBaseContext())
				.inflate(R.layout.bdy_setting_invitation_code, new LinearLayout(getBaseContext()), false);

		this.messageTextView = (TextView)innerView.findViewById(R.id.i_txt_notice);
		this.messageTextView.setText(getString(R.string.l_setting_invite_code_input_loading));
		this.messageTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_s);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.messageTextView,(int)(300 * this.mFactorSW));

		this.invitationCodeTextView = (TextView)innerView.findViewById(R.id.i_edit_info);
		this.invitationCodeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, font_s);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, this.invitationCodeTextView, edt_h);
		// The two filters reject line feeds and cap the code at 15 characters; apart from the
		// empty check in applyInvitationCode, these are the only limits on the code that is sent.
		InputFilter[] filters = new InputFilter[2];
		filters[0] = StringUtil.getTextViewLineFeedDisableFilter();
		filters[1] = new StringUtil.LimitLengthFilter(15, this.invitationCodeTextView, getBaseContext());
		this.invitationCodeTextView.setFilters(filters);

		this.bannerWebView = (WebView)innerView.findViewById(R.id.i_wv_banner);
		this.bannerWebView.setBackgroundColor(0x00000000);
		// API levels 11 to 15 render this WebView in a software layer; other levels keep the
		// default layer type.
		if (Build.VERSION.SDK_INT > 10 && Build.VERSION.SDK_INT <= 15) {
			this.bannerWebView
					.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// -100000: 該当マージンを設定しない
		LayoutUtil.setMarginAndSize(LayoutUtil.LayoutType.LINEAR, innerView.findViewById(R.id.i_lay_image), -100000, (int) (10 * this.mFactorSW), -100000, (int) (10 * this.mFactorSW), (int) (610 * this.mFactorSW), (int) (196 * this.mFactorSW));
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.bannerWebView, (int)(612*mFactorSW), (int)(176*mFactorSW));

		this.applyImageView = (ImageView)innerView.findViewById(R.id.i_img_apply);
		// Button art comes from the local lookup of ImageCacheManager; the click listener below is
		// what submits the code.
		this.cacheManager.findFromLocal(PC_ItemFolderPolicy.getImagePathSettingImage2("btn_confirm_long_off"), this.applyImageView, false);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, this.applyImageView, (int)(578*this.mFactorSW), (int)(94*this.mFactorSW));
		this.applyImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				applyInvitationCode();
			}
		});

		// This first refresh runs while invitationStatus is still null, so only the notice view,
		// still holding the loading text, is visible.
		this.refreshView();

		return innerView;
	}

	@Override
	public View getTop() {
		return null;
	}

	@Override
	public View getBottom() {
		return null;
	}

	@Override
	public View getFooter() {
		return null;
	}

	@Override
	public boolean handleButtons(final View aview) {
		return false;
	}

	/**
	 * 画面遷移アニメーション有
	 */
	@Override
	public boolean onBackPressed() {
		refreshView();
		finish();
		// Reverse slide, pairing with the forward slide set in initList.
		overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> aparent, View aview, int aorder,
	                        long aid) {
	}

	@Override
	public void finalize() {
	}

	/**
	 * Asks the server whether this account can still enter a code; the loading overlay is shown
	 * after the request is queued and hidden in the callback, which then redraws the screen.
	 */
	private void checkInvitationCode() {
		this.noticeMessage = getString(R.string.l_setting_invite_code_input_fail);
		final SettingInvitationCodeHandler self = this;
		SettingThread.checkInvitationCode(new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel aresultModel) {
				self.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Error is the default, so a successful reply with neither flag set stays
						// Error; invited is tested after caninvite, so a reply with both true ends
						// as Completed.
						self.invitationStatus = InvitationCodeInputStatus.InvitationCodeInputStatusError;
						if (aresultModel.success) {
							self.checkResultModel = (SettingM.CheckInvitationCodeResultData)aresultModel.getResultData();
							if(self.checkResultModel.caninvite){
								self.invitationStatus = InvitationCodeInputStatus.InvitationCodeInputStatusAvailable;
							}
							if(self.checkResultModel.invited){
								self.invitationStatus = InvitationCodeInputStatus.InvitationCodeInputStatusCompleted;
							}
							if(self.checkResultModel.inviteurl != null){
								self.invitationBannerUrl = self.checkResultModel.inviteurl;
							}
							// The banner is loaded before refreshView, which then hides it again
							// unless the status is Available.
							self.loadWebView();
						} else {
							String errorMessage = ErrorMessageUtil.makeErrorMessage(aresultModel);
							// Only 3015 changes the status, to Expired; for 3015, 3005 and 3006
							// the server message replaces the notice only when it is non-empty,
							// and other codes keep the generic failure text.
							if(aresultModel.ecode == 3015){
								self.invitationStatus = InvitationCodeInputStatus.InvitationCodeInputStatusExpired;
								if(errorMessage.length() > 0){
									self.noticeMessage = errorMessage;
								}
							}else if(aresultModel.ecode == 3005 || aresultModel.ecode == 3006){
								if(errorMessage.length() > 0){
									self.noticeMessage = errorMessage;
								}
							}
						}
						self.showLoading(false,"");
						self.refreshView();
					}
				});
			}
		});
		this.showLoading(true,"");
	}

	/**
	 * Submits the typed code; an empty field returns without a request or any feedback.
	 */
	public void applyInvitationCode() {
		String codeString = this.invitationCodeTextView.getText().toString();
		DebugManager.printLog("debug03", "applyInvitationCode with code: " + codeString + " memory : " + this.invitationCodeTextView);
		if(codeString.length() == 0) return;

		this.noticeMessage = getString(R.string.l_setting_invite_code_input_fail);
		final SettingInvitationCodeHandler self = this;
		SettingThread.applyInvitationCode(codeString,"",true,new PocketColonyCompleteListener() {
			@Override
			public void onCompleteAction(final JsonResultModel aresultModel) {
				self.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A successful reply without invited still shows this failure dialog,
						// leaving the status unchanged and the notice at the generic failure text.
						String dialogMessage = self.getString(R.string.m_setting_invite_code_input_apply_fail);
						if (aresultModel.success) {
							self.applyResultModel = (SettingM.ApplyInvitationCodeResultData)aresultModel.getResultData();
							if(self.applyResultModel.invited){
								self.invitationStatus = InvitationCodeInputStatus.InvitationCodeInputStatusCompleted;
								dialogMessage = self.getString(R.string.m_setting_invite_code_input_apply_success);
								self.noticeMessage = self.getString(R.string.l_setting_invite_code_input_done);
							}
						} else {
							String errorMessage = ErrorMessageUtil.makeErrorMessage(aresultModel);
							if(aresultModel.ecode == 3015){
								self.invitationStatus = InvitationCodeInputStatus.InvitationCodeInputStatusExpired;
								if(errorMessage.length() > 0){
									dialogMessage = errorMessage;
									self.noticeMessage = dialogMessage;
								}
							}else if(aresultModel.ecode == 3005 || aresultModel.ecode == 3006){
								if(errorMessage.length() > 0){
									dialogMessage = errorMessage;
									self.noticeMessage = dialogMessage;
								}
							}
						}
						// This callback does not call refreshView itself; the dialog carries
						// REQ_TABLE_RELOAD, so the screen is redrawn by handlePopupButtons when
						// its button is pressed, and a Completed status then hides the input.
						self.showDialog(
								58764,
								NotificationDialog.makeBundle(
										"",
										dialogMessage,
										1,
										self.REQ_TABLE_RELOAD));
						self.showLoading(false, "");
					}
				});
			}
		});
		this.showLoading(true,"");
	}

	private void loadWebView(){
		DebugManager.printLog("debug03", "loadWebView ");
		// Blanking first clears any earlier banner before a new URL is loaded or the view is
		// hidden.
		this.bannerWebView.loadUrl("about:blank");
		if (invitationBannerUrl != null) {
			this.bannerWebView.setVisibility(View.VISIBLE);
			this.bannerWebView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Store links leave the app through an ACTION_VIEW intent; any other link the
					// banner tries to open goes to dialog 58807 with the URL in its bundle, and
					// returning true keeps the banner page in place.
					if(url.startsWith("https://play.google.com")){
						view.stopLoading();
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						return false;
					}

					Bundle bundle = new Bundle();
					bundle.putString("url", url);
					showDialog(58807, bundle);
					return true;
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// History and cache are dropped after each page finishes loading.
					bannerWebView.clearHistory();
					bannerWebView.clearCache(true);
					super.onPageFinished(view, url);
				}
			});
			this.bannerWebView.setBackgroundColor(0x00000000);
			this.bannerWebView.getSettings().setJavaScriptEnabled(true);
			this.bannerWebView.getSettings().setUseWideViewPort(true);
			this.bannerWebView.getSettings().setLoadWithOverviewMode(true);
			this.bannerWebView.loadUrl(this.invitationBannerUrl);
		}else{
			this.bannerWebView.setVisibility(View.GONE);
		}
	}

	/**
	 * 画面更新
	 */
	private void refreshView(){
		DebugManager.printLog("debug03", "refreshView called.");
		// Available shows the field, apply image and banner and hides the notice; every other
		// status, including null, shows only the notice.
		if(this.invitationStatus == InvitationCodeInputStatus.InvitationCodeInputStatusAvailable){
			this.messageTextView.setVisibility(View.GONE);
			this.applyImageView.setVisibility(View.VISIBLE);
			this.invitationCodeTextView.setVisibility(View.VISIBLE);
			this.bannerWebView.setVisibility(View.VISIBLE);
		}else{
			this.messageTextView.setVisibility(View.VISIBLE);
			this.applyImageView.setVisibility(View.GONE);
			this.invitationCodeTextView.setVisibility(View.GONE);
			this.bannerWebView.setVisibility(View.GONE);
		}

		// A null or empty notice leaves the current text, such as the loading string set in
		// getBody.
		if(this.noticeMessage != null && this.noticeMessage.length() > 0) {
			this.messageTextView.setText(this.noticeMessage);
		}
	}

	/**
	 * ポップアップダイアログのボタンが押された
	 */
	@Override
	public boolean handlePopupButtons(View aview, int arequestCode,
	                                  Object anotification) {
		// Only REQ_TABLE_RELOAD triggers a redraw; every request code is still passed on to the
		// superclass.
		switch(arequestCode){
			case REQ_TABLE_RELOAD:
				this.refreshView();
				break;
		}

		return super.handlePopupButtons(aview, arequestCode, anotification);
	}


}
