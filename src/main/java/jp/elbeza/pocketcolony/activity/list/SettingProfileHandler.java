/*
 * Shows an editable profile screen for the user's nickname, planet name, profile text and a
 * recommend checkbox, loaded from and saved through SettingThread. The loaded profile in smodel is
 * the baseline. The save button and the leave-without-saving prompts compare every field against
 * it. The birthday screen gets smodel in an intent and may hand back a replacement in
 * onActivityResult. A successful save updates the director's cached profiles, passes the planet
 * name to the native side, and, when the screen was opened from the profile pop-up, sends each
 * changed value back through a Messenger. getBody must run before initList, because the profile
 * callback writes into the views it creates.
 */
package jp.elbeza.pocketcolony.activity.list;

import static android.util.TypedValue.COMPLEX_UNIT_PX;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import jp.elbeza.pocketcolony.R;
import jp.elbeza.pocketcolony.activity.CommonListActivity;
import jp.elbeza.pocketcolony.activity.dialog.NotificationDialog;
import jp.elbeza.pocketcolony.common.PocketColonyDirector;
import jp.elbeza.pocketcolony.common.PocketColonyListener;
import jp.elbeza.pocketcolony.common.model.JsonResultModel;
import jp.elbeza.pocketcolony.jni.ColonyInterfaceDef;
import jp.elbeza.pocketcolony.jni.JNIInterface;
import jp.elbeza.pocketcolony.service.setting.SettingM;
import jp.elbeza.pocketcolony.service.setting.SettingThread;
import jp.elbeza.pocketcolony.utility.ErrorMessageUtil;
import jp.elbeza.pocketcolony.utility.LayoutUtil;
import jp.elbeza.pocketcolony.utility.StringUtil;

public class SettingProfileHandler extends AbstractBaseListUIHandler {

	/**
	 * Stays null until _getProfile succeeds. The handlers a user can reach before that check it.
	 */
	private SettingM.MyProfileResultData smodel = null;
	/**
	 * Extra key used both for sending smodel to the birthday screen and for reading the returned
	 * model in onActivityResult.
	 */
	public static final String BUNDLE_MODEL_DATA = "modeldata";

	private EditText evname;
	private EditText evPlanetName;
	private EditText evinfo;
	private CheckBox cbaccept;
	private Button saveBtn;
	
	public static final int FONT_SIZE = 25;
	
	
	//プロフィールポップアップから直接開かれた場合true
	private boolean direct;
	
	@Override
	public Bitmap getTitleBitmap(){
		return BitmapFactory.decodeResource(getResources(), R.drawable.bgi_title_edit_profile);
	}
	
    /**
     * Enables the save button when any field differs from smodel, checking them in order and
     * stopping at the first difference. Example: smodel.recommendyn is "Y" and the box is
     * unchecked, so false != true and the button is enabled. It returns early while smodel or a
     * view is still null, leaving the button as it was.
     */
    private void _checkSaveButtonEnable(){
        if ((smodel == null)||(evname == null)||(evPlanetName == null)||(evinfo == null)||(cbaccept == null)) {
            return;
        }
        
        boolean btnEnable = false;
        if (!smodel.nickname.equals(evname.getText().toString())) {
            btnEnable = true;
        }else if (!smodel.pname.equals(evPlanetName.getText().toString())) {
            btnEnable = true;
        }else if (!smodel.profile.equals(evinfo.getText().toString())) {
            btnEnable = true;
        }else if (cbaccept.isChecked() != "Y".equals(smodel.recommendyn)) {
            btnEnable = true;
        }
        
        saveBtn.setEnabled(btnEnable);
    }
    
    /**
     * Attached to the checkbox only after the profile has loaded, so the button state is
     * recomputed on each tap.
     */
    private View.OnClickListener checkWatcher = (v) -> { _checkSaveButtonEnable(); };
    /**
     * Re-checks the save button on every keystroke in the three text fields. It is registered only
     * after _getProfile has written the loaded values, so that initial setText does not trigger
     * it.
     */
    private TextWatcher profileEditWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            _checkSaveButtonEnable();
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }
        
        @Override
        public void afterTextChanged(Editable s) {
        }
    };

	@Override
	public View getBody(View parent) {
		setBackgroundColor(0xFFF2F2F2);
		
		LayoutInflater lInflater = LayoutInflater.from(getBaseContext());
		FrameLayout layout = (FrameLayout) lInflater.inflate(R.layout.bdy_setting_profile, 
				new FrameLayout(getBaseContext()), false);

		// 【表示関連】id_bdy_setting_profileの高さ　⇒　76
		int height = (int) (76.0 * mFactorSW);
		int textsize = (int)(25.0 * mFactorSW);

		//////////////////////////////////////////////////////////////////////////
		//画面インプットの取得
		//////////////////////////////////////////////////////////////////////////
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		evname = (EditText) layout.findViewById(R.id.i_edit_name);
		evPlanetName = (EditText) layout.findViewById(R.id.i_edit_planetname);
		evinfo = (EditText) layout.findViewById(R.id.i_edit_info);
		cbaccept = (CheckBox) layout.findViewById(R.id.i_chk_accept);

		//レイアウト変更
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, evname, height);
		evname.setTextSize(COMPLEX_UNIT_PX, textsize);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, evPlanetName, height);
		evPlanetName.setTextSize(COMPLEX_UNIT_PX, textsize);
		LayoutUtil.setHeight(LayoutUtil.LayoutType.LINEAR, evinfo, (int) (240.0 * mFactorSW));
		evinfo.setTextSize(COMPLEX_UNIT_PX, textsize);

		// スクロール対応
		evinfo.setOnTouchListener((final View v, MotionEvent ev)->{
		    if (v.getId() == R.id.i_edit_info) {
		        v.getParent().requestDisallowInterceptTouchEvent(true);
		        switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		            case MotionEvent.ACTION_UP:
		                v.getParent().requestDisallowInterceptTouchEvent(false);
		                break;
		            default:
		                break;
		        }
		    }
		    return false;
		});
		
		TextView tv = (TextView) layout.findViewById(R.id.i_lb_nick_name);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		tv = (TextView) layout.findViewById(R.id.i_lb_nick_name_2);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		tv = (TextView) layout.findViewById(R.id.i_lb_planet_name);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		tv = (TextView) layout.findViewById(R.id.i_lb_planet_name_2);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		tv = (TextView) layout.findViewById(R.id.i_lb_userinfo);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		tv = (TextView) layout.findViewById(R.id.i_lb_userinfo_2);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		tv = (TextView) layout.findViewById(R.id.i_lb_accept);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		tv = (TextView) layout.findViewById(R.id.i_lb_accept_2);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		// Only the last three labels get a fixed height, matching the row height used for the edit
		// fields.
		tv.setHeight(height);
		tv = (TextView) layout.findViewById(R.id.i_lb_accept_birth);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		tv.setHeight(height);
		tv = (TextView) layout.findViewById(R.id.i_lb_follow);
		tv.setTextSize(COMPLEX_UNIT_PX, textsize);
		tv.setHeight(height);
		
		//線のレイアウト変更
		View icn = layout.findViewById(R.id.icn_line_setting);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, icn, (int) (20.0 * mFactorSW), (int) (5.0 * mFactorSW), 0, (int) (0.0 * mFactorSW));
		icn = layout.findViewById(R.id.icn_line_setting2);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, icn, (int) (20.0 * mFactorSW), (int) (5.0 * mFactorSW), 0, (int) (5.0 * mFactorSW));
		
		//矢印のサイズ変更
		icn = layout.findViewById(R.id.img_yazirushi_setting1);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, icn, (int) (16.0 * mFactorSW), (int) (25.0 * mFactorSW));
		icn = layout.findViewById(R.id.img_yazirushi_setting2);
		LayoutUtil.setSize(LayoutUtil.LayoutType.FRAME, icn, (int) (16.0 * mFactorSW), (int) (25.0 * mFactorSW));
		
		saveBtn = (Button)layout.findViewById(R.id.i_btn_save);
		LayoutUtil.setSize(LayoutUtil.LayoutType.LINEAR, saveBtn, (int)(308.0 * mFactorSW), (int)(90.0 * mFactorSW));
		// The save button and onSavePressed both go through saveProfile.
		saveBtn.setOnClickListener((v)->{ saveProfile(); });
		
		//誕生日設定画面への遷移
		View layBirthday = layout.findViewById(R.id.i_lay_birth);
		LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, layBirthday, (int) (5.0 * mFactorSW), -100000, -100000, -100000);
		// Does nothing until the profile has loaded, because setBirthdayInfo writes into smodel.
		layBirthday.setOnClickListener((v)->{
		    if (smodel == null) {
		        return;
		    }
		    boolean isNoName = false;
            //ニックネームのチェック
            if (!smodel.nickname.equals(evname.getText().toString())) {//入力エラーの場合は、エラーを吐く
                if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(evname.getText().toString()))) {
                    runOnUiThread(nicknameInvalid);
                    evname.setText(smodel.nickname);
                    isNoName = true;
                }
            }
            
            //誕生日設定へ
            if (!isNoName) {
                setBirthdayInfo();
            }
		});

		//フォロー設定画面への遷移
        View layFollow = layout.findViewById(R.id.i_lay_follow);
        LayoutUtil.setMargin(LayoutUtil.LayoutType.LINEAR, layFollow, -100000, -100000, -100000, (int) (5.0 * mFactorSW));
        // Same nickname check as the birthday row, but the follow screen does not need smodel, so
        // navigation still happens before the profile has loaded.
        layFollow.setOnClickListener((v)->{
            boolean isNoName = false;
            //ニックネームのチェック
            if (smodel != null && !smodel.nickname.equals(evname.getText().toString())) {//入力エラーの場合は、エラーを吐く
                if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(evname.getText().toString()))) {
                    runOnUiThread(nicknameInvalid);
                    evname.setText(smodel.nickname);
                    isNoName = true;
                }
            }
            
            //フォローへ
            if (!isNoName) {
                setFollow();
            }
        });

		// MARK:NICKNAME入力フィルター
		InputFilter inputFilter = StringUtil.getTextViewLineFeedDisableFilter();
		evname.setFilters(new InputFilter[] { 
				inputFilter, 
				new StringUtil.LimitLengthFilter(
						16, 
						evname,
						getBaseContext()) });
		evPlanetName.setFilters(new InputFilter[] { 
				inputFilter, 
				new StringUtil.LimitLengthFilter(
						20, 
						evPlanetName,
						getBaseContext()) });

		return layout;
	}

	/**
	 * Copies the current edits into smodel before sending it, so the birthday screen receives and
	 * can return them. After this copy, checkChanged and the save button treat these values as the
	 * baseline.
	 */
	private void setBirthdayInfo() {
		//値のセット
		smodel.nickname = evname.getText().toString();
		smodel.pname = evPlanetName.getText().toString();
		smodel.profile = evinfo.getText().toString();
		smodel.recommendyn = cbaccept.isChecked() ? "Y" : "N";

		Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
		intent.putExtra("comlistid", ListId.SETTING_EDIT_PROFILE_BIRTH);
		intent.putExtra(BUNDLE_MODEL_DATA, smodel);

		// The follow screen uses the same request code, so onActivityResult handles results from
		// either screen in the same way.
		startActivityForResult(intent, 37747);
	}
	
	private void setFollow() {
		Intent intent = new Intent(getBaseContext(), CommonListActivity.class);
		intent.putExtra("comlistid", ListId.SETTING_EDIT_PROFILE_FOLLOW);
		
		startActivityForResult(intent, 37747);
	}

	/**
	 * No header view is supplied. getFooter, getTop and getBottom likewise return null.
	 */
	@Override
	public View getHeader() {
		return null;
	}

	@Override
	public View getFooter() {
		return null;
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
	public boolean handleButtons(View btn) {
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	}

	@Override
	public void onRequestUiAction(ColonyInterfaceDef.ALSL_ACTION_ID id, Object... args) {
	}
	
	@Override
	public void initList(ListView listview, Bundle extra){
        // extra must not be null. "ba_direct" marks an opening from the profile pop-up. In that
        // case the messenger under "ba_hanlder" is kept for change notifications, and the back
        // button is hidden.
        direct = extra.getBoolean("ba_direct", false);
        if (direct){
            messengerFromProfilePop = (Messenger) extra.get("ba_hanlder");
            mBtnHeaderBack.setVisibility(View.GONE);
            //ポップアップ表示（下からアニメーションぬるぬる）
            overridePendingTransition(R.anim.ani_enter, 0);
        }else{
            mBtnHeaderBack.setVisibility(View.VISIBLE);
            //スライド表示
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        }
        // Starts the profile request only after the view flags and animation are set. Fields stay
        // empty until it answers.
        _getProfile();
	}
	
	/**
	 * Hides the keyboard. _hideInput only touches the edit fields when the input method is
	 * accepting text.
	 */
	@Override
	public void finalize() {
	    // 画面を閉じる時にキーボードを閉じておく
	    _hideInput();
	}
	
	@Override
	public boolean onSavePressed() {
		saveProfile();
		return true;
	}
	
	@Override
	public boolean onClosePressed(){
	    //変更したかどうかの判別のため
        if(checkChanged()){//変更した
            // The trailing identifier tells handlePopupButtons that a confirmed exit should use
            // closeActivity.
            showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 2, 37676));
        }else{//変更していない
            _hideInput();
            closeActivity();
        }
		return true;
	}

	@Override
	public boolean onBackPressed() {
		if(checkChanged()){//変更した
		    // A different identifier routes the confirmed exit to finish() with the animation
		    // matching how the screen was opened.
		    showDialog(58764, NotificationDialog.makeBundle("", getString(R.string.m_account_did_not_save), 2, 37685));
		}else{
		    _hideInput();
		    finish();
	        if (direct){
	            // Reverses the opening animation: a pop-up exit when opened directly, otherwise a
	            // slide back to the right.
	            overridePendingTransition(0, R.anim.ani_exit);
	        }else{
			    //スライド表示
	            overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	        }
        }
		return true;
	}
	
	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data){
		// The model is replaced only on RESULT_OK with a matching request code and non-null data.
		// Other results leave smodel as it was.
		if (resultCode == Activity.RESULT_OK && requestCode == 37747 && data != null){
			smodel = (SettingM.MyProfileResultData) data.getSerializableExtra(BUNDLE_MODEL_DATA);
		}
		return super.onActivityResult(requestCode, resultCode, data);
	}

    //保存せずに戻るかどうかを判断
    private boolean checkChanged() {
        // Before the profile loads nothing counts as changed, so leaving never prompts. The same
        // four comparisons as _checkSaveButtonEnable decide the rest.
        if (smodel == null) {
            return false;
        }
        if (!smodel.nickname.equals(evname.getText().toString())) {
            return true;
        }
        else if (!smodel.pname.equals(evPlanetName.getText().toString())) {
            return true;
        }
        else if (!smodel.profile.equals(evinfo.getText().toString())) {
            return true;
        }
        //おすすめ設定
        else if (cbaccept.isChecked() != "Y".equals(smodel.recommendyn)) {
            return true;
        }
        return false; 
    }
    
	@Override
	public boolean handlePopupButtons(View btn, int dialogIdentifier, Object data) {
		// Only the positive button closes. Other buttons fall through to the superclass handling
		// with the dialog left to it.
		if (dialogIdentifier == 37676) {//保存せずに終了
			if (btn.getId() == R.id.i_btn_positive) {
			    _hideInput();
			    closeActivity();
			}
		}
        else if (dialogIdentifier == 37685){//保存せずに終了
            if (btn.getId() == R.id.i_btn_positive) {
                _hideInput();
                finish();
                if (direct){
                    overridePendingTransition(0, R.anim.ani_exit);
                }else{
                    //スライド表示
                    overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
                }
            }
        }
		return super.handlePopupButtons(btn, dialogIdentifier, data);
	}
	
	/**
	 * Non-null only when the screen was opened directly from the profile pop-up. Only then are the
	 * three change messages sent after a save.
	 */
	private Messenger messengerFromProfilePop = null;
	
	private void _hideInput() {
		// Each field's window token is passed so the keyboard closes whichever field holds focus.
		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			if (imm.isAcceptingText()) {
				imm.hideSoftInputFromWindow(evname.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(evPlanetName.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(evinfo.getWindowToken(), 0);
			}
		}
	}

	/**
	 * Shared by the nickname checks and saveProfile. It is run with runOnUiThread because
	 * showDialog changes the UI.
	 */
	private Runnable nicknameInvalid = () ->
			showDialog(58764, NotificationDialog.makeBundle(getString(R.string.l_username),
					getString(R.string.m_invalid_nickname),
					1,
					37692));

	private void _getProfile() {
		// The callback moves onto the UI thread before touching views. The loading indicator is
		// shown after the request starts and hidden once the result arrives, whether it succeeded
		// or not.
		SettingThread.myProfile((JsonResultModel res) -> {
			runOnUiThread(() -> {
			    if(res.success){
					smodel = ((SettingM.MyProfileResultData) res.getResultData());
        			evname.setText(smodel.nickname);
                    evPlanetName.setText(smodel.pname);
        			// The planet-name hint is built from the nickname followed by a fixed suffix,
        			// so an empty planet name shows a default based on the user's nickname.
        			String str = smodel.nickname + "\u306e\u661f";
			        evPlanetName.setHint(str);
        			evinfo.setText(smodel.profile);
		            cbaccept.setChecked(("Y".equals(smodel.recommendyn)));
                    evname.addTextChangedListener(profileEditWatcher);
                    evPlanetName.addTextChangedListener(profileEditWatcher);
                    evinfo.addTextChangedListener(profileEditWatcher);
                    cbaccept.setOnClickListener(checkWatcher);
                    _checkSaveButtonEnable();
                }
				else {
		            // On failure smodel stays null, so the save and navigation guards that test it
		            // do nothing.
		            showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(res)));
				}
			    showLoading(false, "");
		    });
		});
		showLoading(true, "");
	}

	/**
	 * A nickname that is empty after trimming spaces blocks the request. With no loaded profile
	 * nothing is sent. The keyboard is hidden in every case.
	 */
	public void saveProfile() {
		if (StringUtil.isEmptyString(StringUtil.trimOnlySpace(evname.getText().toString()))) {
			runOnUiThread(nicknameInvalid);
		} else if (smodel != null) {
			// The previous values are kept so a failed request can restore smodel. smodel itself
			// is overwritten first because it is the object sent to the server.
			final String prevNickname = smodel.nickname;
			final String prevPname = smodel.pname;
			final String prevProfile = smodel.profile;
			final String prevRecommendyn = smodel.recommendyn;
			smodel.nickname = evname.getText().toString();
			smodel.pname = evPlanetName.getText().toString();
			smodel.profile = evinfo.getText().toString();
			smodel.recommendyn = cbaccept.isChecked() ? "Y" : "N";
			
			SettingThread.updateProfileInfoWithBirth(smodel, new PocketColonyListener(this.getActivity(), false) {
			    @Override
			    public void onComplete(JsonResultModel res, Object reference) {
			        runOnUiThread(() -> {
						if (res.success) {
							showCompleteDialog();
							
							PocketColonyDirector.getInstance().processCommonData(res);
							
							// The fields are copied again on success, so any typing during the
							// request becomes the new baseline before _checkSaveButtonEnable runs.
							smodel.nickname = evname.getText().toString();
							smodel.pname = evPlanetName.getText().toString();
							smodel.profile = evinfo.getText().toString();
							smodel.recommendyn = cbaccept.isChecked() ? "Y" : "N";
							
                            // The director's cached room and own profiles are updated only when
                            // present. Only the own profile also receives the planet name.
                            if (PocketColonyDirector.getInstance().getRoomUserProfile() != null) {
                                PocketColonyDirector.getInstance().getRoomUserProfile()
                                        .nickname = smodel.nickname;
                            }   
                            
                            if (PocketColonyDirector.getInstance().getMyUserProfile() != null) {
                                PocketColonyDirector.getInstance().getMyUserProfile()
                                        .nickname = smodel.nickname;
                                PocketColonyDirector.getInstance().getMyUserProfile()
                                .pname = smodel.pname;
                            }
                            // プロフィール更新フラグ ON
                            PocketColonyDirector.getInstance().setUpdatedProfile(true);
                            // 星の名前をネイティブ側へ通知する
                            StringBuffer request = new StringBuffer()
                                    .append("{")
                                    .append("\"data\":{")
                                    .append("\"pname\":\""
                                            + smodel.pname.replace("\\", "\\\\").replace("\"", "\\\"") + "\"")
                                    .append("}")
                                    .append("}");
                            JNIInterface.set(ColonyInterfaceDef.ALI_SET_ID.SET_PLANET_NAME.value(),
                                    request.toString());  
                            
					        _checkSaveButtonEnable();
					        
                            // Each changed value goes out as a separate Message holding one key. A
                            // RemoteException on one send is ignored, and the next send still
                            // runs.
                            if((messengerFromProfilePop!=null)){
                                Bundle bundle = new Bundle();
                                bundle.putString("CHANGED_NICKNAME", smodel.nickname);
                                Message msg = Message.obtain();
                                msg.setData(bundle);
                                try {
                                    messengerFromProfilePop.send(msg);
                                } catch (RemoteException e) {
                                }
                            }

                            if((messengerFromProfilePop!=null)){
								Bundle bundle = new Bundle();
								bundle.putString("CHANGED_COLONYNAME", smodel.pname);
								Message msg = Message.obtain();
								msg.setData(bundle);
								try {
									messengerFromProfilePop.send(msg);
								} catch (RemoteException e) {
								}
							}

							if((messengerFromProfilePop!=null)){
								Bundle bundle = new Bundle();
								bundle.putString("CHANGED_PROFILE", smodel.profile);
								Message msg = Message.obtain();
								msg.setData(bundle);
								try {
									messengerFromProfilePop.send(msg);
								} catch (RemoteException e) {
								}
							}
						} else {
							// On failure the fields are rewritten from smodel, smodel gets the
							// previously saved values back and the error is shown.
							evname.setText(smodel.nickname);
							evPlanetName.setText(smodel.pname);
							evinfo.setText(smodel.profile);
				            cbaccept.setChecked(("Y".equals(smodel.recommendyn)));
							smodel.nickname = prevNickname;
							smodel.pname = prevPname;
							smodel.profile = prevProfile;
							smodel.recommendyn = prevRecommendyn;
							_checkSaveButtonEnable();
					        showDialog(58764, NotificationDialog.makeBundle("", ErrorMessageUtil.makeErrorMessage(res)));
						}
						
			            showLoading(false, "");
			        });
			    }
			});
			// Shown after the request is queued and hidden in the callback on both success and
			// failure.
			showLoading(true, "");
		}
		
		// キーボードを閉じる
		_hideInput();
	}

    /**
     * Compares the fields with smodel at the moment it is called. The nickname-specific message
     * appears only when the nickname alone differs. The planet name is not part of this choice.
     */
    void showCompleteDialog() {
        boolean isChangedName = !smodel.nickname.equals(evname.getText()
                .toString());
        boolean isChangedInfo = !smodel.profile.equals(evinfo.getText()
                .toString());
        // True when the checkbox disagrees with a "Y" in smodel.recommendyn. Example: box checked
        // and recommendyn "N" gives true.
        boolean isChangedRecommend = cbaccept.isChecked() == "Y"
                .equals(smodel.recommendyn) ? false : true;
        if (isChangedName && !isChangedInfo && !isChangedRecommend) {
            showDialog(58764,
                    NotificationDialog.makeBundle(
                            getString(R.string.l_edit_nickname),
                            getString(R.string.m_edit_nickname)));
        } else {
            showDialog(58764,
                NotificationDialog.makeBundle(getString(R.string.l_edit_profile),
                        getString(R.string.l_saving_setting_data_done)));
        }

    }
}
